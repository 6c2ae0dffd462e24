/*
 * Reads the user's noted questions from the server. One call returns a page of notes with category
 * data, and an optional second pass collects every noted question id across pages. Both methods
 * send the session's course id as the first argument and raise BizException on an error entry.
 */
package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.note.NoteQuestionList;
import com.hy.up91.android.edu.service.model.note.NoteWithCat;
import com.nd.hy.android.hermes.assist.AssistModule;

import java.util.ArrayList;
import java.util.List;

public class NoteService {

    public static NoteWithCat getNoteWithCat(final int courseId, final int categoryId,
                                             final int page, boolean queryIds, boolean isDesc, boolean random) throws BizException {
        final int userId = AssistModule.INSTANCE.getUserState().getCourseId();
        BaseEntry<NoteWithCat> entry = AppClient.INSTANCE.getApi().getNoteSearch(userId, courseId, categoryId,
                page, isDesc, random);
        entry.throwExceptionIfError();
        NoteWithCat noteWithCat = null;
        // A null payload returns null to the caller, and queryIds is then ignored.
        if (entry.getData() != null) {
            noteWithCat = entry.getData();
            // The id list is gathered without categoryId or page, so it covers the whole courseId;
            // an empty or null result skips setQuestionIds.
            if (queryIds) {
                List<Integer> ids = getNoteQuestionIds(courseId, isDesc, random);
                if (ids != null && ids.size() > 0) {
                    noteWithCat.setQuestionIds(ids);
                }
            }
        }
        return noteWithCat;
    }

    public static List<Integer> getNoteQuestionIds(final int courseId, boolean isDesc, boolean random) throws BizException {
        final int userId = AssistModule.INSTANCE.getUserState().getCourseId();
        List<Integer> ids = new ArrayList<>();
        int totalPage = 0;
        int page = 0;
        final int pageSize = 50;
        // Pages are zero-based and totalPage is the last page index, taken from totalCount on any
        // page that returns ids; e.g. totalCount 120 with pageSize 50 gives 119 / 50 = 2, so pages
        // 0, 1 and 2 are read. A total of 50 or less gives 0 and the loop stops after page 0, as
        // it does when the first page is empty.
        do {
            BaseEntry<NoteQuestionList> entry = AppClient.INSTANCE.getApi().getNoteQuestionIds(userId, courseId,
                    page, pageSize, isDesc, random);
            entry.throwExceptionIfError();

            if (entry.getData() != null) {
                NoteQuestionList noteQuestionList = entry.getData();
                if (noteQuestionList.getQuestionIds() != null && noteQuestionList.getQuestionIds().size() > 0) {
                    ids.addAll(noteQuestionList.getQuestionIds());
                    totalPage = (noteQuestionList.getTotalCount() - 1) / pageSize;
                }
            }
            page++;
        } while (totalPage > 0 && page <= totalPage);

        return ids;
    }
}
