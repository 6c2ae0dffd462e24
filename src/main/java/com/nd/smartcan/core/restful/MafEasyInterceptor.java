package com.nd.smartcan.core.restful;

import java.util.Map;

/**
 * A easy interceptor for maf
 * <br>
 * 注意：<br>
 *     1:需要在构造函数中，显式指定是否传入拦截器
 *     例如：<br>
 *         public ClientProvider() {
                 *          super(MafNoobInterceptor.defaultInstance()); //不需要拦截<br>
             *          super(new DemoInterceptor()); //需要拦截<br>
                 *      }<br>
     *  2：应用环境，必须先添加Maf 拦截器，再添加第三方,即在基类构造函数ClientApi()添加，<br>
     *      <br>
     *          public ClientProvider() {
                 *          super(new DemoInterceptor());
                 *      }<br>
     *      <br>
     *     如果先加第三方再加Maf的，调用的时机，maf的会优先于第三方拦截器;<br>
     *     4:建议暂时没有业务，或不会确定是否使用拦截器的，不需要显示构造拦截器，设置为默认即可<br>
 *
 */
public abstract class MafEasyInterceptor extends MafInterceptor {

    /**
     * Returning null means no options are applied to the simulated request.
     */
    @Override
    public Map<String, Object> provideOptions(String orginUrl) {
        return null;
    }

    /**
     * Redeclared abstract so every subclass must handle the trace itself.
     */
    @Override
    public abstract void handTrace(TraceInfo traceInfo);
}
