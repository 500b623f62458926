/*
 * Confirms a service action for one ServiceInfo entry, with the confirm label taken from its
 * getNameWork0 text, and keeps a caller's Switch consistent if the user backs out. createDialog
 * builds a two-button horizontal dialog on the plain layout that only its buttons can close.
 * Confirm disables the entry and the caller's button, sends the entry's command and a message
 * through the manager, then removes the entry by service id. Cancel re-checks the switch without
 * notifying its listener, so the caller's change handling does not run again.
 */
package app.dialog2;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.config.ServiceInfo;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.DialogStyles;

import java.util.ArrayList;

public abstract class RestConfirmDialog extends DialogStyles {


	/**
	 * restSwitch and restListener should be the switch that opened this dialog and that switch's
	 * current listener. Cancel reattaches restListener, so passing a different listener replaces
	 * whatever the switch had.
	 */
	public static Dialog createDialog(Context context, LorriLinManager driverTaskManager, Switch restSwitch, CompoundButton.OnCheckedChangeListener restListener, TextView button, ServiceInfo serviceInfo) {

		Dialog dialog = createPlainDialog(context);

		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		TextView tvMessage= dialog.findViewById(R.id.tv_content);

		LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);

		setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);

		ArrayList<TextView> buttonViews = new ArrayList<>();
		int buttonCount = 2;
		int orientation = buttonLayout.getOrientation();
		createButtonViews(context, buttonViews, buttonCount, orientation);

		addButtonsWithDividers(context, buttonLayout, buttonViews, orientation);

		buttonLayout.setGravity(Gravity.CENTER);

		// The title and message are fixed text; only the confirm label comes from serviceInfo.
		setupTitleAndMessage(tvTitle, "休息", tvMessage, "是否要休息");
		setupConfirmButton(dialog, buttonViews.get(0), driverTaskManager, button, serviceInfo);
		setupCancelButton(dialog, buttonViews.get(1),restSwitch, restListener);

		dialog.setCancelable(false);
		return dialog;
	}


	private static void setupCancelButton(Dialog dialog, TextView cancelButton, Switch restSwitch, CompoundButton.OnCheckedChangeListener restListener) {

		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.parseColor(redColor));
		cancelButton.setTextSize(COMPLEX_UNIT_SP, 20);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turn the switch back on without firing its listener
				restSwitch.setOnCheckedChangeListener(null);
				restSwitch.setChecked(true);
				// The listener is reattached only after setChecked, so the user's next toggle is
				// handled normally while this programmatic change is not.
				restSwitch.setOnCheckedChangeListener(restListener);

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

	private static void setupConfirmButton(Dialog dialog, TextView confirmButton, LorriLinManager driverTaskManager, TextView button, ServiceInfo serviceInfo) {
		confirmButton.setText(serviceInfo.getNameWork0());
		confirmButton.setTextColor(Color.parseColor(blueColor));
		confirmButton.setTextSize(COMPLEX_UNIT_SP, 20);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				serviceInfo.setEnabled(false);
				// The caller's button is made non-clickable, disabled and dimmed to 35% opacity so
				// it cannot be pressed again after confirming; nothing in this file re-enables it.
				button.setClickable(false);
				button.setEnabled(false);
				button.setAlpha(0.35f);
				// All three manager calls use the same svcId. The message reuses the name shown on
				// the confirm button, and the entry is removed from the manager's list last.
				driverTaskManager.sendGgsBaseCmd(serviceInfo.getSvcId(), serviceInfo.getCmdWork0(), true);
				driverTaskManager.sendServiceMessage( serviceInfo.getSvcId(),   "按『" + serviceInfo.getNameWork0() + "』");
				driverTaskManager.removeFromList(serviceInfo.getSvcId() );

				dialog.dismiss();
			}
		});
	}

}
