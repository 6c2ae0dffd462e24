/*
 * Feeds a RecyclerView with a mixed list whose entries each carry a view type index and a value: a
 * title, one row per sub-question with a horizontal strip of options, an undo notice, and a footer
 * where the answer time is typed before committing. getItemViewType returns each entry's index,
 * createHolder inflates the matching layout, and bindHolder hands the entry's value to that
 * holder. The footer holder writes into adapter fields that focusAnswer and the commit click both
 * read. setAnswerTime has to run before the footer holder's initView runs, or the hint will not
 * show the value.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.model.IndexedValue;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.paper.PaperText;
import com.up91.android.exercise.service.model.question.SubQuestion;

import java.util.List;

public class QuestionCartAdapter extends RecyclerView.Adapter {

    /**
     * View type codes. Each IndexedValue in items must carry one of these as its index, and its
     * value must be the type the matching holder binds: PaperText, SubQuestion, Integer or
     * Spanned, in that order.
     */
    private static final int VIEW_TYPE_TITLE = 0, VIEW_TYPE_QUESTION = 1,VIEW_TYPE_FOOTER = 2, VIEW_TYPE_UNDO = 3;

    /**
     * Kept as the caller's own list, so changes the caller makes are seen on the next count or
     * bind.
     */
    private List<IndexedValue> items;

    private Context context;

    private OnCommitListener listener;

    /**
     * Used only as the footer input's hint and read when the footer view is set up, so a later
     * setAnswerTime call does not change a footer that already exists.
     */
    private int answerTime;

    /**
     * The most recently set-up footer input, kept so focusAnswer can reach it; it stays null until
     * a footer holder has been created.
     */
    private EditText answerEditText;

    /**
     * Latest text of the footer input, kept in step by its TextWatcher and read by the commit
     * button, so it also picks up text written in FooterViewHolder.bindData.
     */
    private String answerText;

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        bindHolder(( BaseViewHolder ) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        return createHolder(parent, viewType);
    }

    public QuestionCartAdapter( List<IndexedValue> items, Context context ) {
        this.items = items;
        this.context = context;
    }

    /**
     * Any viewType outside the four codes, including the -1 that getItemViewType gives for an
     * out-of-range position, falls to the default branch and yields null.
     */
    public BaseViewHolder createHolder( ViewGroup parent, int viewType ) {
        switch( viewType ) {
            case VIEW_TYPE_TITLE:
                View view = LayoutInflater.from(context).inflate(R.layout.item_question_cart_header, parent, false);
                return new TitleViewHolder(view);
            case VIEW_TYPE_QUESTION:
                view = LayoutInflater.from(context).inflate(R.layout.item_question_cart, parent, false);
                return new QuestionViewHolder(view);
            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(context).inflate(R.layout.item_question_cart_footer, parent, false);
                return new FooterViewHolder(view);
            case VIEW_TYPE_UNDO:
                view = LayoutInflater.from(context).inflate(R.layout.item_question_cart_undo, parent, false);
                return new UndoViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * The holder type chosen by the item's index must match the runtime type of its value, because
     * bindData is called through the raw BaseViewHolder with no type check.
     */
    public void bindHolder( BaseViewHolder holder, int position ) {
        holder.bindData(items.get(position).getValue(), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType( int position ) {
        // A position outside items yields -1 instead of throwing.
        try {
            return items.get(position).getIndex();
        } catch( IndexOutOfBoundsException e ) {
            return -1;
        }
    }

    /**
     * Shows the paper title taken from a PaperText value.
     */
    private class TitleViewHolder extends BaseViewHolder<PaperText> {

        private TextView titleText;

        public TitleViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void initView( View view ) {
            titleText = ( TextView ) view.findViewById(R.id.tv_title);
        }

        @Override
        public void bindData( PaperText title, int position ) {
            titleText.setText(title.getText());
        }
    }

    /**
     * Shows an already styled Spanned message as given, keeping its spans.
     */
    private class UndoViewHolder extends BaseViewHolder<Spanned> {

        private TextView undoText;

        public UndoViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void initView( View view ) {
            undoText = ( TextView ) view.findViewById(R.id.tv_undo);
        }

        @Override
        public void bindData( Spanned data, int position ) {
            undoText.setText(data);
        }
    }

    /**
     * Footer row holding the answer-time input and the commit button; its listeners report to the
     * adapter's shared fields rather than to the holder.
     */
    private class FooterViewHolder extends BaseViewHolder<Integer> {

        private EditText answerTimeInput;

        private TextView commitButton;

        public FooterViewHolder( View itemView ) {
            super(itemView);
        }

        @Override
        protected void initView( View view ) {
            answerTimeInput = ( EditText ) view.findViewById(R.id.et_answer_time);
            // The hint shows answerTime as it stands at this moment; with answerTime 0 the hint
            // reads "0".
            answerTimeInput.setHint(String.valueOf(answerTime));
            answerEditText = answerTimeInput;
            commitButton = ( TextView ) view.findViewById(R.id.tv_commit_paper);
            // Only afterTextChanged does any work: it copies each edit into answerText.
            answerTimeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged( CharSequence charSequence, int start, int count, int after ) {

                }

                @Override
                public void onTextChanged( CharSequence charSequence, int start, int before, int count ) {
                }

                @Override
                public void afterTextChanged( Editable editable ) {
                    answerText = editable.toString();
                }
            });
            commitButton.setOnClickListener(v -> {
                if( listener != null ) {
                    // Empty or null text commits 0; otherwise the text is parsed as an integer, so
                    // a typed "90" commits 90.
                    listener.onCommit(StringUtils.isEmpty(answerText) ? 0 : Integer.parseInt(answerText));
                }
            });
        }

        @Override
        public void bindData( Integer data, int position ) {
            // Zero or negative values leave the field's text unchanged, so a new footer keeps
            // showing its hint. A value such as 120 is written as text, and the watcher then
            // copies it into answerText.
            if( data > 0 ) {
                answerTimeInput.setText(String.valueOf(data));
            }
        }
    }

    /**
     * One sub-question row: its number, plus either a horizontal strip of options or a notice when
     * the type is 25 or 20.
     */
    private class QuestionViewHolder extends BaseViewHolder<SubQuestion> {

        private RecyclerView optionList;

        private TextView numberText;

        private TextView nonSupportText;

        private View divider;

        private QuestionOptionAdapter optionAdapter;

        private View itemView;

        public QuestionViewHolder( View itemView ) {
            super(itemView);
            this.itemView = itemView;
        }

        @Override
        protected void initView( View view ) {
            numberText = ( TextView ) view.findViewById(R.id.tv_quesion_number);
            optionList = ( RecyclerView ) view.findViewById(R.id.rv_option);
            nonSupportText = ( TextView ) view.findViewById(R.id.tv_nonsupport_answer);
            divider = view.findViewById(R.id.v_divider);
        }

        @Override
        public void bindData( SubQuestion subQuestion, int position ) {
            // The number is the parent position, with the sub-question's own position appended
            // when it is above zero: parent 3 with index 2 gives "3.2", and index 0 gives "3".
            String number = String.valueOf(subQuestion.getParentIndexPosition());
            if( subQuestion.getIndexPosition() > 0 ) {
                number += "." + subQuestion.getIndexPosition();
            }
            // The divider shows on rows at positions 5, 10, 15 and so on, and never on position 0.
            if( position > 0 && position % 5 == 0 ) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            numberText.setText(number);
            if( subQuestion.getType() == 25 || subQuestion.getType() == 20 ) {
                optionList.setVisibility(View.GONE);
                nonSupportText.setVisibility(View.VISIBLE);
            } else {
                optionList.setVisibility(View.VISIBLE);
                nonSupportText.setVisibility(View.GONE);
                // A new layout manager and option adapter are made on every bind, so a recycled
                // row never keeps the previous sub-question's options.
                LinearLayoutManager manager = new LinearLayoutManager(optionList.getContext());
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                optionList.setLayoutManager(manager);
                optionAdapter = new QuestionOptionAdapter(subQuestion, optionList.getContext());
                optionList.setAdapter(optionAdapter);
                // When an option changes, this row is bound again so its number, options and
                // background are recomputed from the sub-question's current state; the position
                // used is the one captured at this bind.
                optionAdapter.setOnAnswerChangedListener(() -> QuestionCartAdapter.this.notifyItemChanged(position));
            }
            // Valid sub-questions get the tran colour; invalid ones get a highlight whose colour
            // depends on whether the day theme is on.
            if( subQuestion.isValid() ) {
                itemView.setBackgroundColor(AppContextHolder.getColor(R.color.tran));
            } else {
                itemView.setBackgroundColor(ThemeManager.isDayTheme() ? Color.parseColor("#80FEAFA9") : AppContextHolder.getColor(R.color.white_10));
            }
        }
    }

    /**
     * This listener receives the parsed answer time when the footer's commit button is clicked;
     * with no listener set, the click does nothing.
     */
    public void setListener( OnCommitListener listener ) {
        this.listener = listener;
    }

    /**
     * Does nothing until a footer has been created.
     */
    public void focusAnswer() {
        if( answerEditText != null ) answerEditText.requestFocus();
    }

    public void setAnswerTime( int answerTime ) {
        this.answerTime = answerTime;
    }

    public interface OnCommitListener {
        /**
         * 提交试卷监听方法
         *
         * @param totalTimeSeconds
         *         填写的作答时间，未填写时为0
         */
        void onCommit( int totalTimeSeconds );
    }

}
