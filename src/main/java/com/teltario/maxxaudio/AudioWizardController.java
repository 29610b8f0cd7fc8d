/*
 * Detects which sound-effect engines the device has: HPX as reported by Util, ICE when its package
 * is installed, C-Media when its native library file exists, and TruMedia only when neither HPX
 * nor ICE was found. InitEffect then builds one API object per detected engine. Output-device and
 * on/off changes go to every built engine, while modes and advanced settings go only to the engine
 * that getServingEngine picks from the output device and the APIs that exist. LoadInitParam must
 * run before InitEffect, because its flags decide which APIs are built. setChannelListener must
 * also come before InitEffect, since HPXapi receives the listener only when it is constructed.
 */
package com.teltario.maxxaudio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daldatia.virtualsurroundapi.CMediaSurroundApi;
import com.soldanor.hpxapi.HPXapi;
import com.soldanor.hpxapi.SoundChannelObserver;
import com.soldanor.truemediaapi.TrueMediaSoundEffectApi;

import dk.obbenia.icesoundapi.IIceSoundApiListener;
import dk.obbenia.icesoundapi.IceSoundApi;

import java.io.File;

public class AudioWizardController
{
	private static final String TAG = "AudioWizardController";

	/**
	 * Package name that LoadInitParam looks up to decide whether the ICE engine is present.
	 */
	private static final String ICE_PACKAGE = "dk.obbenia.icesound";

	/**
	 * Internal engine ids returned by getServingEngine; they are compared locally and never passed
	 * to any API.
	 */
	private static final int ENGINE_ICE = 0;
	private static final int ENGINE_HPX = 1;
	private static final int ENGINE_TRUMEDIA = 2;
	private static final int ENGINE_CMEDIA = 3;

	/**
	 * Used only for the package lookup in LoadInitParam; InitEffect builds the APIs with its own
	 * context argument.
	 */
	private Context mContext;

	/**
	 * Detection flags written by LoadInitParam; all stay false until it runs, so an earlier
	 * InitEffect would build no API.
	 */
	private boolean mIsHPX = false;
	private boolean mIsICE = false;
	private boolean mIsCMedia = false;
	private boolean mIsTrueMedia = false;

	/**
	 * Each API stays null until InitEffect builds it for a set flag; the null checks below decide
	 * which engines receive a call.
	 */
	private IceSoundApi mIceSoundApi;
	private HPXapi mHPXapi;
	private TrueMediaSoundEffectApi mTrueMediaApi;
	private CMediaSurroundApi mCMediaApi;

	/**
	 * Read only when InitEffect constructs mHPXapi, so setting it afterwards has no effect on the
	 * existing HPX object.
	 */
	private SoundChannelObserver.ISoundChannelChangeListener mChannelListener;

	/**
	 * Last state requested by callers, kept so the ICE connect callback can send it again.
	 */
	private boolean mEffectEnabled = false;
	private int mCurrentMode = Util.MODE_MUSIC;
	private int mOutputDevice = Util.OUTPUT_DEVICE_SPEAKER;

	/**
	 * On connect, re-sends the stored device and either the current mode's media type or the off
	 * type, so choices made before the callback are applied again.
	 */
	private IIceSoundApiListener mIceListener = new IIceSoundApiListener()
	{
		@Override
		public void onIceApiConnect()
		{
			Log.i(TAG, "IceSound service connected.");
			if (mIceSoundApi != null && mIceSoundApi.isConnected())
			{
				mIceSoundApi.setPath(mOutputDevice);
				mIceSoundApi.setMode(mEffectEnabled ? Util.getObbeNiaMediaType(mCurrentMode) : Util.OBBENIA_MEDIA_TYPE_OFF);
			}
		}

		@Override
		public void onIceApiDisconnect()
		{
			Log.i(TAG, "IceSound service disconnected.");
		}
	};

	public AudioWizardController(Context context)
	{
		mContext = context;
	}

	public void LoadInitParam()
	{
		mIsHPX = Util.isCurrentHPX();

		try
		{
			// getPackageInfo throws NameNotFoundException when the package is absent, so the call
			// serves purely as a presence test.
			mContext.getPackageManager().getPackageInfo(ICE_PACKAGE, 0);
			mIsICE = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			mIsICE = false;
		}

		mIsCMedia = new File("system/lib/libcmxearfx.so").exists();
		// TruMedia is the fallback and does not depend on C-Media, so C-Media and TruMedia can
		// both be flagged while HPX and ICE are both absent.
		mIsTrueMedia = !mIsHPX && !mIsICE;

		Log.i(TAG, "HPX " + mIsHPX + ", ICE " + mIsICE + ", C-Media " + mIsCMedia + ", TruMedia " + mIsTrueMedia);
	}

