/*
 * Shows notes for a question as a ListView adapter over a mixed list in which String entries are
 * section titles and Note entries are note rows. getItemViewType sorts each entry into one of two
 * layouts. getView inflates or reuses the matching layout through a holder stored in the view's
 * tag, then binds text, avatar, date and like state. A tap on a note's like view goes either to
 * the register callback or to the like callback, depending on the user's registration state and
 * which listeners are set.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.Note;

import java.util.List;

/**
 * 题目页面底部--笔记
 */
public class NoteListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds Strings and Notes in display order; any other type maps to view type -1 and is not
     * bound.
     */
    private List<Object> items;
    private NoteClickListener clickListener;
    private NoteActionListener actionListener;

    public void setClickListener(NoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActionListener(NoteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public NoteListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the hash of the whole list rather than a per-row value, so every row reports the
        // same id.
        return items.hashCode();
    }

    private static class NoteViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView date;
        TextView zanView;
    }

    private static class TitleViewHolder {
        TextView titleText;
    }

    /**
     * Types 0 (title) and 1 (note) must stay in the range 0 to getViewTypeCount minus 1 so the
     * list can recycle rows by type.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            return 0;
        } else if (items.get(position) instanceof Note) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Matches the two types returned above; adding a new entry kind needs both methods changed
     * together.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder noteViewHolder = null;
        TitleViewHolder titleViewHolder = null;
        // The type is computed once and used both to choose the holder and to bind, so a reused
        // view always matches its row's type.
        final int type = this.getItemViewType(position);
        // A new view is built and tagged only when the list offers none to reuse. Otherwise the
        // tag is cast back to the holder for this type, which is safe because the list reuses
        // views only within the same type.
        if (convertView == null) {
            if (type == 0) { // 类型是nodetitle
                convertView = LayoutInflater.from(this.context).inflate(R.layout.view_display_note_title, null);
                titleViewHolder = new TitleViewHolder();
                titleViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_note_title);
                convertView.setTag(titleViewHolder);
            } else if (1 == type) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_other_note_item, null);
                noteViewHolder = new NoteViewHolder();
                noteViewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                noteViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                noteViewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
                noteViewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
                noteViewHolder.zanView = (TextView) convertView.findViewById(R.id.tv_zan);
                convertView.setTag(noteViewHolder);
            }
        } else {
            if (type == 0) {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            } else if (1 == type) {
                noteViewHolder = (NoteViewHolder) convertView.getTag();
            }
        }


        // Title rows get only their text and a 12-size font from FontManager.
        if (type == 0) {
            String title = (String) items.get(position);
            titleViewHolder.titleText.setText(title);
            titleViewHolder.titleText.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_font_size_12));
        } else if (1 == type) {
            final Note note = (Note) items.get(position);
            noteViewHolder.name.setText(note.getNickName());
            noteViewHolder.content.setText(note.getContent());
            noteViewHolder.zanView.setText(String.valueOf(note.getDigCount()));
            // Loads the avatar through Glide using the application context and crops it to a
            // circle.
            Glide.with(AppContextHolder.getContext()).load(note.getSmallAvartar())
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext())).into(noteViewHolder.avatar);
            noteViewHolder.date.setText(TimeUtil.formatDate(context, note.getCreateTimeDate().getTime()));
            // The like view carries the note author's user id as its tag.
            noteViewHolder.zanView.setTag(note.getUserId());
            // The background and text color reflect whether the current user has already liked
            // this note; both branches set both values so recycled rows do not keep the previous
            // note's state.
            if (note.isHasUserDigg()) {
                noteViewHolder.zanView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.color_note_zan_click_bg));
                noteViewHolder.zanView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_has_zan));
            } else {
                noteViewHolder.zanView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.color_note_zan_normal_bg));
                noteViewHolder.zanView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_not_zan));
            }
            noteViewHolder.name.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_font_size_12));
            noteViewHolder.date.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_font_size_12));
            noteViewHolder.content.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_note_font_size_14));
            // A new listener is attached on every bind and captures this row's note, so a recycled
            // view always reports the note it currently shows.
            noteViewHolder.zanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The register prompt is raised only when the user is unregistered and an
                    // action listener is set. An unregistered user with no action listener falls
                    // through to the like callback, if one is set.
                    if (AssistModule.INSTANCE.isNoneRegisterState() && actionListener != null) {
                        actionListener.onNeedRegister();
                    } else if (clickListener != null) {
                        clickListener.onNoteZan(note);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Receives the note whose like view was tapped.
     */
    public interface NoteClickListener {
        void onNoteZan(Note note);
    }

    /**
     * Called instead of the like callback when the user is in the unregistered state.
     */
    public interface NoteActionListener {
        void onNeedRegister();
    }
}
