/*
 * Shows chat messages in a list headed by a fixed reminder entry built from string resources. The
 * constructor creates that entry and places it at index 0. updateMessages rebuilds the list so the
 * entry always stays first, followed by the supplied messages in order. getView treats row 0
 * specially, giving it a fixed time label, an orange sender color and a visible divider, while
 * other rows show their own time in blue.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gensee.entity.ChatMsg;
import com.gensee.view.MyTextViewEx;
import com.nd.android.lesson.R;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ChatMsg> messages;
    private ChatMsg welcomeMsg;

    public ChatRecordAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        messages = new ArrayList<>();

        welcomeMsg = new ChatMsg();
        welcomeMsg.setSender(context.getString(R.string.warm_remind_title));
        welcomeMsg.setRichText(context.getString(R.string.warm_remind_content));
        messages.add(welcomeMsg);
    }

    /**
     * Clearing and re-adding keeps the reminder at index 0 and drops all earlier messages. A null
     * list makes addAll throw. The caller must call notifyDataSetChanged for the list to redraw.
     */
    public void updateMessages(List<ChatMsg> msgList) {
        messages.clear();
        messages.add(welcomeMsg);
        messages.addAll(msgList);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        ChatViewHolder holder = null;
        if (convertView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_chat_record, null);
            holder = new ChatViewHolder();
            holder.userName = (TextView) contentView.findViewById(R.id.tv_user_name);
            holder.contentText = (MyTextViewEx) contentView.findViewById(R.id.tv_chat_content);
            holder.timeText = (TextView) contentView.findViewById(R.id.tv_time);
            holder.dividerView = contentView.findViewById(R.id.view_top);
            contentView.setTag(holder);
        } else {

            holder = (ChatViewHolder) contentView.getTag();
        }
        ChatMsg msg = messages.get(position);

        // Each branch sets the time, the color and the divider, so a recycled row never keeps the
        // look of the reminder row or of a message row.
        if (position == 0) {
            holder.timeText.setText("00:00:01");
            holder.userName.setTextColor(context.getResources().getColor(R.color.orange));
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.userName.setTextColor(context.getResources().getColor(R.color.exercise_blue));
            // The timestamp is divided by 1000 and cast to int before being formatted as whole
            // seconds.
            holder.timeText.setText(formatTime((int) (msg.getTimeStamp() / 1000)));
            holder.dividerView.setVisibility(View.GONE);
        }
        holder.userName.setText(msg.getSender());
        holder.contentText.setRichText(msg.getRichText());
        return contentView;
    }

    private static class ChatViewHolder {
        TextView userName;
        TextView timeText;
        MyTextViewEx contentText;
        View dividerView;
    }

    /**
     * Takes seconds, not milliseconds. For example, 3725 gives 1 hour, 2 minutes and 5 seconds,
     * printed as "01:02:05".
     */
    private String formatTime(int timeStamp) {
        String text = "";
        int hour = timeStamp / (60 * 60);
        int minute = timeStamp % (60 * 60) / (60);
        int second = timeStamp % (60 * 60) % (60);
        text = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
        return text;
    }
}