	public boolean isHPX()
	{
		return mIsHPX;
	}

	public boolean isHPXICE()
	{
		return mIsHPX && mIsICE;
	}

	public void setChannelListener(SoundChannelObserver.ISoundChannelChangeListener listener)
	{
		mChannelListener = listener;
	}

	/**
	 * Builds each flagged API once, and later calls reuse the existing objects. It then applies
	 * the device, the on/off state and, when enabling with a mode in MUSIC..VOCAL, that mode; the
	 * result is the on/off result ANDed with the mode result.
	 */
	public boolean InitEffect(Context context, boolean enable, int mode, int device)
	{
		if (mIsICE && mIceSoundApi == null)
		{
			mIceSoundApi = new IceSoundApi(context, mIceListener);
			mIceSoundApi.connectService();
		}
		if (mIsHPX && mHPXapi == null)
			mHPXapi = new HPXapi(context, mChannelListener);
		if (mIsTrueMedia && mTrueMediaApi == null)
			mTrueMediaApi = new TrueMediaSoundEffectApi(context);
		if (mIsCMedia && mCMediaApi == null)
			mCMediaApi = new CMediaSurroundApi(context);

		// The device is stored before the on/off switch because switchEffectStatus judges its
		// result by getServingEngine, which reads mOutputDevice.
		switchOutputDevice(device);
		boolean ret = switchEffectStatus(enable);

		// A mode outside the range, or any mode while disabling, is not applied and mCurrentMode
		// keeps its previous value.
		if (enable && mode >= Util.MODE_MUSIC && mode <= Util.MODE_VOCAL)
			ret &= setEffectMode(mode);

		return ret;
	}

	// The engine that plays the sound of the current output device
	private int getServingEngine()
	{
		if (mOutputDevice == Util.OUTPUT_DEVICE_USB_SPEAKER && mCMediaApi != null)
			return ENGINE_CMEDIA;
		if (mHPXapi != null && (mOutputDevice == Util.OUTPUT_DEVICE_HEADSET || mOutputDevice == Util.OUTPUT_DEVICE_BLUETOOTH))
			return ENGINE_HPX;
		if (mHPXapi != null && mIceSoundApi == null)
			return ENGINE_HPX;
		if (mIceSoundApi != null)
			return ENGINE_ICE;
		return ENGINE_TRUMEDIA;
	}

	public void switchOutputDevice(int device)
	{
		Log.i(TAG, "Switch output device to " + device);
		// Stored first so that getServingEngine and the ICE connect callback see the new device.
		mOutputDevice = device;

		if (mIceSoundApi != null)
			mIceSoundApi.setPath(device);
		// HPX is rerouted only for devices 0 to 2; any other value leaves HPX on its previous
		// route while ICE and TruMedia still switch, and C-Media gets no route call.
		if (mHPXapi != null && device >= 0 && device <= 2)
			mHPXapi.switchRoute(device);
		if (mTrueMediaApi != null)
			mTrueMediaApi.changeOutputDevice(device);
	}

	public boolean setEffectEnabled(boolean enable)
	{
		return switchEffectStatus(enable);
	}

	public boolean isEffectEnabled()
	{
		return mEffectEnabled;
	}

	/**
	 * The on/off state goes to every built engine, but only ICE reports a status, and that status
	 * counts only when ICE is the serving engine; otherwise the result is true.
	 */
	public boolean switchEffectStatus(boolean enable)
	{
		Log.i(TAG, "Switch effect " + (enable ? "on" : "off"));
		mEffectEnabled = enable;
		boolean iceOk = true;

		if (mIceSoundApi != null)
			iceOk = mIceSoundApi.setMode(enable ? Util.getObbeNiaMediaType(mCurrentMode) : Util.OBBENIA_MEDIA_TYPE_OFF) == IceSoundApi.ERROR_OK;
		if (mHPXapi != null)
			mHPXapi.setHeadphoneXEnabled(enable);
		if (mTrueMediaApi != null)
			mTrueMediaApi.enableEffect(enable);
		if (mCMediaApi != null)
			mCMediaApi.setEffectEnable(enable);

		return getServingEngine() == ENGINE_ICE ? iceOk : true;
	}

	public int getCurrentMode()
	{
		return mCurrentMode;
	}

