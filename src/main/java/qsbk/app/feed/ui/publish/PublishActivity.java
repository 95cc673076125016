/*
 * Base compose screen for a feed post, with a text field capped at TEXT_LIMIT characters, an
 * optional topic, a location lookup and a draft kept in PreferenceStore. PublishVideoActivity and
 * PublishImageActivity supply the media part through getPublishTypeContentId, isPublishFeedEmpty,
 * getPublishFeed/setPublishFeed, toPickerContent and onSendBtnClicked. The defaults here report no
 * media, so the send button stays disabled. initView inflates the media layout and wires the
 * listeners. initData then requests a location, applies an incoming topic and restores the draft,
 * which may redirect to the saved media type's route. Switching type or leaving either saves,
 * deletes or forwards the text and topic, then finishes the screen.
 */
package qsbk.app.feed.ui.publish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.location.LocationCache;
import qsbk.app.core.location.LocationCallback;
import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.location.LocationManager2;
import qsbk.app.core.location.LocationProvider;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ReviewChecker;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.DialogBuilder.ConfirmDialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Topic;

@Route(path = "/feed/publish", extras = 1)
public class PublishActivity extends BaseActivity implements View.OnClickListener, LocationCallback {

    @Override
    public void finish() {
        // Every finish path, including the dialog actions and toPublishType, goes through here, so
        // no exit animation is ever played.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The counter uses the trimmed length, so "  hi " shows "2/200". Sending needs both non-blank
     * text and non-empty media, which means it stays disabled while isPublishFeedEmpty returns
     * true as it does here.
     */
    protected void setSendBtnEnabled() {
        String data = getPublishContent();
        tvTextCount.setText(String.format("%d/%d", data.length(), TEXT_LIMIT));
        btnSend.setEnabled(!TextUtils.isEmpty(data) && !isPublishFeedEmpty());
    }

    protected boolean isPublishFeedEmpty() {
        // The default reports that no media is attached, so a base screen can never enable
        // sending.
        return true;
    }

    public Object getPublishFeed() {
        // Returning null makes onSaveDraft remove any stored media data.
        return null;
    }

    public void setPublishFeed(String data) {

    }


    /**
     * Trimmed text is what the counter, the draft, validation and the forwarded "content" extra
     * all use.
     */
    public String getPublishContent() {
        return etContent.getText().toString().trim();
    }


    /**
     * Restores in this order: redirect by draft type, then text, then media. Text from the
     * launching intent wins over saved draft text. If no media data was saved, the media picker is
     * opened instead.
     */
    private void onRestoreDraft() {
        String draftType = PreferenceStore.instance().getString("feed_draft_type", null);
        // The redirect happens only when no media layout is provided (content id 0), as in this
        // class. A screen that inflates its own layout therefore does not bounce again. The early
        // return skips the text and media restore because the target screen does it.
        if (!TextUtils.isEmpty(draftType) && getPublishTypeContentId() == 0) {
            toPublishType(draftType);
            return;
        }
        String content = null;
        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
        }
        if (TextUtils.isEmpty(content)) {
            content = PreferenceStore.instance().getString("feed_draft_content", null);
        }
        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content);
            // Moves the cursor to the end of the restored text.
            etContent.setSelection(content.length());
        }

        String draftData = PreferenceStore.instance().getString("feed_draft_data", null);
        if (!TextUtils.isEmpty(draftData)) {
            // The stored JSON string is handed back as is, and subclasses decide how to parse it.
            setPublishFeed(draftData);
            setSendBtnEnabled();
        } else {
            toPickerContent();
        }
    }

    /**
     * The draft type comes from the runtime class. Any class other than the two media screens
     * stores null, so a later restore does not redirect.
     */
    protected void onSaveDraft() {
        String draftType = null;
        if (this instanceof PublishVideoActivity) {
            draftType = "/feed/publish/video";
        } else if (this instanceof PublishImageActivity) {
            draftType = "/feed/publish/image";
        }
        PreferenceStore.instance().putString("feed_draft_type", draftType);
        PreferenceStore.instance().putString("feed_draft_content", getPublishContent());
        Object obj = getPublishFeed();
        if (obj != null) {
            // Media is serialized with Gson so that setPublishFeed can later rebuild it from the
            // same string.
            String data = AppHelper.getGson().toJson(obj);
            PreferenceStore.instance().putString("feed_draft_data", data);
        } else {
            PreferenceStore.instance().removeKey("feed_draft_data");
        }
    }

    /**
     * All three keys are cleared together so that a partial draft can never be restored.
     */
    protected void onDeleteDraft() {
        PreferenceStore.instance().removeKey("feed_draft_type");
        PreferenceStore.instance().removeKey("feed_draft_content");
        PreferenceStore.instance().removeKey("feed_draft_data");
    }

    /**
     * 获取图文类型的contentView
     */
    protected int getPublishTypeContentId() {
        return 0;
    }

    /**
     * Both branches hide the location text and its divider. When a location exists, the city is
     * still written into the hidden text view.
     */
    private void onUpdateLocation() {
        if (mLocation != null) {
            tvLocation.setText(mLocation.city);
            tvLocation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvLocation, View.GONE);
            View lineLocation = findViewById(R.id.line_location);
            lineLocation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lineLocation, View.GONE);
        } else {
            tvLocation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvLocation, View.GONE);
            View lineLocation = findViewById(R.id.line_location);
            lineLocation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lineLocation, View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }


    /**
     * Filled either by a successful onLocation callback or by the last saved location after
     * repeated failures.
     */
    protected LocationInfo mLocation;
    /**
     * Counts failed location results. It is reset to 0 once it reaches 2 and the fallback has been
     * tried.
     */
    private int mFetchLocationFailedCount;
    private EditText etContent;
    private TextView tvTextCount;
    protected TextView btnSend;
    private TextView tvLocation;
    private TextView tvTopic;
    private ImageView ivTopicDelete;
    private LocationProvider mLocationManager;

    /**
     * Matched in onActivityResult to recognise the topic picker's result.
     */
    private final int REQUEST_CODE_ADD_TOPIC = 10000;
    /**
     * Enforced on input by a LengthFilter in initView and checked again in checkPublishContent.
     */
    private final int TEXT_LIMIT = 200;
    /**
     * Null means no topic. The value is forwarded when switching media type.
     */
    protected Topic mTopic = null;

    @Override
    protected void initView() {
        setTitle(getString(R.string.live_share_publish));
        setOnUpClickListener(this);
        ViewStub stubPublishType = findViewById(R.id.stub_publish_type);
        // Inflation only happens for a positive layout id. Once inflated, a ViewStub leaves the
        // hierarchy, so a second lookup would return null, which the null check guards against.
        if (stubPublishType != null && getPublishTypeContentId() > 0) {
            stubPublishType.setLayoutResource(getPublishTypeContentId());
            stubPublishType.inflate();
        }

        // Input beyond 200 characters is rejected, and pasted text is cut at the limit.
        InputFilter inputFilter = new InputFilter.LengthFilter(TEXT_LIMIT);

        etContent = findViewById(R.id.et_content);
        etContent.setFilters(new InputFilter[]{inputFilter});
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit refreshes the counter and the send button state.
                setSendBtnEnabled();
            }
        });
        tvTextCount = findViewById(R.id.tv_text_count);
        btnSend = findViewById(R.id.tv_action);
        btnSend.setText(R.string.feed_publish);
        btnSend.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(btnSend, View.VISIBLE);
        btnSend.setOnClickListener(this);

        tvLocation = findViewById(R.id.tv_location);
        tvTopic = findViewById(R.id.tv_topic);
        tvTopic.setOnClickListener(this);
        ivTopicDelete = findViewById(R.id.iv_topic_delete);
        ivTopicDelete.setOnClickListener(this);

        findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                PublishActivity activity = PublishActivity.this;
                // On the video screen itself the button just reopens the picker. From any other
                // screen it goes through the type-switch confirmation.
                if (!(activity instanceof PublishVideoActivity)) {
                    activity.showChangeFeedTypeConfirmDialog("/feed/publish/video");
                } else {
                    activity.toPickerContent();
                }
            }
        });
        findViewById(R.id.btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                PublishActivity activity = PublishActivity.this;
                // Same rule as the video button, for the image screen.
                if (!(activity instanceof PublishImageActivity)) {
                    activity.showChangeFeedTypeConfirmDialog("/feed/publish/image");
                } else {
                    activity.toPickerContent();
                }
            }
        });
    }


    protected void showChangeFeedTypeConfirmDialog(final String draftType) {
        // The draft is deleted before any confirmation, so even cancelling the dialog leaves no
        // saved draft behind.
        onDeleteDraft();
        // With no media attached there is nothing to lose, so the switch happens at once.
        // Otherwise the user must confirm that the previous content will be replaced.
        if (isPublishFeedEmpty()) {
            toPublishType(draftType);
        } else {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    toPublishType(draftType);
                }
            };
            builder.message("添加后之前内容将被替换")
                    .negativeAction(getString(R.string.setting_cancel))
                    .positiveAction(getString(R.string.setting_confirm))
                    .setCancelable(false);
            AppHelper.showDialogFragment(getActivity(), builder);
        }
    }

    @Override
    protected void initData() {
        // The location request starts first so that it can run while the rest of the screen is set
        // up.
        requestLocation();
        // In review mode the topic row and its divider are hidden and any incoming topic is
        // ignored.
        if (ReviewChecker.isInReview) {
            View lineTopic = findViewById(R.id.line_topic);
            lineTopic.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lineTopic, View.GONE);
            View flTopic = findViewById(R.id.fl_topic);
            flTopic.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(flTopic, View.GONE);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Topic topic = (Topic) intent.getSerializableExtra("topic");
                setTopic(topic);
            }
        }

        // This must run after setTopic, because a redirect in onRestoreDraft forwards mTopic to
        // the next screen.
        onRestoreDraft();
    }

    protected void toPickerContent() {

    }

    /**
     * Returns true when the text is too long, showing a toast; true therefore means the content is
     * invalid.
     */
    public boolean checkPublishContent() {
        if (getPublishContent().length() > TEXT_LIMIT) {
            ToastUtils.Short(R.string.comment_error_length_limit);
            return true;
        }
        return false;
    }

    /**
     * Passes the trimmed text and the current topic (possibly null) to the route. The new screen
     * reads "content" in onRestoreDraft. Finishing afterwards leaves only one compose screen open.
     */
    private void toPublishType(String scheme) {
        ARouter
                .getInstance()
                .build(scheme)
                .withSerializable("content", getPublishContent())
                .withSerializable("topic", mTopic)
                .withTransition(0, 0)
                .navigation();
        finish();
    }

    @Override
    public void onBackPressed() {
        // With neither text nor media the draft is discarded silently. Otherwise the user chooses
        // between keeping it (onSaveDraft) and discarding it (onDeleteDraft), and both choices
        // finish the screen.
        if (TextUtils.isEmpty(getPublishContent()) && isPublishFeedEmpty()) {
            onDeleteDraft();
            super.onBackPressed();
        } else {
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    onSaveDraft();
                    finish();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                    onDeleteDraft();
                    finish();
                }
            };
            builder.message("保留此次编辑？");
            builder.negativeAction("不保留");
            builder.positiveAction("保留");
            AppHelper.showDialogFragment(getActivity(), builder);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        com.bytedance.applog.q3.a_2.onClick(view);
        VdsAgent.onClick(this, view);
        // The up arrow behaves like back, so the keep or discard prompt applies there too.
        int id = view.getId();
        if (id == R.id.iv_up) {
            onBackPressed();
        } else if (id == R.id.tv_action) {
            onSendBtnClicked();
        } else if (id == R.id.tv_topic) {
            startActivityForResult(new Intent(getActivity(), PublishAddTopicActivity.class), REQUEST_CODE_ADD_TOPIC);
        } else if (id == R.id.iv_topic_delete) {
            // Clearing the topic restores the grey placeholder look and hides the delete icon.
            tvTopic.setText(R.string.feed_add_topic);
            tvTopic.setTextColor(Color.parseColor("#909090"));
            tvTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_publish_ic_topic, 0, 0, 0);
            ivTopicDelete.setVisibility(View.GONE);
            mTopic = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A topic is applied only for the picker's request code with RESULT_OK and non-null data.
        if (requestCode == REQUEST_CODE_ADD_TOPIC && resultCode == RESULT_OK) {
            if (data != null) {
                Topic topic = (Topic) data.getSerializableExtra("topic");
                setTopic(topic);
            }
        }
        // The send state is recomputed after every result, not only after a topic pick.
        setSendBtnEnabled();
    }

    private void setTopic(Topic topic) {
        // A null topic keeps whatever topic was set before. A non-null one is stored and
        // highlighted.
        if (topic != null) {
            mTopic = topic;
            ivTopicDelete.setVisibility(View.VISIBLE);
            tvTopic.setText(topic.title);
            tvTopic.setTextColor(Color.parseColor("#55BDFB"));
            tvTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_publish_ic_topic_selected, 0, 0, 0);
        }
    }

    protected void onSendBtnClicked() {
        // Default behaviour when no media type is chosen: it only prompts the user to pick one.
        ToastUtils.Short("请选择图文类型");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background together with Slidr allows swipe-to-dismiss from the
        // screen edge.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }

    private void requestLocation() {
        // Only the first call creates the manager and starts a request; later calls do nothing.
        if (mLocationManager == null) {
            mLocationManager = LocationManager2.instance().getLastLocationManager();
            mLocationManager.getLocation(this);
        }
    }

    @Override
    public void onLocation(int resultCode, double latitude, double longitude, String province, String district, String city) {
        // any code other than these means the location request failed
        if (resultCode != 61 && resultCode != 65 && resultCode != 66 && resultCode != 68 && resultCode != 161 && resultCode != 0) {
            // The first failure retries at once. If that retry call returns 6, one more request is
            // scheduled 2 s later on the location view's handler. The second failure resets the
            // count and falls back to the last saved location, if one exists. For example, fail
            // makes the count 1 and retries; fail again makes it 2, resets it to 0 and applies the
            // fallback.
            mFetchLocationFailedCount++;
            if (mFetchLocationFailedCount >= 2) {
                mFetchLocationFailedCount = 0;
                LocationInfo info = LocationManager2.getLastSavedLocation(true);
                if (info != null) {
                    mLocation = info;
                    onUpdateLocation();
                }
            } else {
                int ret = mLocationManager.getLocation(this);
                Logger.d("ret:" + ret);
                if (ret == 6) {
                    tvLocation.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLocationManager.getLocation(PublishActivity.this);
                        }
                    }, 2000);
                }
            }
        } else {
            if (mLocation == null) {
                // The existing object is reused so that earlier references to mLocation see the
                // new values.
                mLocation = new LocationInfo();
            }
            mLocation.latitude = latitude;
            mLocation.longitude = longitude;
            mLocation.province = province;
            mLocation.city = city;
            mLocation.code = resultCode;
            mLocation.district = district;
            onUpdateLocation();

            // After a success the callback is unregistered and the result is cached. Only codes
            // 161 and 0 are also persisted as the last saved location.
            mLocationManager.remove(this);
            LocationCache.getInstance().setLocation(mLocation);
            if (resultCode == 161 || resultCode == 0) {
                LocationManager2.saveLastLocationToLocal(mLocation);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the location row each time the screen returns to the foreground.
        onUpdateLocation();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback so that no location result reaches a destroyed activity.
        if (mLocationManager != null) {
            mLocationManager.remove(this);
        }
        super.onDestroy();
    }

    protected void checkRealNameVerify(int errorCode, String errorMessage) {
        // Only error code -1717 is handled, by showing the server's message with bind-now and
        // bind-later actions; all other codes are ignored.
        if (errorCode == -1717) {
            ConfirmDialogBuilder build = new ConfirmDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    AppHelper.getInstance().getUserInfoProvider()
                            .toMobileBind(PublishActivity.this.getActivity(), 2);
                }
            };
            build.message(errorMessage)
                    .positiveAction(getString(R.string.bind_now))
                    .negativeAction(getString(R.string.bind_later));

            AppHelper.showDialogFragment(PublishActivity.this, build);
        }
    }
}
