/*
 * Loads one page of the user's messages on an io thread and shows them in a ListView through an
 * ArrayAdapter built on the items list. Tapping an unread row calls the mark-read endpoint off the
 * main thread and then runs loadMessages again, so the unread dot comes from the server rather
 * than being patched locally. loadMessages replaces the list contents in place and toggles the
 * empty view. Only the latest load subscription is kept, and onDestroy cancels it.
 */
package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.Message;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * 我的消息: the user's messages of the current exam package (terminal 2, the Android app); opening
 * an unread one reports it read.
 */
public class MyMsgActivity extends AppCompatActivity {

    /**
     * Sent as the terminal argument to both the list request and the mark-read request.
     */
    private static final int TERMINAL = 2;
    private static final int PAGE_SIZE = 20;

    /**
     * The adapter is built on this same list instance, so loadMessages clears and refills it in
     * place and then notifies. A row's ListView position is also its index here, which onItemClick
     * relies on.
     */
    private final List<Message.MessageItem> items = new ArrayList<>();
    private ArrayAdapter<Message.MessageItem> adapter;
    private TextView emptyView;
    /**
     * Each loadMessages call overwrites this handle, so onDestroy can cancel only the most recent
     * load.
     */
    private Subscription loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        setTitle(R.string.my_message);
        ListView listView = (ListView) findViewById(R.id.lv_message);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        adapter = new ArrayAdapter<Message.MessageItem>(this, R.layout.item_my_msg, R.id.tv_msg_content, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses item_my_msg and fills tv_msg_content with the
                // item's toString; the next line overwrites that text with the spanned content.
                View view = super.getView(position, convertView, parent);
                Message.MessageItem item = getItem(position);
                ((TextView) view.findViewById(R.id.tv_msg_content)).setText(item.getContentSpanned());
                ((TextView) view.findViewById(R.id.tv_msg_time)).setText(item.getCreateTime());
                // A readStatus of 0 means unread and shows the dot; any other value hides it, the
                // same test markRead uses to skip the request.
                view.findViewById(R.id.tv_msg_unread).setVisibility(item.getReadStatus() == 0 ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto items because no header views are added to this
                // list.
                markRead(items.get(position));
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // adapter and the views are only touched on the UI thread.
        loading = AppClient.getRxApi().getMessagesAsync(TERMINAL, AssistSession.getInstance().getStatus(), 0, 0, 0, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseEntry<Message>>() {
                    @Override
                    public void call(BaseEntry<Message> entry) {
                        Message message = entry.getDataOrError();
                        // Clearing first makes a reload replace the rows instead of appending to
                        // them. A null message or a null item list leaves the list empty, so the
                        // empty view shows.
                        items.clear();
                        if (message != null && message.getItems() != null) {
                            items.addAll(message.getItems());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the previous rows stay in the list, but the empty view is
                        // shown and the throwable's message is toasted.
                        emptyView.setVisibility(View.VISIBLE);
                        Toast.makeText(MyMsgActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void markRead(final Message.MessageItem item) {
        // An item that is already read sends no request.
        if (item.getReadStatus() != 0) {
            return;
        }
        // defer delays the blocking markMessageRead call until subscription, so it runs on the io
        // scheduler; a bare just() would evaluate it at once on the calling (main) thread.
        Observable.defer(new Func0<Observable<BaseEntry<Boolean>>>() {
            @Override
            public Observable<BaseEntry<Boolean>> call() {
                return Observable.just(AppClient.INSTANCE.getApi().markMessageRead(TERMINAL, item.getId()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseEntry<Boolean>>() {
                    @Override
                    public void call(BaseEntry<Boolean> entry) {
                        // The returned entry is not inspected; any response triggers a full
                        // reload.
                        loadMessages();
                    }
                }, new Action1<Throwable>() {
                    // A failed mark-read leaves the list unchanged.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.unsubscribe();
        }
        super.onDestroy();
    }
}
