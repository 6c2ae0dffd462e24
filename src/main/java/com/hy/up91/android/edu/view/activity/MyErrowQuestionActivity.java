/*
 * One request fetches the tree from catalog 0 down DEPTH levels. prepare stamps every node with
 * its place in the tree, roots holds the top-level nodes, and showRows flattens the expanded ones
 * into rows for the adapter. Expanding and collapsing only flip a flag and redraw, because the
 * children came with the first load. The practice button takes the points that follow a node from
 * the tree itself, not from the visible rows.
 */
package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.callback.SpreadDataCallback;
import com.hy.up91.android.edu.view.widget.ErrowKnowledgeItemView;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.up591.android.R;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's wrong questions of the current course: the knowledge points they fall under as a tree
 * (EduApi.getSpreadQuestions), each with its spread of wrong-question types; a row opens its
 * wrong-question practice, moving on through the knowledge points that follow it.
 */
public class MyErrowQuestionActivity extends BaseActivity implements SpreadDataCallback,
        ErrowKnowledgeItemView.ExpandStateListener {

    /** The levels of the catalog tree that one request brings. */
    private static final int DEPTH = 3;

    private final List<ErrowQuestionKnowledge> roots = new ArrayList<>();
    private final List<ErrowQuestionKnowledge> rows = new ArrayList<>();
    private final KnowledgeAdapter adapter = new KnowledgeAdapter();
    private TextView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_knowledge_tree;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        initHeader();
        setHeaderTitle(getString(R.string.my_errow_question));
        Course course = UserStudyRecord.getCurrentCourse();
        TextView content = findView(R.id.tv_content);
        content.setText(course == null ? "" : course.getTitle());
        emptyView = findView(R.id.tv_empty);
        ListView listView = findView(R.id.lv_knowledge);
        listView.setAdapter(adapter);
        if (course != null) {
            // Without a current course nothing is requested and the list stays empty.
            loadSpread(course.getCourseId());
        }
    }

    private void loadSpread(int courseId) {
        // Catalog 0 asks for the top of the tree; the response is a single node whose children are
        // the top-level knowledge points.
        AppClient.getRxApi().getSpreadQuestions(courseId, 0, DEPTH)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> {
                    ErrowQuestionKnowledge root = entry.getDataOrError();
                    roots.clear();
                    if (root != null && root.getChildren() != null) {
                        for (ErrowQuestionKnowledge node : root.getChildren()) {
                            // The returned node itself is not shown: each of its children becomes
                            // a level 1 row with parent 0 and is its own top parent.
                            prepare(node, 1, 0, node.getCatalogId());
                            roots.add(node);
                        }
                    }
                    showRows();
                }, throwable -> {
                    emptyView.setText(R.string.my_errow_question_load_failed);
                    emptyView.setVisibility(View.VISIBLE);
                });
    }

    /** Fills in the tree position the rows are drawn by (level, parent, top parent). */
    private static void prepare(ErrowQuestionKnowledge node, int level, int parentId, int topParentId) {
        node.setLevel(level);
        node.setParentId(parentId);
        node.setTopParentId(topParentId);
        // A node stays expandable only if it already was and it has at least one child; e.g. a
        // flagged node with an empty child list becomes not expandable.
        node.setExpandAble(node.isExpandAble() && node.getChildren() != null && !node.getChildren().isEmpty());
        if (node.getChildren() != null) {
            for (ErrowQuestionKnowledge child : node.getChildren()) {
                // Children are one level deeper, take this node as parent and keep the same top
                // parent.
                prepare(child, level + 1, node.getCatalogId(), topParentId);
            }
        }
    }

    private void showRows() {
        rows.clear();
        for (ErrowQuestionKnowledge root : roots) {
            addRows(root);
        }
        // a row followed by a deeper one keeps the card open under it
        for (int i = 0; i < rows.size(); i++) {
            // E.g. levels 1, 2, 2, 1 give background types 2, 2, 0, 0.
            boolean open = i + 1 < rows.size() && rows.get(i + 1).getLevel() > 1;
            rows.get(i).setBackgroupType(open ? 2 : 0);
        }
        emptyView.setText(R.string.my_errow_question_empty);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void addRows(ErrowQuestionKnowledge node) {
        rows.add(node);
        // Children show only under expanded nodes, right after their parent.
        if (node.isExpanded() && node.getChildren() != null) {
            for (ErrowQuestionKnowledge child : node.getChildren()) {
                addRows(child);
            }
        }
    }

    @Override
    public void onKnowledgeClicked(ErrowQuestionKnowledge knowledge) {
        // No request is needed: the children came with the DEPTH-level load.
        knowledge.setIsExpanded(!knowledge.isExpanded());
        showRows();
    }

    /** Opens the practice of a knowledge point; the points after it under the same parent come next. */
    @Override
    public void onErrorKnowledge(ErrowQuestionKnowledge knowledge) {
        List<ErrowQuestionKnowledge> next = new ArrayList<>();
        // Siblings are taken from the tree, so the result does not depend on which rows are
        // expanded.
        List<ErrowQuestionKnowledge> siblings = siblingsOf(knowledge, roots);
        // indexOf gives -1 for a node not found, which makes i 0, and the i > 0 check leaves next
        // empty; e.g. siblings A, B, C and a click on B give next = [C].
        for (int i = siblings.indexOf(knowledge) + 1; i > 0 && i < siblings.size(); i++) {
            next.add(siblings.get(i));
        }
        knowledge.setNodeLevelData(next);
        ExerciseNavigator.startErrorQuestionExercise(this, knowledge);
    }

    private static List<ErrowQuestionKnowledge> siblingsOf(ErrowQuestionKnowledge knowledge, List<ErrowQuestionKnowledge> level) {
        // The search is depth first, and the first level that contains the node is its sibling
        // list.
        if (level.contains(knowledge)) {
            return level;
        }
        for (ErrowQuestionKnowledge node : level) {
            if (node.getChildren() != null) {
                List<ErrowQuestionKnowledge> found = siblingsOf(knowledge, node.getChildren());
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        // Empty means not found under this level; the caller keeps searching, and at the top it
        // leaves next empty.
        return new ArrayList<>();
    }

    /**
     * Required by SpreadDataCallback; this screen does nothing with spread data.
     */
    @Override
    public void onAnswerSpread(AnswerSpreadData spreadData) {
    }

    private class KnowledgeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public ErrowQuestionKnowledge getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return rows.get(position).getCatalogId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrowKnowledgeItemView view = (ErrowKnowledgeItemView) convertView;
            if (view == null) {
                view = new ErrowKnowledgeItemView(MyErrowQuestionActivity.this);
                view.setItemExpandStateListener(MyErrowQuestionActivity.this);
                // The activity receives both the expand clicks and the practice clicks of every
                // row.
                view.setItemRightButtonClickListener(MyErrowQuestionActivity.this);
            }
            view.bindData(rows.get(position), position == 0);
            return view;
        }
    }
}
