/*
 * Owns a native audio effect and keeps it in step with the device's audio outputs. At creation it
 * registers for headset, Bluetooth A2DP, Miracast, HDMI, user-switch and key-event broadcasts,
 * reads the pad model name, loads a preset file into the native effect and restores the current
 * user's saved mode. Each broadcast updates the shared boolean flags and then calls
 * updateMaxxAudioState, which enables or disables the effect from those flags and may post a
 * message that tells registered callbacks to close their views. Bound clients use the AIDL stub to
 * set modes, toggle the effect and register callbacks. A successful mode change is saved per user,
 * and a failed one releases the native effect and reloads the preset.
 */
package com.teltario.maxxaudio;

import android.app.ActivityManagerNative;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.UserInfo;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import com.teltario.maxxaudio.aidl.ICallback;
import com.teltario.maxxaudio.aidl.IMaxxAudioService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MaxxAudioService extends Service {
	private static final String TAG = "MaxxAudioService";
    /**
     * With an empty tag the primary path and the default path are the same string, so the fallback
     * only differs when a tag is set.
     */
    private static final String PRESETS_FILE_PREFIX="/system/etc/audio_effects_";
    private static final String PRESETS_FILE_SUFFIX=".mps";
    private static final String PRESETS_DEFAULT="/system/etc/audio_effects_";
    /**
     * Inserted between prefix and suffix to pick the preset file; it becomes "p93" when the pad
     * name contains P93.
     */
    private String PRESETS_FILE_TAG="";
    private String mPadDeviceName = "";
    /**
     * Cleared when the product model matches setRealOffModeDevices; while it is true, mode 0 is
     * applied as a media type instead of by disabling the effect.
     */
    private boolean mIsModelToLoadOffPreset = true;
    private boolean mCanSupportWireHeadset = true;
    /**
     * Set when the product model matches stationSupportedDevices; setOutputDevice does nothing
     * unless this is true.
     */
    private boolean mShouldSetOutputDevice = false;
    /**
     * Raised by updateMaxxAudioState branches and by key-event broadcasts, then consumed and
     * cleared at the end of updateMaxxAudioState.
     */
    private boolean mShouldCloseView = false;
    private boolean mIsWiredHeadsetOn = false;
    private boolean mIsBTHeadsetOn = false;
    private boolean mExternalDisplayDeviceOn = false;
    /**
     * True only while one key-event broadcast is handled; updateMaxxAudioState clears it on every
     * call.
     */
    private boolean mIsSystemUIKeyEvent = false;
    /**
     * Package name passed to the most recent registerCallback, emptied by unregisterCallback.
     */
    private String mCurrentBinderPkg = "";
    private int mCurrentUserId = 0;
    /**
     * Last mode applied successfully; starts at 1, which matches the default returned by
     * getEffectModeInDb.
     */
    private int mCurrentMode = 1;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the service; each message carries the target package under "package".
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeAudioWizardView(msg.getData().getString("package"));
        	super.handleMessage(msg);
        }        
    };
	
    static {
        // Runs when the class loads, so the library is in place before any native method is
        // called.
        System.loadLibrary("maxxaudio_jni");
    }
    
	private static native boolean nativeCreateEffect(byte[] container);
	private static native boolean nativeSetEffectEnabled(boolean enabled);   
	private static native boolean nativeSetEffectMediaType(int mode);
	private static native boolean nativeReleaseEffect();
	private static native boolean nativeIsEffectEnabled();
	private static native boolean nativeSetLogLevel(int logLevel);
	private static native boolean nativeSetOutputDeviceType(int deviceType);
	
	@Override
	public IBinder onBind(Intent intent) {		
		Util.LOGP(TAG, "onBind()");
        return mBinder;
	}
    
    @Override
    public void onCreate() {
    	super.onCreate();
        Util.LOGP(TAG, "MaxxAudioService has been created.");

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        intentFilter.addAction(Util.ACTION_MIRACAST_DISPLAY_CONNECTED);
        intentFilter.addAction(Util.ACTION_MIRACAST_DISPLAY_DISCONNECTED);
        intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        intentFilter.addAction(Intent.ACTION_USER_SWITCHED);
        intentFilter.addAction("com.teltario.floating.keyevent.back");
        intentFilter.addAction("com.teltario.floating.keyevent.home");
        intentFilter.addAction("com.teltario.audiowizard_close_view");
        
        registerReceiver(mReceiver, intentFilter);
        
        // The pad name must be read before the tag is derived, and the tag must be set before
        // LoadPresetFile builds the path.
        checkPadDevicesName();
        if(mPadDeviceName.contains("P93"))PRESETS_FILE_TAG = "p93";
        
        // The native effect has to exist before LoadInitParam restores a mode into it.
        LoadPresetFile();
        LoadInitParam();        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Util.LOGP(TAG, "onStartCommand()");
    	// Each start re-evaluates the effect from the current flags.
    	updateMaxxAudioState();
    	return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Example: tag "p93" tries /system/etc/audio_effects_p93.mps and, if that is absent,
     * /system/etc/audio_effects_.mps; the log level is set only when creation succeeds.
     */
    public void LoadPresetFile()
    {
        String presetFileName = PRESETS_FILE_PREFIX+PRESETS_FILE_TAG+PRESETS_FILE_SUFFIX;
        boolean isExist = false;
        Util.LOGP(TAG, "presetFileName = " + presetFileName);
        File presetFile = new File(presetFileName);
        isExist = presetFile.exists();
        if(!isExist){
            Util.LOGP(TAG, presetFileName+" not exist");
            presetFile = new File(PRESETS_DEFAULT+PRESETS_FILE_SUFFIX);
            isExist = presetFile.exists();
            Util.LOGP(TAG, "set default mps: "+PRESETS_DEFAULT+PRESETS_FILE_SUFFIX+", which exist state = "+isExist);
        }
        String bundlePath = presetFile.getPath();
        // Existence is only logged; the chosen path is passed to native code either way.
        boolean isSuccessful = nativeCreateEffect(bundlePath.getBytes());
        Util.LOGP(TAG, "nativeCreateEffect", isSuccessful);
        if (isSuccessful){
            isSuccessful = nativeSetLogLevel(Util.LOG_ERROR);
            Util.LOGP(TAG, "nativeSetLogLevel to", isSuccessful);
        }
    }    
    
    private void LoadInitParam(){    	
    	// Matching is by substring of ro.product.model, and the first match ends each loop.
    	for (int m = 0; m < Util.stationSupportedDevices.length; ++m){
    		if (SystemProperties.get("ro.product.model", "").contains(Util.stationSupportedDevices[m])){
    			mShouldSetOutputDevice = true;
    			break;
    		}
    	}    	
    	
    	for(int n = 0; n < Util.setRealOffModeDevices.length; ++n){
    		if(SystemProperties.get("ro.product.model", "").contains(Util.setRealOffModeDevices[n])){
    			mIsModelToLoadOffPreset = false;
    			break;
    		}
    	}
    	// Headset state is read before restoreEffect because setOutputDevice, reached through
    	// setMaxxAudioEffect, chooses the device from mIsWiredHeadsetOn.
    	checkHeadsetState();
    	restoreEffect();
    	DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    	// Any display being added or removed sets or clears the external-display flag and reruns
    	// the state update; display changes are ignored.
    	dm.registerDisplayListener(new DisplayManager.DisplayListener() {    		
    		@Override
    		public void onDisplayRemoved(int arg0) {
    			Log.d(TAG, "Mirast has been removed");
    			mExternalDisplayDeviceOn = false;
    			updateMaxxAudioState();
    		}
    		
    		@Override
    		public void onDisplayChanged(int arg0) {
    			
    		}
    		
    		@Override
    		public void onDisplayAdded(int arg0) {
    			Log.d(TAG, "Mirast has been  added");
    			mExternalDisplayDeviceOn = true;
    			updateMaxxAudioState();
    		}
    	}, new Handler());    	
    }    
    
    /**
     * Synchronized together with closeAudioWizardView so that two broadcasts on the same
     * RemoteCallbackList never overlap; a RemoteException from one callback is logged and the rest
     * are still notified.
     */
    private synchronized void updateAudioWizardView(){
    	final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                mCallbacks.getBroadcastItem(i).updateAudioWizardView();
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        mCallbacks.finishBroadcast();
    }    
    
    private synchronized void closeAudioWizardView(String package_name){
    	final int N = mCallbacks.beginBroadcast();
        for (int i = 0; i < N; ++i) {
            try {
                mCallbacks.getBroadcastItem(i).closeAudioWizardView(package_name);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }
        mCallbacks.finishBroadcast();
    }
    
    public void checkHeadsetState(){
    	AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);    	
    	mIsWiredHeadsetOn = am.isWiredHeadsetOn();
    	mIsBTHeadsetOn = am.isBluetoothA2dpOn(); 
    }
    
    /**
     * Example: device 1 by default, 2 when a wired headset is on, otherwise 3 when the screen size
     * is not normal; a wired headset on a large screen gives 2 because the headset is checked
     * first. Returns false without a native call when output devices are not set on this model.
     */
    private boolean setOutputDevice(){
    	boolean isSuccessful = false; 
    	if(mShouldSetOutputDevice){    		
    		int outputDevice = 1;
        	if (mIsWiredHeadsetOn)
        		outputDevice = 2;
            else
            {
            	// screens that are not normal-sized get output device 3
        		int screenLayout = getResources().getConfiguration().screenLayout;
        		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL)
        		{
        			outputDevice = 3;
        		}
            }
        	isSuccessful = nativeSetOutputDeviceType(outputDevice);
        	Util.LOGP(TAG, "set output device = "+outputDevice, isSuccessful);     	    		
    	}
    	return isSuccessful;
    }
    
    /**
     * The key is the user id as a string, e.g. "0"; commit writes synchronously, and the mode is
     * also published in a system property.
     */
    private void saveEffectModeInDb(String userid, int mode){
		Util.LOGP(TAG, "Save MaxxAudio effect "+mode);
		Context context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(Util.EFFECT_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(userid, mode);
		editor.commit();
		SystemProperties.set("sys.config.maxxaudio", String.valueOf(mode));
	}
    
    private int getEffectModeInDb(String userid) {
    	Util.LOGP(TAG, "Get MaxxAudio effect.");
		Context context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(Util.EFFECT_SETTINGS, Context.MODE_PRIVATE);
		// A user with no stored mode gets 1.
		int mode = settings.getInt(userid, 1);
		return mode;
	}    
    
    /**
     * On success setMaxxAudioEffect saves the mode again for the same user.
     */
    private void restoreEffect(){
    	int currentUserId = getCurrentUserId();
    	int mode = getEffectModeInDb(String.valueOf(currentUserId));
    	boolean isSuccessful = setMaxxAudioEffect(mode);
    	Util.LOGP(TAG, "Restore effect to "+Util.getMediaType(mode), isSuccessful);    	
    }
    
    /**
     * Valid modes are 0 to 5. On success the mode is recorded, saved for the current user and
     * pushed to callbacks. Any failure, including an out-of-range mode such as 9 that reaches
     * default, releases the native effect and reloads the preset.
     */
    private synchronized boolean setMaxxAudioEffect(int mode){    	
    	boolean isSuccessful = false;
		switch (mode){
	        case 0:
	        	if(!mIsModelToLoadOffPreset){
		        	// An effect that is already disabled counts as success without a native call.
		        	isSuccessful = (nativeIsEffectEnabled() == false) ? true : nativeSetEffectEnabled(false);
		        	Util.LOGP(TAG, "Set MaxxAudio to be disable.", isSuccessful);
		        	break;
	        	}
	        	// models that load an off preset apply mode 0 like the other modes
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 5:
	            // The enable result is only logged; it is overwritten by the media-type result
	            // below.
	            if(nativeIsEffectEnabled() == false){
	            	isSuccessful = nativeSetEffectEnabled(true);
	            	Util.LOGP(TAG, "MaxxAudio is disable. Set enable before apply effect.", isSuccessful);
	        	}
	        	if (mShouldSetOutputDevice){
		        	setOutputDevice();
	        	}
	        	// This call's result alone decides whether the mode is saved or the effect is
	        	// reloaded.
	        	isSuccessful = nativeSetEffectMediaType(Util.getMediaType(mode));	        	
		    	Util.LOGP(TAG, "Set native media effect to mode "+Util.getMediaType(mode), isSuccessful);
		        break;
	        default:
	                Util.LOGP(TAG, "Wrong effect number");
	                break;
        }
        if(isSuccessful){
        	mCurrentMode = mode;
        	int currentUserId = getCurrentUserId();
        	saveEffectModeInDb(String.valueOf(currentUserId), mode);
        	updateAudioWizardView();
        }else{
            Util.LOGP(TAG, "Reload preset and init parameter");            
            Util.LOGP(TAG, "Release effect "+nativeReleaseEffect());
            LoadPresetFile();
        }
        return isSuccessful;
    }
    
    /**
     * Branches in priority order: a key event while the wizard package is the current binder keeps
     * the view open; Bluetooth A2DP disables the effect; an external display disables it;
     * otherwise the wired-headset state decides.
     */
    private void updateMaxxAudioState(){    	
    	// Cancels the close request that the receiver set for a key event when the last registered
    	// client gave this name.
    	if(mIsSystemUIKeyEvent && mCurrentBinderPkg.equals("com.teltario.maxxaudio.audiowizard.AudioWizardService")){
    		mShouldCloseView = false;
    	}else if(mIsBTHeadsetOn){
	        Util.LOGP(TAG, "MaxxAudio doesn't support BT head-set. Set MaxxAudio to be disable.");
	        if(nativeIsEffectEnabled()){
	        	Util.LOGP(TAG, "Disabled? ", nativeSetEffectEnabled(false));
	        }else{
	        	Util.LOGP(TAG, "No effect now.");
	        }
	        mShouldCloseView = true;
    	}else if(mExternalDisplayDeviceOn){
        	Util.LOGP(TAG, "MaxxAudio doesn't support HDMI/Miracast. Set MaxxAudio to be disable.");
            if(nativeIsEffectEnabled()){
                Util.LOGP(TAG, "Disabled? ", nativeSetEffectEnabled(false));
            }else{
                Util.LOGP(TAG, "No effect now.");
            }
            mShouldCloseView = true;
    	}else{
        	Util.LOGP(TAG, "Update maxxaudio state.");
        	if(!mIsWiredHeadsetOn){        		
        		// Example: with mode 0 on a model where mIsModelToLoadOffPreset is false, the
        		// effect stays off; any other mode, or an off-preset model, turns it back on.
        		if((nativeIsEffectEnabled() == false) && (mCurrentMode != 0 || mIsModelToLoadOffPreset == true)){
        	        Util.LOGP(TAG, "MaxxAudio is disable. Set MaxxAudio to be enable.", nativeSetEffectEnabled(true));
        	        mShouldCloseView = false;
        	    }
        	}else{
        		if(mCanSupportWireHeadset == false && nativeIsEffectEnabled() == true){
        	        Util.LOGP(TAG, "MaxxAudio is enable. Set MaxxAudio to be disable.", nativeSetEffectEnabled(false));
        	        mShouldCloseView = true;
        	    }
        	}
        }
    	// Closing is posted to the handler, so the callbacks are notified on the handler's thread
    	// with the package "both".
    	if(mShouldCloseView){
    		Util.LOGP(TAG,"Should close view");
            mShouldCloseView = false;
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("package", "both");
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
        // Reset so that the key-event case applies only to the broadcast that set it.
        mIsSystemUIKeyEvent = false;
    }    
    
    private int getCurrentUserId() {
    	// Clearing the calling identity makes the activity-manager query run as this service even
    	// when reached from a binder call; the identity is restored afterwards.
    	long callingId = Binder.clearCallingIdentity();
    	// Stays -2 when the query throws a RemoteException.
    	int userId = -2;
    	try {
            UserInfo currentUser = ActivityManagerNative.getDefault().getCurrentUser();
            userId = currentUser.id;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Binder.restoreCallingIdentity(callingId);
    	return userId;
	}
    
    // callbacks set
    private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();

    //interface registered to other package
    private final IMaxxAudioService.Stub mBinder = new IMaxxAudioService.Stub(){
		// The argument is a mode from 0 to 5 and goes through setMaxxAudioEffect, so it is saved
		// and broadcast like any other mode change.
		@Override
		public boolean setEffectMediaType(int mediaType) throws RemoteException {
	        boolean isSuccessful = setMaxxAudioEffect(mediaType);	        
	        return isSuccessful;
	    }              
		
		// Toggles the native effect directly, without touching the saved mode, mCurrentMode or the
		// callbacks.
		@Override
	    public boolean setEffectEnabled(boolean enabled) throws RemoteException {
			boolean isSuccessful = nativeSetEffectEnabled(enabled);
	        Util.LOGP(TAG, "Set nativeSetEffectEnabled to "+enabled, isSuccessful);
	        return isSuccessful;
	    }
		
		// Reads the saved mode for the current user rather than mCurrentMode, so it returns 1 if
		// nothing is stored.
		public int getEffectMediaType() throws RemoteException {	    	
			int currentUserId = getCurrentUserId();
			int mode = getEffectModeInDb(String.valueOf(currentUserId));
	        return mode;
	    }

		public boolean isEffectEnabled() throws RemoteException {
	        boolean isEnabled = nativeIsEffectEnabled();
	        Util.LOGP(TAG, "Get nativeIsEffectEnabled() : " + isEnabled);
	        return isEnabled;
	    }
		
		public boolean isHeadsetOn() throws RemoteException {
			// When wired headsets are supported they do not block the effect, so only Bluetooth
			// counts as a headset.
			if(mCanSupportWireHeadset == true){
				return mIsBTHeadsetOn;
			}else{
				return (mIsWiredHeadsetOn || mIsBTHeadsetOn);
			}		
	    }
		
		public boolean isSupportWiredHeadset() throws RemoteException {
			return mCanSupportWireHeadset;	
	    }
		
		public boolean isExternalDeviceConntectd() throws RemoteException {
			return mExternalDisplayDeviceOn;	
	    }
		
		public void registerCallback(ICallback cb, String package_name) throws RemoteException {
            // A null callback is ignored entirely.
            if (cb != null){
                boolean isSuccessful = mCallbacks.register(cb);
                Util.LOGP(TAG, "Register IMaxxAudioService callback : " + isSuccessful);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("package", package_name);
                msg.setData(data);
                // Asks the views to close 500 ms later, naming the registering package, and
                // records that package as the current binder.
                mHandler.sendMessageDelayed(msg, 500);
                mCurrentBinderPkg = package_name;
            }            
        }

		public void unregisterCallback(ICallback cb) throws RemoteException {
            if (cb != null){
                boolean isSuccessful = mCallbacks.unregister(cb);
                Util.LOGP(TAG, "Unregister IMaxxAudioService callback : " + isSuccessful);
                // Clears the current package whichever callback was removed.
                mCurrentBinderPkg = "";
            }
        }	
    };
    
    //receive the broadcast from system
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Intents with no action are dropped before any flag changes.
        	if(intent == null || intent.getAction() == null)return;        	
        	Util.LOGP(TAG, "Recieve intent : "+intent.getAction());
        	String Action = intent.getAction();
        	if (Action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // Only state 1 counts as plugged; any other value, or a missing extra, counts as
                // unplugged.
                int state = intent.getExtras().getInt("state", 0);
                if (state == 1){
                	Util.LOGP(TAG, "Wired head-set is plugged");
                	mIsWiredHeadsetOn = true;
                }
                else{
                	Util.LOGP(TAG, "Wired head-set is unplugged");
                	mIsWiredHeadsetOn = false;
                }
            }
        	if (Action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
        		// Only CONNECTED and DISCONNECTED change the flag; intermediate states leave it as
        		// it was.
        		if( intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) == BluetoothProfile.STATE_CONNECTED){
                    Util.LOGP("AudioWizard", "A2DP device is conneted.");
                    mIsBTHeadsetOn = true;
        		} else if ( intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) == BluetoothProfile.STATE_DISCONNECTED){            
                    Log.d("AudioWizard", "A2DP device is disconneted.");
                    mIsBTHeadsetOn = false;
        		}
            }
        	
        	// Miracast and HDMI share one flag, so the last event of either kind wins.
        	if (Action.equals(Util.ACTION_MIRACAST_DISPLAY_CONNECTED)){
        		Util.LOGP(TAG, "miracast display is connected.");
        		mExternalDisplayDeviceOn = true;
        	}
        	
        	else if (Action.equals(Util.ACTION_MIRACAST_DISPLAY_DISCONNECTED)){
        		Util.LOGP(TAG, "miracast display is disconnected.");
        		mExternalDisplayDeviceOn = false;
        	}
        	
        	else if (Action.equals(AudioManager.ACTION_HDMI_AUDIO_PLUG)){
        		int state = intent.getIntExtra("state", 0);
        		if (state == 1){
        			mExternalDisplayDeviceOn = true;
        		}
        		else{
        			mExternalDisplayDeviceOn = false;
        		}
        	}
        	// Applies the saved mode of the user who is now current.
        	if(Action.equals(Intent.ACTION_USER_SWITCHED)){
        		restoreEffect();
        	}
        	// These three actions mark a key event and request a close, which updateMaxxAudioState
        	// may cancel.
        	if(Action.equals("com.teltario.floating.keyevent.back")
        	|| Action.equals("com.teltario.floating.keyevent.home")
        	|| Action.equals("com.teltario.audiowizard_close_view")){
        		Util.LOGP(TAG, "Received home/back key event");
        		mIsSystemUIKeyEvent = true;        		
        		mShouldCloseView = true;
        	}
        	// Every handled action ends with a state update that reads all the flags.
        	updateMaxxAudioState();
        } 
    };
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Util.LOGP(TAG, "onConfigurationChanged()");
    	if(checkPadDevicesName()){
    		Util.LOGP(TAG,"Pad device changed to "+mPadDeviceName);
    		if(mPadDeviceName.contains("P93"))PRESETS_FILE_TAG = "p93";
    		else PRESETS_FILE_TAG = "";
    		if (nativeIsEffectEnabled()){
                Util.LOGP(TAG, "Release effect "+ nativeReleaseEffect());
                LoadPresetFile();
            }
    	}
    	setOutputDevice();
    }
    
    /**
     * Runs cat on the sysfs pad_model file and appends each chunk read to the name, decoded with
     * the default charset; returns true when the result differs from the previous name. On
     * IOException the name keeps whatever had been read before the error.
     */
    private boolean checkPadDevicesName(){    	
    	String preDeviceName = mPadDeviceName;
    	mPadDeviceName = "";
    	try{
    		String cmd[] = {"system/bin/cat", "/sys/bus/i2c/devices/6-0015/pad_model"}; 
    		ProcessBuilder adbFile = new ProcessBuilder(cmd);
    		Process process = adbFile.start(); 
    		InputStream in = process.getInputStream();
    		byte re[] = new byte[32 * 1024];
    		while(true){
    			int len = in.read(re, 0, re.length);
    			if(len == -1)break;
    			String data = new String(re, 0, len);
    			mPadDeviceName += data;
    		}
    		in.close();    		  			
    	}catch(IOException ex) {
    		ex.printStackTrace(); 
    	}
    	return (preDeviceName.equals(mPadDeviceName) ? false : true);
    }
    
    /**
     * Killing the callback list after unregistering the receiver means later broadcasts find no
     * callbacks.
     */
    @Override
    public void onDestroy() {
    	Util.LOGP(TAG, "MaxxAudioService has been deleted."); 
    	unregisterReceiver(mReceiver);
    	mCallbacks.kill();
    	super.onDestroy();
    }

}
