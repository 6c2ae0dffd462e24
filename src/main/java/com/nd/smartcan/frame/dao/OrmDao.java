package com.nd.smartcan.frame.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.DatabaseConnection;
import com.nd.smartcan.commons.util.language.ReflectHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.orm.OrmDatabaseHelper;
import com.nd.smartcan.frame.orm.OrmHandler;
import com.nd.smartcan.frame.orm.outInterface.ICustomObject;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * OrmLite DAO基类,封装一些基础的数据库访问接口
 * 	<b>使用详见代码中的推荐例子</b>  <p>1. 继承OrmDao，<T,ID>分别为数据库实体和主键  <p>2. 实现构造方法，调用super()
 * Demo如下：
 * 
 * <pre>
 * 
 * 1、示例一：
 * 实现DbEntityClass数据库实体类 
 * public class DbEntityClass {
 * &#064;DatabaseField(id = true, useGetSet = true)
 * private String id;
 * 
 * &#064;DatabaseField(useGetSet = true)
 * private String name;
 * 
 * OrmDao<DbEntityClass, String> ormDao = new OrmDao<DbEntityClass, String>() {
 * 	// 继承OrmDao并指定实体类和主键类型
 * };
 * 
 * 2、示例二：
 * public class DbDao extends OrmDao<DbEntityClass,String>{  
 * 	public DbDao(Context app,String dbName) { 
 * 		super(app, dbName);
 *      }
 * }                                    
 * </pre>
 */
@SuppressWarnings("unused")
public abstract class OrmDao<T, ID> {

	private static final String TAG = "OrmDao";
	/**批量插入时默认提交行数**/
	private static final int DEFAULT_COMMIT_LINES = 1000;

	/** 数据库句柄 */
	private RuntimeExceptionDao<T, ID> dbTableHandler = null;

	/**
	 * 默认情况下构造函数
	 * <p>请使用com.nd.smartcan.frame.dao相关API，如需要自定义实体类中的数据库参数，<br/>
	 * 请使用 com.nd.smartcan.frame.orm.OrmDatabaseHelper相关类
	 * @param context 上下文
	 * @param dbName 数据库名称
	 */
	public OrmDao(Context context,String dbName) {
		// Throws only when context is null and dbName is also null or blank. A null context with a
		// valid name, or a blank name with a context, passes this check.
		if(context==null&&(dbName==null||dbName.trim().length()==0)){
			throw new IllegalStateException("path必须不为null,不为空串,并且context不能为空");
		}
		// Reads the first type argument of the direct superclass. The concrete class must extend
		// OrmDao with actual type arguments, as in the anonymous-subclass example. A class that is
		// itself generic over T gives no usable entity class here.
		Class<T> clazz = getEntityClass(0);
		// The database for dbName is initialized before the helper is looked up, so the lookup
		// below can find it.
		OrmHandler.initialize(context, dbName);
		OrmDatabaseHelper ormDatabaseHelper = OrmHandler.getOrmDatabaseHelper(dbName);
		// With no helper, dbTableHandler stays null. Every wrapped method below then returns
		// false, 0 or null instead of failing.
		if(ormDatabaseHelper!=null){
			dbTableHandler = ormDatabaseHelper.registerOrmClass(clazz);
		}else {
			Logger.e(TAG, "获取数据库句柄为null，可能是没有发现相应的注解类");
		}
	}
	

	/**
	 * 使用默认数据库的构造方法
	 * <p>仅仅用于给其子类建表使用，查询时，请使用  com.nd.smartcan.frame.orm.OrmDatabaseHelper
	 * 类相关API
	 */
	public OrmDao() {
		Class<T> clazz = getEntityClass(0);
		OrmDatabaseHelper ormDatabaseHelper = OrmHandler.getOrmDatabaseHelper();
		if(ormDatabaseHelper!=null){
			dbTableHandler = ormDatabaseHelper.registerOrmClass(clazz);
		}else {
			Logger.e(TAG, "获取数据库句柄为null，可能是没有发现相应的注解类");
		}
	}

	/**
	 * 新增/插入一条数据
	 * @param bean
	 *            重构OrmDaoEntity 使其成为一个ORMLite里的一个数据表
	 * @return 如果true则插入成功
	 */
	public boolean insert(T bean) {
		boolean flag=false;
		// The IllegalArgumentException thrown inside this try is caught by the RuntimeException
		// handler below. Callers only see the false result, and the message goes to the log.
		try {
			if (bean == null) {
				throw new IllegalArgumentException("OrmDao insert 的参数是null");
			}
			if(dbTableHandler!=null){
				// Counts as success only when exactly one row was created.
				flag=(1==dbTableHandler.create(bean));
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return flag;
	}

	/**
	 * 根据id删除数据
	 * @param id 主键
	 * @return 返回true,为删除成功
	 */
	public boolean delete(ID id) {
		boolean flag=false;
		try {
			if(id == null) {
				throw new IllegalArgumentException("OrmDao delete 的参数是null");
			}
			if(dbTableHandler!=null){
				// Returns false when no row had this id.
				flag=(0 < dbTableHandler.deleteById(id));
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return flag;
	}
	
	/**
	 * 根据id列表，删除多个数据
	 * @param idList ID列表
	 * @return 返回true,表示删除成功
	 */
	public boolean deletes(List<ID> idList) {
		boolean flag=false;
		try {
			if(idList == null) {
				throw new IllegalArgumentException("OrmDao delete 的参数是null");
			}
			if(dbTableHandler!=null){
				// True only if the deleted count equals the list size. Duplicate or unknown ids in
				// the list therefore give false even though matching rows were deleted.
				flag=(idList.size() == dbTableHandler.deleteIds(idList));
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return flag;
	}
	
	/**
	 * 更新一个实体
	 * @param wantModefyBean 要更新的实体
	 * @return 更新的行数，出错时返回0
	 */
	public int update(T wantModefyBean) {
		try {
			if (wantModefyBean == null) {
				throw new IllegalArgumentException("OrmDao wantModefyBean 的参数是null");
			}
			if(dbTableHandler!=null){
				return dbTableHandler.update(wantModefyBean);
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return 0;
	}

	/**
	 * 执行update语句
	 * @param statement                   the statement to use to do the update.
	 * @param arguments                   the arguments that are used to fill in the '?' in the statement.
	 * @return 更新的行数，参数错误或出错时返回0
	 */
	public int update(String statement, String... arguments){
		try {
			// The prefix check runs on trimmed, lower-cased text. Locale.ENGLISH keeps the
			// lower-casing independent of the device language, so "UPDATE" and " update" are both
			// accepted.
			if(TextUtils.isEmpty(statement)||!statement.trim().toLowerCase(Locale.ENGLISH).startsWith("update")) {
				throw new IllegalArgumentException("OrmDao update(String statement, String... arguments) statement 的参数是空，或者不是以update 开始");
			}
			if(dbTableHandler!=null){
				return dbTableHandler.updateRaw(statement, arguments);
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return 0;
	}
	
	/**
	 * 根据某个字段查找，如果指定字段在本地对应多条数据，将全部查出，注意效率与性能
	 * @param fieldName 指定某个字段  (eq:"_Id")
	 * @param value 指定字段值
	 * @return 返回查询到的所有结果
	 */
	public List<T> query(String fieldName, Object value) {
		try {
			if (fieldName == null) {
				throw new IllegalArgumentException("OrmDao query(String fieldName, Object value) 的参数是null");
			}
			if(dbTableHandler!=null){
				// Returns null on bad input or error, which callers must tell apart from a list
				// with no matches.
				return dbTableHandler.queryForEq(fieldName, value);
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return null;
	}

	/**
	 * 根据主键Id查找，结果是单条数据
	 * @param id 主键
	 * @return 查找不到返回null
	 */
	public T queryForId(ID id) {
		try {
			if (id == null) {
				throw new IllegalArgumentException("OrmDao queryForId(ID id) 的参数是null");
			}
			if(dbTableHandler!=null){
				return dbTableHandler.queryForId(id);
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return null;
	}

	/**
	 * 根据指定字段及对应值，进行查询，可能返回多条结果
	 * @param fieldValues 指定字段及对应值
	 * @return null代表参数错误或查找不到数据 否则返回对应的数据列表
	 */
	public List<T> query(Map<String, Object> fieldValues) {
		try {
			if (fieldValues == null) {
				throw new IllegalArgumentException("OrmDao query(String fieldName, Object value) 的参数是null");
			}
			if(dbTableHandler!=null){
				return dbTableHandler.queryForFieldValues(fieldValues);
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return null;
	}
	
	/**
	 * 查询所有数据
	 * @return 所有数据，出错时返回null
	 */
	public List<T> queryForAll() {
		try {
			if(dbTableHandler != null) {
				return dbTableHandler.queryForAll();
			}
		} catch (RuntimeException e) {
			Logger.e(TAG, "APF"+e.getMessage());
		}
		return null;
	}

	/**
	 * <h1>查询附加方法,例如：</h1>
	 * <h2>querySql-> select * from P_pmcasts <br/> arguments-> null</h2>
	 * <h2>querySql-> select * from P_pmcasts where _Id=?<br/> arguments-> new String[]{"pm77779999"}</h2>
	 * <h2>querySql-> select * from P_pmcasts where _Id=? and _Title=?<br/> arguments-> new String[]{"pm2000","aaaa"}</h2>
	 * @param querySql 必须以 select * from 开头
	 * @param arguments 如果无需使用，请将参数置为null
	 * @return 1. 参数错误或者查询不到数据      返回null<br/>
	 *  2. 否则返回相应的数据
	 */
	@SuppressWarnings("unchecked")
	public List<T> query(String querySql, String... arguments) {
		try {
			if(TextUtils.isEmpty(querySql)
					||!querySql.trim().toLowerCase(Locale.ENGLISH).startsWith("select * from")) {
				throw new IllegalArgumentException("OrmDao query(String query, String... arguments) 中 querySql 必须以 select * from  开始 ");
			}
			if(dbTableHandler!=null){
				// The cast is unchecked. The mapper used here builds entity objects, so each
				// element is a T.
				GenericRawResults<T> rawResults = dbTableHandler.queryRaw(querySql,dbTableHandler.getRawRowMapper(),arguments);
				if (rawResults != null) {
					try {
						// The list is fully built before finally closes rawResults, so closing
						// does not affect the returned data.
						return rawResults.getResults();
					} catch (SQLException e) {
						Logger.w(TAG,"query:" + e.getMessage());
					}finally{
						try {
							// Always closed, whether getResults succeeds or throws, so the
							// underlying cursor is released.
							rawResults.close();
						} catch (IOException e) {
							Logger.w(TAG,"query:" + e.getMessage());
						}
					}
				}
			}
		} catch (RuntimeException e) {
			Logger.e(TAG,e.getMessage());
		}
		return null;
	}
	
	  /**
     * <h1>查询附加方法,其中ICustomObject接口需要自己实现， 例如：</h1>
     * <h2>querySql-> select count(*) from P_pmcasts where _ArticleId=? and _Status=? <br/>customObject -> implements ICustomObject然后实现 <br/>arguments-> new String[]{"test",“1”}</h2>
     * @param querySql  必须以select开头
     * @param vmap      自定义类型数据
     * @param arguments 如果无需使用，请将参数置为null
     * @return 1. 参数错误或者查询不到数据   返回null <br/>
     *  2. 否则返回数据集合
     */
    @SuppressWarnings("unchecked")
    public List<Object> query(String querySql, ICustomObject vmap, String... arguments) {
        try {
            if (vmap == null || TextUtils.isEmpty(querySql)
                    || !querySql.trim().toLowerCase(Locale.ENGLISH).startsWith("select")) {
                throw new IllegalArgumentException(
                        "OrmDao query(String querySql, ICustomObject customObject, String... arguments) 中，"
                                + " querySql和customObject不能为空"
                                + " querySql " + "必须以 select "
                                + " 开始 ");
            }
            if (dbTableHandler != null) {
                GenericRawResults<Object> rawResults = dbTableHandler.queryRaw(querySql,
                        vmap, arguments);
                if (rawResults != null) {
                    try {
                        return rawResults.getResults();
                    } catch (SQLException e) {
                        Logger.w(TAG,"query:" + e.getMessage());
                    }finally{
                        try {
                            rawResults.close();
                        } catch (IOException e) {
                            Logger.w(TAG,"query:" + e.getMessage());
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }
	
	/**
	 * 直接执行SQL语句
	 * @param statement SQL语句
	 * @param arguments 语句中 '?' 对应的参数
	 * @return 执行结果
	 */
	public int executeRaw(String statement, String... arguments) {
		return dbTableHandler.executeRaw(statement, arguments);
	}

	/**
	 * 通过反射,获取类变量T的实体类
	 * 
	 * @param index 泛型参数的位置
	 * @return 实体类
	 */
	@SuppressWarnings("unchecked")
	private Class<T> getEntityClass(int index) {
		Class<T> clazz = (Class<T>) ReflectHelper.getSuperClassGenericType(
				getClass(), index);
		return clazz;
	}
	
	/**
	 * 批量插入或更新数据
	 * @param dataList 数据集合
	 * @param helper 数据库句柄
	 * @param isUpdate 是否是更新  ：true（更新）false（插入）
	 * @param batchCommitLimit 每多少条提交一下数据
	 * @throws SQLException
	 */
	protected void insert(List<T> dataList, RuntimeExceptionDao<T, ID> helper, boolean isUpdate,
			int batchCommitLimit) throws SQLException {
		// Rows are written on one thread connection inside savepoints. The finally block commits
		// the open savepoint even when a row throws, so rows handled before a failure stay
		// committed and the exception still reaches the caller.
		Logger.d(TAG, "starting batch run using transactions directly");
		int inserted = 0;
		long millis = System.currentTimeMillis();
		DatabaseConnection connection = helper.startThreadConnection();
		Savepoint savepoint = null;
		try {
			savepoint = connection.setSavePoint(null);
			for (; inserted < dataList.size(); inserted++) {
				T bean = dataList.get(inserted);
				if(isUpdate) {
					// createOrUpdate overwrites an existing row with the same id.
					helper.createOrUpdate(bean);
				}else {
					// createIfNotExists leaves a row whose id already exists unchanged, so
					// existing data is kept when isUpdate is false.
					helper.createIfNotExists(bean);
				}
				// Commits after index 0 and then after every batchCommitLimit rows. With the
				// default 1000, that is after rows 0, 1000 and 2000. batchCommitLimit must be
				// positive, because 0 makes the modulo throw ArithmeticException.
				if ((inserted % batchCommitLimit) == 0) {
					connection.commit(savepoint);
					savepoint = connection.setSavePoint(null);
				}
			}
		} finally {
			connection.commit(savepoint);
			helper.endThreadConnection(connection);
		}

		// Elapsed time is measured from just before the connection was opened, and it is logged
		// only when the batch completes without an exception.
		long millisLeft = (System.currentTimeMillis() - millis);
		Logger.d(TAG, ("bulk transaction run finished after " + millisLeft)
				+ "ms");
	}
	
	/**
	 * 批量插入或更新数据
	 * @param dataList 数据集合
	 * @param isUpdate 是否是更新  ：true（更新）false（插入）
	 * @throws SQLException
	 */
	public void insert(List<T> dataList,boolean isUpdate)throws SQLException {
		insert(dataList, isUpdate, DEFAULT_COMMIT_LINES);
	}
	
	/**
	 * 批量插入或更新数据 
	 * @param dataList 数据集合
	 * @param isUpdate 是否是更新  ：true（更新）false（插入）
	 * @param batchCommitLimit 每多少条提交一下数据
	 * @throws SQLException
	 */
	public void insert(List<T> dataList,boolean isUpdate,int batchCommitLimit)throws SQLException {
		insert(dataList, dbTableHandler, isUpdate, batchCommitLimit);
	}
	
}