	public boolean setEffectMode(int mode)
	{
		Log.i(TAG, "Set effect mode " + mode);
		// MODE_ON only turns the effect on and leaves mCurrentMode unchanged.
		if (mode == Util.MODE_ON)
			return switchEffectStatus(true);
		// Stored before dispatch so that a later enable or ICE reconnect sends this mode.
		mCurrentMode = mode;

		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return mIceSoundApi.setMode(Util.getObbeNiaMediaType(mode)) == IceSoundApi.ERROR_OK;
			case ENGINE_TRUMEDIA:
				mTrueMediaApi.setMode(Util.getDTSModeType(mode));
				return true;
			case ENGINE_CMEDIA:
				mCMediaApi.setMode(Util.getCMediaModeType(mode));
				return true;
			// Only HPX reaches this branch, and getServingEngine returns HPX only when mHPXapi is
			// non-null; the result is true even when the mode is skipped.
			default:
				// HPX headphones sound by their tuning; the speakers take the mode's tuning
				if (mOutputDevice != Util.OUTPUT_DEVICE_HEADSET && mOutputDevice != Util.OUTPUT_DEVICE_BLUETOOTH
						&& Util.getDTSModeType(mode) > 0)
					mHPXapi.setMode(Util.getDTSModeType(mode));
				return true;
		}
	}

	/**
	 * DEFAULT_VALUE means reset. ICE reports success for it without a call, while TruMedia passes
	 * it through unscaled and divides other values by 20, so 10 becomes 0.5. Engines without this
	 * setting return false.
	 */
	public boolean setSmartBassLevel(float value)
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return value == AdvancedSettingsContainer.DEFAULT_VALUE
						|| mIceSoundApi.setSmartBassLevel(value, 1) == IceSoundApi.ERROR_OK;
			case ENGINE_TRUMEDIA:
				mTrueMediaApi.setBass(value == AdvancedSettingsContainer.DEFAULT_VALUE ? value : value / 20);
				return true;
			default:
				return false;
		}
	}

	public boolean setSmartTrebleLevel(float value)
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return value == AdvancedSettingsContainer.DEFAULT_VALUE
						|| mIceSoundApi.setSmartTrebleLevel(value, 1) == IceSoundApi.ERROR_OK;
			case ENGINE_TRUMEDIA:
				mTrueMediaApi.setTreble(value == AdvancedSettingsContainer.DEFAULT_VALUE ? value : value / 20);
				return true;
			default:
				return false;
		}
	}

	public boolean setDialogEnhancerLevel(int level)
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return level == AdvancedSettingsContainer.DEFAULT_VALUE
						|| mIceSoundApi.setDialogEnhancerLevel(level, level) == IceSoundApi.ERROR_OK;
			case ENGINE_TRUMEDIA:
				mTrueMediaApi.enableDialogEnhancement(level);
				return true;
			default:
				return false;
		}
	}

	/**
	 * TruMedia scales by 12, so 6 becomes 0.5. HPX takes the value cast to int, so 3.7 becomes 3,
	 * and it skips DEFAULT_VALUE while still returning true.
	 */
	public boolean setFreqBandandGain(float value, int band)
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return value == AdvancedSettingsContainer.DEFAULT_VALUE
						|| mIceSoundApi.setFreqBandandGain(band, value, 1, 1) == IceSoundApi.ERROR_OK;
			case ENGINE_TRUMEDIA:
				mTrueMediaApi.setGainOfAEQByChannel(value == AdvancedSettingsContainer.DEFAULT_VALUE ? value : value / 12, band);
				return true;
			case ENGINE_HPX:
				if (value != AdvancedSettingsContainer.DEFAULT_VALUE)
					mHPXapi.setGEQGain(band, (int)value);
				return true;
			default:
				return false;
		}
	}

	/**
	 * Getters reverse the setters' scaling: a TruMedia bass of 0.5 reads back as
	 * Math.round(0.5*20) = 10. Engines without the setting give -1.
	 */
	public int getSmartBassLevel()
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return Math.round(mIceSoundApi.getSmartBassLevel());
			case ENGINE_TRUMEDIA:
				return Math.round(mTrueMediaApi.getBass() * 20);
			default:
				return -1;
		}
	}

	public int getSmartTrebleLevel()
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return Math.round(mIceSoundApi.getSmartTrebleLevel());
			case ENGINE_TRUMEDIA:
				return Math.round(mTrueMediaApi.getTreble() * 20);
			default:
				return -1;
		}
	}

	public int getDialogEnhancerLevel()
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return Math.round(mIceSoundApi.getDialogEnhancerLevel());
			case ENGINE_TRUMEDIA:
				return mTrueMediaApi.getDialogEnhancement();
			default:
				return -1;
		}
	}

	public int getFreqBandandGain(int band)
	{
		switch (getServingEngine())
		{
			case ENGINE_ICE:
				return Math.round(mIceSoundApi.getFreqBandandGain(band));
			case ENGINE_TRUMEDIA:
				return Math.round(mTrueMediaApi.getGainOfAEQ(band) * 12);
			case ENGINE_HPX:
				return mHPXapi.getGEQGain(band).getInt();
			default:
				return -1;
		}
	}

	// Type 0: bass, treble and dialog; any other type: the five bands
	public void resetAdvancedSettings(int type)
	{
		int value = (getServingEngine() == ENGINE_TRUMEDIA) ? AdvancedSettingsContainer.DEFAULT_VALUE : 0;

		if (type == 0)
		{
			setSmartBassLevel(value);
			setSmartTrebleLevel(value);
			setDialogEnhancerLevel(value);
		}
		else
		{
			for (int band = 0; band < 5; band++)
				setFreqBandandGain(value, band);
		}
	}

	/**
	 * True only when the output is the USB speaker and the C-Media API was built, so all surround
	 * calls are no-ops on other devices.
	 */
	private boolean isCMediaServing()
	{
		return getServingEngine() == ENGINE_CMEDIA;
	}

	public void setCMediaEffectEnable(int status)
	{
		// Status 1 turns the effect on, and any other value turns it off.
		if (isCMediaServing())
			mCMediaApi.setEffectEnable(status == 1);
	}

	public boolean setSurroundEnable(int enable)
	{
		if (!isCMediaServing())
			return false;
		// DEFAULT_VALUE is replaced by the library's default; afterwards 1 means on and any other
		// value means off.
		if (enable == AdvancedSettingsContainer.DEFAULT_VALUE)
			enable = mCMediaApi.getDefaultSoundBarEnable();
		mCMediaApi.setSoundBarEnable(enable == 1);
		return true;
	}

	public boolean setSurroundAngle(int angle)
	{
		if (!isCMediaServing())
			return false;
		if (angle == AdvancedSettingsContainer.DEFAULT_VALUE)
			angle = mCMediaApi.getDefaultSoundBarAngle();
		mCMediaApi.setSoundBarAngle(angle);
		return true;
	}

	public boolean setSurroundDistance(int distance)
	{
		if (!isCMediaServing())
			return false;
		if (distance == AdvancedSettingsContainer.DEFAULT_VALUE)
			distance = mCMediaApi.getDefaultSoundBarDistance();
		mCMediaApi.setSoundBarDistance(distance);
		return true;
	}

	public boolean getSurroundEnable()
	{
		return isCMediaServing() && mCMediaApi.getSoundBarEnable();
	}

	public int getSurroundAngle()
	{
		return isCMediaServing() ? mCMediaApi.getSoundBarAngle() : -1;
	}

	public int getSurroundDistance()
	{
		return isCMediaServing() ? mCMediaApi.getSoundBarDistance() : -1;
	}

	/**
	 * HPX calls need only the HPX object to exist, whatever engine is serving the current device.
	 */
	public void setStereoPreference(int value)
	{
		if (mHPXapi != null)
			mHPXapi.setStereoMode(value);
	}

	public int getStereoMode()
	{
		return (mHPXapi != null) ? mHPXapi.getStereoMode() : -1;
	}

	public void setGenericTuning(String tuning)
	{
		if (mHPXapi != null)
			mHPXapi.setHeadPhoneTuning(tuning);
	}

	public String getDeviceTuning()
	{
		return (mHPXapi != null) ? mHPXapi.getTuning() : null;
	}

	public String[] getHPXFeaturedNameList(int type)
	{
		return (mHPXapi != null) ? mHPXapi.getFeaturedNameList(type) : null;
	}

	public void OnCloseView()
	{
		if (mHPXapi != null)
			mHPXapi.onCloseView();
	}

	/**
	 * Releases ICE, HPX and C-Media, with no call for TruMedia. The API fields keep their objects
	 * afterwards, so a later InitEffect does not build new ones.
	 */
	public void onDestory()
	{
		if (mIceSoundApi != null)
			mIceSoundApi.disconnectService();
		if (mHPXapi != null)
			mHPXapi.onDestory();
		if (mCMediaApi != null)
			mCMediaApi.releaseEffect();
	}
}
