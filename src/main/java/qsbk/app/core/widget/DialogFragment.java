package qsbk.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Shows the dialog of a {@link Builder} and keeps it across the host's lifecycle.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Makes the dialog and hears its buttons.
     */
    public interface Builder {
        /**
         * The dialog to show; its buttons report to the builder with fragment.
         */
        Dialog build(Context context, DialogFragment fragment);

        boolean isCancelable();
    }

    private Builder mBuilder;

    public static DialogFragment newInstance(Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    /**
     * Shows builder's dialog in activity under tag (null for none).
     */
    public static DialogFragment show(FragmentActivity activity, Builder builder, String tag) {
        DialogFragment fragment = newInstance(builder);
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        } else {
            fragment.show(manager, tag);
        }
        return fragment;
    }

    /**
     * Dismisses the dialog shown in activity under tag, if any.
     */
    public static void hide(FragmentActivity activity, String tag) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBuilder == null) {
            // restored without its builder (the process was recreated): nothing to show
            setShowsDialog(false);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            setCancelable(mBuilder.isCancelable());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mBuilder == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return mBuilder.build(requireContext(), this);
    }
}
