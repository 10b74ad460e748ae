/*
 * Extends ScrollView so a parent cannot take over vertical drags except when the content is pinned
 * at its top or bottom edge. It also tells a listener, on each scroll change, whether the view is
 * within 60 px of the bottom. onOverScrolled records the scroll offset and edge clamp, and
 * dispatchTouchEvent reads them on later move events. The listener is set through
 * registerOnScrollViewScrollToBottom and may stay null.
 */
package com.melderel.util_library.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {

    private OnScrollBottomListener _listener;
    // 拦截时使用的成员变量
    private int mLastMotionY;
    /**
     * Set by onOverScrolled: whether the last vertical scroll was clamped at an edge, and the
     * offset at that time. Both are read on each move to decide whether the parent may intercept.
     */
    private boolean mClampedY;
    private int mScrollY;

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super( context, attrs, defStyleAttr);
    }

    public void registerOnScrollViewScrollToBottom(
            OnScrollBottomListener listener) {
        this._listener = listener;
    }

    // 拦截 ScrollView 的触摸事件，防止与父view的滑动冲突
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the masked action is compared, so pointer-index bits do not affect the switch.
        // Every case ends with the base dispatch, so normal scrolling still happens.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 按下的时候，阻止父view拦截滑动事件
                getParent().requestDisallowInterceptTouchEvent(true);
                // 记录当前的y坐标
                mLastMotionY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                // 取消的时候，恢复拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指移动的时候
                // 当前的y坐标
                int y = (int) ev.getY();
                // 获得上次移动的y坐标到当前的差值
                int dy = y - mLastMotionY;
                // An 8 px dead zone: mLastMotionY moves only once the finger has travelled more
                // than 8 px since the last update. For example, after a press at 100, a move to
                // 105 changes nothing, while a move to 110 takes this branch and records 110.
                if (dy > 8) {// 向下滑动
                    // 更新记录的y坐标
                    mLastMotionY = y;
                    // Moving down while at offset 0 with a clamped overscroll means the top edge,
                    // so the parent may take the drag.
                    if (mScrollY == 0 && mClampedY) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (dy < -8) {
                    // 向上滑动
                    mLastMotionY = y;
                    // Moving up while clamped at a positive offset means the bottom edge, so the
                    // parent may intercept. Anywhere else the parent stays blocked.
                    if (mScrollY > 0 && mClampedY) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 抬起的时候
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 除了第一个手指以外的手指抬起的时候
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        // 记录滚动位置以及是否到达边界
        mScrollY = scrollY;
        mClampedY = clampedY;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // Needs a child at index 0; with none, getChildAt returns null. A position within 60 px
        // either side of the child's bottom counts as bottom: an 800 px view over a 2000 px child
        // at scrollY 1150 gives |800 + 1150 − 2000| = 50, so true. The listener gets false on
        // every change away from the bottom.
        View view = getChildAt(0);

        if (Math.abs(getHeight() + getScrollY() - view.getHeight()) < 60) {
            if (_listener != null) {
                _listener.srollToBottom(true);
            }
        } else {
            if (_listener != null) {
                _listener.srollToBottom(false);
            }
        }
    }

    public interface OnScrollBottomListener {

        public void srollToBottom(boolean result);

    }


}
