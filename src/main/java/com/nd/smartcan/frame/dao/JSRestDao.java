package com.nd.smartcan.frame.dao;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供通用Dao，通过指定URI来标识不同资源。<br/>
 * 该Dao不推荐使用，新开发的模块推荐使用子类RestDaoByUri来实现。
 */
@SuppressWarnings({"JavadocReference", "JavaDoc"})
public class JSRestDao implements IJSHttpBaseDao {

    private static final String TAG = "JSRestDao";
    // Joins a non-empty id onto the end of the encoded URI, e.g. "users" and "42" give "users/42".
    private static final String BACK_SLAH = "/";
    private RestDaoByUri<String> daoHandler = null;

    /**
     * JSRestDao 构造方法
     */
    public JSRestDao() {
        daoHandler = new RestDaoByUri<String>() {
            @Override
            protected String getResourceUri() {
                return "";
            }
        };
    }


    public String get(String uri, String id, String paramsMapJsonStr) throws DaoException {
        return get(uri, id, paramsMapJsonStr, null);
    }

    /**
     * 此函数不要在UI线程中调用
     *
     * @param uri backend的URI地址
     * @param id backend的URI地址最后参数的值
     * @param paramsMapJsonStr	        参数Map的字符串形式。
     * @param reqOptions 请求资源相关选项。可以为null
     * @return String 获取的字符串
     * @throws DaoException
     */
    public String get(String uri, String id, String paramsMapJsonStr, Map<String, Object> reqOptions)
            throws DaoException {
        uri = encodeUri(uri);
        if (id != null && id.length() != 0) {
            // The id is appended after encodeUri and is not encoded itself.
            uri += (BACK_SLAH + id);
        }
        return daoHandler.getByUri(uri, ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(paramsMapJsonStr)), String.class, reqOptions);
    }

    /**
     * 通过Post在backend创建一个数据。
     *
     * @param uri          backend的URI地址
     * @param paramsMapJsonStr         参数Map的字符串形式。
     * @param dataToPostJsonStr 新建的JSON字符串
     * @return String 从backend返回的新创建的数据对象
     * @throws DaoException
     */
    public String post(String uri, String paramsMapJsonStr, String dataToPostJsonStr) throws DaoException {
        return post(uri, paramsMapJsonStr, dataToPostJsonStr, null);
    }

    /**
     * 通过Post在backend创建一个数据。
     *
     * @param uri          backend的URI地址
     * @param paramsMapJsonStr         参数Map的字符串形式。
     * @param dataToPostJsonStr 新建的JSON字符串
     * @param reqOptions 请求资源相关选项。可以为null
     * @return String 从backend返回的新创建的数据对象
     * @throws DaoException
     */
    public String post(String uri, String paramsMapJsonStr, String dataToPostJsonStr, Map<String, Object> reqOptions)
            throws DaoException {
        uri = encodeUri(uri);
        return daoHandler.postByUri(uri, dataToPostJsonStr, ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(paramsMapJsonStr)), String.class, reqOptions);
    }

    /**
     * 通过put修改backend上的一个数据。
     *
     * @param uri           backend的URI地址
     * @param id            backend的URI地址最后参数的值
     * @param paramsMapJsonStr          参数Map的字符串形式。
     * @param dataToPutJsonStr 要创建的Json对象的字符串
     * @return String 备份成功的Json数据
     * @throws DaoException DaoException
     */
    public String put(String uri, String id, String paramsMapJsonStr, String dataToPutJsonStr) throws DaoException {
        return put(uri, id, paramsMapJsonStr, dataToPutJsonStr, null);
    }

    /**
     * 通过put修改backend上的一个数据。
     *
     * @param uri           backend的URI地址
     * @param id            backend的URI地址最后参数的值
     * @param paramsMapJsonStr          参数Map的字符串形式。
     * @param dataToPutJsonStr 要创建的Json对象的字符串
     * @param reqOptions 请求资源相关选项。可以为null
     * @return String 备份成功的Json数据
     * @throws DaoException DaoException
     */
    public String put(String uri, String id, String paramsMapJsonStr, String dataToPutJsonStr, Map<String, Object> reqOptions)
            throws DaoException {
        uri = encodeUri(uri);
        if (id != null && id.length() != 0) {
            uri += (BACK_SLAH + id);
        }
        return daoHandler.putByUri(uri, dataToPutJsonStr, ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(paramsMapJsonStr)), String.class, reqOptions);
    }

    /**
     * 通过Patch修改backend上的一个数据。
     *
     * @param uri           backend的URI地址
     * @param id            backend的URI地址最后参数的值
     * @param paramsMapJsonStr          参数Map的字符串形式。
     * @param dataToPatchJsonStr 要创建的Json对象修改为的字符串
     * @return String 备份成功的Json数据
     * @throws DaoException DaoException
     */
    public String patch(String uri, String id, String paramsMapJsonStr, String dataToPatchJsonStr) throws DaoException {
        return patch(uri, id, paramsMapJsonStr, dataToPatchJsonStr, null);
    }

    /**
     * 通过Patch修改backend上的一个数据。
     *
     * @param uri           backend的URI地址
     * @param id            backend的URI地址最后参数的值
     * @param paramsMapJsonStr          参数Map的字符串形式。
     * @param dataToPatchJsonStr 要创建的Json对象修改为的字符串
     * @param reqOptions 请求资源相关选项。可以为null
     * @return String 备份成功的Json数据
     * @throws DaoException DaoException
     */
    public String patch(String uri, String id, String paramsMapJsonStr, String dataToPatchJsonStr, Map<String, Object> reqOptions)
            throws DaoException {
        uri = encodeUri(uri);
        if (id != null && id.length() != 0) {
            uri += (BACK_SLAH + id);
        }
        // Here the body is parsed into a map, unlike post and put, which pass the raw JSON string.
        return daoHandler.patchByUri(uri, ClientResourceUtils.turnJsonStringToMapByJson2Std(dataToPatchJsonStr),
                ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(paramsMapJsonStr)), String.class, reqOptions);
    }

    /**
     * @param uri backend的URI地址
     * @param id backend的URI地址最后参数的值
     * @param paramsMapJsonStr       参数Map的字符串形式
     * @return String 删除成功的Json数据
     * @throws DaoException DaoException
     */
    public String delete(String uri, String id, String paramsMapJsonStr) throws DaoException {
        return delete(uri, id, paramsMapJsonStr, null);
    }

    /**
     * 获取traceId
     *
     * @return traceId
     */
    @Override
    public String getTraceId() {
        return daoHandler.getTraceId();
    }

    /**
     * @param uri backend的URI地址
     * @param id backend的URI地址最后参数的值
     * @param paramsMapJsonStr       参数Map的字符串形式
     * @param reqOptions 请求资源相关选项。可以为null
     * @return String 删除成功的Json数据
     * @throws DaoException DaoException
     */
    public String delete(String uri, String id, String paramsMapJsonStr, Map<String, Object> reqOptions)
            throws DaoException {
        uri = encodeUri(uri);
        if (id != null && id.length() != 0) {
            uri += (BACK_SLAH + id);
        }
        return daoHandler.deleteByUri(uri, ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(paramsMapJsonStr)), String.class, reqOptions);
    }

    /**
     * 将参数Map中的value值进行Uri编码
     *
     * @param paramsMapJsonStr Map类型的参数字符串
     * @return String Value进行Uri编码后的Map类型的参数字符串
     */
    public String encodeParam(String paramsMapJsonStr) {
        // Null, blank or malformed input gives null.
        if (paramsMapJsonStr != null && !TextUtils.isEmpty(paramsMapJsonStr.trim())) {
            try {
                JSONObject jsonSrc = new JSONObject(paramsMapJsonStr);
                JSONObject jsonObject = new JSONObject();
                //noinspection unchecked
                Iterator<String> iterator = jsonSrc.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    // Every value is turned into its string form before encoding, so {"a":1,"b":"x
                    // y"} gives {"a":"1","b":"x%20y"}.
                    jsonObject.put(key, Uri.encode(jsonSrc.get(key).toString()));
                }

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 将URI字符串中参数的value值进行Uri编码
     *
     * @param uri URI地址
     * @return String Value进行Uri编码后的URI地址
     */
    @SuppressWarnings("deprecation")
	public String encodeUri(String uri) {
        String retval = "";

        if (uri != null) {
            String[] pairs = null;
            // A URI with no "?" is returned unchanged.
            int index = uri.indexOf("?");
            if (index != -1) {
                pairs = uri.substring(index + 1).split("&");
            } else {
                return uri;
            }

            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];

                int pos = pair.indexOf("=");
                // A pair with no "=" is kept as it is, without encoding.
                if (pos != -1) {
                    String key = pair.substring(0, pos);
                    String value = pair.substring(pos + 1, pair.length());

                    // A value of the form ${name} is left unencoded so it can still be substituted
                    // later. For example, "p?q=a b&id=${id}" gives "p?q=a%20b&id=${id}".
                    if (value.startsWith("${") && value.endsWith("}")) {
                        //不需要编码
                        pair = Uri.encode(key) + "=" + value;
                    } else {
                        pair = Uri.encode(key) + "=" + Uri.encode(value);
                    }
                }
                retval += pair + "&";
            }

            // Drops the trailing "&" added by the loop. An empty query such as "p?" stays "p?".
            if (retval.endsWith("&")) {
                retval = retval.substring(0, retval.length() - 1);
            }

            // The part up to and including "?" is kept unencoded.
            retval = uri.substring(0, index + 1) + retval;
        } else {
            retval = null;
        }
        return retval;
    }
}
