package qsbk.app.remix.ui.message;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Message;
import qsbk.app.remix.nav.PushNotifier;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.MessageAdapter;

/**
 * Paged message list driven by RefreshRecyclerView. The anchor from each response is sent with the
 * next page.
 */
public class MessageFragment extends BaseTabListFragment {
    private long mAnchor = 0;

    public static Fragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected void initData() {
        super.initData();

        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDelegate<Message>() {
            @Override
            public RecyclerView.Adapter getAdapter(final List<Message> items) {
                final MessageAdapter adapter = new MessageAdapter(MessageFragment.this.getActivity(), items, false);
                adapter.setmFollowListener(new FollowRestoreListener() {
                    @Override
                    public void restoreFollow(User user) {
                        //关注其他人后状态变成互相关注
                        for (Message message : items) {
                            // Every follow message from the same user is updated, not only the
                            // tapped row.
                            if (message.type.equals("user_follow") && message.getUser().id == user.id) {
                                message.getUser().is_follow = true;
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                });

                return adapter;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();

                // The first page always sends anchor 0, so a refresh starts over whatever anchor
                // is stored.
                if (mRefreshRecyclerView.getPage() == 1) {
                    params.put("anchor", "0");
                } else {
                    params.put("anchor", "" + mAnchor);
                }

                return params;
            }

            @Override
            public String getRequestUrl() {
                return ApiUrls.MESSAGE;
            }

            @Override
            public List<Message> onSuccess(BaseResponse response) {
                // Loading the first page counts as reading everything. The unread count is zeroed,
                // the main screen badge is refreshed and the notification is cancelled.
                if (mRefreshRecyclerView.getPage() == 1) {
                    PreferenceStore.instance().putInt("message_unread", 0);
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).updateMessageUnreadCount();
                    }

                    PushNotifier.instance().cancelCommonNotification();
                }

                // Kept for the next page's request; a page-1 request ignores it.
                mAnchor = response.getSimpleDataLong("anchor");
                return response.getListResponse("data", new TypeToken<List<Message>>() {});
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView empty) {
                empty.setTextOnly(R.string.empty_message);
            }
        });
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    protected String getNotLoginText() {
        return getString(R.string.message_not_login);
    }

    @Override
    protected boolean isNeedRefresh() {
        // Also refreshes while the stored unread count is above 0, so messages that arrived
        // meanwhile are fetched.
        return super.isNeedRefresh() || PreferenceStore.instance().getInt("message_unread", 0) > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 with OK drops the loaded list.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            clearData();
        }
    }

    /**
     * Called by MessageAdapter after a user is followed from a row, so matching rows can be
     * updated.
     */
    public interface FollowRestoreListener {
        void restoreFollow(User user);
    }
}
