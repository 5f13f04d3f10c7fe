/*
 * Rating card view: it inflates its layout into itself, binds the child views, and wires the
 * buttons, the star bar and a text watcher. A star change goes through RatingChangeListener,
 * DelayedRatingAction and RatingAnimationEndListener, which slide the rating row out and then
 * slide in either the store prompt or the feedback form, depending on ratingThreshold. Those
 * helpers read and write this view's package-private fields directly, so changing those fields'
 * names or visibility affects the helpers. Button presses are reported through OnGradeListener,
 * and closing records a count and a time in Prefs before the view slides away.
 */
package com.syvitia.libs.grade;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import com.blankj.utilcode.util.KeyboardUtils;
import com.pelrivik.android.base.utils.CommonUtil;
import adsdk.mediation.core.base.storage.Prefs;
import framework.kit.grade.res.DrawableRes;
import framework.kit.grade.res.IdRes;
import framework.kit.grade.res.LayoutRes;
import framework.kit.grade.res.StringRes;
import framework.kit.grade.res.StyleableRes;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 评分 view
 */
@Deprecated
public class GradeView extends RelativeLayout implements TextWatcher {

    /**
     * Package-private so that RatingChangeListener can disable it after the first accepted rating.
     */
    SimpleRatingBar ratingBar;
    private Button    submitButton;
    private Button    goGpButton;
    EditText  contentEdit;
    RelativeLayout ratingLayout;
    /**
     * Title text that RatingAnimationEndListener writes back into titleText after the rating row
     * leaves; it is set by setViewString and setViewStringId.
     */
    String title;
    /**
     * Ratings at or above this value lead to gpLayout and lower ones to editLayout; the value is
     * read when the rating animation ends, not when the star is tapped.
     */
    int ratingThreshold = 4;    // 跳转 gp 评分阈值
    RelativeLayout gpLayout;
    RelativeLayout editLayout;
    /**
     * Optional; every call site in this package checks it for null before using it.
     */
    OnGradeListener gradeListener = null;
    private RelativeLayout rootLayout;
    private ImageView deleteIcon;
    TextView titleText;
    private TextView descText;
    private TextView gpText;
    private TextView inputCountText;
    /**
     * When true, RatingChangeListener ignores one rating change and clears the flag.
     */
    boolean skipNextRating = false;
    /**
     * Atomic guard so that only one rating change starts the panel animation; RatingChangeListener
     * sets it with compareAndSet and ignores changes while it is true.
     */
    AtomicBoolean ratingInProgress = new AtomicBoolean(false);

