/*
 * Feeds a list view with rows built from FileTransferInfo records, each row showing a name, time,
 * address and message whose colors depend on the record's synced flag. The adapter keeps its own
 * list; getView inflates or reuses a row and runs the four bind helpers, each of which fetches its
 * record through getItem. For unsynced records the text after each three-character label is drawn
 * in colorOrange while the label stays colorGray; synced rows are drawn in colorGray.
 */
package app.chat2;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.chatting.item.FileTransferInfo;

import java.util.ArrayList;

public class ChatItemAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Owned by the adapter: the constructor and updateItems copy the caller's elements into it, so
	 * adding to or removing from the caller's list afterwards does not change the rows; elements
	 * are cast to FileTransferInfo on read.
	 */
	private ArrayList items;
	private int colorGray;
	private int colorBlue;
	private int colorOrange;
	
	public ChatItemAdapter(Context context, ArrayList items) {
		this.items = new ArrayList();
		
		// Parsed once here so every bind call reuses the same int colors.
		this.colorGray = Color.parseColor("#9B9B9B");
		this.colorBlue = Color.parseColor("#0076FF");
		this.colorOrange = Color.parseColor("#F0862D");
		
		this.context = context;
		// A null items argument makes addAll throw NullPointerException, so callers must pass a
		// list, even an empty one.
		this.items.addAll(items);
	}
	
	private void bindAddress(View view, int position) {
		TextView address = (TextView) view.findViewById(R.id.id_chat_item_address);
		
		FileTransferInfo info = getItem(position);
		
		if (info != null) {	
			boolean piBool = info.isSynced();
			
			String piTxt = "地址："+info.getDisplayName();
			if (piBool) {
				address.setText(piTxt);
				address.setTextColor(this.colorGray);
			}
			else {	
				Spannable span = new SpannableString(piTxt);
			    // The label is the first three characters, so the split at index 3 colors it
			    // separately from the value; for a display name of 5 characters the text is 8 long
			    // and the second span covers 3 to 8.
			    span.setSpan(new ForegroundColorSpan(this.colorGray), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    span.setSpan(new ForegroundColorSpan(this.colorOrange), 3, piTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    
				address.setText(span);
			}
			
		}
	}

	private void bindMessage(View view, int position) {
		TextView message = (TextView) view.findViewById(R.id.id_chat_item_message);
		
		FileTransferInfo info = getItem(position);
		if (info != null) {	
			boolean piBool = info.isSynced();
			
			String t2 = info.getRemotePath();
			// A null remote path is replaced by a fixed placeholder, so the value span after index
			// 3 is never empty.
			String piTxt = "訊息："+(t2==null?"無資料":t2);
			
			if (piBool) {
				message.setText(piTxt);
				message.setTextColor(this.colorGray);
			}
			else {	
				Spannable span = new SpannableString(piTxt);
			    span.setSpan(new ForegroundColorSpan(this.colorGray), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    span.setSpan(new ForegroundColorSpan(this.colorOrange), 3, piTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    
			    message.setText(span);
			}
		}
	}	
	
	private void bindName(View view, int position) {
		TextView name = (TextView) view.findViewById(R.id.id_chat_item_name);
		
		FileTransferInfo info = getItem(position);
		if (info != null) {	
			boolean piBool = info.isSynced();
			// Unlike the address and message, the name always uses two spans; when synced both
			// spans are colorGray.
			int color = (piBool?this.colorGray:this.colorOrange);
			
			String piTxt = "乘客："+info.getChecksum();
			Spannable span = new SpannableString(piTxt);
		    span.setSpan(new ForegroundColorSpan(this.colorGray), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    span.setSpan(new ForegroundColorSpan(color), 3, piTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    name.setText(span);
		}
	}
	
	private void bindTime(View view, int position) {
		TextView txtTime = (TextView) view.findViewById(R.id.id_chat_item_time);
		
		FileTransferInfo info = getItem(position);
		// getLocalPath is read as milliseconds since the epoch and shown as 24-hour HH:mm in the
		// device time zone; an empty string gives an empty time, and any other non-numeric value
		// makes parseLong throw NumberFormatException.
		String time = info.getLocalPath().length() != 0 ? DateFormat.format("HH:mm", Long.parseLong(info.getLocalPath())).toString() : "";
		txtTime.setText(time);							
		if (info.isSynced())
			txtTime.setTextColor(this.colorGray);
		else
			txtTime.setTextColor(this.colorOrange);
		
	}
	
	@Override
	public FileTransferInfo getItem(int i) {
		FileTransferInfo item = null;
		// An index at or past the end yields null instead of throwing, which is why the bind
		// helpers test for null.
		if (items != null && items.size() > i)
			item = (FileTransferInfo) items.get(i);
		
		return item;
	}
	
	public void updateItems(ArrayList items) {
		// Clears and refills the owned list in place; no change notification is sent from here.
		this.items.clear();
		this.items.addAll(items);
	}
	
	@Override
	public int getCount() {
		int count =0;
		
		if (items != null) {
			count = items.size();
			Log.d("[LCL]", "getCount="+count); 
		}
		
		return count;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // A recycled row is reused; the bind calls below rewrite its texts for the new position.
	    View view = convertView;
	    if (view == null) {	    	
	    	// Inflated without a parent, so the layout's root layout attributes are not resolved
	    	// against the list.
	    	view = inflater.inflate(R.layout.griditem_chatlist, null);	    	
    	}
	    
	    bindName(view, position);
	    bindTime(view, position);
	    bindAddress(view, position);
	    bindMessage(view, position);
	    
	    return view;
	}
}
