/*
 * Shows a sleep-stage timeline as a LinearLayout. It has a fixed-height area where colored bars
 * are placed by absolute margins, and under it a row of time labels spread out by weighted
 * spacers. initView builds the view tree once and calls clear, which shows six fixed hour labels
 * and a centered no-report text. addDate replaces both with five labels evenly spaced between min
 * and max and one bar per SleepRange, each running to the next range's start or to max. Bar
 * positions come from the container's measured size, so addDate needs layout to have happened
 * first.
 */
package com.melderel.util_library.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melderel.util_library.utils.DateUtil;
import com.melderel.util_library.utils.HexUtils;
import com.melderel.util_library.utils.bean.SleepRange;

import java.util.List;

public class SleepTimeChat extends LinearLayout {

    /**
     * Holds either the bars or the placeholder text. Its width and height scale every bar in
     * addDate.
     */
    private RelativeLayout container;
    /**
     * A row of labels with weight-1 spacers between them, which push the first label to the left
     * edge and the last to the right.
     */
    private LinearLayout timeLinear;
    private Context context;
    public SleepTimeChat(Context context) {
        this(context,null);
    }
    public SleepTimeChat(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }
    public SleepTimeChat(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
         initView();

    }

    /**
     * The 164 dp RelativeLayout wraps container and sits above timeLinear inside a vertical
     * LinearLayout. clear runs last because it fills views that must already exist.
     */
    private void initView() {
        setOrientation(HORIZONTAL);
        RelativeLayout layout=new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, HexUtils.dip2px(context,164)));

         timeLinear=new LinearLayout(context);
         timeLinear.setOrientation(HORIZONTAL);

         container=new RelativeLayout(context);
         container.setLayoutParams(new ViewGroup.LayoutParams(-1, HexUtils.dip2px(context,164)));
         layout.addView(container);

         LinearLayout container1=new LinearLayout(context);
         container1.setOrientation(VERTICAL);

         container1.addView(layout);
         container1.addView(timeLinear);
         addView(container1);

        clear();
    }

    public void addDate(List<SleepRange> datas,String min, String max){
        container.removeAllViews();
        // Before layout these are 0, and every bar then gets zero width and height.
        int width=container.getWidth();
        int height=container.getHeight();

        // cut is used as a minute count: its quarters are added to min with addDateMinut, and
        // cut*60 becomes the span in seconds. Because of integer division the third mark is
        // cut/4*3, so cut = 450 gives marks at 112, 225 and 336 minutes.
        long cut=DateUtil.getMinute(max,min);
        String timeStr[]=new String[5];
        timeStr[0]=min;
        timeStr[1]=DateUtil.addDateMinut(min,(int)(cut/4));
        timeStr[2]=DateUtil.addDateMinut(min,(int)(cut/2));
        timeStr[3]=DateUtil.addDateMinut(min,(int)(cut/4*3));
        timeStr[4]=max;
        timeLinear.removeAllViews();
        for(int i=0;i<5;i++){
            TextView textView=new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            // Keeps the five characters that end three before the end, measured by min's length,
            // so a string ending in 23:30:00 shows 23:30. Every string is expected to have the
            // same length as min.
            textView.setText(timeStr[i].substring(min.length()-8,min.length()-3));
            LayoutParams params=new LayoutParams(-2,-2);
            params.topMargin=HexUtils.dip2px(context,8);
            timeLinear.addView(textView,params);

            if(i!=4) {
                View v = new View(context);
                LayoutParams params2 = new LayoutParams(-1, 0);
                params2.weight = 1;
                timeLinear.addView(v, params2);
            }
        }
        // Stored before the loop because left and right divide by it.
        totalLength=cut*60;
        String minStr=min.substring(min.length()-8);
        for(int i=0;i<datas.size();i++){
            SleepRange range=datas.get(i);
            String start=range.getStartTime();
            String end;
            // A range lasts until the next one starts and the last ends at max. datas therefore
            // needs to be in start-time order for each right edge to stay past its left edge.
            if(i+1<datas.size()){
                end=datas.get(i+1).getStartTime();
            }else{
                end=max;
            }

            // Only the last 8 characters of each time are compared. A negative difference gets one
            // day in seconds added, so a time after midnight is measured forward from min.
            long t=DateUtil.timeDiff(minStr,start.substring(start.length()-8));
            if(t<0){
                t+=24*60*60;
            }
            long t1=DateUtil.timeDiff(minStr,end.substring(end.length()-8));
            if(t1<0){
                t1+=24*60*60;
            }

            // Seconds are scaled to pixels and truncated. For example, with totalLength 36000, t
            // 9000 and width 1000, left is 250.
            int left=(int)(t*1.0/totalLength*width);
            int right=(int) (t1*1.0/totalLength*width);
            View view=new View(context);
            int top=0;
            // The status picks a color and a top edge in fifths of the height, and the bar then
            // fills down to the bottom. With height 500, status 1 spans 400 px and status 3 spans
            // 100 px. Any other status leaves top at 0 and sets no background.
            switch (range.getSleepStatus()){
                case 0:
                    view.setBackgroundColor(Color.parseColor("#FF6B00"));
                    top=height/5*3;
                    break;
                case 1:
                    view.setBackgroundColor(Color.parseColor("#00A4FF"));
                    top=height/5;
                    break;
                case 2:
                    view.setBackgroundColor(Color.parseColor("#00C68C"));
                    top=height/5*2;
                    break;
                case 3:
                    view.setBackgroundColor(Color.parseColor("#FF6B00"));
                    top=height/5*4;
                    break;
            }
            // The height/5 given here is replaced by height - top on the next line.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(right-left,height/5);
            params.height=height-top;
            params.topMargin=top;
            params.leftMargin=left;
            container.addView(view,params);
        }
    }
    /**
     * Default axis labels that clear shows before any data is set.
     */
    private String timeStrs[]= new String[]{"22:00", "24:00", "2:00", "4:00", "6:00", "8:00"};
    /**
     * Returns to the empty state: removes the bars and labels, lays out the six default labels
     * with spacers the same way addDate does, and centers the 无报告 text in container.
     */
    public void clear(){
        timeLinear.removeAllViews();
        container.removeAllViews();
        for(int i=0;i<timeStrs.length;i++){
            TextView textView=new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            textView.setText(timeStrs[i]);
            LayoutParams params=new LayoutParams(-2,-2);
            params.topMargin=HexUtils.dip2px(context,8);
            timeLinear.addView(textView,params);

            if(i!=timeStrs.length-1) {
                View v = new View(context);
                LayoutParams params2 = new LayoutParams(-1, 0);
                params2.weight = 1;
                timeLinear.addView(v, params2);
            }
        }
        TextView tView=new TextView(context);
        tView.setText("无报告");
        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        tView.setTextColor(Color.parseColor("#70ffffff"));
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(-2,-2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(tView,params);
    }
    /**
     * The span in seconds that addDate divides by. The initial 36000 is replaced by addDate before
     * it is used.
     */
    private long totalLength=36000;

}
