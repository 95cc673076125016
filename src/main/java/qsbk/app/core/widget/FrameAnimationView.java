/*
 * Plays a sequence of image frames, listed from an asset folder or a directory on storage, inside
 * a drawee view. Control calls such as play(), stop(), goOn() and release() only put message types
 * on a blocking queue. One worker thread takes them and, while holding the view's monitor, moves a
 * frame index through a START, a run of RUNNING ticks and an END. Each RUNNING tick posts the
 * previously decoded bitmap to the main thread, starts a decode of the current frame on a shared
 * thread pool, queues the next tick and then sleeps for the frame interval. Visibility and
 * window-focus changes stop or replay the animation only after start() or play() has set the
 * started flag.
 */
package qsbk.app.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiushibaike.statsdk.StatsAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.BitmapDecoder;

public class FrameAnimationView extends SimpleDraweeView {

	private static final String TAG = "FrameAnimationView";

	/**
	 * Shared by every instance; it runs both the message-loop threads and the per-frame decode
	 * tasks.
	 */
	private static ExecutorService sExecutorService = Executors.newCachedThreadPool();

	private ArrayList<String> mFrames;

	/**
	 * Decode threads write it and the main thread shows it on the following tick; the next decode
	 * also offers it for reuse through inBitmap.
	 */
	private Bitmap mNextBitmap;

	/**
	 * Index of the frame the next RUNNING tick decodes; it reaches one past the last frame for the
	 * closing tick of a pass.
	 */
	private int mIdx = 0;
	/**
	 * Sleep in milliseconds between ticks; 40 gives 25 ticks per second.
	 */
	private long mFreq = 40;
	private boolean mLoop = false;
	private int mLoopDelay = 0;
	private int mLoopCount = 0;
	/**
	 * Number of passes before the animation stops itself; with 120, the 121st closing tick sends
	 * STOP.
	 */
	private int mMaxLoopCount = 120;
	private boolean mEnableCache = false;
	private BitmapFactory.Options mOptions;
	/**
	 * True while a loop thread serves the current queue; play() starts a new thread only when it
	 * is false.
	 */
	private volatile boolean mLoopingMessages = false;
	private AnimateType mFrameAnimateType = AnimateType.ASSETS;
	private long mLastTime = System.currentTimeMillis();
	private volatile boolean mPlaying = false;
	private volatile boolean mStarted = false;
	private AnimationListener mAnimationListener;
	private boolean mFillAfter = false;
	private boolean mChangedByWindowFocus = true;

	private Handler mHandler = new Handler();
	/**
	 * Created by play(); until then, stop(), goOn() and release() leave it untouched.
	 */
	private LinkedBlockingQueue<MessageType> mMessageQueue;

	/**
	 * Sum of decode milliseconds for the current pass, added by decode threads and averaged and
	 * reset at the pass's closing tick.
	 */
	private int mTotalDecodeTime = 0;
	/**
	 * Set by a handler while the lock is held and consumed by handleMessage once the lock is
	 * released.
	 */
	private long mSleepTime = 0;
	/**
	 * A fair lock, so waiting decode tasks acquire it roughly in the order they asked.
	 */
	private final ReentrantLock mDecodeLock = new ReentrantLock(true);
	/**
	 * Frame index for the decode that holds mDecodeLock; decodeBitmap reads it.
	 */
	private int mDecodeIdx = 0;

	private enum MessageType {
		MESSAGE_READY, MESSAGE_START, MESSAGE_RUNNING, MESSAGE_STOP, MESSAGE_END, MESSAGE_RELEASE
	}

	private enum AnimateType {
		ASSETS, SD_CARD
	}

	public interface AnimationListener {
		void onStart();

		void onEnd();
	}

	public FrameAnimationView(Context context) {
		super(context);
	}

	public FrameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFillAfter(boolean after) {
		mFillAfter = after;
	}

	public void setAnimationListener(AnimationListener listener) {
		mAnimationListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.d(TAG, "onAttachedToWindow() called");
	}

