package framework.kit.grade.res;

import com.cylerix.android.keepsecure.R;

/** Backgrounds of the rating card (the app's R). */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int bg_feature_card = R.drawable.bg_feature_card;
    public static final int bg_grade_view = R.drawable.bg_grade_view;
}
