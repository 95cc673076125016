/*
 * A horizontal tug-of-war bar comparing the owner's and the opponent's PK points, with a looping
 * particle animation between the two sides. setPoint turns the two totals into layout weights that
 * always sum to 1, then updates both bars and their labels. reset returns to an even split and
 * restarts the particles, while stop and releaseResource end or free the animation.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class PkValueView extends LinearLayout {

    private View mOwnerPointView;

    private View mOtherPointView;

    private TextView mOwnerValueTv;

    private TextView mOtherValueTv;

    private FrameAnimationView mParticleView;

    private long mOwnerPoint = 0;

    private long mOtherPoint = 0;

    /**
     * This and mOtherWeight always sum to 1 and start at an even split.
     */
    private float mOwnerWeight = 0.5f;

    private float mOtherWeight = 0.5f;

    public PkValueView(Context context) {
        this(context, null);
    }

    public PkValueView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(getContext(), R.layout.pk_value_view, this);
        mOwnerPointView = findViewById(R.id.view_point_owner);
        mOtherPointView = findViewById(R.id.view_point_other);
        mOwnerValueTv = findViewById(R.id.tv_pk_value_owner);
        mOtherValueTv = findViewById(R.id.tv_pk_value_other);
        mParticleView = findViewById(R.id.pk_particle_view);
        // The particle frames are read from the pk_particle_view assets folder.
        mParticleView.setFramesInAssets("pk_particle_view");
        // 连续播放
        mParticleView.loop(true);
        // Looping is capped at 1500 repeats.
        mParticleView.setLoopCount(1500);
    }

    public void setPoint(long ownerPoint, long otherPoint) {
        // An update is dropped if either side's total went down, so stale or out-of-order scores
        // are ignored until reset.
        if (ownerPoint >= mOwnerPoint && otherPoint >= mOtherPoint) {
            mOwnerPoint = ownerPoint;
            mOtherPoint = otherPoint;
            // When both totals are 0, they are stored, but the weights and labels are left as they
            // were, which avoids dividing by zero.
            if (mOwnerPoint + mOtherPoint > 0) {
                // Each side gets its share of the total. For example, 300 against 100 gives 300 /
                // 400 = 0.75 to the owner and 0.25 to the other side.
                mOwnerWeight = (float) mOwnerPoint / (mOwnerPoint + mOtherPoint);
                mOtherWeight = 1 - mOwnerWeight;
                refreshUI();
            }
        }
    }

    private void refreshUI() {
        // Setting both weights is what moves the boundary between the two bars.
        LinearLayout.LayoutParams ownerLayoutParams = (LayoutParams) mOwnerPointView.getLayoutParams();
        ownerLayoutParams.weight = mOwnerWeight;
        LayoutParams otherLayoutParams = (LayoutParams) mOtherPointView.getLayoutParams();
        otherLayoutParams.weight = mOtherWeight;
        mOwnerValueTv.setText(getContext().getString(R.string.live_pk_value_owner, mOwnerPoint));
        mOtherValueTv.setText(getContext().getString(R.string.live_pk_value_other, mOtherPoint));
    }

    public long getOwnerPoint() {
        return mOwnerPoint;
    }

    public long getOtherPoint() {
        return mOtherPoint;
    }

    public void releaseResource() {
        mParticleView.release();
    }

    /**
     * The scores are cleared so that setPoint's no-decrease check accepts a new match starting
     * from zero.
     */
    public void reset() {
        mOwnerPoint = 0;
        mOtherPoint = 0;
        mOwnerWeight = 0.5f;
        mOtherWeight = 0.5f;
        refreshUI();
        // The particles are restarted only if they are not playing, which avoids restarting a
        // running animation.
        if (!mParticleView.isPlaying()) {
            mParticleView.play();
        }
    }

    public void stop() {
        mParticleView.stop();
    }
}
