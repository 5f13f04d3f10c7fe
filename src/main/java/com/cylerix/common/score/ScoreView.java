/*
 * Builds a rating panel that inflates its own layout, shows a horizontal row of five star icons,
 * and after a tap swaps that row for either the edit layout or the gp layout, depending on the
 * score. Text comes from setViewString, from setViewStringId, or from XML attributes when all six
 * are given. A star tap stores the position, repaints the row, disables further taps and starts
 * the timed slide chain in onScoreSelected. Close, submit, gp and rate events go to the one
 * OnScoreListener, and close and rate also write values to Prefs.
 */
package com.cylerix.common.score;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.R;
import adsdk.mediation.core.base.storage.Prefs;
import com.blankj.utilcode.util.KeyboardUtils;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.FastDoubleClickUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @desc : 评分弹窗
 */

public class ScoreView extends RelativeLayout implements TextWatcher {

    private ImageView closeButton;
    private RecyclerView ratingBar;
    private TextView submitButton;
    EditText editText;
    RelativeLayout ratingBarLayout;
    RelativeLayout gpLayout, editLayout;
    TextView titleView;
    private TextView descView, gpView;
    private TextView inputCountView;
    private TextView gpButton;
    private RelativeLayout rootLayout;
    String title;

    /**
     * Holds the five icon ids currently shown. It starts empty and is repainted through setScores
     * after a tap.
     */
    private ScoreAdapter adapter;
    /**
     * Zero-based position of the tapped star (0 to 4). It stays 0 until a tap.
     */
    private int rating;

    /**
     * Each array gives the drawable for stars 0 to 4. For k stars, the first k entries use
     * ic_score_k and the rest use ic_score_0, so the colour of lit stars depends on the score. For
     * example, threeStarIcons lights three stars with ic_score_3.
     */
    private int[] emptyStarIcons = new int[]{R.drawable.ic_score_0, R.drawable.ic_score_0, R.drawable.ic_score_0, R.drawable.ic_score_0, R.drawable.ic_score_0};
    private int[] oneStarIcons = new int[]{R.drawable.ic_score_1, R.drawable.ic_score_0, R.drawable.ic_score_0, R.drawable.ic_score_0, R.drawable.ic_score_0};
    private int[] twoStarIcons = new int[]{R.drawable.ic_score_2, R.drawable.ic_score_2, R.drawable.ic_score_0, R.drawable.ic_score_0, R.drawable.ic_score_0};
    private int[] threeStarIcons = new int[]{R.drawable.ic_score_3, R.drawable.ic_score_3, R.drawable.ic_score_3, R.drawable.ic_score_0, R.drawable.ic_score_0};
    private int[] fourStarIcons = new int[]{R.drawable.ic_score_4, R.drawable.ic_score_4, R.drawable.ic_score_4, R.drawable.ic_score_4, R.drawable.ic_score_0};
    private int[] fiveStarIcons = new int[]{R.drawable.ic_score_5, R.drawable.ic_score_5, R.drawable.ic_score_5, R.drawable.ic_score_5, R.drawable.ic_score_5};


    /**
     * Star count (1 to 5) at or above which the gp layout replaces the rating row; lower scores
     * get the edit layout. With the default of 4, a tap at position 3 (4 stars) leads to gp, and
     * position 2 (3 stars) leads to edit.
     */
    int ratingCountGotoMarket = 4;
    private OnScoreListener scoreListener = null;
    /**
     * When true, the next star tap is swallowed and the flag is cleared, so it blocks exactly one
     * tap.
     */
    private boolean skipClick = false;

    private AtomicBoolean isUp = new AtomicBoolean(false);

