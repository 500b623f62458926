/*
 * Binds the fragment_payment_result layout to typed fields: two CornerButton actions, a help text,
 * three result texts and the title subtree. inflate creates the tree and hands its root to bind.
 * bind resolves each child by ID in a fixed order and wraps ll_title in a HelpTitleBarBinding. It
 * builds the object only when all seven lookups succeed. Otherwise it stops at the first missing
 * view and throws an exception naming that view's resource ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

import androidx.viewbinding.ViewBindings;

/**
 * public static PaymentResultBinding inflate(
 * LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
 * public static PaymentResultBinding bind(View view)
 * public LinearLayoutCompat getRoot()
 */
public final class PaymentResultBinding {
    /**
     * getRoot is the only way out for this field. It is the view passed to bind, cast to
     * LinearLayoutCompat, so bind throws ClassCastException for a root of another class, but only
     * after every lookup has succeeded.
     */
    private final LinearLayoutCompat rootView;
    public final CornerButton btFinish;
    public final TextView btHelp;
    public final CornerButton btRetry;
    public final TextView tvResultAlert;
    public final TextView tvResultContent;
    public final TextView tvResultTitle;
    public final HelpTitleBarBinding titleBinding;

    private PaymentResultBinding(LinearLayoutCompat rootView,

                                 CornerButton btFinish,
                                 TextView btHelp,
                                 CornerButton btRetry,
                                 TextView tvResultAlert,
                                 TextView tvResultContent,
                                 TextView tvResultTitle,
                                 HelpTitleBarBinding titleBinding) {
        this.rootView = rootView;
        this.btFinish = btFinish;
        this.btHelp = btHelp;
        this.btRetry = btRetry;
        this.tvResultAlert = tvResultAlert;
        this.tvResultContent = tvResultContent;
        this.tvResultTitle = tvResultTitle;
        this.titleBinding = titleBinding;
    }

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    public static PaymentResultBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach set to false, the inflater returns the inflated root rather than the parent,
        // and bind needs that root. The explicit addView below then attaches it, which requires a
        // non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_payment_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PaymentResultBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so a null result that breaks out of this block leaves id
        // naming the missing view. For example, a layout without bt_retry passes the bt_finish and
        // bt_help checks and breaks with id set to bt_retry. The message then ends in id/bt_retry.
        missingId:
        {
            id = R.id.bt_finish;
            CornerButton btFinish = ViewBindings.findChildViewById(rootView, id);
            if (btFinish == null) {
                break missingId;
            }

            id = R.id.bt_help;
            TextView btHelp = ViewBindings.findChildViewById(rootView, id);
            if (btHelp == null) {
                break missingId;
            }

            id = R.id.bt_retry;
            CornerButton btRetry = ViewBindings.findChildViewById(rootView, id);
            if (btRetry == null) {
                break missingId;
            }

            id = R.id.ll_title;
            View llTitle = ViewBindings.findChildViewById(rootView, id);
            if (llTitle == null) {
                break missingId;
            }
            // The title subtree is wrapped as soon as it is found, before the three result texts
            // are checked. If one of those is missing, this nested binding is discarded along with
            // everything else.
            HelpTitleBarBinding titleBinding = HelpTitleBarBinding.bind(llTitle);

            id = R.id.tv_result_alert;
            TextView tvResultAlert = ViewBindings.findChildViewById(rootView, id);
            if (tvResultAlert == null) {
                break missingId;
            }

            id = R.id.tv_result_content;
            TextView tvResultContent = ViewBindings.findChildViewById(rootView, id);
            if (tvResultContent == null) {
                break missingId;
            }

            id = R.id.tv_result_title;
            TextView tvResultTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvResultTitle == null) {
                break missingId;
            }

            return new PaymentResultBinding(
                    (LinearLayoutCompat) rootView,

                    btFinish,
                    btHelp,
                    btRetry,

                    tvResultAlert,
                    tvResultContent,
                    tvResultTitle,
                    titleBinding);
        }
        // The label and this local share the name missingId without conflict, because Java keeps
        // labels in their own namespace. getResourceName turns the numeric ID into its
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