	@Override
	protected void onDetachedFromWindow() {
		Logger.d(TAG, "onDetachedFromWindow() called");

		release();

		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		boolean visible = visibility == VISIBLE;
		Logger.d(TAG, "onVisibilityChanged: visibility = " + visible);
		// The getVisibility or changedView check ignores a parent becoming visible while this view
		// is itself hidden.
		if ((getVisibility() == VISIBLE || changedView == this) && mStarted) {
			// 只有在调用start()后并且当前visibility为VISIBLE时，才能播放
			if (visible) {
				play();
			} else {
				stop();
				// A non-looping animation hidden in mid-play is finished so the listener gets
				// onEnd; a looping one is only paused.
				if (!mLoop && mMessageQueue != null) {
					mMessageQueue.add(MessageType.MESSAGE_END);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception from the drawee's drawing is printed, and this frame is not drawn.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disableChangedByWindowFocus() {
		mChangedByWindowFocus = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		Logger.d(TAG, "onWindowFocusChange: hasWindowFocus = " + hasWindowFocus);
		// Losing focus pauses the animation; regaining it calls play(), which restarts from the
		// first frame because START resets the index.
		if (mChangedByWindowFocus && mStarted && getVisibility() == VISIBLE) {
			if (!hasWindowFocus) {
				this.stop();
			} else {
				this.play();
			}
		}
	}

	public void release() {
		Logger.d(TAG, "release() called");

		if (mMessageQueue != null) {
			// Clearing first makes RELEASE the next message the loop thread takes, so pending
			// ticks are dropped.
			mMessageQueue.clear();
			mMessageQueue.add(MessageType.MESSAGE_RELEASE);
		}
		mStarted = false;
		mPlaying = false;
		mLoopingMessages = false;

		if (mHandler != null) {
			// Drops frame posts and listener callbacks already handed to the main thread but not
			// yet run.
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mFrames != null) {
			mFrames.clear();
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void enableCache(boolean enable) {
		mEnableCache = enable;
	}

	public void loop(boolean enable) {
		if (enable) {
			// TODO 指定enableCache
			mEnableCache = true;
		}
		mLoop = enable;
	}

	public void loopDelay(int loopDelay) {
		loop(true);
		mLoopDelay = loopDelay;
	}

	public void setFreq(int freq) {
		mFreq = freq;
	}

	public void setFramesInAssets(String assetPath) {
		if (mFrames == null) {
			mFrames = new ArrayList<>();
		}
		mFrames.clear();
		mFrameAnimateType = AnimateType.ASSETS;
		try {
			// Asset names are kept in the order list() returns them; unlike the storage path, they
			// are not sorted here.
			String[] frames = getResources().getAssets().list(assetPath);
			if (frames != null && frames.length > 0) {
				for (String frame : frames) {
					String framePath = assetPath + "/" + frame;
					mFrames.add(framePath);
				}
			}
		} catch (Throwable e) {
			handleError(e);
		}
	}

	public void setFramesInSdCard(String directory) {
		if (mFrames == null) {
			mFrames = new ArrayList<>();
		}
		mFrames.clear();
		mFrameAnimateType = AnimateType.SD_CARD;
		File fileDir = new File(directory);
		if (fileDir.isDirectory()) {
			File[] frames = fileDir.listFiles();
			if (frames != null && frames.length > 0) {
				for (int i = 0; i < frames.length; i++) {
					File frame = frames[i];
					mFrames.add(frame.getAbsolutePath());
				}
				// Sorting compares whole strings, so "frame10" comes before "frame2"; play order
				// follows this sort.
				Collections.sort(mFrames);
			}
		}
	}

	public void start() {
		// Only marks the view as started, so a later visibility or focus change can play it;
		// nothing is queued here.
		mStarted = true;
	}

	/**
	 * Being synchronized shares the monitor with handleMessage, so replacing the queue and
	 * resetting state never interleave with a tick.
	 */
	public synchronized void play() {
		mStarted = true;

		Logger.d(TAG, "play: looping = " + mLoopingMessages);
		// Without a running loop a fresh queue is made, so a pending RELEASE stays with the old thread.
		if (mMessageQueue == null || !mLoopingMessages) {
			mMessageQueue = new LinkedBlockingQueue<>();
		} else {
			mMessageQueue.clear();
		}
		if (!mLoopingMessages) {
			loopMessages();
		}
		// This STOP is queued ahead of START, so the thread first clears mPlaying and then START
		// restarts from frame 0.
		stop();
		// Forgets the previous run's bitmap, so the first tick shows nothing stale and the first
		// decode has nothing to reuse.
		mNextBitmap = null;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mMessageQueue.add(MessageType.MESSAGE_START);
		mLastTime = System.currentTimeMillis();
		mLoopCount = 0;
	}

	public void stop() {
		Logger.d(TAG, "stop() called");
		if (mMessageQueue != null) {
			mMessageQueue.add(MessageType.MESSAGE_STOP);
		}
	}
	
	public void goOn() {
		// Resumes ticking from the current index without resetting it, and does nothing while a
		// run is still playing.
		if (!mPlaying) {
			if (mMessageQueue != null) {
				mMessageQueue.add(MessageType.MESSAGE_RUNNING);
			}
		}
	}

	public void setLoopCount(int maxLoopCount) {
		mMaxLoopCount = maxLoopCount;
	}

	private void loopMessages() {
		// Captured here so the thread keeps reading this queue even after play() installs a new
		// one.
		final LinkedBlockingQueue<MessageType> queue = mMessageQueue;
		mLoopingMessages = true;
		startNewThread(new Runnable() {

			@Override
			public void run() {
				Logger.d(TAG, "loopMessages: start looping, queue size = " + queue.size());
				// Runs until the flag turns false or a RELEASE arrives; a failing handler is
				// reported and the loop goes on.
				while (mLoopingMessages) {
					try {
						MessageType messageType = queue.take();
						Logger.d(TAG, "loopMessages: messageType = " + messageType);
						if (messageType == MessageType.MESSAGE_RELEASE) {
							synchronized (FrameAnimationView.this) {
								// A later play() may already have given a new queue to a new loop thread.
								if (queue == mMessageQueue) {
									mStarted = false;
									mPlaying = false;
									mLoopingMessages = false;
								}
							}
							break;
						} else {
							handleMessage(messageType);
						}
					} catch (Throwable e) {
						handleError(e);
					}
				}
			}
		});
	}

	private void handleMessage(MessageType messageType) {
		// This is the same lock play() takes; the pause a handler asks for is slept after the lock
		// is released, so play() waits only for the handler itself.
		synchronized (this) {
			switch (messageType) {
				case MESSAGE_START:
					handleStartMessage();
					break;
				case MESSAGE_RUNNING:
					handleRunningMessage();
					break;
				case MESSAGE_STOP:
					handleStopMessage();
					break;
				case MESSAGE_END:
					handleEndMessage();
					break;
			}
		}
		long sleepTime = mSleepTime;
		mSleepTime = 0;
		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (Throwable e) {
				handleError(e);
			}
		}
	}

	private void handleStartMessage() {
		mPlaying = true;
		mNextBitmap = null;
		if (mAnimationListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAnimationListener.onStart();
				}
			});
		}
		mIdx = 0;
		// An unset or empty frame list ends at once, so the listener gets onStart followed by
		// onEnd.
		if (mFrames == null || mIdx >= mFrames.size()) {
			mMessageQueue.add(MessageType.MESSAGE_END);
		} else {
			mMessageQueue.add(MessageType.MESSAGE_RUNNING);
		}
	}

	private void handleRunningMessage() {
		// A RUNNING message that arrives after the closing tick of a pass is ignored.
		if (mFrames == null || mIdx > mFrames.size()) {
			Logger.e(TAG, "handleRunningMessage: " + getFirstFrame() + " run status error");
			return;
		}

		// Shows the bitmap decoded during the previous tick; on a run's first tick it is still
		// null and nothing is set, so the display trails decoding by one tick.
		mHandler.post(new Runnable() {
			@Override
			public synchronized void run() {
				if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
					setImageBitmap(mNextBitmap);
				}
			}
		});

		long currTime = System.currentTimeMillis();
		Logger.d(TAG, "handleRunningMessage: %s: index = %d, animationTime = %d", getFirstFrame(), mIdx,
				currTime - mLastTime);
		mLastTime = currTime;

		// 不能超过Frames索引，只能用最后一张帧图不动，然后改变状态
		if (mFrames != null && mIdx < mFrames.size()) {
			// A STOP or END waiting at the head means stop() or a hide came in, so no decode or
			// next tick is queued and the loop goes idle.
			MessageType nextMessageType = mMessageQueue.peek();
			if (nextMessageType != MessageType.MESSAGE_STOP && nextMessageType != MessageType.MESSAGE_END) {
				// 防止用户调用stop()后，加载下一帧图
				loadNextImage();
				mMessageQueue.add(MessageType.MESSAGE_RUNNING);
				mSleepTime = mFreq;
			}
		} else {
			// 此时最后一帧已经加载完
			if (mFrames != null) {
				int size = mFrames.size();
				if (size > 0) {
					// For example, 30 frames decoded in 600 ms in total log an average of 20 ms.
					int time = mTotalDecodeTime / size;
					Logger.d(TAG, "handleRunningMessage: %s: average decode time = %d", getFirstFrame(), time);
					mTotalDecodeTime = 0;
				}
			}

			mLoopCount++;
			// This count is reset only by play(), so a later goOn() past the limit stops again at
			// the next closing tick.
			if (mLoopCount > mMaxLoopCount) {
				stop();
			} else if (mLoop) {
				// The increment at the end of this method brings the index back to the first frame.
				mIdx = -1;
				MessageType nextMessageType = mMessageQueue.peek();
				if (nextMessageType != MessageType.MESSAGE_STOP && nextMessageType != MessageType.MESSAGE_END) {
					mMessageQueue.add(MessageType.MESSAGE_RUNNING);
					if (mLoopDelay > 0) {
						mSleepTime = mLoopDelay;
					} else {
						mSleepTime = mFreq;
					}
				}
			} else {
                mMessageQueue.add(MessageType.MESSAGE_END);
            }
		}

		mIdx++;
	}

