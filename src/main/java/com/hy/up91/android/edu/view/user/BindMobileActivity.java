package com.hy.up91.android.edu.view.user;

import android.os.Bundle;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;

/**
 * Asks a user who signed in through QQ or Weibo, with no bound mobile number, to bind one. The
 * screen so far shows its title and the account's e-mail, if any.
 */
public class BindMobileActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_text;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.bind_mobile));
        TextView content = findView(R.id.tv_content);
        content.setText(AssistSession.getInstance().getConversationId());
    }
}
