// Stand-in for the czxing scanner library (not served): scan outcome callbacks.
package me.devilsen.czxing.view;

import me.devilsen.czxing.code.BarcodeFormat;

/** Stand-in for the czxing scanner library: receives the camera scan's outcome. */
public interface ScanListener {
    void onScanSuccess(String result, BarcodeFormat format);

    void onOpenCameraError();
}