    public ScoreView(Context context) {
        super(context);
        init(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows the current character count, measured in String length (UTF-16 units), beside the
     * maximum set by setCanInputMaxSize.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.toString().length();
        inputCountView.setText(String.valueOf(length));
    }

    /**
     * Redirects the background to the inner root layout rather than this outer RelativeLayout.
     */
    @Override
    public void setBackgroundResource(int resid) {
        rootLayout.setBackgroundResource(resid);
    }

    private void setBackgroundResource(boolean z) {
    }

    /**
     * 设置输入框可输入最大字数
     */
    public void setCanInputMaxSize(int count) {
        if (editText == null) return;

        // This replaces every filter already on the field with a single length cap. The cap counts
        // characters the same way afterTextChanged does.
        InputFilter[] filters = {new InputFilter.LengthFilter(count)};
        editText.setFilters(filters);
        TextView maxCount = findViewById(R.id.tv_input_max_count);
        maxCount.setText(String.valueOf(count));
    }

    public void setOnScoreListener(OnScoreListener listener) {
        scoreListener = listener;
    }

    public void setRatingCountGotoMarket(int ratingCountGotoMarket) {
        this.ratingCountGotoMarket = ratingCountGotoMarket;
    }

    /**
     * Slides the whole view right by its own width (X from 0 to 1 of self) over 500 ms. Only when
     * the animation ends is it hidden and the keyboard dismissed.
     */
    public void setViewGone() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        startAnimation(animation);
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


    /**
     * 设置显示的文字
     *
     * @param inputHint 输入框hint
     */
    public void setViewString(String title, String content, String inputHint, String submitText, String gp, String checkGpText) {
        this.title = title;
        titleView.setText(title);
        // Empty or null content hides the description line instead of leaving blank space. The
        // text is still set, so a later VISIBLE shows it.
        descView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        descView.setText(content);

        editText.setHint(inputHint);
        submitButton.setText(submitText);

        gpView.setText(gp);
        gpButton.setText(checkGpText);
    }

    /*
     * 设置显示 string.xml 中的 文字
     * 参数同上
     */
    public void setViewStringId(int titleId, int contentId, int inputHintId, int submitTextId, int gpId, int checkGpTextId) {
        titleView.setText(titleId);
        // Kept so onScoreSelected can restore the title after the rating row slides out.
        this.title = titleView.getText().toString();
        // Zero or a negative id means no description: the line is hidden and setText is skipped,
        // because an id of 0 is not a valid resource.
        descView.setVisibility(contentId <= 0 ? GONE : VISIBLE);
        if (contentId > 0) descView.setText(contentId);

        editText.setHint(inputHintId);
        submitButton.setText(submitTextId);

        gpView.setText(gpId);
        gpButton.setText(checkGpTextId);
    }

    private void inflateViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_score_view, this);

        closeButton = findViewById(R.id.iv_del);
        ratingBar = findViewById(R.id.ratingbar);
        submitButton = findViewById(R.id.btn_submit);
        gpButton = findViewById(R.id.btn_go_gp);
        editText = findViewById(R.id.edt_content);

        ratingBarLayout = findViewById(R.id.rl_ratingbar);
        gpLayout = findViewById(R.id.rl_gp);
        editLayout = findViewById(R.id.rl_edt);
        rootLayout = findViewById(R.id.rl_grade_view);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        gpView = findViewById(R.id.tv_gp);
        inputCountView = findViewById(R.id.tv_input_cur);

