/*
 * Fetches one page of consumption details through a blocking call. Page and pageSize pass through
 * unchanged, and a BizException from the client propagates to the caller.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.ConsumptionDetails;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.base.BizException;

/**
 * 类描述 : 消费详情接口
 * 
 */
public class ConsumptionApi {
    
    /**
     * 获取消费详情
     */
    public static ConsumptionDetails getConsumptionDetails(final int page, final int pageSize) throws BizException {
        return AppClient.INSTANCE.getApi().getConsumptionDetails(page, pageSize);
    }
    
}
