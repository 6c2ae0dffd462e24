/*
 * Builds a dialog with two lists over one shared groups list: group titles in one and each group's
 * specials in the other. onCreateDialog gives both adapters the still-empty list and starts
 * loadGroups. loadGroups fetches the groups off the main thread and, back on it, refills the list,
 * marks the current special and group, and refreshes both adapters. A title tap scrolls the
 * specials list to that group, and picking a special stores it as current and dismisses the
 * dialog. Each dismissal posts the close event.
 */
package com.hy.up91.android.edu.select.special;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.service.api.AppClient;
import com.nd.hy.android.commons.bus.EventBus2;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The special (exam subject) picker: the site map's groups of specials (GET /home/sitemap), their
 * titles on the left (SpecialGroupAdapter2; a tap brings the group into view), each group's specials
 * on the right (SpecialGroupAdapter, SpecialOptionAdapter); a pick becomes the current special. When
 * the picker closes, "SPECIAL_SELECT_PAGE_CLOSE" is posted.
 * Shown through {@code SpecialSelectFragment.instance.show(fragmentManager)}.
 */
public class SpecialSelectFragment extends DialogFragment implements SpecialSelectListener,
        SpecialGroupAdapter2.OnItemSelectedListener {

    public static final String TAG = "SpecialSelectFragment";

    /** Shows a new picker. */
    public static final Launcher instance = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public void show(FragmentManager fragmentManager) {
            new SpecialSelectFragment().show(fragmentManager, TAG);
        }
    }

    /**
     * Both adapters are given this same instance, and it is refilled in place rather than
     * replaced, so both see the new data after notifyDataSetChanged.
     */
    private final List<SpecialGroup> groups = new ArrayList<>();
    private RecyclerView typesView;
    private RecyclerView groupsView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_special_select, null);
        typesView = view.findViewById(R.id.rv_special_types);
        typesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This fragment is the listener of both adapters: title taps come back to onItemSelected,
        // and special picks to onSpecialSelected.
        typesView.setAdapter(new SpecialGroupAdapter2(getActivity(), groups, this));
        groupsView = view.findViewById(R.id.rv_special_groups);
        groupsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupsView.setAdapter(new SpecialGroupAdapter(getActivity(), groups, this));
        loadGroups();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.switch_special)
                .setView(view)
                .create();
    }

    private void loadGroups() {
        // The request runs on the io scheduler and delivers on the main thread, where the list and
        // adapters are touched. The error handler does nothing, so a failed load leaves the lists
        // as they were.
        AppClient.getRxApi().getSpecialGroups(AppConfig.productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // the current special is checked, and its group is the current one (else the first)
                    SimpleSpecial current = SpecialRecord.INSTANCE.getCurrentSpecial();
                    groups.clear();
                    for (SpecialGroup group : list) {
                        // A group with a null specials list is walked as empty, so it is still
                        // added, with nothing checked.
                        for (SimpleSpecial special : group.getSimpleSpecials() == null
                                ? new ArrayList<SimpleSpecial>() : group.getSimpleSpecials()) {
                            special.setCurrentSpecial(current != null && current.getId() == special.getId());
                            // A group becomes current once any of its specials matches, and a flag
                            // that was already true is kept. For example, with current id 7, a
                            // group holding specials 3 and 7 ends up current.
                            group.setCurrent(group.isCurrent() || special.isCurrentSpecial());
                        }
                        groups.add(group);
                    }
                    // With no current special, the first group is marked instead; if there is a
                    // current special but it matches none of the groups, no group is marked.
                    if (!groups.isEmpty() && current == null) {
                        groups.get(0).setCurrent(true);
                    }
                    typesView.getAdapter().notifyDataSetChanged();
                    groupsView.getAdapter().notifyDataSetChanged();
                }, throwable -> {
                });
    }

    /**
     * Offset 0 brings the chosen position to the top of the specials list.
     */
    @Override
    public void onItemSelected(int position) {
        ((LinearLayoutManager) groupsView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onSpecialSelected(SimpleSpecial special) {
        // A fresh SimpleSpecial holding only the id and title is stored, so the list item's
        // checked flag is not carried into the record.
        SpecialRecord.INSTANCE.setCurrentSpecial(new SimpleSpecial(special.getId(), special.getTitle()));
        // dismissAllowingStateLoss lets a pick close the dialog even after the activity has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, whether it comes from a pick or from the user closing the
        // dialog.
        EventBus2.postEvent("SPECIAL_SELECT_PAGE_CLOSE");
    }
}
