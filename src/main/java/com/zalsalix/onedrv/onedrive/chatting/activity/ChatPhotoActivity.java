/*
 * Full-screen viewer for the image URL passed as the "imageUrl" extra: Picasso loads it, the user
 * can pinch to zoom and drag to pan, and a single tap or Back closes the screen with RESULT_OK.
 * Each touch on the image goes to a GestureDetector and a ScaleGestureDetector. ScaleListener
 * updates the shared scale and scaling fields; GestureListener's onScroll reads them to stop
 * panning during a pinch and to keep the moved view within the bounds of the zoomed image.
 */
package com.zalsalix.onedrv.onedrive.chatting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.energyworldlimited.onetaxi.R;
import com.squareup.picasso.Picasso;

public class ChatPhotoActivity extends AppCompatActivity {
    public static boolean resumed = false;
    private ImageView imageView;
    /**
     * Running zoom factor, starting at 1; each pinch step multiplies it, and nothing resets or
     * limits it while the activity lives.
     */
    private float scale = 1f;
    /**
     * True only between onScaleBegin and onScaleEnd, so a two-finger pinch does not also drag the
     * image.
     */
    private boolean scaling = false;

    private void loadImage(String imageUrl) {
        // With a null URL nothing is loaded and no touch listener is set, so the screen shows the
        // layout unchanged.
        if (imageUrl != null) {
            //Define the ImageView
            imageView = (ImageView)findViewById(R.id.id_chat_image_view);
            //Load the image from the given url
            Picasso.with(this).load(imageUrl).into(imageView);
            //Define the Gesture detectors for this image
            GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
            ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
            //Add an event to capture detected touch
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("[fl][CPA]", "onTouch, ");
                    // Every event goes to both detectors; returning true keeps the view receiving
                    // the rest of each gesture.
                    gestureDetector.onTouchEvent(event);
                    scaleGestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    /**
     * Always reports RESULT_OK with an empty intent, so the caller learns only that the viewer
     * closed.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
    }

    @Override
    public void onBackPressed() {
        Log.d("[fl][CPA]", "onBackPressed");
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_photo);
        Bundle extras = getIntent().getExtras();

        String imageUrl = extras.getString("imageUrl");
        loadImage(imageUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Translates drags into view movement and a single tap into closing.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("[fl][CPA]", "onFling, ");
            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("[fl][CPA]", "onSingleTapUp");
            // A single tap anywhere on the image closes the viewer.
            finishWithResult();
           return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1,
                                MotionEvent e2,
                                float distanceX /* for move */,
                                float distanceY) {
            Log.d("[fl][CPA]", "onScroll, distanceX=" + distanceX + ", distanceY=" + distanceY);

            // The new position starts from the view's current offset within its parent.
            float x = imageView.getX();
            float y = imageView.getY();

            // During a pinch the offsets are not changed, but the clamping below still runs
            // against the new scale.
            if (!scaling) {
                x -= distanceX;
                y -= distanceY;
            }

            WindowManager wm;
            wm = (WindowManager) imageView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // The screen size in pixels is the window the zoomed image is panned within.
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            //Limit panning to the bounds of the scaled image
            if (x > (imageView.getWidth() * scale - width) / 2) {
                // The limit is half of how far the zoomed image is wider than the screen. Example:
                // a 1000-pixel-wide view at scale 2 on a 1080-pixel screen gives (2000 - 1080) / 2
                // = 460, so x stays within -460 to 460.
                x = (imageView.getWidth() * scale - width) / 2;
            }
            else if (x < -((imageView.getWidth() * scale - width) / 2)) {
                x = -((imageView.getWidth() * scale - width) / 2);
            }

            if (y > (imageView.getHeight() * scale - height) / 2) {
                // Same half-overflow limit as for x, using view height and screen height.
                y = (imageView.getHeight() * scale - height) / 2;
            }
            else if (y < -((imageView.getHeight() * scale - height) / 2)) {
                y = -((imageView.getHeight() * scale - height) / 2);
            }

            imageView.setX(x);
            imageView.setY(y);
            // The result is ignored, because the touch listener returns true itself.
            return false;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //Zoom the image by scaling
            scale *= detector.getScaleFactor();
            // getScaleFactor is the change since the previous event, so factors multiply: 1.0 ×
            // 1.1 × 1.1 gives 1.21. Using the same value for both axes keeps the aspect ratio.
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            // Returning true tells the detector to go on with the gesture and call onScale.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Once the pinch ends, drags pan the image again.
            scaling = false;
        }

    }
}
