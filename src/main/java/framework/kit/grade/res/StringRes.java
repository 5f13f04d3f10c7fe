package framework.kit.grade.res;

import com.cylerix.android.keepsecure.R;

/** Default text of the rating card (the app's R). */
public final class StringRes {
    private StringRes() {
    }

    public static final int app_name = R.string.app_name;
}
