/*
 * A static registry of OrmDatabaseHelper instances: one default helper in a volatile field, and
 * helpers for custom paths in a map keyed by the exact path string. initialize creates helpers on
 * demand and stores the application context, which the lazy getters later reuse to create missing
 * helpers. registerOrmClass hands table classes to the matching helper, and the release methods
 * clear a helper's registrations and drop the reference without closing any connection. Every
 * change happens under the OrmHandler.class lock, and the default helper also needs a stored
 * context first, from initialize or setAppContext.
 */
package com.nd.smartcan.frame.orm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * ORM框架数据库直接访问处理入口
 * <ul>
 * 注意关于Context的使用
 * <li>这里推荐使用 OrmHandler.setAppContext(context);操作</li>
 * <li>OrmHandler.initialize(context);初始化1号库，这里context是Activity或者Service的类型</li>
 * <li>OrmHandler.initialize(context, customDbpath);初始化多号库，这里context是Activity或者Service的类型</li>
 * </ul>
 */
public final class OrmHandler {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private OrmHandler(){
		
	}
	/**1号库管理Helper(针对多数情况)*/
	private static volatile OrmDatabaseHelper sDefaultOrmDatabaseHelper;
	/**多库管理Helper*/
	private static Map<String , OrmDatabaseHelper> sOrmDatabaseHelperMap = new HashMap<String , OrmDatabaseHelper>();
	/**应用上下文*/
    private static Context mAppContext;
    
    /***
     * 设置上下文
     * @param context 注册上下文
     * @throws IllegalArgumentException 注册上下文为null
     */
    public static void setAppContext(Context context) {
    	// Only the application context is kept, so the static field never retains an Activity or
    	// Service.
    	if (context == null) {
    		throw new IllegalArgumentException("setAppContext 框架初始化OrmHandler发现参数context是null");
    	} else {
    		//设置上下文
    		mAppContext = context.getApplicationContext();
    	}
    }

	/***
     * 提供初始化入口
     * @param context 注册上下文
     * @throws IllegalArgumentException 注册上下文为null
     */
    public static void initialize(Context context) {
    	// A null path selects the default database.
    	initialize(context, null);//传的是缺省处理
    }
    
	/***
     * 提供初始化入口
     * @param context 注册上下文
     * @param customDbPath 自定义数据库路径
     * @throws IllegalArgumentException 注册上下文为null
     */
    public static void initialize(Context context, String customDbPath) {
        // The block is entered unless the path is blank and the default helper already exists. So
        // a second initialize(ctx) returns at once, without checking or updating the context,
        // while a custom path always takes the lock.
        if (((customDbPath == null || customDbPath.trim().length() == 0) && sDefaultOrmDatabaseHelper == null) ||
              !((customDbPath == null || customDbPath.trim().length() == 0) && sDefaultOrmDatabaseHelper != null)){
            synchronized (OrmHandler.class) {
                if (context == null) {
                    throw new IllegalArgumentException("框架初始化OrmHandler发现参数context是null");
                } else {
                    //设置上下文
                    mAppContext = context.getApplicationContext();
                    // Re-checked inside the lock because another thread may have created the
                    // helper after the unlocked test.
                    if (customDbPath == null || customDbPath.trim().length() == 0) {
                        if (sDefaultOrmDatabaseHelper == null) {
                            sDefaultOrmDatabaseHelper = OrmDatabaseHelper.getHelper(mAppContext, null);
                        }
                    } else {
                        // Keys are the exact strings passed in, so "a.db" and " a.db" create two
                        // separate entries.
                        if (sOrmDatabaseHelperMap.get(customDbPath) == null) {
                        	// getHelper throws IllegalStateException for an invalid path, and then
                        	// nothing is added to the map.
                        	OrmDatabaseHelper temp = OrmDatabaseHelper.getHelper(mAppContext, customDbPath);
                            sOrmDatabaseHelperMap.put(customDbPath, temp);
                        }
                    }
                }
            }
		}
	}
    
    /***
     * 获取主数据库引用
     * @return 返回主数据库【主表，1号库，默认库】的Helper
     */
    public static OrmDatabaseHelper getOrmDatabaseHelper() {
    	synchronized (OrmHandler.class) {
    		// Relies on mAppContext; if neither setAppContext nor initialize ran, or
    		// releaseResource() cleared it, initialize throws IllegalArgumentException.
    		if (sDefaultOrmDatabaseHelper == null) {
    			//单例遵循框架的类设计就是获取到的是DB1号，即使之前用户调用传递null构造参数也是一样
    			initialize(mAppContext);
			}
    		return sDefaultOrmDatabaseHelper;
		}
    }
    
