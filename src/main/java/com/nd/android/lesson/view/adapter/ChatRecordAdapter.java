/*
 * Shows chat records headed by a fixed reminder message. refresh rebuilds the list from
 * ChatMessageManager. getView ignores convertView and inflates a new row each time. The holder
 * writes its views into the adapter's own fields, and binding works only because createHolder and
 * bindData run one after the other for the same view.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.view.MyTextViewEx;
import com.nd.android.lesson.R;
import com.nd.android.lesson.chat.ChatMessage;
import com.nd.android.lesson.chat.ChatMessageManager;
import com.nd.android.lesson.chat.SimpleChatMessage;
import com.nd.hy.android.hermes.assist.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordAdapter extends BaseItemAdapter<ChatMessage> {

    private Context viewContext;

    private MyTextViewEx contentView;

    private TextView userNameView;

    private TextView timeView;

    private View topView;

    /**
     * This list, not the inherited items, backs getCount and bindData.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    private SimpleChatMessage systemMessage;

    public ChatRecordAdapter(Context context) {
        super(context);
        this.viewContext = context;
        messages = new ArrayList<>();

        // The reminder is built once from string resources, with its time fixed at construction,
        // and it stays first in the list across refreshes.
        systemMessage = new SimpleChatMessage();
        systemMessage.setSystemFlag(true);
        systemMessage.setUserName(this.viewContext.getString(R.string.warm_remind_title));
        systemMessage.setContent(this.viewContext.getString(R.string.warm_remind_content));
        systemMessage.setTime(System.currentTimeMillis());
        messages.add(systemMessage);
    }

    /**
     * The list is cleared, the reminder is put back first, and then the manager's current messages
     * are appended.
     */
    public void refresh() {
        messages.clear();
        messages.add(systemMessage);
        messages.addAll(ChatMessageManager.getInstance().getMessages());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Every call inflates a new row, so scrolling never reuses views; the shared view fields are
     * valid only for the row just created.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = createView();
        ChatRecordHolder holder = (ChatRecordHolder) createHolder(view);
        view.setTag(holder);
        holder.bindData(position);

        return view;
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(viewContext).inflate(R.layout.view_chat_record, null);
    }

    @Override
    protected BaseItemHolder createHolder(View view) {
        return new ChatRecordHolder(view);
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always 0, so callers cannot look up messages
        // through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Each new holder overwrites the adapter-level view fields instead of keeping its own, so
     * bindData must run right after construction.
     */
    protected class ChatRecordHolder extends BaseItemHolder {
        public ChatRecordHolder(View view) {

            contentView = (MyTextViewEx) view.findViewById(R.id.tv_chat_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            userNameView = (TextView) view.findViewById(R.id.tv_user_name);
            topView = view.findViewById(R.id.view_top);
        }

        @Override
        public void bindData(int position) {
            ChatMessage message = messages.get(position);
            // The dimmed system styling is chosen by comparing the user name text with the
            // system_msg string, not by the system flag set on the reminder.
            if (message.getUserName().equals(viewContext.getString(R.string.system_msg))) {
                userNameView.setTextColor(viewContext.getResources().getColor(R.color.white_38));
                contentView.setTextColor(viewContext.getResources().getColor(R.color.white_38));
            } else {
                contentView.setTextColor(viewContext.getResources().getColor(R.color.white));
                if (message.isTeacher()) {
                    userNameView.setTextColor(viewContext.getResources().getColor(R.color.orange));
                } else {
                    userNameView.setTextColor(viewContext.getResources().getColor(R.color.exercise_blue));
                }
            }

            // Only the first row shows the top spacer view.
            if (position == 0) {
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }

            timeView.setText(TimeUtil.formatDate(viewContext, message.getTime()));
            userNameView.setText(message.getUserName());
            contentView.setRichText(message.getContent());

        }
    }


}
