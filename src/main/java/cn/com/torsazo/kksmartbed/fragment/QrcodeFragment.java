/*
 * Scans codes with a czxing ScanView and passes each decoded text to the ScanResultListener given
 * through setListener; with no listener set, results are dropped. The camera follows the
 * fragment's state: scanning is opened and started in onResume and when the fragment is shown, and
 * stopped and closed in onPause and when it is hidden. onDestroy lets the scan view release
 * itself.
 */
package cn.com.torsazo.kksmartbed.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.torsazo.kksmartbed.R;

import java.util.Arrays;

import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.view.ScanBoxView;
import me.devilsen.czxing.view.ScanListener;
import me.devilsen.czxing.view.ScanView;

public class QrcodeFragment extends BaseFragment {

    private ScanView scanView;
    private ScanResultListener resultListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qrcode, container, false);
        scanView = rootView.findViewById(R.id.qrcode_scan);
        scanView.setScanMode(2);
        // The scan box gets flash-light labels and icons, a gold corner color and a list of three
        // colors for the scan line.
        ScanBoxView scanBoxView = scanView.getScanBox();
        scanBoxView.setFlashLightOnText("打开闪光灯");
        scanBoxView.setFlashLightOffText("关闭闪光灯");
        scanBoxView.setFlashLightOnDrawable(R.drawable.ic_highlight_open);
        scanBoxView.setFlashLightOffDrawable(R.drawable.ic_highlight_close);
        Resources resource = getContext().getResources();
        scanBoxView.setCornerColor(resource.getColor(R.color.color_golden_dark_n));
        scanBoxView.setScanLineColor(Arrays.asList(resource.getColor(R.color.color_golden_light),
                resource.getColor(R.color.color_golden_dark),
                resource.getColor(R.color.color_golden_dark_p)));

        scanView.setScanListener(new ScanListener() {
            @Override
            public void onOpenCameraError() {
            }

            @Override
            public void onScanSuccess(String result, BarcodeFormat format) {
                // The result is only forwarded, not stored, so a listener set later never sees
                // earlier scans.
                if (resultListener != null)
                    resultListener.onScanResult(result);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding through a fragment transaction does not call onPause, so scanning is stopped and
        // the camera closed here, and both restart when the fragment is shown again.
        if (!hidden) {
            scanView.openCamera();
            scanView.startScan();
            scanView.resetZoom();
        } else {
            scanView.stopScan();
            scanView.closeCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.stopScan();
        scanView.closeCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page keeps its camera closed; onHiddenChanged opens it when shown.
        if (isHidden()) {
            return;
        }
        scanView.openCamera();
        scanView.startScan();
        scanView.resetZoom();
    }

    public void setListener(ScanResultListener listener) {
        this.resultListener = listener;
    }

    public interface ScanResultListener {
        void onScanResult(String result);
    }
}
