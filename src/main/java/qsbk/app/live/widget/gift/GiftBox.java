package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;

/**
 * The gift panel: categories of gifts from the config, the balance, the send button and the
 * first-charge hint. Subclasses give the layout and build the gift pages.
 * Gift types: 1 live room, 2 video, 3 one-to-one call, 4 voice room.
 */
public abstract class GiftBox extends FrameLayout implements GiftBoxAdapter.OnGiftItemClickListener, View.OnClickListener {

    public interface GiftBoxListener {
        void onGiftItemClick(GiftData giftData);

        void doSendGift();

        void toPayActivity();
    }

    protected final List<GiftCategory> mItems = new ArrayList<>();
    protected GiftData mCurrentGift;
    protected List<GiftData> mSpecialGifts;
    /** A notifyDataSetChanged asked for a full rebuild (the last one, or one still pending while hidden). */
    protected boolean mForceRefresh;
    /** A gift resource sync finished while the box was hidden; the pages are refreshed on show. */
    protected boolean mGiftResSyncCompleted;
    /** The balance line may switch between diamonds and package coins. */
    protected boolean mBalanceSwitchOn;

    private GiftBoxListener mListener;
    private int mGiftType = GiftBoxAdapter.TYPE_LIVE;
    private boolean mInitialized;

    private View mGiftSendBtn;
    private TextView tvBalance;
    private ImageView ivBalanceType;
    private View mFirstChargeView;
    private View mProgressBar;
    private long mCoins, mPoints;

    public GiftBox(Context context) {
        this(context, null);
    }

    public GiftBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        mGiftSendBtn = findViewById(R.id.gift_send);
        mGiftSendBtn.setOnClickListener(this);
        tvBalance = findViewById(R.id.tv_balance);
        tvBalance.setOnClickListener(this);
        ivBalanceType = findViewById(R.id.iv_balance_type);
        ivBalanceType.setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        mFirstChargeView = findViewById(R.id.ll_first_charge);
        mFirstChargeView.setOnClickListener(this);
        mProgressBar = findViewById(R.id.gift_box_progress);
        initGiftBox();
        setGiftSendBtnBg();
        setVisibility(GONE);
    }

    protected abstract int getLayoutId();

    /** Looks up the subclass's views; called once the layout is inflated. */
    protected abstract void initGiftBox();

    /** Refreshes the gift pages; a forced refresh rebuilds them from the config. */
    public abstract void notifyDataSetChanged(boolean forceRefresh);

    public void setGiftBoxListener(GiftBoxListener listener) {
        mListener = listener;
    }

    public void setGiftType(int type) {
        mGiftType = type;
    }

    public int getGiftType() {
        return mGiftType;
    }

    protected ConfigManager getConfigInstance() {
        return ConfigManager.instance();
    }

    public int getGiftBoxBackground() {
        return R.color.live_gift_box_bg;
    }

    /** Full screen boxes take the rounded background, others a plain colour. */
    public void switchBgCorner(boolean isFullScreen) {
        setBackgroundResource(isFullScreen ? R.drawable.live_gift_box_bg : getGiftBoxBackground());
    }

    /** Loads the gift categories of this box's type from the config and rebuilds the pages. */
    public void initGiftView() {
        mInitialized = true;
        List<GiftCategory> categories = mGiftType == 4 ? getConfigInstance().getAudioGiftCategories()
                : getConfigInstance().getGiftCategories();
        mItems.clear();
        if (categories != null) {
            mItems.addAll(categories);
        }
        notifyDataSetChanged(true);
    }

    public void setSpecialGift(List<GiftData> specialGifts) {
        mSpecialGifts = specialGifts;
    }

    public void show() {
        if (!mInitialized) {
            initGiftView();
        }
        setVisibility(VISIBLE);
        if (mGiftResSyncCompleted) {
            notifyDataSetChanged(mForceRefresh);
        }
        if (getConfigInstance().isFirstCharge()) {
            mFirstChargeView.setVisibility(VISIBLE);
        }
        requestBalance();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hideFirstCharge() {
        mFirstChargeView.setVisibility(GONE);
    }

    public View getGiftSendBtn() {
        return mGiftSendBtn;
    }

    public boolean isUsingDiamond() {
        return GiftBoxAdapter.usingDiamond;
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onGiftItemClick(int position, GiftData data) {
        if (data.selected) {
            mCurrentGift = data;
        } else if (mCurrentGift == data) {
            mCurrentGift = null;
        }
        setGiftSendBtnBg();
        if (mListener != null) {
            mListener.onGiftItemClick(data);
        }
    }

    /** Drops the selection and its check mark. */
    public void clearGiftCheck() {
        if (mCurrentGift != null) {
            mCurrentGift.selected = false;
            mCurrentGift = null;
        }
        notifyDataSetChanged(false);
        setGiftSendBtnBg();
    }

    /** The send button is live only while a gift is selected. */
    protected void setGiftSendBtnBg() {
        boolean enabled = mCurrentGift != null && mCurrentGift.selected;
        mGiftSendBtn.setEnabled(enabled);
        mGiftSendBtn.setBackgroundResource(enabled ? R.drawable.live_gift_send_btn_bg : R.drawable.live_gift_send_btn_disabled_bg);
    }

    /** Asks for the balance of a signed-in user and shows it. */
    protected void requestBalance() {
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            return;
        }
        RequestManager.getInstance().get(ApiUrls.GET_BALANCE, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                long coin = data.optLong("coin");
                long packageCoin = data.optLong("package_coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(coin, packageCoin);
                setBalanceView(coin, packageCoin);
            }
        }, "gift_box_balance", true);
    }

    /**
     * @param coins  diamonds
     * @param points package coins, spendable instead of diamonds when the switch is on
     */
    public void setBalanceView(long coins, long points) {
        mCoins = coins;
        mPoints = points;
        if (!mBalanceSwitchOn) {
            GiftBoxAdapter.usingDiamond = true;
        }
        boolean diamond = isUsingDiamond();
        tvBalance.setText(String.valueOf(diamond ? coins : points));
        ivBalanceType.setImageResource(diamond ? R.drawable.live_gift_diamond : R.drawable.live_balance_like);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gift_send) {
            if (mListener != null) {
                mListener.doSendGift();
            }
        } else if (id == R.id.btn_recharge || id == R.id.ll_first_charge) {
            if (mListener != null) {
                mListener.toPayActivity();
            }
        } else if ((id == R.id.tv_balance || id == R.id.iv_balance_type) && mBalanceSwitchOn) {
            GiftBoxAdapter.usingDiamond = !GiftBoxAdapter.usingDiamond;
            setBalanceView(mCoins, mPoints);
            notifyDataSetChanged(false);
        }
    }

    public void releaseResource() {
        mListener = null;
        if (mCurrentGift != null && mCurrentGift.mAnimator != null) {
            mCurrentGift.mAnimator.cancel();
            mCurrentGift.mAnimator = null;
        }
    }
}
