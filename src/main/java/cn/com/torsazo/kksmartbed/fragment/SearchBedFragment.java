/*
 * Readies BLE when the view is built, scans while the fragment is resumed and stops on pause. Each
 * new BLE name containing KSWF is remembered with its MAC and looked up on the cloud. The returned
 * beds are appended to the list the adapter shows. Tapping connect hands the bed's device id and
 * the remembered MAC to WifiSearchActivity.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.melderel.util_library.utils.BleUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.torsazo.kksmartbed.R;
import cn.com.torsazo.kksmartbed.activity.WifiSearchActivity;
import cn.com.torsazo.kksmartbed.adapter.BedDeviceAdapter;
import cn.com.torsazo.kksmartbed.bean.AllBedOutput;
import unnamed.ApiClient;

/**
 * Searches for beds over BLE. Each "KSWF" bed found is looked up on the cloud and listed; its
 * connect button goes on to choosing the Wi-Fi for it.
 */
public class SearchBedFragment extends BaseFragment {

    /**
     * The adapter is given this same list instance, so appending to it and notifying is how rows
     * appear.
     */
    private final List<AllBedOutput.DataBean> beds = new ArrayList<>();
    /**
     * Maps BLE name to MAC and also records which names were seen, so each bed is looked up once
     * per fragment, even across pause and resume.
     */
    private final Map<String, String> macByName = new HashMap<>();
    private BedDeviceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_bed, container, false);
        // Adding a bed always starts on this page: it readies the BLE library for the search and
        // for giving the bed its Wi-Fi later (ConnectDeviceActivity).
        BleUtils.getInstance().init(requireActivity().getApplication());
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_bed);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BedDeviceAdapter(getContext());
        adapter.setBeds(beds);
        // The MAC is found only when the listed device id equals the BLE name it was found under;
        // otherwise the extra is null.
        adapter.setListener(deviceId -> startActivity(new Intent(getContext(), WifiSearchActivity.class)
                .putExtra("bleName", deviceId)
                .putExtra("bleMac", macByName.get(deviceId))));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, before the search starts, so the scan results reach this page.
        BleUtils.getInstance().setOnBleListener(new BleUtils.OnBleListener() {
            @Override
            public void onSearchBle(BleDevice bleDevice) {
                String name = bleDevice.getName();
                // Names without KSWF, unnamed devices and repeats are ignored. A repeated name is
                // dropped even if its earlier cloud lookup failed, so that bed is not looked up
                // again.
                if (name != null && name.contains("KSWF") && !macByName.containsKey(name)) {
                    macByName.put(name, bleDevice.getMac());
                    lookUpBed(name);
                }
            }

            @Override
            public void onWriteNetSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onWriteNetFail() {
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
            }
        });
        BleUtils.getInstance().startBleSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the scan on pause keeps it from running while another screen, such as the Wi-Fi
        // search, is shown.
        BleUtils.getInstance().stopBleSearch();
    }

    private void lookUpBed(String deviceId) {
        ApiClient.request(ApiClient.getApi().requestAllBed(deviceId), new ApiClient.BedsideCallback<AllBedOutput>() {
            @Override
            public void onSuccess(AllBedOutput output) {
                // Only code 10000 with data adds rows; other codes and onError add nothing.
                if (output.getCode() == 10000 && output.getData() != null) {
                    // Every bed in the reply is appended, so one BLE name can add several rows.
                    beds.addAll(output.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {
            }
        });
    }
}
