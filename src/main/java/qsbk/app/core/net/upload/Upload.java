package qsbk.app.core.net.upload;

import java.util.Map;

/** Uploads one local file under a key with an upload token; one listener hears about it. */
public abstract class Upload {
    protected IUploadListener mUploadListener;

    public void addUploadListener(IUploadListener listener) {
        mUploadListener = listener;
    }

    public void removeUploadListener() {
        mUploadListener = null;
    }

    public IUploadListener getUploadListener() {
        return mUploadListener;
    }

    /** params travel as form fields with the file. */
    public abstract void uploadFile(String localPath, String key, String token, Map<String, String> params);
}
