package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.JobSetup;
import qsbk.app.live.R;
import standin.server.Store;

/**
 * Mining in a live room (the room's game 1026, as its games menu opens it): the mine's spots show;
 * the first dig of the day is free and pays a prize into the balance; the next costs the mine's
 * price after its cost prompt; with too few coins the dig is refused and the pay prompt opens.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class MiningGameJobTest extends JobSetup {

    @Test
    public void digsFreeThenPaysThenIsRefusedWhenShort() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900001901");
        Store.User viewer = signUp("13900001902");
        viewer.coin = 3;
        Store.Room room = store.openLiveRoom(anchor, "stream-1901", System.currentTimeMillis());
        signIn(viewer);
        LivePullActivity activity = LiveRoomChatJobTest.enter(room, anchor).get();
        runUntil(() -> activity.mWebSocketPresenter.isConnected());

        activity.doGameOption(1026L);
        RecyclerView spots = activity.findViewById(R.id.mine_items);
        runUntil(() -> spots.getAdapter().getItemCount() == 10 && layout(spots).getChildCount() > 0);
        TextView balance = activity.findViewById(R.id.tv_game_balance);
        assertEquals("3", balance.getText().toString());

        // The free dig: a prize (in coins) is paid in.
        spots.getChildAt(0).performClick();
        runUntil(() -> viewer.coin > 3);
        long afterFree = viewer.coin;
        runUntil(() -> String.valueOf(afterFree).equals(balance.getText().toString()));
        assertTrue(ShadowToast.getLatestToast() != null);

        // The next dig costs 2 after the prompt (its prize may be 2 as well: wait for its result).
        Toast freeResult = ShadowToast.getLatestToast();
        layout(spots).getChildAt(1).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_confirm).performClick();
        runUntil(() -> ShadowToast.getLatestToast() != freeResult && texts(ShadowToast.getLatestToast().getView()).stream().anyMatch(t -> t.matches(".+x\\d+")));
        assertTrue(viewer.coin >= afterFree - 2 + 1); // the price paid, a prize of at least 1 won

        // Too few coins: refused, and the pay prompt opens.
        viewer.coin = 1;
        layout(spots).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        assertEquals(1, viewer.coin);
    }

    private static RecyclerView layout(RecyclerView view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }
}