        // The star row is a horizontal list, so the adapter's position maps directly to star index
        // 0 to 4.
        ratingBar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ScoreAdapter(emptyStarIcons);
        ratingBar.setAdapter(adapter);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ScoreView);
        if (null != typedArray) {
            int count = typedArray.getIndexCount();
            int titleResId = 0, descResId = 0, hintResId = 0, btnResId = 0, tvGpResId = 0, btnGoGpResId = 0;
            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.ScoreView_title) {
                    titleResId = typedArray.getResourceId(attr, 0);
                } else if (attr == R.styleable.ScoreView_desc) {
                    descResId = typedArray.getResourceId(attr, 0);
                } else if (attr == R.styleable.ScoreView_hint) {
                    hintResId = typedArray.getResourceId(attr, 0);
                } else if (attr == R.styleable.ScoreView_btn) {
                    btnResId = typedArray.getResourceId(attr, 0);
                } else if (attr == R.styleable.ScoreView_tvGp) {
                    tvGpResId = typedArray.getResourceId(attr, 0);
                } else if (attr == R.styleable.ScoreView_btnGoGp) {
                    btnGoGpResId = typedArray.getResourceId(attr, 0);
                }
            }

            // Attribute text is applied only if all six resource ids are present. If any is
            // missing, none are set, and the caller must use setViewString or setViewStringId
            // instead.
            if (titleResId != 0 && descResId != 0 && hintResId != 0 &&
                    btnResId != 0 && tvGpResId != 0 && btnGoGpResId != 0) {
                setViewStringId(titleResId, descResId, hintResId, btnResId, tvGpResId, btnGoGpResId);
            }
            // The TypedArray must be recycled after use. Its values have already been copied into
            // local ints.
            typedArray.recycle();
        }

    }

    /**
     * Views must be inflated before setListeners, because it dereferences closeButton, adapter and
     * the other fields found in inflateViews.
     */
    private void init(Context context, AttributeSet attributeSet) {
        inflateViews(context, attributeSet);
        setListeners();
    }

    private void setListeners() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickUtil.isFastDoubleClick()) return;

                if (null != scoreListener) {
                    // Passes the stored zero-based rating, which is 0 if no star was tapped yet.
                    scoreListener.onClose(ratingBar != null ? rating : 0);
                }
                // Read-modify-write of a close counter plus the time of this close in epoch
                // milliseconds. Both are kept under fixed keys in Prefs.
                Prefs.putInt(getContext(), "grade_close_count", Prefs.getInt(getContext(), "grade_close_count", 0) + 1);
                Prefs.putLong(getContext(), "grade_close_time", System.currentTimeMillis());

                setViewGone();
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickUtil.isFastDoubleClick()) return;

                // The keyboard is hidden and the trimmed text is handed on, but the view stays
                // visible; hiding it is left to the listener.
                KeyboardUtils.hideSoftInput(editText);
                String content = editText.getText().toString().trim();
                if (null != scoreListener) {
                    scoreListener.onSubmit(content);
                }
            }
        });

        gpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastDoubleClickUtil.isFastDoubleClick()) return;

                // Passes this app's own package name to CommonUtil.openGooglePlay before notifying
                // the listener.
                CommonUtil.openGooglePlay(getContext(), getContext().getPackageName());
                if (null != scoreListener) {
                    scoreListener.onGoToMarket();
                }
            }
        });


        adapter.setOnItemClickListener(new ScoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (skipClick) {
                    skipClick = false;
                    return;
                }

                // Every click handler passes FastDoubleClickUtil.isFastDoubleClick first, so a rapid second
                // tap is dropped.
                if (FastDoubleClickUtil.isFastDoubleClick()) return;

                // The row is disabled after the first accepted tap, so the score can be chosen
                // only once per view.
                if (!ratingBar.isEnabled()) return;
                rating = position;
                // Positions outside 0 to 4 leave the icons unchanged, but they are still stored
                // and still trigger onScoreSelected.
                switch (position) {
                    case 0:
                        adapter.setScores(oneStarIcons);
                        break;
                    case 1:
                        adapter.setScores(twoStarIcons);
                        break;
                    case 2:
                        adapter.setScores(threeStarIcons);
                        break;
                    case 3:
                        adapter.setScores(fourStarIcons);
                        break;
                    case 4:
                        adapter.setScores(fiveStarIcons);
                        break;
                }
                // Disabled before the delayed animation starts, so taps made during the 600 ms
                // wait are ignored.
                ratingBar.setEnabled(false);
                onScoreSelected(position);
            }
        });

        editText.addTextChangedListener(this);
    }

    private void onScoreSelected(final int position) {
        if (null != scoreListener) {
            // The listener gets a 1-based star count, for example 5 for position 4.
            scoreListener.onRate(position + 1);
        }

        // Records in Prefs that a rating was given, whatever its value.
        Prefs.putBoolean(getContext(), "grade_rating", true);

        // After 600 ms the rating row slides right and out over 300 ms, then the chosen layout
        // slides in from the left over 300 ms. The whole swap takes about 1.2 seconds after the
        // tap.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation rateOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                rateOutAnimation.setDuration(300);
                ratingBarLayout.startAnimation(rateOutAnimation);
                rateOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ratingBarLayout.setVisibility(GONE);
                        // Resets the title text from the field saved by the setters.
                        titleView.setText(title);
                        final TranslateAnimation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                        animation1.setDuration(300);
                        // Compares the 1-based count with the threshold. For example, position 3
                        // gives 4, which is at least the default 4, so the gp layout is shown.
                        if (position + 1 >= ratingCountGotoMarket) {
                            // 4 is View.INVISIBLE. The layout takes its space and can run the
                            // slide-in, but it only becomes VISIBLE when the animation ends.
                            gpLayout.setVisibility(4);
                            gpLayout.startAnimation(animation1);
                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    gpLayout.setVisibility(VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        } else {
                            editLayout.setVisibility(4);
                            editLayout.startAnimation(animation1);
                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    editLayout.setVisibility(VISIBLE);
                                    // Focus moves to the text box only once it is fully visible.
                                    editText.requestFocus();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, 600);
    }


    /**
     * Dismisses the keyboard before hiding, since the edit field may still hold focus.
     */
    private void hideView() {
        KeyboardUtils.hideSoftInput(editText);
        setVisibility(GONE);
    }

    /**
     * Callbacks for the panel's events. Each one is called only if a listener was set.
     */
    public interface OnScoreListener {
        /**
         * Receives the zero-based rating field, not the 1-based count given to onRate.
         */
        void onClose(float score);

        void onSubmit(String des);

        /**
         * Receives the star count from 1 to 5.
         */
        void onRate(float score);

        void onGoToMarket();
    }
}
