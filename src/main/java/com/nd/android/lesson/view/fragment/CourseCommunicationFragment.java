/*
 * Shows the chat record of a recorded lesson and offers a counsel button for the course assistant.
 * Event bus posts drive the chat list and the error or empty states that replace it:
 * UPDATE_CHAT_LIST supplies the messages and DEAL_RECORD_ERROR supplies an error code. Tapping the
 * failure layout posts GET_RECORD_VIDEO_PARAM so the sender of those events can retry. Separately,
 * onBaseCreate requests the course assistant; on success the result is kept in assistantVo, and
 * the counsel button opens an AssistantDialog for it.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.android.lesson.R;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.view.adapter.ChatRecordAdapter2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.model.AssisttantVo;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * 主讲互动类
 */
public class CourseCommunicationFragment extends AssistFragment implements View.OnClickListener {
    private ListView chatList;
    private ImageView noDataImage;
    private TextView videoConnectFailText;
    private TextView loadFailText;
    private TextView loadFailRetryText;
    private RelativeLayout networkFailLayout;
    private ImageView networkFailImage;
    private ChatRecordAdapter2 chatAdapter;
    private TextView counselButton;
    /**
     * Set by loadAssistant before the counsel button gets its listener, so the dialog is only
     * reachable once a value exists.
     */
    private AssisttantVo assistantVo;

    /**
     * Filled by the Restore annotation from the value stored under COURSE_ID and used as the key
     * for the assistant request.
     */
    @Restore(value = "COURSE_ID")
    private String mCourseId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_communication;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        chatList = (ListView) getView().findViewById(R.id.lv_chat);
        noDataImage = (ImageView) getView().findViewById(R.id.iv_no_data);
        videoConnectFailText = (TextView) getView().findViewById(R.id.tv_video_connect_fail);
        networkFailLayout = (RelativeLayout) getView().findViewById(R.id.rl_network_connet_fail);
        loadFailText = (TextView) getView().findViewById(R.id.tv_load_fail);
        loadFailRetryText = (TextView) getView().findViewById(R.id.tv_load_fail_retry);
        networkFailImage = (ImageView) getView().findViewById(R.id.iv_network_connet_fail);
        // The failure texts use fixed grey colours; dealRecordError sets their wording for each
        // error code.
        loadFailText.setTextColor(getResources().getColor(R.color.gray_38));
        loadFailRetryText.setTextColor(getResources().getColor(R.color.gray_16));
        counselButton = (TextView) findView(R.id.tv_counsel);
        noDataImage.setVisibility(View.GONE);
        networkFailLayout.setOnClickListener(this);
        // The adapter starts empty; messages arrive only through UPDATE_CHAT_LIST.
        this.chatAdapter = new ChatRecordAdapter2(getActivity());
        this.chatList.setAdapter(this.chatAdapter);
        loadAssistant();
    }

    /**
     * 加载咨询顾问
     */
    private void loadAssistant() {
        // The request runs on the io scheduler and the result is handled on the main thread, so
        // the view calls in the callback happen on the UI thread.
        AppClient.INSTANCE.getApi().getLessonCourseAssistant(mCourseId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<AssisttantVo>() {
                    @Override
                    public void call(AssisttantVo assisttantVo) {
                        // A null assistant leaves the counsel button as it is.
                        if (assisttantVo == null) return;
                        assistantVo = assisttantVo;
                        counselButton.setVisibility(View.VISIBLE);
                        counselButton.setOnClickListener((v) -> {
                            showAssistantDialog();
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only printed, and the button is not shown.
                        ThrowableExtension.printStackTrace(throwable);
                    }
                });
    }

    private void showAssistantDialog() {
        DialogHelper.show(getChildFragmentManager(), () -> AssistantDialog
                .newInstance(assistantVo), "");
    }

    @ReceiveEvents(name = {"UPDATE_CHAT_LIST"})
    private void updateChatList(List<ChatMsg> chatMsg) {
        // A null list is ignored and the current messages stay.
        if (chatMsg != null) {
            //更新聊天记录
            chatAdapter.updateMessages(chatMsg);
            chatAdapter.notifyDataSetChanged();
            // Scrolls to the last message, for example to index 4 with 5 items; a list of 0 or 1
            // items is not scrolled.
            if (chatAdapter.getCount() > 1) {
                chatList.setSelection(chatAdapter.getCount() - 1);
            }
        }
    }

    @ReceiveEvents(name = {"DEAL_RECORD_ERROR"})
    private void dealRecordError(int errorType) {
        // Code 0 means no network and 1 means a load failure, both shown in the retry layout. Code
        // 2 shows the no-video image and text. Any other value shows the list again and hides the
        // failure layout and image, leaving videoConnectFailText unchanged.
        switch (errorType) {
            case 0:
                chatList.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
                networkFailLayout.setVisibility(View.VISIBLE);
                networkFailImage.setImageResource(R.drawable.icon_network_connet_fail);
                loadFailText.setText(getString(R.string.no_network));
                loadFailRetryText.setText(getString(R.string.click_screen_agin));
                break;
            case 1:
                chatList.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
                networkFailLayout.setVisibility(View.VISIBLE);
                networkFailImage.setImageResource(R.drawable.icon_load_fail);
                loadFailText.setText(getString(R.string.data_load_fail));
                loadFailRetryText.setText(getString(R.string.click_screen_agin));
                break;
            case 2:
                chatList.setVisibility(View.GONE);
                videoConnectFailText.setVisibility(View.VISIBLE);
                noDataImage.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.drawable.ic_no_video_resource);
                break;
            default:
                chatList.setVisibility(View.VISIBLE);
                networkFailLayout.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_network_connet_fail == v.getId()) {
            // The receiver of this event does the retry; this fragment only waits for new
            // UPDATE_CHAT_LIST or DEAL_RECORD_ERROR posts.
            EventBus2.post("GET_RECORD_VIDEO_PARAM");
        }
    }
}
