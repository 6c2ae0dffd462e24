/*
 * The tree lives in two lists: roots holds the top-level catalogs, with children hung on their
 * parent nodes as they load, and rows is the flat, depth-first list of what is visible, rebuilt by
 * showRows after every load or collapse and read by the adapter. Expanding a row fetches its
 * children from the server each time, while collapsing only hides them. Picking a level in the
 * popup sets markResult and reloads from the top, and a response is dropped if the filter changed
 * while it was pending. The bus listener registered in onCreateContent is removed in onDestroy.
 */
package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hy.up91.android.edu.action.CollectCatalogueAction;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.widget.CollectCatalogueItemView;
import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up591.android.R;
import com.up91.android.exercise.service.model.CollectCataloge;
import com.up91.android.exercise.view.adapter.CollectionLevelAdapter;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's collected questions of the current course: the catalogs they are collected under
 * (EduApi.getCatalogStats), one level at a time as the user expands them, filtered by the level of
 * the collection (all or one of question_collect); a row opens its collected-question practice,
 * whose favourite changes (UPDATE_COLLECTION) load the catalogs again.
 */
public class MyCollectionActivity extends BaseActivity implements CollectCatalogueItemView.CatalogueItemListener,
        BusEventListener<Object> {

    /**
     * Top-level catalogs of the current filter; their loaded children hang below them, not in this
     * list.
     */
    private final List<CollectCataloge> roots = new ArrayList<>();
    /**
     * Derived from roots by showRows; the adapter and onExerciseClicked take positions from it.
     */
    private final List<CollectCataloge> rows = new ArrayList<>();
    private final CatalogueAdapter adapter = new CatalogueAdapter();
    /**
     * Popup labels: index 0 is the all entry, then the collect levels, so a label's index equals
     * its markResult value.
     */
    private List<String> levels;
    /** 0 all, else the level's result (its position in question_collect). */
    private int markResult;
    private TextView levelView;
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_knowledge_tree;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.my_collection));
        Course course = UserStudyRecord.getCurrentCourse();
        TextView content = findView(R.id.tv_content);
        content.setText(course == null ? "" : course.getTitle());
        levels = new ArrayList<>();
        levels.add(getString(R.string.my_collection_all_levels));
        // question_collect: a result's row at its own index (0 unsorted, 1 to 3 the levels), the last one cancels
        List<String> results = Arrays.asList(getResources().getStringArray(com.up91.android.exercise.R.array.question_collect));
        // subList(1, size - 1) drops the unsorted entry at 0 and the cancel entry at the end; e.g.
        // five entries keep indices 1 to 3, which land at positions 1 to 3 of levels, matching
        // their results.
        levels.addAll(results.subList(1, results.size() - 1));
        levelView = findView(R.id.tv_level);
        levelView.setVisibility(View.VISIBLE);
        levelView.setText(levels.get(0));
        levelView.setOnClickListener(v -> showLevels());
        emptyView = findView(R.id.tv_empty);
        ListView listView = findView(R.id.lv_knowledge);
        listView.setAdapter(adapter);
        // A null parent asks for catalog 0, the top level.
        loadCatalogues(null);
        EventBus2.registerListener(this, "UPDATE_COLLECTION");
    }

    @Override
    public void onEvent(String eventType, Object param) {
        // Any event of the registered type reloads only the top level at the current filter; the
        // new roots carry no loaded children, so every branch shows collapsed again.
        loadCatalogues(null);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreateContent, so the bus stops calling this activity once
        // it is gone.
        EventBus2.unregisterListener(this);
        super.onDestroy();
    }

    private void showLevels() {
        ListView levelList = new ListView(this);
        CollectionLevelAdapter levelAdapter = new CollectionLevelAdapter(this, levels);
        // Highlighting by markResult works because the labels' indices equal the result values.
        levelAdapter.setSelectedItem(markResult);
        levelList.setAdapter(levelAdapter);
        levelList.setBackgroundResource(android.R.color.white); // a popup has no background of its own: the rows below would show through
        // As wide as the level label it drops down from.
        final PopupWindow popup = new PopupWindow(levelList, levelView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        levelList.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            markResult = position;
            levelView.setText(levels.get(position));
            // roots is cleared before the reload, but rows and the list keep showing the old
            // filter until the response arrives and showRows runs.
            roots.clear();
            loadCatalogues(null);
        });
        popup.showAsDropDown(levelView);
    }

    /** The catalogs under a parent (null: the top level) at the current level filter. */
    private void loadCatalogues(final CollectCataloge parent) {
        // Captured so the callback can tell whether the filter changed while the request was
        // pending.
        final int filter = markResult;
        executeRequest(new CollectCatalogueAction(parent == null ? 0 : parent.getCatalogId(), filter),
                new RequestCallback<ArrayList<CollectCataloge>>() {
                    @Override
                    public void onSuccess(ArrayList<CollectCataloge> catalogues) {
                        // A response for an older filter is dropped, e.g. the user picks level 2
                        // while the all-levels load (filter 0) is still pending, and that load's
                        // result is ignored.
                        if (filter != markResult) {
                            return;
                        }
                        // A null result counts as no catalogs.
                        List<CollectCataloge> list = catalogues == null ? new ArrayList<CollectCataloge>() : catalogues;
                        for (CollectCataloge c : list) {
                            c.setMarkResult(filter);
                            // Levels count from 1 at the top, each child one deeper than its
                            // parent, and topParentId carries the top-level ancestor's id down
                            // every branch.
                            c.setLevel(parent == null ? 1 : parent.getLevel() + 1);
                            c.setParentId(parent == null ? 0 : parent.getCatalogId());
                            c.setTopParentId(parent == null ? c.getCatalogId() : parent.getTopParentId());
                        }
                        if (parent == null) {
                            roots.clear();
                            roots.addAll(list);
                        } else {
                            // The new children replace any loaded before, so each expand shows
                            // fresh data.
                            parent.setChildren(list);
                            parent.setIsExpanded(true);
                        }
                        showRows();
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider messageProvider) {
                        // The tree is left as it was; only the failure text is shown.
                        emptyView.setText(R.string.my_collection_load_failed);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showRows() {
        rows.clear();
        for (CollectCataloge root : roots) {
            addRows(root);
        }
        for (int i = 0; i < rows.size(); i++) {
            // A row gets background type 2 when a next row exists and is below the top level, else
            // 0; e.g. levels 1, 2, 2, 1 give 2, 2, 0, 0.
            boolean open = i + 1 < rows.size() && rows.get(i + 1).getLevel() > 1;
            rows.get(i).setBackgroupType(open ? 2 : 0);
        }
        // Set again on every redraw, since a failed load may have left the failure text in this
        // view.
        emptyView.setText(R.string.my_collection_empty);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void addRows(CollectCataloge node) {
        rows.add(node);
        // Depth first: a node's children come right after it, and only while it is expanded.
        if (node.isExpanded() && node.getChildren() != null) {
            for (CollectCataloge child : node.getChildren()) {
                addRows(child);
            }
        }
    }

    @Override
    public void onExpandChanged(CollectCataloge collectCatalogue) {
        // Collapsing is local; expanding always goes to the server through loadCatalogues.
        if (collectCatalogue.isExpanded()) {
            collectCatalogue.setIsExpanded(false);
            showRows();
        } else {
            loadCatalogues(collectCatalogue);
        }
    }

    /** Opens the practice of a catalog; the catalogs after it on the same level come next. */
    @Override
    public void onExerciseClicked(CollectCataloge collectCatalogue) {
        List<CollectCataloge> next = new ArrayList<>();
        // indexOf gives -1 for a row that is not shown, so i starts at 0 and the i > 0 check skips
        // the loop. The scan stops at the first shallower row, the end of the parent's branch, and
        // keeps only rows with the same parent; e.g. rows A, A1, A1a, A2, B with a click on A1
        // give next = [A2].
        for (int i = rows.indexOf(collectCatalogue) + 1; i > 0 && i < rows.size(); i++) {
            if (rows.get(i).getLevel() < collectCatalogue.getLevel()) {
                break;
            }
            if (rows.get(i).getParentId() == collectCatalogue.getParentId()) {
                next.add(rows.get(i));
            }
        }
        collectCatalogue.setNodeLevelData(next);
        ExerciseNavigator.startCollectExercise(this, collectCatalogue);
    }

    private class CatalogueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public CollectCataloge getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The catalog id doubles as the row id.
            return rows.get(position).getCatalogId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so the listener is attached only when a view is first made;
            // setNodeData rebinds the row every time.
            CollectCatalogueItemView view = (CollectCatalogueItemView) convertView;
            if (view == null) {
                view = new CollectCatalogueItemView(MyCollectionActivity.this);
                view.setItemExpandStateListener(MyCollectionActivity.this);
            }
            view.setNodeData(rows.get(position));
            return view;
        }
    }
}
