/*
 * Immutable settings for an AsyCycleThread, assembled through Builder. build first validates the
 * required pieces: both buffers, the context, the saver, the storage directory and name, and the
 * thread name. It then replaces non-positive numeric limits with AsyCycleConstant defaults and
 * copies the builder's fields into package-private finals. AsyCycleHandler and AsyCycleThread read
 * those finals directly.
 */
package com.nd.smartcan.commons.util.looperThread;

import android.app.Application;
import android.content.Context;

import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;

/**
 * AsyCycleThread infrastructure usage configuration
 * 
 * @see IBuffer, IDataSave
 */
public class AsyCycleThreadConfig<T> {

	/**
	 * The handler takes these two buffers as its initial write buffer and pending queue.
	 */
	final IBuffer<T> mPendingPostBuff;
	final IBuffer<T> mPendingPost;
	final Context mContext;
	final IDataSave<T> mDataSave;
	final int mSingleStorageNumber;
	final int mSingleStorageSize;
	final String mStorageDir;
	/**
	 * The handler raises any value below DEFAULT_CACHE_SIZE to that default, so a configured size
	 * only matters when it is larger.
	 */
	final int mCacheSize;
	final String mThreadName;

	final String mStorageName;

	private AsyCycleThreadConfig(Builder builder) {
		mPendingPostBuff = builder.mPendingPostBuff;
		mPendingPost = builder.mPendingPost;
		mContext = builder.mContext;
		mDataSave = builder.mDataSave;
		mSingleStorageNumber = builder.mSingleStorageNumber;
		mSingleStorageSize = builder.mSingleStorageSize;
		mStorageDir = builder.mStorageDir;
		mCacheSize = builder.mCacheSize;
		mThreadName = builder.mThreadName;
		mStorageName = builder.mStorageName;
	}

	@SuppressWarnings("SameParameterValue")
	public static final class Builder<T> {

		private IBuffer<T> mPendingPostBuff;

		private IBuffer<T> mPendingPost;

		private Context mContext;

		private IDataSave<T> mDataSave;

		private int mSingleStorageNumber;

		private int mSingleStorageSize;

		private String mStorageDir;

		private String mStorageName;

		private int mCacheSize;

		private String mThreadName;

		@SuppressWarnings("ConstantConditions")
		public Builder(Context context) {
			// An Application is kept as it is, and any other context is replaced by its
			// application context. A null context fails here with NullPointerException, before
			// checkParam can report it.
			if (context instanceof Application) {
				mContext = context;
			} else {
				mContext = context.getApplicationContext();
			}
		}

		public Builder pendingPostBuff(IBuffer<T> buffer) {

			mPendingPostBuff = buffer;
			return this;
		}

		public Builder pendingPost(IBuffer<T> buffer) {

			mPendingPost = buffer;
			return this;
		}

		public Builder dataSave(IDataSave<T> save) {
			mDataSave = save;
			return this;
		}

		public Builder singleStorageNumber(int singleStorageNumber) {
			mSingleStorageNumber = singleStorageNumber;
			return this;
		}

		public Builder singleStorageSize(int singleStorageSize) {
			mSingleStorageSize = singleStorageSize;
			return this;
		}

		public Builder storagePath(String storageDir) {
			mStorageDir = storageDir;
			return this;
		}

		public Builder cacheSize(int cacheSize) {
			mCacheSize = cacheSize;
			return this;
		}

		public Builder threadName(String threadName) {
			mThreadName = threadName;
			return this;
		}

		public Builder storageName(String storageName) {
			mStorageName = storageName;
			return this;
		}

		/**
		 * Builds configured {@link AsyCycleThreadConfig} object
		 */

		public AsyCycleThreadConfig build()
				throws IllegalArgumentException {
			// Validation runs before defaults are filled in, so the caller must set the thread
			// name: checkParam rejects a null or blank name.
			checkParam();
			initEmptyFieldsWithDefaultValues();
			return new AsyCycleThreadConfig(this);
		}

		private void initEmptyFieldsWithDefaultValues() {
			// Zero or a negative value means unset; for example, singleStorageSize(0) becomes 500
			// * 1024 = 512000 bytes.
			if (mSingleStorageNumber <= 0) {
				mSingleStorageNumber = AsyCycleConstant.DEFAULT_STORAGE_NUMBER;
			}
			if (mSingleStorageSize <= 0) {
				mSingleStorageSize = AsyCycleConstant.DEFAULT_STORAGE_SIZE;
			}
			if (mCacheSize <= 0) {
				mCacheSize = AsyCycleConstant.DEFAULT_CACHE_SIZE;
			}
			if (null == mThreadName && mThreadName.length() == 0) {
				mThreadName = "default_asyCycle_name";
			}
		}

		/**
		 * 参数检验
		 * 
		 * @throws IllegalArgumentException
		 *             当参数没有按要求时，抛出异常
		 */
		private void checkParam() throws IllegalArgumentException {
			// Checks stop at the first missing value and throw IllegalArgumentException with a
			// message naming that field.
			if (mPendingPostBuff == null) {
				throw new IllegalArgumentException("初始化参数没有设置mPendingPostBuff，它必须要设置,不能为空");
			}
			if (mPendingPost == null) {
				throw new IllegalArgumentException("初始化参数没有设置mPendingPost，它必须要设置,不能为空");
			}
			if (mContext == null) {
				throw new IllegalArgumentException("初始化参数没有设置mContext，它必须要设置,不能为空");
			}
			if (mDataSave == null) {
				throw new IllegalArgumentException("初始化参数没有设置mDataSave，它必须要设置,不能为空");
			}

			// Strings are trimmed before the length test, so a value of only spaces counts as
			// missing.
			if (mStorageDir == null || mStorageDir.trim().length() == 0) {
				throw new IllegalArgumentException("初始化参数没有设置mStorageDir，它必须要设置,不能为空");
			}

			if (mStorageName == null || mStorageName.trim().length() == 0) {
				throw new IllegalArgumentException("初始化参数没有设置mStorageName，它必须要设置,不能为空");
			}

			if (mThreadName == null || mThreadName.trim().length() == 0) {
				throw new IllegalArgumentException("初始化参数没有设置mThreadName，它必须要设置,不能为空");
			}
		}
	}
}
