/*
 * Wraps a list of course modules and finds a module of a given subclass by scanning the list in
 * order.
 */
package com.hy.up91.android.edu.service.model.module;

import java.io.Serializable;
import java.util.List;

public class CourseModules implements Serializable, Cloneable {
    private List<CourseModule> modules;

    public CourseModules(List<CourseModule> modules) {
        this.modules = modules;
    }

    /**
     * A null list passed to the constructor makes this and every lookup throw
     * NullPointerException.
     */
    public int getCount() {
        return modules.size();
    }

    /**
     * Returns the first ModuleRace in list order, or null when there is none; later matches are
     * never reached.
     */
    public CourseModule getRace() {
        for (CourseModule module: modules) {
            if (module instanceof ModuleRace) {
                return module;
            }
        }

        return null;
    }

    public CourseModule getChapter() {
        for (CourseModule module: modules) {
            if (module instanceof Chapter) {
                return module;
            }
        }

        return null;
    }

    public CourseModule getSimulate() {
        for (CourseModule module: modules) {
            if (module instanceof Simulate) {
                return module;
            }
        }

        return null;
    }

    public List<CourseModule> getModules() {
        return this.modules;
    }
}
