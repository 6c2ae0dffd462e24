/*
 * Fetches a page of course packages, may narrow them to a fixed set of package ids, saves the
 * result locally and emits it. detectMode sets the shared static mode from
 * AppConfig.isOfflineEnabled and the app's package name. fetchSpecials calls detectMode and, when
 * the result is not -1, calls filterSpecials, which reads the static field to decide which package
 * ids to keep. filterSpecials therefore depends on detectMode having set mode first. isSupported
 * runs the same detection for other callers.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.hy.up91.android.edu.service.model.CoursePackage;
import com.hy.up91.android.edu.service.model.Special;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.assist.util.AppInfo;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SpecialServiceImpl extends BaseServiceImpl implements ApiServiceHolder.SpecialListApi {
    /**
     * This field is static and shared by every instance. It starts at -1, and detectMode only ever
     * assigns 0 to 3, so once set it never goes back to -1 while the process runs.
     */
    private static int mode = -1;

    @Override
    public Observable<List<Special>> fetchSpecials(final int pageNum, final int pageSize) {
        return getEduApi().getCoursePackagesAsync(pageNum, pageSize).flatMap(new Func1<BaseEntry<CoursePackage>, Observable<List<Special>>>() {
            @Override
            public Observable<List<Special>> call(BaseEntry<CoursePackage> coursePackageBaseEntry) {
                CoursePackage cp = coursePackageBaseEntry.getDataOrError();
                List<Special> specialList = new ArrayList<>();
                if (cp != null) {
                    // This local shadows the static field. filterSpecials reads the field, which
                    // the detectMode call has just updated.
                    int mode = detectMode();
                    if (mode != -1) {
                        filterSpecials(cp);
                    }
                    specialList.addAll(cp.getSpecials());
                }
                // An empty QueryCondition is passed, so unlike CourseServiceImpl the replacement
                // is not limited to one user. It also runs with an empty list when cp is null.
                QueryCondition condition = new QueryCondition();
                new ModelReplacer<>(Special.class, condition.getWhere(), condition.getWhereArgs()).replace(specialList);
                return Observable.just(specialList);
            }
        });
    }

    /**
     * Rebuilds the list, keeping only specials whose package id is listed for the current mode;
     * for example, mode 3 keeps ids 137 and 12 and drops the rest. Any other mode value matches no
     * branch, so every special is dropped. A null or empty list is left unchanged.
     */
    public static void filterSpecials(CoursePackage cp) {
        List<Special> specials = cp.getSpecials();
        if (specials != null && specials.size() > 0) {
            List<Special> newspecials = new ArrayList<>();
            for (Special s : specials) {
                int packageId = s.getPackageId();
                if (mode == 3) {
                    switch (packageId) {
                        case 137:
                            newspecials.add(s);
                            // The continue right after each add means a special is added at most
                            // once.
                            continue;
                        case 12:
                            newspecials.add(s);
                            continue;
                    }
                } else if (mode == 0) {
                    switch (packageId) {
                        case 17:
                            newspecials.add(s);
                            continue;
                        case 18:
                            newspecials.add(s);
                            continue;
                        case 3:
                            newspecials.add(s);
                            continue;
                        case 71:
                            newspecials.add(s);
                            continue;
                    }
                } else if (mode == 1) {
                    switch (packageId) {
                        case 144:
                            newspecials.add(s);
                            continue;
                        case 143:
                            newspecials.add(s);
                            continue;
                        case 138:
                            newspecials.add(s);
                            continue;
                        case 147:
                            newspecials.add(s);
                            continue;
                    }
                } else if (mode == 2) {
                    switch (packageId) {
                        case 118:
                            newspecials.add(s);
                            continue;
                        case 137:
                            newspecials.add(s);
                            continue;
                        case 12:
                            newspecials.add(s);
                            continue;
                    }
                }
            }
            // The filtered list replaces the package's list on cp itself.
            cp.setSpecials(newspecials);
        }
    }

    /**
     * The offline flag sets mode 0, but a matching package name checked afterwards overrides it.
     * For example, offline enabled plus a name that starts with the first prefix gives 1. If no
     * name matches and offline is off, the previous value of mode is returned.
     */
    private static int detectMode() {
        if (AppConfig.isOfflineEnabled) {
            mode = 0;
        }
        String packageName = AppInfo.getPackageName(AppContextHolder.getContext());
        if (packageName.startsWith("com.up91.androidhd.c6")) {
            mode = 1;
        } else if (packageName.equals("com.hy.up91.android.edu.p118") || packageName.equals("com.up591.android")) {
            mode = 2;
        } else if (packageName.equals("com.nd.up91.p137")) {
            mode = 3;
        }
        return mode;
    }

    /**
     * Returns true once any mode is detected. Calling it also updates the static mode that
     * filterSpecials reads.
     */
    public static boolean isSupported() {
        return detectMode() != -1;
    }
}
