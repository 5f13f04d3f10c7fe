/*
 * Re-exports the GradeView attribute array and its indices from the app's R. The array is what
 * obtainStyledAttributes takes, and each index picks one attribute out of the resulting
 * TypedArray.
 */
package framework.kit.grade.res;

import com.cylerix.android.keepsecure.R;

/** Attributes of the rating card (the app's R). */
public final class StyleableRes {
    private StyleableRes() {
    }

    /**
     * This is the same array object as R's, not a copy.
     */
    public static final int[] GradeView = R.styleable.GradeView;
    public static final int GradeView_title = R.styleable.GradeView_title;
    public static final int GradeView_desc = R.styleable.GradeView_desc;
    public static final int GradeView_hint = R.styleable.GradeView_hint;
    public static final int GradeView_btn = R.styleable.GradeView_btn;
    public static final int GradeView_tvGp = R.styleable.GradeView_tvGp;
    public static final int GradeView_btnGoGp = R.styleable.GradeView_btnGoGp;
}
