/*
 * Uploads only the exception records whose level equals ExcLevel.FATAL, oldest first, as a JSON
 * array. After a successful post it deletes as many of the oldest fatal rows as it sent.
 * queryContent caps the payload by a running byte size and leaves the number of rows taken in
 * uploadCount, which onUploadSuccess reads. Rows of other levels are neither read nor removed, so
 * they stay for a report that covers all rows.
 */
package com.nd.android.exception.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionDatabase;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传级别为 fatal 的异常数据库内容
 */
public class FatalDbReport extends AbsReport {

    public FatalDbReport(Context context, String baseUrl,UploadCallback callback) {
        super(context, baseUrl, callback);
    }

    @Override
    protected String queryContent(Context context, int sqlLimit, int maxKbytes) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String value = null;

        if(context == null){
            Log.e(tag, "context 为空，无法从数据库中获取数据");
            return value;
        }
        if(sqlLimit <= 0){
            Log.e(tag, "limit 不合法，无法从数据库中获取数据");
            return value;
        }
        if(maxKbytes <= 0){
            Log.e(tag, "size 不合法，无法从数据库中获取数据");
            return value;
        }

        db = com.nd.android.exception.ExceptionDatabase.getInstance(context).getReadableDatabase();
        try {
            cursor = PlutoSqliteInstrumentation.rawQuery(db,
                    "select * from table_report_exception where level = '" + com.nd.android.exception.ExcLevel.FATAL + "' order by _id asc limit " + sqlLimit,null);
        } catch (SQLiteFullException e) {
            // A full disk leaves the cursor null, so null is returned and upload ends in its
            // failure branch.
            Logger.w(tag, "设备剩余存储空间不足，无法存储异常信息，建议清理。" + "catch SQLiteFullException : " + e.getMessage());
        }

        JSONArray array = new JSONArray();
        int itemSize = 0;
        if(cursor != null){
            // Reset only once a cursor exists, so the count covers just the fatal rows read now.
            uploadCount = 0; // 上传条数重置为零
            while(cursor.moveToNext()){
                try {
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    String level = cursor.getString(cursor.getColumnIndex("level"));
                    String logger = cursor.getString(cursor.getColumnIndex("logger"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    String error_code = cursor.getString(cursor.getColumnIndex("error_code"));
                    String error_stack = cursor.getString(cursor.getColumnIndex("error_stack"));
                    String trace_id = cursor.getString(cursor.getColumnIndex("trace_id"));

                    // The extras blob is a Java-serialized Map; rows without it get no extras.
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("extras"));
                    Map<String,Object> extras = null; // extra
                    if(data != null){
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        ObjectInputStream ois = new ObjectInputStream(bais);
                        extras = (Map<String, Object>) ois.readObject();
                    }
                    // save to json array
                    JSONObject object = new JSONObject();
                    object.put("timestamp", timestamp);
                    object.put("level", level);
                    object.put("logger", logger);
                    object.put("message", message);
                    object.put("error_code", error_code);
                    object.put("error_stack", error_stack);
                    object.put("trace_id", trace_id);
                    if(extras != null){
                        object.put("extras", toJson(extras));
                    }else{
                        // A null value makes JSONObject drop the key, so the entry has no extras
                        // field.
                        object.put("extras", null);
                    }
                    // Running total of the JSON text bytes; for example, fatal rows of 50,000 and
                    // 35,000 bytes give 85,000, over the 80,000 limit, so only the first is sent
                    // and counted.
                    itemSize +=  object.toString().getBytes().length;
                    // The overflowing fatal row is neither counted nor sent, so it stays for the next
                    // upload. Only a first row above the limit goes out alone, or it would hold up
                    // every later row.
                    if(itemSize > maxKbytes && uploadCount > 0){ // 最大数据上限
                        break;
                    }
                    uploadCount +=1;
                    array.put(object);
                } catch (IOException e) {
                    Log.w(tag, "IOException, e = " + e.getMessage());
                } catch (ClassNotFoundException e) {
                    Log.w(tag, "ClassNotFoundException, e = " + e.getMessage());
                } catch (JSONException e) {
                    Log.w(tag, "JSONException, e = " + e.getMessage());
                }
            }
            // The logged total includes any row that went past the limit.
            Log.i(tag, "totalLength = " + itemSize);
            PlutoSqliteInstrumentation.cursorClose(cursor);
            value = array.toString();
        }

        return value;
    }

    @Override
    protected void onUploadSuccess() throws Throwable {

        try {
            PlutoSqliteInstrumentation.execSQL(com.nd.android.exception.ExceptionDatabase.getInstance(context).getWritableDatabase(),
                    "delete from table_report_exception where _id in ( select _id from table_report_exception where level = '"+ com.nd.android.exception.ExcLevel.FATAL +"' order by _id asc limit 0," + uploadCount + ")");
            Log.i(tag, "异常上传成功，共上传 " + uploadCount + " 条数据");
        } catch (SQLiteFullException e) {
            // Rethrown so that upload prints it and skips storing the last upload time.
            throw new Exception("SQLiteFullException Exception");
        }

    }

    @Override
    protected void onUploadFailure() {
    }
}
