/*
 * Fills a ProgressBar as time passes, over a duration read from the milliseconds attribute or
 * passed to setTime or bind. Each setTime cancels the current CountDownTimer, builds a new one and
 * restarts from zero, so a countdown begins as soon as the view is inflated. Ticks convert the
 * remaining time into percent elapsed. When the timer finishes, the bar hides itself and writes a
 * fixed tip into the bound TextView, if one is set.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.live.R;

public class CountDownProgressBar extends ProgressBar {

    private TextView tvTips;
    private CountDownTimer mCountDownTimer;

    private int mMilliseconds;

    
    private void calculateProgress(long millisUntilFinished) {
        // Percent elapsed on the default 0 to 100 scale: with 5000 ms total and 3800 ms left,
        // (5000-3800)*100/5000 = 24.
        int progress = (int) ((mMilliseconds - millisUntilFinished) * 100L / mMilliseconds);
        setProgress(progress);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, defStyleAttr, 0);
        if (a != null) {
            // A missing attribute gives 0, and setTime below still builds and starts a timer of
            // that length.
            mMilliseconds = a.getInt(R.styleable.CountDownProgressBar_milliseconds, 0);
            a.recycle();
        }
        setTime(mMilliseconds);
    }

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void initCounter(){
        // Ticks every 100 ms; the bar is not set to 100 on finish, so it hides at whatever the
        // last tick set.
        mCountDownTimer = new CountDownTimer(mMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                calculateProgress(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                setVisibility(GONE);
                if(tvTips!=null){
                    tvTips.setText(R.string.live_one_vs_one_may_not_be_next_to_the_phone);
                }
            }
        };
    }


    /**
     * Attaches the TextView that receives the finish tip, makes the bar visible again after an
     * earlier finish hid it, and restarts with the new duration.
     */
    public void bind(TextView textView, int milliseconds){
        tvTips = textView;
        setVisibility(VISIBLE);
        setTime(milliseconds);
    }

    public void setTime(int milliseconds){
        mMilliseconds = milliseconds;
        // The old timer is cancelled before it is replaced, so at most one timer keeps updating
        // this bar.
        stopCountDown();
        initCounter();
        setProgress(0);
        startCountDown();
    }

    public void startCountDown(){
        if(mCountDownTimer!=null){
            mCountDownTimer.start();
        }
    }

    public void stopCountDown(){
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }
    }
}
