/*
 * Drives a ListView of an exercise question's sub-questions, and each row holds its own option
 * list backed by the matching entry of subAdapters. The constructor loads the saved user answer
 * into the question and then asks the subclass to build subAdapters, so a subclass can rely on
 * that answer. getView reuses rows through a tagged ViewHolder and bindViewHolder fills each one.
 * When showExplanation is set, options stop taking clicks and the row shows the correct and user
 * answers, explanation, knowledge point, correct rate, a tip and an analysis video. Video taps go
 * through onVideoClick to videoListener, and edits to open answers go through an input dialog
 * whose save binds the list again and posts an event.
 */
package com.up91.android.exercise.view.adapter;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.bk.video.url.DefaultUrlProvider;
import com.nd.android.bk.video.videomanager.player.RatioImageView;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.listener.ViewClickListener;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.AnalysisVideo;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.activity.MyNoteExerciseActivity;
import com.up91.android.exercise.view.activity.PaperExerciseActivity;
import com.up91.android.exercise.view.common.FontHelper;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.fragment.InputAnswerDialogFragment;

import java.util.List;

public abstract class QuestionListBaseAdapter extends BaseAdapter {

    /**
     * One option adapter per sub-question, matched by index; bindViewHolder picks one by row
     * position, so there must be at least getCount entries.
     */
    protected List<BaseOptionAdapter> subAdapters;

    protected FragmentActivity activity;

    protected Question question;

    /**
     * Given to each row's option list only outside explanation mode.
     */
    protected AdapterView.OnItemClickListener itemClickListener;

    protected QuestionParam param;

    /**
     * Receives the video cover view when play is tapped; with no listener set, a tap only runs the
     * network check.
     */
    private ViewClickListener videoListener;

    private String tag = "QuestionListBaseAdapter";

    private long lastClickTime;

    /**
     * Switches rows between the answering layout and the explanation layout; subclasses set it and
     * bindViewHolder reads it.
     */
    protected boolean showExplanation;

    public QuestionListBaseAdapter( FragmentActivity activity, QuestionParam param, Question
            question,
            AdapterView.OnItemClickListener itemClickListener ) {
        this.activity = activity;
        this.question = question;
        this.param = param;
        this.itemClickListener = itemClickListener;
        // Replaces the question's user answer with the one stored under its question and serial
        // ids. This has to happen before initSubAdapters so the sub-adapters see it.
        this.question.setUserAnswer(ExerciseDataManager.getUserAnswer(this.question.getQuestionId(),
                this.question.getSerialId()));

        initSubAdapters();
    }

    public void setVideoListener( ViewClickListener videoListener ) {
        this.videoListener = videoListener;
    }

    /**
     * 新建题目选项的Adapter
     */
    protected abstract void initSubAdapters();

