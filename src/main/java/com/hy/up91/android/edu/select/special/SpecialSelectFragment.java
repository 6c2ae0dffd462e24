package com.hy.up91.android.edu.select.special;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.impl.SpecialServiceImpl;
import com.hy.up91.android.edu.service.model.CoursePackage;
import com.hy.up91.android.edu.service.model.Special;
import com.nd.hy.android.commons.bus.EventBus2;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The special (exam subject) picker: lists the specials of the app's course packages; a pick
 * becomes the current special. When the picker closes, "SPECIAL_SELECT_PAGE_CLOSE" is posted.
 * Shown through {@code SpecialSelectFragment.instance.show(fragmentManager)}.
 */
public class SpecialSelectFragment extends DialogFragment {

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

    private final List<Special> specials = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
        loadSpecials();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.switch_special)
                .setAdapter(adapter, (dialog, which) -> {
                    Special special = specials.get(which);
                    SpecialRecord.INSTANCE.setCurrentSpecial(new SimpleSpecial(special.getPackageId(), special.getTitle()));
                })
                .create();
    }

    private void loadSpecials() {
        AppClient.getRxApi().getCoursePackagesAsync(0, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> {
                    CoursePackage coursePackage = entry.getDataOrError();
                    if (coursePackage == null || coursePackage.getSpecials() == null) {
                        return;
                    }
                    if (SpecialServiceImpl.isSupported()) {
                        SpecialServiceImpl.filterSpecials(coursePackage);
                    }
                    specials.clear();
                    titles.clear();
                    for (Special special : coursePackage.getSpecials()) {
                        specials.add(special);
                        titles.add(special.getTitle());
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus2.postEvent("SPECIAL_SELECT_PAGE_CLOSE");
    }
}
