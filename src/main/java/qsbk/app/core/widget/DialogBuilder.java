/*
 * Inflates one layout and keeps handles to its title, message, list and two buttons. Each setter
 * writes straight into those views and hides any that are left empty. Both buttons have fixed
 * click handlers that run whatever listener is stored at click time and then dismiss.
 * ConfirmDialogBuilder only records the same settings until DialogFragment asks it to build. It
 * then creates a DialogBuilder, copies the settings in, keeps the dialog to read the checked item,
 * and routes the clicks to its overridable hooks.
 */
package qsbk.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import qsbk.app.core.R;

/**
 * A plain dialog: a title, a message or a single-choice list, and up to two buttons. Each setter
 * returns the dialog, so it can be built in one chain and shown. A button without text is hidden;
 * a button click dismisses the dialog after its listener.
 *
 * <p>{@link ConfirmDialogBuilder} holds the same choices without a window and builds the dialog
 * when {@link DialogFragment} shows it; its buttons call its onPositiveActionClicked /
 * onNegativeActionClicked.
 */
public class DialogBuilder extends Dialog {

    private final View mContent;
    private final TextView mTitle;
    private final TextView mMessage;
    private final RadioGroup mItems;
    private final TextView mPositive;
    private final TextView mNegative;
    /**
     * Read only when a button is clicked, so a listener set or replaced after construction still
     * applies. While null, the button just dismisses.
     */
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public DialogBuilder(Context context, int style) {
        super(context, style);
        setContentView(R.layout.core_dialog_builder);
        mContent = findViewById(R.id.dialog_content);
        mTitle = findViewById(R.id.title);
        mMessage = findViewById(R.id.message);
        mItems = findViewById(R.id.items);
        mPositive = findViewById(R.id.positive);
        mNegative = findViewById(R.id.negative);
        // The listener runs before dismiss, so it can still read the dialog's state, such as the
        // checked list item.
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                }
                dismiss();
            }
        });
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
                dismiss();
            }
        });
        // Starting from null hides the title, the message and both buttons until a setter gives
        // them text.
        title(null);
        message(null);
        positiveAction(null);
        negativeAction(null);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so positiveAction("") hides that button just
        // as null does.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The view holding the title, message, list and buttons.
     */
    public View getContent() {
        return mContent;
    }

    public DialogBuilder title(CharSequence title) {
        setText(mTitle, title);
        return this;
    }

    public DialogBuilder message(CharSequence message) {
        setText(mMessage, message);
        return this;
    }

    public DialogBuilder positiveAction(CharSequence text) {
        setText(mPositive, text);
        return this;
    }

    public DialogBuilder negativeAction(CharSequence text) {
        setText(mNegative, text);
        return this;
    }

    public DialogBuilder positiveActionClickListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public DialogBuilder negativeActionClickListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public DialogBuilder setPositiveListener(View.OnClickListener listener) {
        return positiveActionClickListener(listener);
    }

    public DialogBuilder cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * A single-choice list in place of the message, with selectedIndex checked.
     */
    public DialogBuilder items(CharSequence[] items, int selectedIndex) {
        // Old buttons are removed first, so a second call replaces the list instead of adding to
        // it.
        mItems.removeAllViews();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                RadioButton button = new RadioButton(getContext());
                // RadioGroup.check needs a distinct id to mark a button. The button's index is
                // kept in its tag for getSelectedIndex.
                button.setId(View.generateViewId());
                button.setTag(i);
                button.setText(items[i]);
                mItems.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A selectedIndex outside 0 to length minus 1, such as -1, leaves no item checked.
                if (i == selectedIndex) {
                    mItems.check(button.getId());
                }
            }
        }
        // A null or empty array leaves no children, so the list is hidden.
        mItems.setVisibility(mItems.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The checked list item, or -1.
     */
    public int getSelectedIndex() {
        // With nothing checked the id is -1, which equals View.NO_ID, so findViewById returns null
        // and -1 is returned.
        View checked = mItems.findViewById(mItems.getCheckedRadioButtonId());
        return checked != null ? (Integer) checked.getTag() : -1;
    }

    /**
     * The choices of a confirm dialog, built into a {@link DialogBuilder} when a
     * {@link DialogFragment} shows it. Override onPositiveActionClicked / onNegativeActionClicked
     * to act on the buttons; both dismiss the dialog.
     */
    public static class ConfirmDialogBuilder implements DialogFragment.Builder {
        protected final int mStyle;
        protected Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveAction;
        private CharSequence mNegativeAction;
        private CharSequence[] mItems;
        private int mSelectedIndex = -1;
        private boolean mCancelable = true;
        /**
         * Set by build and null before it. Until then the setters only record their values.
         */
        private DialogBuilder mDialog;

        public ConfirmDialogBuilder(int style) {
            mStyle = style;
        }

        public ConfirmDialogBuilder(Context context, int style) {
            mContext = context;
            mStyle = style;
        }

        public ConfirmDialogBuilder title(CharSequence title) {
            mTitle = title;
            // Only title and message reach a dialog that is already built. Button texts, items and
            // cancelable take effect at the next build.
            if (mDialog != null) {
                mDialog.title(title);
            }
            return this;
        }

        public ConfirmDialogBuilder message(CharSequence message) {
            mMessage = message;
            if (mDialog != null) {
                mDialog.message(message);
            }
            return this;
        }

        public ConfirmDialogBuilder positiveAction(CharSequence text) {
            mPositiveAction = text;
            return this;
        }

        public ConfirmDialogBuilder negativeAction(CharSequence text) {
            mNegativeAction = text;
            return this;
        }

        public ConfirmDialogBuilder items(CharSequence[] items, int selectedIndex) {
            mItems = items;
            mSelectedIndex = selectedIndex;
            return this;
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        @Override
        public boolean isCancelable() {
            return mCancelable;
        }

        /**
         * The list item checked in the dialog (or set by items), or -1.
         */
        public int getSelectedIndex() {
            // While a built dialog has a list, the checked item is read from it and cached. The
            // value then stays available after the dialog is gone. Otherwise the index given to
            // items comes back.
            if (mDialog != null && mItems != null) {
                mSelectedIndex = mDialog.getSelectedIndex();
            }
            return mSelectedIndex;
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            // dismissAllowingStateLoss does not throw when the host's state is already saved. The
            // inner dialog also dismisses itself after the hook returns.
            fragment.dismissAllowingStateLoss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }

        @Override
        public Dialog build(Context context, final DialogFragment fragment) {
            // Replaces any context given to the constructor with the one the fragment supplies.
            mContext = context;
            final DialogBuilder dialog = new DialogBuilder(context, mStyle);
            mDialog = dialog;
            dialog.title(mTitle).message(mMessage).positiveAction(mPositiveAction).negativeAction(mNegativeAction);
            // Without items the list stays hidden, so the dialog shows only its message.
            if (mItems != null) {
                dialog.items(mItems, mSelectedIndex);
            }
            dialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the choice first caches it in mSelectedIndex, so an overriding hook
                    // can call getSelectedIndex and get the user's pick.
                    getSelectedIndex();
                    onPositiveActionClicked(fragment);
                }
            });
            dialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSelectedIndex();
                    onNegativeActionClicked(fragment);
                }
            });
            // Applies the recorded flag to this dialog. DialogFragment sets its own cancelable
            // flag from isCancelable in onCreate.
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
