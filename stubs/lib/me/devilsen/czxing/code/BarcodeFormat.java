package me.devilsen.czxing.code;

/**
 * Part of the stand-in for the czxing QR scanner library (not served): the kinds of code found.
 */
public enum BarcodeFormat {
    QR_CODE
}
