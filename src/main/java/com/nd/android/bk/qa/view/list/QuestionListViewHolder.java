/*
 * Binds one Evaluate to a question row: its title, a tag marking the signed-in user's own
 * question, and either an answer block or a no-answer label. The answer block holds the replier's
 * name, reply text and round avatar. Views are looked up in initView and reused on every bindData
 * call. For that reason bindData sets the tag, the answer block and the no-answer label in both
 * branches, so a recycled row does not keep a previous item's state. Tapping a row opens its
 * detail, and tapping the tag opens the user's own question list.
 */
package com.nd.android.bk.qa.view.list;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.bk.qa.R;
import com.nd.android.bk.qa.view.detail.QuestionDetailActivity;
import com.nd.android.bk.qa.view.model.Evaluate;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.commons.util.language.StringUtils;

public class QuestionListViewHolder extends BaseViewHolder<Evaluate> {

    private TextView     titleText;
    private TextView     replyContentText;
    private TextView     replyUserNameText;
    private TextView     noAnswerText;
    private TextView     myAskTagText;
    private ImageView    avatarImage;
    private RelativeLayout replyContentLayout;
    private LinearLayout replyUserInfoLayout;
    /**
     * True when the list already holds only the user's questions, in which case the own-question
     * tag is never shown.
     */
    private boolean myQuestionList;

    public QuestionListViewHolder(View itemView,boolean myQuestionList) {
        super(itemView);
        this.myQuestionList = myQuestionList;
    }

    @Override protected void initView(View itemView) {
        titleText = (TextView) itemView.findViewById(R.id.tv_question_title);
        replyUserNameText = (TextView) itemView.findViewById(R.id.tv_reply_user_name);
        replyContentText = (TextView) itemView.findViewById(R.id.tv_reply_content);
        avatarImage = (ImageView) itemView.findViewById(R.id.iv_reply_user_avatar);
        replyContentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_reply_content);
        noAnswerText = (TextView) itemView.findViewById(R.id.tv_no_answer);
        myAskTagText = (TextView) itemView.findViewById(R.id.tv_my_ask_tag);
        // the "my question" tag of the user's own question leads to all of the user's questions
        myAskTagText.setOnClickListener(v -> QuestionListActivity.launchMyQuestions(v.getContext()));
        replyUserInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_reply_user_info);
    }

    /**
     * Compares the item's user id with the signed-in user's id. Outside the my-question list, a
     * match gets the padded title and the visible tag, and the else branch hides the tag again.
     */
    @Override public void bindData(Evaluate vo, int position) {
          String title = null;
        // leading spaces leave room for the "my question" tag drawn over the title
        if(vo.getUserId()== AssistModule.INSTANCE.getUserState().getUserId() && !myQuestionList) {
            title =  "                " + vo.getTitle();
            myAskTagText.setVisibility(View.VISIBLE);
        }           else {
            myAskTagText.setVisibility(View.GONE);
            title = vo.getTitle();
        }
        titleText.setText(title);
        // The listener is set again on every bind, so a recycled row opens the item it currently
        // shows.
        itemView.setOnClickListener(v -> QuestionDetailActivity.startWithEvaluate(itemView.getContext(), vo));

        // Answered questions show the reply block; unanswered ones show only the no-answer label.
        if(vo.isHasExplain()) {
            replyContentLayout.setVisibility(View.VISIBLE);
            noAnswerText.setVisibility(View.GONE);
            // Without plain reply text, the text view is hidden and the name row is centred
            // vertically. With text, the row aligns to start and the text is shown.
            if(StringUtils.isEmpty(vo.getReplyWithoutHtml())) {
                replyUserInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
                replyContentText.setVisibility(View.GONE);
            }
            else {
                replyUserInfoLayout.setGravity(Gravity.START);
                replyContentText.setVisibility(View.VISIBLE);
            }
            // Reply text is set even when its view was just hidden, which leaves that view empty.
            replyUserNameText.setText(vo.getReplyUserName());

            replyContentText.setText(vo.getReplyWithoutHtml());
            // Loads the avatar with a placeholder, applies a colour filter and then a circle crop,
            // and keeps both source and transformed images in the disk cache.
            Glide.with(AppContextHolder.getContext())
                 .load(vo.getReplyUserAvatar())
                 .centerCrop()
                 .crossFade()
                 .placeholder(R.drawable.ic_teacher_header)
                 .bitmapTransform(new jp.wasabeef.glide.transformations.ColorFilterTransformation(AppContextHolder.getContext(), AppContextHolder
                                .getColor(R.color.tran)),
                         new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext()))
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .into(avatarImage);
        }
        else {
            // No avatar load happens in this branch; the whole answer block is hidden instead.
            replyContentLayout.setVisibility(View.GONE);
            noAnswerText.setVisibility(View.VISIBLE);
        }

    }
}
