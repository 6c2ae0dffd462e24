/*
 * Callback interface whose single method receives a list of Chapter models.
 */
package com.nd.android.lesson.view.chapter;

import com.nd.android.lesson.model.Chapter;

import java.util.List;

public interface ChapterCallback {

    void onChaptersLoaded(List<Chapter> chapters);

}