    /**
     * Rows are identified only by position, so no item object or stable id is given.
     */
    @Override
    public Object getItem( int position ) {
        return null;
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    /**
     * One row per sub-question.
     */
    @Override
    public int getCount() {
        return question.getSubQuestions().size();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder holder;
        // On first use a row inflates the layout and caches all its views in a ViewHolder tag;
        // later reuse only reads that tag.
        if( convertView == null ) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.list_item_sub_question, null);
            // 题目属性、题目内容、答案解析
            holder.tvQuestionType = ( TextView ) convertView.findViewById(R.id.tv_question_type);
            holder.tvQuestionBody = ( TextView ) convertView.findViewById(R.id.tv_question_body);
            holder.optionList = ( ListView ) convertView.findViewById(R.id.lv_question_option);
            holder.expLayout = ( LinearLayout ) convertView.findViewById(R.id.ll_sub_quiz_exp);
            holder.videoLayout = ( LinearLayout ) convertView.findViewById(R.id
                    .rl_question_video_explain);
            holder.answerLayout = ( RelativeLayout ) convertView.findViewById(R.id.rl_answer);
            holder.rightAnswerText = ( TextView ) convertView.findViewById(R.id
                    .tv_right_answer_content);
            holder.userAnswerText = ( TextView ) convertView.findViewById(R.id
                    .tv_user_answer_content);
            holder.explainContent = ( TextView ) convertView.findViewById(R.id
                    .tv_question_explain_content);
            holder.knowledgeTitle = ( TextView ) convertView.findViewById(R.id
                    .tv_question_knowledge_title);
            holder.knowledgeContent = ( TextView ) convertView.findViewById(R.id
                    .tv_question_knowledge_content);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.referenceLayout = ( RelativeLayout ) convertView.findViewById(R.id
                    .rl_answer_for_reference);
            holder.referenceContent = ( TextView ) convertView.findViewById(R.id
                    .tv_answer_for_reference_content);

            holder.explainTitle = ( TextView ) convertView.findViewById(R.id
                    .tv_question_explain_title);
            holder.explainContainer = ( RelativeLayout ) convertView.findViewById(R.id
                    .rl_question_explain);
            holder.rightAnswerTitle = ( TextView ) convertView.findViewById(R.id
                    .tv_right_answer_title);
            holder.userAnswerTitle = ( TextView ) convertView.findViewById(R.id
                    .tv_user_answer_title);
            holder.myAnswerLayout = ( RelativeLayout ) convertView.findViewById(R.id.rl_my_answer);
            holder.myAnswerText = ( TextView ) convertView.findViewById(R.id.tv_my_answer_content);
            holder.editAnswerButton = ( TextView ) convertView.findViewById(R.id.tv_edit_answer);

            holder.answerDataLayout = ( LinearLayout ) convertView.findViewById(R.id
                    .ll_question_answer_data);
            holder.correctRateText = ( TextView ) convertView.findViewById(R.id
                    .tv_correct_rate_and_eazy_error);
            holder.bankTipText = ( TextView ) convertView.findViewById(R.id.tv_bank_tip);

            // 视频解析
            holder.trackerView = ( RatioImageView ) convertView.findViewById(R.id.view_tracker);
            holder.playVideoButton = ( ImageView ) convertView.findViewById(R.id.view_play_video);

            convertView.setTag(holder);
        } else {
            holder = ( ViewHolder ) convertView.getTag();
            lastClickTime = System.currentTimeMillis();
        }
        bindViewHolder(holder, position);
        return convertView;
    }

    /**
     * Every visibility, text and listener is set on each bind, because a recycled row keeps
     * whatever the previous sub-question left on it.
     */
    protected void bindViewHolder( ViewHolder holder, int position ) {
        SubQuestion sq = question.getSubQuestions().get(position);
        // Keeps the sub-question's index position equal to its row.
        sq.setIndexPosition(position);
        // Only group questions show each sub-question's type name and body in the row.
        if( question.isGroup() ) {
            holder.tvQuestionType.setVisibility(View.VISIBLE);
            holder.tvQuestionBody.setVisibility(View.VISIBLE);
            holder.tvQuestionType.setText(QuestionType.getTypeName(sq.getType()));
            ComplexBodyRenderer.render(holder.tvQuestionBody, 0, sq.getBody(), activity, true);
        } else {
            holder.tvQuestionType.setVisibility(View.GONE);
            holder.tvQuestionBody.setVisibility(View.GONE);
        }

        if( showExplanation ) {
            // In explanation mode options become read-only: no click listener, the list is
            // disabled, and the selector is transparent.
            holder.optionList.setOnItemClickListener(null);
            holder.optionList.setEnabled(false);
            holder.optionList.setSelector(R.color.transparent);
            // 解析
            holder.expLayout.setVisibility(View.VISIBLE);
            holder.answerDataLayout.setVisibility(View.GONE);
            String userAnswer = question.getUserAnswer().getSubUserAnswers().get(position).getAnswer();
            // Counts as correct only when the sub-question's answer string equals the user's
            // exactly; a missing user answer counts as wrong and picks the wrong-answer background
            // and colour.
            boolean isTrue = question.getSubQuestions().get(position).getAnswer().equals(userAnswer);
            int background = ThemeManager.getThemeResourceId(isTrue ? R.attr.answer_right_bg : R.attr.answer_wrong_bg);
            int color = ThemeManager.getThemeColor(isTrue ? R.attr.option_right : R.attr.option_wrong);
            holder.answerLayout.setBackgroundResource(background);

            // Type 25 rows show the user's own answer with an edit button and a reference answer,
            // instead of comparing the right answer with the user's answer.
            if( sq.getType() == 25 ) {
                holder.editAnswerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // The user answer records which sub-question is being edited before the
                        // dialog opens.
                        question.getUserAnswer().setSelectPosition(position);
                        showInputDialog(question.getUserAnswer(), position);
                    }
                });
                holder.myAnswerLayout.setVisibility(View.VISIBLE);
                // The edit button is hidden in MyNoteExerciseActivity, and in
                // PaperExerciseActivity when the exercise type is an explain type other than
                // PAPER_EXPLAIN; in every other case it is shown.
                if( activity instanceof MyNoteExerciseActivity ||
                        (activity instanceof PaperExerciseActivity && param.getExerciseType().isExplain() && ExerciseType
                                .PAPER_EXPLAIN != param.getExerciseType()) ) {
                    // 笔记、试卷解析不能编辑
                    holder.editAnswerButton.setVisibility(View.GONE);
                } else {
                    holder.editAnswerButton.setVisibility(View.VISIBLE);
                }
                holder.answerLayout.setVisibility(View.GONE);
                // 是否参考答案
                if( !TextUtils.isEmpty(sq.getAnswer()) ) {
                    holder.referenceLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.referenceLayout.setVisibility(View.GONE);
                }
                if( !TextUtils.isEmpty(sq.getExplanation()) ) {
                    holder.explainContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.explainContainer.setVisibility(View.GONE);
                }
                holder.explainTitle.setText(activity.getResources().getString(R.string.question_explain));
            } else {
                // Other types compare the right and user answers and show the explanation area
                // here; further down it may still be hidden, when the explanation is empty and a
                // video exists.
                holder.explainTitle.setText(activity.getResources().getString(R.string.question_explanation_title));
                holder.referenceLayout.setVisibility(View.GONE);
                holder.answerLayout.setVisibility(View.VISIBLE);
                holder.explainContainer.setVisibility(View.VISIBLE);
                holder.myAnswerLayout.setVisibility(View.GONE);
            }

            holder.rightAnswerText.setTypeface(FontHelper.createTypeface(activity));
            holder.rightAnswerText.setText(question.getSubQuestions().get(position).getAnswer());
            holder.userAnswerText.setTypeface(FontHelper.createTypeface(activity));
            // With no user answer the placeholder uses size 20 and the loading colour; a real
            // answer uses size 34 with the right or wrong colour.
            if( TextUtils.isEmpty(userAnswer) ) {
                holder.userAnswerText.setTextSize(20);
                holder.userAnswerText.setText(R.string.question_user_answer_none);
                holder.userAnswerText.setTextColor(ThemeManager.getThemeColor(R.attr.color_loading_content));
                holder.myAnswerText.setText(R.string.question_user_answer_none);
            } else {
                holder.userAnswerText.setTextSize(34);
                holder.userAnswerText.setText(userAnswer);
                holder.userAnswerText.setTextColor(color);
                holder.myAnswerText.setText(userAnswer);
            }

            AnalysisVideo video = question.getAnalysisVideo();

            // For type 25 the reference and explanation are rendered as given, even when empty,
            // because their containers were already hidden above in that case.
            if( sq.getType() == 25 ) {
                ComplexBodyRenderer.render(holder.referenceContent, 0, sq.getAnswer(), activity, true);
                ComplexBodyRenderer.render(holder.explainContent, 0, sq.getExplanation(), activity, true);
            } else if( TextUtils.isEmpty(sq.getExplanation()) ) {
                // 解析为空时：无视频则显示暂无解析，有视频则隐藏解析区域
                if( video == null ) {
                    holder.explainContent.setText(R.string.question_explanation_none);
                } else {
                    holder.explainContainer.setVisibility(View.GONE);
                }
            } else {
                ComplexBodyRenderer.render(holder.explainContent, 0, sq.getExplanation(), activity, true);
            }
            // Without a catalog name the title becomes invisible but keeps its space, while the
            // content is removed from the layout.
            if( TextUtils.isEmpty(question.getCatalogName()) ) {
                holder.knowledgeTitle.setVisibility(View.INVISIBLE);
                holder.knowledgeContent.setVisibility(View.GONE);
            } else {
                holder.knowledgeTitle.setVisibility(View.VISIBLE);
                holder.knowledgeContent.setVisibility(View.VISIBLE);
                ComplexBodyRenderer.render(holder.knowledgeContent, 0, question.getCatalogName(), activity, true);
            }


            // A random tip is picked on every bind, so a row may show different text after it
            // binds again. A tip shows for a non-group question, or for only the last sub-question
            // of a group: with 4 sub-questions, only position 3.
            String bankTip = AssistSession.getInstance().pickRandomItem();
            // 题库提示只在非复合题或最后一道子题时显示
            if( !TextUtils.isEmpty(bankTip) && (!question.isGroup() || position == question.getSubQuestions().size() - 1) ) {
                holder.bankTipText.setVisibility(View.VISIBLE);
                ComplexBodyRenderer.render(holder.bankTipText, 0, bankTip, activity, true);
            } else {
                holder.bankTipText.setVisibility(View.GONE);
            }

            // 正确率
            bindCorrectRate(sq, holder);

            // 解析视频
            if( video != null ) {
                // Same rule as the tip, so the video appears only once per question.
                if( !question.isGroup() || position == question.getSubQuestions().size() - 1 ) {
                    bindVideo(holder, video, position);
                } else {
                    holder.videoLayout.setVisibility(View.GONE);
                }
            } else {
                holder.videoLayout.setVisibility(View.GONE);
            }
        } else {
            // Answering mode: explanation parts are hidden and option taps reach
            // itemClickListener.
            holder.myAnswerLayout.setVisibility(View.GONE);
            // 非解析模式
            holder.expLayout.setVisibility(View.GONE);
            holder.optionList.setOnItemClickListener(itemClickListener);
            holder.optionList.setEnabled(true);
        }

        // The last row's separator gets colour 0, which is fully transparent; other rows use the
        // themed line colour.
        if( getCount() == position + 1 ) {
            holder.lineView.setBackgroundColor(0);
        } else {
            holder.lineView.setBackgroundColor(ThemeManager.getThemeColor(R.attr.common_line_black12_white8));
        }
        // Each row's option list gets its own sub-adapter and carries its SubQuestion as its tag.
        holder.optionList.setAdapter(subAdapters.get(position));
        holder.optionList.setTag(sq);

        // Text sizes are read from FontManager on every bind, so a change in the chosen font size
        // applies as rows bind again.
        holder.tvQuestionType.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_10));
        holder.tvQuestionBody.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));
        holder.explainContent.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));
        holder.knowledgeTitle.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));
        holder.knowledgeContent.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));
        holder.referenceContent.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));
        holder.explainTitle.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));
        holder.rightAnswerTitle.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_12));
        holder.userAnswerTitle.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_12));
    }

    /**
     * Shows the video area with a 16:9 cover that Glide loads with every disk cache form. It also
     * stores a URL provider for the transcoded video on the cover view under tag_tracker_view.
     */
    private void bindVideo( ViewHolder holder, final AnalysisVideo video, final int position ) {
        holder.videoLayout.setVisibility(View.VISIBLE);
        holder.trackerView.setRatio(16, 9);
        Glide.with(AppContextHolder.getContext()).load(video.getCaverUrl()).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.trackerView);
        holder.trackerView.setTag(R.id.tag_tracker_view, new DefaultUrlProvider(video.getTransCodeUrl()));
        // The cover view is passed on instead of the button, so the listener gets the view
        // carrying the URL provider tag.
        holder.playVideoButton.setOnClickListener(( v ) -> {
            onVideoClick(holder.trackerView);
        });
    }

    private void onVideoClick( View v ) {
        // With no network connection a toast is shown and the listener is not called.
        if( !CommonUtils.isNetworkConnected(AppContextHolder.getContext()) ) {
            ToastUtils.showToastRes(R.string.network_connet_fail);
            return;
        }
        if( videoListener != null ) {
            videoListener.onClick2(v);
        }
    }

    /**
     * Caches a row's views so recycled rows skip the view lookups; getView fills it.
     */
    static class ViewHolder {
        // 上半部分：题型属性、体干、选项
        TextView tvQuestionType;

        TextView tvQuestionBody;

        ListView optionList;

        // 解析部分：题目解析区域
        LinearLayout expLayout;

        RelativeLayout answerLayout;

        TextView rightAnswerText;

        TextView userAnswerText;

        TextView explainContent;

        TextView knowledgeTitle;

        TextView knowledgeContent;

        // 参考答案区域
        RelativeLayout referenceLayout;

        TextView referenceContent;

        // 答案解析区域
        TextView explainTitle;

        RelativeLayout explainContainer;

        TextView rightAnswerTitle;

        TextView userAnswerTitle;

        // 我的答案区域，包含编辑功能
        RelativeLayout myAnswerLayout;

        TextView myAnswerText;

        TextView editAnswerButton;

        // 视频解析
        RatioImageView trackerView;

        ImageView playVideoButton;

        /**
         * Separator under each row, made transparent on the last one.
         */
        View lineView;

        /**
         * Holds the correct-rate line; only bindCorrectRate makes it visible.
         */
        LinearLayout answerDataLayout;

        LinearLayout videoLayout;

        TextView correctRateText;

        TextView bankTipText;
    }

    /**
     * Leaves the row untouched when the rate is empty or "-1"; answerDataLayout was already hidden
     * by the explanation branch, so it stays hidden. Otherwise the rate is formatted into
     * question_answer_data, and a span is coloured from one character before the rate's first
     * occurrence to just after it: a rate "75" starting at index 10 colours indices 9 to 11.
     */
    protected void bindCorrectRate( SubQuestion sq, ViewHolder holder ) {
        String correctRate = sq.getCorrectRate();

        if( TextUtils.isEmpty(correctRate) || correctRate.equals("-1") ) {
            return;
        }
        String str = AppContextHolder.getString(R.string.question_answer_data, correctRate);
        int start = str.indexOf(correctRate) - 1;
        int end = start + correctRate.length() + 1;
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getThemeColor(R.attr.question_correct_rate)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.answerDataLayout.setVisibility(View.VISIBLE);
        holder.correctRateText.setText(builder);
    }

    /**
     * Does nothing without a user answer or an activity. Otherwise it shows
     * InputAnswerDialogFragment under that tag, with the user answer and the sub-question body.
     */
    private void showInputDialog( final UserAnswer userAnswer, final int position ) {
        if( userAnswer == null || activity == null ) {
            return;
        }
        DialogHelper.showDialog(activity.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                InputAnswerDialogFragment f = InputAnswerDialogFragment.newInstance(userAnswer, question
                        .getSubQuestions().get(position).getBody());
                f.setListener(new InputAnswerDialogFragment.OnAnswerSavedListener() {
                    @Override
                    public void onAnswerSaved() {
                        // After a save the whole list binds again to show the new answer, and the
                        // question id is posted on EventBus2 under AFTER_INPUT_QUESTION_ANSWER.
                        notifyDataSetChanged();
                        EventBus2.post("AFTER_INPUT_QUESTION_ANSWER", userAnswer.getQuestionId());
                    }
                });
                return f;
            }
        }, "InputAnswerDialogFragment");
    }
}
