package notice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A bar laid over the activity's content (at the top or bottom, as its gravity says) built from a
 * layout. An activity shows at most one: a new one replaces the old, and dismiss removes it. A
 * cancelable bar also closes when tapped; an auto-hiding bar closes by itself after a few seconds.
 */
public class NotificationBar {

    public interface OnBindListener {
        void onBind(View view);
    }

    private static final long AUTO_HIDE_MILLIS = 3000;
    private static final Object TAG = NotificationBar.class;

    private final Activity activity;
    private int layoutId;
    private OnBindListener bindListener;
    private int gravity = android.view.Gravity.TOP;
    private boolean cancelable = true;
    private boolean autoHide = true;

    private NotificationBar(Activity activity) {
        this.activity = activity;
    }

    public static NotificationBar with(Activity activity) {
        return new NotificationBar(activity);
    }

    public NotificationBar layout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NotificationBar onBind(OnBindListener listener) {
        this.bindListener = listener;
        return this;
    }

    public NotificationBar gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public NotificationBar cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public NotificationBar autoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || activity.isFinishing()) {
            return;
        }
        dismiss(activity);
        View bar = LayoutInflater.from(activity).inflate(layoutId, content, false);
        bar.setTag(TAG);
        if (bindListener != null) {
            bindListener.onBind(bar);
        }
        if (cancelable) {
            bar.setOnClickListener(v -> remove(content, bar));
        }
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        if (autoHide) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> remove(content, bar), AUTO_HIDE_MILLIS);
        }
    }

    /**
     * Removes the bar the activity shows, if any.
     */
    public static void dismiss(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View bar = content.findViewWithTag(TAG);
        if (bar != null) {
            remove(content, bar);
        }
    }

    private static void remove(ViewGroup content, View bar) {
        if (bar.getParent() == content) {
            content.removeView(bar);
        }
    }
}
