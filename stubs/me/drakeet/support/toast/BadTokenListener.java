package me.drakeet.support.toast;

import android.widget.Toast;

/** Part of the ToastCompat stand-in: told when a toast could not be shown. */
public interface BadTokenListener {
    void onBadTokenCaught(Toast toast);
}
