/*
 * Draggable view that adds itself to the WindowManager as an overlay anchored at the top-left and
 * follows the finger. The constructor inflates the layout, prepares the LayoutParams, reads the
 * screen size and finds the cover image. show then places the view at the remembered position and
 * adds it. Touch handling moves the window by the pointer's offset from its down position and
 * calls updatePosition, which applies the params and records them in the static savedX and savedY,
 * so every instance reopens at the last dragged spot.
 */
package app.floating;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.energyworldlimited.onetaxi.R;

import app.screen.ScreenUtil;

public class FloatingView extends RelativeLayout {

    /**
     * -1 marks that no position has been recorded yet in this process; the first show replaces it.
     */
    private static int savedX = -1, savedY = -1;
    private int touchSlop;
    private boolean dragging;
    private int downRawX = 0, downRawY = 0;
    private int downX = 0, downY = 0;
    private int rawX = 0, rawY = 0;
    private ValueAnimator animator;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private ImageView cover;

    private boolean attached;
    private int screenWidth;
    private int screenHeight;
    private Context context;

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        inflate(this.context, R.layout.utils_floating_view, this);

        // 初始化 WindowManager 與樣式
        initLayoutParams(this.context);

        // 螢幕尺寸取得
        screenWidth = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenHeight(context);

        // 拖曳誤判門檻
        touchSlop = 3;

        cover = (ImageView) findViewById(R.id.sdv_cover);
    }

    private void initLayoutParams(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        // NOT_TOUCH_MODAL lets touches outside the view reach windows behind it, and NOT_FOCUSABLE
        // keeps key input with the underlying window.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.dimAmount = 0.2f;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT; // 以左上角為原點座標
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 1.0f;
        layoutParams.x = 0;
        layoutParams.y = 0;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The first call puts the view at the left edge, 35% down the screen, e.g. y = 700 for a
     * height of 2000, and records that as the saved position. WindowManager rejects adding the
     * same view twice, so this must not run again while the view is still added.
     */
    public void show() {
        attached = true;
        // 使用記住的位置（或預設位置）
        if (savedX != -1 && savedY != -1) {
            layoutParams.x = savedX;
            layoutParams.y = savedY;
        } else {
            layoutParams.x = 0;
            int initialY = (int) (screenHeight * 0.35);
            layoutParams.y = initialY;
            savedX = layoutParams.x;
            savedY = layoutParams.y;
        }

        windowManager.addView(this, layoutParams);
    }

    public void updatePosition() {
        windowManager.updateViewLayout(this, layoutParams);
        savedX = layoutParams.x;
        savedY = layoutParams.y;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status_bar_height dimension by name and returns 0 when the platform
        // does not define it.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true while dragging so the move is consumed; otherwise super.onTouchEvent
        // handles the event, so a tap keeps its normal pressed and click behaviour.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                setPressed(true);
                dragging = false;
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downX = layoutParams.x;
                downY = layoutParams.y;

                break;
            case MotionEvent.ACTION_MOVE:
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();

                // The new origin is the origin at ACTION_DOWN plus the pointer's travel: down at
                // raw (100, 500) with the window at (0, 700), then a move to (150, 560), gives
                // (50, 760).
                int moveX = downX + (rawX - downRawX); // target x
                int moveY = downY + (rawY - downRawY); // target y

                if (screenHeight <= 0 || screenWidth <= 0) {
                    dragging = false;
                    break;
                }

                // Movement counts only when both axes exceed touchSlop pixels from the down point,
                // so a purely horizontal or vertical drag leaves the window still, and coming back
                // within the slop on either axis clears dragging.
                if (Math.abs(rawX - downRawX) > touchSlop && Math.abs(rawY - downRawY) > touchSlop) {
                    dragging = true;
                    layoutParams.x = moveX;
                    layoutParams.y = moveY;
                    updatePosition();
                }
                else {
                    dragging = false;
                }

                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                }

                break;
        }

        // consume the event while dragging
        return dragging || super.onTouchEvent(event);
    }

    public void setBackground(int resId) {
        cover.setImageResource(resId);
    }
}
