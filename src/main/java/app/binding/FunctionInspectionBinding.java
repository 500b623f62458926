/*
 * Wraps the views of the fragment_function_inspection layout in typed fields, so callers do not
 * repeat findViewById calls. inflate builds the tree and passes its root to bind. bind finds the
 * two buttons, the title subtree and the result text, wraps the title in a HelpTitleBarBinding and
 * calls the private constructor only after all four lookups succeed. A missing view ends binding
 * with an exception that names its ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

/**
 * public static FunctionInspectionBinding inflate(
 * LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
 * public static FunctionInspectionBinding bind(View view)
 * public LinearLayout getRoot()
 */
public final class FunctionInspectionBinding {
    /**
     * This is the view bind received, cast to LinearLayout, and getRoot returns it.
     */
    private final LinearLayout rootView;
    public final TextView btBind;
    public final TextView btUnbind;
    public final TextView tvResult;
    public final HelpTitleBarBinding titleBinding;

    private FunctionInspectionBinding(LinearLayout rootView,

                                      TextView btBind,
                                      TextView btUnbind,
                                      TextView tvResult,
                                      HelpTitleBarBinding titleBinding) {
        this.rootView = rootView;
        this.btBind = btBind;
        this.btUnbind = btUnbind;
        this.tvResult = tvResult;
        this.titleBinding = titleBinding;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FunctionInspectionBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root rather than the parent,
        // while the parent still supplies layout parameters. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_function_inspection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FunctionInspectionBinding bind(View rootView) {
        int id;
        // Each lookup stores its ID in id first, so breaking out of this labeled block leaves id
        // naming the view that was missing.
        missingId:
        {
            id = R.id.bt_bind;
            TextView btBind = ViewBindings.findChildViewById(rootView, id);
            if (btBind == null) {
                break missingId;
            }

            id = R.id.bt_unbind;
            TextView btUnbind = ViewBindings.findChildViewById(rootView, id);
            if (btUnbind == null) {
                break missingId;
            }

            id = R.id.ll_title;
            View llTitle = ViewBindings.findChildViewById(rootView, id);
            if (llTitle == null) {
                break missingId;
            }
            HelpTitleBarBinding titleBinding = HelpTitleBarBinding.bind(llTitle);

            id = R.id.tv_result;
            TextView tvResult = ViewBindings.findChildViewById(rootView, id);
            if (tvResult == null) {
                break missingId;
            }

            return new FunctionInspectionBinding(
                    (LinearLayout) rootView,

                    btBind,
                    btUnbind,

                    tvResult,
                    titleBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
