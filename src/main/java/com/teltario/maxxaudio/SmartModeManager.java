/*
 * Picks the audio mode that suits the app in the foreground. getSuitableMode asks Util for the top
 * package and, depending on Util.newSmartMechanism read at construction, either combines package
 * lists with video-playback and sound-recorder state or matches a few fixed package names. The
 * sound-recorder state comes from a broadcast receiver registered in the constructor and released
 * by onDestory.
 */
package com.teltario.maxxaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmartModeManager {

    private final String TAG = "SmartModeManager";

    private Context context;
    private boolean newSmartMechanism;
    private boolean soundRecordPlaying;

    private final String VOCAL_PLAYING_ACTION = "com.teltario.soundrecorder.to_audiowizard_mode";

    private List<String> movieList = new ArrayList<String>();
    private List<String> musicList = new ArrayList<String>();
    private List<String> gameList = new ArrayList<String>();
    private List<String> vocalList = new ArrayList<String>();

    /**
     * Last non-empty top package seen; it persists across calls.
     */
    private String topTaskName = "";

    public SmartModeManager(Context c) {
        context = c.getApplicationContext();
        newSmartMechanism = Util.newSmartMechanism();
        movieList.add("com.android.videoeditor");
        movieList.add("com.google.android.youtube");
        movieList.add("com.google.android.videos");
        movieList.add("com.google.android.apps.photos");
        movieList.add("com.teltario.gallery");

        musicList.add("com.google.android.music");
        musicList.add("com.teltario.music");
        
        vocalList.add("com.teltario.soundrecorder");

        // broadcastReceiver is set by a field initializer, which runs before the constructor body,
        // so it is non-null when registered here.
        context.registerReceiver(broadcastReceiver, new IntentFilter(VOCAL_PLAYING_ACTION));
    }

    /**
     * Returns currentMode unchanged when the top package is null or empty or no rule matches.
     * Under the new mechanism a movie-list app with video playing wins, then an active sound
     * recording, then music whenever no video is playing, so a video playing in an app outside the
     * movie list keeps the current mode. Must not be called after onDestory, whose null lists
     * would make the lookup throw.
     */
    public int getSuitableMode(int currentMode) {
        int mode = currentMode;
        String currentPkg = Util.getCurrentTopApp(context);
        Log.i(TAG, "currentPkg=" + currentPkg + " newSmartMechanism=" + newSmartMechanism);
        Log.d(TAG, "Util.playingVideo() = " + Util.playingVideo());
        if (currentPkg != null && !currentPkg.isEmpty()){
            if(!topTaskName.equals(currentPkg)){
                topTaskName = currentPkg;
            }

            if (newSmartMechanism) {
                if (packagesInList(Util.MODE_MOVIE, topTaskName) && Util.playingVideo()) {
                    mode = Util.MODE_MOVIE;
                } else if(soundRecordPlaying){
                    mode = Util.MODE_VOCAL;
                } else if (!Util.playingVideo()){ // Video is not playing.
                    mode = Util.MODE_MUSIC;
                }
            } else {
                if(topTaskName.equals("com.teltario.soundrecorder")){
                    mode = Util.MODE_VOCAL;
                } else if (topTaskName.equals("com.android.videoeditor")
                        || topTaskName.equals("com.google.android.youtube")) {
                    mode = Util.MODE_MOVIE;
                } else if (topTaskName.equals("com.google.android.music")||topTaskName.equals("com.teltario.music") ) {
                    mode = Util.MODE_MUSIC;
                }
            }
            Log.d(TAG, "should switch to " + Util.getMediaTypeString(mode));
        }
        return mode;
    }

    /**
     * Any other mode number returns false; gameList is never filled, so MODE_GAMING also returns
     * false.
     */
    private boolean packagesInList(int mode, String topTaskName) {
        boolean ret = false;
        switch (mode) {
            case Util.MODE_MUSIC:
                ret = musicList.contains(topTaskName);
                break;
            case Util.MODE_MOVIE:
                ret = movieList.contains(topTaskName);
                break;
            case Util.MODE_GAMING:
                ret = gameList.contains(topTaskName);
                break;
            case Util.MODE_VOCAL:
                ret = vocalList.contains(topTaskName);
                break;

        }
        return ret;
    }

    /**
     * Call once: a second call finds the receiver already unregistered, and unregisterReceiver
     * then throws IllegalArgumentException.
     */
    public void onDestory() {
        context.unregisterReceiver(broadcastReceiver);
        movieList.clear();
        movieList = null;
        musicList.clear();
        musicList = null;
        gameList.clear();
        gameList = null;
        vocalList.clear();
        vocalList = null;
    }
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "receiver soundrecored value="+intent.getIntExtra("speechmode ", 0));
            // The extra key is matched exactly as written, trailing space included; 1 sets the
            // flag, and any other value or a missing extra (default 0) clears it.
            soundRecordPlaying = intent.getIntExtra("speechmode ", 0) == 1 ? true : false;
        }
    };
}
