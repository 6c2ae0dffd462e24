/*
 * Turns the word relations of the current platform resource into a timed question list for the
 * player's exercise session. setListener triggers the query. Each relation becomes one
 * VideoQuestion that carries its question ids, is placed at the relation's duration and starts out
 * marked answered. The finished list goes to onQuestionListChanged, which is never called when the
 * result is null or has no relations.
 */
package com.nd.hy.android.platform.course.view.player.video;

import android.util.Log;

import com.nd.hy.android.platform.course.data.model.VideoWord;
import com.nd.hy.android.platform.course.data.model.WordRelation;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.video.exercise.QuestionListHost;
import com.nd.hy.android.video.exercise.mode.QuestionList;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

import java.util.List;

import rx.functions.Action1;

public class VideoWordLoader extends QuestionListHost {

    String resourceId;
    ResourceProvider resourceProvider;

    public VideoWordLoader(ResourceProvider resourceProvider, String resourceId) {
        this.resourceId = resourceId;
        this.resourceProvider = resourceProvider;
    }

    /**
     * Each call issues a new query, and the listener is called only on success with at least one
     * relation.
     */
    @Override
    public void setListener(final QuestionListListener questionListListener) {
        fetchWordQuestions(questionListListener);
    }

    private void fetchWordQuestions(final QuestionListListener questionListListener) {

        // Keyed by the provider's platform resource id; the resourceId given to the constructor is
        // not used by this query.
        resourceProvider.getDataLayer() //
                .getResourceService() //
                .queryVideoWord(resourceProvider.getPlatformResource().getResourceId()) //
                .subscribe(new Action1<VideoWord>() {

                    @Override
                    public void call(VideoWord videoWord) {
                        applyWord(videoWord);
                    }

                    public void applyWord(VideoWord videoWord) {
                        if (videoWord == null) {
                            return;
                        }
                        List<WordRelation> wordRelations = videoWord.getWordRelations();
                        if ((wordRelations == null) || (wordRelations.size() <= 0)) {
                            return;
                        }

                        QuestionList questionList = new QuestionList();
                        int size = wordRelations.size();
                        for (int i = 0; i < size; i++) {
                            WordRelation wordRelation = wordRelations.get(i);
                            VideoQuestion question = new VideoQuestion();
                            // All question ids of one relation go into a single VideoQuestion.
                            for (Integer questionId : wordRelation.getQuestionIds()) {
                                question.addQuestionId(questionId);
                            }
                            question.setQuestionInTime(wordRelation.getDuration());
                            question.setIsAnswered(true);
                            questionList.addQuestion(question);
                        }
                        questionListListener.onQuestionListChanged(questionList);
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(final Throwable e) {
                        // Failures are only logged at verbose level, and String.valueOf turns a
                        // null message into the text "null".
                        Log.v(VideoWordLoader.class.getSimpleName(), String.valueOf(e.getMessage()));
                    }
                });
    }
}
