// Stand-in for the czxing scanner library (not served): a camera view that opens no camera.
package me.devilsen.czxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the czxing scanner library: the camera preview that decodes frames. The camera is
 * a device, so this stand-in opens none: it reports a camera error when asked to scan, and a
 * decoded frame can be handed in through onFrameDecoded.
 */
public class ScanView extends FrameLayout {
    private final ScanBoxView scanBox;
    private ScanListener listener;
    private boolean scanning;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBox = new ScanBoxView(context);
        addView(scanBox);
    }

    public ScanBoxView getScanBox() {
        return scanBox;
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    public void openCamera() {
    }

    public void startScan() {
        scanning = true;
        if (listener != null) {
            listener.onOpenCameraError();
        }
    }

    public void stopScan() {
        scanning = false;
    }

    public void closeCamera() {
    }

    public void onDestroy() {
        listener = null;
    }

    /** A frame's decoded text, as the camera would deliver it while scanning. */
    public void onFrameDecoded(String text, me.devilsen.czxing.code.BarcodeFormat format) {
        if (scanning && listener != null) {
            listener.onScanSuccess(text, format);
        }
    }
}
