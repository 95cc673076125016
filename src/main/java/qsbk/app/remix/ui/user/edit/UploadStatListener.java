/*
 * Receives the result of one album upload. On success, the pending entry at the callback's index
 * is replaced by the server Gallery and the next index is uploaded. On failure, a retry dialog is
 * scheduled unless the activity is finishing.
 */
package qsbk.app.remix.ui.user.edit;

import org.json.JSONObject;

import qsbk.app.core.model.Gallery;
import qsbk.app.core.net.upload.IUploadListener;

class UploadStatListener implements IUploadListener {
    final GalleryUploadCallback callback;

    UploadStatListener(GalleryUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void uploadProgress(String key, double percent) {
    }

    @Override
    public void uploadStat(String key, boolean statu, String info, JSONObject filter) {
        // The server response supplies the id and URL of the stored photo, and status 0 marks it
        // as uploaded.
        if (statu) {
            Gallery gallery = new Gallery();
            gallery.id = filter.optLong("id");
            gallery.gallery_url = filter.optString("gallery_url");
            gallery.status = 0;
            // Replaced in place, so the list order that is synced later keeps the user's
            // arrangement.
            callback.activity.mAlbumItems.set(callback.index, gallery);

            //当前图片上传完成，开启下一张上传
            callback.activity.uploadAlbumImage(callback.index + 1);
        } else {
            if (!callback.activity.isFinishing()) {
                // Posted rather than shown directly, and skipped while the activity is finishing.
                callback.activity.postDelayed(new RetryUploadRunnable(this));
            }
        }
    }
}
