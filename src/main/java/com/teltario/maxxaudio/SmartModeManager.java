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

        context.registerReceiver(broadcastReceiver, new IntentFilter(VOCAL_PLAYING_ACTION));
    }

    // Modes: 2 = music, 3 = movie, 4 = game, 5 = vocal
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
                if (packagesInList(3, topTaskName) && Util.playingVideo()) {
                    mode = 3;
                } else if(soundRecordPlaying){
                    mode = 5;
                } else if (!Util.playingVideo()){ // Video is not playing.
                    mode = 2;
                }
            } else {
                if(topTaskName.equals("com.teltario.soundrecorder")){
                    mode = 5;
                } else if (topTaskName.equals("com.android.videoeditor")
                        || topTaskName.equals("com.google.android.youtube")) {
                    mode = 3;
                } else if (topTaskName.equals("com.google.android.music")||topTaskName.equals("com.teltario.music") ) {
                    mode = 2;
                }
            }
            Log.d(TAG, "should switch to " + Util.getMediaTypeString(mode));
        }
        return mode;
    }

    private boolean packagesInList(int mode, String topTaskName) {
        boolean ret = false;
        switch (mode) {
            case 2:
                ret = musicList.contains(topTaskName);
                break;
            case 3:
                ret = movieList.contains(topTaskName);
                break;
            case 4:
                ret = gameList.contains(topTaskName);
                break;
            case 5:
                ret = vocalList.contains(topTaskName);
                break;

        }
        return ret;
    }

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
            soundRecordPlaying = intent.getIntExtra("speechmode ", 0) == 1 ? true : false;
        }
    };
}
