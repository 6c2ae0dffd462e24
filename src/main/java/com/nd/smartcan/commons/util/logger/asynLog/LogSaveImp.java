/*
 * Writes flushed log buffers into a ring of files named name.0 to name.(N-1) in one directory,
 * each with a size cap. saveLog appends to the current file while the running count stays under
 * the cap. Otherwise it loads the saved ring position from SharedPreferences once, and
 * createCurrentFile picks a file through generateFile. generateFile reports back through the
 * ICycleIndexRecord callbacks, which reset haveWrite and advance cycleIndex, persisted under
 * dir/name. setConfigParam must run before saveLog, since saveLog uses the directory, name, sizes
 * and context it stores.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.looperThread.AsyCycleConstant;
import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.commons.util.system.io.FileIOUtils;
import com.nd.smartcan.commons.util.system.io.FileUtils;

import java.io.File;
import java.util.Map;

/**
 * 日志保存实现类
 */
public class LogSaveImp implements ICycleIndexRecord, IDataSave {

    private static final String TAG = "LogSaveImp";

    private Context mContext;// 参数，包括上下文的赋值

    /**
     * Ring length; addCycleIndex wraps cycleIndex modulo this value, so it must stay positive,
     * which the fallback below ensures.
     */
    private int mSingleStorageNumber; // 单个日志册的册子最大数量，当大于此值时需循环冲刷最旧日志
    private int mSingleStorageSize; // 单个日志册的最大值
    private String mStorageDir;
    private String mStorageName;
    private Map extend = null;
    /**
     * Feeds only the debug message; it rises on every call, including calls that return false.
     */
    private long index = 0; // 记录存储次数
    /**
     * Characters appended to currentFile so far, seeded with the file's existing length through
     * setExistFileLength and compared with mSingleStorageSize.
     */
    private long haveWrite = 0; // 当前文件已经存储的数量
    private int cycleIndex = 0; // 当前正在写入的日志文件的索引

    /**
     * Guards currentFile, haveWrite and cycleIndex while a buffer is written or a new file is
     * chosen.
     */
    private Object lock = new Object();
    private File currentFile = null;
    private SharedPreferencesUtil mSharedPreferencesUtil = null;

    private String mSharedPreferencesKey; // 保存cycleIndex所用的SharedPreferences键

    private boolean mHasGetCycleIndex = false; // 是否已读取过cycleIndex

    /**
     * 数据存储的初始化设置
     *
     * @param context               Application Context
     * @param storageNumber         大于0有效，单个日志存储的多少个册子
     * @param storageSize           不小于AsyCycleConstant.DEFAULT_STORAGE_SIZE有效，单个日志册子的最大值
     * @param storageDir            必须
     * @param storageName           必须
     * @param extend                暂时未使用
     */
    @Override
    public void setConfigParam(Context context, int storageNumber, int storageSize,
                               String storageDir, String storageName, Map extend) {

        this.mContext = context.getApplicationContext();
        this.mSingleStorageNumber = storageNumber;
        this.mSingleStorageSize = storageSize;
        this.mStorageDir = storageDir;
        this.mStorageName = storageName;
        this.extend = extend;

        if (mSingleStorageNumber <= 0) {
            mSingleStorageNumber = AsyCycleConstant.DEFAULT_STORAGE_NUMBER;
        }

        // Sizes below AsyCycleConstant.DEFAULT_STORAGE_SIZE are replaced by the literal 102400.
        if (mSingleStorageSize < AsyCycleConstant.DEFAULT_STORAGE_SIZE) {
            mSingleStorageSize = 102400;
        }

    }

    /**
     * 保存日志
     *
     * @param outBuffer 传入的输出缓存
     * @return 存储结果
     */
    @Override
    public boolean saveLog(IBuffer outBuffer) {
        Log.d(TAG, "---------------------\u65e5\u5fd7\u89e6\u53d1\u4e00\u6b21\u5b58\u50a8------------------------- " + index);
        index++;
        // A null or empty buffer writes nothing and reports false.
        if (outBuffer == null || outBuffer.isEmpty()) {
            return false;
        }

        synchronized (lock) {
            String content = outBuffer.toString();
            // Example: cap 102400, haveWrite 102000 and a 500-character buffer give 102500, which
            // is not below the cap, so a new file is selected.
            long writeByte = content.length();
            // currentFile is null on the first call, which forces file selection even when the sum
            // is small.
            if ((haveWrite + writeByte) < mSingleStorageSize && currentFile != null) { // 没有超出当前册的最大空间，直接写入
                haveWrite += writeByte;
                return FileIOUtils.writeFileFromString(currentFile, content, true);
            } else { // 处理满了一册的日志
                // 初始化cycleIndex
                initCycleIndex();
                // 1. 获取当前朔册当前可用的文件
                currentFile = createCurrentFile(mStorageDir, mStorageName, mSingleStorageSize, mSingleStorageNumber, this);
                // 2. 写入数据
                if (FileUtils.isFileExists(currentFile)) {
                    // createCurrentFile has just set haveWrite to the chosen file's existing
                    // length, or 0, so the new text is added on top.
                    haveWrite += writeByte;
                    return FileIOUtils.writeFileFromString(currentFile, content, true);
                } else {
                    // Selection failed; currentFile stays null, so the next call retries
                    // selection.
                    return false;
                }
            }
        }
    }

