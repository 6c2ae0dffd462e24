/*
 * Loads one course package by id and type through CoursePackageService. execute forwards to
 * getCoursePackage, so the action's result is whatever that service returns.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.model.CoursePackage;
import com.hy.up91.android.edu.service.remote.CoursePackageService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CoursePackageAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return getCoursePackage();
    }

    /**
     * execute returns this value as Serializable, so CoursePackage must implement Serializable for
     * this class to compile.
     */
    public CoursePackage getCoursePackage() throws Exception {
        return CoursePackageService.getCoursePackage(coursePackageId, packageType);
    }

    /**
     * Both default to 0 with the no-argument constructor and are passed to the service unchanged.
     */
    private int coursePackageId;
    private int packageType;

    public CoursePackageAction() {

    }

    public CoursePackageAction(int coursePackageId, int packageType) {
        this.coursePackageId = coursePackageId;
        this.packageType = packageType;
    }
}
