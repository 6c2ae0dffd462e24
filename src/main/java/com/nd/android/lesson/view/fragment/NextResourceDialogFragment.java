/*
 * Small dialog that offers to replay the current video resource or move on to the next one.
 * newInstance stores the course and resource in plain fields. onBaseCreate uses NextResourceHelper
 * to hide the next button or label it with the next title or a buy-more prompt. A click posts
 * VIDEO_NEXT_RESOURCE or VIDEO_REPLAY on EventBus2, or opens the purchase flow for the next
 * resource's catalog, and then dismisses.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.plugin.NextResourceHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;

public class NextResourceDialogFragment extends AssistDialogFragment implements View.OnClickListener {

    private Button nextButton;
    private View replayButton;

    PlatformCourseInfo course;
    PlatformResource resource;

    LessonResource currentLessonResource;
    LessonResource nextLessonResource;

    /**
     * Fields are set directly rather than through arguments, so they are lost if the system
     * recreates the fragment; onBaseCreate checks for that.
     */
    public static NextResourceDialogFragment newInstance(PlatformCourseInfo course, PlatformResource resource) {
        NextResourceDialogFragment fragment = new NextResourceDialogFragment();
        fragment.course = course;
        fragment.resource = resource;
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_resource_next;
    }

    @Override
    public void onResume() {
        super.onResume();
            // Fixes the window width at 270 dp and keeps the height already in the window
            // attributes.
            getDialog().getWindow().setLayout(DensityUtil.dpToPx(getActivity(), 270), getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.transparent_full_screen);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        if (this.resource == null) {
            // The fields are not restored after recreation, so the dialog cannot be shown again.
            dismissAllowingStateLoss();
            return;
        }
        nextButton = (Button) getView().findViewById(R.id.btn_next);
        replayButton = getView().findViewById(R.id.btn_replay);

        // The lesson resource is carried in the platform resource's extra data under
        // LessonResource.TAG.
        currentLessonResource = (LessonResource) this.resource.getExData().get(LessonResource.TAG);

        // The next button is hidden when this is the last resource or no next lesson resource is
        // found. A purchased next resource shows its title; an unpurchased one shows the buy-more
        // text.
        if(NextResourceHelper.isLastResource(this.resource)) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextLessonResource = NextResourceHelper.getNextLessonResource(resource);
            if(nextLessonResource != null) {
                if(nextLessonResource.isHasBuy()) {
                    String text = String.format(AppContextHolder.getString(
                            R.string.next_resource_with_title), nextLessonResource.getTitle());
                    nextButton.setText(text);
                } else {
                    nextButton.setText(R.string.next_resource_with_buy_more);
                }
            } else {
                nextButton.setVisibility(View.GONE);
            }
        }
        nextButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == nextButton) {
            String text = nextButton.getText().toString();
            // The branch is chosen by comparing the button's text with the buy-more string set in
            // onBaseCreate, so that string must differ from every formatted next-resource title.
            if(text.equals(AppContextHolder.getString(R.string.next_resource_with_buy_more))) {
                NextResourceHelper.startCourseBuy(getContext(), nextLessonResource.getCatalogId());
            } else {
                EventBus2.post("VIDEO_NEXT_RESOURCE");
            }
        } else {
            // Only the next and replay buttons have this listener, so any other view here is the
            // replay button.
            EventBus2.post("VIDEO_REPLAY");
        }
        dismissAllowingStateLoss();
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }
}
