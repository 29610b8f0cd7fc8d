/*
 * Watches a route file and tells registered listeners on the main thread when the active output
 * route changes. Adding the first listener starts a background thread that creates the file if
 * needed and then starts a FileObserver on it; removing the last listener stops it. When the file
 * is closed after a write, its first line is parsed into an HpxRouteInfo and posted through
 * mHandler to every listener. If the file is deleted or missing, watching restarts, which
 * re-creates it.
 */
package com.soldanor.hpx.lite.sdk.util;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class HpxRouteObserver {

    public interface OnRouteChangedListener {
        void onRouteChanged(HpxRouteInfo hpxRouteInfo);
    }

    private static final String TAG = HpxRouteObserver.class.getSimpleName();
    private static volatile HpxRouteObserver mInstance = null;
    /**
     * This path is both watched and read, and it is created world-readable and world-writable if
     * absent.
     */
    private static final String ROUTE_FILE = "/data/misc/dts/route";
    private HashSet<OnRouteChangedListener> mOnRouteChangedListeners;
    /**
     * Static but assigned in the private constructor, so it exists once getInstance() has run;
     * each message carries an HpxRouteInfo in obj.
     */
    private static Handler mHandler;
    private static final int CHECK_FILE_INTERVAL = 1000;
    private static final int CHECK_FILE_MAX_NUMBER = 5 * 60; // this many seconds

    private HpxRouteObserver(){
        mOnRouteChangedListeners = new HashSet<>();

        // Deliver route changes to the listeners on the main looper
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message inputMessage) {
                HpxRouteInfo routeInfo = (HpxRouteInfo) inputMessage.obj;

                synchronized (mOnRouteChangedListeners) {
                    Log.d(TAG, "# of listeners: " + mOnRouteChangedListeners.size());
                    // Iterates over a copy, so a listener that adds or removes listeners during
                    // its callback does not break the loop; the reentrant lock allows such calls
                    // on this thread.
                    for (OnRouteChangedListener listener : new HashSet<>(mOnRouteChangedListeners)) {
                        listener.onRouteChanged(routeInfo);
                    }
                }
            }
        };
    }

    public static HpxRouteObserver getInstance(){
        if (mInstance == null){
            synchronized (HpxRouteObserver.class){
                if (mInstance == null){
                    mInstance = new HpxRouteObserver();
                }
            }
        }
        return mInstance;
    }

    /**
     * obj must be non-null because it is logged with toString(). Watching starts only when the set
     * is empty before the add, and adding the same listener twice keeps one entry.
     */
    public void addOnRouteChangedListener(OnRouteChangedListener obj){
        Log.d(TAG, "addOnRouteChangedListener(): listener=" + obj.toString());
        synchronized (mOnRouteChangedListeners){

            // Start watching the file if it is the first callback.
            if (mOnRouteChangedListeners.isEmpty()){
                startWatchingFile();
            }

            mOnRouteChangedListeners.add(obj);

        }
    }

    /**
     * Stops watching whenever the set is empty after removal, even when obj was never registered.
     */
    public void removeOnRouteChangedListener(OnRouteChangedListener obj){
        Log.d(TAG, "removeOnRouteChangedListener(): listener=" + obj.toString());
        synchronized (mOnRouteChangedListeners){
            mOnRouteChangedListeners.remove(obj);

            if (mOnRouteChangedListeners.isEmpty()){
                stopWatchingFile();
            }
        }
    }

    /**
     * Never returns null: a missing file or an IOException yields a default instance whose route
     * is UNKNOWN.
     */
    public HpxRouteInfo getHpxRouteInfo() {
        HpxRouteInfo routeInfo = null;

        try {
            routeInfo = readRouteMap();
            if (routeInfo == null){
                // Route file could not be read. Return a default route info
                routeInfo = new HpxRouteInfo();
            }
        } catch (IOException e){
            Log.wtf(TAG, "getHpxRouteInfo(): getting HpxRouteInfo failed! Returning default route. " + e);
            routeInfo = new HpxRouteInfo();
        }

        return routeInfo;
    }

    /**
     * Only CLOSE_WRITE and DELETE_SELF are requested, so a writer must close the file before
     * listeners hear of a change.
     */
    private FileObserver mRouteObserver = new FileObserver(ROUTE_FILE, FileObserver.CLOSE_WRITE | FileObserver.DELETE_SELF) {
        @Override
        public void onEvent(int event, String path) {
            Log.d(TAG, "Route file has changed, event=" + event + ", path=" + path);

            // A restart re-runs the background thread, which re-creates the file before watching
            // it again.
            if (FileObserver.DELETE_SELF == event){
                // File has been deleted. we need to re-create it.
                Log.w(TAG, "Route file has been deleted, creating new one");
                stopWatchingFile();
                startWatchingFile();
            }else {
                onRouteChanged();
            }
        }

        @Override
        protected void finalize() {
            // Remove the listener.
            stopWatching();
        }
    };

    /**
     * Called from onEvent, which FileObserver runs off the main thread, so the result goes to
     * mHandler and listeners run on the main looper; a null result is dropped.
     */
    private void onRouteChanged(){
        try {
            HpxRouteInfo routeInfo = readRouteMap();
            if (routeInfo == null) {
                // This can happen: onEvent triggered but no route file. Ignore but log.
                Log.w(TAG, "Could not read route file");
            } else {
                Log.d(TAG, "routeObserver, onEvent:" + routeInfo.getActiveRoute());
                Message msg = mHandler.obtainMessage(0, routeInfo);
                msg.sendToTarget();
            }
        } catch (Exception ex){
            // The catch covers reading, parsing and posting only; listeners run later on the main
            // looper, outside this try.
            Log.e(TAG, "routeObserver, exception from listeners", ex);
        }
    }

    private void startWatchingFile(){

        // Each call starts a new thread, so the caller is not blocked by the file check;
        // startWatching() is called even if the file could not be created.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Check if the file exists
                createIfNotExist(ROUTE_FILE);

                Log.i(TAG, "Started watching the route file");
                mRouteObserver.startWatching();
            }

            private void waitForCreation(String path) {
                File checkForFile = new File(path);
                int checkCount = 0;

                while (!checkForFile.exists()) {
                    try {
                        if (checkCount++ >= CHECK_FILE_MAX_NUMBER) {
                            Log.e(TAG, path + " still not exist after " + CHECK_FILE_MAX_NUMBER + " checks, won't wait for it!");
                            break;
                        }
                        Log.e(TAG, path + " not exist yet, will check again in " + CHECK_FILE_INTERVAL + " ms");
                        Thread.sleep(CHECK_FILE_INTERVAL);
                    } catch (InterruptedException ignore) {
                    }
                }
            }

        });

        t.start();
    }

    private void stopWatchingFile(){
        Log.w(TAG, "Stopping all watchers");
        mRouteObserver.stopWatching();
    }

    /**
     * Returns true if the file already existed or was created now, and false if createNewFile()
     * made no file or threw.
     */
    private boolean createIfNotExist(String path) {

        boolean result = true;

        File file = new File(path);

        if (file.exists()) {
            Log.d(TAG, path + " already exists");
        } else {
            try {
                Log.d(TAG, "Creating " + path);

                boolean fileCreated = file.createNewFile();
                Log.d(TAG, "fileCreated=" + fileCreated);
                result = fileCreated;

                // change the file's permission
                if (fileCreated) {
                    boolean setReadble = file.setReadable(true, false);
                    boolean setWritable = file.setWritable(true, false);
                    Log.d(TAG, "setReadble=" + setReadble + ", setWritable=" + setWritable);
                }

            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }

        return result;

    }

    /**
     * Reads only the first line, for example "device=8;all_devices=14", which gives device 8 and
     * all_devices 14. Pairs without '=' are skipped and unknown keys are ignored. A key that
     * appears twice keeps its last value that parses, since a failed parse returns the value held
     * so far.
     */
    private HpxRouteInfo readRouteMap() throws IOException {
        FileReader fr = null;
        BufferedReader br = null;

        // -1 stays if the key is absent or cannot be parsed; no single-bit key equals -1, so such
        // a device resolves to UNKNOWN, as does an empty file.
        int device = -1;
        int all_devices = -1;
        try {
            fr = new FileReader(ROUTE_FILE);
            br = new BufferedReader(fr);

            String line = br.readLine();

            if(line != null) {
                String[] keyValuePairs = line.split(";");

                for (String token : keyValuePairs) {
                    String[] keyValues = token.split("=");

                    if (keyValues.length < 2) {
                        continue;
                    }

                    if ("device".equals(keyValues[0])) {
                        Log.d(TAG, "Reading value for device: " + keyValues[1]);
                        device = parseRouteValue(keyValues[1], device);
                    } else if ("all_devices".equals(keyValues[0])) {
                        Log.d(TAG, "Reading value for all_devices: " + keyValues[1]);
                        all_devices = parseRouteValue(keyValues[1], all_devices);
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            // A missing file restarts watching, which re-creates the file, and null tells callers
            // there is nothing to report.
            Log.wtf(TAG, ROUTE_FILE + " does not exist!");
            stopWatchingFile();
            startWatchingFile();

            return null;
        } finally {
            // The readers are closed on every path, while an IOException from readLine still
            // propagates to the caller afterwards.
            try {
                if (br != null) br.close();
                if (fr != null) fr.close();
            } catch (IOException ignore) {
            }
        }

        return new HpxRouteInfo(device, all_devices);
    }

    /**
     * Trims surrounding whitespace before parsing; on a non-numeric value it returns the supplied
     * default instead of throwing.
     */
    private static int parseRouteValue(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            Log.w(TAG, "Invalid route value: " + value);
            return defaultValue;
        }
    }

}