	private void handleStopMessage() {
		mPlaying = false;
	}

	private void handleEndMessage() {
		// The view is changed on the main thread, while mPlaying and mStarted are cleared on the
		// loop thread straight away.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Without fill-after, the view is emptied and the last decoded bitmap is recycled;
				// with it, the last shown frame stays.
				if (!mFillAfter) {
					setController(null);
					setBackground(null);
					recycleBitmap(mNextBitmap);
				}
				if (mAnimationListener != null) {
					mAnimationListener.onEnd();
				}
			}
		});
		mPlaying = false;
		mStarted = false;
	}

	private void loadNextImage() {
		// Copied now because the loop thread increments mIdx before the decode task runs.
		final int idx = mIdx;
		startNewThread(new Runnable() {
			@Override
			public void run() {
				// Decodes run one at a time, each on the index of the tick that queued it.
				mDecodeLock.lock();
				try {
					mDecodeIdx = idx;
					long decodeStartTime = System.currentTimeMillis();
					decodeNextBitmap();
					long decodeTime = System.currentTimeMillis() - decodeStartTime;
					Logger.d(TAG, "loadNextImage: decodeTime = " + decodeTime);
					mTotalDecodeTime += decodeTime;
				} finally {
					mDecodeLock.unlock();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void decodeNextBitmap() {
		// Skipped if the index is past the list or if playback was stopped while the task waited
		// for the lock.
		if (mDecodeIdx < mFrames.size() && isPlaying()) {
			try {
				if (mOptions == null) {
					mOptions = new BitmapFactory.Options();
				}
				// The sample size is set only at frame 0 of each run, and later frames reuse the
				// value left in mOptions.
				if (mDecodeIdx == 0) {
					// 只需要在第一次加载时，获取小图信息
					if (Build.VERSION.SDK_INT >= 19 && getWidth() > 0 && getHeight() > 0) {
						// A bounds-only decode fills outWidth and outHeight and returns null, so
						// mNextBitmap is null afterwards and the full decode below has no bitmap
						// to reuse.
						mOptions.inJustDecodeBounds = true;
						mOptions.inBitmap = null;
						decodeBitmap();
						// 根据View的宽高计算采样率
						mOptions.inSampleSize = BitmapDecoder.calculateInSampleSize(mOptions, getWidth(), getHeight());
						Logger.d(TAG, "decodeNextBitmap: inSampleSize = " + mOptions.inSampleSize + ", w " +
								getWidth() + " - h " + getHeight());
					} else {
						// Before API 19, or while the view has no size yet, frames decode at full
						// size.
						mOptions.inSampleSize = 1;
					}
				}

				mOptions.inJustDecodeBounds = false;
				// Only a mutable bitmap can be passed as inBitmap to a later decode.
				mOptions.inMutable = true;
				if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
					mOptions.inBitmap = mNextBitmap;
				} else {
					mOptions.inBitmap = null;
				}

				decodeBitmap();
			} catch (Throwable e) {
				handleError(e);
			}
		}
	}

	private void decodeBitmap() throws IOException {
		String framePath = mFrames.get(mDecodeIdx);
		if (mEnableCache) {
			Bitmap bitmap = BitmapCache.instance().getBitmapFromCache(framePath);
			if (bitmap != null && !bitmap.isRecycled()) {
				mNextBitmap = bitmap;
				Logger.d(TAG, "decodeBitmap: get from cache");
				return;
			}

			// 必须充值inBitmap，否则会回收到即将显示的图（mNextBitmap）
			mOptions.inBitmap = null;
		}

		if (mFrameAnimateType == AnimateType.SD_CARD) {
			// Paths ending in .ecp go through decrypt() and all others decode directly; both paths
			// use mOptions.
			if (framePath.endsWith(".ecp")) {
				mNextBitmap = decrypt(framePath);
			} else {
				mNextBitmap = BitmapFactory.decodeFile(framePath, mOptions);
			}
		} else if (mFrameAnimateType == AnimateType.ASSETS) {
			InputStream assetStream = getResources().getAssets().open(framePath);
			try {
				mNextBitmap = BitmapFactory.decodeStream(assetStream, null, mOptions);
			} finally {
				assetStream.close();
			}
		}

		// Only full decodes are cached; a null bitmap, or one at or above the size limit, turns
		// caching off until enableCache() or loop() turns it back on.
		if (mEnableCache && !mOptions.inJustDecodeBounds) {
			if (mNextBitmap != null && !mNextBitmap.isRecycled()
					&& mNextBitmap.getByteCount() < BitmapCache.getPicUpLimitSize()) {
				BitmapCache.instance().addBitmapToCache(framePath, mNextBitmap);
				Logger.d(TAG, "decodeBitmap: add to cache");
			} else {
				mEnableCache = false;
			}
		}
	}

	private void handleError(Throwable e) {
		// Every failure is printed, then followed by a gc request and a stats event that carries
		// the exception text.
		e.printStackTrace();
		System.gc();
		StatsAgent.onEvent(AppHelper.getInstance().getAppContext(), "showFrameAnimError", e.toString());
	}

	/*
	* 解密
	*/
	private Bitmap decrypt(String filePath) {
		byte[] bytes = FileUtils.fileToBytes(filePath);
		// Each of the first 100 bytes is XORed with its own index before the bytes are decoded.
		for (int i = 0; i < 100; i++) {
			bytes[i] = (byte) (bytes[i] ^ i);
		}

		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(bytes);
			// inBitmap is cleared when there is no live bitmap to reuse; otherwise the value set
			// by decodeNextBitmap stays.
			if (mNextBitmap == null || mNextBitmap.isRecycled()) {
				mOptions.inBitmap = null;
			}
			bitmap = BitmapFactory.decodeStream(inputStream, null, mOptions);
		} catch (Throwable e) {
			handleError(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Throwable e) {
				handleError(e);
			}
		}

		return bitmap;
	}

	private synchronized void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private String getFirstFrame() {
		// Used only in log lines; it gives an empty string when there are no frames.
		return (mFrames != null && mFrames.size() > 0) ? mFrames.get(0) : "";
	}

	private void startNewThread(final Runnable runnable) {
		try {
			// A shut-down pool or a rejected task is only logged or reported, so the task never
			// runs; a lost decode leaves the previous bitmap in place.
			if (!sExecutorService.isShutdown()) {
				sExecutorService.execute(runnable);
			} else {
				Logger.d(TAG, "startNewThread failed: ExecutorService.isShutdown = true");
			}
		} catch (Throwable e) {
			handleError(e);
			System.gc();
			Logger.d(TAG, "startNewThread failed: " + e.getMessage());
		}
	}
}
