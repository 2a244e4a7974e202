/*
 * Serializes GATT tasks for one Genie through a FIFO queue guarded by mGattTaskLock, with at most
 * one task held as executing. executeNextTask takes the head only when the slot is free and a gatt
 * exists, then posts it to the main looper; executeTaskNow runs it, and onTaskCompleted frees the
 * slot and pulls the next task. A stuck task is only cleared by checkTimedOut, which runs only
 * when executeNextTask is called again.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.LinkedList;

import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;

/**
 * Queues Gatt tasks for a Genie and executes them one at a time, with a timeout for each task.
 */
public class GenieGattTaskExecutor {

    private static final String TAG = GenieGattTaskExecutor.class.getSimpleName();
    private static final long TASK_EXECUTION_TIME_OUT = 5000;

    private final Object mGattTaskLock = new Object();
    private GenieMini mGenie;
    private LinkedList<GenieGattTask> mGattTaskQueue = null;
    private GenieGattTask mCurrentlyExecutingTask = null;
    private long mLastExecutionTime = 0;

    public GenieGattTaskExecutor(GenieMini genie) {
        mGenie = genie;
        mGattTaskQueue = new LinkedList<GenieGattTask>();
        // cleanUp clears the queue and unregisters, but leaves any executing task set.
        BusNotificationUtils.sharedInstance().register(this);
    }

    public void setGenie(GenieMini genie) {
        mGenie = genie;
    }

    public void cleanUp() {
        synchronized (mGattTaskLock) {
            mGattTaskQueue.clear();
        }
        BusNotificationUtils.sharedInstance().unregister(this);
    }

    public void addTaskToExecute(final GenieGattTask task) {
        synchronized (mGattTaskLock) {
            mGattTaskQueue.addLast(task);
        }
        executeNextTask();
    }

    private void executeTaskNow(GenieGattTask task) {
        mLastExecutionTime = new Date().getTime();
        // A task that cannot run fails without touching the gatt, and the queue still advances.
        if (!task.canExecuteTask()) {
            task.onFailed();
            onTaskCompleted();
            return;
        }
        // Performable tasks supply their own work; otherwise mType 0 writes a descriptor and 1
        // writes a characteristic. Any other type is neither completed nor failed, so the slot
        // stays held until the timeout check clears it.
        if (task instanceof GenieGattTask.Performable) {
            boolean result = ((GenieGattTask.Performable) task).performTask(mGenie);
            if (result) {
                task.onSuccessful();
            } else {
                task.onFailed();
            }
            onTaskCompleted();
        } else {
            switch (task.mType) {
                case 0:
                    // These blocking writes run on the main thread and can each hold it for about
                    // 2 s.
                    boolean result = mGenie.getGenieConnectionHelper().writeDescriptorData(task.mCharUUID, task.mDescUUID, task.mValue);
                    if (!result) {
                        Log.e(TAG, "Error Writing descriptor with UUID : " + task.mDescUUID + ",  dropping task");
                        task.onFailed();
                    } else {
                        task.onSuccessful();
                    }
                    onTaskCompleted();
                    break;
                case 1:
                    result = mGenie.getGenieConnectionHelper().writeData(task.mCharUUID, task.mValue);
                    if (!result) {
                        Log.e(TAG, "Error Writing characteristic with UUID : " + task.mCharUUID + ",  dropping task");
                        task.onFailed();
                    } else {
                        task.onSuccessful();
                    }
                    onTaskCompleted();
                    break;
            }
        }
    }

    /**
     * If current task has taken too long, force finish it to continue executing next task
     */
    private void checkTimedOut() {
        long currentTime = new Date().getTime();
        // For example, a task started at t=0 with a new task added at t=6000: 6000 > 5000, so the
        // slot is freed and the queue moves on.
        if (mCurrentlyExecutingTask != null && (currentTime - mLastExecutionTime) > TASK_EXECUTION_TIME_OUT) {
            onTaskCompleted();
        }
    }

    /**
     * Execute next task if nothing is currently executing
     */
    private void executeNextTask() {
        checkTimedOut();
        // Without a gatt nothing is taken from the queue; tasks wait for a later call.
        if (mGenie != null && mGenie.getGatt() != null) {
            GenieGattTask task = null;
            synchronized (mGattTaskLock) {
                if (mCurrentlyExecutingTask == null && !mGattTaskQueue.isEmpty()) {
                    task = mGattTaskQueue.getFirst();
                    mGattTaskQueue.removeFirst();
                    mCurrentlyExecutingTask = task;
                    // executeTaskNow stamps the time again, so the timeout counts from when the
                    // task actually runs.
                    mLastExecutionTime = new Date().getTime();
                }
            }
            if (task != null) {
                // Run the task on the main thread
                final GenieGattTask taskToExecute = task;
                // Posting to the main looper runs every task on the main thread whatever thread
                // queued it, and each completion unwinds through a fresh post instead of nested
                // direct runs.
                Handler h = new Handler(Looper.getMainLooper());
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Processing task : " + taskToExecute.toString());
                        executeTaskNow(taskToExecute);
                    }
                }, 1);
            }
        }
    }

    /**
     * Clears the current task and moves on to the next one.
     */
    private void onTaskCompleted() {
        synchronized (mGattTaskLock) {
            mCurrentlyExecutingTask = null;
        }
        executeNextTask();
    }
}
