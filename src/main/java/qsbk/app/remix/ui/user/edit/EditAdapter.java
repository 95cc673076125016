/*
 * Binds the profile edit list into five row layouts; the list mixes UserExtra group headers with
 * UserExtraItem rows. getViewType picks a layout from each entry's class, icon and pid. updateData
 * then fills the row, reading each value through getUserExtraItemContent from the current User,
 * which setUser may replace between binds. The album row holds a nested four-column grid; its
 * adapter and its drag helper share the hosting EditActivity's mAlbumItems list, so a drag
 * reorders that list directly. Row clicks reach EditActivity only while mUser.isMe() is true.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.widget.LabelBreakLayout;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.widget.SpaceItemDecoration;

public class EditAdapter extends BaseRecyclerViewAdapter<Object> {

    /**
     * Row view types: getViewType chooses among them and getLayoutId maps each one to its layout.
     */
    private final int VIEW_TYPE_CATEGORY_ITEM = 0;
    private final int VIEW_TYPE_COMMON_ITEM = 1;
    private final int VIEW_TYPE_AVATAR_ITEM = 2;
    private final int VIEW_TYPE_ALBUM_ITEM = 3;
    private final int VIEW_TYPE_LABEL_ITEM = 4;

    /**
     * Read at bind time and at click time, not at construction, so a setUser call takes effect on
     * the next bind.
     */
    private User mUser;

    public EditAdapter(Context context, List<Object> data, User user) {
        super(context, data);
        setUser(user);
    }

    /**
     * Fixed pids map straight to User fields and give a String, which may be null. Any other pid
     * is searched for in mUser.extra, group by group, and the first item with that pid returns its
     * v, which may be a list of UserExtraValue. With no match or a null extra, the result is null.
     */
    private Object getUserExtraItemContent(UserExtraItem item) {
        String content = null;
        if (TextUtils.equals(item.pid, "headurl")) {
            content = mUser.getAvatar();
        } else if (TextUtils.equals(item.pid, "name")) {
            content = mUser.getName();
        } else if (TextUtils.equals(item.pid, "gender")) {
            // An undefined gender gives an empty string, which the common row then treats as not
            // filled in.
            content = mUser.isUndefined() ? "" : mUser.isMan() ? "男" : "女";
        } else if (TextUtils.equals(item.pid, "birthday")) {
            content = mUser.birthday;
        } else if (TextUtils.equals(item.pid, "location")) {
            content = mUser.location;
        } else if (TextUtils.equals(item.pid, "intro")) {
            content = mUser.intro;
        } else {
            List<UserExtra> extra = mUser.extra;
            if (extra != null) {
                for (UserExtra gp : extra) {
                    List<UserExtraItem> items = gp.items;
                    if (items != null) {
                        for (UserExtraItem i : items) {
                            if (TextUtils.equals(i.pid, item.pid)) {
                                return i.v;
                            }
                        }
                    }
                }
            }
        }
        return content;
    }

    @Override
    public int getViewType(int position) {
        Object data = mData.get(position);
        if (data instanceof UserExtra) {
            return VIEW_TYPE_CATEGORY_ITEM;
        }
        if (data instanceof UserExtraItem) {
            UserExtraItem item = ((UserExtraItem) data);
            // The icon test runs before the pid tests, so an item with an icon becomes a label row
            // even when its pid is headurl or album. An entry that is neither UserExtra nor
            // UserExtraItem falls back to a common row.
            if (!TextUtils.isEmpty(item.icon)) {
                return VIEW_TYPE_LABEL_ITEM;
            }

            if (TextUtils.equals(item.pid, "headurl")) {
                return VIEW_TYPE_AVATAR_ITEM;
            } else if (TextUtils.equals(item.pid, "album")) {
                return VIEW_TYPE_ALBUM_ITEM;
            }
            return VIEW_TYPE_COMMON_ITEM;
        }
        return VIEW_TYPE_COMMON_ITEM;
    }

    public void setUser(User user) {
        mUser = user;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, Object data) {
        switch (viewType) {
            // Headers show only the group's field text and bind nothing else.
            case VIEW_TYPE_CATEGORY_ITEM: {
                holder.setText(R.id.tv_title, ((UserExtra) data).field);
            }
            break;
            case VIEW_TYPE_AVATAR_ITEM: {
                UserExtraItem item = (UserExtraItem) data;
                holder.setText(R.id.tv_title, item.name);
                ((SimpleDraweeView) holder.getView(R.id.iv_avatar)).setImageURI((String) getUserExtraItemContent(item));
            }
            break;
            case VIEW_TYPE_COMMON_ITEM: {
                UserExtraItem item = (UserExtraItem) data;
                holder.setText(R.id.tv_title, item.name);
                // Fixed pids give a String here; otherwise the content is whatever the matching
                // extra item holds. A non-String is cast to a list, and only its first value is
                // shown. A null content takes the else branch and leaves value null.
                Object content = getUserExtraItemContent(item);
                String value = null;
                if (content instanceof String) {
                    value = (String) content;
                } else {
                    List<UserExtraValue> labels = (List<UserExtraValue>) content;
                    if (labels != null && !labels.isEmpty()) {
                        value = labels.get(0).v;
                    }
                }
                // The content view is marked selected only when nothing is filled in and the pid
                // isn't all digits: an empty intro is selected, while an empty extra field with
                // pid 12 is not. An empty value then shows the placeholder text.
                holder.getView(R.id.tv_content).setSelected(TextUtils.isEmpty(value) && !TextUtils.isDigitsOnly(item.pid));
                holder.setText(R.id.tv_content, TextUtils.isEmpty(value) ? "待补充" : value);

            }
            break;
            case VIEW_TYPE_LABEL_ITEM: {
                SimpleDraweeView iv_icon = (SimpleDraweeView) holder.getView(R.id.iv_icon);

                UserExtraItem i = (UserExtraItem) data;
                iv_icon.setImageURI(i.icon);

                List<UserExtraValue> labels = (List<UserExtraValue>) getUserExtraItemContent(i);

                // 第一个标签有内容时才显示标签列表
                boolean isLabel = labels != null && !labels.isEmpty()
                        && labels.get(0) != null && !TextUtils.isEmpty(labels.get(0).v);
                View labelsView = holder.getView(R.id.tv_labels);
                int labelsVisibility = isLabel ? View.VISIBLE : View.GONE;
                labelsView.setVisibility(labelsVisibility);
                VdsAgent.onSetViewVisibility(labelsView, labelsVisibility);
                View contentView = holder.getView(R.id.tv_content);
                int contentVisibility = isLabel ? View.GONE : View.VISIBLE;
                contentView.setVisibility(contentVisibility);
                VdsAgent.onSetViewVisibility(contentView, contentVisibility);
                if (isLabel) {
                    // Every label value is collected, including empty ones after the first.
                    // Color.parseColor throws on a color string it can't parse, so color and
                    // fcolor must be valid colors.
                    List<String> strings = new ArrayList<>();
                    for (int index = 0; index < labels.size(); index++) {
                        UserExtraValue value = labels.get(index);
                        strings.add(value.v);
                    }
                    LabelBreakLayout labelBreakLayout = (LabelBreakLayout) holder.getView(R.id.tv_labels);
                    labelBreakLayout.setGravity(Gravity.RIGHT);
                    labelBreakLayout.setLabelTextBgColor(Color.parseColor(i.color));
                    labelBreakLayout.setLabelTextColor(Color.parseColor(i.fcolor));
                    labelBreakLayout.setLabels(strings);
                } else {
                    // With no labels, the prompt prefix depends on whether the item name already
                    // contains 的: a name containing it gets the short prefix, and any other name
                    // gets the longer one.
                    String button_text = i.name;
                    holder.setText(R.id.tv_content, (button_text.contains("的") ? "我" : "我喜欢的") + button_text);
                }
            }
            break;
            case VIEW_TYPE_ALBUM_ITEM: {
                UserExtraItem item = (UserExtraItem) data;
                // The nested adapter reads the shared mAlbumItems directly, so a full refresh here
                // shows any change made to that list.
                holder.setText(R.id.tv_content, item.name);
                ((RecyclerView) holder.getView(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
            }
            break;

        }

        // A new listener is set on each bind and captures that bind's position. Taps on header
        // rows do nothing, because only UserExtraItem data is passed on.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (mUser.isMe()) {
                    if (data instanceof UserExtraItem) {
                        ((EditActivity) mContext).onItemClickListener(v, position, (UserExtraItem) data);
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Only album holders get the nested grid, and the setup runs when the holder is created,
        // not on each bind. So the layout manager, decoration and drag helper are attached only
        // once.
        if (viewType == VIEW_TYPE_ALBUM_ITEM) {
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(2, 20);
            EditActivity activity = (EditActivity) mContext;
            // mAlbumItems is passed by reference, so the swaps below and the nested adapter see
            // one list; mContext must be an EditActivity.
            final EditAlbumAdapter mAdapter = new EditAlbumAdapter(activity.mAlbumItems);
            mAdapter.setOnItemClickListener(activity);
            RecyclerView view = (RecyclerView) holder.getView(R.id.recycler_view);
            view.setRecycledViewPool(pool); //复用

            view.setLayoutManager(new GridLayoutManager(activity, 4));
            view.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2Px(5)));
            view.setAdapter(mAdapter);

            // For each accepted move, the shared list is swapped first, then the move is notified,
            // then the activity is asked to sync the order. For example, dragging position 0 over
            // position 1 swaps those two photos.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new AlbumTouchHelperCallback(new ItemTouchMoveListener() {
                @Override
                public void onItemTouchMove(int fromPosition, int toPosition) {
                    Collections.swap(activity.mAlbumItems, fromPosition, toPosition);
                    mAdapter.notifyItemMoved(fromPosition, toPosition);
                    activity.requestSyncAlbumOrder(false);
                }
            }));
            itemTouchHelper.attachToRecyclerView(view);

            AppHelper.weakenRecyclerViewAnimations(view);
        }
        return holder;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Any view type not listed below keeps the common layout.
        int layout_id = R.layout.user_edit_common_item;
        switch (viewType) {
            case VIEW_TYPE_CATEGORY_ITEM:
                layout_id = R.layout.user_edit_category_item;
                break;
            case VIEW_TYPE_COMMON_ITEM:
                layout_id = R.layout.user_edit_common_item;
                break;
            case VIEW_TYPE_AVATAR_ITEM:
                layout_id = R.layout.user_edit_avatar_item;
                break;
            case VIEW_TYPE_ALBUM_ITEM:
                layout_id = R.layout.user_edit_album_item;
                break;
            case VIEW_TYPE_LABEL_ITEM:
                layout_id = R.layout.user_edit_label_item;
                break;
        }
        return layout_id;
    }
}
