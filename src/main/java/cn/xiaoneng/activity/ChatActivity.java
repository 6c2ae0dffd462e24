/*
 * Shows one setting's conversation and sends what the visitor types. onCreate gets the session for
 * the intent's settingid from SdkManager2, fills a list adapter with the messages the session
 * already holds, and registers this window with SdkManager2. SdkManager2 then calls the public
 * on... methods: onHistory merges new or changed messages into the list through show, and the
 * others at most update the status line. The send and leave buttons hand the input text to the
 * core as a greeting or a leave message. The plus button toggles a row of buttons built from
 * SdkManager2's function list, and each of them opens another activity.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.xiaoneng.chat.SessionState;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message2.ChatSession;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.model.BaseInfo;
import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.GreetingParams;
import cn.xiaoneng.model.LeaveMessageParams;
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

    /**
     * Null when SdkManager2 returns no session for the setting id; every use checks for that, and
     * the window then shows no title and no stored messages.
     */
    private ChatSession session;
    private TextView statusView;
    private ArrayAdapter<BaseMessage> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_chat_activity);
        String settingId = getIntent().getStringExtra("settingid");
        session = SdkManager2.getInstance().getOrCreateSession(settingId);

        TextView title = (TextView) findViewById(R.id.xn_chat_title);
        if (session != null) {
            // The visitor URL is used as the title whenever it is set; the session name is the
            // fallback.
            title.setText(session.visitorUrl != null ? session.visitorUrl : session.sessionName);
        }
        statusView = (TextView) findViewById(R.id.xn_chat_status);
        // Rows use the platform's single-TextView layout; getView replaces the default toString
        // text with describe's "name: text" and adds a picture message's image.
        adapter = new ArrayAdapter<BaseMessage>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(describe(getItem(position)));
                // The fourth slot places the image below the text; passing null for non-picture
                // messages clears an image left on a recycled row.
                row.setCompoundDrawablesWithIntrinsicBounds(null, null, null, picture(getItem(position)));
                return row;
            }
        };
        ((ListView) findViewById(R.id.xn_chat_list)).setAdapter(adapter);
        if (session != null) {
            // Replays what the session already holds, so a window opened after messages arrived
            // still lists them; show drops duplicates among them.
            for (BaseMessage message : session.messages) {
                show(message);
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
        findViewById(R.id.xn_chat_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveMessage();
            }
        });
        buildFunctions();
        new VoiceButtonController(this, (FaceRelativeLayout) findViewById(R.id.xn_chat_bar));
        // From here SdkManager2 delivers this session's events to this window; onDestroy
        // unregisters it.
        SdkManager2.getInstance().setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so after another activity was in front, this window is
        // the registered one again.
        SdkManager2.getInstance().setActivity(this);
        if (session != null) {
            // Takes this session's unread messages off the global count without going below zero:
            // a total of 6 with 3 in this session leaves 3, and a total of 2 with 3 leaves 0.
            // MessageManager raises both counters while no window shows the session.
            XPushConfig.unreadCount = Math.max(0, XPushConfig.unreadCount - session.unreadCount);
            session.unreadCount = 0;
        }
        // Reports status 1 to the core on every resume; onPause reports 3.
        CoreAccessor.getCore().changeWindowStatus(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoreAccessor.getCore().changeWindowStatus(3);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so no event reaches a destroyed window.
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
                    // Passes this window's setting id under the same extra name it was opened
                    // with, or null when the window has no session.
                    intent.putExtra("settingid", session == null ? null : session.settingId);
                    startActivity(intent);
                }
            });
            functions.addView(button);
        }
    }

    private void send() {
        String text = input.getText().toString();
        // Blank or whitespace-only input is ignored; other text is sent untrimmed and the field is
        // cleared.
        if (text.trim().length() == 0) {
            return;
        }
        GreetingParams params = new GreetingParams();
        params.text = text;
        CoreAccessor.getCore().sendGreeting(params);
        input.setText("");
    }

    /** Sends the typed text as a message left for the staff (read when they are back). */
    private void leaveMessage() {
        // Same blank check and clearing as send; only the core call differs.
        String text = input.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        LeaveMessageParams params = new LeaveMessageParams();
        params.content = text;
        CoreAccessor.getCore().sendLeaveMessage(params);
        input.setText("");
    }

    /** Lists a message once: a later notify of the same message replaces its row. */
    private void show(BaseMessage message) {
        // Matches by identity, or by msgId when the new message has one. An updated copy of
        // message "a1" takes the earlier "a1" row at the same position instead of being appended;
        // a message with a null msgId only matches itself.
        for (int i = 0; i < adapter.getCount(); i++) {
            BaseMessage shown = adapter.getItem(i);
            if (shown == message || (message.msgId != null && message.msgId.equals(shown.msgId))) {
                adapter.remove(shown);
                adapter.insert(message, i);
                return;
            }
        }
        adapter.add(message);
    }

    private String describe(BaseMessage message) {
        // A null user name or text becomes empty, so a row reads ": hello" rather than "null:
        // hello".
        String name = message.userName == null ? "" : message.userName;
        if (message instanceof PictureMessage) {
            return name + ": " + getString(R.string.xn_chat_picture);
        }
        return name + ": " + (message.text == null ? "" : message.text);
    }

    /** A picture message's image, from its local file or its thumbnail's. */
    private BitmapDrawable picture(BaseMessage message) {
        if (!(message instanceof PictureMessage)) {
            return null;
        }
        PictureMessage picture = (PictureMessage) message;
        String file = picture.pictureLocal != null ? picture.pictureLocal : picture.pictureThumbLocal;
        // Decodes the file each time the row is drawn; a missing path or an undecodable file gives
        // no image.
        android.graphics.Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file);
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    public void onUserStatus(String uid, int status) {
    }

    public void onStatusChanged(int code) {
        // Shows the raw numeric code as the status text.
        statusView.setText(String.valueOf(code));
    }

    public void onVisitorState(String uid, int status, int decisionTime, int waitNum) {
        // Only a positive queue length changes the status line; otherwise the previous text stays.
        if (waitNum > 0) {
            statusView.setText("排队中：" + waitNum);
        }
    }

    public void onUserInfoChanged(String uid, String nickname, BaseInfo baseInfo, boolean helloSentence) {
    }

    public void onUserInfo(String uid, String message, BaseInfo baseInfo) {
    }

    public void onUserJoin(String uid, String name, BaseInfo info) {
        // Shows the joining member's name when one is given; otherwise the status line is
        // unchanged.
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
        // Adapter changes are posted to the main thread; the list entries are merged first, then
        // the single message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    for (BaseMessage m : list) {
                        show(m);
                    }
                }
                if (message != null) {
                    show(message);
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
