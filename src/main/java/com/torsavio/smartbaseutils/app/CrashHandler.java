/*
 * On an uncaught exception, builds a text report and writes it to a timestamped file, calls the
 * subclass's onCrash, shows a short toast, and then ends the process. The report holds the thread
 * id and name, the app version, the exception type, the crash location and the full stack trace.
 * getExceptionType and getCrashLocation parse the printed trace produced by getStackTrace, so the
 * report depends on that text format.
 */
package com.torsavio.smartbaseutils.app;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.torsavio.smartbaseutils.utils.AppInfo2;
import com.torsavio.smartbaseutils.utils.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CrashHandler implements Thread.UncaughtExceptionHandler{

    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    public abstract void onCrash();


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any exception thrown by a step is caught and dropped, and every step after it is
        // skipped.
        try {
            String threadIdStr = "ThreadId:"+thread.getId();
            String threadNameStr = "ThreadName:"+thread.getName();
            String versionNameStr = "VersionName:"+ AppInfo2.getInstance().getVersionName(context);
            String versionCodeStr = "VersionCode:"+ AppInfo2.getInstance().getVersionCode(context);
            String exception = getStackTrace(ex);
            final String content = threadIdStr+"\n"+threadNameStr+"\n"+
                    versionNameStr+"\n"+ versionCodeStr+"\n"+"Exception Type:"+getExceptionType(exception)+"\n"+
                    "Exception Location:"+getCrashLocation(exception)+"\n"+"Detail:"+exception
                    ;
            //本地日志
            saveLog(content);
            //回调出去
            onCrash();
            //弹提示
            showCrashToast();
            //杀进程
            exitApp();
        } catch (Exception e) {

        }
    }

    private String getStackTrace(Throwable throwable){
        PrintStream writer = null;
        ByteArrayOutputStream outputStream = null;
        String exception = "";
        try{
            outputStream= new ByteArrayOutputStream();
            writer = new PrintStream(outputStream);
            throwable.printStackTrace(writer);
            byte[] b = outputStream.toByteArray();
            exception =new String(b);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(writer!=null) writer.close();
                if(outputStream!=null) outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return exception;
    }

    private void showCrashToast() {
        new Thread(){
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread. This new thread prepares one and
                // loops, so the toast can show while the crashing thread sleeps in exitApp.
                Looper.prepare();
                try {
                    Toast.makeText(context, "crash", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored){

                }
                Looper.loop();
            }
        }.start();
    }

    /**
     * 退出应用程序
     */
    private void exitApp(){
        try{
            // The 3000 ms pause gives the toast thread time to display before the process ends.
            Thread.sleep(3000);// 显示3s后退出
        }catch (Exception ignore){
        }finally {
            System.exit(0);
            Process.killProcess(Process.myPid());
        }
    }

    /** 保存错误日志文件 */
    private void saveLog(String content) {
        if(context == null) return;
        File parentFile = FileUtils2.getDir(context,"/errorLog");
        // Files are named by millisecond timestamp, so each crash normally gets its own log.
        File file = new File(parentFile, System.currentTimeMillis()+".log");
        try {
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileUtils2.writeToFile(file, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 从异常字符串找出异常类型
     */
    private static String getExceptionType(String exception){
        String type = "unknow";
        try {
            // Example: for a trace starting with java.lang.NullPointerException, "Exception" is
            // found at index 21. substring(0, 30) then gives the full class name, and cutting
            // after the last dot leaves NullPointerException. A match past index 40, or no match,
            // is not taken as the top exception line; the search then turns to OutOfMemoryError,
            // using its 16-character length.
            int index = exception.indexOf("Exception");
            int skip = 9;
            if(index > 40 || index == -1){
                index = exception.indexOf("OutOfMemoryError");
                skip = 16;
            }
            if(index == -1){
                return type;
            }
            type = exception.substring(0, index+skip);
            index = type.lastIndexOf(".")+1;
            type = type.substring(index);
        } catch (Exception e) {
        }

        return type;
    }

    /**
     * 从异常字符串找出崩溃的位置
     */
    private static String getCrashLocation(String exception){
        String crash = "unknow";
        try {
            // Only frames after the first occurrence of this fixed package prefix are searched.
            int index = exception.indexOf("com.igg.pokerdeluxe");
            if(index == -1){
                return crash;
            }
            String sub = exception.substring(index);
            // Matches a frame suffix such as (MainActivity.java:42). The first match has its
            // parentheses stripped, giving MainActivity.java:42.
            String pattern = "\\(([a-zA-Z0-9_]+)\\.java:([0-9]+)\\)";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(sub);
            if(m.find()){
                String crashInfo = m.group();
                crash = crashInfo.substring(1, crashInfo.length()-1);
            }

        } catch (Exception e) {
        }

        return crash;
    }



}
