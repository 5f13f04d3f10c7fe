package framework.kit.grade.res;

import com.cylerix.android.keepsecure.R;

/** Layout of the rating card (the app's R). */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int layout_grade_view = R.layout.layout_grade_view;
}
