/*
 * Receives recognised speech text from the activity and appends it to the fragment's address
 * input, whose text watcher then runs a new suggestion search.
 */
package app.fragments;

import com.zalsalix.onedrv.onedrive.MainActivity;

class SpeechResultListener implements MainActivity.VoiceResultListener {
    final EstimateFareFragment fragment;

    SpeechResultListener(EstimateFareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVoiceResult(String text) {
        String previous = fragment.addressInput.getText().toString();
        fragment.addressInput.setText(previous + text);

    }
}
