/*
 * Keeps an in-memory LRU cache of User objects keyed by uid, capped at 1000 entries, each stamped
 * with a 12-hour expiry, and fills it from the user DAO on a miss. Each loading method takes a
 * per-uid ReentrantLock from getLockForUser, checks the cache, calls the DAO when needed and
 * stores the result through updateUserInfo, which takes the same lock again. Every read and write
 * except clearMemory goes through getUserLruCache, which empties the cache when UCManager reports
 * a different current user id, so cached users are dropped on an account change. The plain memory
 * lookups take no per-uid lock.
 */
package com.nd.smartcan.accountclient.utils;

import android.support.annotation.WorkerThread;
import android.support.v4.util.LruCache;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 专门用来管理用户的内存以及数据库缓存。
 * <br>从数据库读取信息有可能需要网络读取数据，因此不能放在UI线程调用。内部已经也处理好了线程同步问题。
 * <br>内存从uid--->用户信息的LruCache永远是最新的。
 *
 */

public class UCUserCacheManager {
	private static final String TAG = "UCUserCacheManager";
	/**
	 * volatile is what makes the double-checked creation in getInstance publish a fully built
	 * instance to other threads.
	 */
	private static volatile UCUserCacheManager sInstance = null;
	static final int MAX_SIZE = 1000;
	/** uid --> User */
	private LruCache<Long,CacheItem<User>> mUserLruCache = new LruCache<>(MAX_SIZE);
	/**
	 * Id of the user the cached entries belong to; it starts at 0, so the first call evicts
	 * nothing if UCManager also reports 0.
	 */
	private long mCurrentUserId = 0;
	/**
	 * 记录每个用户信息锁。WeakHashMap的好处是，锁引用在外面使用，如果没有引用了，自动回收。
	 * map使用的并发很低，而且几乎不会remove，所以这里使用了WeakHashMap，非线程安全。而且需要手动保证进行同步。
	 * <br>注意这个值不是作为一个内存的一部分，因为gc不会清理有有强引用的值。
	 */
	private final Map<Long,ReentrantLock> userLocks = new WeakHashMap<Long,ReentrantLock>();

	/**
	 * Pairs a value with an absolute expiry time fixed at construction, so refreshing an entry
	 * means putting a new CacheItem.
	 */
	private static class CacheItem<T>{
		/** 在无网或者弱网情况下希望拥有稍长的缓存 12小时缓存 */
		private static final int DEFAULT_EXPIRE =1000*60*60*12;
		public CacheItem(T v) {
			value = v;
			expire = System.currentTimeMillis()+DEFAULT_EXPIRE;
		}
		private boolean isExpired(){
			// Uses a strict comparison, so an item is still valid at exactly its expiry
			// millisecond.
			return System.currentTimeMillis()>expire;
		}
		private T value;
		private long expire;
	}

	public static UCUserCacheManager getInstance() {
		if(sInstance == null) {
			synchronized (UCUserCacheManager.class) {
				if(sInstance == null) {
					sInstance = new UCUserCacheManager();
				}
			}
		}
		return sInstance;
	}

	protected LruCache<Long, CacheItem<User>> getUserLruCache() {
		// Checked on every access, so the first call after an account switch empties the cache
		// before it is used.
		if (UCManager.getInstance().getCurrentUserId() != mCurrentUserId){
			mUserLruCache.evictAll();
			mCurrentUserId = UCManager.getInstance().getCurrentUserId();
		}
		return mUserLruCache;
	}

	/**
	 * 获取某个用户的锁，外面完全使用超锁使用。<br>
	 * 注意：在同一个线程里面如果都用了同一个锁，是没有问题的
	 * @param userId
	 * @return
	 */
	public synchronized ReentrantLock getLockForUser(Long userId){
		// The method is synchronized, so the get-then-put is atomic and two threads asking for the
		// same uid receive the same lock.
		ReentrantLock userLock = userLocks.get(userId);
		if(userLock == null){
			userLock = new ReentrantLock();
			userLocks.put(userId, userLock); //put 可能会出现并发问题。所以进行了同步。
		}
		return userLock;
	}

	/**
	 * 从内存缓存中获取指定Uid的用户信息。获取之后的用户对象应该尽量只用作读取，而不应该修改。<br/>
	 * 这个方法是线程安全的。内存中可能没有信息
	 * @return
	 */
	public User userInfoFromMemoryWithUid(long uid) {
		CacheItem<User> cacheItem = getUserLruCache().get(uid);
		// Returns the value even if it has expired; callers wanting freshness use
		// userInfoFromMemoryNotExpiredWithUid.
		return cacheItem == null ? null : cacheItem.value;
	}

	/**
	 * 从内存缓存中获取指定Uid的用户信息。获取之后的用户对象应该尽量只用作读取，而不应该修改。这个方法是线程安全的。<br/>
	 * 只获取没有过期的。
	 * @return
	 */
	public User userInfoFromMemoryNotExpiredWithUid(long uid) {
		CacheItem<User> cacheItem = getUserLruCache().get(uid);
		// An expired entry is only hidden here, not removed from the cache.
		return cacheItem == null || cacheItem.isExpired() ? null : cacheItem.value;
	}

