/*
 * Drives publishing end to end. publishScreen opens the main screen on the feed tab, taps its
 * publish button and opens the screen that starts. Each test then taps a type button, opens the
 * editor and keeps the picker intent it starts next. The topic and picker answers are fed back
 * with receiveResult, so the editor gets them as activity results. After send, the test waits for
 * the editor to finish, then checks the server's first post for author, text, topic and uploaded
 * bytes. storedFiles maps each returned url back to the server's stored file.
 */
package qsbk.app.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.util.ReviewChecker;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.ui.publish.PublishActivity;
import qsbk.app.feed.ui.publish.PublishAddTopicActivity;
import qsbk.app.feed.widget.imagepicker.ImageInfo;
import qsbk.app.remix.AppScreens;
import qsbk.app.remix.ui.MainActivity;
import standin.server.FeedEndpoints;
import standin.server.Store;
import standin.server.UploadEndpoints;

/**
 * Publishing from the post tab's publish button: a picture post (none picked keeps send off; two
 * pictures, text and a topic are uploaded and published) and a video post (send without a video
 * is refused; with one it is uploaded and published). The pickers' answers come as Android
 * delivers them.
 */
public class PublishJobTest extends AppScreens {
    @Test
    public void publishesAPicturePostWithTwoPicturesTextAndATopic() throws Exception {
        Store.User me = signUp("13900000501");
        signInAs(me);
        FeedEndpoints.Topic topic = server.feeds().addTopic("晒晒早餐", "早上吃什么", "");
        ReviewChecker.setReviewState(false); // what the start's review check answers here
        Activity base = publishScreen();

        base.findViewById(R.id.btn_image).performClick();
        // The editor's intent is taken first. The next started intent, the picker, is kept so that
        // its answer can later be delivered against that same request.
        Activity publish = open(nextStarted());
        Intent picker = nextStarted();
        EditText content = publish.findViewById(R.id.et_content);
        content.setText("两张图片的帖子");
        View send = publish.findViewById(R.id.tv_action);
        assertFalse(send.isEnabled()); // no picture yet

        // the topic
        publish.findViewById(R.id.tv_topic).performClick();
        Intent topics = nextStarted();
        assertEquals(PublishAddTopicActivity.class.getName(), topics.getComponent().getClassName());
        Activity topicScreen = open(topics);
        runUntil(() -> find(topicScreen.getWindow().getDecorView(), "晒晒早餐") != null);
        View row = find(topicScreen.getWindow().getDecorView(), "晒晒早餐");
        // Climbs from the matched text to the view whose parent is the RecyclerView, the whole
        // list row, because that row is what takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(topicScreen.isFinishing());
        // Robolectric does not pass results between activities it built separately, so the
        // finished topic screen's result code and intent are replayed into the editor against the
        // original topic intent.
        shadowOf(publish).receiveResult(topics, shadowOf(topicScreen).getResultCode(), shadowOf(topicScreen).getResultIntent());
        assertEquals("晒晒早餐", ((TextView) publish.findViewById(R.id.tv_topic)).getText().toString());

        // two pictures from the picker
        File a = picture("a.jpg", new byte[]{1, 2, 3});
        File b = picture("b.jpg", new byte[]{4, 5, 6, 7});
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo("file://" + a));
        picked.add(new ImageInfo("file://" + b));
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("paths", picked));
        assertTrue(send.isEnabled());
        send.performClick();
        runUntil(publish::isFinishing);

        // Index 0 holds only while this test's post is the only one on the server.
        FeedEndpoints.Post post = server.feeds().all().get(0);
        assertEquals(me.id, post.authorId);
        assertEquals("两张图片的帖子", post.content);
        assertEquals(topic.id, post.topicId);
        assertEquals(2, post.pictures.size());
        // The byte checks below assume the stored files come back in the order the pictures were
        // picked: a first, then b.
        List<UploadEndpoints.StoredFile> files = storedFiles(post.pictures);
        assertArrayEquals(new byte[]{1, 2, 3}, files.get(0).bytes);
        assertArrayEquals(new byte[]{4, 5, 6, 7}, files.get(1).bytes);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("发布成功"));
    }

    @Test
    public void publishesAVideoPostAndRefusesOneWithoutAVideo() throws Exception {
        Store.User me = signUp("13900000502");
        signInAs(me);
        Activity base = publishScreen();

        base.findViewById(R.id.btn_video).performClick();
        Activity publish = open(nextStarted());
        Intent picker = nextStarted();
        ((EditText) publish.findViewById(R.id.et_content)).setText("跑步视频");
        publish.findViewById(R.id.tv_action).performClick();
        // With no video picked, send only toasts the select hint, and nothing reaches the server.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(publish.getString(R.string.feed_video_select_hint)));

        FeedItem video = new FeedItem();
        video.video_url = picture("run.mp4", new byte[]{9, 8, 7}).getPath();
        video.width = 720;
        video.height = 1280;
        // A video comes back as a FeedItem under "data", carrying the file path and its 720x1280
        // size.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", video));
        publish.findViewById(R.id.tv_action).performClick();
        runUntil(publish::isFinishing);

        FeedEndpoints.Post post = server.feeds().all().get(0);
        assertEquals(me.id, post.authorId);
        assertEquals("跑步视频", post.content);
        // The single video url goes through the same url-to-file lookup as the pictures.
        assertArrayEquals(new byte[]{9, 8, 7}, storedFiles(List.of(post.videoUrl)).get(0).bytes);
    }

    /** The post tab of the main screen, its publish button tapped: the publish screen with its type buttons. */
    private static Activity publishScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "feed");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.iv_publish).performClick();
        Intent opened = nextStarted();
        assertEquals(PublishActivity.class.getName(), opened.getComponent().getClassName());
        return open(opened);
    }


    /**
     * A fresh temp directory for each call means two files with the same name never overwrite each
     * other.
     */
    private static File picture(String name, byte[] bytes) throws Exception {
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The server's stored files behind the urls it answered. */
    private static List<UploadEndpoints.StoredFile> storedFiles(List<String> urls) {
        List<UploadEndpoints.StoredFile> files = new ArrayList<>();
        for (String url : urls) {
            // The id is the path segment after "/files/". For example, in ".../files/42/a.jpg",
            // the +7 skips the seven characters of "/files/", leaving "42/a.jpg", and splitting on
            // "/" gives "42".
            String id = url.substring(url.indexOf("/files/") + 7).split("/")[0];
            files.add(server.uploads().file(Long.parseLong(id)));
        }
        return files;
    }
}
