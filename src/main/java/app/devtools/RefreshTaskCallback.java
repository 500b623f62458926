/*
 * Completes the switch started by onCalcToggle: success re-fetches login data through apiCallback,
 * which rebuilds the rows, and failure only dismisses the loader.
 */
package app.devtools;

import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

class RefreshTaskCallback implements ResultCallback<Void> {
  final DevToolsFragment fragment;

  RefreshTaskCallback(DevToolsFragment fragment) {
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
