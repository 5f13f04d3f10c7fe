/*
 * Wires a GradeView so that submitted feedback is sent to the server with device details, and
 * fades the view in one second after setup. A successful send shows a toast and hides the view a
 * second later. Errors are only logged.
 */
package com.cylerix.android.keepsafe.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.net.model.FeedbackModel;
import com.cylerix.android.keepsafe.widget.GradeView;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;

public class GradeViewUtils {
	public static void setupGradeView(final GradeView gradeView, final Activity activity) {
		gradeView.setMOnGradeListener(new GradeView.OnGradeListener() {
			@Override
			public void onRatingSelected(float rating) {
			}

			@Override
			public void onFeedbackSubmitted(@Nullable String contact, @Nullable Float grade) {
				// The grade argument is not sent. Only the contact text becomes the feedback
				// content.
				doFeedback(contact, gradeView, activity);
				UpEventUtil.logEvent("Rate_1234Star_Feedback_Click");
			}

		});
		// Show the grade view with a fade-in after a short delay
		BaseApp.postDelayed(() -> {
			// The activity check runs after the 1000 ms delay, so a finished activity gets no
			// fade-in. Alpha goes from 0 to 1 over 500 ms.
			if (activity != null && !activity.isFinishing()) {
				gradeView.setViewVisible(true);
				Animator animator = ObjectAnimator.ofFloat(gradeView, View.ALPHA, 0f, 1f);
				animator.setDuration(500);
				animator.start();
			}
		}, 1000);
	}

	private static void doFeedback(String contact, final GradeView gradeView, final Activity activity) {
		L.log("doFeedBack1");
		FeedbackModel feedbackModel = new FeedbackModel();
		feedbackModel.content = contact;
		feedbackModel.cpuModel = DeviceUtils.getCpuModel();
		feedbackModel.screen = DeviceUtils.getScreen();
		feedbackModel.dpi = DeviceUtils.getDpi();
		feedbackModel.ram = DeviceUtils.getRam();
		// The request runs on the io scheduler and results come back on the main thread. That
		// matters because new Handler() binds to the current thread's looper, and the toast needs
		// the UI thread.
		DataManager.getInstance().sendFeedback(feedbackModel)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
					L.log("doFeedBack2");
					ToastUtils.showFeedbackSuccess(activity);
					new Handler().postDelayed(gradeView::setViewGone, 1000);
				}, throwable -> L.log("doFeedBack error:" + throwable.getMessage()));
	}
}
