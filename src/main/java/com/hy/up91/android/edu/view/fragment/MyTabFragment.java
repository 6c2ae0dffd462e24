package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.view.activity.AddAssistantActivity;
import com.hy.up91.android.edu.view.activity.HistoryRecordActivity;
import com.hy.up91.android.edu.view.activity.MyMsgActivity;
import com.hy.up91.android.edu.view.activity.PersonalInfoActivity;
import com.hy.up91.android.edu.view.activity.SettingActivity;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.course.mine.MyCourseActivity;
import com.nd.android.lesson.view.activity.WealthActivity;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.up591.android.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The "mine" tab: who is signed in, the current special, the entries to the messages and the
 * coupons with their unread counts, and to personal info, study history, my courses, the wallet, the
 * special's assistant and the settings. The home screen hands the counts in under "message_count"
 * and "corpon_count" and is told through {@link CountListener} when an entry is opened.
 */
public class MyTabFragment extends EduBaseFragment implements View.OnClickListener {

    /** Told when the user opens the messages or the coupons, so the home tab dot can go. */
    public interface CountListener {
        void clearCouponCount();

        void clearMessageCount();
    }

    private TextView userNameView;
    private TextView specialView;
    private TextView messageCountView;
    private TextView couponCountView;

    private int messageCount;
    private int couponCount;
    private CountListener countListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_tab;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            messageCount = args.getInt("message_count", 0);
            couponCount = args.getInt("corpon_count", 0);
        }
        userNameView = findView(R.id.tv_user_name);
        specialView = findView(R.id.tv_current_special);
        messageCountView = findView(R.id.tv_message_count);
        couponCountView = findView(R.id.tv_coupon_count);
        findView(R.id.rl_my_message).setOnClickListener(this);
        findView(R.id.rl_my_coupon).setOnClickListener(this);
        findView(R.id.rl_personal_info).setOnClickListener(this);
        findView(R.id.rl_my_history).setOnClickListener(this);
        findView(R.id.rl_my_course).setOnClickListener(this);
        findView(R.id.rl_my_wealth).setOnClickListener(this);
        findView(R.id.rl_add_assistant).setOnClickListener(this);
        findView(R.id.rl_setting).setOnClickListener(this);
        refreshData();
        showCount(messageCountView, messageCount);
        showCount(couponCountView, couponCount);
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public void setMessageCount(int count) {
        messageCount = count;
        showCount(messageCountView, count);
    }

    public void setCouponCount(int count) {
        couponCount = count;
        showCount(couponCountView, count);
    }

    /** Shows the signed-in user and the current special again (after a special switch). */
    public void refreshData() {
        if (userNameView == null) {
            return;
        }
        // the nickname of the personal info once loaded, else the account's user name
        PersonalInfo info = PersonalInfoCache.getPersonalInfo();
        userNameView.setText(info != null && !TextUtils.isEmpty(info.getNickName())
                ? info.getNickName() : AssistModule.INSTANCE.getUserState().getUserName());
        SimpleSpecial special = SpecialRecord.INSTANCE.getCurrentSpecial();
        specialView.setText(special == null ? "" : special.getTitle());
    }

    private void showCount(TextView view, int count) {
        if (view == null) {
            return;
        }
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_my_message) {
            setMessageCount(0);
            if (countListener != null) {
                countListener.clearMessageCount();
            }
            launchActivity(MyMsgActivity.class);
        } else if (v.getId() == R.id.rl_my_coupon) {
            setCouponCount(0);
            if (countListener != null) {
                countListener.clearCouponCount();
            }
            // the home screen opens the coupon page on this event
            EventBus2.postEvent("OPEN_COUPON_PAGE");
        } else if (v.getId() == R.id.rl_personal_info) {
            launchActivity(PersonalInfoActivity.class);
        } else if (v.getId() == R.id.rl_my_history) {
            launchActivity(HistoryRecordActivity.class);
        } else if (v.getId() == R.id.rl_my_course) {
            MyCourseActivity.start(getActivity());
        } else if (v.getId() == R.id.rl_my_wealth) {
            launchActivity(WealthActivity.class);
        } else if (v.getId() == R.id.rl_add_assistant) {
            // the current special's assistant, on the add-assistant page
            AppClient.getRxApi().getAssistantBySpecial(AppConfig.getSpecialId())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(assistant -> {
                        if (getActivity() != null) {
                            AddAssistantActivity.Companion.start(getActivity(), assistant);
                        }
                    }, error -> showToast(error.getMessage()));
        } else if (v.getId() == R.id.rl_setting) {
            launchActivity(SettingActivity.class);
        }
    }
}