    /**
     * 产生对应索引的文件，判断的原则：
     * 判断文件是否存在
     * 1. 存在且不大于maxSize，直接使用，并把已有长度记为haveWrite；大于maxSize时视deleteOld处理
     * 2. 不存在，产生此文件，修改haveWrite和cycleIndex
     *
     * @param dir               所在文件夹
     * @param name              文件名
     * @param maxSize           最大的容量
     * @param deleteOld         true，若文件大于maxSize，则删除旧内容，否则产生新的文件，false不产生文件，返回null
     * @param record            传递的cycleIndex参数
     * @return 本次存储的现成的文件，返回null，表示此份文件大于期望值或无法创建，无法使用
     */
    static File generateFile(String dir, String name, int maxSize, boolean deleteOld, ICycleIndexRecord record) {

        // Rejects a missing directory or name, or a non-positive size, before touching the disk.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name) || maxSize <= 0) {
            Log.e(TAG, "generateFile fail, please check mStorageDir mStorageName and mSingleStorageSize");
            return null;
        }
        File currentFile = null;
        final String fileName = dir + File.separator + name;

        if (FileUtils.isFileExists(fileName)) { // 文件存在
            currentFile = new File(fileName);
            long existLen = currentFile.length();
            // A length exactly equal to maxSize still counts as usable.
            if (existLen <= maxSize) {
                if (record != null) {
                    record.setExistFileLength(existLen);
                }
                return currentFile; // 原有的文件还可用
            } else {
                if (deleteOld) { // 删除旧文件，创建新文件
                    // The file is recreated empty, and the index advances by one so the next
                    // overflow targets the following slot.
                    if (FileUtils.createFileByDeleteOldFile(fileName)) {
                        currentFile = new File(fileName);
                        if (record != null) {
                            record.setExistFileLength(0);
                            record.addCycleIndex(1);
                        }
                        return currentFile;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } else { // 我们的文件不存在
            // Creating a missing slot also advances the ring; for example, cycleIndex 0 becomes 1
            // when name.0 is first created.
            if (FileUtils.createOrExistsFile(fileName)) {
                currentFile = new File(fileName);
                if (record != null) {
                    record.setExistFileLength(0);
                    record.addCycleIndex(1);
                }
                return currentFile;
            } else {
                return null;
            }
        }
    }

    /**
     * Scans slots 0 to number-1 without deleting anything, returning the first file within maxSize
     * or the first missing one it can create. If every slot is over the cap, it empties the slot
     * at record.getCycleIndex() and advances the index. Example: with number 3, all files full and
     * cycleIndex 1, name.1 is recreated and cycleIndex becomes 2. Returns null when record is null
     * or no file can be made.
     */
    public static File createCurrentFile(String dir, String name, int maxSize, int number, ICycleIndexRecord record) {
        if (record == null) {
            Log.e(TAG, "createCurrentFile fail, please check ICycleIndexRecord");
            return null;
        }
        // 先查找未写满的文件，都写满时覆盖cycleIndex对应的文件
        File currentFile = null;
        for (int i = 0; i < number; i++) {
            final String subName = name + "." + i;
            currentFile = generateFile(dir, subName, maxSize, false, record);
            if (currentFile != null) {
                return currentFile;
            }
        }
        final String subName = name + "." + record.getCycleIndex();
        currentFile = generateFile(dir, subName, maxSize, true, record);
        return currentFile;
    }

    private void initCycleIndex() {
        // Only the first call reads the stored value; later changes come from addCycleIndex, which
        // writes them back. The key dir/name keeps separate positions for separate stores.
        if (!mHasGetCycleIndex) { // 只初始化一次
            mSharedPreferencesKey = mStorageDir + File.separator + mStorageName;
            mSharedPreferencesUtil = new SharedPreferencesUtil(mContext);
            cycleIndex = mSharedPreferencesUtil.getInt(mSharedPreferencesKey, 0);
            Log.d(TAG, "SharedPreferencesUtil key = " + mSharedPreferencesKey + ",\u521d\u59cb\u5316 cycleIndex = " + cycleIndex);
            mHasGetCycleIndex = true;
        }
    }

    @Override
    public void addCycleIndex(int addValue) {
        // Wraps inside the ring, e.g. 9 + 1 with 10 slots gives 0; the value is persisted only
        // once initCycleIndex has created the preferences helper.
        cycleIndex = (cycleIndex + addValue) % mSingleStorageNumber;

        if (mSharedPreferencesUtil != null) {
            mSharedPreferencesUtil.putInt(mSharedPreferencesKey, cycleIndex);
        }
    }

    @Override
    public int getCycleIndex() {
        return cycleIndex;
    }

    @Override
    public void setExistFileLength(long length) {
        // generateFile calls this to resync the counter with the chosen file on disk.
        haveWrite = length;
    }

    @Override
    public String getName() {
        return "LogSaveImp";
    }
}