    /***
     * 获取自定义数据库引用，尚未初始化时先进行初始化
     * @param customDbPath 自定义数据库路径
     * @return 返回多库【主表，1号库，默认库除外其他注册的库】的Helper
     * @throws IllegalStateException 自定义数据库路径不合法
     */
    public static OrmDatabaseHelper getOrmDatabaseHelper(String customDbPath) {
        synchronized (OrmHandler.class) {
            if (sOrmDatabaseHelperMap != null) {
                // For a null path, initialize falls back to creating the default helper, but
                // get(null) stays null, so the method returns null.
                if (sOrmDatabaseHelperMap.get(customDbPath) == null) {
                    initialize(mAppContext, customDbPath);
                }
                return sOrmDatabaseHelperMap.get(customDbPath);
            }
            return null;
        }
    }
    
    /***
     * 表注册就是绑定该类和数据库表在一起
     * <ul>
     * <li>用于1号库，多库请使用API：registerOrmClass(Class,customDbPath)</li>
     * <li>必须要先调用初始化函数</li>
     * </ul>
     * @param ormClass 表的类
     * @throws IllegalArgumentException 尚未进行初始化
     */
	public static void registerOrmClass(Class<?> ormClass) {
    	synchronized (OrmHandler.class) {
			// Unlike the path-based overload, this does no lazy initialization; initialize must
			// have run first. The DAO returned by the helper is discarded.
			if (sDefaultOrmDatabaseHelper != null) {
				sDefaultOrmDatabaseHelper.registerOrmClass(ormClass);
			} else {
				throw new IllegalArgumentException("框架初始化OrmHandler还没有完成");
			}
		}
	}
	
    /***
     * 表注册就是绑定该类和数据库表在一起
     * <ul>
     * <li>用于多库，1号库请使用API：registerOrmClass(Class)</li>
     * <li>参数不能为null，为空串，路径不合法</li>
     * </ul>
     * @param ormClass 表的类
     * @param customDbPath 自定义数据库路径
     * @throws IllegalArgumentException 没有找到对应的数据库
     * @see #getOrmDatabaseHelper(String)
     */
    public static void registerOrmClass(Class<?> ormClass, String customDbPath) {
        synchronized (OrmHandler.class) {
            // Initializes the custom database on demand with the stored context. A null path
            // yields null here, so the exception below is thrown.
            OrmDatabaseHelper temp = getOrmDatabaseHelper(customDbPath);
            if (temp != null) {
                temp.registerOrmClass(ormClass);
            } else {
                throw new IllegalArgumentException("没有找到数据库路径是" + customDbPath + " 请确认依据成功初始化");
            }
        }
    }
	
    /***
     * 释放自定义数据库路径对应的数据库引用
     * <ul>
     * <li>该操作只是清除其helper的注册记录，并没有关闭connectionSource</li>
     * <li>该操作1号库不适用</li>
     * </ul>
     * @param customDbPath 自定义数据库路径
     * @throws IllegalStateException 自定义数据库路径不是以.db结尾 OR .db文件父文件夹不存在
     * @see #getOrmDatabaseHelper(String)
     */
    public static void releaseResource(String customDbPath) {
    	synchronized (OrmHandler.class) {
			//不是主库
			OrmDatabaseHelper temp = getOrmDatabaseHelper(customDbPath);
			if (temp != null) {
				temp.releaseHelper();
				// Once removed, the next getOrmDatabaseHelper(path) creates the helper through
				// OrmDatabaseHelper.getHelper again.
				sOrmDatabaseHelperMap.remove(customDbPath);
			}
		}
	}
	
    /***
     * 在退出当前【这也就意味着本次进程没有运行的框架使用方了】的时候，可以将多库的资源释放
     */
    public static void releaseResourceAll() {
    	synchronized (OrmHandler.class) {
			if (sOrmDatabaseHelperMap != null) {
				Set<String> keys = sOrmDatabaseHelperMap.keySet();
				if (keys != null && sOrmDatabaseHelperMap.size() > 0) {
					OrmDatabaseHelper temp = null;
					// Iterates over a copy of the keys because removing from the map while
					// iterating its live keySet would throw ConcurrentModificationException.
					for (String key : new ArrayList<String>(keys)) {
						temp = sOrmDatabaseHelperMap.remove(key);
						if (temp != null) {
							temp.releaseHelper();
						}
					}
				}
			}
		}
	}
	
    /***
     * 在退出当前【这也就意味着本次进程没有运行的框架使用方了】的时候，可以将1号库的资源释放
     * <p>该方法应该在没有运行的框架使用方才调用，1号库的Helper和上下文都将被清除</p>
     */
	public static void releaseResource() {
		synchronized (OrmHandler.class) {
			if (sDefaultOrmDatabaseHelper != null) {
				sDefaultOrmDatabaseHelper.releaseHelper();
			}
			sDefaultOrmDatabaseHelper = null;
			// With the context cleared, getOrmDatabaseHelper() and the path-based lazy calls fail
			// until setAppContext or initialize runs again. Custom-path helpers stay in the map.
			mAppContext = null;
		}
    }
    
}
