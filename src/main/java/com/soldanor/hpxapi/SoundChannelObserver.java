/*
 * Watches one file and, on each modification, reads its first line as an integer, notifying a
 * listener when that number differs from the last one read. The stored value starts at 2, and a
 * missing or unparsable file also reads as 2. HPXapi uses one instance for the playback channel
 * file and one for the equalizer status file.
 */
package com.soldanor.hpxapi;

import android.os.FileObserver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SoundChannelObserver extends FileObserver {

    private static final String TAG = "SoundChannelObserver";
    private String filePath = "";
    /**
     * Last number read; because it starts at 2, the first modification notifies only if the file
     * holds some other value.
     */
    private int channelNum = 2;
    private ISoundChannelChangeListener mChangeListener = null;

    public SoundChannelObserver(String channelPath){
        super(channelPath);
        filePath = channelPath;
        Log.d(TAG, "SoundChannelObserver init");
    }


    public void setChangeListener( ISoundChannelChangeListener listener){
        mChangeListener = listener;
    }

    @Override
    public void onEvent(int event, String filePath) {

        // FileObserver delivers events on its own thread. Only MODIFY is handled, and the stored
        // number is updated even when no listener is set.
        switch (event){
            case FileObserver.MODIFY:
                int num = getChannelNum();
                Log.d(TAG, "num=" + num);
                if(num != channelNum && mChangeListener != null){
                    mChangeListener.onChannelChange();
                    }
                channelNum = num;
                break;
            default:
                break;
        }
    }

    public interface ISoundChannelChangeListener{
        public void onChannelChange();
    }

    private int getChannelNum(){
        // Returns 2 for a missing, empty, unreadable or non-numeric file; a first line of 6 yields
        // 6.
        int result = 2 ;
        File file = new File(filePath);
        if(file.exists()){
            BufferedReader bufferedReader= null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String num = bufferedReader.readLine();
                result = Integer.valueOf(num);
                bufferedReader.close();
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }finally {
                try {
                    if(bufferedReader != null)
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
