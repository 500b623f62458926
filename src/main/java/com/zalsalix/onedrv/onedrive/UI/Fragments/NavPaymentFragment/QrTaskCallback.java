/*
 * Receives the result of the pay redirect task started from the QR page and clears the bid-paid
 * state through the fragment's task manager. On error it first logs the click text, message and
 * exception.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ActionCallback;

import crashlog.Logger;

// Clears the bid-paid state once the pay redirect request has finished, whatever its outcome
class QrTaskCallback implements ActionCallback<String> {
  /**
   * Used only to reach its taskManager, which is set when the fragment attaches.
   */
  final DphPaymentChangeQrFragment fragment;

  QrTaskCallback(DphPaymentChangeQrFragment frag) {
    fragment = frag;
  }


  @Override
  public void onSuccess(String result) {
    this.finishTask(result);
  }

  @Override
  public void onError(String result, String clickText, String errorMsg, Exception ex) {
    this.logFailure(result, clickText, errorMsg, ex);
  }

  public void logFailure(String payLink, String clickText, String errorMsg, Exception ex){
  // All three values are logged before the bid-paid state is cleared.
  Logger.log(clickText);
  Logger.log(errorMsg);
  Logger.logException(ex);
    fragment.taskManager.clearBidPaidState();
  }


  public void finishTask(String payLink){
    fragment.taskManager.clearBidPaidState();
  }
}
