package qsbk.app.core.net.upload;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One video waiting in the upload queue: the video's id and text, and for a video picked from the
 * phone its file (a recorded one is found through its draft). state: 0 waiting, 1 uploading,
 * 2 done, 3 failed. Two tasks are the same when their video ids are.
 */
public class UploadTask implements Serializable {
    public static final int STATE_WAITING = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private long id;
    private String content;
    private String local_path;
    private int state;

    public UploadTask(long id, String content, String localPath) {
        this.id = id;
        this.content = content;
        this.local_path = localPath;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getLocalPath() {
        return local_path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isWaiting() {
        return state == STATE_WAITING;
    }

    public boolean isUploading() {
        return state == STATE_UPLOADING;
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    /** A video picked from the phone rather than recorded in the app. */
    public boolean isLocalUploadVideo() {
        return !TextUtils.isEmpty(local_path);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof UploadTask && id == ((UploadTask) o).id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
