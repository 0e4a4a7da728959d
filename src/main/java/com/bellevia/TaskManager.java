package com.bellevia;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The task list is static, so it is shared by every caller in the process.
 */
public class TaskManager {
    private static final List<AsyncSplitFile> taskList = new ArrayList<>();

    public static void addTask(AsyncSplitFile task) {
        taskList.add(task);
    }

    public static void cancelAllTasks() {
        for (AsyncSplitFile task : taskList) {
            // Only RUNNING tasks are cancelled, but the list is cleared anyway, so pending ones
            // are dropped from tracking.
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        taskList.clear();
    }

    public static void cancelTaskInProgress(){
        if (taskList.size() > 0){
            // This cancels the oldest tracked task whatever its status.
            AsyncSplitFile firstTask = taskList.get(0);
            firstTask.cancel(true);
            taskList.remove(0);
        }
    }

    /**
     * Counts tasks added and not yet removed by a cancel call.
     */
    public static int taskOnProgress(){
        return taskList.size();
    }
}
