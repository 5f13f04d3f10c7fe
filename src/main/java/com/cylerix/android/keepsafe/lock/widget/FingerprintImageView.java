/*
 * An image view that animates a fingerprint picture being revealed from the top down. init decodes
 * and caches the picture, and onSizeChanged rescales it to the view's size. startScan runs a
 * ValueAnimator from 1 to the picture height. On each frame updateScan crops the top rows into
 * scanBitmap and requests a redraw. onDraw paints that crop while scanning is true, and the
 * listener hears onScanEnd when the animation ends.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.android.keepsafe.lock.util.BitmapUtil;
import com.pelrivik.android.base.utils.BitmapUtils;
import com.cylerix.android.keepsecure.R;

public class FingerprintImageView extends AppCompatImageView {

  /**
   * The full picture, replaced by a scaled copy whenever the view size differs from it.
   */
  Bitmap fingerprintBitmap;
  /**
   * The top revealHeight rows of fingerprintBitmap, rebuilt on every animation frame.
   */
  Bitmap scanBitmap;
  Paint paint;
  int revealHeight;
  int bitmapWidth;
  int bitmapHeight;
  String cacheKey = "fingerprint_bitmap_key";
  /**
   * Set to true by startScan and never reset here, so the last slice stays drawn after a scan
   * ends.
   */
  boolean scanning = false;
  /**
   * Length of one scan in milliseconds.
   */
  long duration = 800;

  public FingerprintImageView(Context context) {
    super(context);
    init();
  }

  public FingerprintImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FingerprintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // The decoded bitmap is also stored in BitmapUtil's cache under a fixed key. A
    // ClassCastException from that put is printed and otherwise ignored.
    if (null == fingerprintBitmap) {
      fingerprintBitmap = BitmapUtils.decodeResource(getContext(), R.drawable.fingerprint_press);
      try {
        BitmapUtil.cache.put(cacheKey, fingerprintBitmap);
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
    }
    // A recycled bitmap returns before the paint and size fields are set, so they keep their
    // defaults.
    if (null != fingerprintBitmap && fingerprintBitmap.isRecycled()) {
      return;
    }
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bitmapWidth = fingerprintBitmap.getWidth();
    // Starts at 1 because Bitmap.createBitmap rejects a height of zero.
    revealHeight = 1;
    bitmapHeight = fingerprintBitmap.getHeight();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    try {
      if (scanning && null != scanBitmap) {
        if (scanBitmap != null && scanBitmap.isRecycled()) {
          return;
        }
        // Drawn at the view's origin, on top of whatever the base image view drew.
        canvas.drawBitmap(scanBitmap, 0, 0, paint);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Rescales only when the size really differs, so later layouts at the same size keep the
    // current bitmap.
    if (bitmapWidth != w || bitmapHeight != h) {
      if (null != fingerprintBitmap && fingerprintBitmap.isRecycled()) {
        return;
      }
      fingerprintBitmap = BitmapUtil.scaleBitmap(fingerprintBitmap, w, h);
      bitmapWidth = fingerprintBitmap.getWidth();
      bitmapHeight = fingerprintBitmap.getHeight();
    }
  }

  public void startScan(final ScanEndListener listener) {
    try {
      scanning = true;
      // Values run from 1 to the full height, so the last frame shows the whole picture.
      ValueAnimator animator = ValueAnimator.ofInt(1, bitmapHeight);
      animator.setDuration(duration);
      animator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Android calls onAnimationEnd after a cancel as well, so onScanEnd fires in both cases.
          listener.onScanEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      animator.addUpdateListener(animation -> updateScan(animation));
      animator.start();
    } catch (Exception e) {
      e.getMessage();
    }
  }

  public void updateScan(ValueAnimator animation) {
    revealHeight = (int) animation.getAnimatedValue();
    if (fingerprintBitmap != null && fingerprintBitmap.isRecycled()) {
      return;
    }
    // Crops from the top-left corner: with width 200 and revealHeight 50, scanBitmap is the top
    // 200 by 50 pixels of the picture.
    scanBitmap = Bitmap.createBitmap(fingerprintBitmap, 0, 0, bitmapWidth, revealHeight);
    // postInvalidate queues a redraw, so onDraw paints the new slice.
    postInvalidate();
  }

  public interface ScanEndListener {

    void onScanEnd();

  }
}
