/*
 * Binds each user in the list to one item inflated from the sponsor layout, loading the user's
 * avatar into that item's image view.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.live.R;

/**
 * The users who sent toward the guard group gift, one avatar each, in a row.
 */
public class GuardGroupGiftSponsorAdapter extends BaseRecyclerViewAdapter<User> {

    public GuardGroupGiftSponsorAdapter(Context context, List<User> sponsors) {
        super(context, sponsors);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_group_gift_sponsor_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, User user) {
        // A null entry sets nothing, so the item keeps whatever avatar it showed before.
        if (user == null) {
            return;
        }
        ((SimpleDraweeView) holder.getView(R.id.avatar)).setImageURI(user.getAvatar());
    }
}
