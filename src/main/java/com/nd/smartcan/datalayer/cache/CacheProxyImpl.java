/*
 * The default CacheProxy, which reads list items, global values and detail data from the HTTP
 * client's parsed JSON response. For an object response the list is the first list-valued entry,
 * and the globals are all the entries that are not lists. A top-level array is used as the list
 * itself. The error message, update tick and deleted items come from the response's Msg,
 * update_time and delete_items keys, defaulting to empty or zero.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheProxyImpl extends CacheProxy {

	private static final String TAG = CacheProxyImpl.class.getSimpleName();

	@Override
	protected List<Object> getListDataFromResponse() {
		List<Object> ret = new ArrayList<Object>();

		Json2Std j2s = httpClient().getJson2Std();
		if (null != j2s && j2s.isMap()) {
			Map<String, Object> result = j2s.getResultMap();
			// Only the first list-valued entry in the map's iteration order is used; any other
			// lists are ignored.
			for (String it : result.keySet()) {
				Object value = result.get(it);
				if (value instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) value;
					ret.addAll(list);
					return ret;
				}
			}
		} else if (null != j2s && null != j2s.getResultArray()) {
			// When j2s or its array is null, the empty list below is returned instead.
			return j2s.getResultArray();
		}

		return ret;
	}

	@Override
	protected Map<String, Object> getListGlobalFromResponse() {
		// Every entry that is not a list counts as a global; a null or empty response gives an
		// empty map.
		Map<String, Object> ret = new HashMap<String, Object>();
		Map<String, Object> tmp = httpClient().getRetrievedJson();
		if (null != tmp && tmp.size() > 0) {
			for (String it : tmp.keySet()) {
				Object value = tmp.get(it);
				if (!(value instanceof List<?>)) {
					ret.put(it, value);
				}
			}
		}

		return ret;
	}

	@Override
	protected String getDetailFromResponse() {
		return mHttpClient.getResponseString();
	}

	@Override
	protected String getErrorMsgFromResponse() {
		return MapHelper.getStringValueByKey(mResponseJson, "Msg", "");
	}

	@Override
	protected long getResponseTick() {
		return MapHelper.getLongValueByKey(mResponseJson, "update_time", 0L);
	}

	@Override
	protected String getDeletedFromResponse() {
		return MapHelper.getStringValueByKey(mResponseJson, "delete_items", "");
	}

}
