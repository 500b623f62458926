/*
 * Builds a non-cancelable two-button confirmation dialog on the shared plain dialog layout. The
 * first button runs the boarding sequence and the second only closes the dialog. createDialog
 * looks up the title, message and button container views, has the inherited helpers build two
 * buttons laid out horizontally with dividers, then styles the text and wires each button. Confirm
 * changes shared AppState, sends commands through the passed manager, restyles the caller's button
 * and posts a start_record request on the default EventBus before dismissing.
 */
package app.dialog2;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.DialogStyles;

import java.util.ArrayList;

import app.common.BackgroundStyles;
import app.common.JsonMessageBuilder;

import events.EventMessage;

import org.greenrobot.eventbus.EventBus;

public abstract class BoardConfirmDialog extends  DialogStyles {


	public static Dialog createDialog(Context context, LorriLinManager driverTaskManager, TextView button) {

		Dialog dialog = createPlainDialog(context);

		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		TextView tvMessage = dialog.findViewById(R.id.tv_content);

		LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);

		setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);

		// createButtonViews fills this list. Index 0 is wired as confirm and index 1 as cancel, so
		// buttonCount must stay at least 2 or the get calls below throw.
		ArrayList<TextView> buttonViews = new ArrayList<>();
		int buttonCount = 2;
		// The orientation is read back from the layout after it is set, so the button and divider
		// helpers get the value actually applied.
		int orientation = buttonLayout.getOrientation();
		createButtonViews(context, buttonViews, buttonCount, orientation);

		addButtonsWithDividers(context, buttonLayout, buttonViews, orientation);

		buttonLayout.setGravity(Gravity.CENTER);

		setupTitleAndMessage(tvTitle, "上車", tvMessage, "是否要上車");
		setupConfirmButton(context, dialog, buttonViews.get(0), driverTaskManager, button);
		setupCancelButton(dialog, buttonViews.get(1));

		// With cancel disabled, back presses and outside taps do not close the dialog; only the
		// two buttons dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}


	private static void setupCancelButton(Dialog dialog, TextView cancelButton) {
		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.parseColor(redColor));
		cancelButton.setTextSize(COMPLEX_UNIT_SP, 20);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}



	private static void setupTitleAndMessage(TextView tvTitle, String titleText, TextView tvMessage, String messageText) {
		tvTitle.setText(titleText);
		tvTitle.setTextColor(Color.parseColor(blackColor));
		tvTitle.setTextSize(COMPLEX_UNIT_SP, 24);

		tvMessage.setText(messageText);
		tvMessage.setTextColor(Color.parseColor(blackColor));
		tvMessage.setTextSize(COMPLEX_UNIT_SP,16);
	}

	private static void setupConfirmButton(Context context, Dialog dialog, TextView confirmButton, LorriLinManager driverTaskManager, TextView button) {
		confirmButton.setText("上車");
		confirmButton.setTextColor(Color.parseColor(blueColor));
		confirmButton.setTextSize(COMPLEX_UNIT_SP, 20);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The steps run in a fixed order: shared state is set, commands go out through the
				// manager, the caller's button is restyled, then the event is posted, and the
				// dialog closes last.
				EventBus bus = EventBus.getDefault();
				AppState.onlineStatus = 0;
				driverTaskManager.sendStatusCommand ( "METER", "8" );
				driverTaskManager.setStatusText("載客除班");
				driverTaskManager.sendOnCarVoice();

				// button is the caller's own view passed through createDialog, so its new text and
				// colours persist after this dialog is gone.
				BackgroundStyles.styleTextButtonHex( context,  button, "#007AFF", "#FFFFFF", 15, 24, "下車鍵" );

				bus.post(new EventMessage(JsonMessageBuilder.buildRequest("system", "start_record", "")));

				dialog.dismiss();
			}
		});
	}
}
