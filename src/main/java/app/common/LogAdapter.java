/*
 * Binds a list of LogEntry messages into RecyclerView rows, one LogItemBinding per row.
 * onCreateViewHolder inflates the row and keeps the parent's Context, which bindLogEntry then uses
 * for colors and preferences. Each bind sets the text color from the entry's mark and rewrites the
 * text by its mask mode. It also sizes the text from AppState, shows a page button when the entry
 * names a page, and stripes the row background by position. Tapping the page button posts a
 * jump-tab command built by CommandFactory on the default EventBus.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;

import java.util.List;

import app.binding.LogItemBinding;
import config.AppState;
import org.greenrobot.eventbus.EventBus;
import app.msgstore.LogEntry;
import protocol.CommandFactory;

public class LogAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; each element must be a LogEntry, because bindLogEntry casts it.
     */
    private List items;
    /**
     * Set in onCreateViewHolder, so it is null until the first row is created; binding relies on
     * RecyclerView creating a holder before binding it.
     */
    private Context context;

    /**
     * The View argument is not used; the page and param of the tapped entry become the command
     * payload.
     */
    private static void postItemEvent(LogEntry item, View v) {
        EventBus.getDefault().post(CommandFactory.createJumpTab(item.getPage(), item.getParam()));
    }

    public LogAdapter(List items) {
        this.items = items;
    }

    public void bindLogEntry(final LogViewHolder viewHolder, int position) {
        final LogEntry item = (LogEntry) items.get(position);

        String msgString = item.getMsg();
        int msgStringMask = item.getMaskMode();
        int isMark = item.getIsMark();

        // Mark 1 uses the bid color, 2 red, 3 green and 4 orange; any other value, including 0,
        // uses the normal color.
        if (isMark == 1) {
            viewHolder.binding.messageLogText.setTextColor(ResourceUtils.getColor(context, R.color.LogMessageBidTextColor));
        } else if(isMark == 3){
            viewHolder.binding.messageLogText.setTextColor(ResourceUtils.getColor(context, R.color.LogMessageDebugGreenTextColor));//綠色
        } else if(isMark == 4){
            viewHolder.binding.messageLogText.setTextColor(ResourceUtils.getColor(context, R.color.LogMessageDebugOrangeTextColor));//橘色
        } else if(isMark == 2){
            viewHolder.binding.messageLogText.setTextColor(ResourceUtils.getColor(context, R.color.LogMessageDebugRedTextColor));//紅色
        } else {
            viewHolder.binding.messageLogText.setTextColor(ResourceUtils.getColor(context, R.color.LogMessageNormalTextColor));
        }

        // Mask mode 1 hides digits from the first brace onward, mode 2 replaces the whole message
        // with a fixed notice, and any other mode shows the text unchanged.
        if (msgStringMask == 1) {
            msgString = formatMessage(msgString);
        } else if (msgStringMask == 2) {
            msgString = "搶答未按鍵不顯示派遣地址。";
        }

        viewHolder.binding.messageLogText.setText(msgString);
        // Size grows with AppState.zoneLevel, e.g. level 2 gives 18; the check below can reset it
        // to 16.
        viewHolder.binding.messageLogText.setTextSize(16 + AppState.zoneLevel);
        boolean lwidTest = PrefStore.getBoolean2(context, PrefStore.dphPrefs, "lwidTest", false);

        //特賞活動中Log字型顯示都是16
        if (AppState.isEventActive() && lwidTest) {
            viewHolder.binding.messageLogText.setTextSize(16);
        }

        // An empty page means no target, so the button is hidden and its listener cleared; the
        // clear matters because a recycled row would otherwise keep the previous entry's listener.
        if (item.getPage().length() != 0) {
            BackgroundStyles.setRoundedHexBackground(viewHolder.binding.openPageText,
                    "#C0C0C0",
                    3,
                    "#C0C0C0",
                    20);
            viewHolder.binding.openPageText.setVisibility(View.VISIBLE);
            viewHolder.binding.openPageText.setOnClickListener(v -> postItemEvent(item, v));
        } else {
            viewHolder.binding.openPageText.setVisibility(View.GONE);
            viewHolder.binding.openPageText.setOnClickListener(null);
        }
        // Even rows are transparent and odd rows get a faint dark tint; in debug mode both use
        // solid dark grays, the odd row darker.
        int oddOrEval = position % 2;
        if (oddOrEval == 0 && (!AppState.debugMode)) {
            viewHolder.binding.messageLogLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else if (oddOrEval == 1 && (!AppState.debugMode)) {
            viewHolder.binding.messageLogLayout.setBackgroundColor(Color.argb(30, 0, 0, 0));
        } else if (oddOrEval == 0 && (AppState.debugMode)) {
            viewHolder.binding.messageLogLayout.setBackgroundColor(Color.rgb(45, 46, 51));
        } else {
            viewHolder.binding.messageLogLayout.setBackgroundColor(Color.rgb(35, 36, 41));
        }
    }

    /**
     * Replaces each digit run with '$' from the first '{' onward, keeping the text before it
     * unchanged. When a '}' follows, only the text through that first '}' is returned, e.g. 'Pay
     * {120} now' gives 'Pay {$}'. With no '}' the whole tail is masked, and with no '{' the input
     * is returned as is.
     */
    private String formatMessage(String input) {
        int firstOpenBraceIndex = input.indexOf("{");
        int firstCloseBraceIndex = input.indexOf("}");

        if (firstOpenBraceIndex < 0) {
            return input;
        }

        StringBuilder result = new StringBuilder();
        if (firstCloseBraceIndex < 0) {
            result.append(input.substring(0, firstOpenBraceIndex));
            // "\\$" in the replacement yields a literal dollar sign; a bare $ would be read as a
            // group reference.
            result.append(input.substring(firstOpenBraceIndex).replaceAll("\\d+", "\\$"));
        } else {
            result.append(input.substring(0, firstOpenBraceIndex));

            result.append(input.substring(firstOpenBraceIndex, firstCloseBraceIndex + 1).replaceAll("\\d+", "\\$"));
        }
        return result.toString();
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LogItemBinding binding = LogItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        LogViewHolder viewHolder = new LogViewHolder(binding);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogViewHolder viewHolder = (LogViewHolder) holder;
        bindLogEntry(viewHolder, position);
    }

    class LogViewHolder extends RecyclerView.ViewHolder {
        LogItemBinding binding;

        LogViewHolder(LogItemBinding binding) {
            super(binding.getRootView());
            this.binding = binding;
        }
    }

}
