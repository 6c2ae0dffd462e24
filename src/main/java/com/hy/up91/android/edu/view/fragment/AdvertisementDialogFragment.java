/*
 * Shows the advertisement passed in the arguments under the key "advertisement" as a banner that
 * slides in from the bottom, followed by a fading close button and a connecting line. The fragment
 * is also the banner's click listener, its course-jump listener and an OnCompleteListener.
 * startDownload asks the server whether a course is open, opens the study screen or the course
 * detail screen to match, and then reports back through the given listener. Both onComplete and
 * the close button dismiss the dialog. The pending query is kept in courseOpenSubscription so that
 * onDestroy can cancel it.
 */
package com.hy.up91.android.edu.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.callback.DownloadStarter;
import com.nd.hy.android.hermes.assist.callback.OnCompleteListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.up591.android.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * 广告 AdvertisementDialogFragment
 */
public class AdvertisementDialogFragment extends AssistDialogFragment implements View.OnClickListener, OnCompleteListener, DownloadStarter {

    ImageView closeImage;
    AdView adBanner;
    View lineView;
    /**
     * 图片长宽比例
     */
    private int aspectNumerator = 4;
    /**
     * With aspectNumerator this gives the 4:3 ratio that onBaseCreate passes to adjustHeight.
     */
    private int aspectDenominator = 3;
    private Advertisement advertisement;
    private Subscription courseOpenSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_advertisement;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        closeImage = (ImageView) findView(R.id.iv_ad_close);
        adBanner = (AdView) findView(R.id.ad_bander);
        lineView = findView(R.id.view_line);

        bindListeners();

        // getArguments() must be non-null here; a missing "advertisement" entry only leaves the
        // banner empty and skips the entrance animation.
        advertisement = (Advertisement) getArguments().get("advertisement");
        if (advertisement != null) {
            adBanner.loadAds(advertisement.getItems(), 1);

            // The banner's own close button and dots are hidden; closing is done through
            // closeImage, whose click this fragment handles.
            adBanner.hideCloseButton();
            adBanner.hideDots();

            adBanner.setiJump2CourseDetailsListener(this);
            // Multiplying by 1.0f forces float division: 4 * 1.0f / 3 gives about 1.333, whereas
            // int arithmetic 4 / 3 would give 1. The first entry of MixedUtils.getScreenDimention
            // is passed alongside.
            adBanner.adjustHeight(aspectNumerator * 1.0f / aspectDenominator, MixedUtils.getScreenDimention(getActivity())[0], true);

            startEnterAnimation();
        }
    }

    private void bindListeners() {

        closeImage.setOnClickListener(this);
        adBanner.setiAdClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_ad_close == v.getId()) {
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state, unlike dismiss.
            dismissAllowingStateLoss();
        }
    }

    /**
     * 入场动画
     */
    public void startEnterAnimation() {
        Animation adInFromBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.ad_in_from_bottom);
        adInFromBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The close image and line appear only after the banner's slide-in ends, so their
                // screen positions are measured with the banner in its final place.
                closeImage.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                AnimatorSet animatorSet = new AnimatorSet();
                int[] locationA = new int[2];

                closeImage.getLocationOnScreen(locationA);
                // Point A sits 42dp below the close image's top, and the line spans from there to
                // the banner's top. Example: close image at y=200 px, 42dp = 126 px at density 3,
                // banner at y=800, giving a line height of 474.
                locationA[1] += DisplayUtil.dip2px(getActivity(), 42f);

                int[] locationB = new int[2];
                adBanner.getLocationOnScreen(locationB);
                ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
                layoutParams.height = locationB[1] - locationA[1];
                lineView.setLayoutParams(layoutParams);

                ObjectAnimator animatorA = ObjectAnimator.ofFloat(closeImage, "alpha", 0f, 1f);
                // The line starts at its laid-out position and moves up by its own height (to -474
                // in the example) while the close image fades from transparent to opaque; both run
                // together over 800 ms.
                ObjectAnimator animatorB = ObjectAnimator.ofFloat(lineView, "translationY", 0f, -(locationB[1] - locationA[1]));

                animatorSet.play(animatorA).with(animatorB);
                animatorSet.setDuration(800L);
                animatorSet.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        adBanner.startAnimation(adInFromBottom);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        if (courseOpenSubscription != null) {
            // Cancels any pending course query so its callbacks do not start activities after the
            // fragment is destroyed, when getActivity() may return null.
            courseOpenSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onComplete() {
        dismissAllowingStateLoss();
    }

    @Override
    public void startDownload(final long courseId, final String courseName, String image, final OnCompleteListener listener) {
        // defer holds back the isCourseOpenAsync call until subscription; the request runs on the
        // IO scheduler and the result is handled on the main thread, where activities can be
        // started.
        courseOpenSubscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return query();
            }

            public Observable<Boolean> query() {
                return AppClient.INSTANCE.getRxApi().isCourseOpenAsync(courseId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        handleResult(result);
                    }

                    public void handleResult(Boolean result) {
                        // A null result stops here without notifying the listener, so no
                        // completion step runs.
                        if (result == null) {
                            return;
                        }
                        if (result) {
                            // true opens the study screen, with courseId cast to int for this
                            // call; false opens the detail screen, which takes the long id and the
                            // name.
                            CourseStudyActivity.launch(getActivity(), (int) courseId, false);
                        } else {
                            CourseDetailActivityV2.start(getActivity(), courseId, courseName);
                        }
                        if (null != listener) {
                            listener.onComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // On failure the error message is toasted and the listener is still
                        // notified, so the caller's completion step runs after both success and
                        // error.
                        showToast(throwable.getMessage());
                        if (null != listener) {
                            listener.onComplete();
                        }
                    }
                });
    }
}
