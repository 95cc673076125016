/*
 * Shows a user's one-on-one call stats inside a shadow layout: the connected-call count, a score
 * with a star rating, and an online or busy status. setData chooses between the score views and a
 * no-score text, and either shows or hides the status row, reporting each visibility change
 * through VdsAgent.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.math.BigDecimal;

import qsbk.app.live.R;

public class UserOneVsOneView extends ShadowLayout {

    TextView numTv;

    TextView scoreTv;

    TextView statusTv;

    TextView circleTv;

    RatingView ratingView;

    TextView noScoreTv;

    public UserOneVsOneView(Context context) {
        this(context, null);
    }

    public UserOneVsOneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserOneVsOneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.user_ovo_view, this);

        numTv = view.findViewById(R.id.num_tv);

        scoreTv = view.findViewById(R.id.score_tv);

        statusTv = view.findViewById(R.id.status_tv);

        circleTv = view.findViewById(R.id.circle_tv);

        ratingView = view.findViewById(R.id.rating_view);

        noScoreTv = view.findViewById(R.id.no_score_tv);
    }

    public void setData(int count, float score, int busy, boolean hideStatus) {
        // The label and the count-with-unit string are joined by one space.
        numTv.setText(getContext().getString(R.string.live_one_vs_one_get_through_count) + " " + getContext().getString(R.string.live_one_vs_one_get_through_count_unit, count));
        // A score is shown only after at least 5 calls and with a non-negative score; e.g. count 4
        // always shows the no-score text.
        if (count >= 5 && !(score < 0)) {
            noScoreTv.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(noScoreTv, GONE);
            scoreTv.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(scoreTv, VISIBLE);
            ratingView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(ratingView, VISIBLE);
            // The score arrives in hundredths, so 450 becomes 4.50. ROUND_UP rounds away from zero
            // at 2 places, so a value like 4.501 shows as 4.51; a BigDecimal built from a float
            // keeps its exact binary value.
            BigDecimal absResult = (new BigDecimal(score / 100.0f).setScale(2, BigDecimal.ROUND_UP));
            scoreTv.setText(getContext().getString(R.string.user_info_grade, absResult.floatValue()));
            ratingView.setRating(absResult.floatValue());
        } else {
            noScoreTv.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(noScoreTv, VISIBLE);
            scoreTv.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(scoreTv, GONE);
            ratingView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(ratingView, GONE);
        }
        if (!hideStatus) {
            statusTv.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(statusTv, VISIBLE);
            circleTv.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(circleTv, VISIBLE);
            // Only busy == 1 counts as online; any other value shows busy with a red circle.
            if (busy == 1) {//空闲
                statusTv.setText(R.string.user_info_online);
                circleTv.setBackgroundResource(R.drawable.user_one_vs_one_green_circle);
            } else {//忙碌
                statusTv.setText(R.string.user_info_busy);
                circleTv.setBackgroundResource(R.drawable.user_one_vs_one_red_circle);
            }
        } else {
            // Hidden with INVISIBLE rather than GONE, so the status row keeps its space in the
            // layout.
            statusTv.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(statusTv, View.INVISIBLE);
            circleTv.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(circleTv, View.INVISIBLE);
        }
    }
}
