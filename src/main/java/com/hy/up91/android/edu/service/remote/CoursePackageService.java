package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.model.CoursePackage;
import com.nd.hy.android.hermes.assist.base.BizException;

/**
 * One page of the course packages (specials) the app offers (GET /special/list).
 */
public class CoursePackageService extends ApiProvider {
    public static CoursePackage getCoursePackage(int pageIndex, int pageSize) throws BizException {
        BaseEntry<CoursePackage> entry = getApi().getCoursePackages(pageIndex, pageSize);
        entry.throwExceptionIfError();
        return entry.getData();
    }
}
