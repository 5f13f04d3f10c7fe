/*
 * Runs a timed cleaning screen. initData reads the launch extras and the static pending path list.
 * It then starts a background deletion of those paths, alongside a shrinking size counter, a
 * spinning fan, a chain of photo icons and a fading background colour. Leaving the screen needs
 * two flags: cleanDone, set when the deletion emits or fails, and readyToFinish, set when the size
 * animator ends. Whichever arrives second calls showAds, which stops the work and hands off to the
 * result screen through finishThisPage. The isOver and isDone flags are saved across recreation,
 * so a restored instance skips its setup.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.L;

import app.storage.AppUtils2;
import app.storage.FileSizeFormatter;
import app.storage.KeyValueStore;
import app.storage.model.Measurement;
import app.ads.interstitial.AbTestManager;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.IntentUtil;
import app.ads.interstitial.InterstitialAds;
import app.ads.interstitial.PlacementIds;
import app.ads.interstitial.SizeFormatter;
import app.ads.interstitial.ThemeHelper;
import app.analytics.EventTracker;
import lib.app.main.feature.ui.clean.TrashManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class TrashCleanAnimationActivity extends BaseActivity {

  /**
   * Filled by the caller before launch; initData copies it into trashList and then sets it to
   * null, so a later launch does not reuse a stale list.
   */
  public static List<String> pendingTrashList;
  public boolean isToBest;
  public List<String> trashList;
  public long trashResultSize;
  public int fromSource;
  public long trashSize;
  public boolean isFirstRiskScan;

  /**
   * Drawn in order by addPhotoIcon, one every photoInterval, so at most six icons appear per run.
   */
  public int[] photoIcons = {
      R.drawable.ic_animationuse1,
      R.drawable.ic_animationuse2,
      R.drawable.ic_animationuse3,
      R.drawable.ic_animationuse4,
      R.drawable.ic_animationuse5,
      R.drawable.ic_animationuse6
  };

  public ImageView mFanView;
  public TextView tvCleanedSize;
  public TextView tvUnit;
  public ValueAnimator sizeAnimator;
  public RotateAnimation fanRotation;
  public View mLayoutMain;
  public Handler handler = new Handler();
  public int duration;
  /**
   * Equals 3000 ms; startColorTimer divides its 30 ms tick by this, so the colour fade reaches its
   * end colour after about 100 ticks.
   */
  public long durationMillis = TimeUnit.MILLISECONDS.toMillis(3000);

  public boolean adPending = true;
  public boolean paused;
  public boolean readyToFinish;
  public boolean cleanDone;
  /**
   * Side length in dp of each photo icon, converted to pixels in addPhotoIcon.
   */
  public int photoSize = 200;
  public int photoInterval = 500;
  public float colorProgress = 0;
  public Timer colorTimer;
  public boolean isCleanRam;
  public RelativeLayout mRlAnim;
  public Disposable cleanDisposable;

  @Override
  public int getLayoutId() {
    return R.layout.activity_clean_animation_layout;
  }



  @Override
  public void initData() {
    L.b("adasdsad:initData");
    // isDone is set when a restored state or an earlier onPause found isOver, so setup is not
    // repeated after the page has already handed off.
    if (isDone) {
      return;
    }
    L.b("adasdsad:initData1");
    isToBest = getIntent().getBooleanExtra("IS_TO_BEST", true);
    isFirstRiskScan = getIntent().getBooleanExtra("is_first_risk_scaning", false);
    if(isFirstRiskScan){
      trackEvent("Home_Ball_Risk_Cleaning_Show");
    }
    // When IS_TO_BEST is true (also the default if the extra is missing), no cleaning runs at all;
    // showAds opens the result screen and finishes at once.
    if (isToBest) {
      showAds();
      return;
    }

    KeyValueStore.getInstance().putLong("last_clean_trash_time", System.currentTimeMillis());
    fromSource = getIntent().getIntExtra("extra_from", -1);
    trashList = new ArrayList<>();
    if (pendingTrashList != null) {
      trashList.addAll(pendingTrashList);
    }
    // Cleared right after copying, so only this launch consumes the list.
    pendingTrashList = null;
    trashResultSize = getIntent().getLongExtra("intent_trash_result_size", 0);
    // Runs, fan spins and icons animate for 4000 ms when the result is at least 1 GiB (1073741824
    // bytes), else 2000 ms; a 500 MB result gets 2000 ms.
    duration = trashResultSize >= 1024 * 1024 * 1024 ? 4000 : 2000;
    isCleanRam = getIntent().getBooleanExtra("is_clean_ram", false);
    trashSize = trashResultSize;
    Measurement size = FileSizeFormatter.convert(trashSize);
    tvCleanedSize.setText(SizeFormatter.formatSize(size));
    tvUnit.setText(size.unit);
    if (fromSource == 1) {
      titleBar.setSubPageTitle(R.string.Home);
    } else {
      titleBar.setSubPageTitle(R.string.Home_JunkFiles);
    }

    if(fromSource == 1){
      startSizeAnimation();
      trackEvent("SpeedCleaning_Cleaning_Show");
    }

    // fromSource values 0, 1, 2, 3 and 5 each log their own event; any other value, including the
    // default -1, logs none.
    if(fromSource == 1){
      trackEvent("Oneclick_Cleaning_Show");
    }else if(fromSource == 0){
      trackEvent("Scan_Cleaning_Show");
    }else if(fromSource == 2){
      trackEvent("JunkFiles_Cleaning_Show");
    }else if(fromSource == 3){
      trackEvent("Notification_Cleaning_Show");
    }else if(fromSource == 5){
      trackEvent("Home_Ball_Junk_Cleaning_Show");
    }
    // The timer, size animator and deletion start together; startCleaning also starts the size
    // animator and the fan, so both run for the same duration.
    startColorTimer();
    startSizeAnimation();
    startCleaning();
  }

  @Override
  public void initPresenter() {

  }

  @Override
  public void initView(Bundle savedInstanceState) {
    L.b("adasdsad:initView");
    // A restored instance that had already reached showAds sets isDone and skips the status bar,
    // title bar and tracking setup.
    if (savedInstanceState != null) {
      L.b("adasdsad:initView1");
      isShowAd = savedInstanceState.getBoolean("trash_clean_is_show_ad", false);
      isOver = savedInstanceState.getBoolean("trash_clean_is_over", false);
      if (isOver) {
        isDone = true;
        return;
      }
    }
    setStatusBarColor(R.color.gradient_blue_start);
    titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
    EventTracker.logEvent("Sum_Cleaning_Show",this);
    InterstitialAds.INSTANCE.markPositionShown(PlacementIds.INSTANCE.getInterstitialPosition());
  }

  @Override
  public void initListeners() {
    if (isDone) {
      return;
    }
  }

  @Override
  public void onBackPressed() {
    // Back presses are ignored while cleaning
  }

  /**
   * isOver is set by showAds; isDone marks that this instance should skip setup. Both are read by
   * the init methods and persisted in onSaveInstanceState.
   */
  public boolean isOver = false;
  public boolean isShowAd = false;
  public boolean isDone = false;

  /**
   * Only isShowAd and isOver are stored; animation and cleaning progress are not, so a restored
   * instance without isOver starts its setup again.
   */
  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    L.b("adasdsad:onSaveInstanceState");
    outState.putBoolean("trash_clean_is_show_ad", isShowAd);
    outState.putBoolean("trash_clean_is_over", isOver);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    L.b("adasdsad:onPause");
    if (isOver) {
      isDone = true;
    }
    // Stops the photo icon chain at its next step. onResume resumes only the size animator, so the
    // icon chain stays stopped once paused.
    setAnimationPaused();
    if (sizeAnimator != null) {
      sizeAnimator.pause();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (sizeAnimator != null && sizeAnimator.isPaused()) {
      sizeAnimator.resume();
    }
  }

  @Override
  public void onDestroy() {
    if (colorTimer != null) {
      colorTimer.cancel();
      colorTimer.purge();
      colorTimer = null;
    }
    super.onDestroy();
  }

  @Override
  public void onStop() {
    L.b("adasdsad:onStop");
    super.onStop();
    // Teardown runs only when the activity is really finishing, not on an ordinary stop.
    if (isFinishing()) {
      try {
        if (colorTimer != null) {
          colorTimer.cancel();
          colorTimer.purge();
          colorTimer = null;
        }
        // Listeners are removed before cancel because cancel also ends the animator, and the end
        // listener would otherwise set readyToFinish and could call showAds again.
        if (sizeAnimator != null) {
          sizeAnimator.removeAllListeners();
          sizeAnimator.cancel();
        }
        if (fanRotation != null) {
          fanRotation.cancel();
        }
        if (adPending && !isAdReady()) {
          adPending = false;
        }
        if (mRlAnim != null) {
          mRlAnim.removeAllViews();
          mRlAnim = null;
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Resets the counter text, then opens the result screen with the source and the full original
   * size before finishing.
   */
  public final void finishThisPage() {
    L.b("adasdsad:finishThisPage");
    if (null != tvCleanedSize) {
      tvCleanedSize.setText("0");
    }
    IntentUtil.openTrashCleanResult(this, fromSource, trashSize);
    finish();
  }

  public void exitActivity() {
    finish();
  }

  /**
   * Counts from the full trashSize down to zero over duration, on the accelerate-decelerate curve
   * from createValueAnimator.
   */
  public final void startSizeAnimation() {
    sizeAnimator = createValueAnimator(duration, 1, 0);
    sizeAnimator.addUpdateListener(animation -> {
      float value = animation.getAnimatedFraction();
      // Uses the animated fraction rather than the 1-to-0 value; with trashSize 2,000,000 and
      // fraction 0.25 the shown size is 1,500,000 bytes before formatting.
      long size = (long) (trashSize * (1 - value));
      Measurement trashSizeData = FileSizeFormatter.convert(size);
      if (tvCleanedSize != null && tvUnit != null) {
        tvCleanedSize.setText(SizeFormatter.formatAmount(trashSizeData.amount));
        tvUnit.setText(trashSizeData.unit);
      }
    });
    sizeAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (isFinishing()) {
          return;
        }
        L.b("onAnimation  End toTrashResultActivity");
        // Marks the countdown as finished; showAds runs here only if deletion already finished and
        // rewarded is false, otherwise the deletion callback triggers it.
        readyToFinish = true;
        if (cleanDone && !rewarded) {
          showAds();
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
  }

  public boolean rewarded;

  /**
   * Disposes the deletion subscription so its callbacks cannot call this again, stops the fan,
   * then leaves through finishThisPage.
   */
  public final void showAds() {
    L.b("adasdsad:showAds");
    isOver = true;
    if (cleanDisposable != null && !cleanDisposable.isDisposed()) {
      cleanDisposable.dispose();
    }
    if (fanRotation != null) {
      fanRotation.cancel();
    }
    finishThisPage();
  }

  public void addRlAnimView(View view) {
    if (mRlAnim != null) {
      mRlAnim.addView(view);
    }
  }

  public final void startFanRotation() {
    L.b("duration  >>> " + duration);
    paused = false;
    // Integer division sets whole turns: duration 4000 gives 1440 degrees, 2000 gives 720, spun
    // about the view's centre.
    fanRotation =
        new RotateAnimation(0, duration / 1000 * 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    fanRotation.setDuration(duration);
    AccelerateInterpolator interpolator = new AccelerateInterpolator();
    fanRotation.setInterpolator(interpolator);
    mFanView.startAnimation(fanRotation);
    addPhotoIcon(0);
  }

  public final void startColorTimer() {
    ArgbEvaluator evaluator = new ArgbEvaluator();
    if (colorTimer == null) {
      colorTimer = new Timer();
    }
    // Runs on the Timer thread every 30 ms from the start; only the colour is computed there, and
    // view changes are posted to the UI thread.
    colorTimer.schedule(new TimerTask() {
      @Override public void run() {
        int bgColor;
        if (colorProgress < 1) {
          bgColor = ThemeHelper.INSTANCE.evaluateColor(evaluator, colorProgress);
          // Adds 30/3000 = 0.01 per tick, so the progress passed to evaluateColor goes 0, 0.01,
          // 0.02 and so on, up to the end colour.
          colorProgress = colorProgress + 30f / durationMillis;
        } else {
          // After the fade completes, each later tick keeps applying this end colour until the
          // timer is cancelled in onStop or onDestroy.
          bgColor = getResources().getColor(R.color.bg_accelerate_cleaning_end);
        }
        int finalColor = bgColor;
        runOnUiThread(() -> {
          if (isFinishing()) {
            return;
          }
          mLayoutMain.setBackgroundColor(finalColor);
          titleBar.setBackgroundColorResource(finalColor);
          getWindow().setStatusBarColor(finalColor);
        });
      }
    }, 0, 30);
  }

  /**
   * cleanTrashList runs on an io thread and emits once; its 0 result is ignored, and only the
   * arrival of a value or an error matters.
   */
  public final void startCleaning() {
    // When deletion ends, cleanDone is set. An error is logged and is then treated the same way,
    // so the countdown end can still navigate.
    cleanDisposable = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
      emitter.onNext(cleanTrashList());
    }).compose(bindToLifecycle())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          L.b("clean 完成");
          cleanDone = true;
          if (readyToFinish) {
            showAds();
          }
        }, e -> {
          L.b("cleanTrash err :" + e.getMessage());
          cleanDone = true;
          if (readyToFinish) {
            showAds();
          }
        });
    // The size animator must already exist from startSizeAnimation; otherwise no countdown runs
    // and readyToFinish is never set.
    if (sizeAnimator != null) {
      sizeAnimator.start();
    }
    startFanRotation();
  }

  public final void setAnimationPaused() {
    paused = true;
  }

  /**
   * Adds the icon at position, then schedules the next position after photoInterval; the chain
   * stops at the end of photoIcons or once paused is set.
   */
  public final void addPhotoIcon(int position) {
    if (paused) {
      return;
    }
    if (position >= photoIcons.length) {
      return;
    }
    View root = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_add_photo_item, null);
    int iconSize = AppUtils2.dpToPx(photoSize);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(iconSize, iconSize);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    root.setLayoutParams(params);
    ImageView photoIcon = root.findViewById(R.id.iv_photo);
    photoIcon.setImageResource(photoIcons[position]);
    Animation photoAnimation = AnimationUtils.loadAnimation(getBaseContext(),
        R.anim.compose_photo_rotation_scale);
    photoAnimation.setDuration(duration);
    photoAnimation.setInterpolator(new AccelerateInterpolator());
    addRlAnimView(root);
    photoAnimation.setFillAfter(true);
    root.startAnimation(photoAnimation);
    // Copied into a final local because the delayed lambda needs an effectively final value.
    final int index = position + 1;
    handler.postDelayed(() -> addPhotoIcon(index), photoInterval);
  }

  /**
   * Builds an unstarted float animator over the given values; the caller starts it.
   */
  public final ValueAnimator createValueAnimator(long duration, float... values) {
    ValueAnimator animator = new ValueAnimator();
    animator.setFloatValues(values);
    AccelerateDecelerateInterpolator acceleratedecelerateinterpolator =
        new AccelerateDecelerateInterpolator();
    animator.setInterpolator(acceleratedecelerateinterpolator);
    animator.setDuration(duration);
    return animator;
  }

  public final boolean isAdReady() {
    return AbTestManager.INSTANCE.isReady();
  }

  /**
   * Runs off the main thread. It optionally starts a RAM clean, then deletes every non-empty path
   * in order. A failing delete ends the loop and reaches the error callback in startCleaning.
   */
  public long cleanTrashList() {
    if (isCleanRam) {
      CleanUtils.getInstance().cleanRamInBackground(getApplicationContext());
    }

    if (trashList != null) {
      L.b("trashList.size ==>> " + trashList.size());
      for (String trashPath : trashList) {
        if (!TextUtils.isEmpty(trashPath)) {
          TrashManager.INSTANCE.delete(trashPath);
          L.b("清理了垃圾 ：" + trashPath + " >>>> " + CleanUtils.getInstance().getSize(trashPath));
        }
      }
      L.b("clean trashList.size ==>> end");
    }
    // Always returns 0; the emitted value is used only as a completion signal.
    return 0;
  }
}
