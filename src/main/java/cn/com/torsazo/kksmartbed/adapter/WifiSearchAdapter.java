/*
 * Shows each WifiBean as a row with its icon and name, and reports a tapped row's name to the
 * WifiChooseListener set through setWifiChooseListener. The list is the caller's own object, so
 * its changes appear after a notify call or in a new adapter.
 */
package cn.com.torsazo.kksmartbed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.bean.WifiBean;

import java.util.List;

/**
 * 附近WIFI列表展示 Adapter
 */
public class WifiSearchAdapter extends RecyclerView.Adapter<WifiSearchAdapter.WifiViewHolder> {

    private Context context;
    private List<WifiBean> wifiList;//列表数据源

    /**
     * NO_POSITION is -1, meaning no row; selectedPosition changes only through its setter, and
     * pendingPosition has no setter.
     */
    private int selectedPosition = RecyclerView.NO_POSITION; // 初始化为无效位置
    private int pendingPosition = RecyclerView.NO_POSITION; // 初始化为无效位置

    public int getPendingPosition() {
        return pendingPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public WifiSearchAdapter(Context context, List<WifiBean> wifiList) {
        this.context = context;
        this.wifiList = wifiList;
    }

    @NonNull
    @Override
    public WifiSearchAdapter.WifiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false sizes the item against the RecyclerView while
        // leaving attaching to it.
        View wifiItemView = LayoutInflater.from(this.context).inflate(R.layout.item_wifi_search, parent, false);
        return new WifiViewHolder(wifiItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WifiSearchAdapter.WifiViewHolder holder, int position) {
        //将wifiList集合中的数据添加到holder中
        WifiBean wifiBean = this.wifiList.get(position);
        // Captured by the click listener, which each bind replaces, so a recycled view reports the
        // row it shows now.
        String wifiName = wifiBean.getWifiName();
        int imageId = wifiBean.getImageId();

        holder.getNameText().setText(wifiName);
        holder.getWifiImage().setImageResource(imageId);
        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; with no listener set the tap is ignored.
                if (getChooseListener() != null) {
                    getChooseListener().onWifiChosen(wifiName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return wifiList == null ? 0 : wifiList.size();
    }

    private WifiChooseListener wifiChooseListener;

    private WifiChooseListener getChooseListener() {
        return wifiChooseListener;
    }

    public void setWifiChooseListener(WifiChooseListener wifiChooseListener) {
        this.wifiChooseListener = wifiChooseListener;
    }

    public interface WifiChooseListener {
        void onWifiChosen(String wifiName);
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    public class WifiViewHolder extends RecyclerView.ViewHolder {
        private ImageView wifiImage;
        private TextView nameText;

        public WifiViewHolder(@NonNull View itemView) {
            super(itemView);
            wifiImage = itemView.findViewById(R.id.iv_wifi_image);
            nameText = itemView.findViewById(R.id.tv_wifi_name);
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getWifiImage() {
            return wifiImage;
        }
    }
}
