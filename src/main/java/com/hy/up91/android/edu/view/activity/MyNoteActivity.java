/*
 * Reads the user's saved note filter from an ObjectCache, fetches the matching notes with catalogs
 * on an io thread, and shows the total count and the first-level catalog names. The loaded
 * NoteWithCat is kept in a field that both buttons depend on. The exercise button opens the noted
 * questions starting at the first id. The filter button opens the filter dialog on a deep copy of
 * the catalog names. loadNotes also receives the "my_note_select_condition_change" event, so a
 * changed condition reloads the screen.
 */
package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.up91.android.edu.model.MyNoteSelectionCondition;
import com.hy.up91.android.edu.service.model.note.CatalogName;
import com.hy.up91.android.edu.service.model.note.NoteWithCat;
import com.hy.up91.android.edu.service.remote.NoteService;
import com.hy.up91.android.edu.view.fragment.FilterMyNoteFragmentDialog;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's notes of the current course: how many questions carry notes and the catalogs they
 * fall under, filtered by FilterMyNoteFragmentDialog (catalog, note type); the button opens the
 * noted questions.
 */
public class MyNoteActivity extends BaseActivity {

    private TextView countView;
    private ListView catalogList;
    /**
     * This is null until the first load returns, and both buttons do nothing while it is null.
     */
    private NoteWithCat noteWithCat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_note;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.my_note));
        countView = findView(R.id.tv_note_count);
        catalogList = findView(R.id.lv_note_catalogs);
        View filter = findView(R.id.tv_header_right);
        filter.setVisibility(View.VISIBLE);
        filter.setOnClickListener(v -> openFilter());
        findView(R.id.btn_note_exercise).setOnClickListener(v -> {
            // The exercise starts at ids.get(0) and receives the whole list; a missing or empty
            // list opens nothing.
            List<Integer> ids = noteWithCat == null ? null : noteWithCat.getQuestionIds();
            if (ids != null && !ids.isEmpty()) {
                ExerciseNavigator.startMyNoteExercise(this, ids.get(0), ids, false);
            }
        });
        loadNotes();
    }

    /**
     * Besides the call from onCreateContent, the bus invokes this method when the named event is
     * posted.
     */
    @ReceiveEvents(name = "my_note_select_condition_change")
    private void loadNotes() {
        // The key is "MY_NOTE_SELECTION_CONDITION" + userId + "_" + courseId, so user 123 in
        // course 45 reads "MY_NOTE_SELECTION_CONDITION123_45". Each user and course pair keeps its
        // own filter, and a fresh default condition is used when none is stored.
        MyNoteSelectionCondition condition = new ObjectCache<String, MyNoteSelectionCondition>(AppContextHolder.getContext(),
                "MY_NOTE_SELECTION_CONDITION", MyNoteSelectionCondition.class)
                .get("MY_NOTE_SELECTION_CONDITION" + AssistModule.INSTANCE.getUserState().getUserId() + "_"
                        + AssistModule.INSTANCE.getUserState().getCourseId(), new MyNoteSelectionCondition());
        final int catalogId = condition.getCatalogId();
        // The last two flags come from noteType: 2 gives (true, false), 0 gives (false, true), and
        // 1 gives (false, false).
        final int noteType = condition.getNoteType();
        // note type 1 my notes, 2 the notes I liked, 0 both
        Observable.fromCallable(() -> NoteService.getNoteWithCat(catalogId, 0, 20, true, noteType == 2, noteType == 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotes, throwable -> showToast(throwable.getMessage()));
    }

    private void showNotes(NoteWithCat notes) {
        // The result is stored even when null, which disables both buttons again.
        noteWithCat = notes;
        // A null result shows a count of 0.
        countView.setText(getString(R.string.note_count, notes == null ? 0 : notes.getTotalCount()));
        List<String> names = new ArrayList<>();
        // If any link in the chain (notes, catalog name, first list) is missing, an empty adapter
        // is set.
        if (notes != null && notes.getCatalogName() != null && notes.getCatalogName().getFirstCatalogNameList() != null) {
            for (CatalogName.CatalogNameItem item : notes.getCatalogName().getFirstCatalogNameList()) {
                names.add(item.getCatalogName());
            }
        }
        // A new adapter is built on every load instead of updating the old one.
        catalogList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void openFilter() {
        // There is nothing to filter until a load has returned catalog names.
        if (noteWithCat == null || noteWithCat.getCatalogName() == null) {
            return;
        }
        // the dialog adds its "全部" items to the lists it is given: it gets a copy
        final Bundle args = new Bundle();
        // The dialog reads the catalogs from the "CATALOG_NAME" argument.
        args.putSerializable("CATALOG_NAME", copy(noteWithCat.getCatalogName()));
        // DialogHelper is given a factory for the dialog and the dialog's TAG.
        DialogHelper.show(this, () -> FilterMyNoteFragmentDialog.newInstance(args), FilterMyNoteFragmentDialog.TAG);
    }

    /**
     * Deep-copies by a Java serialization round trip in memory, so CatalogName and every object it
     * holds must be Serializable.
     */
    private static CatalogName copy(CatalogName catalogName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(catalogName);
            out.close();
            return (CatalogName) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            // Any serialization or class-loading failure is rethrown unchecked, so it propagates
            // out of the filter click.
            throw new IllegalStateException(e);
        }
    }
}
