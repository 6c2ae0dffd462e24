/*
 * Wraps the raw source of the response coming back from the rest of the DAO chain in a Json2Std
 * and returns a rebuilt copy of that response carrying it. All of its work happens after
 * chain.process returns, so interceptors further down see the unparsed request and response.
 */
package com.nd.smartcan.frame.smtDao.dataParser;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

/**
 * 数据解析的拦截器
 *
 */
public class DaoDataParserInterceptor implements IDaoInterceptor {
    public DaoDataParserInterceptor(){}

	/**
	 * intercept 拦截器的顺序代码为 拦截器执行代码 -- process -- 拦截器执行代码
	 * @param chain 环境
	 * @return daoResponse 返回的数据
	 * @throws ResourceException 应用发生错误
	 */
	@Override
	public DaoResponse intercept(IDaoChain chain) throws ResourceException {
		DaoRequest request = chain.request();
		// The url is read before processing so that the warning can name it when the chain yields
		// no response; in that case null is passed up unchanged.
		String url = request.url();
		final DaoResponse preValue = chain.process(request);

		if(null != preValue){
			Json2Std json2Std = new Json2Std(preValue.source());

			return preValue.newBuilder().json(json2Std).build();
		}else{
            Logger.w("DaoDataParserInterceptor", new StringBuilder().append("获取前一步的数据为空").append(" url 是").append(url).toString());
			return null;
		}
	}
}
