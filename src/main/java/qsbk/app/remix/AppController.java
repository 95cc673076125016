/*
 * Sets up the app process and holds app-wide shared state. attachBaseContext handles multidex
 * before onCreate; onCreate stores the singleton and a Handler, then runs init only in the main
 * process, which configures libraries, statistics and push and defers slower work by 1200 ms and
 * onto a worker pool. The class also lazily builds and caches shared helpers: a Gson instance,
 * disk caches, soft-referenced placeholder drawables and image hierarchy builders. Video drafts
 * are stored as JSON in the draft cache, with their count kept in preferences. An activity
 * lifecycle listener drives the floating overlay windows and detects when the app goes to the
 * background.
 */
package qsbk.app.remix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiushibaike.statsdk.StatsAgent;
import com.tencent.stat.StatConfig;
import com.tencent.stat.n;
import com.ut.device.UTDevice;
import com.xiaomi.mipush.sdk.g;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpDns;
import qsbk.app.core.util.ActivityLifecycleAdapter;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.CacheManager;
import qsbk.app.core.util.DeviceUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NotificationUtils;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.feed.ui.publish.PublishActivity;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.util.DomainConfigManager;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.media.feed.VideoFeedGroup;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.multidex.MultiDexLoader;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.nav.DelayedInitializer;
import qsbk.app.remix.nav.ImagePipelineConfigFactory;
import qsbk.app.remix.nav.PushNotifier;
import qsbk.app.remix.receiver.PushHandler;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;
import qsbk.app.remix.ui.widget.overlay.MessageOverlayWindowManager;
import qsbk.app.remix.ui.widget.overlay.OneVsOneOverlayWindowManager;

/**
 * Application入口类
 * 
 */
public class AppController extends Application{
    public static final String TAG = "AppController";
	/**
	 * Private copy of the list given to setDeleteVideos; null when none or an empty list was set.
	 */
	private ArrayList<Video> mDeleteVideos;
    /**
     * Soft reference, so the garbage collector may clear the list under memory pressure and
     * getTempCachedFeeds can return null even after a set.
     */
    private SoftReference<ArrayList<Video>> mTempCachedFeeds;
    /**
     * Stays -1 until a position is set; the one-argument setTempCachedFeeds also stores -1.
     */
    private int mTempCachedFeedReadPosition = -1;

	
	/**
	 * Public and created lazily by getParamsMap, so direct readers may see null before the first
	 * call.
	 */
	public HashMap<String, Long> mParams;
	

	/**
	 * Raw tone bytes held softly and reread from the resource after the collector clears them.
	 */
	private SoftReference<byte[]> mCountDownToneRef;

	public int mIndexOfMusicLib = 0;

	/**
	 * Created on first use by getDraftCache; holds the "draft" JSON entry.
	 */
	private CacheManager mDraftCache;

	/**
	 * 程序实例
	 */
	private static AppController mInstance;
	
	private CacheManager mACache;
	/**
	 * Created in onCreate, so init's delayed work runs on the thread that ran onCreate.
	 */
	private Handler mHandler;
	
	/**
	 * Created on first use by getGson; shared by both fromJson overloads and toJson.
	 */
	private static Gson mGson;
	
	/** 关注缓存 ,只做关注与否的缓存不做其他用途*/
	private Map<Long, Boolean> mFollowUserCache = new HashMap<Long, Boolean>();

	private GenericDraweeHierarchyBuilder mDraweeBuilder;
	/**
	 * Each of these soft references is refilled by its getter when it was never set or the
	 * collector cleared it.
	 */
	private SoftReference<Drawable> mTransparentOverlayDrawable;
	private SoftReference<Drawable> mUserSelectPlaceholderDrawable;
	private SoftReference<Drawable> mAvatarPlaceholderDrawable;
	private SoftReference<Drawable> mCouponAvatarPlaceholderDrawable;
	private SoftReference<Drawable> mGiftPlaceholderDrawable;
	/**
	 * Separate from mDraweeBuilder so the rounding params set on it do not reach callers of the
	 * plain builder.
	 */
	private GenericDraweeHierarchyBuilder mDraweeBuilderTopRounding;

