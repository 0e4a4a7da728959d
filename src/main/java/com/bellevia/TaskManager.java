package com.bellevia;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The task list is static, so it is shared by every caller in the process. Upload, network and
 * callback threads all reach it, so each method holds the class lock.
 */
public class TaskManager {
    private static final List<AsyncSplitFile> taskList = new ArrayList<>();

    public static synchronized void addTask(AsyncSplitFile task) {
        taskList.add(task);
    }

    public static synchronized void cancelAllTasks() {
        for (AsyncSplitFile task : taskList) {
            // Only RUNNING tasks are cancelled, but the list is cleared anyway, so pending ones
            // are dropped from tracking.
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        taskList.clear();
    }

    public static synchronized void cancelTaskInProgress(){
        // Tasks that have finished stay tracked, so they are dropped before the oldest one left
        // is cancelled.
        while (taskList.size() > 0 && taskList.get(0).getStatus() == AsyncTask.Status.FINISHED){
            taskList.remove(0);
        }
        if (taskList.size() > 0){
            AsyncSplitFile firstTask = taskList.get(0);
            firstTask.cancel(true);
            taskList.remove(0);
        }
    }

    /**
     * Counts tasks added and not yet removed by a cancel call.
     */
    public static synchronized int taskOnProgress(){
        return taskList.size();
    }
}
