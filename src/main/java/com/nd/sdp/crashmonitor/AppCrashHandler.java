/*
 * Catches uncaught exceptions for the whole process and writes a crash record to disk before the
 * process ends. init records the start time, keeps the previous default handler and installs this
 * singleton. uncaughtException then creates a new issue folder through CrashFileManager and fills
 * it in order with the JSON core info, the stacks of other threads, logcat and crash-type user
 * strategies. Each step catches its own failures and reports them under "apm-crash" with code
 * 1000, so one failing step does not stop the rest. Control then goes to the previous handler, or
 * the process is killed when there was none.
 */
package com.nd.sdp.crashmonitor;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsavio.smartbaseutils.utils.FileUtils2;
import com.torsavio.smartbaseutils.utils.JsonParser2;
import com.torsavio.smartbaseutils.utils.MemoryUtils;
import com.torsavio.smartbaseutils.utils.DeviceUtils;
import com.nd.apm.ApmLogger;
import com.nd.apm.bridge.ILoaderShareBlock;
import com.nd.apm.utils.AppInfo2;
import com.nd.pluto.apm.extend.strategy.ExceptionReporter;
import com.nd.sdp.crashmonitor.net.CrashReportBean;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * CrashHandler实例
     */
    private static AppCrashHandler INSTANCE = new AppCrashHandler();
    /**
     * 程序的Context对象
     */
    private Context mContext;

    /**
     * Elapsed-realtime mark taken in init; the report's run duration is measured from it.
     */
    private long startMillis;

    /**
     * 保证只有一个CrashHandler实例
     */
    private AppCrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static AppCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        this.startMillis = SystemClock.elapsedRealtime();
        mContext = context;
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The handler is installed only when there is no default or the current default's class
        // name differs from this class's name.
        if (mDefaultHandler == null || !mDefaultHandler.getClass().getName().equals(getClass().getName())) {
            //设置该CrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // The issue folder is created first because every later step writes its file under this
        // folder's absolute path.
        File bugSdcard = CrashFileManager.getInstance().createNewIssue(mContext);

        // 基础信息捕获
        collectCrashInfoAndSave(mContext, ex, bugSdcard);

        // 暂停线程捕获
        collectThreadsAndSave(mContext, bugSdcard);

        // logcat
        try {
            CrashFileManager.getInstance().saveLogcat(mContext, bugSdcard.getAbsolutePath());
        } catch (Throwable e) {
            ExceptionReporter.reportExceptionWithCode(APM_CRASH,1000,"saveLogcat",e, 1,null);
        }

        try {
            CrashFileManager.getInstance().collectStrategyAndSave(mContext, bugSdcard);
        } catch (Throwable e) {
            ExceptionReporter.reportExceptionWithCode(APM_CRASH,1000,"collectStrategyAndSave",e, 1,null);
        }

        // Passing to the previous handler keeps the platform's own crash handling; without one,
        // the process is killed and then exits with status 1.
        if (mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 收集程序崩溃的设备信息
     *
     * @param ctx
     */
    private void collectCrashInfoAndSave(Context ctx, Throwable ex, File bugSdcard) {
        try {
            if (ctx == null || ex == null) {
                ApmLogger.logVerbose("get crash stack fail ,context or throwable is null");
            }

            StringWriter stackWriter = null;

            CrashReportBean bean = new CrashReportBean();
            bean.setApp_version(AppInfo2.getVersionName(ctx));
            BatteryManager batteryManager = ((BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE));
            // BatteryManager.getIntProperty is only available from API 21, so older devices leave
            // the battery field unset.
            if(batteryManager!=null&&android.os.Build.VERSION.SDK_INT>=21) {
                bean.setBattery(String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
            }
            // The behavior path comes from the "behavior" share block's "logcat" string, one list
            // entry per line; if the key is missing, the JSONException is only printed and the
            // bean is saved without it.
            ILoaderShareBlock shareBlock = CrashLoader.getBridge().getShareBlock("behavior");
            if (shareBlock != null) {
                JSONObject jsonObject;
                jsonObject = shareBlock.getValue("logcat");
                try {
                    String logcat = jsonObject.getString("logcat");

                    bean.setBehavior_path(new ArrayList<>(Arrays.asList(logcat.split("\n"))));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            bean.setBuild_version(AppInfo2.getVersionCode(ctx));

            String stack = null;
            try {
                // The throwable and then each cause reached through getCause are printed into one
                // PrintWriter over a StringWriter; if that throws, stack stays null and is stored
                // as null.
                stackWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stackWriter);
                ThrowableExtension.printStackTrace(ex, pw);
                Throwable cause = ex.getCause();
                // 循环着把所有的异常信息写入writer中
                while (cause != null) {
                    ThrowableExtension.printStackTrace(cause, pw);
                    cause = cause.getCause();
                }
                pw.close();// 记得关闭
                stack = stackWriter.toString();
            } catch (Exception e) {
                Log.e(TAG, "an error while writing file..." + e);
            } finally {
                // Closing in finally releases the writer even when printing failed.
                if (stackWriter != null) {
                    stackWriter.close();
                }
            }

            bean.setStack(stack);
            bean.setArch(Build.CPU_ABI);
            bean.setFree_disk_space(String.valueOf(AppInfo2.getAvailableStorageSize()));
            bean.setSystem_version(Build.VERSION.RELEASE);
            bean.setOccur_time(System.currentTimeMillis());
            bean.setFree_memory(String.valueOf(MemoryUtils.getFreeMemory()));
            bean.setIs_root(DeviceUtils.isRooted() ? 1 : 0);
            bean.setNetwork_type(AppInfo2.isWifiConnected(ctx) ? "Wifi" : "Mobile");
            // Run duration is elapsed realtime since init, e.g. init at 10000 ms and a crash at
            // 70000 ms gives 60000.
            bean.setRun_duration(SystemClock.elapsedRealtime() - startMillis);
            if (CrashLoader.getBridge() != null
                    && CrashLoader.getBridge().getPlutoApmConfig() != null) {
                bean.setUid(CrashLoader.getBridge().getPlutoApmConfig().getUid());
            }


            // The bean is turned into JSON and saved as the issue's core file, which CrashUploader
            // later reads back and parses into CrashReportBean.
            String obj = new JsonParser2().toJson(bean);

            CrashFileManager.getInstance().saveCoreInfo(mContext, bugSdcard.getAbsolutePath(), obj);

        } catch (Throwable crash) {
            ExceptionReporter.reportExceptionWithCode(APM_CRASH,1000,"collectCrashInfoAndSave",crash, 1,null);
        }
    }

    /**
     * Module tag sent with every internal failure report from this class.
     */
    private static final String APM_CRASH = "apm-crash";

    /**
     * 保存线程信息
     *
     * @param ctx
     */
    private void collectThreadsAndSave(Context ctx, File bugSdcard) {
        try {
            // All threads except the main one go into one thread file in the issue folder,
            // appended entry by entry.
            File threadFile = CrashFileManager.getInstance().createThreadFile(ctx, bugSdcard.getAbsolutePath());

            Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces(); //保存进程在异常发生时候所产生的相关细节
            Set<Map.Entry<Thread, StackTraceElement[]>> entries = threads.entrySet();
            for (Map.Entry<Thread, StackTraceElement[]> entry : entries) {
                Thread thread = entry.getKey();
                // The main looper's thread is matched by id and left out of this file.
                if (Looper.getMainLooper().getThread().getId() == thread.getId())
                    continue;
                StringBuilder headBuilder = new StringBuilder();
                headBuilder.append("# ").append(thread.getName())
                        .append(" (id = ").append(thread.getId())
                        .append(" , priority = ").append(thread.getPriority())
                        .append(")");
                // Each thread starts with a header such as "# worker (id = 12 , priority = 5)",
                // preceded by a blank line.
                FileUtils2.appendToFile(threadFile.getAbsolutePath(), "\n\n" + headBuilder.toString());

                StackTraceElement[] elements = entry.getValue();
                StackTraceElement element;
                for (int i = 0, j = elements.length; i < j; ++i) {
                    element = elements[i];
                    String line = element.toString();
                    // Frames whose string is empty are not written.
                    if (!TextUtils.isEmpty(line)) {
                        FileUtils2.appendToFile(threadFile.getAbsolutePath(), "\n" + line);
                    }
                }
            }
        } catch (Throwable crash) {
            ExceptionReporter.reportExceptionWithCode(APM_CRASH,1000,"collectThreadsAndSave",crash, 1,null);
        }
    }
}
