package me.devilsen.czxing.view;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * Part of the stand-in for the czxing QR scanner library: what a scan reports.
 */
public interface ScanListener {

    void onOpenCameraError();

    void onScanSuccess(String result, BarcodeFormat format);
}
