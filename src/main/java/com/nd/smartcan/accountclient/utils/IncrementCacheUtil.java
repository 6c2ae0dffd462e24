/*
 * Applies an organization's incremental data file to the local list cache. getOrgSyncData asks the
 * UC server for an organization's sync info since a given update time and returns null when the
 * server reports that no incremental data exists. triggerSynchronizeWithGzipFile unzips the file
 * stream and hands it to triggerSynchronize. That method reads a binary layout: a long update
 * time, an int record count, then for each record an int index, an int length and that many UTF-8
 * bytes of JSON. After the records comes an optional delete section of an int count followed by an
 * int and a long id per entry. Upserts and deletes go to CacheProxyDb in batches under one cache
 * key derived from the data source's API URI. The tick and expire values are written only after
 * the whole stream has been applied. deleteFile removes the downloaded file afterwards.
 */
package com.nd.smartcan.accountclient.utils;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.accountclient.model.OrgSyncData;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public final class IncrementCacheUtil {
    private static final String TAG = "IncrementCacheUtil";
    /**
     * Query argument name bound into URI_GET_ORG_DATA.
     */
    private static final String UPDATE_TIME = "update_time";
    /**
     * The option keys from here down are passed to CacheProxyDb.updateListCache in
     * updateListCache.
     */
    private static final String SORT_FIELD = "sortField";
    private static final String KEY_FIELD = "keyField";
    private static final String TICK = "tick";
    private static final String PAGE = "page";
    private static final String LAST_SEQ = "lastSeq";
    private static final String INCREMENT_MODE = "incrementMode";
    private static final String ENCRYPT = "encrypt";

    /**
     * Server error code that getOrgSyncData treats as "no incremental file" instead of as a
     * failure.
     */
    private static final String CODE_UC_ORG_DATA_NOT_EXIST = "UC/ORG_DATA_NOT_EXIST";
    /**
     * The ${...} placeholders are filled by ClientResource.bindArgument in getOrgSyncData.
     */
    private static final String URI_GET_ORG_DATA = "organizations/${org_id}/orgdata?update_time=${update_time}";

    /**
     * 最大一次更新的记录数
     */
    private static final int MAX_UPDATE_SIZE = 20000;

    private IncrementCacheUtil() {
    }



    /**
     * 获取增量文件，并同步数据到db中
     *
     * @param organizationId
     * @param api
     * @param dataSourceDefine
     * @param fileInput
     * @param key
     * @throws IOException
     */
    private static void triggerSynchronize(long organizationId, Api api, DataSourceDefine dataSourceDefine, InputStream fileInput, String key) throws IOException {
        Log.i("dbInsertPer", "begin-0-----开始批量导入大量数据到Db");
        // DataInputStream reads the big-endian primitives that define the file layout; its order
        // of reads must match the writer exactly.
        DataInputStream dataInputStream = new DataInputStream(fileInput);
        // Kept until the end and stored as the list tick, so the next sync can ask for changes
        // after this time.
        long updateTime = dataInputStream.readLong();
        Logger.i(TAG, "File updateTime=" + updateTime);
        // Computed once so that every upsert, delete and tick update in this sync targets the same
        // cached list.
        String uniqueOrgKey = getUniqueKey(organizationId, dataSourceDefine);
        int count = dataInputStream.readInt();
        Log.i("dbInsertPer", "begin-1/4-----开始批量导入大量数据到Db 记录的条数是 " + count);
        Logger.i(TAG, "新增或修改数据，count=" + count);
        // 处理新增或者修改的记录

        long expire = dataSourceDefine.getExpire().intValue();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The index is only logged; it is read so that the stream advances to the length
            // field.
            int index = dataInputStream.readInt();
            int size = dataInputStream.readInt();
            Logger.d(TAG, "index:" + index + ", len=" + size);
            // Reads exactly size bytes, leaving the stream positioned at the next record's index.
            String str = readString(dataInputStream, size);
            // Each record is parsed into a Map so that CacheProxyDb can store it as a list item.
            list.add(Json2Std.getObectMapper().readValue(str, Map.class));
            // Flushes in batches. For example, 45000 records are written as 20000 at record 20000,
            // another 20000 at 40000, and the last 5000 after the loop.
            if (list.size() >= MAX_UPDATE_SIZE) {/* 大于最大更新条数时执行插入操作 */
                updateListCache(list, api, uniqueOrgKey, expire, key);
                list.clear();
            }
            Logger.d(TAG, str);
        }
        if (!list.isEmpty()) {/* 执行剩余的插入操作 */
            updateListCache(list, api, uniqueOrgKey, expire, key);
        }
        Log.i("dbInsertPer", "begin-2/4-----开始批量导入大量数据到Db 删除数据 ");
        // 操作删除的记录
        try {
            // The delete section is optional: if the stream ends right after the records, readInt
            // throws EOFException and the sync goes on with no deletes.
            int deleteCount = dataInputStream.readInt();
            Logger.i(TAG, "需要删除数据，deleteCount=" + deleteCount);
            Log.i("dbInsertPer", "begin-3/4-----开始批量导入大量数据到Db 删除数据 " + deleteCount);
            List<Long> deleteIds = new ArrayList<>();
            for (int i = 0; i < deleteCount; i++) {
                // The int before each id is skipped; only the long id is used.
                dataInputStream.readInt();
                deleteIds.add(dataInputStream.readLong());
                if (deleteIds.size() >= MAX_UPDATE_SIZE) {/* 大于最大更新条数时执行删除操作 */
                    // Ids are passed as one comma-separated string, for example "12,34,56".
                    CacheProxyDb.instance().deleteListCache(TextUtils.join(",", deleteIds), uniqueOrgKey, api);
                    deleteIds.clear();
                }
            }
            if (!deleteIds.isEmpty()) {/* 执行剩余的删除操作 */
                CacheProxyDb.instance().deleteListCache(TextUtils.join(",", deleteIds), uniqueOrgKey, api);
            }
        } catch (EOFException e) {
            Logger.i(TAG, "增量文件没有需要删除的数据");
        }
        // Closing the DataInputStream also closes the stream it wraps.
        dataInputStream.close();
        Log.i("dbInsertPer", "begin-4/4-----开始批量导入大量数据到Db 删除结束 ");
        // 更新tick
        CacheProxyDb.instance().updateTickforListRequest(updateTime, uniqueOrgKey, api);
        // Runs only when no IOException was thrown above, so a failed read leaves the stored tick
        // and expire unchanged.
        CacheProxyDb.instance().updateExpireforListRequest(expire, uniqueOrgKey, api);
        Log.i("dbInsertPer", "end------开始批量导入大量数据到Db");
    }

    /**
     * 解压增量文件，并同步数据到db中
     *
     * @param organizationId
     * @param api
     * @param dataSourceDefine
     * @param fileInput
     * @param key
     * @throws IOException
     */
    public static void triggerSynchronizeWithGzipFile(long organizationId, Api api, DataSourceDefine dataSourceDefine, InputStream fileInput, String key) throws IOException {
        // The file is gzip-compressed; decompression happens here so that triggerSynchronize sees
        // the raw layout.
        GZIPInputStream gzipInputStream = new GZIPInputStream(fileInput);
        triggerSynchronize(organizationId, api, dataSourceDefine, gzipInputStream, key);
        gzipInputStream.close();
    }

    /**
     * @param inputStream
     * @param size
     * @return
     * @throws IOException
     */
    private static String readString(InputStream inputStream, int size) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Copies at most size bytes starting at the current position. If the stream ends first,
        // fewer bytes are copied and the string comes out shorter, with no exception.
        IOUtils.copyLarge(inputStream, outputStream, 0L, size);
        return outputStream.toString("UTF-8");
    }

    /**
     * 获取唯一键
     *
     * @param organizationId
     * @param dataSourceDefine
     * @return
     */
    private static String getUniqueKey(long organizationId, DataSourceDefine dataSourceDefine) {
        // The key is the MD5 of the data source's API URI bound with org_id and __count (the page
        // size). The same organization and data source therefore always map to the same key.
        Map<String, Object> org = new HashMap<>();
        org.put("org_id", organizationId);
        ClientResource cr = new ClientResource(dataSourceDefine.getApi());
        cr.bindArgument(org);
        cr.bindArgument("__count", dataSourceDefine.getPagesize());
        return StringUtils.getMD5(cr.getURIBindMap().getBytes());
    }

    private static void updateListCache(List<Object> dataList, Api api, String uniqueOrgKey, long expire, String key) {
        // No custom values are stored with the records.
        HashMap<String, Object> customValues = new HashMap<>();

        Map<String, Object> options = new HashMap<>();
        // The record key field also serves as the sort field. Tick and page are 0 and
        // incrementMode is true, so the rows are merged in rather than replacing a page.
        options.put(KEY_FIELD, key);
        options.put(SORT_FIELD, key);
        options.put(TICK, 0L);
        options.put("expire", expire);
        options.put(PAGE, 0);
        options.put(INCREMENT_MODE, true);
        options.put(LAST_SEQ, "");
        options.put(ENCRYPT, null);

        CacheProxyDb.instance().updateListCache(uniqueOrgKey, api, dataList, customValues, options);
    }

    public static OrgSyncData getOrgSyncData(long orgId, long updateTime) throws Exception {
        Logger.i(TAG, "获取增量数据信息,updateTime=" + updateTime);
        // ${UCBaseUrl} is left for ClientResource to resolve along with the other placeholders.
        ClientResource cr = new ClientResource("${UCBaseUrl}" + URI_GET_ORG_DATA);
        cr.bindArgument("org_id", orgId);
        cr.bindArgument(UPDATE_TIME, updateTime);

        // Taken before the request so that a failure can be reported with its trace id.
        String traceId = cr.getTraceId();

        OrgSyncData orgSyncData;
        try {
            orgSyncData = cr.get(OrgSyncData.class);
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(traceId, e);
            // A failure is always reported first. Only the ORG_DATA_NOT_EXIST code, compared
            // case-insensitively, turns into a null return; every other ResourceException is
            // rethrown.
            if (e.getExtraErrorInfo() != null && CODE_UC_ORG_DATA_NOT_EXIST.equalsIgnoreCase(e.getExtraErrorInfo().getCode())) {

                Logger.w(TAG, "该组织没有增量文件");
                orgSyncData = null;
            } else {
                throw e;
            }
        }

        return orgSyncData;
    }

    public static void deleteFile(String filePath) {
        // An empty or null path is ignored, and the result of delete is not checked.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
