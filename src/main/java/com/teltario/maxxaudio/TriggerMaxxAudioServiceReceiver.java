/*
 * Starts AudioWizardService on every broadcast it receives without checking the intent's action,
 * so the broadcasts it is registered for alone decide when the service starts.
 */
package com.teltario.maxxaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TriggerMaxxAudioServiceReceiver extends BroadcastReceiver {
    private static final String TAG = "AudioWizard";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "MaxxAudioOnBootReceiver onReceive: RECEIVE_BOOT_COMPLETED");
        Intent startServiceIntent = new Intent(context, AudioWizardService.class);
        context.startService(startServiceIntent);
    }

}
