/*
 * Completes the switch started by onNoCarToggle the same way: success calls requestApi with
 * apiCallback, and failure only dismisses the loader.
 */
package app.devtools;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

class ReloadTaskCallback implements ResultCallback<Void> {
  final DevToolsFragment fragment;

  ReloadTaskCallback(DevToolsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(Void result) {
    fragment.requestApi(fragment.apiCallback);
  }

  @Override
  public void onFail(String result) {
    fragment.loader.dismiss();
  }
}
