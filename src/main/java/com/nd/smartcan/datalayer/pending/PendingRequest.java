/*
 * Keeps HTTP requests that failed, or that need a login before one exists, in two local SQLite
 * tables and replays them later on a background worker. A master row per API namespace, name and
 * member stores the related cache API and the login flag; its seq is the pendingType that each
 * detail row (URL, method, body fields, options, key, ref) points to. sendRequest tries the call
 * and, on failure, savePendingRequest stores it and calls notifyJob, which starts a worker that
 * runs sendPendingJob. Successful replays are marked deleted, purged, and expire the related cache
 * entries. The query and delete methods act on the instance's Api, so setApi must be called before
 * them.
 */
package com.nd.smartcan.datalayer.pending;

import android.database.Cursor;
import android.os.Message;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.HttpClientInterfaceImpl;
import com.nd.smartcan.core.restful.IHttpClientInterface;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.ActionCallBack;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.datalayer.tools.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 待发送的请求管理类,这个类中的所有不能上传成功的数据请求都将被保存在本地,然后被加入统一的延迟处理队列,当满足相应的发送条件后将被统一发送
 */
public class PendingRequest {

    private static final String TAG = "PendingRequest";

    /**
     * Master table has one row per API and member, and its seq is the pendingType key; the detail
     * table has one row per stored request.
     */
    private static final String kMasterTable = "pendingRequest_mstr";
    private static final String kDetailTable = "pendingRequest_det";
    /**
     * Both values are handed to the worker thread in notifyJob; the interval is 10 * 60 = 600, in
     * whatever unit WorkerThread's interval setters take.
     */
    private static final int DEFAULT_RETRY = 5; //默认的Pending请求接口重试次数
    private static final int DEFAULT_TIME_INTERVAL = 10 * 60;   //默认的Pending请求接口重试间隔时间

    //守护单例类实例
    private static volatile PendingRequest mDaemonInstance;

    /**
     * Opened lazily by getDb; use getDb rather than this field directly.
     */
    private ISQLiteDb mDb;

    /**
     * Static and shared by all instances: the constructor registers a listener only while this is
     * still null, so creating many instances does not stack listeners.
     */
    private static MemberWrapper.LoginListener sLoginListener;

    /**
     * 待发送请求对应的Api
     */
    private Api mPendingApi;
    /**
     * 当前调用的Api需要关联对应用户的缓存代理，在接口调用成功时，需要更新缓存代理的过期时间
     */
    private Api mRelateCacheApi;
    /**
     * 调用接口的发起者，发起者可自定义，用来区分哪些出错信息或保存数据可以复用，以便于查询和删除等操作
     */
    private String mReferenceType;
    /**
     * 是否需要登录（切换用户后）后再进行自动提交
     * 对于一些public api，这个参数应该设置为false
     */
    private boolean mNeedLogin;

    public interface HttpComplete{
        /**
         * Http返回时候的回调接口
         * @param wrapper 包括请求的所有信息和返回的所有信息
         */
        void completion(HttpWrapper wrapper);
    }

    /**
     * Building any instance makes sure a login hook exists that wakes paused worker threads, so
     * jobs held back for a login can run once a user logs in.
     */
    public PendingRequest(){

        if(sLoginListener == null){
            sLoginListener = new MemberWrapper.LoginListener() {
                @Override
                public void doAction() {

                    //当调用此方法后,所有在后台线程中处于暂停状态的线程将被激活,一般多用于在切换用户后,之前在后台因为用户权限问题而暂停的线程,在切换用户后将重新被激活
                    WorkerThread.appToForeground();
                }
            };

            MemberWrapper.instance().addLoginListener(sLoginListener);
        }

    }

    /**
     * Double-checked locking; volatile makes the instance visible fully built to other threads.
     * This instance has no Api, reference type or login flag set.
     */
    public static PendingRequest daemonInstance(){

        if(mDaemonInstance == null){
            synchronized (PendingRequest.class){
                if(mDaemonInstance == null){

                    mDaemonInstance = new PendingRequest();
                }
            }
        }

        return mDaemonInstance;
    }

