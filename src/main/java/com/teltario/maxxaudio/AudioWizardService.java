/*
 * Runs as a bound Android service that works out which audio output is active and keeps an effect
 * controller, stored per-mode settings and connected client views in step with it. The outputs it
 * tracks are speaker, wired headset, Bluetooth A2DP, USB audio and an external display. Broadcast
 * receivers, a MediaRouter route callback and a display listener all lead to
 * getCurrentOutputDevice. updateMaxxAudioState then decides whether clients keep or close their
 * view, and setAudioWizardMode applies the mode stored for that device through
 * AudioWizardController. Shared state is held in the boolean device flags, in mCurrentMode (output
 * device to mode) and in mAdvancedSettingsOfModes (mode to advanced values). A Handler runs the
 * smart-mode polling loop and the effect re-init retries, and the AIDL stub lets clients read and
 * change all of this.
 */
package com.teltario.maxxaudio;

import android.app.ActivityManagerNative;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaRouter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.teltario.maxxaudio.aidl.ICallback;
import com.teltario.maxxaudio.aidl.IMaxxAudioService;
import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo;
import com.soldanor.hpx.lite.sdk.util.HpxRouteObserver;
import com.soldanor.hpxapi.SoundChannelObserver;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AudioWizardService extends Service
{
	private static final String TAG = "AudioWizardService";
	private final boolean DEBUG = false;
	
	/**
	 * Remembers the last keep-or-close decision made by the wired, Bluetooth or external-display
	 * branches of updateMaxxAudioState. The default branch repeats that decision while an
	 * unsupported Bluetooth headset or an external display is still present.
	 */
	private boolean mShouldEnableAudioWizard = true;
    private boolean mIsWiredHeadsetOn = false;
    /**
     * Set when a connected bonded Bluetooth device's name contains DA01, and cleared only by an
     * A2DP disconnect broadcast. Unlike the wired, Bluetooth and USB-support flags,
     * getCurrentOutputDevice does not reset it at the start of each detection.
     */
    private boolean mIsDA01Connected = false;
	/**
	 * Recomputed only when getCurrentOutputDevice reaches its USB scan. usbRouteActive ignores it
	 * while a wired or Bluetooth flag is set.
	 */
	private boolean mIsUSBsoundDeviceOn = false;
	/**
	 * Last detected output device, or EVENT_EXTERNAL_DISPLAY after
	 * checkExternalDeviceConnectingState finds an external display. Nearly every mode lookup uses
	 * it as the key into mCurrentMode.
	 */
	private int mCurrentOutputDevice = Util.OUTPUT_DEVICE_SPEAKER;
	/**
	 * Set by the A2DP disconnect broadcast and cleared on connect. While it is true,
	 * getCurrentOutputDevice skips the Bluetooth branch even if AudioManager still reports A2DP
	 * on.
	 */
	private boolean mIsA2DPDeviceDisconnected = false;
	/**
	 * True after detection sees a connected bonded device that passed neither the DA01 name check
	 * nor the HPX / ICE Bluetooth support check.
	 */
	private boolean mIsUnsupportedBTHeadsetOn = false;
	private boolean mExternalDisplayDeviceOn = false;
	/**
	 * Set only by the EVENT_USB_AUDIO_DEVICE branch of updateMaxxAudioState; each run of
	 * getCurrentOutputDevice clears it.
	 */
	private boolean mIsUnsupportUsbAudio = false;
		
	private AudioWizardController mController;
	private AudioManager mAudioManager;
	private UsbManager usbManager;
	
	/**
	 * While true, setAudioWizardMode still records and saves a requested mode but sends nothing to
	 * the controller, so the ringtone preset stays active. The ringtone broadcast with state 1
	 * sets it and mRunnableSwitchToUserMode clears it.
	 */
	private boolean lockRingtonMode = false;
	/**
	 * 1 means the effect is on and 0 means off. getPreviousUserSettings loads it and
	 * saveAudioWizardEffect stores it and mirrors it into system parameters.
	 */
	private int mEffectStatus = 1;

	/**
	 * Output device id to selected mode; onCreate seeds every id in Util.indexofDevices with
	 * MODE_MUSIC before stored values overwrite them.
	 */
	private HashMap<Integer, Integer> mCurrentMode = new HashMap<Integer, Integer>();
	/**
	 * Mode to its advanced values. Only MUSIC, MOVIE, GAMING and VOCAL get containers here, so
	 * every setter first checks for MODE_SMART before looking up the current mode's entry.
	 */
	private HashMap<Integer, AdvancedSettingsContainer> mAdvancedSettingsOfModes = new HashMap<Integer, AdvancedSettingsContainer >();
	/**
	 * Mode picked by SmartModeManager while smart mode runs; it is saved with the normal settings
	 * and used for the system property when smart mode is selected.
	 */
	private int mCurrentSuitableMode = Util.MODE_MUSIC;
	/**
	 * True between a ringtone broadcast with state 1 and a later one whose state is neither 1 nor
	 * 2.
	 */
	private boolean mIsRington = false;	
	private boolean mIsBTDeviceConnected = false;

	/**
	 * Device from the previous detection; getCurrentOutputDevice compares against it so the popup
	 * appears only on a change into Bluetooth or wired headset.
	 */
	private int preDevice = mCurrentOutputDevice;
	/**
	 * Product name of the last non-null USB device seen in the scan; it is kept across detections
	 * and read by the USB branch of updateMaxxAudioState.
	 */
	private String deviceName = "";
	
	private DeviceConnectCallBack routeCallback;
	private MediaRouter mr;

	private Handler mHandler = new Handler();
	/**
	 * Smart-mode polling job; it is started by setAudioEffectByController for MODE_SMART and by
	 * screen-on. It is removed by screen-off, non-smart modes, MODE_OFF, the ringtone preset and
	 * disabling the effect.
	 */
	private Runnable GetTaskTopRunnable = new Runnable() 
	{
		public void run () 
		{
			setSuitableModeByTopTask();
			
			// Reschedules itself only while the effect is on, so setting mEffectStatus to 0 ends
			// the loop after at most one more run.
			if(mEffectStatus != 0)
				mHandler.postDelayed(this, 1000);
		}
	};

	private SmartModeManager smartModeManager;	
	private AudioWizardDataManager dataManager;

	public static final String TUNING = "tuning";

	/**
	 * Broadcast that makes mReceiver re-detect the output device and reapply its mode.
	 */
	private static final String ACTION_DDS = "asus.intent.action.PAD_PLUGGED";
	/**
	 * Count of failed re-init attempts in the current retry run; ReInitEffet stops retrying once
	 * it reaches 5.
	 */
	int reloadTimes = 0;
	/**
	 * Cleared by the media-server death callback and by failed mode changes; ReInitEffet does
	 * nothing while it is true.
	 */
	private boolean reInitSuccessful = false;

	/**
	 * Retry loop for effect setup. Trace: the first run sees reloadTimes 0 and, on failure, sets
	 * it to 1 and reposts. Runs with counts 0 to 4 make five attempts; after the fifth failure the
	 * count is 5, so the next run only resets it to 0 and posts nothing.
	 */
	private Runnable ReInitEffet = new Runnable()
	{
		@Override
		public void run()
		{
			if (!reInitSuccessful && mController!=null)
			{
				if(reloadTimes<5){		
					Log.i(TAG, "Re-init effect. Count " + reloadTimes);
					// Parameters are reloaded before InitEffect because this runs after the media
					// server has restarted.
					mController.LoadInitParam();
					if(mEffectStatus == 1)
						reInitSuccessful = mController.InitEffect(getApplicationContext(), true, mCurrentMode.get(mCurrentOutputDevice), mCurrentOutputDevice);
					else
						reInitSuccessful = mController.InitEffect(getApplicationContext(), false, mCurrentMode.get(mCurrentOutputDevice), mCurrentOutputDevice);
	
					// A successful InitEffect still counts as failure unless the stored mode also
					// applies. A failing setAudioWizardMode has already called ReloadEffect
					// itself, so the ReloadEffect below just replaces that pending post.
					if(reInitSuccessful)
					{
						reInitSuccessful &= setAudioWizardMode(mCurrentMode.get(mCurrentOutputDevice));  
					}
					if(!reInitSuccessful)
					{
						reloadTimes++;
						ReloadEffect();
					}
					else
						reloadTimes = 0;
				}
				else{
					reloadTimes = 0;
				}
			}
		}
	};

	/**
	 * Removing the pending post first means any number of calls leaves exactly one ReInitEffet
	 * scheduled, after Util.REINIT_EFFECT_DELAYTIME_SHORT.
	 */
	private void ReloadEffect()
	{
		Log.i(TAG, "Re-init effect.");	  
		mHandler.removeCallbacks(ReInitEffet);
	    mHandler.postDelayed(ReInitEffet, Util.REINIT_EFFECT_DELAYTIME_SHORT);
	} 
 
	/**
	 * Client callbacks for view updates; RemoteCallbackList drops clients whose process dies, and
	 * onDestroy kills the list.
	 */
	private final RemoteCallbackList<ICallback> mCallbacks =
	    new RemoteCallbackList<ICallback>();
	/**
	 * AIDL entry points for clients. Per-mode setters skip storage when the current device's mode
	 * is MODE_SMART, because smart mode has no container of its own. Otherwise they store the
	 * value in that mode's container, save it, and forward it to the controller.
	 */
	private final  IMaxxAudioService.Stub mBinder = new IMaxxAudioService.Stub() 
		{   		
			@Override
			public boolean setEffectMediaType(int mode) throws RemoteException 
			{
				return setAudioWizardMode(mode);
			}
	
			@Override
			public boolean setEffectEnabled(boolean enable) throws RemoteException 
			{
				// The new status is saved before the controller is switched, so the stored state
				// follows the request even if the switch fails.
				if(enable)
					mEffectStatus = 1;
				else
					mEffectStatus = 0;
                    
				saveAudioWizardEffect();
				if(enable)
				{
					// With &&, the mode is reapplied only when switching the effect on succeeded.
					return (mController.switchEffectStatus(true) && setAudioWizardMode(mCurrentMode.get(mCurrentOutputDevice)));
				}
				else
				{
					// Disabling also stops smart-mode polling; enabling restarts it only if
					// setAudioWizardMode reapplies MODE_SMART.
					mHandler.removeCallbacks(GetTaskTopRunnable);
					return mController.switchEffectStatus(false);
				}
			}
	
			@Override
			public int getEffectMediaType() throws RemoteException 
			{			
				return mCurrentMode.get(mCurrentOutputDevice);
			}
	
			@Override
			public boolean isEffectEnabled() throws RemoteException 
			{		
				return mEffectStatus == 1 ? true : false;
			}
	
			@Override
			public boolean isSupportWiredHeadset() throws RemoteException 
			{
				return true;
			}

			@Override
			public boolean isExternalDeviceConntectd() throws RemoteException
			{
				return mExternalDisplayDeviceOn;
			}
			
			@Override
			public void registerCallback(ICallback cb, String packageName) throws RemoteException 
			{
				if (cb != null){
					// After registering, the output device is re-detected and updateMaxxAudioState
					// pushes an update or close to all clients, so the new client gets the current
					// state at once.
					Log.i(TAG, "Register IMaxxAudioService callback : "+mCallbacks.register(cb));

					mCurrentOutputDevice = getCurrentOutputDevice();
					updateMaxxAudioState(mCurrentOutputDevice);
				}
			}
	
			@Override
			public void unregisterCallback(ICallback cb) throws RemoteException 
			{
				if (cb != null)
					Log.i(TAG, "Unregister IMaxxAudioService callback : "+mCallbacks.unregister(cb));
			}
			
			@Override
			public boolean setFreqBandandGain(int level, float value, float sampleRate) throws RemoteException 
			{
				// level 0 to 4 maps to TYPE_BAND_125 + level, and storage truncates value to int.
				// Example: level 2 with 3.7 stores 3 for the third band, while the controller gets
				// 3.7. In smart mode only the controller is changed.
				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setBand(level + AdvancedSettingsContainer.TYPE_BAND_125, (int)value, mCurrentOutputDevice);
					saveAudioWizardEffect();
				}			

				return mController.setFreqBandandGain(value, level);
			}
			
			@Override
			public boolean setDialogEnhancerLevel(boolean isEnabled) throws RemoteException
			{
			    // The boolean becomes level 1 or 0, which is both stored and sent to the
			    // controller.
			    int level = 0;
			    
				if(isEnabled)
			        level = 1;
				  
				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setDialog(level, mCurrentOutputDevice);
					saveAudioWizardEffect();
				}
				
				return mController.setDialogEnhancerLevel(level);
			}
			
			@Override
			public boolean setSmartBassLevel(float value, float sampleRate) throws RemoteException
			{
				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					// Stored bass is the truncated int value, while the controller receives the
					// float; this is the integer that setAudioAdvancedEffect replays later.
					mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setBass((int)value, mCurrentOutputDevice);
					saveAudioWizardEffect();
				}
				
				return mController.setSmartBassLevel(value);
			}

			@Override
			public boolean setSmartTrebleLevel(float value, float sampleRate) throws RemoteException
			{
				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					// Same pattern as bass: store the truncated value for non-smart modes, then
					// always forward the float to the controller.
					mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setTreble((int)value, mCurrentOutputDevice);
					saveAudioWizardEffect();
				}
				
				return mController.setSmartTrebleLevel(value);
			}
			
			public int getFreqBandandGain(int level) throws RemoteException
			{
				Log.d(TAG, "band "+level);
				return mController.getFreqBandandGain(level);
			}

			@Override
			public boolean getDialogEnhancerLevel() throws RemoteException
			{
				// The controller level is reported as true only when it equals exactly 1.
				return (mController.getDialogEnhancerLevel() == 1)? true:false;
			}

			@Override
			public int getSmartBassLevel() throws RemoteException
			{
				return mController.getSmartBassLevel();
			}

			@Override
			public int getSmartTrebleLevel() throws RemoteException
			{
				return mController.getSmartTrebleLevel();
			}

            @Override
            public int getLoudnessLevel() throws RemoteException
            {
                // Always -1; this service keeps no loudness value.
                return -1;
            }
            
			@Override
			public  int[] getRange(int type) throws RemoteException
			{
				// Returns the range table of AdvancedSettingsContainer for the given setting type,
				// independent of the current mode.
				return AdvancedSettingsContainer.getRange(type);
			}
	
			@Override
			public boolean setVirtualSurroundEnabled(boolean isEnabled) throws RemoteException 
			{
				boolean ret = false;
				// Unlike the band, bass and treble setters, the surround setters send nothing to
				// the controller in smart mode and return false.
				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					if(isEnabled)
						mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setSurroundEnable(1);
					else
						mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setSurroundEnable(0);
					
					if(isEnabled)
						ret = mController.setSurroundEnable(1);
					else
						ret = mController.setSurroundEnable(0);
					
					saveAudioWizardEffect();
				}
				
				return ret;
			}
			
			@Override
			public boolean setVirtualSurroundAngle(int value) throws RemoteException 
			{
				boolean ret = false;
				
				// Stored angle and controller angle change together only outside smart mode;
				// otherwise the call returns false with nothing changed.
				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setSurroundAngle(value);
					saveAudioWizardEffect();

					ret = mController.setSurroundAngle(value);
				}
				
				return ret;
			}
			
			@Override
			public boolean setVirtualSurroundDistance(int value)throws RemoteException 
			{
				boolean ret = false;
				// Same as the angle setter: outside smart mode store, save, then forward; in smart
				// mode return false.
				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setSurroundDistance(value);
					saveAudioWizardEffect();

					ret = mController.setSurroundDistance(value);
				}
				
				return ret;
			}

			@Override
			public int getVirtualSurroundDistance() throws RemoteException 
			{
				return mController.getSurroundDistance();
			}
			
			@Override
			public int getVirtualSurroundAngle() throws RemoteException 
			{
				return mController.getSurroundAngle();
			}
	
			@Override
			public boolean isVirtualSurroundEnabled() throws RemoteException 
			{
				return mController.getSurroundEnable();
			}
			
			@Override
			public boolean isUsbDeviceOn() throws RemoteException 
			{
				// USB counts only when no wired or Bluetooth flag is set and the USB device was
				// not marked unsupported.
				return usbRouteActive() && !mIsUnsupportUsbAudio;
			}

			@Override
			public void resetAdvancedSettings(int mode) throws RemoteException
			{
				// The controller resets first, then its new values are read back through this
				// stub's own getters and stored for the current non-smart mode. mode 0 covers
				// treble, bass and dialog; any other value covers the five EQ bands.
				mController.resetAdvancedSettings(mode);

				if (mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{					
	            if (mode==0)
					{
						mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setTreble(getSmartTrebleLevel(), mCurrentOutputDevice);
						mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setBass(getSmartBassLevel(), mCurrentOutputDevice);
						if(getDialogEnhancerLevel())
						{
							mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setDialog(1, mCurrentOutputDevice);
						}
						else
						{
							mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setDialog(0, mCurrentOutputDevice);
						}
					}
					else
					{
						// Reads back bands 0 to 4, the same indices that setAudioAdvancedEffect
						// maps to TYPE_BAND_125 through TYPE_BAND_8K.
						for(int i = 0; i < 5; i++)
						{
							mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice)).setBand(i + AdvancedSettingsContainer.TYPE_BAND_125, getFreqBandandGain(i), mCurrentOutputDevice);
						}
					}

					saveAudioWizardEffect();
				}
			}
			
			@Override
			public boolean setStereoPreference(int value) throws RemoteException 
			{
				// Forwarded to the controller without being stored, and the call always reports
				// false.
				mController.setStereoPreference(value);
				return false;
			}
			
			@Override
			public boolean setDeviceTuning(String strValue) throws RemoteException 
			{
				// The tuning string goes to the controller's generic tuning; nothing is stored and
				// false is always returned.
				mController.setGenericTuning(strValue);				
				return false;
			}

			@Override
			public int getStereoMode() throws RemoteException 
			{
				return  mController.getStereoMode();
			}

			@Override
			public String getDeviceTuning() throws RemoteException 
			{
				return mController.getDeviceTuning();
			}

			@Override
			public boolean isUnsupportedBTHeadsetOn() throws RemoteException
			{
				Log.d(TAG, "mIsUnsupportedBTHeadsetOn "+mIsUnsupportedBTHeadsetOn+", mIsDA01Connected "+mIsDA01Connected);
				// Reports the unsupported flag except when a DA01 device is also connected.
				// Example: flag true and DA01 true gives false; flag true and DA01 false gives
				// true.
				return (mIsUnsupportedBTHeadsetOn && mIsDA01Connected)?false:mIsUnsupportedBTHeadsetOn;
			}
			
			@Override
			public boolean isA2dpBTDeviceConnected() throws RemoteException
			{
				// With an HPX ICE controller and a DA01 device connected this reports false;
				// otherwise it reports the Bluetooth-connected flag from the last detection.
				return (mController.isHPXICE() && mIsDA01Connected)?false:mIsBTDeviceConnected;
			}
			
			@Override
			public boolean isWiredHeadSetConnected() throws RemoteException
			{
				return mIsWiredHeadsetOn;
			}

			@Override
			public boolean hiresPlayback() throws RemoteException
			{
				return hiresPlayback;
			}
			@Override
			public String[] getFeaturedNameList(int type) throws RemoteException
			{
				return mController.getHPXFeaturedNameList(type);
			}

			@Override
			public boolean isUnsupportUsbAudio()throws RemoteException
			{
				Log.d(TAG, "mIsUnsupportUsbAudio = " + mIsUnsupportUsbAudio);
				return mIsUnsupportUsbAudio;
			}
		};
      
	/**
	 * Reads MediaRouter's static Bluetooth A2DP route through reflection on non-public fields and
	 * checks whether it is the same object as the selected live-audio route. Any reflection
	 * failure returns true, so the A2DP test in getCurrentOutputDevice then rests on its other two
	 * conditions.
	 */
	private boolean a2dpActive(){
		boolean ret = false;
		try {
		    Class staticClass = Class.forName("android.media.MediaRouter");
		    Class methodClass = Class.forName("android.media.MediaRouter$Static");
		    Field sStatic = staticClass.getDeclaredField("sStatic");
		    Field mBluetoothA2dpRoute = methodClass.getDeclaredField("mBluetoothA2dpRoute");

		    sStatic.setAccessible(true);
		    mBluetoothA2dpRoute.setAccessible(true);

		    Object valuesStatic = sStatic.get(null);
		    Object a2dpRoute = mBluetoothA2dpRoute.get(valuesStatic);
		    ret = (a2dpRoute == mr.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO));
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Registered for live-audio routes in onCreate; each route selection or change re-runs
	 * changeOutputDevice.
	 */
	private class DeviceConnectCallBack extends MediaRouter.SimpleCallback 
    {
        @Override
        public void onRouteSelected(android.media.MediaRouter router, int type, MediaRouter.RouteInfo info)
        {
			changeOutputDevice();
        }

        @Override
        public void onRouteChanged(android.media.MediaRouter router, MediaRouter.RouteInfo info)
        {
			changeOutputDevice();
        }

    }
    
	public interface IIceServiceListener {
		void onIceServiceConnect();

		void onIceServiceDisconnect();

		void onIceServiceHeadsetEvent(int state);
	};

	/**
	 * Posted 500 ms after the ringtone preset ends. It acts only if the lock is still set and no
	 * new ringtone started meanwhile. It then reapplies the stored mode, or keeps the effect off
	 * when mEffectStatus is 0.
	 */
	Runnable mRunnableSwitchToUserMode = new Runnable()
	{		
		@Override
		public void run()
		{
			if (lockRingtonMode && mIsRington == false)
			{
				Log.i(TAG, "stop ringtone preset and switch to user settings.");
				
				lockRingtonMode = false;
				
				if(mEffectStatus == 1)
				{
					setAudioWizardMode(mCurrentMode.get(mCurrentOutputDevice));
				}
				else
				{
					mController.switchEffectStatus(false);
				}
			}
		}  
	};

	/**
	 * Handles user switch, ringtone preset and the DDS action; the other actions in its filter are
	 * only logged.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
	  @Override
	  public void onReceive(Context context, Intent intent) 
	  {
		if (intent != null && intent.getAction() != null)
		{
			Log.i(TAG, "Recieve intent : " + intent.getAction());
				
			String Action = intent.getAction();
				
			if (Action.equals(Intent.ACTION_USER_SWITCHED))
			{
				// Settings of the new user are restored and the device re-checked before clients
				// get the user-changed event.
				restoreUserSettings();
				updateMaxxAudioState(Util.EVENT_USERCHANGED);
			}
			if (Action.equals("asus.intent.action.RINGTONE_PRESET"))
			{
                // Every ringtone broadcast first clears the hi-res flag. State 2 turns it back on
                // and changes nothing else. A missing state extra counts as 1.
                hiresPlayback = false;
				int state = intent.getIntExtra("state", 1);
				if (state == 1)
				{
                    Log.d(TAG,"open rington mode");
					mController.setEffectMode(Util.MODE_RINGTONE);// Switch effect to ringtone preset.
					// Records the ringtone preset in the same system property that
					// setAudioManagerParameter writes.
					SystemProperties.set("sys.config.maxxaudio", String.valueOf(Util.MODE_RINGTONE));
                    mHandler.removeCallbacks(GetTaskTopRunnable);
                    lockRingtonMode = true;
                    mIsRington = true;
				}
                    else if(state == 2){
                        hiresPlayback = true;
                }
				else
				{
                    mIsRington = false;
                    Log.d(TAG, "close rington mode");
					// The switch back is delayed so that a ringtone starting again within 500 ms
					// leaves the preset locked.
					mHandler.postDelayed(mRunnableSwitchToUserMode, 500);// Switch effect to user settings if needed.
				}
                // Every ringtone broadcast, whatever its state, pushes the hi-res flag to all
                // clients.
                updateHiresCover(hiresPlayback);
			}
			else if (Action.equals(ACTION_DDS))
			{
				mCurrentOutputDevice = getCurrentOutputDevice();
				if(updateMaxxAudioState(mCurrentOutputDevice))
				{					
					// The stored mode is applied only when updateMaxxAudioState keeps the view
					// open for this device.
					setAudioWizardMode(mCurrentMode.get(mCurrentOutputDevice));
				}
			}
		}
	  }
	};

	/**
	 * Headset and A2DP broadcasts only update flags. USB attach and detach re-detect the device
	 * and reapply its mode when the view stays open. The playing-state action in the filter
	 * matches no branch and is only logged.
	 */
	private BroadcastReceiver ExternalAudioOutputDeviceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getAction() != null)
			{
				Log.i( TAG, "Recieve intent : " + intent.getAction());

				boolean changeOutputDevice = false;
				String Action = intent.getAction();

				if(Action.equals(Intent.ACTION_HEADSET_PLUG))
				{
					// This flag only holds until the next detection, because
					// getCurrentOutputDevice resets it and sets it again from AudioManager.
					if(intent.getExtras().getInt("state", 0) == 1)
					{	
						Log.i(TAG, "Wired head-set is plugged");
						mIsWiredHeadsetOn = true;

					}
					else
					{	
						Log.i(TAG, "Wired head-set is unplugged");
						mIsWiredHeadsetOn = false;
					}
					
				}
				else if(Action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED))
				{
					if(intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) ==  BluetoothProfile.STATE_CONNECTED)
					{
						Log.i(TAG, "A2DP device is conneted.");
						mIsA2DPDeviceDisconnected = false;
					}
					else if(intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) ==  BluetoothProfile.STATE_DISCONNECTED)
					{
						Log.i(TAG, "A2DP device is disconneted.");
						mIsA2DPDeviceDisconnected = true;
 						// A2DP disconnect is the only place the DA01 flag is cleared.
 						mIsDA01Connected = false;
					}
					
				}
				else if (Action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED))
				{
					Log.d(TAG,"usb connected.");
					changeOutputDevice = true;
				}
				else if (Action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED))
				{
					Log.i("AudioWizard", "USB surround audio device is disconnected.");
					Log.i(TAG, "Set audio system parameter : cmedia_effect=none");
					// The USB effect parameter is set to none before re-detection, which may then
					// write on or off again through saveAudioWizardEffect.
					mAudioManager.setParameters("cmedia_effect=none");
					changeOutputDevice = true;
				}

				if(changeOutputDevice)
				{					
					mCurrentOutputDevice = getCurrentOutputDevice();
					if(updateMaxxAudioState(mCurrentOutputDevice))
					{
						setAudioWizardMode(mCurrentMode.get(mCurrentOutputDevice));
					}
				}
			}
		}
	};
	
	/**
	 * Acts only on screen on and off; the Miracast and HDMI actions in its filter are logged and
	 * otherwise ignored.
	 */
	private BroadcastReceiver DisplayEventReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getAction() != null)
			{
				Log.i( TAG, "Recieve intent : " + intent.getAction());

				String Action = intent.getAction();
				
				if(Action.equals(Intent.ACTION_SCREEN_ON))
				{                                                
                    Log.i(TAG, "Screen on.");		
					// Polling resumes after screen-on only when the current device's mode is
					// smart, matching its removal on screen-off.
					if(mCurrentMode.get(mCurrentOutputDevice) == Util.MODE_SMART)
					{
						mHandler.postDelayed(GetTaskTopRunnable, 1000);
					}
				}
				
				if(Action.equals(Intent.ACTION_SCREEN_OFF))
				{
                    Log.i(TAG, "Screen off.");		
					mHandler.removeCallbacks(GetTaskTopRunnable);
				}
			}
		}
	};


	/**
	 * Keeps a single external display id. Each qualifying add overwrites it, and a removal clears
	 * the flag only for that id.
	 */
	private DisplayManager.DisplayListener mExternalDisplayListener = new DisplayManager.DisplayListener()
	{
		int externalDisplayID = 0;

		@Override
		public void onDisplayRemoved(int displayId) 
		{
			if(displayId == externalDisplayID)
			{
				Log.d(TAG, "External display had been removed.");
				mExternalDisplayDeviceOn = false;
			}

			// Clients are updated on every removal, even when the removed display was not the
			// tracked one.
			updateMaxxAudioState(Util.EVENT_EXTERNAL_DISPLAY);
		}

		@Override
		public void onDisplayChanged(int displayId) 
		{
		}

		@Override
		public void onDisplayAdded(int displayId) 
		{
			Display display[] = null;
			DisplayManager dm = (DisplayManager)getSystemService(DISPLAY_SERVICE);
			display = dm.getDisplays();
			// Finds the added display and treats it as external when its type is external, Wi-Fi,
			// or the Util PC-link type.
			for(int i = 0; i < display.length; i++){
				if(display[i].getDisplayId() == displayId){
					if(( Display.TYPE_EXTERNAL == display[i].getType()) || (Display.TYPE_WIFI == display[i].getType())|| ( Util.ASUS_DISPLAY_TYPE_PCLINK == display[i].getType())){
					externalDisplayID = displayId;
                    Log.d(TAG, "External display had been added.");
					mExternalDisplayDeviceOn = true;
					break;
					}
				}
			}
									
			updateMaxxAudioState(Util.EVENT_EXTERNAL_DISPLAY);
		}
	};	
	
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "AudioWizadService :onBind()");
		return mBinder;
	}

	
	/**
	 * The controller is created before the receivers are registered, since their handlers call it.
	 * mCurrentMode is seeded before detection and settings loading, because both read from it.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		Log.i(TAG, "AudioWizardService has been created.");
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
		mr = (MediaRouter)getSystemService(Context.MEDIA_ROUTER_SERVICE) ;
		
		mController = new AudioWizardController(getApplicationContext());
		mController.LoadInitParam();

		routeCallback = new DeviceConnectCallBack();
				
		IntentFilter intentFilter = null;
		
		try
        {
        	// The channel listener exists only on HPX; each channel change refreshes client views.
        	if(Util.isCurrentHPX())
        	{
        		mController.setChannelListener(new SoundChannelObserver.ISoundChannelChangeListener()
				{
					@Override
					public void onChannelChange()
					{
						updateAudioWizardView();
					}
				});
			}
			
			intentFilter = new IntentFilter();
			
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
			intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);                

			registerReceiver(ExternalAudioOutputDeviceReceiver, intentFilter);
			
			intentFilter = new IntentFilter();
			intentFilter.addAction(Util.ACTION_MIRACAST_DISPLAY_CONNECTED);
			intentFilter.addAction(Util.ACTION_MIRACAST_DISPLAY_DISCONNECTED);
			intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			
			registerReceiver(DisplayEventReceiver, intentFilter);
			
			intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_USER_SWITCHED);
			intentFilter.addAction("com.teltario.floating.keyevent.back");
			intentFilter.addAction("com.teltario.floating.keyevent.home");
			intentFilter.addAction("com.teltario.audiowizard_close_view");
			intentFilter.addAction("asus.intent.action.RINGTONE_PRESET");
			intentFilter.addAction(ACTION_DDS);
			
			registerReceiver(mReceiver, intentFilter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		smartModeManager = new SmartModeManager(getApplicationContext());
		
		// Every known device starts at MODE_MUSIC so that lookups have a value when no stored
		// settings exist.
		for(int i = 0; i < Util.indexofDevices.length; i++)
			mCurrentMode.put(Util.indexofDevices[i], Util.MODE_MUSIC);
		
		mCurrentOutputDevice = getCurrentOutputDevice();
		
		// Java evaluates arguments left to right, so mEffectStatus == 1 is read before
		// getPreviousUserSettings loads the stored status. restoreUserSettings then applies the
		// loaded status.
		mController.InitEffect(getApplicationContext(), mEffectStatus == 1, getPreviousUserSettings(), mCurrentOutputDevice);
		
		restoreUserSettings();
		
		// When the media server dies, client views are closed and the effect is rebuilt through
		// the ReInitEffet retry loop.
		AudioSystem.setErrorCallback(new AudioSystem.ErrorCallback() {

			public void onError(int error) {

				if (error == AudioSystem.AUDIO_STATUS_SERVER_DIED)
				{
					Log.w(TAG, "AudioWizadService :Media server died. Re-init effect.");
					Log.i(TAG, "Should close view");
					// Clearing the flag lets ReInitEffet run its attempts; otherwise it would
					// return at once.
					reInitSuccessful = false;
					closeAudioWizardView();
					ReloadEffect();
				}
			}
		});
			
		((DisplayManager)getSystemService(DISPLAY_SERVICE)).registerDisplayListener(mExternalDisplayListener, null);
		
		mr.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routeCallback);			
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Passes the detected device as the event without storing it in mCurrentOutputDevice.
		updateMaxxAudioState(getCurrentOutputDevice());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {}	

	/**
	 * Asks SmartModeManager for a mode based on the previous one and sends it to the controller
	 * only when it changed and the effect is on. Nothing is saved and advanced settings are not
	 * reapplied here.
	 */
	private void setSuitableModeByTopTask()
	{
		int previosAutoMode = mCurrentSuitableMode;
		
		mCurrentSuitableMode = smartModeManager.getSuitableMode(previosAutoMode);
		Log.i(TAG, "mCurrentSuitableMode = " + mCurrentSuitableMode);
		
		if((previosAutoMode != mCurrentSuitableMode) && mEffectStatus == 1)
		{			
			mController.setEffectMode(mCurrentSuitableMode);
		} 
	}

	@Override
	public void onDestroy()
	{
		Log.i(TAG, "AudioService has been deleted.");
		
		// Handler jobs are removed first so that neither runnable reaches the controller after
		// onDestory.
		mHandler.removeCallbacks(ReInitEffet);
		mHandler.removeCallbacks(GetTaskTopRunnable);
		
		mr.removeCallback(routeCallback);
		
		unregisterReceiver(mReceiver);
		unregisterReceiver(ExternalAudioOutputDeviceReceiver);
		unregisterReceiver(DisplayEventReceiver);
		((DisplayManager)getSystemService(DISPLAY_SERVICE)).unregisterDisplayListener(mExternalDisplayListener);
		
		// Unregister clients
		mCallbacks.kill();
		
		mController.onDestory();
		smartModeManager.onDestory();
		
		super.onDestroy();
	}

	/**
	 * Each client's RemoteException is logged so one failing client does not stop the others. The
	 * outer catch covers failures around beginBroadcast and finishBroadcast.
	 */
	private void updateAudioWizardView()
	{
		try
		{
			int N = mCallbacks.beginBroadcast();	
			
			for(int i = 0; i < N; i++)
			{
				try
				{
					mCallbacks.getBroadcastItem(i).updateAudioWizardView();
				}
				catch (RemoteException e)
				{
					Log.e(TAG, "", e);
				}
			}
			
			mCallbacks.finishBroadcast();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void closeAudioWizardView()
	{
		// The controller is told before the clients, matching the order used when the media server
		// dies.
		mController.OnCloseView();
		
		try 
		{
			int N = mCallbacks.beginBroadcast();
			
			for(int i = 0; i < N; i++)
			{
				try
				{
					mCallbacks.getBroadcastItem(i).closeAudioWizardView();
				}
				catch (RemoteException e)
				{
					Log.e(TAG, "", e);
				}
			}
	
			mCallbacks.finishBroadcast();
		} 
		catch (Exception e)
		{
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Set by the ringtone broadcast with state 2, cleared by other ringtone states and by speaker
	 * detection; clients read it through hiresPlayback().
	 */
	private boolean hiresPlayback = false;
	private void updateHiresCover(boolean hires){
		try {
            int N = mCallbacks.beginBroadcast();
          
            for(int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).updateHiResCover(hires);
                } catch (RemoteException e) {
                    Log.e(TAG, "", e);
                }
            }
          
            mCallbacks.finishBroadcast();
        }  
        catch (Exception e){
            e.printStackTrace();
        }
	}
    /**
     * Starts the companion popup service only when the phone is idle and the effect is on. A
     * missing TelephonyManager counts as idle.
     */
    private void showPopWindow()
    {
       final TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        int status = TelephonyManager.CALL_STATE_IDLE;
        if(telephonyManager != null)
            status = telephonyManager.getCallState();
            
        
        if(status == TelephonyManager.CALL_STATE_IDLE && mEffectStatus == 1)
        {
            Intent intent = new Intent();
            intent.setClassName("com.teltario.maxxaudio.audiowizard", "com.teltario.maxxaudio.audiowizard.ShowPopService");
            startService(intent);
        }
    } 	
	
	/**
	 * Re-detects the output device, then scans all displays. The first external, Wi-Fi or PC-link
	 * display replaces the device with EVENT_EXTERNAL_DISPLAY in both mCurrentOutputDevice and
	 * preDevice. The return value is updateMaxxAudioState's keep-open decision, which
	 * restoreUserSettings relies on.
	 */
	public boolean checkExternalDeviceConnectingState() 
	{
		mCurrentOutputDevice = getCurrentOutputDevice();
		
		mExternalDisplayDeviceOn = false;
		
		final DisplayManager dm = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
		
		final Display displayList[] = dm.getDisplays();
		
		for (int i = 0; i < displayList.length; i++)
		{
			if (displayList[i].getType() == Display.TYPE_EXTERNAL || displayList[i].getType() == Display.TYPE_WIFI||displayList[i].getType() == Util.ASUS_DISPLAY_TYPE_PCLINK)
			{
				mCurrentOutputDevice = Util.EVENT_EXTERNAL_DISPLAY;
				preDevice = mCurrentOutputDevice;
				mExternalDisplayDeviceOn = true;
				Log.d(TAG, "External display had been added.");
				break;
			}
		}
		
		return updateMaxxAudioState(mCurrentOutputDevice);
	}
 
	/**
	 * Checks outputs in priority order: A2DP, then wired or HPX line-out, then the Padfone check,
	 * then USB audio, then speaker. It resets the support flags, tells the controller about most
	 * results, and can start the popup, so calling it has side effects. It is synchronized because
	 * binder calls and main-thread events both run it.
	 */
	public synchronized int getCurrentOutputDevice() 
	{
		// Initial variables //
		int currentDevice = Util.OUTPUT_DEVICE_SPEAKER;
		mIsWiredHeadsetOn = false;
		mIsUnsupportedBTHeadsetOn = false;
		mIsBTDeviceConnected = false;
		mIsUnsupportUsbAudio = false;
		
		// activeRoute stays UNKNOWN without HPX, so only AudioManager's wired state can select the
		// headset branch in that case.
		HpxRouteInfo.Route activeRoute = HpxRouteInfo.Route.UNKNOWN;
		if(Util.isCurrentHPX())
		{
			activeRoute = HpxRouteObserver.getInstance().getHpxRouteInfo().getActiveRoute();
		}
		
		if (mAudioManager.isBluetoothA2dpOn() 
				&& !mIsA2DPDeviceDisconnected
		        && a2dpActive() )
		{
			Set<BluetoothDevice> devicesSet = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
			// With no bonded devices the result stays speaker even though A2DP is on.
			if (!devicesSet.isEmpty())
			{
				currentDevice = Util.OUTPUT_DEVICE_BLUETOOTH;
				
				for (BluetoothDevice devices : devicesSet)
				{
					// Every connected device is visited and later ones overwrite the flags.
					// Example: a DA01 device followed by an unsupported one leaves
					// mIsUnsupportedBTHeadsetOn true.
					if (devices.isConnected())
					{
						mIsUnsupportedBTHeadsetOn = true;
						String btDeviceName = devices.getName();
						if (devices.getName()!= null)
						{
							Log.d(TAG, "Current connected bt devices : " + btDeviceName);
							if(devices.getName().contains("DA01"))
							{					
								mIsDA01Connected = true; 
								mIsUnsupportedBTHeadsetOn = false;
								
								// DA01 gets its own device id only with an HPX ICE controller;
								// otherwise it is plain Bluetooth.
								if(mController.isHPXICE())
									currentDevice = Util.OUTPUT_DEVICE_BLUETOOTH_DA01;
								else
									currentDevice = Util.OUTPUT_DEVICE_BLUETOOTH;
								
								mController.switchOutputDevice(currentDevice);
								mIsBTDeviceConnected = true;
							
							}			
							else if(Util.isCurrentHPX() || (Util.iceSupportBT()) )
							{
								mIsUnsupportedBTHeadsetOn = false;
								mController.switchOutputDevice(Util.OUTPUT_DEVICE_BLUETOOTH);
								mIsBTDeviceConnected = true;
							}
						}
					}
				}
			}
		}
		else if (mAudioManager.isWiredHeadsetOn() || (activeRoute == HpxRouteInfo.Route.LINE_OUT))
		{
			currentDevice = Util.OUTPUT_DEVICE_HEADSET;
			mIsWiredHeadsetOn = true;
			mController.switchOutputDevice(currentDevice);
		}
		else if (Util.isCurrentPadfone(getResources()))
		{
			currentDevice = Util.OUTPUT_DEVICE_ASUS_PADPHONE_TABLET;
			mController.switchOutputDevice(currentDevice);
		}
		else
		{
			// The first USB audio-class device with a non-empty product name ends the scan. Both
			// branches report USB_SPEAKER, but only names accepted by containUsbDevice switch the
			// controller.
			mIsUSBsoundDeviceOn = false;

			HashMap<String, UsbDevice> devicesList= usbManager.getDeviceList();
			Iterator<String>  iterator= devicesList.keySet().iterator();   
			while(iterator.hasNext()) {   
				UsbDevice device = devicesList.get(iterator.next());
				if (device != null) {
				        deviceName = device.getProductName();
				}
				Log.i(TAG, "deviceName = " + deviceName);
				if ((Util.getUSBdeviceClass(device) == UsbConstants.USB_CLASS_AUDIO) && (deviceName != null) && !deviceName.isEmpty()) {
					if (containUsbDevice(deviceName)) {
						Log.i("AudioWizard", "USB surround audio device " + deviceName + " is connected.");
						currentDevice = Util.OUTPUT_DEVICE_USB_SPEAKER;
						mIsUSBsoundDeviceOn = true;
						mController.switchOutputDevice(currentDevice);
						break;
					} else {
						currentDevice = Util.OUTPUT_DEVICE_USB_SPEAKER;
						mIsUSBsoundDeviceOn = true;
						break;
					}
				}
			}  
		} 
		
		// The speaker path always switches the controller and clears hi-res, even when the USB
		// scan found nothing.
		if(currentDevice == Util.OUTPUT_DEVICE_SPEAKER)
		{
			mController.switchOutputDevice(currentDevice);
			hiresPlayback = false;
		}
		Log.i(TAG, "Current output device is " + Util.OUTPUT_DEVICENAME[currentDevice]+" pre="+Util.OUTPUT_DEVICENAME[preDevice] );

		// The popup appears only on a change into Bluetooth or headset. Example: speaker then
		// headset shows it, and a second headset detection does not.
		if((currentDevice == Util.OUTPUT_DEVICE_BLUETOOTH 
			|| currentDevice == Util.OUTPUT_DEVICE_HEADSET) 
			&& (preDevice!=currentDevice))
		{
			showPopWindow();
		}
		preDevice = currentDevice;
		return currentDevice;
	}

	/**
	 * Normal settings go under Util.EFFECT_SETTINGS, and advanced ones under that key plus the
	 * current user id. The advanced entry saved is for the controller's current mode and
	 * mCurrentOutputDevice. System parameters are updated after the data manager is closed.
	 */
	private void saveAudioWizardEffect() 
	{
		Log.i(TAG, "Save AudioWizard effect state.");
		dataManager = AudioWizardDataManager.getInstance(getApplicationContext());
		int currentMode = mController.getCurrentMode();
		dataManager.saveNormalSettings(Util.EFFECT_SETTINGS, mEffectStatus, mCurrentMode, mCurrentSuitableMode);
		dataManager.saveAdvancedSettings(Util.EFFECT_SETTINGS+"_"+getCurrentUserId(), mAdvancedSettingsOfModes.get(currentMode), mCurrentOutputDevice, currentMode);
		
		dataManager.close();
		setAudioManagerParameter();
	}
	
	/**
	 * Chooses the settings of the current device's mode, or of the suitable mode when smart mode
	 * is selected; a surround status of 1 counts as on. On the USB route it writes cmedia_effect
	 * and the property "c_" plus status, for example "c_1". Otherwise it writes audioeffect and
	 * the property as the effective mode number, or 0 when off.
	 */
	private void setAudioManagerParameter() 
	{
		boolean soundbarStatus = false;
		AdvancedSettingsContainer settings = mAdvancedSettingsOfModes.get(mCurrentMode.get(mCurrentOutputDevice));
		if(mCurrentMode.get(mCurrentOutputDevice) == Util.MODE_SMART)
		{
			settings = mAdvancedSettingsOfModes.get(mCurrentSuitableMode);
		}
		if (settings != null)
		{
			soundbarStatus = (settings.getValue(AdvancedSettingsContainer.TYPE_SURROUND_STATUS, mCurrentOutputDevice) == 1)? true:false;

		}

		if (mIsUSBsoundDeviceOn)
		{
			if (soundbarStatus)
			{
				Log.i(TAG, "Set audio system parameter : cmedia_effect=on");
				mAudioManager.setParameters("cmedia_effect=on");
			}
			else
			{
				Log.i(TAG, "Set audio system parameter : cmedia_effect=off");
				mAudioManager.setParameters("cmedia_effect=off");
			}
			
			SystemProperties.set("sys.config.maxxaudio", String.valueOf("c_"+mEffectStatus));
		}	
		else
		{
			if (mEffectStatus == 1)
			{
				Log.i(TAG, "Set audio system parameter : audioeffect=on");
				mAudioManager.setParameters("audioeffect=on");
				
				if(mCurrentMode.get(mCurrentOutputDevice) != Util.MODE_SMART)
				{
					SystemProperties.set("sys.config.maxxaudio", String.valueOf(mCurrentMode.get(mCurrentOutputDevice)));
				}
				else
				{
					//If user select automode, write current mode to system property
					SystemProperties.set("sys.config.maxxaudio", String.valueOf(mCurrentSuitableMode));
				}
			}
			else
			{
				Log.i(TAG, "Set audio system parameter : audioeffect=off");
				mAudioManager.setParameters("audioeffect=off");
				SystemProperties.set("sys.config.maxxaudio", String.valueOf(mEffectStatus));
			}
		}
	}

	/**
	 * Creates containers for the four user modes if the map is empty. It then loads the effect
	 * status, the per-device modes and the suitable mode for the current user; a null result keeps
	 * the MODE_MUSIC defaults. It fills the advanced values and returns the mode for
	 * mCurrentOutputDevice.
	 */
	private int getPreviousUserSettings()
	{
		// Load data to initial the advanced effect setting
		Log.i(TAG, "AudioWizadService :Get effect settings.");
		
		if(mAdvancedSettingsOfModes == null || mAdvancedSettingsOfModes.isEmpty())
		{
			mAdvancedSettingsOfModes.put(Util.MODE_MUSIC, new AdvancedSettingsContainer());
			mAdvancedSettingsOfModes.put(Util.MODE_MOVIE, new AdvancedSettingsContainer());
			mAdvancedSettingsOfModes.put(Util.MODE_GAMING, new AdvancedSettingsContainer());
			mAdvancedSettingsOfModes.put(Util.MODE_VOCAL, new AdvancedSettingsContainer());
		}
		
		dataManager = AudioWizardDataManager.getInstance(getApplicationContext());
		
		int normalSettings[] = dataManager.loadNormalSettings(Util.EFFECT_SETTINGS, getCurrentUserId());
		if(normalSettings != null)
		{
			mEffectStatus = normalSettings[AudioWizardDataManager.INDEX_STATUS];
			mCurrentMode.put(Util.OUTPUT_DEVICE_SPEAKER, normalSettings[AudioWizardDataManager.INDEX_SPEAKER]);
			mCurrentMode.put(Util.OUTPUT_DEVICE_HEADSET, normalSettings[AudioWizardDataManager.INDEX_HEADSET]);
			mCurrentMode.put(Util.OUTPUT_DEVICE_BLUETOOTH, normalSettings[AudioWizardDataManager.INDEX_BLUETEETH]);
			mCurrentMode.put(Util.OUTPUT_DEVICE_USB_SPEAKER, normalSettings[AudioWizardDataManager.INDEX_USB_SPEAKER]);
			mCurrentSuitableMode = normalSettings[AudioWizardDataManager.INDEX_SUITABLEMODE];
			mCurrentMode.put(Util.OUTPUT_DEVICE_ASUS_PADPHONE_TABLET, normalSettings[AudioWizardDataManager.INDEX_TABLET]);
			mCurrentMode.put(Util.OUTPUT_DEVICE_BLUETOOTH_DA01, normalSettings[AudioWizardDataManager.INDEX_DA01]);
		}
		
		dataManager.loadAdvancedSettings(Util.EFFECT_SETTINGS+"_"+getCurrentUserId(), mAdvancedSettingsOfModes);	

		dataManager.close();
		return mCurrentMode.get(mCurrentOutputDevice);
	}
	
	/**
	 * The mode is read before checkExternalDeviceConnectingState re-detects the device, so it
	 * belongs to the device stored before this call. Nothing is applied when the view is to be
	 * closed.
	 */
	private void restoreUserSettings()
	{
		//Check device status.
		int mode = mCurrentMode.get(mCurrentOutputDevice);
		
		if(checkExternalDeviceConnectingState())
		{
			if(mEffectStatus == 1)
			{
				mController.switchEffectStatus(true);
				Log.i(TAG, "Restore maxxaudio effect to " + Util.getMediaTypeString(mode));
				setAudioWizardMode(mode);
			}
			else
			{
				mController.switchEffectStatus(false);
				setAudioManagerParameter();
			}
		}
	}

	/**
	 * MODE_OFF turns the effect off. MODE_ON sets the status to 1 and falls through to the regular
	 * modes. The regular modes are applied only when the ringtone lock is off and the effect is
	 * on. Unknown values return false without storing anything.
	 */
	private boolean setAudioWizardMode( int mode )
	{
		boolean ret = true;
		Log.i(TAG, "setAudioEffect : mode " + mode + Util.getMediaTypeString(mode));

		switch ( mode )
		{
			case Util.MODE_OFF:
				mHandler.removeCallbacks(GetTaskTopRunnable);
				ret &= mController.switchEffectStatus(false);
				mEffectStatus = 0;
				break;
            case Util.MODE_ON:
                mEffectStatus = 1;
				// fall through: apply the requested mode with the effect enabled
            case Util.MODE_MUSIC:
            case Util.MODE_MOVIE:
            case Util.MODE_GAMING:
            case Util.MODE_VOCAL:
			case Util.MODE_SMART:	
	                if(!lockRingtonMode)
					{
						
						// With the effect off, the call returns before the mode is stored, so a
						// mode requested while off is not remembered.
						if(mEffectStatus != 1)
						{
							Log.i(TAG, "Effect closed.");
							mController.switchEffectStatus(false);
							return ret;
						}
							ret = setAudioEffectByController(mode);
					}
					
				break;
			default:
					Log.w(TAG, "Wrong effect number");
					return false;
		}

		// A locked request leaves ret true, so it is still stored and saved. Example: lock on and
		// MOVIE requested means nothing goes to the controller, but mRunnableSwitchToUserMode
		// later applies MOVIE.
		if(ret)
		{
			if(mode != Util.MODE_ON
				&& mode != Util.MODE_OFF)
			{
				// ON and OFF change only the status, so the device keeps its stored mode.
				mCurrentMode.put(mCurrentOutputDevice, mode);
			}
			saveAudioWizardEffect();
			updateAudioWizardView();
		}
		else
		{
			// Any failed application starts the re-init retry loop.
			reInitSuccessful = false;
			ReloadEffect();
		}

		return ret;
	}
	
	/**
	 * MODE_SMART starts polling and runs the current suitable mode, while any other mode stops
	 * polling. Advanced values are replayed only after setEffectMode succeeds.
	 */
	private boolean setAudioEffectByController(int target)
	{
		boolean success = false;
		int runMode = target;

		if(target == Util.MODE_SMART)
		{
			mHandler.postDelayed(GetTaskTopRunnable, 1000);
			runMode = mCurrentSuitableMode;
		}
		else
		{
				mHandler.removeCallbacks(GetTaskTopRunnable);
		}
		
		success = mController.setEffectMode(runMode);
		
        if(success)
        {
			setAudioAdvancedEffect(runMode);
		}
		
		return success;
	}

	/**
	 * Since && binds tighter than ||, replay is skipped for two cases. One is an HPX ICE
	 * controller on Bluetooth or headset; the other is HPX without ICE. Returns false only when
	 * the mode has no stored container.
	 */
	private boolean setAudioAdvancedEffect(int target)
	{
		boolean success = true;
		if((mController.isHPXICE() && (mCurrentOutputDevice == Util.OUTPUT_DEVICE_BLUETOOTH ||  mCurrentOutputDevice == Util.OUTPUT_DEVICE_HEADSET)) 
		|| mController.isHPX() && !mController.isHPXICE())
		{
			return success;
		}
		AdvancedSettingsContainer settings = mAdvancedSettingsOfModes.get(target);
				
		if (settings != null)
		{
			int tempCache = 0;

			// On the USB route only the C-Media enable flag and the surround values are replayed.
			// Otherwise bass, treble, dialog and EQ bands 0 to 4 are replayed, in the band order
			// used by the band setter.
			if(usbRouteActive())
			{
				mController.setCMediaEffectEnable(mEffectStatus);
				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_SURROUND_STATUS, mCurrentOutputDevice);
	 			mController.setSurroundEnable(tempCache);
				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_SURROUND_DISTANCE, mCurrentOutputDevice);
	 			mController.setSurroundDistance(tempCache);
				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_SURROUND_ANGLE, mCurrentOutputDevice);
				mController.setSurroundAngle(tempCache);
			}
			else
			{
				Log.d(TAG, "Recover user advanced settings");
				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_BASS, mCurrentOutputDevice);
 				mController.setSmartBassLevel(tempCache);
				
 				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_TREBLE, mCurrentOutputDevice);
 				mController.setSmartTrebleLevel(tempCache);
				
 				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_DIALOG, mCurrentOutputDevice);
 				mController.setDialogEnhancerLevel(tempCache);
				
 				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_BAND_125, mCurrentOutputDevice);
 				mController.setFreqBandandGain(tempCache, 0);
				
 				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_BAND_500, mCurrentOutputDevice);
 				mController.setFreqBandandGain(tempCache, 1);
				
 				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_BAND_1K, mCurrentOutputDevice);
 				mController.setFreqBandandGain(tempCache, 2);

 				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_BAND_2K, mCurrentOutputDevice);
 				mController.setFreqBandandGain(tempCache, 3);

				tempCache = settings.getValue(AdvancedSettingsContainer.TYPE_BAND_8K, mCurrentOutputDevice);
 				mController.setFreqBandandGain(tempCache, 4);
			}
		}
		else
		{
			Log.d(TAG, "Cannot load advanced settings");
			success = false;
		}
	
		return success;
	}

	/**
	 * Substring matches against a fixed list of product names; names missing from this list are
	 * treated as unsupported USB audio.
	 */
	private boolean containUsbDevice(String deviceName){
		return (deviceName.contains("CA70") || deviceName.contains("CA81")
			|| deviceName.contains("CA71") || deviceName.contains("SA01")) || deviceName.contains("USB Sound Device");
	}

	/**
	 * Callers pass either an event constant or an output-device id, and a device id is handled by
	 * the case with the same value, or by default. Returns true when the view stays open, and
	 * callers reapply the stored mode only then. Clients always get either an update or a close.
	 */
	private boolean updateMaxxAudioState(int event)
	{
		boolean shouldCloseAudioWizard = true;
		
		switch(event)
		{
			case Util.EVENT_WIRED_HEADSET:
				if(mIsWiredHeadsetOn)
				{
					Log.i(TAG, "Wired headset event");
					
					// The controller is enabled only if the user's status is on and it is
					// currently disabled.
					if(mEffectStatus == 1 && !mController.isEffectEnabled())
					{
						mController.setEffectEnabled(true);
					}
					
					shouldCloseAudioWizard = false;
				}
				else if((mIsUnsupportedBTHeadsetOn && !mIsDA01Connected) || mExternalDisplayDeviceOn)
				{
					Log.i(TAG, "Disabled? "+mController.setEffectEnabled(false));
					shouldCloseAudioWizard = true;
				}
				else
				{
					shouldCloseAudioWizard = false;
				}
				
				mShouldEnableAudioWizard = !shouldCloseAudioWizard;
				break;
			case Util.EVENT_BT_HEADSET:	
				if(mIsUnsupportedBTHeadsetOn)
				{
					Log.i(TAG, "BT headset event on");
					
					if(!mIsDA01Connected)
					{
						Log.w(TAG, "AudioWizard effect doesn't support BT head-set. Set AudioWizard effect to be disable.");	
						Log.i(TAG, "Disabled? "+mController.setEffectEnabled(false));
						shouldCloseAudioWizard = true;
					}
					else
					{
						if(mEffectStatus == 1)
						{
							Log.i(TAG, "AudioWizard effect is disable. Set AudioWizard effect to be enable."+mController.setEffectEnabled(true));
						}
						shouldCloseAudioWizard = false;
					}
				}
				else
				{
					Log.i(TAG, "BT headset event off");
					
					// With no external display, the view stays open only when the effect is on or
					// the controller is HPX. Otherwise shouldCloseAudioWizard keeps its initial
					// true.
					if(!mExternalDisplayDeviceOn)
					{
						if(mEffectStatus == 1)
						{
							Log.i(TAG, "AudioWizard effect is disable. Set AudioWizard effect to be enable."+mController.setEffectEnabled(true));
							shouldCloseAudioWizard = false;
						}
						else if(Util.isCurrentHPX())
						{
							shouldCloseAudioWizard = false;
							if(mEffectStatus == 1)
								mController.setEffectEnabled(true);
							else
								mController.setEffectEnabled(false);
						}
					}
				}
						
				mShouldEnableAudioWizard = !shouldCloseAudioWizard;
				break;
			case Util.EVENT_USB_AUDIO_DEVICE:	
				// Both the effect library file and a listed product name are required; otherwise
				// USB audio is marked unsupported and the view closes.
				boolean ibSupportAudioWizardUI = true;
	    		File file = new File("system/lib/libcmxearfx.so");
    		    if (!file.exists()) {
    		    	ibSupportAudioWizardUI = false;
    		    }

    		    // Only the listed USB devices are supported, and only when the library is present
    		    if(ibSupportAudioWizardUI && containUsbDevice(deviceName))
    		    {
    		    	shouldCloseAudioWizard = false;
    		    }
    		    else
    		    {
    		    	mIsUnsupportUsbAudio = true;
    		    	shouldCloseAudioWizard = true;
				}
				break;
			
			case Util.EVENT_DA01:
			
				shouldCloseAudioWizard = false;
				break;	
			case Util.EVENT_EXTERNAL_DISPLAY:
				if(mExternalDisplayDeviceOn)
				{
					Log.w(TAG, "AudioWizard effect doesn't support HDMI/Miracast. Set AudioWizard effect to be disable.");	
					Log.i(TAG, "Disabled? "+mController.setEffectEnabled(false));
					shouldCloseAudioWizard = true;
				}
				else
				{
					// With no external display, the view reopens only when the effect is on and
					// any connected Bluetooth headset is supported or DA01. Otherwise it stays
					// closed.
					if((mIsUnsupportedBTHeadsetOn && mIsDA01Connected) || !mIsUnsupportedBTHeadsetOn)
					{
						if((mEffectStatus) == 1)
						{
							Log.i(TAG, "AudioWizard effect is disable. Set AudioWizard effect to be enable."+mController.setEffectEnabled(true));
							shouldCloseAudioWizard = false;
						}
					}
				}	
				mShouldEnableAudioWizard = !shouldCloseAudioWizard ;
				break;
			default:
				// With an unsupported headset or an external display present, the earlier decision
				// is kept. Otherwise the view stays open and that becomes the remembered decision.
				if (mIsUnsupportedBTHeadsetOn || mExternalDisplayDeviceOn)
				{
					if(mShouldEnableAudioWizard)
					{
						shouldCloseAudioWizard = false;
					}
					else
					{
						shouldCloseAudioWizard = true;
					}
				}
				else
				{					
					shouldCloseAudioWizard = false;
                    mShouldEnableAudioWizard = true;
				}
				break;
		}

		if(shouldCloseAudioWizard)
		{
			Log.i(TAG, "Should close view");
			closeAudioWizardView();
		}
		else
		{
			updateAudioWizardView();
		}
		
		return !shouldCloseAudioWizard;
	}
	
    /**
     * Clears the binder caller identity so the lookup of the current user uses the service's own
     * identity. Returns -2 if the call fails.
     */
    private int getCurrentUserId(){
		final long ident = Binder.clearCallingIdentity();
		int uid = -2;
		try {
			uid = ActivityManagerNative.getDefault().getCurrentUser().id;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Binder.restoreCallingIdentity(ident);
		return uid;
	}

	private void changeOutputDevice()
	{
		mCurrentOutputDevice = getCurrentOutputDevice();
		// The controller is switched again with the final result, which also covers detection
		// branches that did not switch it.
		mController.switchOutputDevice(mCurrentOutputDevice);
		if(updateMaxxAudioState(mCurrentOutputDevice))
		{		
			setAudioWizardMode(mCurrentMode.get(mCurrentOutputDevice));
		}
	}
	
	/**
	 * USB counts only while no wired, unsupported-Bluetooth or supported-Bluetooth flag is set
	 * from the last detection.
	 */
	private boolean usbRouteActive(){
		Log.d(TAG, "mIsUnsupportedBTHeadsetOn = " + mIsUnsupportedBTHeadsetOn
			+" mIsWiredHeadsetOn = " + mIsWiredHeadsetOn
			+" mIsBTDeviceConnected = " + mIsBTDeviceConnected);
		if(!mIsUnsupportedBTHeadsetOn && !mIsWiredHeadsetOn && !mIsBTDeviceConnected)
			return mIsUSBsoundDeviceOn;	
		else
			return false;
	}
}
