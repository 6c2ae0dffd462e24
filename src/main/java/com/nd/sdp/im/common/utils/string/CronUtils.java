package com.nd.sdp.im.common.utils.string;

import org.quartz.CronExpression;

import java.text.ParseException;
import java.util.Date;

/**
 * cron表达式工具类
 */
public class CronUtils {

    /**
     * 获取下次触发的时间
     *
     * @param cronExpression cron表达式
     * @param lastExecuteTime 最后执行的时间
     * @return 下次触发的时间
     */
    public static long getNextFireTime(String cronExpression, long lastExecuteTime) {
        // A blank result cannot be told from an error: callers must treat 0 as "no next time".
        try {
            CronExpression ce = new CronExpression(cronExpression);
            // getNextValidTimeAfter looks only at times strictly after lastExecuteTime. A null
            // result means there is no next time, so 0 is returned.
            Date date = ce.getNextValidTimeAfter(new Date(lastExecuteTime));
            if (date == null) {
                return 0L;
            }
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0L;
    }

}
