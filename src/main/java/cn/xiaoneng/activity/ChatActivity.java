package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.xiaoneng.chat.SessionState;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message2.ChatSession;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.BaseInfo;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.GreetingParams;
import cn.xiaoneng.uiapi.PlusFunctionItem;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.voice.VoiceButtonController;
import cn.xiaoneng.xpush.XPushConfig;

import com.xiaoneng.xnchatui.R;

/**
 * The chat window of one setting (extra "settingid"): the messages of its UI-side session, a text
 * input, press-to-talk and the plus menu. While shown it is the window that SdkManager2 hands the
 * session's events to.
 */
public class ChatActivity extends Activity {

    private ChatSession session;
    private TextView statusView;
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_chat_activity);
        String settingId = getIntent().getStringExtra("settingid");
        session = SdkManager2.getInstance().getOrCreateSession(settingId);

        TextView title = (TextView) findViewById(R.id.xn_chat_title);
        if (session != null) {
            title.setText(session.visitorUrl != null ? session.visitorUrl : session.sessionName);
        }
        statusView = (TextView) findViewById(R.id.xn_chat_status);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.xn_chat_list)).setAdapter(adapter);
        if (session != null) {
            for (BaseMessage message : session.messages) {
                adapter.add(describe(message));
            }
        }
        input = (EditText) findViewById(R.id.xn_chat_input);
        findViewById(R.id.xn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.xn_chat_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View functions = findViewById(R.id.xn_chat_functions);
                functions.setVisibility(functions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        buildFunctions();
        new VoiceButtonController(this, (FaceRelativeLayout) findViewById(R.id.xn_chat_bar));
        SdkManager2.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager2.getInstance().setActivity(this);
        if (session != null) {
            XPushConfig.unreadCount = Math.max(0, XPushConfig.unreadCount - session.unreadCount);
            session.unreadCount = 0;
        }
        CoreAccessor.getCore().changeWindowStatus(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoreAccessor.getCore().changeWindowStatus(3);
    }

    @Override
    protected void onDestroy() {
        SdkManager2.getInstance().setActivity(null);
        super.onDestroy();
    }

    private void buildFunctions() {
        LinearLayout functions = (LinearLayout) findViewById(R.id.xn_chat_functions);
        List<PlusFunctionItem> items = SdkManager2.getInstance().getFunctionList(this);
        for (final PlusFunctionItem item : items) {
            if (item == null) {
                continue;
            }
            Button button = new Button(this);
            button.setText(item.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatActivity.this, item.activityClass);
                    intent.putExtra("settingid", session == null ? null : session.settingId);
                    startActivity(intent);
                }
            });
            functions.addView(button);
        }
    }

    private void send() {
        String text = input.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        GreetingParams params = new GreetingParams();
        params.text = text;
        CoreAccessor.getCore().sendGreeting(params);
        input.setText("");
    }

    private static String describe(BaseMessage message) {
        String name = message.userName == null ? "" : message.userName;
        return name + ": " + (message.text == null ? "" : message.text);
    }

    public void onUserStatus(String uid, int status) {
    }

    public void onStatusChanged(int code) {
        statusView.setText(String.valueOf(code));
    }

    public void onVisitorState(String uid, int status, int decisionTime, int waitNum) {
        if (waitNum > 0) {
            statusView.setText("排队中：" + waitNum);
        }
    }

    public void onUserInfoChanged(String uid, String nickname, BaseInfo baseInfo, boolean helloSentence) {
    }

    public void onUserInfo(String uid, String message, BaseInfo baseInfo) {
    }

    public void onUserJoin(String uid, String name, BaseInfo info) {
        if (info != null && info.userName != null) {
            statusView.setText(info.userName);
        }
    }

    public void onCallback(String uid, SessionState state) {
    }

    public void onNotice(String uid, String notice) {
        statusView.setText(notice);
    }

    public void onLeave(String uid, String name) {
        statusView.setText(getString(R.string.xn_leave));
    }

    /** A new or changed message of this chat. */
    public void onHistory(final String name, final List<BaseMessage> list, final BaseMessage message, int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    for (BaseMessage m : list) {
                        adapter.add(describe(m));
                    }
                }
                if (message != null) {
                    adapter.add(describe(message));
                }
            }
        });
    }

    public void onError(int code) {
        statusView.setText(String.valueOf(code));
    }

    public void onTransfer(String code) {
    }
}
