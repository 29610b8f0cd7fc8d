/*
 * Opens the launcher activity of the audio wizard package on every broadcast it receives; the
 * action is only logged, and the launch intent is looked up through PackageManager each time.
 */
package com.teltario.maxxaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TriggerMaxxAudioViewReceiver extends BroadcastReceiver {
    private static final String TAG = "AudioWizard";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "AudioWizardReceiver onReceive: " + action);
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.teltario.maxxaudio.audiowizard");
        context.startActivity(i);
    }
}