	/**
	 * 首先从内存读取返回，内存读取不到就从数据库读取。得到数据之后需要保存到内存中。<br/>
	 * 需要注意此操作一定不能放在UI线程进行，否则可能出现ANR。<br>
	 * 此接口可能会重复对数据库读取，因为数据库没有缓存机制。<br>
	 * @param uid 要查询的用户id
	 * @return
	 */
	@Deprecated
	@WorkerThread
	public User userInfoFromDBWithUid(long uid) {
		User result = null;
		// Holding the per-uid lock means a second caller for the same uid waits, then finds the
		// entry the first caller stored.
		ReentrantLock userLock = getLockForUser(uid);
		userLock.lock();
		try{
			// 已经在锁内。不存在多线程问题
			CacheItem<User> cacheItem = getUserLruCache().get(uid);
			if(cacheItem != null && !cacheItem.isExpired()){
				result = cacheItem.value; //直接在内存中返回
			}else{ //需要从数据库读取
				// A null result is passed on, and updateUserInfo ignores null, so a miss is not
				// cached.
				result = UCDaoFactory.getInstance().newUserDao().getUserDetailFromCache(uid, "uc.sdp.nd");
				updateUserInfo(result);//新建一个item，方便更新过期时间
			}
		}finally{
			userLock.unlock();
		}
		return result;
	}

	/**
	 * 使用此接口，必须保证没有在UI线程调用，否则可能出现ANR。拉取指定Uid数据。<br>
	 * 内存中有数据则直接返回。没有则从网络拉去数据。<br>
	 * <b>使用此接口，必须保证没有在UI线程调用，否则可能出现ANR</b><br>
	 * @throws DaoException
	 */
	@WorkerThread
	public User userInfoSyncWithUid(long uid) throws DaoException {
		User result = null;
		ReentrantLock userLock = getLockForUser(uid);
		userLock.lock();
		try{
			// Unlike userInfoFromDBWithUid, this accepts a cached entry even after it has expired.
			result = userInfoFromMemoryWithUid(uid);
			if (result == null){ //拉取网络数据
				// Differs from userInfoFromNetSyncWithUid only in the boolean argument; a
				// DaoException propagates after the finally block releases the lock.
				result = UCDaoFactory.getInstance().newUserDao().get(uid, "uc.sdp.nd", false);
				updateUserInfo(result);//新建一个item，方便更新过期时间
			}
		}finally{
			userLock.unlock();
		}
		return result;
	}

	/**
	 * 拉取用户的最新数据<br>
	 * <b>使用此接口，必须保证没有在UI线程调用，否则可能出现ANR</b><br>
	 * @throws DaoException
	 */
	@WorkerThread
	public User userInfoFromNetSyncWithUid(long uid) throws DaoException {
		User result = null;
		ReentrantLock userLock = getLockForUser(uid);
		userLock.lock();
		try{
			// Always calls the DAO, ignoring any cached entry, and then replaces that entry.
			result = UCDaoFactory.getInstance().newUserDao().get(uid, "uc.sdp.nd", true);
			updateUserInfo(result);//新建一个item，方便更新过期时间
		}finally{
			userLock.unlock();
		}
		return result;
	}

	/**
	 * 更新到缓存。这里不考虑返回码问题，因为我们在保存到数据库时候需要根据网络返回码来决定如何保存。<br/>
	 * 真正保存到缓存中时候一定是有效的。<br/>
	 * 此方法线程安全
	 */
	public void updateUserInfo(final User user){
		if(user != null){
			// The lock is reentrant, so calls from the loading methods, which already hold this
			// uid's lock, do not deadlock.
			ReentrantLock userLock = getLockForUser(user.getUid());
			userLock.lock();
			try{
				// Replacing the entry resets the 12-hour expiry.
				getUserLruCache().put(user.getUid(), new CacheItem<User>(user));
			}finally{
				userLock.unlock();
			}
		}
	}

	/**
	 * 移除内存数据，一般在本地存储数据库的时候需要同时更新缓存数据库，可能对于部分数据，可能数据库不需要删除。
	 * <br/>
	 * 但是内存中可能已经存有最新不是一样的数据。这个时候，就需要调用
	 * 此方法去处内存中的缓存
	 * @param uid
	 */
	public void removeUserInfoWithUid(long uid){
		getUserLruCache().remove(uid);
	}

	/**
	 * 清理内存缓存。
	 */
	public void clearMemory(){
		// Bypasses getUserLruCache, so mCurrentUserId is left unchanged.
		mUserLruCache.evictAll();
	}

	/**
	 * 获取缓存中的用户数据。get(uid) != null。不存在该uid对应的用户则不会作为result其中一个元素。
	 * @param uids
	 * @return
	 */
	public List<User> userInfoFromMemory(long[] uids) {
		List<User> result = new ArrayList<User>();
		// Null or empty input gives an empty list, never null.
		if(uids == null || uids.length < 1){
			return result;
		}
		for (long uid : uids) {
			// Misses are skipped and order follows uids; expired entries are still included.
			User user = userInfoFromMemoryWithUid(uid);
			if(user != null){
				result.add(user);
			}
		}
		return result;
	}
}
