package me.drakeet.support.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Plain stand-in for the ToastCompat library (not served by the registry): a Toast wrapper that
 * reports a failed show to a listener instead of crashing. Only the members the app calls.
 */
public class ToastCompat {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final Toast toast;
    private BadTokenListener badTokenListener;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context, text, duration));
    }

    public ToastCompat setBadTokenListener(BadTokenListener listener) {
        this.badTokenListener = listener;
        return this;
    }

    public void setView(View view) {
        toast.setView(view);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        try {
            toast.show();
        } catch (RuntimeException e) {
            if (badTokenListener != null) badTokenListener.onBadTokenCaught(toast);
        }
    }

    public void cancel() {
        toast.cancel();
    }
}
