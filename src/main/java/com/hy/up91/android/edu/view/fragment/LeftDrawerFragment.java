/*
 * Shows a dialog listing the courses of the session's current special. initialize sets the title
 * from SpecialRecord and binds a BankCourseAdapter over the courses list. It then calls
 * loadCourses, which fetches on an io thread and refills that list on the main thread. A pick
 * comes back through onBankCourseSelected. That method makes the course current, tells the host
 * activity if it implements SpecialChangeListener, and closes the dialog.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hy.up91.android.edu.select.CourseSelector;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.select.bank.BankCourseAdapter;
import com.hy.up91.android.edu.select.bank.BankCourseListener;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.base.EduBaseFragmentDialog;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The course switcher of the current special (shown as the dialog "special_list_dialog"): lists
 * the special's courses (question banks), marks the current one, and on a pick makes it the
 * current course and tells the host screen.
 */
public class LeftDrawerFragment extends EduBaseFragmentDialog implements BankCourseListener {

    /** The host screen refreshes what depends on the current course. */
    public interface SpecialChangeListener {
        void onSpecialChanged();
    }

    /** One row of the switcher: a course and its title. */
    public static class DrawerItem {
        private final Course course;

        public DrawerItem(Course course) {
            this.course = course;
        }

        public Course getCourse() {
            return course;
        }

        @Override
        public String toString() {
            // The check mark is worked out on every call, so a row's text follows the current
            // course without rebuilding the item. When there is no current course, no row is
            // marked.
            Course current = UserStudyRecord.getCurrentCourse();
            // Courses are matched by id, not by object identity.
            boolean isCurrent = current != null && current.getCourseId() == course.getCourseId();
            return (isCurrent ? "✓ " : "") + course.getTitle();
        }
    }

    private final List<Course> courses = new ArrayList<>();
    private BankCourseAdapter adapter;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_left_drawer;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        titleView = findView(R.id.tv_drawer_title);
        SimpleSpecial special = SpecialRecord.INSTANCE.getCurrentSpecial();
        // When there is no current special, the title falls back to the generic switch text.
        titleView.setText(special == null ? getString(R.string.switch_special) : special.getTitle());
        RecyclerView listView = findView(R.id.rv_drawer_courses);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BankCourseAdapter(getActivity(), courses);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        loadCourses();
    }

    private void loadCourses() {
        int specialId = AssistSession.getInstance().getStatus();
        // A status of 0 leaves the list empty and sends no request.
        if (specialId == 0) {
            return;
        }
        getService().getCourseListApi().fetchCourses(specialId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The list is cleared before it is refilled, so a repeated load does not
                    // duplicate rows. A failed request leaves the earlier rows in place and shows
                    // the error message.
                    courses.clear();
                    courses.addAll(list);
                    adapter.notifyDataSetChanged();
                }, throwable -> showToast(throwable.getMessage()));
    }

    @Override
    public void onBankCourseSelected(Course course) {
        CourseSelector.INSTANCE.selectCourse(course, false);
        // If the host does not implement the listener it is skipped, but the course is still
        // selected.
        if (getActivity() instanceof SpecialChangeListener) {
            ((SpecialChangeListener) getActivity()).onSpecialChanged();
        }
        // The dismiss is allowed to lose state so it still goes through after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }
}