    public GradeView(Context context) {
        super(context);
        // A view built in code has no attributes, so init reads none and the layout keeps its own
        // texts.
        init(context, null);
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Routes to the inner root layout, so a background set on this view lands on the inflated card
     * rather than on the outer RelativeLayout.
     */
    @Override
    public void setBackgroundResource(int resid) {
        rootLayout.setBackgroundResource(resid);
    }

    /**
     * Chooses bg_feature_card when the flag is true and bg_grade_view otherwise.
     */
    private void setBackgroundResource(boolean featureAppHome) {
        rootLayout.setBackgroundResource(featureAppHome ? DrawableRes.bg_feature_card : DrawableRes.bg_grade_view);
    }

    private void init(Context context, AttributeSet attrs) {
        // Views must be bound before setListeners runs, because it dereferences them.
        initViews(context, attrs);

        setListeners();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows the current length; for example, typing hello shows 5, and with a LengthFilter in
     * place the count cannot pass the limit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int inputSize = s.toString().length();
        inputCountText.setText(String.valueOf(inputSize));
    }

    /**
     * Callbacks for the card: onRatingChanged fires once per accepted rating, and
     * onCloseWithRating receives the stars shown when the close icon is tapped, or 0 if there is
     * no bar.
     */
    public interface OnGradeListener {

        void onFeedbackSubmit(String feedback);

        void onGoToMarket();

        void onCloseWithRating(float rating);

        void onRatingChanged(float rating);
    }

    /**
     * 设置输入框最大字符数
     */
    public void setCanInputMaxSize(int maxEms) {
        // Returns quietly if the input field was not found in the layout.
        if (contentEdit == null) {
            return;
        }
        // setMaxEms only caps the field's width; the LengthFilter is what stops input, so a limit
        // of 200 blocks the 201st character. setFilters replaces any filters already set.
        contentEdit.setMaxEms(maxEms);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxEms)});
        ((TextView) findViewById(IdRes.tv_input_max_count)).setText(String.valueOf(maxEms));
    }

    public void setOnGradeListener(OnGradeListener listener) {
        this.gradeListener = listener;
    }

    /**
     * Changes ratingThreshold; the new value applies to any rating whose animation ends after this
     * call.
     */
    public void setRatingCountGotoMarket(int ratingCount) {
        this.ratingThreshold = ratingCount;
    }

    public void setViewGone() {
        // Slides the whole card right by its own width over 500 ms; without fill-after the card
        // would spring back, so the end callback hides it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        this.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hideView() {
        // The keyboard is hidden before GONE so it does not stay up after its field disappears.
        KeyboardUtils.hideSoftInput(contentEdit);
        setVisibility(View.GONE);
    }

    /**
     * 设置控件文案文本
     *
     * @param title    标题
     * @param desc     描述
     * @param hint     输入框hint内容
     * @param btnText  底部btn标题
     * @param gpText   去应用市场布局标题
     * @param btnGpBtn 去应用市场btn
     */
    public void setViewString(String title, String desc, String hint, String btnText, String gpText, String btnGpBtn) {
        this.title = title;
        titleText.setText(title);
        // A null or empty desc hides the description line.
        descText.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        descText.setText(desc);
        contentEdit.setHint(hint);
        submitButton.setText(btnText);
        this.gpText.setText(gpText);
        goGpButton.setText(btnGpBtn);
    }

    /**
     * 设置控件描述文案文本，传 id
     *
     * @param titleId   标题
     * @param descId    描述
     * @param hintId    输入框hint内容
     * @param submitId  底部btn标题
     * @param gpTextId  去应用市场布局标题
     * @param btnGpId 去应用市场btn
     */
    public void setViewStringId(int titleId, int descId, int hintId, int submitId, int gpTextId, int btnGpId) {
        // The title is read back from titleText, so the title field holds the resolved string for
        // RatingAnimationEndListener.
        titleText.setText(titleId);
        title = titleText.getText().toString();
        // A descId of 0 or less hides the description and skips setText, since 0 is not a resource
        // id; the other ids must name real string resources, or setText throws.
        descText.setVisibility(descId <= 0 ? GONE : VISIBLE);
        if (descId > 0) descText.setText(descId);
        contentEdit.setHint(hintId);
        submitButton.setText(submitId);
        gpText.setText(gpTextId);
        goGpButton.setText(btnGpId);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflates with this view as the attached root, so the layout's views become children of
        // this view and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(LayoutRes.layout_grade_view, this);
        deleteIcon = findViewById(IdRes.iv_del);
        ratingBar = findViewById(IdRes.ratingbar);
        submitButton = findViewById(IdRes.btn_submit);
        goGpButton = findViewById(IdRes.btn_go_gp);
        contentEdit = findViewById(IdRes.edt_content);
        ratingLayout = findViewById(IdRes.rl_ratingbar);
        gpLayout = findViewById(IdRes.rl_gp);
        editLayout = findViewById(IdRes.rl_edt);
        rootLayout = findViewById(IdRes.rl_grade_view);
        titleText = findViewById(IdRes.tv_title);
        descText = findViewById(IdRes.tv_desc);
        gpText = findViewById(IdRes.tv_gp);
        inputCountText = findViewById(IdRes.tv_input_cur);

        // Only attributes actually present are visited through getIndex, so unset ones stay 0;
        // app_name is the fallback when an attribute is present but is not a resource reference.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.GradeView);
        if (typedArray != null) {
            int indexCount = typedArray.getIndexCount();
            int strTitle = 0;
            int strDesc = 0;
            int strInput = 0;
            int strSubmitBtnText = 0;
            int strGpText = 0;
            int strGoGpText = 0;
            for (int i = 0; i < indexCount; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == StyleableRes.GradeView_title) { // title
                    strTitle = typedArray.getResourceId(attr, StringRes.app_name);
                } else if (attr == StyleableRes.GradeView_desc) { // desc
                    strDesc = typedArray.getResourceId(attr, StringRes.app_name);
                } else if (attr == StyleableRes.GradeView_hint) { // hint
                    strInput = typedArray.getResourceId(attr, StringRes.app_name);
                } else if (attr == StyleableRes.GradeView_btn) { // btn
                    strSubmitBtnText = typedArray.getResourceId(attr, StringRes.app_name);
                } else if (attr == StyleableRes.GradeView_tvGp) { // gp text
                    strGpText = typedArray.getResourceId(attr, StringRes.app_name);
                } else if (attr == StyleableRes.GradeView_btnGoGp) { // btnGp
                    strGoGpText = typedArray.getResourceId(attr, StringRes.app_name);
                }
            }
            // All six texts must be given; if any is 0, for example when only title and desc are
            // set in XML, none is applied and the layout keeps its own texts.
            if (!(strTitle == 0 || strDesc == 0 || strInput == 0 || strSubmitBtnText == 0 || strGpText == 0 || strGoGpText == 0)) {
                setViewStringId(strTitle, strDesc, strInput, strSubmitBtnText, strGpText, strGoGpText);
            }
            // Returns the TypedArray to the shared pool; it must not be used after this call.
            typedArray.recycle();
        }
    }

    private void setListeners() {
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fast-click guard, like the one on each button here, drops repeated taps.
                if (CommonUtil.isFastClick()) {
                    return;
                }
                // The listener sees the rating before the counters are written and before the card
                // slides away.
                if (gradeListener != null)
                    gradeListener.onCloseWithRating(ratingBar != null ? ratingBar.getRating() : 0);
                // Example: a stored grade_close_count of 2 becomes 3, and grade_close_time holds
                // the moment of closing in epoch milliseconds.
                int closeCount = Prefs.getInt(getContext(), "grade_close_count", 0);
                Prefs.putInt(getContext(), "grade_close_count", closeCount + 1);
                Prefs.putLong(getContext(), "grade_close_time", System.currentTimeMillis());
                setViewGone();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isFastClick()) {
                    return;
                }
                KeyboardUtils.hideSoftInput(contentEdit);
                // The trimmed text is passed on even when it is empty.
                String content = contentEdit.getText().toString().trim();
                if (gradeListener != null)
                    gradeListener.onFeedbackSubmit(content);
            }
        });
        goGpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isFastClick()) {
                    return;
                }
                // Opens the store page for this app's own package before notifying the listener.
                CommonUtil.openGooglePlay(getContext(), getContext().getPackageName());
                if (gradeListener != null)
                    gradeListener.onGoToMarket();
            }
        });
        // Star changes go through RatingChangeListener, which drives the panel switch; this view
        // itself is the text watcher that updates the input count.
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        contentEdit.addTextChangedListener(this);
    }
}
