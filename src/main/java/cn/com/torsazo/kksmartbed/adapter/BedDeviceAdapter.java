/*
 * Binds a list of beds to rows showing an image and label chosen from bed_mode, the device id, and
 * a connect button whose text and enabled state follow is_bind. setBeds replaces the whole list
 * and redraws every row. Tapping the button passes that row's device id to the DeviceClickListener
 * given through setListener, if one is set.
 */
package cn.com.torsazo.kksmartbed.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.AllBedOutput;

import java.util.ArrayList;
import java.util.List;

public class BedDeviceAdapter extends RecyclerView.Adapter<BedDeviceAdapter.BedDeviceViewHolder> {
    private static String TAG = "BedDeviceAdapter";
    private Context context;
    private List<AllBedOutput.DataBean> beds;

    private DeviceClickListener clickListener;

    /**
     * Starts with an empty list, so zero rows show until setBeds is called.
     */
    public BedDeviceAdapter(Context context) {
        this.context = context;
        beds = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object, not a copy, so later edits to it appear only after another
     * notify call.
     */
    public void setBeds(List<AllBedOutput.DataBean> beds) { //获取床架列表信息后 更新
        for (AllBedOutput.DataBean bed : beds) {
        }
        this.beds = beds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BedDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_bed_device, null);
        return new BedDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BedDeviceViewHolder holder, @SuppressLint("RecyclerView") int position) {
        AllBedOutput.DataBean bed = beds.get(position);

        String bedMode = "";
        // Mode 3 gives the double-bed label and icon; 0, 1 and 2 all give the single-bed ones. Any
        // other value leaves the label empty and sets no image, so a recycled row keeps the image
        // of the bed it showed before.
        if(bed.getBed_mode() == 3) { //3 双人床
            bedMode = "双人床";
            holder.getBedImage().setImageResource(R.mipmap.icon_double_bed);
        }else if(bed.getBed_mode() == 1) { //1 单人床
            bedMode = "单人床";
            holder.getBedImage().setImageResource(R.mipmap.icon_single_bed);
        }else if(bed.getBed_mode() == 2){ //2 单人床
            bedMode = "单人床";
            holder.getBedImage().setImageResource(R.mipmap.icon_single_bed);
        }else if(bed.getBed_mode() == 0){ //0 单人床
            bedMode = "单人床";
            holder.getBedImage().setImageResource(R.mipmap.icon_single_bed);
        }

        // For a mode 3 bed this reads "床型:" plus the type name plus " | 双人床".
        holder.getInfoText().setText("床型:" + bed.getBed_type_name() + " | " + bedMode);
        holder.getNameText().setText(bed.getDevice_id());

        /**
         * 是否绑定 0-未绑定，1-已绑定
         */
        if(bed.getBed_mode() == 0 && bed.getIs_bind() == 0){
            holder.getConnectButton().setText("连接");
            holder.getConnectButton().setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.getConnectButton().setEnabled(true);
        }else if(bed.getIs_bind() == 0) {
            holder.getConnectButton().setText("连接");
            holder.getConnectButton().setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.getConnectButton().setEnabled(true);
        } else if (bed.getIs_bind() == 1) {
            holder.getConnectButton().setText("已连接");
            holder.getConnectButton().setTextColor(ContextCompat.getColor(context, R.color.white_40));
            holder.getConnectButton().setEnabled(false);
        }

        // Each bind sets a new listener capturing this row's bed. The click listener is looked up
        // at click time, so one set after binding still applies, and a disabled button fires
        // nothing.
        holder.getConnectButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getClickListener() != null) {
                    getClickListener().onDeviceClick(bed.getDevice_id());
                }
            }
        });
    }

    private DeviceClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return beds.size();
    }

    /**
     * Looks each child view up once, when the row view is created, so binding only calls the
     * getters.
     */
    public static class BedDeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView bedImage;
        private TextView nameText, infoText;
        private TextView connectButton;

        public BedDeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            bedImage = itemView.findViewById(R.id.bed_img);
            nameText = itemView.findViewById(R.id.text_bed_name);
            infoText = itemView.findViewById(R.id.text_bed_info);
            connectButton = itemView.findViewById(R.id.btn_conn);
        }

        public ImageView getBedImage() {
            return bedImage;
        }

        public TextView getInfoText() {
            return infoText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getConnectButton() {
            return connectButton;
        }
    }

    /**
     * Receives the device_id of the bed whose connect button was tapped.
     */
    public interface DeviceClickListener {
        void onDeviceClick(String deviceId);
    }

    public void setListener(DeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
