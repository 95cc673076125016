/*
 * Checks user pages, with users, follows, fans, blacklist and gallery put straight into the
 * server's store and read back from it after each action. Tests open screens by route or by
 * tapping, then wait on the store or the screen. The editor helper goes from the me tab to the
 * user page to the profile editor, and watches the Volley queue so edits begin only after the
 * editor's requests have finished. The gallery test hands picker and crop results back by hand and
 * drags a photo with built touch events; other helpers find the photo grid, list gallery urls in
 * order and map an upload url to its stored file.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import qsbk.app.feed.widget.imagepicker.ImageInfo;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.user.edit.EditAlbumAdapter;
import standin.server.Store;
import standin.server.UploadEndpoints;

/** User pages: a user's page (follow, unfollow, blacklist), the follow and fan lists, the profile editor (name, avatar, gallery). */
@RunWith(RobolectricTestRunner.class)
public class UserJobTest extends VideoJobs {

    @Test
    public void aUserPageOpenedByIdIsFollowedUnfollowedAndBlacklisted() throws Exception {
        Store.User me = signUp("小明", 0);
        Store.User red = signUp("小红", 0);
        signInApp(me);
        Activity page = open("/user/detail?userId=" + red.id);
        // The page must show the user's name and the follow label before the button is pressed.
        see(page, () -> texts(page).contains("小红") && texts(page).contains("关注"));

        // The same button follows and, pressed again, unfollows after a confirm; the store is
        // checked after each press.
        page.findViewById(R.id.action_shadow).performClick();
        runUntil(() -> server.store().follows(me.id, red.id));
        later();
        page.findViewById(R.id.action_shadow).performClick();
        confirm();
        runUntil(() -> !server.store().follows(me.id, red.id));

        later();
        // The count is read before blacklisting so the test can show that adding someone not
        // followed leaves it unchanged.
        long follows = AccountManager.getInstance().getUser().follow_count;
        page.findViewById(R.id.ic_setting).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The settings icon opens a popup window, found through the application's shadow once it
        // appears.
        runUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_blacklist).performClick();
        runUntil(() -> dialogTexts().contains("确定将对方加入黑名单吗？"));
        confirm();
        // The toast's text is read from its view, so the wait needs a toast whose view holds the
        // add-success string.
        runUntil(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains(page.getString(R.string.blacklist_add_success)));
        // one not followed: the account's follow count stays
        assertEquals(follows, AccountManager.getInstance().getUser().follow_count);

