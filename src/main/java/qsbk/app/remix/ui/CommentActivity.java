/*
 * Shows the comment thread of one video passed in the intent under "article" and lets the user
 * post, reply, delete or report comments. The first page is fetched right after creation; later
 * pages are fetched with the id of the last loaded comment as a cursor, triggered either by
 * scrolling down near the end or by the refresh layout. mComments is the list the adapter
 * displays, so every change to it is paired with a notify call. A reply target (mReplyTo,
 * mRefComment) set by tapping a row decides both the request params and which draft slot the input
 * box reads and writes. Leaving the page, by back press, slide or fling, hands the updated comment
 * and vote counts back through the activity result.
 */
package qsbk.app.remix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseBlurActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Comment;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.adapter.CommentAdapter;
import qsbk.app.remix.ui.widget.CommentOperationDialog;

/**
 * Receives row clicks and long clicks from CommentAdapter and retry clicks from the empty
 * placeholder view.
 */
public class CommentActivity extends BaseBlurActivity
        implements CommentAdapter.OnItemClickListener, EmptyPlaceholderView.OnEmptyClickListener {
    /**
     * The same list instance is handed to CommentAdapter in initData, so edits here show on screen
     * only after the matching notify call.
     */
    private ArrayList<Comment> mComments = new ArrayList<>();

    private CommentAdapter mCommentAdapter;
    private RecyclerView mCommentList;
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True while a page request is in flight; the scroll and refresh listeners check it so that no
     * second request starts before onFinished clears it.
     */
    private boolean onLoading = false;
    /**
     * Cleared when a page comes back empty or a page request fails, which stops scroll-triggered
     * loading.
     */
    private boolean hasMore = true;
    private Button mBtnSend;
    private Video mVideo;
    private EmptyPlaceholderView mEmpty;
    private GestureDetector mGestureDetector;
    private CommonEditText mCommentET;
    private boolean mIsAuthor = false;
    private RelativeLayout llComment;
    /**
     * User being replied to, with mRefComment as the comment replied to; both null means a
     * top-level comment.
     */
    private User mReplyTo = null;
    private Comment mRefComment = null;
    private final String DRAFT = "draft";
    /**
     * Unsent text, keyed by the reply target's name, or by DRAFT for a top-level comment, so
     * switching targets keeps each half-written text apart.
     */
    private Map<String, String> mDrafts = new HashMap<>();
    private CommentOperationDialog mCommentOperationDialog;
    /**
     * Paging cursor sent as last_id; 0 asks for the first page and makes onLoad replace the whole
     * list.
     */
    private long mLast = 0;

    /**
     * Slide-to-close settings for a drag from the top edge; the only listener callback with work
     * in it is the close one.
     */
    private SlidrConfig config = AppNavigator.getSlidrConfigBuilder()
            .position(SlidrPosition.TOP)
            .sensitivity(1f)
            .scrimColor(Color.TRANSPARENT)
            .scrimStartAlpha(0f)
            .listener(new SlidrListener() {
                @Override
                public void onSlideStateChanged(int state) {

                }

                @Override
                public void onSlideChange(float percent) {

                }

                @Override
                public void onSlideOpened() {

                }

                @Override
                public void onSlideClosed() {
                    // Routed through onBackPressed so that a slide close also returns the counts
                    // as the result.
                    CommentActivity.this.onBackPressed();
                }
            })
            .build();
    private SlidrInterface slidrInterface;

    /**
     * Saves the current box text under the active reply target's key, replacing any earlier draft
     * for that key.
     */
    private void addDraft() {
        String name = mReplyTo == null ? DRAFT : mReplyTo.name;
        mDrafts.put(name, mCommentET.getText().toString());
    }

    /**
     * Posts the box text as a new comment or reply. The send button stays unclickable from the
     * moment of sending until onFinished, which blocks double submits.
     */
    private void comment() {
        if (!AccountManager.getInstance().isLogin()) {
            AppNavigator.toLogin(getActivity());
            return;
        }

        // Trimmed, so text made only of spaces counts as empty and is refused with a snackbar.
        final String content = mCommentET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showSnackbar(getString(R.string.comment_empty));
            hideInputBox();
            return;
        }

        mBtnSend.setClickable(false);

        // The video id fills the format slot of the comment URL.
        String url = String.format(ApiUrls.COMMENT, mVideo.id);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("content", content);
                // A top-level comment sends "0" for both ref_id and reply_to.
                params.put("ref_id", mRefComment != null ? mRefComment.id + "" : "0");
                params.put("reply_to", mReplyTo != null ? mReplyTo.id + "" : "0");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The inserted comment uses the trimmed text that was sent, not the box.
                mCommentET.setText("");
                hideInputBox();

                // The new row is built locally from the response id and the sent text rather than
                // reloaded, with the current user as author and the current time.
                Comment c = new Comment();
                c.id = response.parent.optLong("id");
                c.content = content;
                c.created_at = System.currentTimeMillis();
                c.author = AccountManager.getInstance().getUser();
                // Read before deleteDraft below, which sets mReplyTo to null.
                c.reply_to = mReplyTo;
                if (mComments == null) {
                    mComments = new ArrayList<>();
                }

                // Inserted at the top and the list scrolled there so the user sees their comment;
                // every row after it is also marked changed.
                mComments.add(0, c);
                mCommentAdapter.notifyItemInserted(0);
                mCommentAdapter.notifyItemRangeChanged(0, mComments.size());
                mCommentList.scrollToPosition(0);

                // The server's counts replace the local ones and the title is redrawn from
                // comment_count.
                mVideo.vote_count = response.getSimpleDataInt("vote_count");
                mVideo.comment_count = response.getSimpleDataInt("comment_count");
                setTitle(getString(R.string.comment_title, mVideo.comment_count));

                // Runs after the text was cleared and hideInputBox saved an empty draft, so the
                // draft entry for the target is removed and the reply target reset to top-level.
                deleteDraft();
                mCommentET.setHint(getString(R.string.comment_hint));
            }

            @Override
            public void onFailed(int code, String err_msg) {
                showSnackbar(getString(R.string.comment_fail) + ": " + err_msg);
                // The account has to bind a mobile number before commenting
                if (code == -1511) {
                    DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                        }

                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            AppHelper.getInstance().getUserInfoProvider().toMobileBind(CommentActivity.this);
                        }
                    };
                    builder.message(err_msg).
                            positiveAction(getString(R.string.bind_now)).negativeAction(getString(R
                            .string.bind_later));

                    AppHelper.showDialogFragment(CommentActivity.this, builder);
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the button is always made clickable again.
                mBtnSend.setClickable(true);
            }
        }, "comment", true);

        // Runs as soon as the request is queued, saving the current text as a draft and hiding the
        // keyboard without waiting for the reply.
        hideInputBox();
    }

    /**
     * Deletes the comment at position after confirmation; out-of-range positions are ignored.
     */
    private void deleteComment(final int position) {
        if (position >= mComments.size() || position < 0) {
            return;
        }

        String url = String.format(ApiUrls.DELETE_MY_COMMENT, mVideo.id, mComments.get(position).id);

        // The row is removed and the count lowered before the request is sent. A failed request
        // puts the row back.
        final Comment removed = mComments.get(position);
        removeComment(position);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                // An HTTP success can still carry a nonzero err; that case shows the code and
                // message and puts the row back like a failure.
                int err = response.getSimpleDataInt("err");
                if (0 == err) {
                    ToastUtils.Short(getString(R.string.comment_delete_success));
                } else {
                    ToastUtils.Short(err + response.getSimpleDataStr("err_msg"));
                    restoreComment(position, removed);
                }
            }

            @Override
            public void onFailed(int code, String err_msg) {
                restoreComment(position, removed);
            }
        });

    }

    /**
     * Undoes removeComment: reinserts the row and raises the count again. The index is capped at
     * the list size, so if the list shrank meanwhile, say position 8 with only 5 rows left, the
     * row goes to index 5 at the end.
     */
    private void restoreComment(int position, Comment comment) {
        int at = Math.min(position, mComments.size());
        mComments.add(at, comment);
        mCommentAdapter.notifyItemInserted(at);
        mCommentAdapter.notifyItemRangeChanged(at, mComments.size() - at);
        mVideo.comment_count++;
        setTitle(getString(R.string.comment_title, mVideo.comment_count));
    }

    /**
     * Must run before the reply target is reset, because the draft key is taken from
     * mReplyTo.name.
     */
    private void deleteDraft() {
        String name = mReplyTo == null ? DRAFT : mReplyTo.name;
        mDrafts.remove(name);
        mReplyTo = null;
        mRefComment = null;
    }

    /**
     * Loads the next page only when the view is near the end. Example: 6 rows on screen, first
     * visible at 20, 28 items total; 6 + 20 = 26 >= 28 - 3 = 25, so a page is fetched. Otherwise
     * the refresh spinner is just stopped.
     */
    private void doLoadMore() {
        if (mLinearLayoutManager.getChildCount() + mLinearLayoutManager.findFirstVisibleItemPosition()
                >= mLinearLayoutManager.getItemCount() - 3) {
            // The cursor is taken from the last row at call time, so the next page starts after
            // what is already shown.
            mLast = getLastCommentId();
            onLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @NonNull
    private long getLastCommentId() {
        // An empty list yields 0, which makes onLoad fetch the first page again.
        long last = 0;
        if (mComments.size() > 0) {
            Comment c = mComments.get(mComments.size() - 1);
            last = c.id;
        }
        return last;
    }

    /**
     * Saves a draft first, so closing the keyboard never loses typed text.
     */
    private void hideInputBox() {
        addDraft();
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Fetches one page for mVideo starting after mLast; does nothing if no video was loaded.
     */
    private void onLoad() {
        if (mVideo == null) {
            return;
        }
        onLoading = true;
        String url = String.format(ApiUrls.COMMENTS, mVideo.id);
        RequestManager.getInstance().get(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("last_id", mLast + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // First page: the list is cleared, which also drops the blank placeholder rows
                // from initData, and the title and vote count are taken from the response.
                if (0 == mLast) {
                    mComments.clear();
                    mVideo.comment_count = Integer.parseInt(response.getSimpleDataStr("total"));
                    setTitle(getString(R.string.comment_title, mVideo.comment_count));
                    mVideo.vote_count = response.getSimpleDataInt("vote_count");
                }

                List<Comment> items = response.getListResponse("comments", new TypeToken<List<Comment>>() {
                });
                // An empty or missing page ends paging; the "no more" toast appears only when the
                // user pulled the refresh layout.
                hasMore = items != null && items.size() > 0;
                if (hasMore) {
                    mComments.addAll(items);
                } else if (mSwipeRefreshLayout.isRefreshing()) {
                    ToastUtils.Short(getString(R.string.no_more_content));
                }
                if (mCommentAdapter != null) {
                    mCommentAdapter.notifyDataSetChanged();
                }

                // The placeholder shows the empty-comments state when nothing is left to show, and
                // is hidden otherwise.
                if (mComments == null || mComments.isEmpty()) {
                    mEmpty.setEmptyContent(R.drawable.ic_comment_empty, R.string.no_comment);
                } else {
                    mEmpty.hide();
                }
            }

            @Override
            public void onFailed(int code, String err_msg) {
                // A failed first page also clears the placeholder rows so they are not shown as
                // comments.
                if (0 == mLast) {
                    mComments.clear();
                    if (mCommentAdapter != null) {
                        mCommentAdapter.notifyDataSetChanged();
                    }
                }
                // With nothing to show, the error view offers a retry through onEmptyClick and
                // pulling is disabled; with rows present, pulling stays enabled.
                if (mComments.isEmpty()) {
                    mEmpty.showError(CommentActivity.this, code, CommentActivity.this);
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setEnabled(true);
                }

                // Stops scroll-triggered paging after any failure.
                hasMore = false;
            }

            @Override
            public void onFinished() {
                // Called after success or failure, so the loading guard and the spinner are always
                // reset.
                onLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Drops the row at position, refreshes the rows shifted up behind it, and lowers the count
     * shown in the title by one.
     */
    private void removeComment(int position) {
        mComments.remove(position);
        mCommentAdapter.notifyItemRemoved(position);
        mCommentAdapter.notifyItemRangeChanged(position, mComments.size() - position);
        mVideo.comment_count--;
        setTitle(getString(R.string.comment_title, mVideo.comment_count));
    }

    /**
     * Sends a report for the comment at commentPosition with the chosen type, plus the video's
     * tag, its author, and the current user as informer.
     */
    private void reportComment(final int commentPosition, final int reportType) {
        Comment mComment = mComments.get(commentPosition);
        String url = String.format(ApiUrls.REPORT_COMMENT, mComment.pic_id, mComment.id);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag_id", Long.toString(mVideo.tag_id));
                params.put("creator_id", Long.toString(mVideo.author.id));
                params.put("informer_id", Long.toString(AccountManager.getInstance().getUserId()));
                params.put("type", Integer.toString(reportType));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse br) {
                showSnackbar(getString(R.string.share_report_success));
                // A successful report hides the comment locally and lowers the count the same way
                // a delete does.
                removeComment(commentPosition);
            }
        });
    }

    /**
     * Locks the slide-to-close while the list can still scroll up, so a downward drag scrolls the
     * comments instead of closing the page; at the top it is unlocked again.
     */
    private void setSlidrConfig() {
        if (mCommentList.canScrollVertically(-1)) {
            slidrInterface.lock();
        } else {
            slidrInterface.unlock();
        }
    }

    /**
     * Author-only menu for a tapped row: reply sets the reply target and opens the box, delete
     * asks for confirmation first.
     */
    private void showBottomSheet(final int position) {
        mCommentOperationDialog = new CommentOperationDialog(this);
        mCommentOperationDialog.setReplyListener(new BaseDialog.ClickCallback() {
            @Override
            public void click() {
                mRefComment = mComments.get(position);
                mReplyTo = mRefComment.author;
                showInputBox(mReplyTo.name);
            }
        });
        mCommentOperationDialog.setDeleteListener(new BaseDialog.ClickCallback() {
            @Override
            public void click() {
                showDeleteCommentDialog(position);
            }
        });
        mCommentOperationDialog.show();
    }

    /**
     * Confirmation dialog; only the positive button reaches deleteComment.
     */
    private void showDeleteCommentDialog(final int position) {
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                deleteComment(position);
                super.onPositiveActionClicked(fragment);
            }
        };

        builder
                .message(getString(R.string.comment_delete_warning))
                .positiveAction(getString(R.string.comment_confirm))
                .negativeAction(getString(R.string.comment_cancel));
        AppHelper.showDialogFragment(this, builder);
    }

    /**
     * Opens the input box for a reply to author, or for a top-level comment when author is null or
     * empty. The box is cleared first, then it either shows the plain hint, shows a reply hint
     * built from the reply text and the name when that name has no saved draft, or restores the
     * saved draft text.
     */
    private void showInputBox(@Nullable String author) {
        String name = TextUtils.isEmpty(author) ? DRAFT : author;
        mCommentET.setText("");
        // Only the top-level key takes this branch.
        if (name.equals(DRAFT) && TextUtils.isEmpty(mDrafts.get(DRAFT))) {
            mCommentET.setHint(getString(R.string.comment_hint));
        } else if (!mDrafts.containsKey(name)) {
            mCommentET.setHint(getString(R.string.comment_detail_reply) + " " + name + ": ");
        } else {
            mCommentET.setText(mDrafts.get(name));
        }

        // Focus is forced onto the field so the keyboard that follows types into it.
        mCommentET.setFocusable(true);
        mCommentET.setFocusableInTouchMode(true);
        mCommentET.requestFocus();
        // On the author path, which comes from the operation dialog, the keyboard is shown after
        // 500 ms; otherwise it is toggled at once.
        if (mIsAuthor) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftInput(CommentActivity.this);
                }
            }, 500);
        } else {
            KeyboardUtils.toggleSoftInput(this);
        }
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideo = (Video) intent.getSerializableExtra("article");
        }
        // Without a video and its author the page cannot load or tell who the author is, so it
        // closes at once.
        if (mVideo == null || mVideo.author == null) {
            finish();
            return;
        }
        // Decides whether a row tap opens the operation menu (own video) or goes straight to
        // replying.
        mIsAuthor = mVideo.author.isMe();

        mSwipeRefreshLayout.setOnChildScrollCallback(new SwipeRefreshLayoutBoth.ChildScrollCallback() {
            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return parent.canScrollVertically(child, 1);
            }

            // Reporting that the list can always scroll up keeps a pull at the top from starting a
            // refresh, so pulling is effectively only at the bottom.
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return true;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // The refresh gesture pages only when no load is running; doLoadMore may still
                // just stop the spinner if the end is not near.
                if (!onLoading) {
                    doLoadMore();
                }
            }
        });

        // Empty placeholder rows until the first page arrives
        int initSize = mVideo.comment_count >= 10 ? 10 : mVideo.comment_count;
        // Shows up to 10 blank rows, or comment_count rows if fewer, e.g. 4 for a count of 4; the
        // first page replaces them.
        for (int i = 0; i < initSize; i++) {
            mComments.add(new Comment());
        }
        setTitle(getString(R.string.comment_title, mVideo.comment_count));

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The video author's id is passed so the adapter can treat that user's comments apart, and
        // the shared mComments list becomes the displayed data.
        mCommentAdapter = new CommentAdapter(this, mVideo.author.id, mComments);
        mCommentAdapter.setOnItemClickLitener(this);
        mCommentList.setAdapter(mCommentAdapter);
        mCommentList.setHasFixedSize(true);
        mCommentList.setItemAnimator(new DefaultItemAnimator());
        mCommentList.setLayoutManager(mLinearLayoutManager);
        mCommentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Lock state is rechecked only once scrolling stops, when the list's top position
                // is settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setSlidrConfig();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can trigger paging, and only while a page may still
                // exist and none is loading.
                if (!onLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });

        mCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while the box holds at least one character.
                mBtnSend.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mCommentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Hides the placeholder while typing so it does not cover the input area.
                    mEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Shows a count of 0 until initData sets the real count.
        setTitle(getString(R.string.comment_title, 0));

        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mCommentList = findViewById(R.id.recyclerview);
        mCommentET = findViewById(R.id.comment);
        InputFilter[] fs = new InputFilter[1];
        // Caps a comment at 120 characters, with the too-long message for input past that.
        fs[0] = new MaxLengthFilter(120, R.string.comment_too_long);
        mCommentET.setFilters(fs);

        mBtnSend = findViewById(R.id.send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });
        // Pushes the send button down by the status bar height when the layout is drawn under a
        // transparent status bar.
        if (AppHelper.isSupportForTransparentStatusBar()) {
            ((ViewGroup.MarginLayoutParams) mBtnSend.getLayoutParams()).topMargin +=
                    ScreenUtils.getStatusBarHeight();
        }
        mEmpty = findViewById(R.id.empty);
        llComment = findViewById(R.id.ll_comment);

        // Keeps the comment bar above the soft keyboard by setting its bottom margin to the
        // keyboard height, and switches the navigation bar transparency with the keyboard state.
        KeyboardUtils.build().setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean isKeyboardHidden) {
                ScreenUtils.setTransparentNavigationBar(getActivity(), isKeyboardHidden);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llComment.getLayoutParams();
                lp.bottomMargin = keyboardHeight;
                llComment.setLayoutParams(lp);
            }

            @Override
            public void onNavigationBarChanged(int navBarHeight) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llComment.getLayoutParams();
                // Adjusts the bar's current margin by the difference between the navigation hide
                // height and the previous keyboard height, both values supplied by the base class.
                lp.bottomMargin += getNavigationHideHeight() - getPreviousKeyboardHeight();
                llComment.setLayoutParams(lp);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns the possibly changed comment and vote counts to the caller with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("commentCount", mVideo.comment_count);
        intent.putExtra("voteCount", mVideo.vote_count);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Attached after super.onCreate, since it needs the activity's window.
        slidrInterface = Slidr.attach(getActivity(), config);

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }

                // A downward fling of more than 200px closes the page
                if (e2.getRawY() - e1.getRawY() > 200) {
                    onBackPressed();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        // Posted rather than called directly so the first load starts after onCreate, including
        // the initData setup, has finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void onEmptyClick(View view) {
        mEmpty.setVisibility(View.GONE);
        onLoad();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps on positions past the list end are ignored.
        if (position >= mComments.size()) {
            return;
        }
        if (mIsAuthor) {
            showBottomSheet(position);
        } else {
            mRefComment = mComments.get(position);
            mReplyTo = mRefComment.author;
            showInputBox(mReplyTo.name);
        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        // Builds a three-choice report dialog for the pressed comment, with its text in the title;
        // the first choice starts selected.
        if (mComments == null || mComments.size() == 0 || position >= mComments.size()) {
            return;
        }

        final String[] actions = {getString(R.string.comment_report_sex_violence),
                getString(R.string.comment_report_fake_ad), getString(R.string.comment_report_abuse)};

        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                if (!AccountManager.getInstance().isLogin()) {
                    AppNavigator.toLogin(CommentActivity.this);
                } else {
                    // Report types start at 1
                    reportComment(position, getSelectedIndex() + 1);
                }
                super.onPositiveActionClicked(fragment);
            }
        };

        builder.items(actions, 0)
                .title(getString(R.string.comment) + ": " + mComments.get(position).content)
                .positiveAction(getString(R.string.comment_report))
                .negativeAction(getString(R.string.comment_cancel));
        AppHelper.showDialogFragment(this, builder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity gets is also passed to the fling detector, so a downward fling
        // can close the page.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }
}
