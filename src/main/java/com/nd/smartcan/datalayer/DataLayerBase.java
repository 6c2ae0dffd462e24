/*
 * Builds a set of named data sources from a configuration (JSON text, an input stream, or a
 * DataLayerDefine built in code), then drives loading, cursor movement, parameters and field
 * lookup across them. Configuration flows through makeDataLayer into addDataSource, where
 * makeDataSource picks a concrete source by its "type" entry and applies the shared settings;
 * combine sources are built last because they look up other sources by name. Loading either ends
 * in a VoidBlock, tracked through mTriggeredDataSources and dataReady, or reports to a retrieve
 * listener whose BaseDataSourceRetrieveListener counts sources until allDone. Field readers look a
 * source up by name, call fixPointer on its current result and read from it.
 */
package com.nd.smartcan.datalayer;

import android.util.Log;
import android.view.View;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.cache.CacheProxy;
import com.nd.smartcan.datalayer.cache.CacheProxyDataSource;
import com.nd.smartcan.datalayer.cache.CacheProxyFactory;
import com.nd.smartcan.datalayer.cache.CacheProxyIncrementDataSource;
import com.nd.smartcan.datalayer.cache.CacheProxySearchResultDataSource;
import com.nd.smartcan.datalayer.db.DbDataSource;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IActionInterface;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.pending.PendingRequestDataSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLayerBase implements IDataLayer {
	static final String TAG = "DataLayerBase";
	
	/**
	 * Name-to-source registry; it stays null until the first addDataSource call creates it, which
	 * is why most readers check for null first.
	 */
	protected Map<String,IDataSource> mDataSourceMap;
	
	/**
	 * Completion fired by dataReady once every triggered source has reported back; retrieveData
	 * and syncRetrieve replace it on each run.
	 */
	protected VoidBlock mDataReadyBlock;
	/**
	 * Sources started in the current run whose completion has not yet arrived; dataReady removes
	 * each one and fires mDataReadyBlock when the list is empty.
	 */
	protected List<Object> mTriggeredDataSources = new ArrayList<Object>();
	
	/**
	 * Static, so one map is shared by every DataLayerBase instance in the process.
	 */
	protected static Map<String,Object> mGlobalBindArgument = new HashMap<String, Object>();
	
	/**
	 * 通过json文件的InputStream创建一个数据层对象
	 * @param jsonConfig
	 * @return
	 */
	public static DataLayerBase buildDataLayer(InputStream jsonConfig){
		// Returns null when makeDataLayer rejects the stream (read error, input of 2048 bytes or
		// more, or invalid JSON).
		DataLayerBase dl = new DataLayerBase();
		if(dl.makeDataLayer(jsonConfig)){
			return dl;
		} else {
			return null;
		}
	}
	
	/**
	 * 通过DataLayerDefine的对象构建数据层对象
	 * @param define
	 * @return
	 */
	public static DataLayerBase buildDataLayer(DataLayerDefine define){
		DataLayerBase dl = new DataLayerBase();
		// makeDataLayer(Map) unwraps each DataSourceDefine value stored by
		// DataLayerDefine.addDataSource, so builder-made layers use the same path as parsed JSON.
		if(dl.makeDataLayer(define.getDefine())){
			return dl;
		} else {
			return null;
		}
	}
	
	/**
	 * 通过数据源名称获取一个数据源对象
	 * @param name 数据源名称
	 * @return 数据源对象
	 */
	public IDataSource dataSourceForName(String name) {
		// Only a layer with no sources at all logs the error; an unknown name in a populated layer
		// returns null without logging.
		if(mDataSourceMap==null){
			Logger.e(DataLayerBase.class, name + ": this source didn't exist");
			return null;
		} else {
			return mDataSourceMap.get(name);  
		}
	}
	
	/**
	 * 给一个数据层添加多个数据源
	 * @param sourcesDefine
	 */
	public void addDataSource(Map<String, Map<String,Object>> sourcesDefine) {
		// Each entry goes through addDataSource(String, Map), so a name already present is
		// replaced by the newly built source.
		for(String key : sourcesDefine.keySet()){
			addDataSource(key,sourcesDefine.get(key));
		}
	}
	
	protected void setDataReadyBlock(VoidBlock block){
		this.mDataReadyBlock = block;
	}
	
	/**
	 * 开始加载数据，异步方式
	 * @param completion 完成后的回调
	 */
	public synchronized void retrieveDataAsync(final VoidBlock completion) {
		// The source list is copied while the monitor is held, so sources added after this call do
		// not join the background run.
		final List<IDataSource> dslist = new ArrayList<IDataSource>(mDataSourceMap.values());
		 new Thread(){
			public void run() {
				retrieveData(dslist, completion);
			}
		}.start();
	}

	/**
	 * 开始加载数据，同步方式
	 */
	public synchronized void retrieveData() {
		retrieveData(new ArrayList<IDataSource>(mDataSourceMap.values()),null);
	}
	
	/**
	 * 开始加载数据，异步方式
	 */
	public synchronized void retrieveDataAsync(final List<IDataSource> datasourceList, final VoidBlock completion) {
		new Thread(){
			public void run() {
				retrieveData(datasourceList, completion);
			}
		}.start();
	}

	
	/**
	 * Synchronized on the same monitor as dataReady. A completion that arrives on another thread
	 * waits until every source in the list has been started, while one that arrives on this thread
	 * re-enters the lock, which is reentrant.
	 */
	protected synchronized void retrieveData(List<IDataSource> datasourceList, VoidBlock completion) {
		DataSourceGlobalArgument.bindGlobalArgument(this);
		mDataReadyBlock = completion;
		// The whole list is added before the first load starts. Otherwise a source finishing
		// synchronously would find the list empty and fire the completion before the other sources
		// had begun.
		mTriggeredDataSources.addAll(datasourceList);
		for(IDataSource ds : datasourceList){
			retrieveData(ds);
		}
	}

	private void retrieveData(IDataSource ds) {
		// The caller records every source as triggered before any load starts. That way dataReady
		// can tell when the last outstanding source has finished, even if a source completes
		// synchronously.
		//数据加载完成后回调
		ds.nextPageWithCompletion(new IDataSource.IDataSourceComplete(){
			public void completion(final IDataSource ds) {
				// Calling run() rather than start() executes dataReady on the thread that
				// delivered the completion; no new thread is created.
				new Thread(){
					public void run() {
						dataReady(ds);
					}
				}.run();
			}
		});
	}
	
	protected Lock mSynclock = new ReentrantLock();
	
	/**
	 * Resets the triggered list and installs the completion before running the load block under
	 * mSynclock. A concurrent syncRetrieve therefore waits for the current load block to return,
	 * though not for the loads it starts.
	 */
	protected void syncRetrieve(VoidBlock load, VoidBlock completion){
		setDataReadyBlock(completion);
		if(mTriggeredDataSources==null){
			mTriggeredDataSources = new ArrayList<Object>();
		} else {
			mTriggeredDataSources.clear();
		}
		mSynclock.lock();
		load.triggerBlock();
		mSynclock.unlock();
	}
	
	protected void asyncRetrieve(VoidBlock load, VoidBlock completion){
		
	}
	
	private synchronized void dataReady(IDataSource ds){
		// remove(Object) drops one matching entry, so a source listed twice needs two completions
		// before the list can empty.
		mTriggeredDataSources.remove(ds);
		// The completion fires only when the list empties and a block is set; with a null
		// completion the run finishes silently.
		if(mTriggeredDataSources.size()==0 && mDataReadyBlock!=null){
			mDataReadyBlock.triggerBlock();
		}
	}
	
	/**
	 * 取得数据源名为ds中，字段fieldName的值(返回的是String类型)
	 * @param fieldName 查询字段的名称
	 * @param ds 数据源名称
	 * @return 字段值
	 */
	public String valueForField(String fieldName, String ds) {
		IDataSource dataSource = mDataSourceMap.get(ds);
		// The empty string is returned both for an unknown source name and for a source with no
		// result yet, so callers cannot tell these apart from an empty field.
		if(dataSource==null) return "";
		IDataResult dataResult = dataSource.result();
		if(dataResult==null)
			return "";
		dataResult.fixPointer();
		// Unlike the three-argument overload, this one reads through i18nStringForField, which
		// takes the locale-aware value.
		return dataResult.i18nStringForField(fieldName, "");
	}
	
	/**
	 * 取得数据源名为ds中，字段fieldName的值(返回的是String类型)
	 * @param fieldName
	 * @param ds
	 * @param defValue 默认值
	 * @return
	 */
	public String valueForField(String fieldName, String ds, String defValue) {
		IDataSource dataSource = mDataSourceMap.get(ds);
		// defValue covers only a missing source or result; a missing field inside an existing
		// result yields the empty string passed below.
		if(dataSource==null) return defValue;
		IDataResult dataResult = dataSource.result();
		if(dataResult==null)
			return defValue;
		dataResult.fixPointer();
		return dataResult.stringForField(fieldName, "");
	}
	
	/**
	 * 取得数据源名为ds中，字段fieldName的值(返回的是Int类型)
	 * @param fieldName
	 * @param ds
	 * @param defValue 默认值
	 * @return
	 */
	public int valueForFieldForInt(String fieldName, String ds, int defValue) {
		IDataSource dataSource = mDataSourceMap.get(ds);
		if(dataSource==null) return defValue;
		IDataResult dataResult = dataSource.result();
		if(dataResult==null)
			return defValue;
		dataResult.fixPointer();
		return dataResult.intForField(fieldName, defValue);
	}
	
	/**
	 * 取得数据源名为ds中，字段fieldName的值(返回的是Int类型)
	 * @param fieldName
	 * @param ds
	 * @return
	 */
	public int valueForFieldForInt(String fieldName, String ds) {
		IDataSource dataSource = mDataSourceMap.get(ds);
		if(dataSource==null) return 0;
		IDataResult dataResult = dataSource.result();
		if(dataResult==null)
			return 0;
		dataResult.fixPointer();
		return dataResult.intForField(fieldName, 0);
	}
	
	/**
	 * 取得数据源名为ds中，字段fieldName的值的名称
	 * @param fieldName 查询字段名称
	 * @param ds 数据源名称
	 * @return 字段值的名称
	 */
	public String nameForField(String fieldName, String ds){
		IDataSource dataSource = mDataSourceMap.get(ds);
		if(dataSource==null) return "";
		IDataResult dataResult = dataSource.result();
		if(dataResult==null)
			return "";
		dataResult.fixPointer();
		return dataResult.nameForField(fieldName);
	}
	
	/**
	 * 取得数据源名为ds中，字段fieldName的路径值
	 * @param fieldName 查询字段名称
	 * @param ds 数据源名称
	 * @return 字段的路径
	 */
	public List<String> pathForField(String fieldName, String ds){
		List<String> retPath = new ArrayList<String>();
		// The value is split on "|": for example "root|child|leaf" becomes [root, child, leaf]. A
		// missing source yields "", and splitting that gives one empty element, so the list has
		// size 1, not 0.
		String path = valueForField(fieldName,ds);
		if(path!=null){
			String[] pathArr = path.split("\\|");
			int len = pathArr.length;
			if(len==0) return retPath;
			for(int i =0; i< len; i++){
				retPath.add(pathArr[i]);
			}
		}
		return retPath;
	}
	
	/**
	 * 返回字段的一个View对象
	 * @param fieldName
	 * @param ds
	 * @return
	 */
	public View viewForField(String fieldName, String ds){
		return null;
	}

	/**
	 * 内置方法，移动到源集合中任意位置
	 * @param position
	 * @return 是否所有源成功迁移到position
	 */
	public boolean moveToPosition(int position) {
		// Every source is moved even after one fails; the result is false if any single source
		// rejected the position.
		if(mDataSourceMap==null) return false;
		boolean allsuccess = true;
		for(Map.Entry<String, IDataSource> entry: mDataSourceMap.entrySet()){
			if(!moveToPosition(entry.getValue(), position)){
				allsuccess = false;
			}
		}
		return allsuccess;
	}

	/**
	 * 内置方法，移动到数据源集合中指定源的任意位置
	 * @param position 位置
	 * @param ds 数据源名称
	 * @return 是否成功迁移到position
	 */
	public boolean moveToPosition(String ds, int position) {
		if(mDataSourceMap==null) return false;
		return moveToPosition(mDataSourceMap.get(ds), position);
	}
	
	/**
	 * 内置方法，向后移动一个位置
	 * @return
	 */
	public boolean next() {
		if(mDataSourceMap==null) return false;
		boolean allsuccess = true;
		for(Map.Entry<String, IDataSource> entry: mDataSourceMap.entrySet()){
			if(!next(entry.getValue())){
				allsuccess = false;
			}
		}
		return allsuccess;
	}
	
	
	/**
	 * 内置方法，数据源向后移动一个位置
	 * @param ds 数据源名称
	 * @return
	 */
	public boolean next(String ds) {
		if(mDataSourceMap==null) return false;
		return next(mDataSourceMap.get(ds));
	}
	
	/**
	 * 重置源集合到最开始位置
	 * @return
	 */
	public boolean reset() {
		// Returns true whenever sources exist; reset itself reports no failure.
		if(mDataSourceMap==null) return false;
		for(Map.Entry<String, IDataSource> entry: mDataSourceMap.entrySet()){
			entry.getValue().reset();
		}
		return true;
	}

	/**
	 * 重置数据源到最开始位置
	 * @param ds 数据源名称
	 * @return
	 */
	public boolean reset(String ds) {
		if(mDataSourceMap==null) return false;
		mDataSourceMap.get(ds).reset();
		return true;
	}

	private boolean moveToPosition(IDataSource ds, int position){
		if(ds==null) return false;
		// Valid positions run from 0 to total()-1: with 5 results, 4 is accepted and 5 is rejected
		// without moving the cursor.
		IDataResult dataResult = ds.allResult();
		if(position<0 || position>=dataResult.total())
			return false;
		dataResult.moveTo(position);
		return true;
	}
	
	private boolean next(IDataSource ds){
		if(ds==null) return false;
		IDataResult dataResult = ds.allResult();
		// Each source advances on its own result set, so sources of different lengths can be at
		// different positions after next().
		return dataResult.next();
	}
	
	/**
	 * 判断数据层的数据是否加载完成
	 * @return
	 */
	public boolean isDataReady(){
		return false;
	}
	
	/**
	 * 判断数据层中是否已有数据源
	 */
	public boolean isReady(){
		return mDataSourceMap!=null && mDataSourceMap.size()>0;
	}
	
	/**
	 * 向数据层注入一个元素
	 * @param key
	 * @param value
	 */
	public void bindParam(String key, Object value) {
		// Wraps a single pair into a map so it follows the same path as applyParam.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		applyParam(params);
	}
	
	/**
	 * 该方法用来给dataLayer添加参数
	 * @param params
	 */
	public void applyParam(Map<String, Object> params) {
		if(mDataSourceMap==null || mDataSourceMap.size()<=0) return;
		// The same params map instance is handed to every source in the layer.
		for(Map.Entry<String, IDataSource> entry: mDataSourceMap.entrySet()){
			IDataSource ds = entry.getValue();
			ds.applyParam(params);
		}
	}
	
	/**
	 * 该方法由用户设置参数
	 * @param options
	 */
	public void setOptions(Map<String, Object> options) {
		if (options != null){
			 // Only the "_maf_no_authorization" entry is logged; other options are passed on
			 // unseen.
			 Log.d(TAG, "[setOptions] options[_maf_no_authorization]=" + options.get("_maf_no_authorization"));
		}
		if(mDataSourceMap==null) return;
		for(Map.Entry<String, IDataSource> entry: mDataSourceMap.entrySet()){
			// Existing options are cleared before the new map is set, so options are replaced, not
			// merged; a null map is still passed to setOptions.
			if(entry.getValue().getOptions()!=null){
				entry.getValue().clearOptions();
			}
			entry.getValue().setOptions(options);
		}
	}

	/**
	 * 取得数据源名为ds中，字段fieldName的执行动作，返回IActionInterface对象
	 * @param fieldName 字段名
	 * @param ds datasession名称
	 * @return 执行动作
	 */
	public IActionInterface actionForField(String fieldName, String ds, Object activity) {
		// Like the field readers, it pins the current result with fixPointer before resolving the
		// action, so the action belongs to the record under the cursor.
		IDataSource dataSource = mDataSourceMap.get(ds);
		if(dataSource==null) return null;
		IDataResult dataResult = dataSource.result();
		if(dataResult==null)
			return null;
		dataResult.fixPointer();
		return dataResult.actionForField(fieldName, activity);
	}
	
	/**
	 * Fluent builder for one source definition; its keys ("type", "pagesize", "alias",
	 * "action_field", "js_convertor") are the ones makeDataSource reads back.
	 */
	static public class DataSourceDefine{
		private Map<String, Object> mDefine;
		public static DataSourceDefine loadFromJson(InputStream jsonConfig){
			final int BUFFER_SIZE = 2048;
			BufferedInputStream bfs = new BufferedInputStream(jsonConfig);
			byte[] byteBuffer = new byte[BUFFER_SIZE];
			try{
				// One read into a 2048-byte buffer: a read that fills the buffer is treated as a
				// config that may be larger and is rejected, so definitions must stay under 2048
				// bytes.
				if(bfs.read(byteBuffer) == BUFFER_SIZE){
					Logger.e(DataLayerBase.class, "the allocate byte too small to read config");
					return null;
				}
				// The whole buffer is decoded, including any unfilled bytes after the data that
				// was read.
				String jsonStr = new String(byteBuffer,"UTF-8");
				Json2Std json2Std = new Json2Std(jsonStr);
				if(!json2Std.isValidJson()){
					return null;
				}
				Map<String, Object> define = json2Std.getResultMap();
				return new DataSourceDefine(define);
			}catch (IOException e) {
				String errMsg = e.getMessage();
				Logger.e(DataLayerBase.class, "IOException: " + errMsg);
			}
			// Reached only after an IOException, which is logged; null then signals failure just
			// like invalid JSON.
			return null;
		}
		private DataSourceDefine(Map<String, Object> define){
			this.mDefine = define;
		}
		public DataSourceDefine(){
			this.mDefine = new HashMap<String, Object>();
		}
		public DataSourceDefine setType(String type){
			this.mDefine.put("type", type);
			return this;
		}
		public DataSourceDefine setPageSize(int pageSize){
			this.mDefine.put("pagesize", pageSize);
			return this;
		}
		public DataSourceDefine setAlias(Map<String, String> alias){
			this.mDefine.put("alias", alias);
			return this;
		}
		public DataSourceDefine setActions(Map<String, String> actions){
			mDefine.put("action_field", actions);
			return this;
		}
		public DataSourceDefine setJsConvertor(String jsConvertor){
			mDefine.put("js_convertor", jsConvertor);
			return this;
		}
		/**
		 * Stores any extra key, for example "sql" for a db source or "apiId" for a cacheProxy
		 * source, which the matching factory method reads.
		 */
		public DataSourceDefine setDsParam(String key, Object value){
			mDefine.put(key, value);
			return this;
		}
		public Map<String, Object> getDefine(){
			return this.mDefine;
		}
	}
	
	/**
	 * Holds source name to DataSourceDefine; makeDataLayer(Map) checks for DataSourceDefine values
	 * and unwraps them.
	 */
	static public class DataLayerDefine{
		private Map<String, Object> mDefine = new HashMap<String, Object>();
		public DataSourceDefine addDataSource(String dsname){
			DataSourceDefine ds = new DataSourceDefine();
			// An existing source with the same name is replaced by a fresh, empty definition.
			mDefine.put(dsname, ds);
			return ds;
		}
		public DataSourceDefine getDataSource(String dsname){
			// Returns null for an unknown name; the cast holds because addDataSource stores only
			// DataSourceDefine values.
			return (DataSourceDefine)mDefine.get(dsname);
		}
		public Map<String, Object> getDefine(){
			return this.mDefine;
		}
	}
	/**
	 * 将某个操作文案所在的路径，以及路径文案本身，绑定到某个DataSource上
	 * @param dsPath
	 * @param mapTranslate
	 * @param values
	 */
	public void bindData(String dsPath, Map<String, String> mapTranslate, String... values) {
		
	}
	public void cancel(){

	}
	
	public boolean makeDataLayer(String json){
		Json2Std json2Std = new Json2Std(json);
		// Invalid JSON is rejected before any source is created, so the layer is left unchanged.
		if(!json2Std.isValidJson()){
			return false;
		}
		Map<String, Object> define = json2Std.getResultMap();
		return makeDataLayer(define);
	}
	
	@SuppressWarnings("unchecked")
	public boolean makeDataLayer(Map<String, Object> define){
		Set<Entry<String, Object>> set = define.entrySet();
		// Combine sources are added in the second pass, after the sources they refer to.
		for(int pass = 0; pass < 2; pass++){
		for(Entry<String, Object> entry: set){
			String key = entry.getKey();
			Object data = entry.getValue();
			// Values may be raw maps from parsed JSON or DataSourceDefine objects from a
			// DataLayerDefine; both resolve to a plain definition map.
			Map<String, Object> dsDefine = (data instanceof DataSourceDefine) ? ((DataSourceDefine) data).getDefine() : (Map<String, Object>)data;
			// The condition skips combine entries in pass 0 and every other entry in pass 1. For
			// example, {a: db, b: combine of [a]} adds a first and b second. A missing type gives
			// false, so such an entry is handled in pass 0.
			if("combine".equalsIgnoreCase((String)dsDefine.get("type")) != (pass == 1)) continue;
			if(data instanceof DataSourceDefine){
				addDataSource(key, ((DataSourceDefine) data).getDefine());
			}else{
				addDataSource(key, (Map<String, Object>)data);
			}
		}
		}
		// Once all entries are added the result is always true; a bad definition surfaces as an
		// exception or a null source instead.
		return true;
	}
	
	/**
	 * 通过json文件的InputStream创建一个数据层对象
	 * @param jsonConfig
	 * @return
	 */
	public boolean makeDataLayer(InputStream jsonConfig){
		final int BUFFER_SIZE = 2048;
		BufferedInputStream bfs = new BufferedInputStream(jsonConfig);
		byte[] byteBuffer = new byte[BUFFER_SIZE];
		try {
			// Same size limit as DataSourceDefine.loadFromJson: a read filling all 2048 bytes is
			// refused.
			if(bfs.read(byteBuffer) == BUFFER_SIZE){
				Logger.e(DataLayerBase.class, "the allocate byte too small to read config");
				return false;
			}
			String jsonStr = new String(byteBuffer,"UTF-8");
			return makeDataLayer(jsonStr);
		}catch (IOException e) {
			String errMsg = e.getMessage();
			Logger.e(DataLayerBase.class, "IOException: " + errMsg);
		}
		return false;
	}
	
	/**
	 * 将一个数据源添加到数据层当中
	 * @param dsName 数据源名称
	 * @param define 定义数据源的Map对象
	 */
	public void addDataSource(String dsName, Map<String, Object> define) {
		if(mDataSourceMap==null){
			mDataSourceMap = new HashMap<String, IDataSource>();
		}
		// An unrecognised type makes makeDataSource return null, and that null is still stored
		// under dsName.
		IDataSource ds = makeDataSource(define);
		mDataSourceMap.put(dsName, ds);
	}
	
	/**
	 * 将一个数据源添加到数据层中
	 * @param dsName 数据源名称
	 * @param ds 数据源对象
	 */
	public void addDataSource(String dsName, IDataSource ds) {
		if(mDataSourceMap == null){
			mDataSourceMap = new HashMap<String, IDataSource>();
		}
		mDataSourceMap.put(dsName, ds);
	}
	
	/**
	 * 通过数据源定义的map来创建一个数据源对象
	 * @param dicDefine
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected IDataSource makeDataSource(Map<String, Object> dicDefine){
		IDataSource ds = null;
		String type = (String)dicDefine.get("type");

		// Types are matched ignoring case; any type not listed here leaves ds null and skips the
		// shared settings below.
		if("db".equalsIgnoreCase(type)){
			String sql = (String)dicDefine.get("sql");

			ds = new DbDataSource(sql);
			
		}else if("cacheProxy".equalsIgnoreCase(type)){
			ds = makeCacheProxyDataSource(dicDefine);
			
		}else if("cacheSearch".equalsIgnoreCase(type)){
			ds = makeCacheProxySearchDataSource(dicDefine);

		}else if("PenddingRequest".equalsIgnoreCase(type)){
			Api api = new Api((String)dicDefine.get("api_ns"), (String)dicDefine.get("api_name"));
			String groupRef = (String)dicDefine.get("ref_type");
			ds = new PendingRequestDataSource(api,groupRef);
			
		}else if("listMap".equalsIgnoreCase(type)){
			List<Map<String, Object>> data = (List<Map<String, Object>>)dicDefine.get("data");
		    ds = new ListMapDataSource(data,true);
		    
		}else if("combine".equalsIgnoreCase(type)){
			List<String> list = (List<String>)dicDefine.get("list");
			ds = makeCombineDataSource(list);
		}else if("incrementCache".equalsIgnoreCase(type)){
			ds=makeIncrementDataSource(dicDefine);
		}
		
		String sPageSize = MapHelper.getStringValueByKey(dicDefine, "pagesize", null);
		if(ds!=null){
			// pagesize is read as text and parsed, so "20" and 20 both give 20; a non-numeric
			// value throws NumberFormatException.
			if(sPageSize!=null)
				ds.setPageSize(Integer.valueOf(sPageSize));
			// lastPageCondition defaults to 1 when the definition does not set it.
			ds.setLastPageCondition(MapHelper.getIntValueByKey(dicDefine, "lastPageCondition", 1));
			Map<String, String> alias = (Map<String, String>)dicDefine.get("alias");
			if(alias!=null) ds.setAlias(alias);
			Map<String, String> actionField = (Map<String, String>)dicDefine.get("action_field");
			if(actionField!=null) ds.setActionField(actionField);
			// The full definition map is kept on the source, including keys this method does not
			// interpret.
			ds.setRawDefine(dicDefine);

			String jsConvertor = MapHelper.getStringValueByKey(dicDefine, "js_convertor", "");
			if(!StringUtils.isEmpty(jsConvertor)){
				ds.setJsConvertorFile(jsConvertor);
			}
		}
		return ds;
	}
	
	/**
	 * 通过数据源定义的map来创建一个CacheProxy的数据源对象
	 * @param dicDefine
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected IDataSource makeCacheProxyDataSource(Map<String, Object> dicDefine){
		// classId is optional; an empty one is replaced by js_parser below when that is set.
		String classid = MapHelper.getStringValueByKey(dicDefine, "classId", "");
		
		Map<String,Object> apiIdMap = (Map<String,Object>)dicDefine.get("apiId");
		Api api = null;
		// With a Map under "extendInfo", the four-argument Api constructor carries the extra info;
		// any other value uses the three-argument form.
		Object oExtend = apiIdMap.get("extendInfo");
		if(oExtend != null && (oExtend instanceof Map)){
			api = new Api(
					(String)apiIdMap.get("ns"), 
					(String)apiIdMap.get("name"),
					(Boolean)apiIdMap.get("languageSensitive"),
					(Map<String,Object>)oExtend);
		}else{
			api = new Api((String)apiIdMap.get("ns"), 
					(String)apiIdMap.get("name"),
					(Boolean)apiIdMap.get("languageSensitive"));
		}
		
		String jsparser = MapHelper.getStringValueByKey(dicDefine, "js_parser", "");
		if(!StringUtils.isEmpty(jsparser) && StringUtils.isEmpty(classid)){
			classid = jsparser;
		}
		
		Object oHttpParam = dicDefine.get("api");
		Map<String, Object> apiDef = null;
		Object oParam = null;	
		String sUri = "";
		// The "api" entry comes in two shapes: a string holding either a bare URL or a JSON object
		// of the form {"uri":..,"data":..}, or a map with "url" and "param" keys.
		if(oHttpParam instanceof String){
			String sHttpParam = (String)oHttpParam;
			sHttpParam = sHttpParam.trim();
			//非json形式时，整个字符串即为url
			sUri = sHttpParam;
			if(sHttpParam.startsWith("{") && sHttpParam.endsWith("}")){
				Object jsonData = null;
				String sPostStr = null;
				try{
					JSONObject jsData = new JSONObject(sHttpParam);
					sUri = jsData.optString("uri");
					jsonData = jsData.opt("data");
					// A string "data" becomes the POST body as it is, and a JSON object is turned
					// into its text; any other value is kept as a map parameter.
					if(jsonData instanceof String){
						sPostStr = (String)jsonData;
					} else if(jsonData instanceof JSONObject){
						sPostStr = jsonData.toString();
					} else {
						oParam = (Map<String,Object>)jsonData;
					}
				} catch(JSONException e){
					//解析失败说明uri不是json形式，不带请求参数
					oParam = null;
					Logger.w(TAG, "uri不是json格式");
				}
				// Applied after the try, so a parsed string or object body replaces whatever
				// oParam holds.
				if(sPostStr!=null){
					oParam = sPostStr;
				}
			}
		} else {
			apiDef = (Map<String, Object>)oHttpParam;
			sUri = (String)apiDef.get("url");
			oParam = apiDef.get("param");
		}
		
		// Config placeholders in the URL are replaced before the HttpWrapper is built.
		String uri = formatUrl(sUri);
		
		HttpWrapper httpWrapper = new HttpWrapper(uri);
		try{
			// A string parameter becomes the raw POST body; a map is added as a POST dictionary; a
			// null parameter adds nothing.
			if(oParam instanceof String){
				httpWrapper.setPostString((String)oParam);
			} else {
				Map<String,Object> param = (Map<String,Object>)oParam;
				if(param!= null) httpWrapper.addPostDictionary(param);
			}
		} catch(JSONException e){
			Logger.w(this.getClass(),e.getMessage());
		}
		Map<String,String> header = (Map<String,String>)dicDefine.get("header");
		if(header!= null) httpWrapper.addHeader(header);

		// mode defaults to "list"; any other value, compared ignoring case, builds a detail
		// request.
		String mode = MapHelper.getStringValueByKey(dicDefine, "mode", "list");
		boolean isList = mode.equalsIgnoreCase("list");
		
		CacheProxy cacheProxy = null;
		
		if(isList){
			cacheProxy = CacheProxyFactory.initListRequestWithHttpWrapper(httpWrapper,api,classid);
		}else{
			cacheProxy = CacheProxyFactory.initDetailRequestWithHttpWrapper(httpWrapper,api,classid);
		}
		
		// expire defaults to 0 and increment to off; any positive increment value turns
		// incremental mode on.
		long expire = MapHelper.getLongValueByKey(dicDefine, "expire", 0L);
		cacheProxy.setExpire(expire);

		boolean isIncrement = MapHelper.getIntValueByKey(dicDefine, "increment", 0)>0;
		cacheProxy.setIncrementMode(isIncrement);
		
		Map<String,String> requestField = (Map<String,String>)dicDefine.get("request_field");
		// request_field renames the paging parameters sent to the API; empty or missing names keep
		// the proxy's own names.
		if(requestField!=null){
			String lastSeq = MapHelper.getStringValueByKey(requestField, "last_seq", "");
			String page = MapHelper.getStringValueByKey(requestField, "page", "");
			String page_size = MapHelper.getStringValueByKey(requestField, "page_size", "");
			String start = MapHelper.getStringValueByKey(requestField, "start", "");
			if(!StringUtils.isEmpty(lastSeq))
				cacheProxy.setApiParamNameForLastSeq(lastSeq);
			if(!StringUtils.isEmpty(page))
				cacheProxy.setApiParamNameForPage(page);
			if(!StringUtils.isEmpty(page_size))
				cacheProxy.setApiParamNameForPageSize(page_size);
			if(!StringUtils.isEmpty(start))
				cacheProxy.setApiParamNameForStart(start);
		}
		Map<String,String> responseField = (Map<String,String>)dicDefine.get("response_field");
		// response_field names the record key and the sort field; empty values leave the proxy's
		// settings unchanged.
		if(responseField!=null){
			String keyField = MapHelper.getStringValueByKey(responseField, "key_field", "");
			String sortField = MapHelper.getStringValueByKey(responseField, "sort_field", "");
			if(!StringUtils.isEmpty(keyField))
				cacheProxy.setKeyField(keyField);
			if(!StringUtils.isEmpty(sortField))
				cacheProxy.setSortField(sortField);
		}
		cacheProxy.setLastPageCondition(MapHelper.getIntValueByKey(dicDefine, "lastPageCondition", 1));
		
		//加密解密tag
		List<String> des =(List<String>) MapHelper.getObjectByKey(dicDefine,"Encrypt");	
		cacheProxy.setEncrypt(des);
		return new CacheProxyDataSource(cacheProxy);
	}
	@SuppressWarnings("unchecked")
	protected IDataSource makeIncrementDataSource(Map<String, Object> dicDefine){
		// The definition map itself is changed to force incremental list mode before building, so
		// these two keys stay set in the caller's map afterwards.
		dicDefine.put("increment",1);
		dicDefine.put("mode", "list");
		Map<String,Object> apiIdMap = (Map<String,Object>)dicDefine.get("apiId");
		Api api=new Api(
							(String)apiIdMap.get("ns"),
							(String)apiIdMap.get("name"),
							(Boolean)apiIdMap.get("languageSensitive")
					);
		IDataSource cacheProxyDataSource=makeCacheProxyDataSource(dicDefine);
		// The cast holds because makeCacheProxyDataSource returns a CacheProxyDataSource on every
		// path that does not throw.
		return new CacheProxyIncrementDataSource((CacheProxyDataSource) cacheProxyDataSource,api);
	}


	/**
	 * 通过数据源定义的map来创建一个CacheProxy的搜索数据源对象
	 * @param dicDefine
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected IDataSource makeCacheProxySearchDataSource(Map<String, Object> dicDefine){
		Map<String,Object> apiIdMap = (Map<String,Object>)dicDefine.get("apiId");

		Api api = new Api(
					(String)apiIdMap.get("ns"),
					(String)apiIdMap.get("name"),
					(Boolean)apiIdMap.get("languageSensitive")
			);

		// wc defaults to empty and member_private to off; any positive member_private value turns
		// it on.
		String sWc = MapHelper.getStringValueByKey(dicDefine, "wc", "");
		boolean bMemberPrivate = MapHelper.getIntValueByKey(dicDefine, "member_private", 0) >0;
		return new CacheProxySearchResultDataSource(api, sWc, bMemberPrivate);
	}
	
	private IDataSource makeCombineDataSource(List<String> listDs){
		List<IDataSource> list = new ArrayList<IDataSource>();
		for(String s : listDs){
			// Names are resolved in the current map, which is why makeDataLayer adds combine
			// sources in a second pass; an unknown name contributes a null entry.
			list.add(dataSourceForName(s));
		}
		return new CombineDataSource(list);
	}
	
	/**
	 * Loads every source one after another on the calling thread; the first SdkException stops the
	 * loop and propagates, so no partial map is returned.
	 */
	public Map<String, IDataResult> retrieveData(boolean flushCache) throws SdkException{
		DataSourceGlobalArgument.bindGlobalArgument(this);
		// Results are keyed by source name, matching the keys of mDataSourceMap.
		Map<String, IDataResult> allResult = new HashMap<String, IDataResult>(mDataSourceMap.size());
		Iterator<Map.Entry<String, IDataSource>> it = mDataSourceMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, IDataSource> entry = it.next();
			IDataSource ds = entry.getValue();
			IDataResult dr = ds.retrieveData(flushCache);
			allResult.put(entry.getKey(), dr);
		}
		return allResult;
	}
	
	public IDataResult retrieveData(String dsName, boolean flushCache) throws SdkException{
		DataSourceGlobalArgument.bindGlobalArgument(this);
		IDataSource ds = mDataSourceMap.get(dsName);
		// An unknown dsName leaves ds null here.
		return ds.retrieveData(flushCache);
	}
	
	public void retrieveDataAsync(final IDataLayerRetrieveListener oRetrieveListener, final boolean flushCache) {
		DataSourceGlobalArgument.bindGlobalArgument(this);
		// One listener is seeded with every source, so allDone fires only after each of them has
		// reported done.
		BaseDataSourceRetrieveListener listener = new BaseDataSourceRetrieveListener(new ArrayList<IDataSource>(mDataSourceMap.values()), oRetrieveListener);
		Iterator<Map.Entry<String, IDataSource>> it = mDataSourceMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, IDataSource> entry = it.next();
			// Every source reports to the shared listener created above.
			retrieveDataAsync(entry.getValue(),listener, flushCache);
		}	
	}

	@Override
	public void retrieveDataAsyncByDsName(String dsName,final IDataLayerRetrieveListener oRetrieveListener,final boolean flushCache) {
		// The listener is seeded with only the named source, so allDone fires once it reports done.
		BaseDataSourceRetrieveListener listener = new BaseDataSourceRetrieveListener(mDataSourceMap.get(dsName), oRetrieveListener);
		IDataSource ds = mDataSourceMap.get(dsName);
		if (ds != null) {
			retrieveDataAsync(ds,listener, flushCache);
		}
	}
	
	public void retrieveDataAsync(final IDataSource ds, final IDataLayerRetrieveListener listener, final boolean flushCache) {
		// Wraps the caller's listener for a single source, so allDone follows directly after that
		// source's done.
		retrieveDataAsync(ds,new BaseDataSourceRetrieveListener(ds,listener), flushCache);
	}
	
	private void retrieveDataAsync(final IDataSource ds, final IDataSource.IDataSourceRetrieveListener listener, final boolean flushCache) {
		ds.retrieveDataAsync(listener, flushCache);
	}
	
	/**
	 * Forwards each source callback to the layer listener and keeps the sources not yet done; when
	 * the last one is removed it calls allDone once.
	 */
	private class BaseDataSourceRetrieveListener implements IDataSource.IDataSourceRetrieveListener{
		private IDataLayerRetrieveListener mDataLayerRetrieveListener;
		private ArrayList<IDataSource> mLstDataSource = new ArrayList<IDataSource>();

		public BaseDataSourceRetrieveListener(IDataSource tDataSource, IDataLayerRetrieveListener oRetrieveListener){
			mLstDataSource.add(tDataSource);
			mDataLayerRetrieveListener = oRetrieveListener;
		}
		
		public BaseDataSourceRetrieveListener(ArrayList<IDataSource> lstDataSource, IDataLayerRetrieveListener oRetrieveListener){
			mLstDataSource.addAll(lstDataSource);
			mDataLayerRetrieveListener = oRetrieveListener;
		}
		
		@Override
		public void onServerDataRetrieve(final IDataSource ds, final IDataResult dataResult, final SdkException exception) {
			mDataLayerRetrieveListener.onServerDataRetrieve(ds, dataResult, exception);
		}

		@Override
		public void onCacheDataRetrieve(final IDataSource ds, final IDataResult dataResult, final boolean isFinish, final SdkException exception) {
			mDataLayerRetrieveListener.onCacheDataRetrieve(ds, dataResult, isFinish, exception);
		}

		@Override
		public void done(IDataSource ds) {
			mDataLayerRetrieveListener.done(ds);
			// The outer listener sees done before the source is removed, so allDone always comes
			// after the final done callback.
			mLstDataSource.remove(ds);
			if(mLstDataSource.size() == 0){
				//全部结束了，添加回调
				mDataLayerRetrieveListener.allDone();
			}
		}
	}

	/**
	 * 将某个String类型的url填充其中{}的项(目前只支持config的项)
	 * @param url
	 * @return
	 */
	public String formatUrl(String url){
		try{

			// Matches placeholders of the form ${Config:filter.key}. For example,
			// "${Config:net.host}/list" yields filter "net" and key "host", and the placeholder is
			// replaced by that config value, or by "" when it is unset.
			Pattern p = Pattern.compile("\\$\\{Config:([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_\\.]+)\\}");
		    Matcher m = p.matcher(url);

		    String sUrl = url;
		    // Only the first placeholder found is looked up. String.replace then replaces every
		    // copy of that same placeholder, but a different second placeholder is left as it is.
		    if(m.find() && m.groupCount()>=2){
		    	String sAllGroup = m.group(0);
		    	String sFilter = m.group(1);
		    	String sKey = m.group(2);
		    	String sVal = SdkManager.sharedManager().getConfigReader().getConfig(sFilter,sKey, "");
		    	sUrl = sUrl.replace(sAllGroup, sVal);
		    }
		    return sUrl;
		} catch(Exception e){
			// Any failure, including a null url or a config reader error, is logged and the
			// original url is returned unchanged.
			Logger.w(TAG,e.getMessage());
			return url;
		}
	}
}
