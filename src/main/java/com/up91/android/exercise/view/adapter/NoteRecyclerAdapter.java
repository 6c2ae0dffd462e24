/*
 * Shows the same mixed list of title Strings and Notes as the ListView note adapter, but for a
 * RecyclerView. getItemViewType maps each entry to 0 or 1, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it by holder class. Note holders attach their click
 * handling once, in the constructor. At click time they read the adapter position and route a like
 * tap to the register or like callback, and any other tap to the item click listener. The callback
 * interfaces from the ListView adapter are reused.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NoteRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> items;
    private NoteListAdapter.NoteClickListener clickListener;

    public void setClickListener(NoteListAdapter.NoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Created once in the constructor from the given context and reused for every holder.
     */
    private  LayoutInflater inflater;
    private  ItemClickListener itemClickListener;

    /**
     * The item click listener is called without a null check whenever a note row is tapped outside
     * its like view, so it should be non-null when rows are clickable.
     */
    public NoteRecyclerAdapter(Context context, List<Object> items, ItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.itemClickListener=itemClickListener;
    }

    /**
     * Returns null for any view type other than 0 or 1, which includes the -1 that getItemViewType
     * gives for entries that are neither String nor Note.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new TitleViewHolder(inflater.inflate(R.layout.view_display_note_title, parent, false));
            case 1:
                return new NoteViewHolder(inflater.inflate(R.layout.layout_other_note_item, parent, false));
        }
        return null;
    }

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
     * Branches on the holder class rather than the view type; the two agree because
     * onCreateViewHolder builds the holder from the same type value.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder viewTitleHolder = (TitleViewHolder) holder;
            String title = (String) items.get(position);
            viewTitleHolder.titleText.setText(title);
            viewTitleHolder.titleText.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_font_size_12));
        } else if (holder instanceof NoteViewHolder) {
            NoteViewHolder viewNoteHolder = (NoteViewHolder) holder;
            Note note = (Note) items.get(position);
            viewNoteHolder.name.setText(note.getNickName());
            viewNoteHolder.content.setText(note.getContent());
            viewNoteHolder.zanView.setText(String.valueOf(note.getDigCount()));
            viewNoteHolder.date.setText(TimeUtil.formatDate(context, note.getCreateTimeDate().getTime()));
            // Tags the like view with the note author's user id.
            viewNoteHolder.zanView.setTag(note.getUserId());
            // Both branches set the background and the text color so a rebound holder does not
            // keep the previous note's like state.
            if (note.isHasUserDigg()) {
                viewNoteHolder.zanView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.color_note_zan_click_bg));
                viewNoteHolder.zanView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_has_zan));
            } else {
                viewNoteHolder.zanView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.color_note_zan_normal_bg));
                viewNoteHolder.zanView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_not_zan));
            }

            // Avatar is loaded with the application context and cropped to a circle.
            Glide.with(AppContextHolder.getContext()).load(note.getSmallAvartar())
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext())).into(viewNoteHolder.avatar);
            viewNoteHolder.name.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_font_size_12));
            viewNoteHolder.date.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_font_size_12));
            viewNoteHolder.content.setTextSize(FontManager.getFontSize(context, R.styleable.FontSize_note_font_size_14));

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Listens on both the like view and the whole row. Because the listener is set once here
     * rather than in onBindViewHolder, it looks up the note by the holder's position when the
     * click happens.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatar;
        private TextView name;
        private TextView date;
        private TextView content;
        private TextView zanView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            zanView = (TextView) itemView.findViewById(R.id.tv_zan);
            zanView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The like view takes priority. An unregistered user with an action listener set gets
            // the register prompt. Otherwise the like callback, if set, gets the note at this
            // holder's current position.
            if (R.id.tv_zan == viewId) {
                if (AssistModule.INSTANCE.isNoneRegisterState() && actionListener != null) {
                    actionListener.onNeedRegister();
                } else if (clickListener != null) {
                    clickListener.onNoteZan((Note) items.get(getPosition()));
                }

            } else {
                // Any tap on the row other than the like view reports the position to the item
                // click listener.
                itemClickListener.onItemClick(getPosition());
            }
        }
    }

    /**
     * Set after construction through its setter; while it is null, like taps always go to the like
     * callback.
     */
    private NoteListAdapter.NoteActionListener actionListener;

    public void setActionListener(NoteListAdapter.NoteActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * Title rows have no click handling; they only show text.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_note_title);
        }
    }

    /**
     * Receives the adapter position of a tapped note row.
     */
    public interface ItemClickListener
    { public void onItemClick(int position);

    }
}
