package com.nd.hy.android.hermes.frame.action;

import java.io.Serializable;

/**
 * Implementations are rebuilt by reflection through newInstance, so they need a no-argument
 * constructor and, when nested, must be static.
 */
public interface Action<Result extends Serializable> {

    /**
     *
     * @return 返回的结果
     * @throws Exception 运行时错误
     */
    public Result execute() throws Exception;
}
