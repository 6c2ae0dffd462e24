/*
 * Static helpers that fetch notes and questions from the API and cache them in the local database.
 * Note methods tag each server note with the current uid, course and question. They also set a
 * note type of "MY_NOTE_TYPE" or "OTHER_NOTE_TYPE" before passing it to ModelReplacer with a
 * matching where clause. prefetchQuestions and getQuestion fetch only questions missing from
 * ExerciseDataManager. For each, they save the question, its collect result and the user's last
 * answers. Each entry goes through throwExceptionIfError, so a BizException stops the remaining
 * steps of that call.
 */
package com.up91.android.exercise.service.helper;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nd.hy.android.hermes.frame.action.None;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerStateUpdater;
import com.up91.android.exercise.service.model.CollectResult;
import com.up91.android.exercise.service.model.LastSerialId;
import com.up91.android.exercise.service.model.Note;
import com.up91.android.exercise.service.model.NoteListResult;
import com.up91.android.exercise.service.model.RequestIntResult;
import com.up91.android.exercise.service.model.SaveMyNote;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.common.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoteService {

    /**
     * Requests the current user's notes for one question with the fixed arguments 0 and 1. An
     * empty or null server list returns null and leaves local rows as they are.
     */
    public static ArrayList<Note> fetchMyNotes(int questionId) throws BizException {
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        long uid = AssistModule.INSTANCE.getUserState().getUserId();
        BaseEntry<List<Note>> entry = AppClient.INSTANCE.getApi().getNoteList(courseId, questionId, 0, 1);
        entry.throwExceptionIfError();

        if (entry.getData() != null && entry.getData().size() > 0) {
            List<Note> notes = entry.getData();
            if (notes != null && notes.size() > 0) {
                for (Note note : notes) {
                    note.setUid(String.valueOf(uid));
                    note.setNoteType("MY_NOTE_TYPE");
                    note.setQuestionId(questionId);
                    note.setCourseId(courseId);
                }

                // 保存笔记
                QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
                        .and("courseId", courseId)
                        .and("questionId", questionId)
                        .and("noteType", "MY_NOTE_TYPE");
                ModelReplacer<Note> replacer = new ModelReplacer<>(Note.class, condition.getWhere(),
                        condition.getWhereArgs());
                replacer.replace(notes);
                return (ArrayList<Note>) notes;
            }
        }
        return null;
    }

    /**
     * Posts the note first. The local database is touched only when the returned result equals 1.
     * An existing local own-note then has its content updated in place. Without one, fetchMyNotes
     * pulls the server copy into the database.
     */
    public static RequestIntResult saveNote(int questionId, String note) throws BizException {
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        long uid = AssistModule.INSTANCE.getUserState().getUserId();

        SaveMyNote saveParam = new SaveMyNote(questionId, note);
        BaseEntry<RequestIntResult> entry = AppClient.INSTANCE.getApi().saveNote(courseId, saveParam);
        entry.throwExceptionIfError();

        QueryCondition condition = new QueryCondition("uid", uid)
                .and("courseId", courseId)
                .and("questionId", questionId)
                .and("noteType", "MY_NOTE_TYPE");

        if (1 == entry.getData().getResult()) {
            Note localNote = new Select().from(Note.class).where(condition.getWhere(), condition.getWhereArgs())
                    .executeSingle();
            if (localNote != null) {
                // 保存用户自己的note
                localNote.setContent(note);
                localNote.save();
            } else {
                fetchMyNotes(questionId);
            }
        }

        return entry.getData();
    }

    /**
     * Pass-through for one page of other users' notes in the user's course. It returns the page
     * data, or null when the entry has none.
     */
    public static NoteListResult fetchNoteList(int questionId, int startIndex, int endIndex)
            throws BizException {
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        BaseEntry<NoteListResult> entry = AppClient.INSTANCE.getApi().getOtherNotePage(courseId, questionId,
                startIndex, endIndex);
        entry.throwExceptionIfError();

        if (entry.getData() != null) {
            return entry.getData();

        }
        return null;
    }

    /**
     * The course id comes from CommonConfig.screenWidth whenever that is non-zero, and from user
     * state only when it is 0. courseIdParam is passed only as the third argument of
     * getOtherNotes.
     */
    public static NoteListResult fetchAllNotes(int questionId, int courseIdParam) throws BizException {
        int courseId = 0;
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        long uid = AssistModule.INSTANCE.getUserState().getUserId();

        NoteListResult result = null;
        List<Note> notes = new ArrayList<>();
        BaseEntry<List<Note>> myNotesEntry = AppClient.INSTANCE.getApi().getNoteList(courseId, questionId, 0, 1);
        myNotesEntry.throwExceptionIfError();

        List<Note> myNotes = myNotesEntry.getData();
        if (myNotes != null && myNotes.size() > 0) {
            for (Note note : myNotes) {
                note.setUid(String.valueOf(uid));
                note.setNoteType("MY_NOTE_TYPE");
                note.setQuestionId(questionId);
                note.setCourseId(courseId);
            }
            // Own notes are added before other users' notes, so the combined list always starts
            // with the user's own.
            notes.addAll(myNotes);
        }

        BaseEntry<List<Note>> otherNotesEntry = AppClient.INSTANCE.getApi().getOtherNotes(courseId, questionId,
                courseIdParam);
        otherNotesEntry.throwExceptionIfError();

        List<Note> otherNotes = otherNotesEntry.getData();
        if (otherNotes != null && otherNotes.size() > 0) {
            for (Note note : otherNotes) {
                note.setUid(String.valueOf(uid));
                note.setNoteType("OTHER_NOTE_TYPE");
                note.setQuestionId(questionId);
                note.setCourseId(courseId);
            }
            notes.addAll(otherNotes);
        }

        // Both requests succeed before anything is written. If both lists are empty, the database
        // is left alone and null is returned.
        if (notes != null && notes.size() > 0) {
            // 将数据存入DB
            QueryCondition condition = new QueryCondition("uid", uid)
                    .and("courseId", courseId)
                    .and("questionId", questionId);
            ModelReplacer<Note> replacer = new ModelReplacer<>(Note.class, condition.getWhere(),
                    condition.getWhereArgs());
            replacer.replace(notes);
            result = new NoteListResult();
            result.setNoteList((ArrayList<Note>) notes);
        }

        return result;
    }

    /**
     * Combines the user's own notes with one page of other users' notes, using the same course-id
     * choice as fetchAllNotes. Unlike fetchAllNotes, nothing is written to the database.
     */
    public static NoteListResult fetchNotePage(int questionId, int startIndex, int endIndex)
            throws BizException {
        int courseId = 0;
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        long uid = AssistModule.INSTANCE.getUserState().getUserId();

        NoteListResult result = null;
        int resultTotalCount = 0;
        List<Note> notes = new ArrayList<>();
        BaseEntry<List<Note>> myNotesEntry = AppClient.INSTANCE.getApi().getNoteList(courseId, questionId, 0, 1);
        myNotesEntry.throwExceptionIfError();

        // 我的笔记
        List<Note> myNotes = myNotesEntry.getData();
        if (myNotes != null && myNotes.size() > 0) {
            for (Note note : myNotes) {
                note.setUid(String.valueOf(uid));
                note.setNoteType("MY_NOTE_TYPE");
                note.setQuestionId(questionId);
                note.setCourseId(courseId);
            }
            notes.addAll(myNotes);
        }

        BaseEntry<NoteListResult> otherNotesEntry = AppClient.INSTANCE.getApi().getOtherNotePage(courseId, questionId,
                startIndex, endIndex);
        otherNotesEntry.throwExceptionIfError();

        // A null data entry from the page request is treated as an empty page.
        List<Note> otherNotes = otherNotesEntry.getData() != null ? otherNotesEntry.getData().getNoteList() : null;
        if (otherNotes != null && otherNotes.size() > 0) {
            for (Note note : otherNotes) {
                note.setUid(String.valueOf(uid));
                note.setNoteType("OTHER_NOTE_TYPE");
                note.setQuestionId(questionId);
                note.setCourseId(courseId);
            }
            // The total count comes only from the other-notes page and stays 0 when that page is
            // empty. For example, one own note and a page of 10 with a total of 35 give a list of
            // 11 and a totalCount of 35.
            resultTotalCount = otherNotesEntry.getData().getTotalCount();
            notes.addAll(otherNotes);
        }

        if (notes != null && notes.size() > 0) {
            result = new NoteListResult();
            result.setNoteList((ArrayList<Note>) notes);
            result.setTotalCount(resultTotalCount);
        }

        return result;
    }

    /**
     * Picks a window around the current question in the list. For a size of 20: index 2 gives
     * [0,7), index 10 gives [7,13), and index 18 gives end 20, start 13, so [13,20). For a size of
     * 5 and index 4, it gives [0,5). An id missing from the list has index -1, which gives [0,
     * min(7, size)). It always returns null.
     */
    public static None prefetchQuestions(ArrayList<Integer> questionList, int currentQuestionId)
            throws BizException {
        if (questionList != null && questionList.size() > 0) {
            int startIndex = 0; //左闭右开
            int endIndex = 7;   ///抓取范围7 index: [0~6]   [startIndex  ~  endIndex) 周边题量，初始中间位置的前后各3题
            List<Integer> questions = new ArrayList<>();
            questions.addAll(questionList);
            int index = questions.indexOf(currentQuestionId);
            if ((index - (endIndex/2)) <= 0) {   //初始中间位置减三，算出从小于O的位置开始，即 startIndex 从0开始，
                startIndex = 0;

                if (endIndex > questions.size()) {   //基于[0~6]题量   实际大小超过末尾，则取实际大小len值以确保不溢出
                    endIndex = questions.size();
                }
            } else {   //点中的index 不在开头
                startIndex = index - (endIndex/2);   //初始中间位置减三
                endIndex = index + (endIndex/2);     //在开区间中 初始中间位置加三，基于[0~6]题量
                if (endIndex >= questions.size()) {      //超过尾部
                    endIndex = questions.size();

                    if (questions.size() - 7 < 0) {
                        startIndex = 0;
                    } else {
                        startIndex = questions.size() - 7;   // 就是减七，为了算出实际事 startIndex  基于[0~6]题量
                    }
                } else if (startIndex <= 0 && endIndex >= questions.size()) {   //在这不会走到
                    startIndex = 0;
                    endIndex = questions.size();
                }
            }

            List<Integer> waitingQuestionList = new ArrayList<>();
            waitingQuestionList.addAll(questions.subList(startIndex, endIndex));
            // Ids whose Question is already found locally are dropped, so only uncached questions
            // are requested.
            Iterator<Integer> iterator = waitingQuestionList.iterator();
            while (iterator.hasNext()) {
                Integer questionId = iterator.next();
                Question question = ExerciseDataManager.getQuestion(questionId);
                if (question != null) {
                    iterator.remove();
                }
            }
            if (waitingQuestionList != null && waitingQuestionList.size() > 0) {
                // Questions are fetched and saved before user answers are cached. A failure in
                // cacheUserAnswers still leaves the saved questions in place.
                fetchQuestions(waitingQuestionList);
                cacheUserAnswers(waitingQuestionList);
            }
        }

        return null;
    }

    /**
     * Sends one answers request per remaining serial id, each with a single-question list and the
     * fixed arguments true and 6. All requests finish before any answer is saved, so an error
     * entry saves nothing.
     */
    private static void cacheUserAnswers(List<Integer> questionIds) throws BizException {
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        List<LastSerialId> serialIds = fetchSerialIds(questionIds);
        if (serialIds != null && serialIds.size() > 0) {
            List<UserAnswer> userAnswerList = new ArrayList<>();
            for (LastSerialId item : serialIds) {
                List<Integer> list = new ArrayList<>();
                list.add(item.getQuestionId());
                BaseEntry<List<UserAnswer>> entry = AppClient.INSTANCE.getApi().getSerialUserAnswers(courseId,
                        item.getSerialId(), item.getType(), list, true, 6);
                entry.throwExceptionIfError();
                if (entry.getData() != null && entry.getData().size() > 0) {
                    userAnswerList.addAll(entry.getData());
                }
            }

            if (userAnswerList != null && userAnswerList.size() > 0) {
                // 增加用户答案状态的预处理
                AnswerStateUpdater.updateAnswerStates(userAnswerList);
                for (UserAnswer answer : userAnswerList) {
                    answer.save();
                }
            }
        }
    }

    /**
     * Both requests are checked before any question is saved. Each question gets the current uid
     * and its collect result, or -1 when the server returned none for it. If a question id appears
     * twice in the collect results, the later entry wins. It returns null and saves nothing when
     * the server returns no questions.
     */
    private static List<Question> fetchQuestions(List<Integer> questionIds) throws BizException {
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        BaseEntry<List<Question>> entry = AppClient.INSTANCE.getApi().getQuestionList(courseId, questionIds);
        entry.throwExceptionIfError();
        BaseEntry<List<CollectResult>> collectResultEntry = AppClient.INSTANCE.getApi().getCollectResults(
                courseId, questionIds);
        collectResultEntry.throwExceptionIfError();

        List<Question> questionList = entry.getData();
        if (questionList != null && questionList.size() > 0) {
            Map<Integer, Integer> collectResultMap = new HashMap<>();
            if (collectResultEntry.getData() != null && collectResultEntry.getData().size() > 0) {
                for (CollectResult item : collectResultEntry.getData()) {
                    collectResultMap.put(item.getQuestionId(), item.getResult());
                }
            }
            for (Question item : questionList) {
                item.setUid("" + AssistModule.INSTANCE.getUserState().getUserId());
                if (collectResultMap.get(item.getQuestionId()) != null) {
                    item.setCollectResult(collectResultMap.get(item.getQuestionId()));
                } else {
                    item.setCollectResult(-1);
                }
            }
            for (Question item : questionList) {
                item.save();
            }
            return questionList;
        }
        return null;
    }

    /**
     * Entries with a null or empty serial id are removed in place. The returned list may be null,
     * empty or shortened.
     */
    private static List<LastSerialId> fetchSerialIds(List<Integer> questionIds) throws BizException {
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        BaseEntry<List<LastSerialId>> entry = AppClient.INSTANCE.getApi().getLastSerialIds(courseId, questionIds);
        entry.throwExceptionIfError();
        List<LastSerialId> serialIds = entry.getData();
        if (serialIds != null && serialIds.size() > 0) {
            Iterator<LastSerialId> it = serialIds.iterator();
            while (it.hasNext()) {
                LastSerialId serialId = it.next();
                if (TextUtils.isEmpty(serialId.getSerialId())) {
                    it.remove();
                }
            }
        }
        return serialIds;
    }

    public static Question getQuestion(int questionId) throws BizException {
        Question question = ExerciseDataManager.getQuestion(questionId);
        if (question == null) {
            List<Integer> questionIds = new ArrayList<>();
            questionIds.add(questionId);
            // fetchQuestions returns null when the server returns nothing, and null is then
            // returned.
            List<Question> fetched = fetchQuestions(questionIds);
            if (fetched == null) {
                return null;
            }
            // Only one id was requested, so the first fetched element is taken as that question.
            // Its user answers are then cached.
            question = fetched.get(0);
            cacheUserAnswers(questionIds);
        }
        return question;
    }
}
