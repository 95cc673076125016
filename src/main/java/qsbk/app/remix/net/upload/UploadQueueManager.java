/*
 * Keeps an ordered in-memory queue of upload tasks behind one read/write lock, saves that queue as
 * JSON in preferences after changes, and passes progress and result events to registered
 * listeners. Callers add tasks with addTaskToQueue, read the head with peekUploadingQueue, and
 * drop or rotate the head with removeUploadingQueue or moveTaskToQueueEnd; these write paths
 * rewrite the saved copy while they still hold the write lock. On a later start, getUnfinishedTask
 * reads the saved copy back to find work that was waiting or uploading when the process ended.
 * Progress is a separate counter: notifyUpdateProgress only raises it, notifyUploadResult resets
 * it to zero, and setProgress overwrites it.
 */
package qsbk.app.remix.net.upload;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.net.upload.UploadTask;
import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class UploadQueueManager {
    private static final String TAG = "a";
    /**
     * Preference key holding the JSON copy of the queue; the write paths and getUnfinishedTask all
     * use this one key.
     */
    private final String UPLOADING_QUEUE = "UPLOADING_QUEUE";

    /**
     * Created on first use by getInstance.
     */
    private static UploadQueueManager mInstance;


    /**
     * Called in registration order; add does not check for duplicates, so a listener added twice
     * is called twice. This list and mProgress are not guarded by the lock.
     */
    private ArrayList<UploadListener> mListeners = new ArrayList<UploadListener>();
    /**
     * Index 0 is treated as the current task by peek, by the removal fallback and by rotation.
     */
    private ArrayList<UploadTask> mQueue = new ArrayList<UploadTask>();

    private int mProgress;

    private UploadQueueManager() {
    }

    private void cacheUploadingQueue() {
        cacheUploadingQueue(mQueue);
    }

    /**
     * Guards mQueue only; readers share it and writers exclude everyone. Every method unlocks in
     * finally only after checking that it holds the lock, because an interrupted lockInterruptibly
     * leaves it unheld.
     */
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized UploadQueueManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadQueueManager();
        }
        return mInstance;
    }

    public void addListener(UploadListener listener) {
        mListeners.add(listener);
        Logger.d(TAG, "upload progress listener size " + mListeners.size());
    }

    /**
     * Duplicates are found through UploadTask.equals. On a match the stored entry is kept and the
     * argument is dropped; the stored entry is reset to state 0 only if it had failed, so a
     * waiting or uploading duplicate keeps its state. A new task is set to state 0 and appended at
     * the tail.
     */
    public void addTaskToQueue(UploadTask task) {
        try {
            lock.writeLock().lockInterruptibly();
            int index = mQueue.indexOf(task);
            if (index != -1) {
                task = mQueue.get(index);
                if (task.isFailed()) {
                    task.setState(0);
                }
            } else {
                task.setState(0);
                mQueue.add(task);
            }
            // Runs even when nothing changed, for example a duplicate that had not failed.
            cacheUploadingQueue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lock.isWriteLockedByCurrentThread()) lock.writeLock().unlock();
        }
    }


    public void clearUploadingQueue() {
        try {
            lock.writeLock().lockInterruptibly();
            mQueue.clear();
            cacheUploadingQueue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lock.isWriteLockedByCurrentThread()) lock.writeLock().unlock();
        }
    }

    /**
     * Reads only the preference and not mQueue, so it takes no lock. It returns null rather than
     * an empty list when nothing is stored.
     */
    public List<UploadTask> getCachedUploadingQueue() {
        String cache = PreferenceStore.instance().getString(UPLOADING_QUEUE, "");
        List<UploadTask> tasks = null;
        if (!TextUtils.isEmpty(cache)) {
            tasks = AppController.fromJson(cache, new TypeToken<List<UploadTask>>() {
            });
        }
        return tasks;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Linear scan that returns the first task with a matching id and skips null entries; it
     * returns null when nothing matches or the lock wait is interrupted.
     */
    public UploadTask getTaskById(long id) {
        try {
            lock.readLock().lockInterruptibly();
            for (int i = 0; i < mQueue.size(); i++) {
                UploadTask task = mQueue.get(i);
                if (task != null && task.getId() == id) {
                    return task;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lock.getReadHoldCount() > 0) lock.readLock().unlock();
        }
        return null;
    }

    /**
     * 获取上次退出程序未完成的上传任务
     * @return
     */
    public UploadTask getUnfinishedTask() {
        // The saved copy is only looked at when the live queue has nothing waiting or uploading.
        if (isNoWaitingOrUploadingTask()) {
            List<UploadTask> tasks = getCachedUploadingQueue();
            if (tasks != null && tasks.size() > 0) {
                // Only the head decides what is returned. For example, a saved list [failed A,
                // waiting B] gets B set to state 3 and saved, but the method returns null because
                // A is the head.
                UploadTask needToUpload = tasks.get(0);
                boolean needToUpdate = false;
                boolean isLoadLastTask = false;

                // Checked before the loop because the loop changes waiting or uploading states to
                // 3.
                if (needToUpload.isWaiting() || needToUpload.isUploading()) {
                    isLoadLastTask = true;
                }

                for (int i = 0; i < tasks.size(); i++) {
                    UploadTask task = tasks.get(i);
                    if (task.isWaiting() || task.isUploading()) {
                        task.setState(3);
                        needToUpdate = true;
                    }
                }

                if (needToUpdate) {
                    // Writes the reloaded list, not mQueue, over the same preference key.
                    this.cacheUploadingQueue(tasks);
                }

                if (isLoadLastTask) {
                    return needToUpload;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, not a copy; callers that read it bypass the lock.
     */
    public ArrayList<UploadTask> getUploadingQueue() {
        return mQueue;
    }

    public boolean isContains(UploadListener listener) {
        return mListeners.contains(listener);
    }

    /**
     * Returns true if the wait for the lock is interrupted.
     */
    public boolean isNoUploadingTask() {
        try {
            lock.readLock().lockInterruptibly();
            for (int i = 0; i < mQueue.size(); i++) {
                UploadTask task = mQueue.get(i);
                if (task != null && task.isUploading()) {
                    return false;
                }
            }
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (lock.getReadHoldCount() > 0) lock.readLock().unlock();
        }
        return true;
    }

    /**
     * Differs from isNoUploadingTask only in also counting waiting tasks. It likewise answers true
     * if interrupted.
     */
    public boolean isNoWaitingOrUploadingTask() {
        try {
            lock.readLock().lockInterruptibly();
            for (int i = 0; i < mQueue.size(); i++) {
                UploadTask task = mQueue.get(i);
                if (task != null && (task.isWaiting() || task.isUploading())) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (lock.getReadHoldCount() > 0) lock.readLock().unlock();
        }
        return true;
    }

    public boolean isNoWaitingTask() {
        try {
            lock.readLock().lockInterruptibly();
            for (int i = 0; i < mQueue.size(); i++) {
                UploadTask task = mQueue.get(i);
                if (task != null && task.isWaiting()) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (lock.getReadHoldCount() > 0) lock.readLock().unlock();
        }
        return true;
    }

    /**
     * Moves the head to the tail. A one-element queue is left unchanged, and an empty queue is
     * still saved.
     */
    public UploadTask moveTaskToQueueEnd() {
        try {
            lock.writeLock().lockInterruptibly();
            if (mQueue.size() > 0) {
                UploadTask task = mQueue.remove(0);
                mQueue.add(task);
            }
            cacheUploadingQueue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (lock.isWriteLockedByCurrentThread()) lock.writeLock().unlock();
        }
        return null;
    }

    /**
     * 通知监听者更新上传进度
     */
    public void notifyUpdateProgress(long firstQueueTaskId, int progress) {
        // The stored value only grows, but listeners get the raw value. For example, after 40 a
        // report of 30 keeps mProgress at 40 and still sends 30.
        int currentProgress = progress;
        if (currentProgress > this.mProgress) {
            this.mProgress = currentProgress;
        }

        for (UploadListener listener : mListeners) {
            listener.onUpdateProgress(firstQueueTaskId, progress);
        }

    }

    /**
     * 通知监听者上传结果
     */
    public void notifyUploadResult(boolean success, long id, Video video, ArrayList<Video> videos) {
        // Reset before the callbacks so that a listener reading getProgress during onResult sees
        // 0.
        this.mProgress = 0;
        for (UploadListener listener : mListeners) {
            listener.onResult(success, id, video, videos);
        }
    }

    /**
     * Returns the head without removing it, or null when the queue is empty or the wait is
     * interrupted.
     */
    public UploadTask peekUploadingQueue() {
        try {
            lock.readLock().lockInterruptibly();
            if (mQueue.size() > 0) {
                return mQueue.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lock.getReadHoldCount() > 0) lock.readLock().unlock();
        }
        return null;
    }

    public void removeListener(UploadListener listener) {
        mListeners.remove(listener);
        Logger.d(TAG, "upload progress listener size " + mListeners.size());
    }

    /**
     * Removes the given task by equals, and if it is not found drops the head instead. For
     * example, [A, B] with C removes A. An empty queue is left as it is and the saved copy is not
     * rewritten.
     */
    public void removeUploadingQueue(UploadTask task) {
        try {
            lock.writeLock().lockInterruptibly();
            if (mQueue.size() > 0) {
                if (!mQueue.remove(task)) {
                    mQueue.remove(0);
                }

                cacheUploadingQueue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lock.isWriteLockedByCurrentThread()) lock.writeLock().unlock();
        }
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    /**
     * Overwrites the single preference value with the JSON of whichever list it is given.
     */
    private void cacheUploadingQueue(List<UploadTask> queue) {
        PreferenceStore.instance().putString(UPLOADING_QUEUE, AppController.toJson(queue));
    }

    /**
     * Callbacks run on the thread that calls notifyUpdateProgress or notifyUploadResult.
     */
    public interface UploadListener {
        /**
         * @param progress 上传进度
         */
        void onUpdateProgress(long firstQueueId, int progress);

        /**
         * 上传结果回调
         *
         * @param result   上传结果
         */
        void onResult(boolean result, long firstQueueId, Video video, ArrayList<Video> videos);
    }
}
