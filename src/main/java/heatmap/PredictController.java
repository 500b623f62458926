/*
 * Drives an hour-offset seek bar that requests heat-map predictions and passes them to a listener.
 * Seek bar changes and requestPredict push target dates onto a stack, then post loadNextPredict to
 * a dedicated Handler thread. loadNextPredict handles one target at a time. A cached PredictData
 * is reported at once; otherwise a PredictTask starts, and the loading flag blocks further fetches
 * until a callback clears it and posts the next round. Successful results collect in points, which
 * acts as a cache keyed by the formatted hour.
 */
package heatmap;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.binding.DphHomePredictBinding;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.BaseAsyncTask;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

public class PredictController {
    private DphHomePredictBinding binding;
    private PredictListener listener;

    private final String TAG = PredictController.class.getSimpleName();
    /**
     * Cache of each successfully fetched PredictData, searched linearly by findPoint. It only
     * grows here, so a revisited hour is served from memory.
     */
    private ArrayList points = new ArrayList();
    /**
     * Target dates waiting to load. Because this is a stack, the most recently requested hour is
     * served first and older entries follow. Dragging can push the same hour many times; once that
     * hour has loaded, the later pops hit the cache.
     */
    private Stack<Date> pendingTimes = new Stack();
    /**
     * True while a PredictTask is in flight. It is set before the task starts and cleared in both
     * callbacks, so at most one request runs at a time.
     */
    private boolean loading = false;
    /**
     * Key format matching PredictData.getTimeText. Minutes and seconds are fixed at zero, so 14:37
     * and 14:05 both give the key for 14:00:00.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
    /**
     * Start of the current hour in epoch milliseconds, captured once at construction. Seek bar
     * offsets are added to it in whole hours.
     */
    long baseTime;
    /**
     * Last seek bar offset in hours, reused by requestPredict.
     */
    int progress = 0;

    private Handler handler;
    private HandlerThread thread;
    private Context context;

    /**
     * Inflates the layout and fixes baseTime before the seek bar listener that reads it is
     * installed.
     */
    private void initView(Context context){
        binding = DphHomePredictBinding.inflate(LayoutInflater.from(context), null, false);
        baseTime = getBaseTime();
        setupSeekBar();
    }

    /**
     * Every loadNextPredict call is posted to this thread's Looper, so the stack is popped from
     * one thread only.
     */
    public PredictController(Context context){
        initView(context);
        this.context = context;

        thread = new HandlerThread("Predict-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Handles one pending date per call and reschedules itself, so the stack drains one entry at a
     * time. An early return while loading leaves the entry in place; the task callback posts
     * another call that picks it up.
     */
    private void loadNextPredict() {
        if (loading)
            return;

        if (pendingTimes.empty())
            return;

        Date target = pendingTimes.pop();
        // A cached result skips the network. The listener gets it immediately, and the next
        // pending date is posted rather than handled recursively.
        PredictData point = findPoint(formatter.format(target));
        if (point != null){
            if (listener != null)
                listener.onPredictReady(point);

            handler.post(() -> loadNextPredict());

        } else {
            // Set before the task is built, so any call posted in the meantime returns at the
            // loading check.
            loading = true;

            Log.d("PREDICT_LOG", "start get predict data. " + formatter.format(target));
            BaseAsyncTask predictTask = new PredictTask(context, target, new ResultCallback<PredictData>() {
                @Override
                public void onSuccess(PredictData result) {
                    // Only successes enter the cache. A failed hour is fetched again only if it is
                    // requested again.
                    PredictController.this.points.add(result);
                    loading = false;
                    if (listener != null)
                        listener.onPredictReady(result);

                    // Continues with any dates queued while this request ran, on the worker
                    // thread.
                    handler.post(()-> continueAfterSuccess());
                }

                @Override
                public void onFail(String msg) {
                    loading = false;
                    // A failure still drains the queue, so one bad hour does not stall later
                    // requests.
                    handler.post(()-> continueAfterFail());
                }

                private void continueAfterSuccess() {
                    loadNextPredict();
                }

                private void continueAfterFail(){
                    loadNextPredict();
                }
            });

            // The listener learns that a fetch has started before execute is called.
            if (listener != null)
                listener.onPredictRequested();

            predictTask.execute();

        }
    }

    /**
     * Returns the current time with the minute and second fields set to zero; for example,
     * 14:37:52 gives 14:00:00 of the same day.
     */
    private long getBaseTime(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        return cal.getTime().getTime();
    }

    /**
     * Adds an hour offset and wraps once past midnight. Base 22 with offset 5 gives 27, minus 24,
     * which is 03:00; base 9 with offset 3 gives 12:00.
     */
    private String formatHour(int baseHour, int offset){
        int targetHour = baseHour + offset;
        if(targetHour >= 24){
            targetHour = targetHour - 24;
            return String.format("%02d:00", targetHour);
        } else {
            return String.format("%02d:00", targetHour);
        }
    }

    /**
     * Linear scan of the cache by key; returns the first match or null.
     */
    private PredictData findPoint(String timeText){
        for (int i = 0; i < points.size(); i++){
            PredictData point = (PredictData) points.get(i);
            if(point.getTimeText().equals(timeText)){
                return point;
            }
        }
        return null;
    }

    public View getView() {
        return binding.getRootView();
    }

    public void setListener(PredictListener listener) {
        this.listener = listener;
    }

    public interface PredictListener {
        void onPredictReady(PredictData data);
        void onPredictRequested();
    }

    /**
     * Weights the two layouts by the hours left today and the hours already passed. At 18:00 the
     * first layout gets weight 6 and the second gets 18.
     */
    public void setupSeekBar(){
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);

        LinearLayout.LayoutParams firstParam = (LinearLayout.LayoutParams)binding.firstLayout.getLayoutParams();
        LinearLayout.LayoutParams secondParam = (LinearLayout.LayoutParams)binding.secondLayout.getLayoutParams();

        firstParam.weight = 24 - currentHour;
        secondParam.weight = currentHour;

        binding.firstLayout.setLayoutParams(firstParam);
        binding.secondLayout.setLayoutParams(secondParam);

        binding.predictSeekBar.setProgress(this.progress);
        binding.predictSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {
                // Each change stores the offset, shows the target hour and queues the matching
                // date. The fetch itself is deferred to the worker thread.
                progress = p;
                String timeText = formatHour(currentHour, p);
                binding.predictText.setText(timeText);

                // Converts the offset in hours to milliseconds: p = 3 adds 10,800,000 ms to
                // baseTime.
                Date targetDate = new Date(baseTime + p * 1000L * 3600L);
                pendingTimes.add(targetDate);

                handler.post(()-> reloadPredict());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            private void reloadPredict() {
                loadNextPredict();
            }
        });
    }

    /**
     * Re-queues the current offset. It takes the hour from baseTime rather than the live clock, so
     * the label and the target date agree.
     */
    public void requestPredict() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(baseTime);
        int curHour = c.get(Calendar.HOUR_OF_DAY);

        String timeText = formatHour(curHour,progress);
        binding.predictText.setText(timeText);

        Date targetDate = new Date(baseTime + progress * 1000L * 3600L);
        pendingTimes.add(targetDate);

        handler.post(()->loadNextPredict());
    }


}
