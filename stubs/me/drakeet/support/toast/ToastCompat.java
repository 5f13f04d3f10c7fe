package me.drakeet.support.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ToastCompat library (me.drakeet.support:toastcompat, not served by the
 * registry): a plain Toast with the library's factory and bad-token listener. The platform's own
 * toast shows it; the listener is kept but never called.
 */
public final class ToastCompat extends Toast {

    public interface BadTokenListener {
        void onBadTokenCaught(Toast toast);
    }

    private BadTokenListener badTokenListener;

    public ToastCompat(Context context) {
        super(context);
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        ToastCompat toast = new ToastCompat(context);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public ToastCompat setBadTokenListener(BadTokenListener listener) {
        badTokenListener = listener;
        return this;
    }
}
