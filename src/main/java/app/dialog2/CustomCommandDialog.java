/*
 * Shows a dialog that lets the user edit a custom command string, prefilled from the caller's
 * button text. createDialog builds the plain dialog, adds an EditText to the content area, hides
 * the message line, then lays out two horizontal buttons through the inherited helpers. Confirm
 * saves the typed text to the "POST" shared preferences under function_custom_cmd and writes it
 * back onto the caller's button. Cancel closes without saving, and back presses or outside touches
 * do not close the dialog.
 */
package app.dialog2;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import dialogs.DialogStyles;

import java.util.ArrayList;

public abstract class CustomCommandDialog extends DialogStyles {

	public static Dialog createDialog(Context context, LorriLinManager driverTaskManager, TextView button) {

		Dialog dialog = createPlainDialog(context);

		TextView tvTitle = dialog.findViewById(R.id.tv_title);
		TextView tvMessage = dialog.findViewById(R.id.tv_content);

		LinearLayout customLayout = dialog.findViewById(R.id.ll_content);

		LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);

		// The EditText is created in code rather than taken from the layout, so the same instance
		// can be added to the content area by setupInputArea and read later by the confirm
		// listener.
		EditText  editText = new EditText(context) ;

		setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);

		ArrayList<TextView> buttonViews = new ArrayList<>();
		int buttonCount = 2;
		int orientation = buttonLayout.getOrientation();
		createButtonViews(context,  buttonViews, buttonCount, orientation);
		addButtonsWithDividers(context, buttonLayout, buttonViews, orientation);
		buttonLayout.setGravity(Gravity.CENTER);

		setupTitle(tvTitle, "欲傳送指令", tvMessage);
		// The current button text seeds the field, so confirming without edits saves the same text
		// back.
		setupInputArea(customLayout, editText, button.getText().toString());
		setupConfirmButton(context, dialog, buttonViews.get(0), editText, button);
		setupCancelButton(dialog, buttonViews.get(1));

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



	private static void setupConfirmButton(Context context, Dialog dialog, TextView confirmButton,EditText  editText, TextView button) {
		confirmButton.setText("確定");
		confirmButton.setTextColor(Color.parseColor(blueColor));
		confirmButton.setTextSize(COMPLEX_UNIT_SP, 20);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String command = editText.getText().toString();

				// commit writes synchronously before returning, and the button text is set
				// afterwards, so the stored value and the label hold the same string. An empty
				// field is stored and shown as an empty string; no check is made here.
				context.getSharedPreferences("POST", Context.MODE_PRIVATE).edit().putString("function_custom_cmd", command).commit();

				button.setText(command);

				dialog.dismiss();
			}
		});
	}


	private static void setupInputArea(LinearLayout customLayout, EditText  editText, String command) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);

		layoutParams.gravity = Gravity.CENTER;
		editText.setLayoutParams(layoutParams);
		editText.setText(command);
		customLayout.addView(editText);
		// Visibility is set explicitly, so the field shows whatever the container's starting
		// visibility in the layout.
		customLayout.setVisibility(View.VISIBLE);
	}


	private static void setupTitle(TextView tvTitle, String text, TextView tvMessage) {
		tvTitle.setText(text);
		tvTitle.setTextColor(Color.parseColor(blackColor));
		tvTitle.setTextSize(COMPLEX_UNIT_SP, 24);
		// GONE rather than INVISIBLE, so the unused message line takes no space and the input sits
		// directly under the title.
		tvMessage.setVisibility(View.GONE);
	}


}
