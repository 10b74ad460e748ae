package me.devilsen.czxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * Stand-in for the czxing QR scanner view (not served; the real one drives the camera through
 * native code). The camera is a device and is not rebuilt: camera frames are handed to
 * {@link #onPreviewFrame} as a luminance (Y) plane, and while the camera is open and scanning each
 * frame is decoded with zxing core; a QR code found is reported to the ScanListener.
 */
public class ScanView extends FrameLayout {

    private final ScanBoxView scanBox;
    private ScanListener listener;
    private int scanMode;
    private boolean cameraOpen;
    private boolean scanning;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBox = new ScanBoxView(context);
        addView(scanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScanMode(int mode) {
        scanMode = mode;
    }

    public ScanBoxView getScanBox() {
        return scanBox;
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    public void openCamera() {
        cameraOpen = true;
    }

    public void closeCamera() {
        cameraOpen = false;
    }

    public void startScan() {
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public void resetZoom() {
    }

    public void onDestroy() {
        stopScan();
        closeCamera();
        listener = null;
    }

    /** A camera frame; the first width * height bytes are its luminance. */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!cameraOpen || !scanning || listener == null) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            listener.onScanSuccess(result.getText(), BarcodeFormat.QR_CODE);
        } catch (NotFoundException e) {
            // no code in this frame
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
