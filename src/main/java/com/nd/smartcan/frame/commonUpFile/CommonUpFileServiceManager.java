/*
 * Process-wide singleton that accepts upload tasks for a shared table: addTask filters out null
 * and input-stream tasks, generates an id, then dispatches on runtime type to a save overload for
 * database or file tasks.
 */
package com.nd.smartcan.frame.commonUpFile;

import com.nd.smartcan.frame.commonUpFile.Bean.BaseWantUpDataTask;
import com.nd.smartcan.frame.commonUpFile.Bean.DbDataTask;
import com.nd.smartcan.frame.commonUpFile.Bean.FileDataTask;
import com.nd.smartcan.frame.commonUpFile.Bean.InputStreamDataTask;

/**
 * <p>Description:公共上传管理</p>
 */
public final class  CommonUpFileServiceManager{
    private CommonUpFileServiceManager(){}

    /**
     * Volatile so that a thread passing the unlocked null check in instance() sees a fully
     * constructed object.
     */
    private static volatile  CommonUpFileServiceManager mManager;

    public static CommonUpFileServiceManager instance(){
        if (mManager == null){
            synchronized(CommonUpFileServiceManager.class){
                // The second check under the class lock stops two threads that both saw null from
                // each creating a manager.
                if (mManager == null)
                    mManager = new CommonUpFileServiceManager();
            }
        }
        return mManager;
    }

    /**向公共DB表中添加任务
     * @param task 添加的任务
     * @return 任务id
     */
    public String addTask(BaseWantUpDataTask task){

        // Null and input-stream tasks return null before any id is generated or anything is saved.
        if (task == null)
            return null;

        if (task instanceof InputStreamDataTask){
              /*异步接口不允许接收input stream*/
            return null;
        }

        /*生成任务id*/
        generateTaskId(task);


        if (task instanceof DbDataTask){
            saveTaskToDb((DbDataTask)task);
        }else if (task instanceof  FileDataTask){
            // Overloads are chosen at compile time, so the casts select the matching private save
            // method; a task of any other type is not saved.
            saveTaskToDb((FileDataTask)task);
        }

        return "";  //TODO
    }

    private String generateTaskId(BaseWantUpDataTask task){

        return null; //TODO
    }



    /**
     * 查看任务
     * @param taskId 任务id
     * @return 任务
     */
    public BaseWantUpDataTask queryTask(String taskId){

        return null;  //TODO
    }


    private boolean updataTaskStatus(String taskId ,String status){

        return false; //TODO
    }



    /**
     * 把数据库任务保存到公共数据库中
     * @param task 任务
     * @return 是否成功
     */
    private boolean saveTaskToDb(DbDataTask task){
        return false;  //TODO
    }


    private boolean saveTaskToDb(FileDataTask task){
        return false;  //TODO
    }

    /**
     * 开始任务
     * @param task 任务
     * @return 是否成功
     */
    public boolean startTask(BaseWantUpDataTask task){

        return  false;  //TODO
    }
}
