/*
 * Passes a log message only when its level is in a configured list, which is set from a
 * comma-separated string of level names; decide runs only when the inherited accept flag is on.
 */
package com.nd.hy.android.logger.core.filter;

import com.nd.hy.android.logger.core.Level;
import com.nd.hy.android.logger.core.LogMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * this filter is to determine which level the log is that is support write to
 * where
 */
public class LevelMatchFilter extends AbstractFilter {

    private Level[] levels;

    @Override
    public int decide(LogMessage eventObject) {
        // With no levels configured, all messages pass; this includes the case where no name given
        // to setLevels resolved.
        if (levels == null || levels.length == 0) {
            return AbstractFilter.ALLOW;
        }
        for (Level level : levels) {
            if (level.equals(eventObject.getLevel())) {
                return AbstractFilter.ALLOW;
            }
        }
        return AbstractFilter.DENY;
    }

    public Level[] getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        if (levels == null || "".equals(levels.trim())) {
            return;
        }
        // For example " INFO, ERROR " trims and splits to "INFO" and " ERROR", and each is trimmed
        // again before lookup; a name for which Level.getLevel returns null is dropped.
        String[] levelArr = levels.trim().split(",");
        // A lone "," splits to an empty array and leaves the previous levels unchanged, as null or
        // blank input also does.
        if (levelArr.length == 0) {
            return;
        }
        int len = levelArr.length;

        List<Level> levelList = new LinkedList<Level>();
        for (int i = 0; i < len; i++) {
            Level level = Level.getLevel(levelArr[i].trim());
            if (level != null) {
                levelList.add(level);
            }
        }
        this.levels = new Level[levelList.size()];
        levelList.toArray(this.levels);
    }

}
