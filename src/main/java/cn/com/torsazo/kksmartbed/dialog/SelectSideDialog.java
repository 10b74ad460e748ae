/*
 * Lets the user pick the left side, the right side, or both sides of a bed, then sends that choice
 * with the stored phone and "mBleName" values through ApiClient. Selection lives in three fields:
 * side holds the value to send, rightSelected the last single side, doubleSides the both-sides
 * mode. bindViews attaches one listener class to every tappable view and restores the choice saved
 * in MMKV under "select_side"; confirm sends the request, and only a successful reply reaches the
 * caller's SideCallback. Context.getColor, used when redrawing, needs API 23, which the
 * RequiresApi marks reflect.
 */
package cn.com.torsazo.kksmartbed.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.BindBedSideOutput;

import com.tencent.mmkv.MMKV;

import unnamed.ApiClient;

public class SelectSideDialog extends DialogFragment {

    private static String TAG = "SelectSideDialog";

    private View rootView;
    private TextView textCancel;
    private TextView textConfirm;
    private ImageView imgAgree;
    private ImageView imgBed;
    private ImageView imgLeftIcon;
    private ImageView imgRightIcon;
    private TextView textLeftText;
    private TextView textRightText;
    private LinearLayout linearLeftSide;
    private LinearLayout linearRightSide;
    private LinearLayout linearOneByTwo;
    private String confirmText;
    /**
     * Set by the caller before showing; the cancel handler and a successful bind both call it
     * without a null check.
     */
    private SideCallback callback;
    private boolean doubleSides = false;
    /**
     * True after selectSide(false); it survives a switch into both-sides mode so that switching
     * back can restore the same single side.
     */
    private boolean rightSelected = false;

    private MMKV storage;
    /**
     * Value sent to the server: 1 for left, 0 for right, 2 for both, the same numbers read from
     * "select_side". It is Java's default 0 until a selection is made.
     */
    private int side;
    private int savedSide;

    public SelectSideDialog(String confirmText){
        this.confirmText = confirmText;
    }

    /** For the system, which rebuilds a shown dialog (on rotation, say); onCreate then closes it. */
    public SelectSideDialog(){
    }

    /**
     * A missing key yields 4, which matches no case, so nothing is preselected and the views keep
     * their layout state. Example: a stored 1 calls selectSide(true), showing the left side chosen
     * with side set to 1.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void restoreSavedSide() {
        savedSide = storage.decodeInt("select_side", 4);
        switch (savedSide){
            case 0:
                selectSide(false);
                break;
            case 1:
                selectSide(true);
                break;
            case 2:
                // Forced to false first so the toggle below always enters both-sides mode, even if
                // this instance had it on from an earlier showing.
                doubleSides = false;
                toggleDoubleSides();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindViews() {
        imgBed = rootView.findViewById(R.id.img_bed);
        imgAgree = rootView.findViewById(R.id.img_isAgree);
        imgLeftIcon = rootView.findViewById(R.id.img_left_icon);
        imgRightIcon =  rootView.findViewById(R.id.img_right_icon);
        linearLeftSide = rootView.findViewById(R.id.linear_left_side);
        linearRightSide = rootView.findViewById(R.id.linear_right_side);
        linearOneByTwo = rootView.findViewById(R.id.linear_one_by_two);
        textCancel = rootView.findViewById(R.id.text_cancel);
        textConfirm = rootView.findViewById(R.id.text_confirm);
        textLeftText = rootView.findViewById(R.id.text_left_text);
        textRightText = rootView.findViewById(R.id.text_right_text);

        textConfirm.setText(confirmText);
        textConfirm.setOnClickListener(new SideClickListener());
        textCancel.setOnClickListener(new SideClickListener());
        imgBed.setOnClickListener(new SideClickListener());
        linearRightSide.setOnClickListener(new SideClickListener());
        linearLeftSide.setOnClickListener(new SideClickListener());
        linearOneByTwo.setOnClickListener(new SideClickListener());

        // Runs after the views are found and after storage is set in onCreateView, since it reads
        // MMKV and redraws these views.
        restoreSavedSide();
    }

    /**
     * Leaving both-sides mode calls selectSide(!rightSelected), putting back the single side
     * chosen before; e.g. with the right side chosen, rightSelected is true, so selectSide(false)
     * picks the right again and sets side to 0. Entering it leaves side untouched; the confirm
     * handler replaces it with 2.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void toggleDoubleSides(){
        if (doubleSides){
            // is dual-sided bed now, select a side instead.
            doubleSides = false;
            imgBed.setClickable(true);
            linearLeftSide.setClickable(true);
            linearRightSide.setClickable(true);
            selectSide(!rightSelected);
            imgAgree.setImageResource(R.mipmap.icon_circle_unsel);
        }else{
            // not dual-sided bed, switch to dual-sided bed.
            doubleSides = true;
            // While both sides are chosen, the bed image and side rows stop taking taps, so only
            // the linear_one_by_two row, confirm and cancel respond.
            imgBed.setClickable(false);
            linearLeftSide.setClickable(false);
            linearRightSide.setClickable(false);
            imgRightIcon.setImageResource(R.mipmap.icon_select_side);
            textRightText.setTextColor(getContext().getColor(R.color.color_golden_dark_n));
            imgLeftIcon.setImageResource(R.mipmap.icon_select_side);
            textLeftText.setTextColor(getContext().getColor(R.color.color_golden_dark_n));
            imgAgree.setImageResource(R.mipmap.icon_circle_sel);
            imgBed.setImageResource(R.mipmap.icon_double_sides);
        }
    }

    /**
     * Reads the phone and "mBleName" values from MMKV at send time, so storage must already be
     * set. Nothing here dismisses the dialog on either outcome.
     */
    private void bindBedSide() {
        String phoneNumber = storage.decodeString("phone");
        String bleName = storage.decodeString("mBleName");
        ApiClient.request(ApiClient.getApi().requestBindAndSel(phoneNumber,bleName,side), new ApiClient.BedsideCallback<BindBedSideOutput>() {
            @Override
            public void onSuccess(BindBedSideOutput result) {
                callback.onConfirm();
            }

            // A failed request is ignored: the dialog stays open with the same selection, so
            // confirm can be tapped again.
            @Override
            public void onError() {
            }
        });
    }

