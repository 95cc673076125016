package qsbk.app.remix.ui.message;

import qsbk.app.remix.R;

/**
 * 消息页面.
 */
public class MessageTabFragment extends MessageFragment {
    /**
     * Same loading and paging as MessageFragment; only the layout differs.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_tab;
    }
}
