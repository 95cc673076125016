/*
 * Continues an album upload once ImageCompressTask has written the JPEG. It registers an
 * UploadStatListener bound to itself, then uploads the file with the key, token and fields. It
 * keeps the activity and the image index, so the listener can replace that entry and move the
 * chain on.
 */
package qsbk.app.remix.ui.user.edit;

import java.util.Map;

class GalleryUploadCallback implements EditActivity.ImageCompressTask.CompressCallback {
    final EditActivity activity;
    final int index;
    final String key;
    final String token;
    final Map params;

    GalleryUploadCallback(EditActivity activity, int index, String key, String token, Map params) {
        this.activity = activity;
        this.index = index;
        this.key = key;
        this.token = token;
        this.params = params;
    }

    @Override
    public void onDone(String newPath, int width, int height) {
        // The listener is registered before the upload starts, so the result of this upload
        // reaches it.
        activity.mUploader.addUploadListener(new UploadStatListener(this));
        activity.mUploader.uploadGallerysFile(newPath, key, token, params);
    }
}