        // opened again, the page's menu offers removal, and removes
        Activity again = open("/user/detail?userId=" + red.id);
        see(again, () -> texts(again).contains("小红"));
        later();
        again.findViewById(R.id.ic_setting).performClick();
        // On a reopened page the same menu item must read as removal, which the wait checks before
        // tapping it.
        runUntil(() -> texts(shadowOf(app).getLatestPopupWindow().getContentView()).contains(page.getString(R.string.blacklist_delete)));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_blacklist).performClick();
        runUntil(() -> texts(ShadowToast.getLatestToast().getView()).contains(page.getString(R.string.blacklist_delete_success)));
        // The user's blacklist entry must still exist in the map after removal, only without this
        // id.
        assertFalse(server.store().blacklists.get(me.id).contains(red.id));
    }

    @Test
    public void theMeTabListsFollowsAndFansAndARowFollowsBack() throws Exception {
        Store.User me = signUp("小明", 0);
        Store.User red = signUp("小红", 0);
        Store.User gang = signUp("小刚", 0);
        server.store().follow(me, red);
        server.store().follow(gang, me);
        signInApp(me);
        Activity main = open("/home/tab?tab=me");
        see(main, () -> texts(main).contains("小明"));
        later();
        // The follow and fan counts on the me tab each open their list on top of the main screen.
        main.findViewById(R.id.ll_follow).performClick();

        Activity follows = next(main);
        see(follows, () -> texts(follows).contains("小红"));
        // The follow list holds only those the user follows, so the fan must be absent.
        assertFalse(texts(follows).contains("小刚"));

        later();
        main.findViewById(R.id.ll_fans).performClick();
        Activity fans = next(main);
        see(fans, () -> texts(fans).contains("小刚"));
        // The fan list has one row, so its first follow button belongs to that fan, and pressing
        // it follows back on the server.
        fans.findViewById(R.id.iv_follow).performClick();
        runUntil(() -> server.store().follows(me.id, gang.id));
    }

    @Test
    public void theProfileEditorChangesTheName() throws Exception {
        Store.User me = signUp("小明", 0);
        signInApp(me);
        Activity edit = editor();
        reveal(edit, "昵称");
        tap(edit, "昵称");
        Activity input = next(edit);
        EditText name = input.findViewById(R.id.et_content);
        name.setText("大明");
        input.findViewById(R.id.tv_action).performClick();
        returnTo(input, edit);
        // The new name is saved onto the store's user object, so the test waits on that field
        // rather than on the screen.
        runUntil(() -> "大明".equals(me.name));
        // the extra fields' group has a title a person reads
        reveal(edit, "更多资料");
        assertNotNull(texts(edit).toString(), find(edit.getWindow().getDecorView(), "更多资料"));
        // its field offers values under each option: two picked are saved, the row and the user page show them
        reveal(edit, "我喜欢的Hobbies");
        tap(edit, "我喜欢的Hobbies");
        Activity picker = next(edit);
        tap(picker, "Pop");
        tap(picker, "Sport");
        tap(picker, "Swimming");
        tap(picker, "保存");
        returnTo(picker, edit);
        // Three taps leave two hobbies saved under the hobby key; the next check shows they are
        // Pop and Swimming.
        runUntil(() -> me.extra.getOrDefault("hobby", List.of()).size() == 2);
        see(edit, () -> texts(edit).containsAll(List.of("Pop", "Swimming")));
        Activity page = open("/user/detail?userId=" + me.id);
        // The user's own page, loaded from the server, must show the same picks.
        see(page, () -> texts(page).containsAll(List.of("Pop", "Swimming")));
    }

    @Test
    public void theProfileEditorUploadsAPickedAvatarThatTheMeTabShows() throws Exception {
        Store.User me = signUp("小明", 0);
        signInApp(me);
        String before = me.headurl;
        Activity edit = editor();
        tap(edit, "头像");
        // The album choice in the avatar dialog starts a picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent pick = nextStarted();
        // The picked photo comes back as the result's data URI, and the next started intent is the
        // crop.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // the crop screen writes the square picture where it was asked to
        Intent crop = nextStarted();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a copy of the photo to the path in the crop intent's output URI, since no crop
        // screen runs in the test.
        Files.copy(photo().toPath(), new File(cropped.getPath()).toPath());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        runUntil(() -> !before.equals(me.headurl));
        // The uploaded bytes must equal the cropped file's, read from the stored file behind the
        // new avatar url.
        assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()), stored(me.headurl).bytes);

        Activity main = open("/home/tab?tab=me");
        SimpleDraweeView avatar = main.findViewById(R.id.avatar);
        // The drawee is checked through its controller's text, which must contain the new avatar
        // url.
        see(main, () -> avatar.getController() != null && avatar.getController().toString().contains(me.headurl));
    }

    @Test
    public void theProfileEditorAddsReordersAndDeletesGalleryPhotos() throws Exception {
        Store.User me = signUp("小明", 0);
        signInApp(me);
        Activity edit = editor();
        reveal(edit, "最多上传8张照片，长按拖拽图片可调整顺");
        RecyclerView grid = grid(edit.getWindow().getDecorView());
        grid.getChildAt(0).findViewById(R.id.gallery).performClick(); // the add tile
        Intent picker = nextStarted();
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo(Uri.fromFile(photo()).toString()));
        picked.add(new ImageInfo(Uri.fromFile(photo()).toString()));
        // The two picks are returned in the paths extra as ImageInfo entries.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("paths", picked));
        // Two photos plus the add tile make three items in the grid.
        runUntil(() -> gallery(me).size() == 2 && grid.getAdapter().getItemCount() == 3);
        List<String> added = gallery(me);

        // a long press on the first photo drags it onto the second
        runUntil(() -> grid.getChildCount() == 3 && !grid.isLayoutRequested());
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, first.getLeft() + first.getWidth() / 2f, y);
        // Holding the finger down for a second lets the long press start the drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves in 10-pixel steps from the first tile's centre to the second tile's right edge,
        // each followed by a short idle so the drag can follow.
        for (float x = first.getLeft() + first.getWidth() / 2f; x <= second.getRight(); x += 10) {
            touch(grid, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(grid, down, MotionEvent.ACTION_UP, second.getRight(), y);
        // The drop must swap the two urls in the store's order.
        runUntil(() -> gallery(me).equals(List.of(added.get(1), added.get(0))));

        // a tap on the photo now first offers to delete it
        later();
        // Position 0 now holds the photo that was second before the drag.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // After the delete only the photo added first is left.
        runUntil(() -> gallery(me).equals(List.of(added.get(0))));

        // the editor opened again shows the store's gallery: one photo and the add tile
        edit.finish();
        Activity again = editor();
        reveal(again, "最多上传8张照片，长按拖拽图片可调整顺");
        RecyclerView gridAgain = grid(again.getWindow().getDecorView());
        // One stored photo plus the add tile make two items.
        see(again, () -> gridAgain.getAdapter().getItemCount() == 2);
    }

    /** The me tab, its name tapped (the user page), its settings tapped: the profile editor. */
    private static Activity editor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = open("/home/tab?tab=me");
        see(main, () -> texts(main).contains("小明"));
        later();
        main.findViewById(R.id.cl_username).performClick();
        Activity page = next(main);
        see(page, () -> texts(page).contains("小明"));
        // the editor shows the user it is handed, then the server's copy: a person edits once that has loaded
        java.util.Set<Object> loading = java.util.concurrent.ConcurrentHashMap.newKeySet();
        com.android.volley.RequestQueue.RequestEventListener load = (request, event) -> {
            // Each queued request is added and each finished one removed, so an empty set means no
            // request is still running.
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) loading.add(request);
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) loading.remove(request);
        };
        requests().addRequestEventListener(load);
        page.findViewById(R.id.ic_setting).performClick();
        Activity edit = next(page);
        // The wait ends only when the avatar row shows and the set is empty; the listener is
        // removed afterwards so it does not outlive this editor.
        see(edit, () -> texts(edit).contains("头像") && loading.isEmpty());
        requests().removeRequestEventListener(load);
        return edit;
    }

    /** The editor's photo grid. */
    private static RecyclerView grid(View view) {
        // Depth-first search for the first RecyclerView whose adapter is an EditAlbumAdapter; it
        // returns null if there is none under the view.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof EditAlbumAdapter) {
            return (RecyclerView) view;
        }
        // For a view that is not a group the loop's test fails at once, so leaves are only checked
        // by the test above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time, while the event time is the current
        // clock.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // After each event the looper runs 20 ms, so the moves are handled as time passes and not
        // all at one instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The urls of user's gallery in the server's store, in order. */
    private static List<String> gallery(Store.User user) {
        List<String> urls = new ArrayList<>();
        // Each gallery entry is a JSON object, and its gallery_url string is taken in the store's
        // order.
        server.store().videos.gallery(user.id).forEach(photo -> urls.add(photo.getAsJsonObject().get("gallery_url").getAsString()));
        return urls;
    }

    /** The server's stored file behind url. */
    private static UploadEndpoints.StoredFile stored(String url) {
        // The file id is the number right after /files/ in the url; for example, a url ending in
        // /files/42/a.jpg gives 42.
        return server.uploads().file(Long.parseLong(url.substring(url.indexOf("/files/") + 7).split("/")[0]));
    }

    /** A photo on the phone: a small JPEG. */
    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // Each call writes a new temporary blank 16 by 12 RGB image as a JPEG, a real picture file
        // for the picker and crop to use.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
