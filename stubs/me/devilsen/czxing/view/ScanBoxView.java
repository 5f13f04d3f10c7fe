// Stand-in for the czxing scanner library (not served): the scan frame keeps its settings only.
package me.devilsen.czxing.view;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Stand-in for the czxing scanner library: the scan frame drawn over the preview; it keeps its settings only. */
public class ScanBoxView extends View {
    public ScanBoxView(Context context) {
        super(context);
    }

    public void setBoxTopOffset(int offset) {
    }

    public void setBorderSize(int width, int height) {
    }

    public void setMaskColor(int color) {
    }

    public void setCornerColor(int color) {
    }

    public void setScanLineColor(List<Integer> colors) {
    }

    public void setHorizontalScanLine() {
    }

    public void setScanNoticeText(String text) {
    }

    public void invisibleFlashLightIcon() {
    }
}
