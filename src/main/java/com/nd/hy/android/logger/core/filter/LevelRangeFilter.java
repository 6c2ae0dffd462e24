/*
 * Passes a log message whose level lies between levelMin and levelMax inclusive, as ordered by
 * Level.compare; both bounds are set from level names through Level.getLevel.
 */
package com.nd.hy.android.logger.core.filter;

import com.nd.hy.android.logger.core.Level;
import com.nd.hy.android.logger.core.LogMessage;

/**
 *
 * 控制日志输出的级别的范围过滤
 */
public class LevelRangeFilter extends AbstractFilter {

    private Level levelMin;

    private Level levelMax;

    @Override
    public int decide(LogMessage eventObject) {
        // If either bound is null, the range is open and every message passes.
        if (levelMin == null || levelMax == null) {
            return AbstractFilter.ALLOW;
        }

        Level level = eventObject.getLevel();
        if (level.compare(levelMin) >= 0 && level.compare(levelMax) <= 0) {
            return AbstractFilter.ALLOW;
        }
        return AbstractFilter.DENY;
    }

    public Level getLevelMin() {
        return levelMin;
    }

    public void setLevelMin(String levelMin) {
        this.levelMin = Level.getLevel(levelMin);
    }

    public Level getLevelMax() {
        return levelMax;
    }

    public void setLevelMax(String levelMax) {
        this.levelMax = Level.getLevel(levelMax);
    }

}