	/**
	 * Any parse exception is printed and swallowed, so null means either a failed parse or JSON
	 * that maps to null.
	 */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		T t = null;
		try {
			t = getGson().fromJson(json, classOfT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return t;
	}

	/**
	 * TypeToken variant for generic targets such as a List of Video, with the same null-on-failure
	 * rule.
	 */
	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		T t = null;
		try {
			t = getGson().fromJson(json, typeToken.getType());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return t;
	}

	/**
	 * Requires onCreate to have assigned mInstance; called earlier it throws NullPointerException.
	 */
	public static Context getAppContext() {
		return mInstance.getApplicationContext();
	}
	
	/**
	 * 获取Gson对象
	 * @return Gson对象
	 */
	public static Gson getGson() {
		if( mGson == null ) {
			mGson = new Gson();
		}
		return mGson;
	}

	/**
	 * 获取Application instance
	 * 
	 * @return Application实例
	 */
	public static synchronized AppController getInstance() {
		// Returns null before onCreate has run.
		return mInstance;
	}
    
    /**
     * Called only from onCreate in the main process, after mInstance and mHandler exist.
     */
    private void init() {
        LiveSdkInit.init(this);
        OkHttpDns.init(this);
        Context context = AppController.this.getAppContext();
        AppConfig.init(context);
        String metaChannel = DeviceUtils.getChannelFromZipFile(context);
        String umengChannel = DeviceUtils.getUmengChannel(context);
        String appChannel = DeviceUtils.getChannel(context);
        // Debug when the app channel is "dev", or when no channel comes from the zip file and the
        // umeng channel is "dev"; e.g. app "x", zip "", umeng "dev" gives true, but zip "y" with
        // the same values gives false.
        boolean debug = "dev".equals(appChannel) || (TextUtils.isEmpty(metaChannel) && "dev".equals(umengChannel));
        Log.e(TAG, "remix app init channel:" + appChannel +
                ", metaChannel:" + metaChannel + ", umengChannel:" + umengChannel + " and debug " + debug);
        // Storage permission is checked first and phone-state only if storage is granted; unless
        // both are granted, imei stays null and is passed on as null, and stats init and the
        // domain refresh are skipped.
        boolean allowModifyLocalStorage = PermissionUtils.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean allowModifyDeviceInfo = allowModifyLocalStorage && PermissionUtils.checkPermission(this, "android.permission.READ_PHONE_STATE");
        String imei = null;
        if (allowModifyLocalStorage && allowModifyDeviceInfo) {
            imei = DeviceUtils.getDeviceId();

            StatsAgent.init("remix001", context);
            DomainConfigManager.refreshDomain();
        }
        ReviewChecker.init(DeviceUtils.getChannelFromZipFile(context), new String[] {"remix"});

        // Fresco must be initialized before any drawee view is inflated.
        Fresco.initialize(context, ImagePipelineConfigFactory.getDefaultImagePipelineConfig(context));

        Logger.LOGGABLE = debug;
        Logger.d("AppController", "onCreate");
        DelayedInitializer.initOnUiThread(this);
        StatsAgent.setDebug(false);
        StatsAgent.setAppInfo(DeviceUtils.getAppVersion(), appChannel, imei);
        StatsAgent.setHeaderExtras(imei, UTDevice.getUtdid(context), AppHelper.getStatService().getDeviceId());

        // Final copies so the delayed runnable below can capture them.
        final String channel = appChannel;
        final String version = DeviceUtils.getAppVersion() + "_" + DeviceUtils.getAPPVersionCode();
        final String userId = AppHelper.getInstance().getUserInfoProvider().getUserId() + "";
        final String buildTime = DeviceUtils.getBuildTime();

        // Turns the statistics library's debug mode, service, automatic exception capture and
        // native crash debugging off, and sets its install channel.
        StatConfig.setDebugEnable(false);
        StatConfig.setEnableStatService(false);
        StatConfig.setAutoExceptionCaught(false);
        StatConfig.setNativeCrashDebugEnable(false);
        StatConfig.setInstallChannel(channel);
        StatConfig.setAppKey(context, "YOUR_MTA_APP_KEY");

        n.registerActivityLifecycleCallbacks(this);
        // Registers the overlay and background handling.
        observeActivityLifecycle();

        // Runs 1200 ms later on mHandler's thread: sends the application event, registers push and
        // installs a push logger, then moves disk work to the AsyncTask pool.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatsAgent.onEvent(context, "application", userId, version, channel, buildTime);
                PushHandler.registerPush();
                // Routes push library output to Logger under tag "push", errors with their
                // Throwable.
                push.client.common.log.api.PushLogger logger = new push.client.common.log.api.PushLogger() {
                    @Override
                    public void log(String content, Throwable t) {
                        Logger.e("push", content, t);
                    }

                    @Override
                    public void setTag(String tag) {
                        Logger.d("push", "setTag " + tag);
                    }

                    @Override
                    public void log(String content) {
                        Logger.d("push", content);
                    }
                };
                g.setLogger(context, logger);
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Response cache lives in the "http" folder of the app cache directory,
                        // capped at 10485760 bytes (10 MiB).
                        File cacheDir = new File(context.getCacheDir(), "http");
                        try {
                            HttpResponseCache.install(cacheDir, 10485760L);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        DelayedInitializer.initOnWorkThread(context);
                    }
                });
            }
        }, 1200);
    }

	/**
	 * refCount is activities started minus activities stopped; when it falls to 0 the app is
	 * treated as in the background. E.g. A started (1), B started (2), A stopped (1) does nothing;
	 * B stopped (0) calls onAppRunningInBackground.
	 */
	private void observeActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            private int refCount = 0;

            @Override
            public void onActivityResumed(Activity activity) {
                // Live, one-vs-one, publish and login screens hide both overlays and block the
                // new-message window; any other screen re-enables it and shows the live overlay.
                boolean shouldDismiss = activity instanceof OneVsOneActivity
                        || activity instanceof LiveBaseActivity
                        || activity instanceof PublishActivity
                        || activity instanceof LoginActivity;
                MessageOverlayWindowManager.getInstance().setEnableShowNewMessageWindow(!shouldDismiss);

                if (shouldDismiss) {
                    LiveOverlayWindowManager.getInstance().dismiss();
                    MessageOverlayWindowManager.getInstance().dismiss();
                } else {
                    LiveOverlayWindowManager.getInstance().show();
                }

                // Dismissed on every resume; it is shown again only by onAppRunningInBackground.
                OneVsOneOverlayWindowManager.getInstance().dismiss();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                refCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --refCount;
                // The background check comes first, so leaving a LivePullActivity when no other
                // activity is started does not show the live overlay; onAppRunningInBackground
                // hides it instead.
                if (refCount <= 0) {
                    onAppRunningInBackground();
                } else if (activity instanceof LivePullActivity){
                    // Another activity is still started, so the live overlay is shown with this
                    // room, its server IP and video size, only when the activity's showOverlay
                    // flag is set.
                    LivePullActivity pullActivity = (LivePullActivity) activity;
                    if (pullActivity.showOverlay) {
                        LiveOverlayWindowManager.getInstance().show(
                                pullActivity.mLive,
                                pullActivity.getLiveRoomServerIp(),
                                pullActivity.mVideoWidth,
                                pullActivity.mVideoHeight
                        );
                    }
                }
            }
        });
    }

    /**
     * True only when a running-process entry matches both this pid and the given name; a null
     * process list gives false. The main process name equals the package name.
     */
    private boolean isInGivenProcess(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos == null) {
            return false;
        }

        final int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.pid == myPid && processName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
	 * 获取KeyValue
	 * @param key String Key
	 * @return long KeyValue
	 */
	public long getLongValueParam(String key) {
		// An absent key returns 0, the same as a stored 0.
		Long value =  getParamsMap().get(key);
		if (value != null) {
			return value.longValue();
		}
		return 0L;
	}

	
	/**
	 * 获取参数的key,value map
	 * @return HashMap<String, Long>
	 */
	public HashMap<String, Long> getParamsMap() {
		if (null == mParams) {
			mParams = new HashMap<String, Long>();
		}
		
		return mParams;
	}

	
	/**
	 * 获取缓存
	 * @return ACache
	 */
	public CacheManager getACache() {
		// Called only to make sure the shared Gson instance exists.
		getGson();
		if (mACache == null) {
			// When CacheManager.get throws a RuntimeException, falls back to the app cache
			// directory and reports an "acache_create_failed" event.
			try {
				mACache = CacheManager.get(getAppContext());
			} catch (RuntimeException e) {
				mACache = CacheManager.get(getAppContext().getCacheDir());
				StatsAgent.onEvent(this.getAppContext(), "acache_create_failed", "");
			}
		}
		return mACache;
	}

	public CacheManager getDraftCache() {
		getGson();
		if (mDraftCache == null) {
			try {
				// Draft root on storage first; a RuntimeException falls back to the app cache
				// directory and reports "draft_cache_create_failed".
				mDraftCache = CacheManager.get(new File(StoragePaths.getDraftCacheRoot()));
			} catch (RuntimeException e) {
				mDraftCache = CacheManager.get(getAppContext().getCacheDir());
				StatsAgent.onEvent(this.getAppContext(), "draft_cache_create_failed", "");
			}
		}
		return mDraftCache;
	}

	/**
	 * Returns the live map, so changes made by callers change the cache itself.
	 */
	public Map<Long, Boolean> getFollowCache() {
		return mFollowUserCache;
	}

	/**
	 * Stores follow state by platform id and moves the logged-in user's follow_count by one, e.g.
	 * 10 becomes 11 on a follow; each call counts, so two calls with the same state move it twice.
	 */
	public void updateFollowCache(User user) {
		mFollowUserCache.put(user.getPlatformId(), user.isFollow());
		User cacheUser = AccountManager.getInstance().getUser();
		if (cacheUser != null) {
			if (user.isFollow()) {
				cacheUser.follow_count++;
			} else {
				cacheUser.follow_count--;
			}
			AccountManager.getInstance().setUser(cacheUser);
		}
	}

	public void clearFollowCache() {
		// Empties only the map; the user's follow_count is left as is.
		mFollowUserCache.clear();
	}

    /**
     * Counts drafted videos, skipping one equal to the entry just before it; e.g. [A draft, A
     * draft, B no draft, A draft] gives 2. A null group or feed list gives 0, and a null entry
     * resets the previous video to null.
     */
    private int computeDraftCount(VideoFeedGroup group) {
        int count = 0;
        if (group != null && group.feeds != null) {
            Video previousVideo = null;
            Video currentVideo;
            for (int i=0, N=group.feeds.size(); i<N; i++) {
                currentVideo = group.feeds.get(i);
                if (currentVideo != null && currentVideo.hasDraft() && !currentVideo.equals(previousVideo)) {
                    ++count;
                }

                previousVideo = currentVideo;
            }
        }
        return count;
    }

	public int getCachedDraftVideoCount() {
		// A stored 0 is treated as unknown: the draft JSON is parsed, counted and the result
		// stored again.
		int count = PreferenceStore.instance().getInt("video_draft_count", 0);
		if (count == 0) {
			count = computeDraftCount(getCachedDraftVideos());
			PreferenceStore.instance().putInt("video_draft_count", count);
		}
		return count;
	}

    public void saveVideosToDraftCache(VideoFeedGroup group) {
		// JSON is written before the count, so the stored count matches the saved group.
		getDraftCache().put("draft", toJson(group));
		int count = computeDraftCount(group);
		PreferenceStore.instance().putInt("video_draft_count", count);
	}

	public VideoFeedGroup getCachedDraftVideos() {
		// Missing or empty JSON gives null, as does JSON that fromJson cannot parse.
		String json = getDraftCache().getAsString("draft");
		if (!TextUtils.isEmpty(json)) {
			return fromJson(json, VideoFeedGroup.class);
		} else {
			return null;
		}
	}

	public boolean isDraftCacheFileExist() {
		File file = getDraftCache().file("draft");
        // True only for an existing, non-empty file.
        return  file != null && file.exists() && file.length() > 0;
	}

	/**
	 * Returns null when the resource is missing or decoding runs out of memory, and asks for a GC
	 * after the latter.
	 */
	public Drawable getPlaceholderDrawable(int resId) {
		Drawable placeholder = null;
		try {
			placeholder = getAppContext().getResources().getDrawable(resId);
		} catch(Resources.NotFoundException ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return placeholder;
	}

	/**
	 * Recreated from R.color.transparent when never made or already collected.
	 */
	public Drawable getTransparentOverlayDrawable() {
		if (mTransparentOverlayDrawable == null
				|| mTransparentOverlayDrawable.get() == null) {
			Drawable placeHolder = new ColorDrawable(getAppContext().getResources().getColor(R.color.transparent));
			mTransparentOverlayDrawable = new SoftReference<>(placeHolder);
		}
		return mTransparentOverlayDrawable.get();
	}

	public Drawable getUserSelectPlaceholderDrawable() {
		if (mUserSelectPlaceholderDrawable == null
				|| mUserSelectPlaceholderDrawable.get() == null) {
			// A null from getPlaceholderDrawable is wrapped too; get() then returns null and the
			// next call retries the load. The same holds for the avatar, coupon and gift getters.
			Drawable placeholder = getPlaceholderDrawable(R.drawable.live_user_select_pic_default);
			mUserSelectPlaceholderDrawable = new SoftReference<>(placeholder);
		}
		return mUserSelectPlaceholderDrawable.get();
	}

	public Drawable getAvatarPlaceholderDrawable() {
		if (mAvatarPlaceholderDrawable == null
				|| mAvatarPlaceholderDrawable.get() == null) {
			Drawable placeholder = getPlaceholderDrawable(R.drawable.live_avatar_default);
			mAvatarPlaceholderDrawable = new SoftReference<>(placeholder);
		}
		return mAvatarPlaceholderDrawable.get();
	}

	public Drawable getCouponAvatarPlaceholderDrawable() {
		if (mCouponAvatarPlaceholderDrawable == null
				|| mCouponAvatarPlaceholderDrawable.get() == null) {
			Drawable placeholder = getPlaceholderDrawable(R.drawable.ic_coupon_avatar_default);
			mCouponAvatarPlaceholderDrawable = new SoftReference<>(placeholder);
		}
		return mCouponAvatarPlaceholderDrawable.get();
	}


	public Drawable getGiftPlaceholderDrawable() {
		if (mGiftPlaceholderDrawable == null
				|| mGiftPlaceholderDrawable.get() == null) {
			Drawable placeholder = getPlaceholderDrawable(R.drawable.live_gift_default);
			mGiftPlaceholderDrawable = new SoftReference<>(placeholder);
		}
		return mGiftPlaceholderDrawable.get();
	}

	
	/**
	 * Every caller gets the same builder, with no fade and centre-crop scaling; the overlay is set
	 * again on each call because the soft-cached drawable may have been recreated. Settings one
	 * caller adds stay on the builder for later callers.
	 */
	public GenericDraweeHierarchyBuilder getGenericDraweeHierarchyBuilder() {
		if (mDraweeBuilder == null) {
			mDraweeBuilder = new GenericDraweeHierarchyBuilder(getAppContext().getResources());
			mDraweeBuilder.setFadeDuration(0).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		}
		final Drawable transparentOverlay = getTransparentOverlayDrawable();
		mDraweeBuilder.setOverlay(transparentOverlay);
		return mDraweeBuilder;
	}

    public GenericDraweeHierarchyBuilder getGenericDraweeHierarchyTopRoundingBuilder(boolean isPicFeed,int corlor) {
        if (mDraweeBuilderTopRounding == null) {
            mDraweeBuilderTopRounding = new GenericDraweeHierarchyBuilder(getAppContext().getResources());
            mDraweeBuilderTopRounding.setFadeDuration(0).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
        final Drawable transparentOverlay = getTransparentOverlayDrawable();
        mDraweeBuilderTopRounding.setOverlay(transparentOverlay);
        // The corner radius is 5 dp converted to pixels.
        float radius = ScreenUtils.dp2Px(5);

        RoundingParams roundingParams = null;
        // Radii run top-left, top-right, bottom-right, bottom-left: non-picture feeds round only
        // the top two corners, picture feeds all four.
        if (!isPicFeed) {
            roundingParams = RoundingParams.fromCornersRadii(radius, radius, 0.0f, 0.0f);
        } else {
            roundingParams = RoundingParams.fromCornersRadii(radius, radius, radius, radius);
        }
        // corlor is a colour resource id; the overlay colour fills the areas cut off by the
        // rounded corners.
        roundingParams.setOverlayColor(getAppContext().getResources().getColor(corlor));
        mDraweeBuilderTopRounding.setRoundingParams(roundingParams);
        return mDraweeBuilderTopRounding;
    }

	/**
	 * For a logged-out user with notifications allowed, posts one random reminder the first time
	 * the app is backgrounded; later calls skip it once the flag is stored. The live overlay is
	 * always hidden and the one-vs-one overlay shown.
	 */
	private void onAppRunningInBackground() {
		Context context = getAppContext();
		if (!AppNavigator.isLogin()
				&& NotificationUtils.isNotificationAllow(context)
				&& !PreferenceStore.instance().getBoolean("_has_show_unlogin_remind_", false)) {
			String content = getString(R.string.unlogin_remind_1);
			// nextInt(3) yields 0, 1 or 2, each picking one reminder string.
			int showIndex = new Random().nextInt(3);
			if (showIndex == 0) {
				content = getString(R.string.unlogin_remind_1);
			} else if (showIndex == 1) {
				content = getString(R.string.unlogin_remind_2);
			} else if (showIndex == 2) {
				content = getString(R.string.unlogin_remind_3);
			}
			// The flag is stored before the notification is posted, so the reminder is not
			// repeated even if posting fails.
			PreferenceStore.instance().putBoolean("_has_show_unlogin_remind_", true);
			PushNotifier.instance().showNotification(getAppContext(), "", getAppContext().getString(R.string.app_name), content,
					System.currentTimeMillis(), null);
		}

		LiveOverlayWindowManager.getInstance().hide();
		OneVsOneOverlayWindowManager.getInstance().show();
	}

	/**
	 * Reads the whole raw resource into an array sized by available(); an IOException gives null,
	 * and the stream is closed in every case.
	 */
	private byte[] readCountDownTone() {
		InputStream is = null;
		byte[] bytes = null;
		try {
			is = getAppContext().getResources().openRawResource(R.raw.record_count_down);
			bytes = new byte[is.available()];
			is.read(bytes);
		}catch (IOException ex) {
			ex.printStackTrace();
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	public byte[] getCountDownTone() {
		byte[] bytes = null;
		if (mCountDownToneRef != null) {
			bytes = mCountDownToneRef.get();
		}

		// A null read is not cached, so the next call tries the resource again.
		if (bytes == null) {
			bytes = readCountDownTone();
			if (bytes != null) {
				mCountDownToneRef = new SoftReference<byte[]>(bytes);
			}
		}

		return bytes;
	}


    @Override
	public void onCreate() {
		super.onCreate();
		// Both must be set before init, which uses getAppContext and mHandler.
		mInstance = this;
		mHandler = new Handler();
        // Other processes of the app, such as ":multi_dex", skip init.
        if (isInGivenProcess(this.getAppContext(), getPackageName())) {
            init();
        }
    }
	
	/**
	 * 将Object转换为Json字符串
	 * 
	 * @param object
	 *            java对象
	 * @return Json字符串
	 */
	public static String toJson(Object object) {
		String json = null;
		try {
			// A String is returned unchanged rather than quoted as a JSON string; other objects go
			// through Gson, a null object gives "null", and an exception gives null.
			if(null != object && object instanceof String){
				json = String.valueOf(object);
			}else{
				json = getGson().toJson(object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return json;
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public ArrayList<Video> getDeleteVideos() {
        return mDeleteVideos != null? mDeleteVideos : null;
    }
	
	/**
	 * Drops the old list and keeps a copy of the new one; a null or empty input leaves no list.
	 */
	public void setDeleteVideos(List<Video> videos){
        if (mDeleteVideos != null) {
            mDeleteVideos.clear();
            mDeleteVideos= null;
        }
		if (videos != null && !videos.isEmpty()) {
            mDeleteVideos = new ArrayList<>(videos.size());
            mDeleteVideos.addAll(videos);
		}
	}

    public int setTempCachedFeeds(List tempCachedFeeds) {
        return setTempCachedFeeds(tempCachedFeeds, -1);
    }

    /**
     * Keeps only Video items and returns the number of others; e.g. [Video, non-Video item, Video]
     * stores two and returns 1. The position is stored even when the list is null or empty.
     */
    public int setTempCachedFeeds(List tempCachedFeeds, int position) {
        if (mTempCachedFeeds != null) {
            // Clears the old soft reference, not the list it pointed to.
            mTempCachedFeeds.clear();
            mTempCachedFeeds = null;
        }
        int otherCount = 0;
        if (tempCachedFeeds != null && !tempCachedFeeds.isEmpty()) {
            ArrayList<Video> cachedTempFeeds = new ArrayList<>(tempCachedFeeds.size());
            for (Object item : tempCachedFeeds) {
                if (item instanceof Video) {
                    cachedTempFeeds.add((Video) item);
                } else {
                    ++otherCount;
                }
            }
            mTempCachedFeeds = new SoftReference<ArrayList<Video>>(cachedTempFeeds);
        }
        mTempCachedFeedReadPosition = position;
        return otherCount;
    }

    public ArrayList<Video> getTempCachedFeeds() {
        return mTempCachedFeeds != null? mTempCachedFeeds.get() : null;
    }

    public int getTempCachedFeedReadPosition() {
        return mTempCachedFeedReadPosition;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so getAppContext is not usable yet and base is used.
        super.attachBaseContext(base);
        // Only on VMs without native multidex: the main process runs the custom loader on its
        // first open after install and MultiDex.install otherwise; the ":multi_dex" process
        // installs nothing here, and any other process calls MultiDex.install.
        if (!MultiDexLoader.isVMMultiDexCapable()) {
            if (isInGivenProcess(base, base.getPackageName())) {
                if (MultiDexLoader.firstOpenAfterInstall(base)) {
                    MultiDexLoader.loadMultiDex(base);
                } else {
                    MultiDex.install(base);
                }
            } else if (!isInGivenProcess(base, base.getPackageName() + ":multi_dex")) {
                MultiDex.install(base);
            }
        }
    }
}
