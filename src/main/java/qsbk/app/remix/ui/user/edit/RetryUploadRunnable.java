/*
 * Shows the retry dialog for the failed image, reaching the activity and index through the
 * listener's callback.
 */
package qsbk.app.remix.ui.user.edit;

class RetryUploadRunnable implements Runnable {
    final UploadStatListener listener;

    RetryUploadRunnable(UploadStatListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.activity.showRetryDialog(listener.callback.index);
    }
}
