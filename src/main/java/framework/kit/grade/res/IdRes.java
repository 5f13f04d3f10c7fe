/*
 * Copies the view ids of the rating card's layout from the app's R class into constants of the
 * same names. The card's code can then reach its views through this class; each value is whatever
 * R assigns.
 */
package framework.kit.grade.res;

import com.cylerix.android.keepsecure.R;

/** View ids of the rating card (the app's R). */
public final class IdRes {
    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private IdRes() {
    }

    public static final int btn_go_gp = R.id.btn_go_gp;
    public static final int btn_submit = R.id.btn_submit;
    public static final int edt_content = R.id.edt_content;
    public static final int iv_del = R.id.iv_del;
    public static final int ratingbar = R.id.ratingbar;
    public static final int rl_edt = R.id.rl_edt;
    public static final int rl_gp = R.id.rl_gp;
    public static final int rl_grade_view = R.id.rl_grade_view;
    public static final int rl_ratingbar = R.id.rl_ratingbar;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_gp = R.id.tv_gp;
    public static final int tv_input_cur = R.id.tv_input_cur;
    public static final int tv_input_max_count = R.id.tv_input_max_count;
    public static final int tv_title = R.id.tv_title;
}
