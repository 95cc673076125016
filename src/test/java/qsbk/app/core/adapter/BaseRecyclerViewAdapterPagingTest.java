/*
 * Checks that a RefreshRecyclerView pages names from a local HTTP server into a NamesAdapter,
 * appending pages in order until one comes back empty. The server answers /names with err 0 and a
 * data array. Pages 1 and 2 hold eight names each, later pages hold none, and the server records
 * every page number it is asked for. setUp connects the list's RefreshDelegate to that URL, turns
 * each reply's data into strings and keeps the adapter the list builds. Each test forces a refresh
 * or drags the list up, then pumps the main looper with runUntil until the expected item count or
 * request count appears and refreshing has stopped.
 */
package qsbk.app.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import qsbk.app.core.R;
import qsbk.app.core.request.SignedInUser;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.widget.RefreshRecyclerView;

/** A list paged from a server on this machine into a BaseRecyclerViewAdapter through RefreshRecyclerView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class BaseRecyclerViewAdapterPagingTest {
    /**
     * Names per page, so two full pages give 16 rows.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Pages above this number are answered with an empty array, so page 3 is the first empty page.
     */
    private static final int LAST_PAGE = 2;

    private HttpServer server;
    /**
     * Filled on the server's handler thread and read by the test thread, which is why the add is
     * synchronized. Entries follow the order in which requests arrived.
     */
    private final List<String> pagesAsked = new ArrayList<>();
    private RefreshRecyclerView<String> list;
    /**
     * Set only from the delegate's getAdapter, so tests can count the items the list holds.
     */
    private NamesAdapter adapter;

    /** Rows "position:name", as the adapter binds them. */
    static class NamesAdapter extends BaseRecyclerViewAdapter<String> {
        NamesAdapter(Context context, List<String> names) {
            super(context, names);
        }

        @Override
        protected void updateData(int viewType, ViewHolder holder, int pos, String name) {
            // Binds the position and the name, so the second name of page 2 at position 8 + 1
            // shows as "9:p2n2".
            holder.setText(android.R.id.text1, pos + ":" + name);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        AppHelper.getInstance().setUserInfoProvider(new SignedInUser(null, null));
        // Port 0 lets the system choose a free port, and the URL below reads the bound port back.
        // Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/names", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The regex swaps the whole query for the digits after page=, so "x=1&page=2" gives 2.
            int page = Integer.parseInt(query.replaceAll(".*(^|&)page=(\\d+).*", "$2"));
            synchronized (pagesAsked) {
                pagesAsked.add(String.valueOf(page));
            }
            JSONArray data = new JSONArray();
            // The page check ends the loop at once for pages past LAST_PAGE, which yields an empty
            // array. Other pages give "p1n1" to "p1n8" and so on.
            for (int i = 1; page <= LAST_PAGE && i <= PAGE_SIZE; i++) {
                data.put("p" + page + "n" + i);
            }
            byte[] body;
            try {
                // JSONObject.put throws the checked JSONException, which cannot escape this
                // handler, so it is wrapped.
                body = new JSONObject().put("err", 0).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The fixed body length is sent first. Closing the body stream in try-with-resources
            // completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built from the loopback address and the port the server actually bound.
        final String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/names";

        // A bare Activity set up by Robolectric hosts the list as its content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RefreshRecyclerView<>(activity);
        activity.setContentView(list);
        list.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<String>() {
            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<String> items) {
                adapter = new NamesAdapter(activity, items);
                return adapter;
            }

            @Override
            public List<String> onSuccess(BaseResponse response) {
                List<String> names = new ArrayList<>();
                // optJSONArray gives null when data is missing or is not an array, and the loop
                // guard then returns an empty list.
                JSONArray data = response.parent.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    names.add(data.optString(i));
                }
                return names;
            }
        });
        // An initial layout gives the list a size before any refresh.
        layout(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Measures and lays out the window at exactly 480 by 4000 pixels. The tall height lets many
     * rows be laid out at once, so row lookups find bound holders.
     */
    private void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /**
     * Tries at most 500 times with a 10 ms sleep, about five seconds, and idles the main looper on
     * each pass so callbacks posted from network threads run. On timeout it returns quietly and
     * the assertions that follow fail. The final idle drains work queued after the condition
     * turned true.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list up from its bottom, as a finger would. */
    private void pullUp() {
        // Down at y 3000, ten moves of 100 pixels upward 10 ms apart, then up at y 2000: a
        // 1000-pixel upward drag from low in the 4000-pixel layout.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 3000, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, 3000 - i * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, 2000, 0));
    }

    /** The text the list shows in the row at position. */
    private String row(int position) {
        // Lays out again so newly added items get view holders. Without this,
        // findViewHolderForAdapterPosition can return null for them.
        layout((Activity) list.getContext());
        RecyclerView.ViewHolder holder = list.getRecyclerView().findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void pagesAreAppendedToTheAdapterInOrderUntilAnEmptyPage() throws Exception {
        // Page 1 is fetched. The wait needs both the eight items and the end of refreshing.
        list.forceRefresh();
        runUntil(() -> adapter.getItemCount() == PAGE_SIZE && !list.isRefreshing());
        assertEquals(PAGE_SIZE, adapter.getItemCount());
        assertEquals("0:p1n1", row(0));

        layout((Activity) list.getContext());
        pullUp();
        runUntil(() -> adapter.getItemCount() == 2 * PAGE_SIZE && !list.isRefreshing());
        assertEquals(2 * PAGE_SIZE, adapter.getItemCount());
        assertEquals("9:p2n2", row(PAGE_SIZE + 1));

        layout((Activity) list.getContext());
        pullUp();
        // The third pull asks for page 3, which is empty. The count stays at 16 and a toast whose
        // toast_text shows no_more_content is raised.
        runUntil(() -> pagesAsked.size() == 3 && !list.isRefreshing());
        assertEquals(2 * PAGE_SIZE, adapter.getItemCount());
        assertEquals(List.of("1", "2", "3"), pagesAsked);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(list.getContext().getString(R.string.no_more_content), toast.getText().toString());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aRefreshFromTheTopStartsAgainAtTheFirstPage() throws Exception {
        list.forceRefresh();
        runUntil(() -> adapter.getItemCount() == PAGE_SIZE && !list.isRefreshing());
        layout((Activity) list.getContext());
        pullUp();
        runUntil(() -> adapter.getItemCount() == 2 * PAGE_SIZE && !list.isRefreshing());

        // A forced refresh after two pages asks for page 1 again and replaces the 16 items with 8
        // instead of appending.
        list.forceRefresh();
        runUntil(() -> pagesAsked.size() == 3 && !list.isRefreshing());

        assertEquals(List.of("1", "2", "1"), pagesAsked);
        assertEquals(PAGE_SIZE, adapter.getItemCount());
        assertEquals("0:p1n1", row(0));
    }
}
