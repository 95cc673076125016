/*
 * Runs a particle animation in a single view that reposts itself. The setters fill in ranges,
 * configureEmiter turns an emitter view's bounds into a spawn box in the parent's coordinates, and
 * emitWithGravity or oneShot start the loop. The loop is a ParticleField view added over the
 * parent; each run calls step, which spawns particles at the set rate, moves and ages them, and
 * then invalidates so onDraw paints each particle with its own matrix and alpha. Setters must come
 * before emitting, since spawn reads the ranges as each particle is created.
 */
package qsbk.app.live.animation.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A particle emitter drawn on a view laid over the parent (the activity's content unless set):
 * particles leave an emitter view's edge or centre with a random speed, angle, scale and spin,
 * fall under an acceleration and fade out at the end of their life.
 */
public class ParticleSystem {

    /**
     * The delay between loop runs in milliseconds. step measures the real elapsed time, so a late
     * frame moves particles further rather than slowing them.
     */
    private static final long FRAME_MS = 16;

    private final Activity mActivity;
    private final int mMaxParticles;
    private final Bitmap mBitmap;
    private final long mTimeToLive;
    private final Random mRandom = new Random();
    private final List<Particle> mParticles = new ArrayList<>();

    private ViewGroup mParentView;
    private ParticleField mField;

    private float mSpeedMin, mSpeedMax;
    private int mAngleMin = 0, mAngleMax = 360;
    private float mScaleMin = 1f, mScaleMax = 1f;
    private float mRotationSpeedMin, mRotationSpeedMax;
    private int mInitialRotationMin, mInitialRotationMax;
    private float mAccelerationX, mAccelerationY;
    private long mFadeOutMillis;
    private Interpolator mFadeOutInterpolator = new LinearInterpolator();

    private int mEmitterXMin, mEmitterXMax, mEmitterYMin, mEmitterYMax;
    private float mParticlesPerMs;
    private boolean mEmitting;
    private long mLastFrame;
    /**
     * Fractional particles owed between frames, carried over so that slow rates still spawn.
     */
    private float mPending;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this(activity, maxParticles, toBitmap(activity, drawableRedId), timeToLive);
    }

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        mActivity = activity;
        mMaxParticles = maxParticles;
        mBitmap = bitmap;
        mTimeToLive = timeToLive;
        // The activity's content view is the default parent; setParentViewGroup replaces it before
        // start adds the field.
        mParentView = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static Bitmap toBitmap(Activity activity, int resId) {
        // decodeResource gives null for drawables that are not bitmaps, such as vectors or shapes;
        // those are then drawn into a new bitmap at their intrinsic size.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        if (bitmap == null) {
            Drawable drawable = activity.getResources().getDrawable(resId);
            // Intrinsic sizes of -1, reported by drawables with no fixed size, are raised to 1 so
            // createBitmap gets a valid size.
            int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public ParticleSystem setParentViewGroup(ViewGroup parent) {
        mParentView = parent;
        return this;
    }

    /** Speed in pixels per millisecond, in any direction. */
    public ParticleSystem setSpeedRange(float min, float max) {
        return setSpeedModuleAndAngleRange(min, max, 0, 360);
    }

    /** Angles in degrees, 0 pointing right and 90 down. */
    public ParticleSystem setSpeedModuleAndAngleRange(float min, float max, int minAngle, int maxAngle) {
        mSpeedMin = min;
        mSpeedMax = max;
        mAngleMin = minAngle;
        mAngleMax = maxAngle;
        return this;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        mScaleMin = min;
        mScaleMax = max;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeedRange(float min, float max) {
        mRotationSpeedMin = min;
        mRotationSpeedMax = max;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int min, int max) {
        mInitialRotationMin = min;
        mInitialRotationMax = max;
        return this;
    }

    /** Pixels per square millisecond, toward the angle in degrees. */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        // Example: an angle of 90 gives an x part of nearly 0 and a y part equal to the
        // acceleration, pulling particles straight down.
        mAccelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        mAccelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /** The last milliseconds of each particle's life fade it out. */
    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        mFadeOutMillis = millis;
        mFadeOutInterpolator = interpolator;
        return this;
    }

    /** Particles leave from the emitter's edge given by the gravity, or its centre. */
    public void configureEmiter(View emitter, int gravity) {
        int[] location = new int[2];
        // Window coordinates minus the parent's give the emitter's position inside the parent,
        // which the field fills; with no parent, the offset stays 0, 0.
        emitter.getLocationInWindow(location);
        int[] parentLocation = new int[2];
        if (mParentView != null) {
            mParentView.getLocationInWindow(parentLocation);
        }
        int left = location[0] - parentLocation[0], top = location[1] - parentLocation[1];
        int right = left + emitter.getWidth(), bottom = top + emitter.getHeight();
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK, horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        mEmitterXMin = left;
        mEmitterXMax = right;
        mEmitterYMin = top;
        mEmitterYMax = bottom;
        // With no vertical gravity bits, the whole height stays as the range. Example: an emitter
        // with top 200 and bottom 300 spawns at y 200 with TOP; with no vertical gravity, y is
        // random in 200 to 300.
        if (vertical == Gravity.TOP) {
            mEmitterYMin = mEmitterYMax = top;
        } else if (vertical == Gravity.BOTTOM) {
            mEmitterYMin = mEmitterYMax = bottom;
        } else if (vertical == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
            mEmitterYMin = mEmitterYMax = (top + bottom) / 2;
        }
        if (horizontal == Gravity.LEFT) {
            mEmitterXMin = mEmitterXMax = left;
        } else if (horizontal == Gravity.RIGHT) {
            mEmitterXMin = mEmitterXMax = right;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL || gravity == Gravity.CENTER) {
            mEmitterXMin = mEmitterXMax = (left + right) / 2;
        }
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        configureEmiter(emitter, gravity);
        // Example: 30 per second is 0.03 per millisecond; frames of 16 ms add 0.48, then 0.96,
        // then 1.44, which spawns one particle and keeps 0.44.
        mParticlesPerMs = particlesPerSecond / 1000f;
        mEmitting = true;
        start();
    }

    /** Sends out a number of particles at once from the emitter's centre. */
    public void oneShot(View emitter, int numParticles, Interpolator interpolator) {
        configureEmiter(emitter, Gravity.CENTER);
        mFadeOutInterpolator = interpolator;
        // Not emitting, so step adds no more particles; all of these particles share one birth
        // time and expire together.
        mEmitting = false;
        start();
        long now = System.currentTimeMillis();
        for (int i = 0; i < numParticles; i++) {
            spawn(now);
        }
    }

    public void stopEmitting() {
        mEmitting = false;
    }

    public void cancel() {
        mEmitting = false;
        mParticles.clear();
        // The field is removed and dropped, so the next start builds and adds a new one.
        if (mField != null) {
            mField.removeCallbacks(mField);
            if (mField.getParent() != null) {
                ((ViewGroup) mField.getParent()).removeView(mField);
            }
            mField = null;
        }
    }

    private void start() {
        if (mField == null && mParentView != null) {
            mField = new ParticleField();
            mParentView.addView(mField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Resetting the frame time keeps the first step after a pause from seeing a large elapsed
        // time.
        mLastFrame = System.currentTimeMillis();
        if (mField != null) {
            // Removing any pending run first keeps a single loop, even when start is called while
            // one is already running.
            mField.removeCallbacks(mField);
            mField.post(mField);
        }
    }

    private float random(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private void spawn(long now) {
        // Over the cap, a particle is dropped rather than deferred; step still counts it as
        // spawned.
        if (mParticles.size() >= mMaxParticles || mBitmap == null) {
            return;
        }
        Particle p = new Particle();
        p.x = random(mEmitterXMin, mEmitterXMax);
        p.y = random(mEmitterYMin, mEmitterYMax);
        // Angle and speed become a velocity: 90 degrees with speed 0.2 gives vx near 0 and vy 0.2
        // pixels per millisecond, moving down.
        double angle = Math.toRadians(random(mAngleMin, mAngleMax));
        float speed = random(mSpeedMin, mSpeedMax);
        p.vx = (float) (speed * Math.cos(angle));
        p.vy = (float) (speed * Math.sin(angle));
        p.scale = random(mScaleMin, mScaleMax);
        p.rotation = random(mInitialRotationMin, mInitialRotationMax);
        p.rotationSpeed = random(mRotationSpeedMin, mRotationSpeedMax);
        p.bornAt = now;
        mParticles.add(p);
    }

    private void step(long now) {
        long elapsed = now - mLastFrame;
        mLastFrame = now;
        if (mEmitting) {
            mPending += elapsed * mParticlesPerMs;
            while (mPending >= 1) {
                spawn(now);
                mPending--;
            }
        }
        Iterator<Particle> iterator = mParticles.iterator();
        while (iterator.hasNext()) {
            Particle p = iterator.next();
            long age = now - p.bornAt;
            // Expired particles are removed before they move, so none is drawn past its time to
            // live.
            if (age >= mTimeToLive) {
                iterator.remove();
                continue;
            }
            p.vx += mAccelerationX * elapsed;
            p.vy += mAccelerationY * elapsed;
            p.x += p.vx * elapsed;
            p.y += p.vy * elapsed;
            // rotationSpeed is per second and elapsed is in milliseconds, hence the division by
            // 1000.
            p.rotation += p.rotationSpeed * elapsed / 1000f;
            long left = mTimeToLive - age;
            // Example: a time to live of 2000, a fade of 500 and an age of 1750 leave 250, so a
            // linear interpolator gives 1 - (1 - 250/500) = 0.5.
            p.alpha = mFadeOutMillis > 0 && left < mFadeOutMillis
                    ? 1f - mFadeOutInterpolator.getInterpolation(1f - left / (float) mFadeOutMillis) : 1f;
        }
    }

    private static class Particle {
        float x, y, vx, vy, scale, rotation, rotationSpeed, alpha = 1f;
        long bornAt;
    }

    private class ParticleField extends View implements Runnable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix mMatrix = new Matrix();

        ParticleField() {
            super(mActivity);
        }

        @Override
        public void run() {
            step(System.currentTimeMillis());
            invalidate();
            // The loop stops reposting once nothing is emitting and no particle is left; the field
            // stays attached until cancel.
            if (mEmitting || !mParticles.isEmpty()) {
                postDelayed(this, FRAME_MS);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle p : mParticles) {
                mMatrix.reset();
                // Rotation and scale turn around the bitmap's centre, and the translation then
                // puts that centre at the particle's x and y.
                mMatrix.postRotate(p.rotation, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
                mMatrix.postScale(p.scale, p.scale, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
                mMatrix.postTranslate(p.x - mBitmap.getWidth() / 2f, p.y - mBitmap.getHeight() / 2f);
                mPaint.setAlpha((int) (255 * p.alpha));
                canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            }
        }
    }
}