    /**
     * 根据Api新建一个实例,引用类型为空,不需要登录,无关联的缓存代理
     * @param api 待发送请求对应的Api
     * @return 新的实例
     */
    public static PendingRequest initWithApi(Api api){

        // With needLogin false, sendRequest always tries the network at once and sendPendingJob
        // can replay the job even when nobody is logged in.
        PendingRequest self = new PendingRequest();
        self.setApi(api);
        self.setReferenceType(null);
        self.setNeedLogin(false);
        self.setRelateCacheApi(null);

        return self;
    }

    /**
     * The reference type is written to each saved detail row's ref column and is the filter used
     * by listing, counting and deletePendingByReference.
     */
    public static PendingRequest initWithApi(Api api, String referenceType){

        PendingRequest self = new PendingRequest();
        self.setApi(api);
        self.setReferenceType(referenceType);
        self.setNeedLogin(false);
        self.setRelateCacheApi(null);

        return self;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(Object value){

        // Every SQL statement here is built by concatenation inside single quotes, so doubling
        // quotes keeps a value inside its literal, e.g. it's becomes it''s. A null value turns
        // into the text "null" through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 获取数据库操作句柄
     * @return 数据库操作句柄
     */
    private ISQLiteDb getDb(){

        if(mDb == null){
            // the queue's tables are made with the data layer's others, by the cache database
            CacheProxyDb.instance();
            mDb = DbManager.instance().getDb();
        }

        return mDb;
    }

    /**
     * Counts detail rows under this API's current-member pendingType with the given key. Returns
     * false when there is no master row yet (pendingType 0), when the count is zero, or when the
     * query throws.
     */
    public boolean existPendingRequestKey(String key){

        int pendingType = getPendingType();

        if(pendingType > 0){

            StringBuffer sql = new StringBuffer();

            //如果这个Key已经存在,说明之前已经执行过失败保存了一次提交了的Json数据,这次数据应该被更新,不能重复增加(有问题的数据尤其要清理)
            sql.append("select count(*) from " + kDetailTable +
                    " where pendingType = " + pendingType + " and key='" + escapeSql(key) + "'");
            try {
                Cursor c = getDb().rawQuery(sql.toString(), null);
                if (c != null) {

                    if (c.moveToFirst()) {

                        int count = c.getInt(0);

                        // The cursor is closed on this early return as well as on the normal path
                        // below.
                        if (count > 0) {
                            PlutoSqliteInstrumentation.cursorClose(c);
                            return true;
                        }
                    }

                    PlutoSqliteInstrumentation.cursorClose(c);
                }
            } catch (Exception e) {
                Logger.w(TAG, "APF" + e.getMessage());
            }
        }

        return false;
    }

    /**
     * 获取Pending操作的类型
     * @return 类型序号,不存在时为0
     */
    private int getPendingType(){

        // Stays 0 when no master row matches or the query throws; callers treat only values above
        // 0 as an existing type.
        int pendingType = 0;
        StringBuffer sql = new StringBuffer();

        // Matches on namespace, name and the current member, so the key and reference deletes act
        // on the type that belongs to the current user.
        sql.append("select seq from " + kMasterTable + " where api_ns='" + escapeSql(mPendingApi.ns)
                + "' and api_name='" + escapeSql(mPendingApi.name) + "' and member_id=" + MemberWrapper.instance().getId());

        try {
            Cursor c = getDb().rawQuery(sql.toString(), null);
            if (c != null) {

                if (c.moveToFirst()) {

                    pendingType = c.getInt(0);
                }

                PlutoSqliteInstrumentation.cursorClose(c);
            }
        } catch (Exception e) {
            Logger.w(TAG, "APF" + e.getMessage());
        }

        return pendingType;
    }

    /**
     * Finds or creates the master row for this API and the current member and returns its seq. An
     * existing row is updated with the current login flag and related cache API, so the latest
     * caller's settings replace earlier ones. Returns 0 if the database calls throw.
     */
    private int createPendingTypeIfNotExist(IHttpClientInterface ihci){

        //取得是否需要登录状态
        int needLogin = isNeedLogin() ? 1 : 0;

        if(ihci != null)
            ihci.getFinalUrl();

        //取得本次调用关联的缓存代理Api
        Api api = getRelateCacheApi();

        // An empty Api stands in when no related cache API is set, so its ns and name can be read
        // for the cp_ columns.
        if(api == null){
            api = new Api();
        }

        Cursor c;

        int pendingType = 0;

        try{

            StringBuffer sql = new StringBuffer();

            sql.append("select seq from " + kMasterTable + " where api_ns='" + escapeSql(mPendingApi.ns)
                    + "' and api_name='" + escapeSql(mPendingApi.name) + "' and member_id=" + MemberWrapper.instance().getId());

            c = getDb().rawQuery(sql.toString(), null);

            if(c != null && c.moveToFirst()){
                pendingType = c.getInt(0);
                PlutoSqliteInstrumentation.cursorClose(c);

                // 如果存在则修改数据
                sql = new StringBuffer();
                sql.append("update " + kMasterTable + " set needLogin=" + needLogin +
                        ",cp_api_ns='" + escapeSql(api.ns) + "',cp_api_name='" + escapeSql(api.name) + "' where seq=" + pendingType);

                getDb().execSQL(sql.toString());

                return pendingType;
            }

            sql = new StringBuffer();
            sql.append("insert into " + kMasterTable +
                    "(api_ns,api_name,cp_api_ns,cp_api_name,needLogin,member_id) values ('" +
                    escapeSql(mPendingApi.ns) + "','" + escapeSql(mPendingApi.name) + "','" + escapeSql(api.ns) + "','" +
                    escapeSql(api.name) + "'," + needLogin + "," + MemberWrapper.instance().getId() + ")");

            getDb().execSQL(sql.toString());

            // The new row's id is taken as the largest seq in the table, which assumes the insert
            // just made holds it.
            c = getDb().rawQuery("select max(seq) from " + kMasterTable, null);
            if (c == null)
                return 0;

            if (c.moveToFirst()) {

                pendingType = c.getInt(0);
            }

            PlutoSqliteInstrumentation.cursorClose(c);

            return pendingType;
        }catch(Exception e){
            Logger.w(TAG, "APF" + e.getMessage());
        }

        return pendingType;
    }

    /**
     * 对外API,尝试发起一次Http请求,如果失败则将请求保存在本地待延迟处理,这里默认引用类型为当前类被初始化时的类型
     * @param ihci Http请求的封装
     */
    public String sendRequest(IHttpClientInterface ihci) {

        return sendRequest(ihci, getReferenceType());
    }

    /**
     * 发起Http请求,如果失败则将请求保存在本地待延迟处理
     * @param ihci Http请求的封装
     */
    public String sendRequest(IHttpClientInterface ihci, String referenceType) {

        // The random key identifies the saved row; callers pass it to getPendingJob or
        // deletePendingByKey. It is returned only when the request was stored, and null means it
        // was sent successfully.
        String uniqueKey = UUID.randomUUID().toString();

        //如果需要登录成功后再发送这个请求，且当前用户还未登录(包括切换用户的情况)，则将这个请求保存在本地
        if(isNeedLogin() && !MemberWrapper.instance().isLogin()){
            savePendingRequest(ihci, uniqueKey, referenceType);

            return uniqueKey;
        }

        ihci.sendRequest();

        //如果Http请求结果失败，则保存这个请求
        if(ihci.isError()){
            savePendingRequest(ihci, uniqueKey, referenceType);

            return uniqueKey;
        }

        // A successful call makes the related cached API stale, so later reads fetch fresh data.
        setCacheProxyExpire();

        return null;
    }

    /**
     * 设置缓存代理的过期
     */
    public void setCacheProxyExpire(){

        setCacheProxyExpire(getRelateCacheApi());
    }

    /**
     * 强制失效缓存代理中的内容
     * @param api 需要失效的
     */
    public void setCacheProxyExpire(Api api){

        CacheProxyDb.instance().setExpireForApi(api);
    }

    /**
     * 保存合适的用户操作
     * 需要拿到数据类型,这里的数据分单个数据和列表型数据,情况如下：
     * 1,单次一个实体的存储操作(主要使用这一种)
     * 		保存单次的JSON提交字符串,加载的时候直接复原成Map,然后处理为DataResult,key为实体的名称,实体对应的字段为对应实体的字段映射(屏蔽国际化问题)
     * 2,一次提交一组的存储操作
     * 		保存同一个Api的提交,多个这样的提交保存为一组JSON字符串,加载后直接映射出Map,然后填充到ListMap的List中,
     * 		然后对应的单个实体即为这个实体就是Map
     *
     * PS:新增加的功能只要能满足上述的某种实体存储格式即能使用Pending Api
     */
    public void savePendingRequest(IHttpClientInterface ihci, String uniqueKey, String referenceType){

        // The master row must exist first, because both the key check and the insert below use its
        // pendingType.
        int pendingType = createPendingTypeIfNotExist(ihci);
        boolean exists = existPendingRequestKey(uniqueKey);

        String method = ihci.getMethodString();
        String fields = ihci.getPostFields();
        String url = ihci.getFinalUrl();
        // The cast requires the HttpClientInterfaceImpl implementation; any other
        // IHttpClientInterface throws ClassCastException here.
        Map<String, Object> options = ((HttpClientInterfaceImpl)ihci).getOptions();
        // If the options map can't be serialized, the row is stored with an empty options string.
        String optionsStr = "";
        try{
            optionsStr = JsonUtils.map2jsonStr(options);
        }catch(IOException e){
            e.printStackTrace();
        }

        StringBuffer sql;

        // An existing key is overwritten in place so one key never yields two rows.
        if(exists){

            sql = new StringBuffer();
            sql.append("update " + kDetailTable + " set fields='" + escapeSql(fields) + "',ref='" + escapeSql(referenceType) +
                    "',method='" + escapeSql(method) + "',url='" + escapeSql(url) + "',options='" + escapeSql(optionsStr) + "' where pendingType=" + pendingType + " and key='" + escapeSql(uniqueKey) + "'");

            getDb().execSQL(sql.toString());
        }else{

            sql = new StringBuffer();
            sql.append("insert into " + kDetailTable + "(pendingType,key,ref,url,method,fields,options) values (" +
                    pendingType + ",'" + escapeSql(uniqueKey) + "','" + escapeSql(referenceType) + "','" + escapeSql(url) + "','" + escapeSql(method) + "','" + escapeSql(fields) + "','" + escapeSql(optionsStr) + "')");

            getDb().execSQL(sql.toString());
        }

        //添加这个Job,等待发送
        notifyJob();
    }

    /**
     * 删除Pending中保存的一个Json数据
     * @param seq	内部序号(这个是内部维护的一个序号,外部无法获取的,所以这个方法只能作为内部调用)
     *
     */
    public void deletePendingByInnerSeq(int seq){

        // seq here is the detail row's own id, not the pendingType.
        String sql = "delete from " + kDetailTable + " where seq=" + seq;
        getDb().execSQL(sql.toString());
    }

    /**
     * 根据特殊的Key来删除Pending中一条数据
     * @param key
     *
     */
    public void deletePendingByKey(String key){

        // Only rows under this API's pendingType for the current member are removed.
        int pendingType = getPendingType();
        String sql = "delete from " + kDetailTable + " where pendingType=" + pendingType + " and key='" + escapeSql(key) + "'";
        getDb().execSQL(sql.toString());
    }

    /**
     * 删除某个类型的所有的Pending的数据
     * @param referenceType
     */
    public void deletePendingByReference(String referenceType){

        int pendingType = getPendingType();
        String sql = "delete from " + kDetailTable + " where pendingType=" + pendingType + " and ref='" + escapeSql(referenceType) + "'";
        getDb().execSQL(sql.toString());
    }

    /**
     * 删除所有保存的Pending的数据
     */
    public void deleteAllPendingJob(){

        // Removes the detail rows and then the master row, so a later save creates a new type.
        int pendingType = getPendingType();
        String sql = "delete from " + kDetailTable + " where pendingType=" + pendingType;
        getDb().execSQL(sql.toString());

        sql = "delete from " + kMasterTable + " where seq=" + pendingType;
        getDb().execSQL(sql.toString());
    }

    /**
     * 提取所有的待发送任务
     * @return
     */
    public List<Map<String, Object>> allPendingJob(){

        // Page and page size 0 mean no limit clause, so every matching row is returned.
        return listPendingJob(getReferenceType(), 0, 0);
    }

    /**
     * 根据标识列出所有的待发送任务
     * @return
     */
    public List<Map<String, Object>> allPendingJob(String referenceType){

        return listPendingJob(referenceType, 0, 0);
    }

    /**
     * @param page	从0开始的页号
     * @param pageSize 每页大小
     * @return
     */
    public List<Map<String, Object>> listPendingJobPage(int page, int pageSize){

        return listPendingJob(getReferenceType(), page, pageSize);
    }

    /**
     * 分页列出所有等待发送的任务
     * @param page
     * @param pageSize
     * @return
     */
    private List<Map<String, Object>> listPendingJob(String referenceType, int page, int pageSize){

        // Side effect: a non-null reference type replaces the instance's, so later total and
        // listPendingJobPage calls filter by it too.
        if(referenceType != null)
            setReferenceType(referenceType);

        String refWhere = "";
        // Null or empty reference type means no ref filter.
        if(!StringUtils.isEmpty(referenceType))
            refWhere = " and ref='" + escapeSql(referenceType) + "' ";

        String limit = "";

        if(pageSize > 0){
            // Offset is page times size, e.g. page 2 with size 20 gives limit 20 offset 40.
            limit = " limit " + pageSize + " offset  " + (page * pageSize) + "";
        }

        List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();

        // Joins detail rows to their master row by pendingType and filters on API namespace and
        // name, newest detail row first.
        String sql = "select * from " + kMasterTable + "," + kDetailTable + " where pendingType=" +
                kMasterTable + ".seq and api_ns='" + escapeSql(mPendingApi.ns) + "' and api_name='" + escapeSql(mPendingApi.name) + "' " +
                refWhere + " order by " + kDetailTable + ".seq desc " + limit;

        try{
            Cursor c = getDb().rawQuery(sql.toString(), null);

            if (c != null){

                if(c.moveToFirst()){

                    do {

                        // Only the stored body fields are parsed into the returned map; URL,
                        // method and options are not included.
                        String fields = c.getString(c.getColumnIndex("fields"));
                        Json2Std json2Std = new Json2Std(fields);
                        Map<String, Object> mapResult = json2Std.getResultMap();
                        jobList.add(mapResult);

                    } while (c.moveToNext());
                }

                PlutoSqliteInstrumentation.cursorClose(c);
            }
        }catch(Exception e){
            Logger.w(TAG, "APF" + e.getMessage());
        }

        return jobList;
    }

    /**
     * 总共的条目数量(这个用于本地数据分页的载入控制)
     * @return
     */
    public int total(){

        // Uses the same join and filters as listPendingJob so the count matches the pages it
        // returns.
        String refWhere = "";
        if(getReferenceType() != null && !getReferenceType().equals(""))
            refWhere = " and ref='" + escapeSql(getReferenceType()) + "' ";

        int total = 0;

        String sql = "select count(*) from " + kMasterTable + "," + kDetailTable + " where pendingType=" +
                kMasterTable + ".seq and api_ns='" + escapeSql(mPendingApi.ns) + "' and api_name='" + escapeSql(mPendingApi.name) + "' " + refWhere;

        try{
            Cursor c = getDb().rawQuery(sql.toString(), null);

            if (c != null){

                if(c.moveToFirst()){
                    total = c.getInt(0);
                }

                PlutoSqliteInstrumentation.cursorClose(c);
            }
        }catch(Exception e){
            Logger.w(TAG, "APF" + e.getMessage());
        }

        return total;
    }
    /**
     * 通知有新的Job加入队列
     */
    public void notifyJob(){

        Map<String, Object> defaultParam = new HashMap<String, Object>();

        // The job entry runs sendPendingJob with the message object cast to a map; the empty
        // default parameter map is what it receives.
        WorkerThread worker = WorkerThread.workerWithName("sendPendingJob");
        worker.setJobEntry(new ActionCallBack(new ICallbackable() {

            @Override
            public Object handleCallBack(Message callbackMsg, Message sourceMsg) {

                Map<String, Object> info = (Map<String, Object>)sourceMsg.obj;
                sendPendingJob(info);
                return null;
            }
        }, null));

        // The worker waits for a network, stops once a run finishes, and retries up to
        // DEFAULT_RETRY times at DEFAULT_TIME_INTERVAL in foreground and background.
        worker.setNeedNetwork(true);
        worker.setQuitOnFinished(true);
        worker.setTimeInterval(DEFAULT_TIME_INTERVAL);
        worker.setTimeIntervalBackground(DEFAULT_TIME_INTERVAL);
        worker.setRetry(DEFAULT_RETRY);
        worker.setDefaultParam(defaultParam);

        worker.startThread();
    }

    /**
     * 发送Pending Job中当前用户可发送的Job,发送成功的记录将被删除,并使关联的缓存代理过期
     * 这个方法必须在子线程中执行,因为这里面将执行多次Http请求动作
     * @param param
     * @return 没有剩余标识删除的记录时返回true
     */
    public boolean sendPendingJob(Map<String, Object> param){

        // 一条列出所有的Pending中的Job
        String sql = "select * from " + kMasterTable +
                " where needLogin in (" + (MemberWrapper.instance().isLogin() ? "0,1" : "0") +
                ") and member_id=" + MemberWrapper.instance().getId();	//如果没有登录只能发送不需要登录的

        // The master rows selected are the current member's; with no login only needLogin=0 rows
        // qualify, with a login both 0 and 1 do.
        try {
            Cursor c = getDb().rawQuery(sql.toString(), null);
            if (c != null) {

                // One Api object is reused across master rows; its ns and name are overwritten for
                // each row before its details are sent.
                Api api = new Api();

                if (c.moveToFirst()) {
                    do {
                        c.getString(c.getColumnIndex("api_name"));

                        //取得缓存代理的通知字段,以及关联Api字段
                        int seq = c.getInt(c.getColumnIndex("seq"));
                        api.ns = c.getString(c.getColumnIndex("cp_api_ns"));
                        api.name = c.getString(c.getColumnIndex("cp_api_name"));

                        // Each master row's detail rows are replayed in turn; an error in one
                        // master row is logged and the loop moves on to the next.
                        sql = "select * from " + kDetailTable + " where pendingType=" + seq;

                        try {
                            Cursor cDet = getDb().rawQuery(sql.toString(), null);
                            if (cDet != null) {

                                if(cDet.moveToFirst()){
                                    do {
                                        int innerSeq = cDet.getInt(cDet.getColumnIndex("seq"));
                                        String json = cDet.getString(cDet.getColumnIndex("fields"));
                                        String method = cDet.getString(cDet.getColumnIndex("method"));
                                        String urlStr = cDet.getString(cDet.getColumnIndex("url"));
                                        // Options were stored as JSON text and are turned back
                                        // into a map for the request.
                                        Map options = JsonUtils.json2map(cDet.getString(cDet.getColumnIndex("options")));

                                        HttpWrapper http = new HttpWrapper(urlStr);
                                        http.setMethod(method);
                                        http.addPostJsonMap(json);
                                        http.setOptions(options);
                                        http.sendRequest();

                                        // Successful rows are only marked deleted here and purged
                                        // after all loops; failed rows stay for the next run.
                                        if (http.isError() == false) {

                                            sql = "update " + kDetailTable + " set deleted=1 where seq=" + innerSeq;

                                            getDb().execSQL(sql);

                                            /**
                                             * 设置缓存代理过期,当前的处理Case中只能单个设置一个Api的缓存间过期
                                             */
                                            setCacheProxyExpire(api);
                                        }
                                    } while (cDet.moveToNext());
                                }else{
                                    // A master row with no detail rows left is removed.
                                    sql = "delete from " + kMasterTable + " where seq=" + seq;
                                    getDb().execSQL(sql.toString());
                                }


                                PlutoSqliteInstrumentation.cursorClose(cDet);
                            }
                        } catch (Exception e) {
                            Logger.w(TAG, "APF" + e.getMessage());
                        }
                    } while (c.moveToNext());
                }

                PlutoSqliteInstrumentation.cursorClose(c);
            }
        } catch (Exception e) {
            Logger.w(TAG, "APF" + e.getMessage());
        }

        //删除已经标识删除的Json提交数据
        getDb().execSQL("delete from " + kDetailTable + " where deleted=1");

        // Right after the purge this counts what is still marked; true when it is zero, false when
        // the query fails.
        sql = "select count(*) from " + kDetailTable + " where deleted=1";

        try {
            Cursor c = getDb().rawQuery(sql.toString(), null);
            if (c != null) {

                if (c.moveToFirst()) {

                    int count = c.getInt(0);

                    if (count == 0) {
                        PlutoSqliteInstrumentation.cursorClose(c);
                        return true;
                    }
                }

                PlutoSqliteInstrumentation.cursorClose(c);
            }
        } catch (Exception e) {
            Logger.w(TAG, "APF" + e.getMessage());
        }

        return false;
    }

    public Api getApi() {
        return mPendingApi;
    }

    public void setApi(Api api) {
        this.mPendingApi = api;
    }

    public String getReferenceType() {
        return mReferenceType;
    }

    public void setReferenceType(String referenceType) {
        this.mReferenceType = referenceType;
    }

    public void setRelateCacheApi(Api api) {
        this.mRelateCacheApi = api;
    }

    public Api getRelateCacheApi() {
        return mRelateCacheApi;
    }

    public boolean isNeedLogin() {
        return mNeedLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.mNeedLogin = needLogin;
    }

    /**
     * 根据提供的key来获取待处理的数据，常与sendRequest配合使用(处理公有接口调用失败但还作为更新本地数据的后续工作)
     * @param key
     * @return
     */
    public Map<String, Object> getPendingJob(String key) {

        // Returns the body fields of the first row with this key as a map, or null when no row
        // matches or the query throws; the cursor is closed in finally on every path.
        String sql = "select *  from " + kDetailTable + " where pendingType=" + getPendingType() + " and key='" + escapeSql(key) + "'";

        Cursor c = null;
        try {
            c = DbManager.instance().getDb().rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                return new Json2Std(c.getString(c.getColumnIndex("fields"))).getResultMap();
            }
        }catch(Exception e){
            Logger.w(this.getClass(), "catch Exception: " + e.getMessage());
        }finally {

            if(c != null){
                PlutoSqliteInstrumentation.cursorClose(c);
            }
        }

        return null;
    }
}
