/*
 * Records named timestamps from the uptime clock and reports the time between consecutive marks.
 * Tags and times are kept in two parallel lists at matching indexes. The constructor adds a
 * "start" mark, so every later mark has a predecessor to measure against. showAll writes each
 * interval to the log, or hands it to a TimingListener when one is given.
 */
package com.nd.hy.android.commons.util.time;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 计时器
 * @hide
 */
public class IntermittentTimer implements Serializable {

    private static final String LOG_FORMAT = "%s - %dms";
    final String mTag;
    ArrayList<Long> mParts;
    ArrayList<String> mPartTags;
    int mIndex;

    public IntermittentTimer(@NonNull String tag) {
        mTag = tag;
        mParts = new ArrayList<>();
        mPartTags = new ArrayList<>();

        mark("start");
    }

    public void mark(String tag) {
        long currentTime = SystemClock.uptimeMillis();
        mPartTags.add(tag);
        mParts.add(currentTime);
        mIndex = mParts.size() - 1;
    }

    /**
     * 添加一个标记并计算程序运行时间
     * @param partTag 标记
     * @return 程序运行时间
     */
    public long markAndCompute(String partTag) {
        long partTime = -1;
        mark(partTag);

        if(mIndex > 0) {
            // Interval since the previous mark; for example, marks at 1200 and 1350 uptime
            // milliseconds give 150.
            partTime = mParts.get(mIndex) - mParts.get(mIndex-1);
        } else {
            return 0;
        }
        return partTime;
    }

    public void showAll() {
        int size = mParts.size();
        // Starts at 1 because index 0 is the start mark, which has no interval before it.
        for(int i = 1; i < size; i++) {
            long partTime = mParts.get(i) - mParts.get(i - 1);
            Log.d(mTag, String.format(LOG_FORMAT, mPartTags.get(i), partTime));
        }
    }
    
    public void showAll(TimingListener listener) {
    	if(listener == null) {
    		showAll();
    		return;
    	}
        int size = mParts.size();
        for(int i = 1; i < size; i++) {
            long partTime = mParts.get(i) - mParts.get(i - 1);
            listener.onPartMeasured(mPartTags.get(i), partTime);
        }
    }

}
