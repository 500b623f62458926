/*
 * Completes the switch started by onMachineToggle: success posts a power-cut event whose notice
 * depends on mode, and failure dismisses the loader.
 */
package app.devtools;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import events.EventMessage;

import protocol.CommandFactory;

import org.greenrobot.eventbus.EventBus;

class SwitchTaskCallback implements ResultCallback<Void> {
  final DevToolsFragment fragment;
  final String mode;

  SwitchTaskCallback(DevToolsFragment fragment, String mode) {
    this.fragment = fragment;
    this.mode = mode;
  }

  @Override
  public void onSuccess(Void result) {
    EventMessage event;

    // Only "01" gets the first notice; "10" or any other mode gets the second.
    if (mode.equals("01")) {
      event = CommandFactory.createPowerCut("已切換至正常司機，請用55178或178車機開啟。");
    } else {
      event = CommandFactory.createPowerCut("已切換至U司機，請用123車機開啟。");
    }

    EventBus.getDefault().post(event);
  }

  @Override
  public void onFail(String result) {
    fragment.loader.dismiss();
  }
}
