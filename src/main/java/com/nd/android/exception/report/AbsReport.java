/*
 * Sends collected exception entries to a log server as one multipart POST, while subclasses decide
 * what is sent and what happens afterwards. upload asks queryContent for JSON text and gzips it to
 * a file through ExceptionReporter2. It posts that file, with app and device fields, to baseUrl
 * plus the json_logs path. It then calls the callback, followed by either onUploadSuccess (and a
 * stored last-upload time) or onUploadFailure. The uploadCount field is filled by subclasses while
 * querying and read after success, so both steps must run on the same object in that order.
 */
package com.nd.android.exception.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.NetDao;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.torsavio.smartbaseutils.utils.DeviceUtils;
import com.nd.android.exception.AppUtils;
import com.nd.android.exception.ExceptionReporter2;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsReport extends NetDao  {
    protected String baseUrl;
    protected Context context;
    protected String tag = "AbsReport";
    /**
     * Holds the number of entries the subclass put into the last payload; onUploadSuccess uses it
     * to know how many rows to remove.
     */
    protected int uploadCount = 0;
    protected UploadCallback callback;

    @Override
    protected MarsNetEntity doNet(Object o) throws MarsNetException {
        return upload((MarsNetEntity) o);
    }

    /**
     * Returns the JSON text to send, or null or empty text when there is nothing; upload passes a
     * row limit of 100 and a size limit of 80*1000 = 80,000, which the database subclasses compare
     * with a running byte count.
     */
    protected abstract String queryContent(Context ctx, int sqlLimit, int maxKbytes);

    /**
     * Runs only after a successful response; anything it throws is caught in upload, and then the
     * last upload time is not stored.
     */
    protected abstract void onUploadSuccess() throws Throwable;

    protected abstract void onUploadFailure();

    public AbsReport(Context context, String baseUrl, UploadCallback callback) {
        this.baseUrl = baseUrl;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String getResourceUri() {
        return baseUrl + "/v1/json_logs";
    }

    protected MarsNetEntity upload(MarsNetEntity requestEntity) throws MarsNetException {
        // stays set unless the request succeeds, so an empty content also counts as a failure
        Throwable marsNetException = new MarsNetException(999, "请求失败");
        // Checked before anything else, so a null context fails without reaching the callback or
        // onUploadFailure.
        if(this.context == null){
            throw new MarsNetException(-999,"AbsReport ctx is null");
        }
        // prepare
        String appId = this.context.getPackageName();
        String appName = AppUtils.getAppName(this.context);
        String appVersion = AppUtils.getVersionName(this.context);
        String deciceId = DeviceUtils.getDeviceId(this.context,false);
        // query db
        String content = null;
        try {
            // A failure here is rethrown as MarsNetException with code -999, so neither the
            // callback nor onUploadFailure runs.
            content = queryContent(this.context, 100, 80*1000);
        } catch (Throwable e) {
            throw new MarsNetException(-999,(e != null && e.getMessage() != null ? e.getMessage():"AbsReport queryContent exception"));
        }

        // Null or empty text skips the request but still reaches the callback and the failure
        // branch, through the error set at the start.
        if(!TextUtils.isEmpty(content)){
            File file = ExceptionReporter2.compressToFile(this.context,content);
            if(file == null){
                throw new MarsNetException(-999,"AbsReport gzip file is null");
            }
            // 生成 RequestBody
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("app_id",appId)
                    .addFormDataPart("app_name",appName)
                    .addFormDataPart("app_version",appVersion)
                    .addFormDataPart("device_type","android")
                    .addFormDataPart("device_id",deciceId)
                    .addFormDataPart("os_version", Build.VERSION.RELEASE)
                    .addFormDataPart("client_uid",ExceptionReporter2.getUserId())//userid
                    .addFormDataPart("entries_encoding","gzip")
                    .addFormDataPart("entries","", RequestBody.create(MediaType.parse("application/zip"),file))//压缩entries
                    .build();
            // client
            if(okHttpClient == null){
                // The client is built on first need and reused by later uploads on the same
                // object.
                okHttpClient = buildClient().build();
            }
            // request
            Request request = null;
            Response response = null;
            if(requestBody != null) {
                request = new Request.Builder()
                        .url(getResourceUri())
                        .post(requestBody)
                        .build();

                try {
                    // OkHttp's execute is synchronous, so upload blocks the calling thread until
                    // the server answers or an IOException ends the call.
                    response = okHttpClient.newCall(request).execute();
                    if (response != null) {
                        // Any 2xx code counts as success; for example, a 404 answer becomes a
                        // MarsNetException carrying code 404 and the response message.
                        if (response.isSuccessful()) {
                            //request success
                            marsNetException = null;
                        } else {
                            String errorBody = "code :" + response.code() + ", message :" + response.message();
                            marsNetException = new MarsNetException(response.code(), (TextUtils.isEmpty(errorBody)?"请求失败":errorBody));
                        }
                        response.close();
                    } else {
                        marsNetException = new MarsNetException(-999, "response is null");
                    }
                } catch (IOException e) {
                    // The holder is typed Throwable so that an IOException can be kept as it is.
                    marsNetException = e;
                }

            }
        }


        // Called on success and failure alike, and before onUploadSuccess deletes anything.
        if(callback != null) callback.onUploadFinished();
        // 上传成功后的操作。
        if(marsNetException == null){
            try {
                onUploadSuccess();
                // Stored only when onUploadSuccess returned normally; ReportFactory's five-minute
                // check compares against getLastUploadTime.
                ExceptionReporter2.setLastUploadTime(this.context);
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }else{
            onUploadFailure();
            Log.e(tag,(!TextUtils.isEmpty(marsNetException.getMessage())?marsNetException.getMessage():" upload fail"));
        }


        return null;
    }



    /**
     * 立即上报。
     */
    public void uploadNow() {
        // Runs the upload on the calling thread; a MarsNetException from the early checks is only
        // printed, not passed on.
        try {
            upload(null);
        } catch (MarsNetException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Keys are cast to String; a value that JSONObject rejects, such as a NaN Double, only drops
     * that entry after its stack trace is printed.
     */
    protected JSONObject toJson(Map<String, Object> extras) {
        JSONObject object = new JSONObject();

        Iterator iter = extras.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            try {
                object.put((String)key,val);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return object;
    }

    /**
     * Tells the caller that an attempt ended, without saying whether it worked.
     */
    public interface UploadCallback{
        void onUploadFinished();
    }
}