    /**
     * Sets side and rightSelected together and redraws both rows so one looks chosen: that row
     * gets the select icon and golden text, the other the unselect icon and gray text. doubleSides
     * is left as it is.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void selectSide(boolean isLeft){
        rightSelected = !isLeft;
        if (isLeft){
            side = 1;
            imgBed.setImageResource(R.mipmap.icon_left_side);
            imgLeftIcon.setImageResource(R.mipmap.icon_select_side);
            textLeftText.setTextColor(getContext().getColor(R.color.color_golden_dark_n));
            imgRightIcon.setImageResource(R.mipmap.icon_unselect_side);
            textRightText.setTextColor(getContext().getColor(R.color.gray_949494));
        }else{
            side = 0;
            imgBed.setImageResource(R.mipmap.icon_right_side);
            imgRightIcon.setImageResource(R.mipmap.icon_select_side);
            textRightText.setTextColor(getContext().getColor(R.color.color_golden_dark_n));
            imgLeftIcon.setImageResource(R.mipmap.icon_unselect_side);
            textLeftText.setTextColor(getContext().getColor(R.color.gray_949494));
        }
    }

    /**
     * Returns a separate dialog; the receiver is not changed.
     */
    public SelectSideDialog newInstance(String confirmText){
        return new SelectSideDialog(confirmText);
    }

    public void setCallback(SideCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system: its button text and callback were the caller's and are gone.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_select_bed_side, container, false);
        } else if (rootView.getParent() != null) {
            // Shown again: the kept view leaves the window it was shown in before.
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Fetched before bindViews, because restoreSavedSide, called from there, reads it.
        storage = MMKV.defaultMMKV();

        bindViews();
        return rootView;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
    }

    public interface SideCallback{
        void onConfirm();
        void onCancel();
    }

    public class SideClickListener implements View.OnClickListener{
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.text_cancel:
                    callback.onCancel();
                    break;
                case R.id.img_bed:
                    // Swaps sides: with the right side chosen, rightSelected is true and
                    // selectSide(true) picks the left; otherwise the right is picked, which also
                    // holds for the first tap before any choice.
                    selectSide(rightSelected);
                    break;
                case R.id.text_confirm:
                    // side is overwritten with 2 only at send time; in single-side mode the value
                    // from the last selectSide call is sent.
                    if (doubleSides){
                        side = 2;// two for dual-sided bed
                    }
                    bindBedSide();
                    break;
                case R.id.linear_left_side:
                    selectSide(true);
                    break;
                case R.id.linear_right_side:
                    selectSide(false);
                    break;
                case R.id.linear_one_by_two:
                    toggleDoubleSides();
                    break;
            }
        }
    }
}
