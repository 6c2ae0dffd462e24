/*
 * Reads the question id and an optional Evaluate from the intent in afterCreate, which
 * onBaseCreate then relies on. onBaseCreate binds the views, draws any passed Evaluate at once,
 * then fetches a fresh copy on the io scheduler and redraws on the main thread. The evaluate field
 * always holds the latest copy, and showEvaluate is the single place that sets view state from it.
 * Liking flips that copy's flag and count only after the server call completes. Deleting
 * broadcasts an event and closes the page.
 */
package com.nd.android.bk.qa.view.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.bk.qa.R;
import com.nd.android.bk.qa.view.model.Evaluate;
import com.nd.android.bk.qa.view.service.AppClient;
import com.nd.android.bk.qa.view.weidget.QuestionRichWebView;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.view.HermesActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One question with its teacher's answer. Opened with the question from a list
 * (startWithEvaluate) or by id (startWithQuestionId); either way the question is read again from
 * GET /evaluates/{id}. The asker may delete it (EVENT_DELETE_QUESTION refreshes the lists); others
 * may like it or take the like back.
 */
public class QuestionDetailActivity extends HermesActivity {

    private static final String EXTRA_EVALUATE = "EVALUATE";
    private static final String EXTRA_QUESTION_ID = "QUESTION_ID";

    private TextView titleView;
    private QuestionRichWebView contentView;
    private View answerLayout;
    private TextView answerUserView;
    private QuestionRichWebView answerView;
    private TextView noAnswerView;
    private TextView likeView;
    private TextView deleteView;

    private int questionId;
    private Evaluate evaluate;

    public static void startWithEvaluate(Context context, Evaluate evaluate) {
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra(EXTRA_EVALUATE, evaluate);
        // The id is stored on its own as well, so both entry paths leave questionId set and every
        // later server call uses only questionId.
        intent.putExtra(EXTRA_QUESTION_ID, evaluate.getId());
        context.startActivity(intent);
    }

    public static void startWithQuestionId(Context context, int questionId) {
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra(EXTRA_QUESTION_ID, questionId);
        context.startActivity(intent);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question_detail);
        // A missing extra gives 0, which is still requested from the server as is.
        questionId = getIntent().getIntExtra(EXTRA_QUESTION_ID, 0);
        // This is null when the page is opened by id, and toggleLike ignores taps until the load
        // fills it in.
        evaluate = (Evaluate) getIntent().getSerializableExtra(EXTRA_EVALUATE);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.bk_question_detail);
        titleView = (TextView) findViewById(R.id.tv_question_title);
        contentView = (QuestionRichWebView) findViewById(R.id.wv_question_content);
        answerLayout = findViewById(R.id.rl_reply_content);
        answerUserView = (TextView) findViewById(R.id.tv_reply_user_name);
        answerView = (QuestionRichWebView) findViewById(R.id.wv_reply_content);
        noAnswerView = (TextView) findViewById(R.id.tv_no_answer);
        likeView = (TextView) findViewById(R.id.tv_like);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        likeView.setOnClickListener(v -> toggleLike());
        deleteView.setOnClickListener(v -> deleteQuestion());
        // Drawing the passed copy first avoids an empty page while the request runs; a successful
        // load then overwrites it.
        if (evaluate != null) {
            showEvaluate(evaluate);
        }
        loadEvaluate();
    }

    private void loadEvaluate() {
        AppClient.INSTANCE.getApi().getEvaluate(questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // A null result keeps whatever is shown, and an error only toasts its message.
                    if (vo != null) {
                        evaluate = vo;
                        showEvaluate(vo);
                    }
                }, e -> showToast(e.getMessage()));
    }

    private void showEvaluate(Evaluate vo) {
        titleView.setText(vo.getTitle());
        // Null content becomes an empty string, so the web view is cleared instead of keeping
        // earlier text.
        contentView.loadRichText(vo.getContent() == null ? "" : vo.getContent());
        if (vo.isHasExplain()) {
            answerLayout.setVisibility(View.VISIBLE);
            noAnswerView.setVisibility(View.GONE);
            answerUserView.setText(vo.getReplyUserName());
            answerView.loadRichText(vo.getExplainContent() == null ? "" : vo.getExplainContent());
        } else {
            answerLayout.setVisibility(View.GONE);
            noAnswerView.setVisibility(View.VISIBLE);
        }
        // Ownership is an id comparison. The owner sees delete and no like, everyone else the
        // reverse, so the two never show together.
        boolean mine = vo.getUserId() == AssistModule.INSTANCE.getUserState().getUserId();
        deleteView.setVisibility(mine ? View.VISIBLE : View.GONE);
        likeView.setVisibility(mine ? View.GONE : View.VISIBLE);
        likeView.setSelected(vo.isCrrentUserLike());
        likeView.setText(String.valueOf(vo.getLikeCount()));
    }

    private void toggleLike() {
        if (evaluate == null) {
            return;
        }
        // The state at tap time is captured, so completion flips from it. For example, liked with
        // 5 calls cancelLike and ends false with 4, while not liked with 5 calls likeQuestion and
        // ends true with 6.
        final boolean liked = evaluate.isCrrentUserLike();
        (liked ? AppClient.INSTANCE.getApi().cancelLike(questionId)
                : AppClient.INSTANCE.getApi().likeQuestion(questionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> { }, e -> showToast(e.getMessage()), () -> {
                    // Nothing changes locally until completion; emitted items are ignored, and an
                    // error leaves flag and count untouched.
                    evaluate.setCrrentUserLike(!liked);
                    evaluate.setLikeCount(evaluate.getLikeCount() + (liked ? -1 : 1));
                    showEvaluate(evaluate);
                });
    }

    private void deleteQuestion() {
        AppClient.INSTANCE.getApi().deleteQuestion(questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> { }, e -> showToast(e.getMessage()), () -> {
                    // Posted only after the server confirms the delete, and before finishing.
                    EventBus2.post("EVENT_DELETE_QUESTION");
                    finish();
                });
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
