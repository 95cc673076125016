/*
 * Queues a four-byte clip before launch, so the task exists only in the upload queue. The service
 * start that the main screen requests is taken from the application's started services and run by
 * hand, because Robolectric does not run started services on its own. Success is judged on the
 * server: exactly one video by the user whose uploaded bytes equal the clip, then the success
 * toast, then a drained queue.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import qsbk.app.core.net.upload.UploadTask;
import qsbk.app.remix.net.upload.UploadQueueManager;
import qsbk.app.remix.net.upload.UploadService;
import qsbk.app.remix.ui.MainActivity;
import standin.server.Store;
import standin.server.VideoEndpoints;

/**
 * A video waiting in the upload queue while no upload service runs: the main screen, started from
 * the launcher, restarts the service ("继续上传草稿"), which uploads the video; it is published and
 * listed among the user's videos.
 */
public class VideoUploadJobTest extends VideoJobs {

    @Test
    public void aQueuedVideoIsUploadedWhenTheMainScreenStarts() throws Exception {
        Store.User me = signUp("小明", 0);
        signInApp(me);
        File clip = File.createTempFile("run", ".mp4");
        // Four distinct bytes let the server copy be compared byte for byte with the clip.
        Files.write(clip.toPath(), new byte[]{9, 8, 7, 6});
        UploadQueueManager.getInstance().addTaskToQueue(new UploadTask(System.currentTimeMillis(), "", clip.getPath()));

        Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        see(main, () -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains(main.getString(R.string.draft_upload_restart_service)));
        // getNextStartedService consumes the recorded intent, which must target UploadService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and start id 1, as the system would after starting the
        // service.
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);

        see(main, () -> !server.store().videos.list(v -> v.authorId == me.id).isEmpty());
        List<VideoEndpoints.Video> mine = server.store().videos.list(v -> v.authorId == me.id);
        assertEquals(1, mine.size());
        String url = mine.get(0).videoUrl;
        // The file id is taken from the URL: for .../files/42/x, the text after "/files/" is
        // "42/x", and the part before its first slash gives 42.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, server.uploads().file(Long.parseLong(url.substring(url.indexOf("/files/") + 7).split("/")[0])).bytes);
        see(main, () -> texts(ShadowToast.getLatestToast().getView()).contains(main.getString(R.string.video_upload_success)));
        // The queue must end with nothing waiting or uploading.
        runUntil(UploadQueueManager.getInstance()::isNoWaitingOrUploadingTask);
    }
}
