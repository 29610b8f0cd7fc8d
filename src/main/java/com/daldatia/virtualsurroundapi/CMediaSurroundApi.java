/*
 * Drives an audio effect reached through an Equalizer attached to a private MediaPlayer's session,
 * sending every setting as a numbered parameter: either one int, or several ints packed into a
 * little-endian byte array. Five mode presets are parsed from text config files at construction,
 * and setSurroundMode pushes a whole preset's EQ, smart-volume and soundbar values to the effect.
 * Public setters briefly dip the music stream volume through FadeInFadeOut on a Timer and sleep
 * the calling thread before changing the effect. Mode changes are applied later from setModeTimer;
 * while one is pending, keepSurroundSettings makes the angle and distance setters only record
 * values in keptSettings, which setModeTask applies after the preset.
 */
package com.daldatia.virtualsurroundapi;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Nothing here is synchronized: public setters run on the caller's thread, while FadeTask and
 * setModeTask run on Timer threads, and they share mCurrentMode, keptSettings and the effect
 * object. After releaseEffect, every CMXear_ helper finds mEqualizer null and sends nothing.
 */
public class CMediaSurroundApi {
    private final static String TAG = "CMediaEffect";
    private static final int DUMMY_ARGUMENT = -1;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    /**
     * Subtracted from the soundbar LFE relative volume in CMXear_Soundbar_SetEnable when the
     * soundbar is turned off; e.g. a preset value of 40 is sent as 10.
     */
    private final int ALIGNMENT_RELATIVE_VOLUME=30;
    /**
     * Subtracted from the smart-volume relative volume when the soundbar is turned off; a preset
     * value of 20 is sent as 15.
     */
    private final int ALIGNMENT_SMART_VOLUME=5;
    /**
     * Base of the effect's parameter IDs; each CMXear_Param_ field below is this plus a fixed
     * offset from 0 to 16, so changing it moves all seventeen IDs at once.
     */
    private int CM_DEFINE=3468;
    private int CMXear_Param_XearEnable=CM_DEFINE;
    private int CMXear_Param_SmartVolumeEnable=CM_DEFINE+1;
    private int CMXear_Param_SmartVolumeParam=CM_DEFINE+2;
    private int CMXear_Param_SmartVolumeVolUpDownRate=CM_DEFINE+3;
    private int CMXear_Param_EQEnable=CM_DEFINE+4;
    private int CMXear_Param_EQBandGain=CM_DEFINE+5;
    /**
     * The LPF and HPF parameters take a 12-byte payload of channel, gain and frequency, unlike the
     * 20-byte band-gain payload that adds band and Q.
     */
    private int CMXear_Param_EQLPFBandGain=CM_DEFINE+6;
    private int CMXear_Param_EQHPFBandGain=CM_DEFINE+7;
    private int CMXear_Param_SoundbarEnable=CM_DEFINE+8;
    private int CMXear_Param_SoundbarDistance=CM_DEFINE+9;
    private int CMXear_Param_SoundbarAngle=CM_DEFINE+10;
    private int CMXear_Param_SoundbarLFECopyEnable=CM_DEFINE+11;
    private int CMXear_Param_SoundbarLFEFreq=CM_DEFINE+12;
    private int CMXear_Param_SoundbarLFEGain=CM_DEFINE+13;
    private int CMXear_Param_SoundbarLFESVEnable=CM_DEFINE+14;
    private int CMXear_Param_SoundbarLFESVParam=CM_DEFINE+15;
    private int CMXear_Param_SoundbarLFESVVolUpDownRate=CM_DEFINE+16;

    /**
     * Only global_enabled is acted on, in setParameterBoolean; no method here handles the other
     * keys.
     */
    public enum Key {
        global_enabled, eq_preset, eq_channel, eq_frequency, eq_Qvalue, eq_band_level,
        DRC_preset, DRC_ralativevolume, DRC_uprate, DRC_downrate,
        soundbar_rativevolume, soundbar_uprate, soundbar_downrate, soundbar_preset,
        soundbar_distance, soundbar_angle, soundbar_lfefreq, soundbar_lfegain
    }
    /**
     * Milliseconds the calling thread sleeps after starting a fade: the long delay before mode or
     * soundbar-enable changes, the short one before distance, angle or turning the effect off.
     */
    private int FADE_DELAY_LONG=200;
    private int FADE_DELAY=100;

    /**
     * Null only after releaseEffect; every CMXear_ helper checks it, so calls made after release
     * are ignored.
     */
    private Equalizer mEqualizer=null;

    /**
     * Index i holds the preset parsed from audioeffect{i}.conf; mode numbers given to setMode and
     * setSurroundMode index straight into it.
     */
    private ArrayList<ParameterSet> modeParameterSet = new ArrayList<ParameterSet>();

    /**
     * The order matters: the Equalizer must exist before setParameterBoolean sends the global
     * enable, and presets are loaded last, so nothing that reads modeParameterSet may move earlier
     * in the constructor.
     */
    public CMediaSurroundApi(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The equalizer is attached to the session of a private MediaPlayer
        mMediaPlayer = new MediaPlayer();

        // Priority 0 on the player's audio session; within this class the player is only used for
        // its session ID and released in releaseEffect.
        mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
        if(mEqualizer!=null) {
            Log.i(TAG,"Equalizer is  created success");
            mEqualizer.setEnabled(true);
        } else {
            Log.i(TAG,"Equalizer is not created");
        }
        // Turn on the effect globally
        setParameterBoolean(Key.global_enabled, true);

        LoadModeConfigs();
    }

    /**
     * Runs only while the list is empty, so a second call does not append duplicates.
     * LoadParametersFromFile returns a set even when a file cannot be opened, so the list ends
     * with five entries unless a parse exception escapes to the constructor.
     */
    private void LoadModeConfigs() {
        int i = 0;

        if( (modeParameterSet != null) && (modeParameterSet.size()==0) ) {
            for(i = 0; i < 5; i++) {
                modeParameterSet.add(LoadParametersFromFile("system/etc/audiocover/audioeffect"+i+".conf"));
            }
        }

    }

    /**
     * Disables the effect before releasing it, and nulls both fields so later calls meet the null
     * checks instead of released objects. A second call does nothing.
     */
    public void releaseEffect() {
        if( null != mEqualizer ){
            mEqualizer.setEnabled(false);
            mEqualizer.release();
        }
        mEqualizer = null;
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    /**
     * Returns the current mode's preset value, not the value last requested; getSoundBarEnable
     * gives the requested one.
     */
    public int getDefaultSoundBarEnable() {
        if(modeParameterSet != null) {
            return modeParameterSet.get(mCurrentMode).SOUNDBAR_ENABLE;
        } else {
            return 1;
        }
    }

    /**
     * Reflects the last setSoundBarEnable argument, which is stored even while a mode change is
     * pending; it is not read back from the effect.
     */
    public boolean getSoundBarEnable() {
        return surroundEffectStatus;
    }

    public int getDefaultSoundBarDistance() {
        if(modeParameterSet != null) {
            return modeParameterSet.get(mCurrentMode).SOUNDBAR_DISTANCE;
        } else {
            return 50;
        }
    }

    /**
     * Last requested distance, updated even while a mode change is pending; getSoundBarAngle works
     * the same way for the angle.
     */
    public int getSoundBarDistance() {
        return mCurrentDistance;
    }

    public int getDefaultSoundBarAngle() {
        if(modeParameterSet != null) {
            return modeParameterSet.get(mCurrentMode).SOUNDBAR_ANGLE;
        } else {
            return 2;
        }
    }

    public int getSoundBarAngle() {
        return mCurrentAngle;
    }



    /**
     * Passing false suppresses only the next fade: FadeInFadeOut sees the flag, skips the fade and
     * sets it back to true.
     */
    public void enableFadeInOut(boolean en) {
        mEnableFadeInOut = en;
    }

    /**
     * Ignored while an earlier mode change is still pending and for modes outside the loaded
     * presets. FadeTask steps down once every 50 ms from time 0, so its fifth tick reaches the
     * lowest volume at about 200 ms, the same moment FADE_DELAY_LONG ends and the preset starts
     * being applied.
     */
    public void setMode(int mode) {
        if ((keepSurroundSettings == false) && (mode >= 0) && (mode < modeParameterSet.size())) {
            FadeInFadeOut();
            try {
                Thread.sleep(FADE_DELAY_LONG);
            } catch (Exception e) {
                System.out.println(e);
            }

            // mCurrentMode changes before the task runs, so getDefault* and
            // CMXear_Soundbar_SetEnable already see the new preset.
            mCurrentMode = mode;
            // Snapshot of mode, angle and distance; setSoundBarAngle and setSoundBarDistance
            // overwrite slots 1 and 2 until setModeTask applies them.
            keptSettings[0] = mCurrentMode;
            keptSettings[1] = mCurrentAngle;
            keptSettings[2] = mCurrentDistance;
            // Apply the mode from a timer, then the current surround settings; those changed meanwhile are kept and applied afterwards
            keepSurroundSettings = true;
            // A cancelled java.util.Timer cannot schedule new tasks, so a fresh Timer is created
            // each time; cancelling the old one first also stops any task of it that has not yet
            // run.
            setModeTimer.cancel();
            setModeTimer = new Timer();
            // Starts at once on the timer thread; the 50 ms period has no effect because
            // setModeTask cancels the timer at the end of its first run.
            setModeTimer.schedule(new setModeTask(), 0, 50);
        }
    }

    /**
     * The status is stored before the check so a pending setModeTask picks it up; when no mode
     * change is pending, the effect is switched directly after the fade.
     */
    public void setSoundBarEnable(boolean enable) {
        Log.i(TAG, "set cmedia soundbar enable = " + enable);
        surroundEffectStatus = enable;
        if (keepSurroundSettings == false) {
            FadeInFadeOut();
            try {
                Thread.sleep(FADE_DELAY_LONG);
            } catch (Exception e) {
                System.out.println(e);
            }

            // CMXear_Soundbar_SetEnable also re-sends the current preset's relative volumes,
            // lowered by the alignment constants when disabling.
            if( !enable){
                CMXear_Soundbar_SetEnable(0);
            } else{
                CMXear_Soundbar_SetEnable(1);
            }
        }
    }

    public void setSoundBarDistance(int distance) {
        Log.i(TAG, "set cmedia soundbar distance = " + distance);
        // Stored even when deferred so getSoundBarDistance returns it at once; while deferred, the
        // value reaches the effect only through keptSettings.
        mCurrentDistance = distance;
        //If setting surround params during mode selection, then store it and change it after a small delay
        if (keepSurroundSettings)
            keptSettings[2] = distance;
        else {
            FadeInFadeOut();
            try {
                Thread.sleep(FADE_DELAY);
            } catch (Exception e) {
                System.out.println(e);
            }
            CMXear_Soundbar_SetDistance(distance);
        }
    }

    public void setSoundBarAngle(int angle) {
        Log.i(TAG, "set cmedia soundbar angle = " + angle);
        mCurrentAngle = angle;
        if (keepSurroundSettings)
            keptSettings[1] = angle;
        else {
            FadeInFadeOut();
            try {
                Thread.sleep(FADE_DELAY);
            } catch (Exception e) {
                System.out.println(e);
            }
            CMXear_Soundbar_SetAngle(angle);
        }
    }

    /**
     * Enabling reapplies the current mode through setMode, which does nothing while a mode change
     * is pending. Disabling applies preset 0 at once on the calling thread, without the deferral
     * or keptSettings, and leaves mCurrentMode unchanged so a later enable restores the user's
     * mode.
     */
    public void setEffectEnable(boolean enable) {
        if (enable == true) {
            Log.d(TAG, "Load user mode " + mCurrentMode);
            setMode(mCurrentMode);
        } else {
            Log.d(TAG, "Load off mode");
            FadeInFadeOut();
            try {
                Thread.sleep(FADE_DELAY);
            } catch (Exception e) {
                System.out.println(e);
            }

            setSurroundMode(0);
        }
    }

    /**
     * Pushes one preset to the effect in a fixed order: EQ enable, the filter bands, smart volume,
     * then soundbar settings. Only negative modes are rejected, so a mode at or beyond the preset
     * count makes get throw IndexOutOfBoundsException.
     */
    private void setSurroundMode(int mode) {
        Log.i(TAG, "Set surround mode " + mode);

        if (mode >= 0) {
            ParameterSet param = modeParameterSet.get(mode);

            CMXear_EQ_SetEnable(param.EQ_ENABLE);

            // The loop variable is a channel group, not an effect channel: group 0 feeds effect
            // channels 0 and 1 with shared gains and Q but separate frequency rows, group 1 feeds
            // 2, group 2 feeds 3, and group 3 feeds 4 and 5, giving 42 filter calls in all.
            for (int channel = 0; channel < 4; channel ++) {
                for (int band = 0; band < 7; band ++) {
                    // In every group, band 0 goes to the LPF parameter, band 6 to the HPF
                    // parameter, and bands 1 to 5 to the band-gain parameter together with a Q.
                    switch (channel) {
                        case 0: //L, R
                            if (0 == band) {
                                CMXear_EQ_SetLPFBandGain(0, param.EQ_CHANNEL_LEFTRIGHT_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[0][band]);
                                CMXear_EQ_SetLPFBandGain(1, param.EQ_CHANNEL_LEFTRIGHT_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[1][band]);
                            } else if (6 == band) {
                                CMXear_EQ_SetHPFBandGain(0, param.EQ_CHANNEL_LEFTRIGHT_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[0][band]);
                                CMXear_EQ_SetHPFBandGain(1, param.EQ_CHANNEL_LEFTRIGHT_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[1][band]);
                            } else {
                                CMXear_EQ_SetBandGain(0, band, param.EQ_CHANNEL_LEFTRIGHT_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[0][band], param.EQ_CHANNLE_LEFTRIGHT_Q[band]);
                                CMXear_EQ_SetBandGain(1, band, param.EQ_CHANNEL_LEFTRIGHT_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[1][band], param.EQ_CHANNLE_LEFTRIGHT_Q[band]);
                            }
                            break;
                        case 1: //C
                            if (0 == band) {
                                CMXear_EQ_SetLPFBandGain(2, param.EQ_CHANNEL_CENTER_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[2][band]);
                            } else if (6 == band) {
                                CMXear_EQ_SetHPFBandGain(2, param.EQ_CHANNEL_CENTER_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[2][band]);
                            } else {
                                CMXear_EQ_SetBandGain(2, band, param.EQ_CHANNEL_CENTER_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[2][band], param.EQ_CHANNLE_CENTER_Q[band]);
                            }
                            break;
                        case 2: //LFE
                            if (0 == band) {
                                CMXear_EQ_SetLPFBandGain(3, param.EQ_CHANNEL_LFE_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[3][band]);
                            } else if (6 == band) {
                                CMXear_EQ_SetHPFBandGain(3, param.EQ_CHANNEL_LFE_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[3][band]);
                            } else {
                                CMXear_EQ_SetBandGain(3, band, param.EQ_CHANNEL_LFE_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[3][band], param.EQ_CHANNLE_LFE_Q[band]);
                            }
                            break;
                        case 3: //LS RS
                            if (0 == band) {
                                CMXear_EQ_SetLPFBandGain(4, param.EQ_CHANNEL_LSRS_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[4][band]);
                                CMXear_EQ_SetLPFBandGain(5, param.EQ_CHANNEL_LSRS_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[5][band]);
                            } else if (6 == band) {
                                CMXear_EQ_SetHPFBandGain(4, param.EQ_CHANNEL_LSRS_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[4][band]);
                                CMXear_EQ_SetHPFBandGain(5, param.EQ_CHANNEL_LSRS_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[5][band]);
                            } else {
                                CMXear_EQ_SetBandGain(4, band, param.EQ_CHANNEL_LSRS_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[4][band], param.EQ_CHANNLE_LSRS_Q[band]);
                                CMXear_EQ_SetBandGain(5, band, param.EQ_CHANNEL_LSRS_GAIN[band],
                                        param.EQ_BAND_FREQUENCY[5][band], param.EQ_CHANNLE_LSRS_Q[band]);
                            }
                            break;
                    }
                }
            }

            // CMXear_SmartVolume_SetEnable also sets the LFE smart-volume enable to the same
            // value.
            CMXear_SmartVolume_SetEnable(param.DRC_ENABLE);
            CMXear_SmartVolume_SetParam(1, param.DRC_RELATIVE_VOLUME, param.DRC_SLEN_MS, 0);
            CMXear_SmartVolume_SetVolUpDownRate(param.DRC_DOWNRATE, param.DRC_UPRATE);
            CMXear_Soundbar_SetLFESVParam(1, param.SOUNDBAR_RELATIVE_VOLUME, param.SOUNDBAR_SLEN_MS, 0);
            CMXear_Soundbar_SetLFESVVolUpDownRate(param.SOUNDBAR_DOWNRATE, param.SOUNDBAR_UPRATE);
            // CMXear_Soundbar_SetEnable re-sends both relative volumes taken from the mCurrentMode
            // preset, replacing the two sent just above; when mode differs from mCurrentMode, as
            // in setEffectEnable(false), those values come from the mCurrentMode preset.
            CMXear_Soundbar_SetEnable(param.SOUNDBAR_ENABLE);
            CMXear_Soundbar_SetDistance(param.SOUNDBAR_DISTANCE);
            CMXear_Soundbar_SetAngle(param.SOUNDBAR_ANGLE);
            CMXear_Soundbar_SetLFEFreq(param.SOUNDBAR_LFE_FREQUENCY);
            CMXear_Soundbar_SetLFEGain(param.SOUNDBAR_LFE_GAIN);
        }
    }

    /**
     * Other keys return without effect, and any RuntimeException from the effect is caught and
     * dropped, so callers get no sign of failure.
     */
    private void setParameterBoolean(Key key, boolean value) {
        try {
            switch (key) {
                case global_enabled:
                    boolean enabled = value;
                    if( !enabled ) {
                        CMXear_SetEnable(0);
                    } else {
                        CMXear_SetEnable(1);
                    }
                    break;
                default:
                    return;
            }

        }
        catch (RuntimeException e) {}
    }

    // Little-endian 4-byte form of an int, used for the raw effect parameters
    private byte[] intToByteArray(int param){
        byte[] result = new byte[4];
        // Example: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}, and -1 becomes four 0xFF bytes.
        result[0] = (byte) (param & 0xFF);
        result[1] = (byte) ((param >> 8) & 0xFF);
        result[2] = (byte) ((param >> 16) & 0xFF);
        result[3] = (byte) ((param >> 24) & 0xFF);
        return result;
    }

    /**
     * Returns a new array with a's bytes followed by b's, leaving both arguments unchanged; a null
     * argument throws NullPointerException on its length.
     */
    public byte[] concatArrays(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c= new byte[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Reads four bytes from offset with b[offset] as the most significant, e.g. {0, 0, 1, 44}
     * gives 300; needs offset + 4 <= b.length. Each byte is masked to 0..255 before shifting so
     * sign extension cannot spill into higher bytes.
     */
    public static int byteArrayToInt(byte[] b, int offset)
    {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    private int CMXear_EQ_SetEnable(int isEnable)
    {
        // Single-int parameters such as this one use the int overload of setParameter; the log
        // shows true only for 1.
        Log.v(TAG,"CMXear_EQ_SetEnable: "+(isEnable==1));
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_EQEnable,isEnable);
        }
        return 0;
    }

    /**
     * Packs five ints into a 20-byte little-endian payload in the order channel, band, gain,
     * frequency, Q; e.g. channel 2, band 3 fills bytes 0-3 with {2,0,0,0} and bytes 4-7 with
     * {3,0,0,0}.
     */
    private int CMXear_EQ_SetBandGain(int ChannelIndex, int Band, int Gain, int Freq, int Q)
    {
        Log.v(TAG, "CMXear_EQ_SetBandGain:"+"Index="+ChannelIndex+" Band="+Band+" Gain="+Gain+" Freq="+Freq+" Q="+Q);
        if(mEqualizer!=null){
            byte[] rawChannel = intToByteArray(ChannelIndex);
            byte[] rawBand = intToByteArray(Band);
            byte[] rawGain = intToByteArray(Gain);
            byte[] rawFrequency = intToByteArray(Freq);
            byte[] rawQvalue = intToByteArray(Q);
            byte[] intermediate = concatArrays(rawChannel,rawBand);
            byte[] intermediate2 = concatArrays(intermediate,rawGain);
            byte[] intermediate3 = concatArrays(intermediate2,rawFrequency);
            byte[] intermediate4 = concatArrays(intermediate3,rawQvalue);
            mEqualizer.setParameter(CMXear_Param_EQBandGain,intermediate4);
        }
        return 0;
    }

    /**
     * Master switch for the whole effect, sent from the constructor via setParameterBoolean.
     */
    private int CMXear_SetEnable(int isEnable)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_XearEnable, isEnable);
        }
        return 0;
    }

    /**
     * Turning smart volume on or off also switches the LFE smart volume to match; that call is
     * made even when mEqualizer is null, and it checks the field itself.
     */
    private int CMXear_SmartVolume_SetEnable(int isEnable)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_SmartVolumeEnable, isEnable);
        }
        CMXear_Soundbar_SetLFESVEnable(isEnable);
        return 0;
    }

    /**
     * 16-byte payload of mode, relative volume, SLen_Ms and IsRingtone; every caller here passes
     * mode 1 and IsRingtone 0.
     */
    private int CMXear_SmartVolume_SetParam(int Mode, int RelVol, int SLen_Ms, int IsRingtone)
    {
        if(mEqualizer!=null){
            byte[] rawMode = intToByteArray(Mode);
            byte[] rawRelVol = intToByteArray(RelVol);
            byte[] rawSLen_Ms = intToByteArray(SLen_Ms);
            byte[] rawIsRingtone = intToByteArray(IsRingtone);
            byte[] intermediate = concatArrays(rawMode,rawRelVol);
            byte[] intermediate2 = concatArrays(intermediate,rawSLen_Ms);
            byte[] intermediate3 = concatArrays(intermediate2,rawIsRingtone);
            mEqualizer.setParameter(CMXear_Param_SmartVolumeParam, intermediate3);
        }
        return 0;
    }

    /**
     * 8-byte payload in argument order: UpRate's bytes first, then DownRate's.
     */
    private int CMXear_SmartVolume_SetVolUpDownRate(int UpRate, int DownRate)
    {
        if(mEqualizer!=null){
            byte[] rawUpRate = intToByteArray(UpRate);
            byte[] rawDownRate = intToByteArray(DownRate);
            byte[] intermediate = concatArrays(rawUpRate,rawDownRate);
            mEqualizer.setParameter(CMXear_Param_SmartVolumeVolUpDownRate, intermediate);
        }
        return 0;
    }

    private int CMXear_EQ_SetLPFBandGain(int ChannelIndex, int Gain, int Freq)
    {
        Log.v(TAG,"CMXear_EQ_SetLPFBandGain: channel "+ChannelIndex+", gain "+Gain+", freqency"+Freq);
        if(mEqualizer!=null){
            byte[] rawChannel = intToByteArray(ChannelIndex);
            byte[] rawGain = intToByteArray(Gain);
            byte[] rawFrequency = intToByteArray(Freq);
            byte[] intermediate = concatArrays(rawChannel,rawGain);
            byte[] intermediate2 = concatArrays(intermediate,rawFrequency);
            mEqualizer.setParameter(CMXear_Param_EQLPFBandGain,intermediate2);
        }
        return 0;
    }

    /**
     * Same 12-byte layout as the LPF call, sent under the HPF parameter ID.
     */
    private int CMXear_EQ_SetHPFBandGain(int ChannelIndex, int Gain, int Freq)
    {
        Log.v(TAG,"CMXear_EQ_SetHPFBandGain: channel "+ChannelIndex+", gain "+Gain+", frequency "+Freq);
        if(mEqualizer!=null){
            byte[] rawChannel = intToByteArray(ChannelIndex);
            byte[] rawGain = intToByteArray(Gain);
            byte[] rawFrequency = intToByteArray(Freq);
            byte[] intermediate = concatArrays(rawChannel,rawGain);
            byte[] intermediate2 = concatArrays(intermediate,rawFrequency);
            mEqualizer.setParameter(CMXear_Param_EQHPFBandGain,intermediate2);
        }
        return 0;
    }


    /**
     * Reads the preset of mCurrentMode, so that field must index a loaded preset. Enabling sends
     * both relative volumes as stored; disabling lowers them by the alignment constants, e.g. an
     * LFE value of 40 becomes 10 and a DRC value of 20 becomes 15. The LFE copy flag always
     * follows isEnable.
     */
    private int CMXear_Soundbar_SetEnable(int isEnable)
    {
        if(mEqualizer!=null){
            ParameterSet param = modeParameterSet.get(mCurrentMode);
            mEqualizer.setParameter(CMXear_Param_SoundbarEnable,isEnable);

            if (1 == isEnable) {
                CMXear_Soundbar_SetLFESVParam(1, param.SOUNDBAR_RELATIVE_VOLUME, param.SOUNDBAR_SLEN_MS, 0);
                CMXear_SmartVolume_SetParam(1, param.DRC_RELATIVE_VOLUME, param.DRC_SLEN_MS, 0);
            } else {
                CMXear_Soundbar_SetLFESVParam(1, param.SOUNDBAR_RELATIVE_VOLUME - ALIGNMENT_RELATIVE_VOLUME,
                        param.SOUNDBAR_SLEN_MS, 0);
                CMXear_SmartVolume_SetParam(1, param.DRC_RELATIVE_VOLUME - ALIGNMENT_SMART_VOLUME,
                        param.DRC_SLEN_MS, 0);
            }
        }
        CMXear_Soundbar_SetLFECopyEnable(isEnable);
        return 0;
    }

    private int CMXear_Soundbar_SetDistance(int Distance)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_SoundbarDistance,Distance);
        }
        return 0;
    }

    private int CMXear_Soundbar_SetAngle(int Angle)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_SoundbarAngle,Angle);
        }
        return 0;
    }

    private int CMXear_Soundbar_SetLFECopyEnable(int bEnable)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_SoundbarLFECopyEnable,bEnable);
        }
        return 0;
    }

    private int CMXear_Soundbar_SetLFEFreq(int LFEFreq)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_SoundbarLFEFreq,LFEFreq);
        }
        return 0;
    }

    private int CMXear_Soundbar_SetLFEGain(int LFEGain)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_SoundbarLFEGain,LFEGain);
        }
        return 0;
    }

    private int CMXear_Soundbar_SetLFESVEnable(int Enable)
    {
        if(mEqualizer!=null){
            mEqualizer.setParameter(CMXear_Param_SoundbarLFESVEnable,Enable);
        }
        return 0;
    }

    /**
     * Same 16-byte layout as CMXear_SmartVolume_SetParam, sent under the LFE smart-volume ID.
     */
    private int CMXear_Soundbar_SetLFESVParam(int Mode, int RelVol, int SLen_Ms, int IsRingtone)
    {
        if(mEqualizer!=null){
            byte[] rawMode = intToByteArray(Mode);
            byte[] rawRelVol = intToByteArray(RelVol);
            byte[] rawSLen_Ms = intToByteArray(SLen_Ms);
            byte[] rawIsRingtone = intToByteArray(IsRingtone);
            byte[] intermediate = concatArrays(rawMode,rawRelVol);
            byte[] intermediate2 = concatArrays(intermediate,rawSLen_Ms);
            byte[] intermediate3 = concatArrays(intermediate2,rawIsRingtone);
            mEqualizer.setParameter(CMXear_Param_SoundbarLFESVParam, intermediate3);
        }
        return 0;
    }

    /**
     * Same 8-byte layout as CMXear_SmartVolume_SetVolUpDownRate, sent under the LFE smart-volume
     * rate ID.
     */
    private int CMXear_Soundbar_SetLFESVVolUpDownRate(int UpRate, int DownRate)
    {
        if(mEqualizer!=null){
            byte[] rawUpRate = intToByteArray(UpRate);
            byte[] rawDownRate = intToByteArray(DownRate);
            byte[] intermediate = concatArrays(rawUpRate,rawDownRate);
            mEqualizer.setParameter(CMXear_Param_SoundbarLFESVVolUpDownRate, intermediate);
        }
        return 0;
    }
    /**
     * Reads the value back into a 4-byte buffer; if mEqualizer is null the buffer stays zero and 0
     * is returned. byteArrayToInt treats the buffer's first byte as most significant.
     */
    private int CMXear_Soundbar_GetEnable()
    {
        byte[] temp = new byte[4];
        if(mEqualizer!=null){
            mEqualizer.getParameter(CMXear_Param_SoundbarEnable,temp);
        }
        int isEnable = byteArrayToInt(temp,0);
        Log.v(TAG, "CMXear_Soundbar_GetEnable: "+isEnable);
        return isEnable;
    }

    /**
     * Same read-back pattern as CMXear_Soundbar_GetEnable, for the distance parameter.
     */
    private int CMXear_Soundbar_getDistance()
    {
        byte[] temp = new byte[4];
        if(mEqualizer!=null){
            mEqualizer.getParameter(CMXear_Param_SoundbarDistance,temp);
        }
        int Distance = byteArrayToInt(temp,0);
        Log.v(TAG, "CMXear_Soundbar_GetDistance: "+Distance);
        return Distance;
    }

    /**
     * Same read-back pattern again, for the angle parameter.
     */
    private int CMXear_Soundbar_GetAngle()
    {
        byte[] temp = new byte[4];
        if(mEqualizer!=null){
            mEqualizer.getParameter(CMXear_Param_SoundbarAngle,temp);
        }
        int Angle = byteArrayToInt(temp,0);
        Log.v(TAG, "CMXear_Soundbar_GetAngle: "+Angle);
        return Angle;
    }


    /**
     * Fade state written by FadeInFadeOut and read by FadeTask on the timer thread: currentVol is
     * the level to return to, minVol the bottom of the dip, adjustVol the change per tick and step
     * the number of ticks in each direction.
     */
    private int adjustVol = 0;
    private int currentVol  = 0;
    private int minVol = 0;
    private int step = 5;
    /**
     * Non-null while a fade runs; FadeTask sets it back to null at the end, and FadeInFadeOut does
     * nothing while it is set, so overlapping calls do not start a second fade.
     */
    private Timer timer;
    /**
     * Static, so one counter is shared by every instance; each fade resets it to 0 before
     * scheduling.
     */
    private static int timerCount = 0;
    private boolean mEnableFadeInOut = true;
    private int mCurrentMode = 1;//0 - off
    private boolean surroundEffectStatus = true;
    /**
     * Starting values returned by the getters until a setter runs; they are not taken from a
     * preset.
     */
    private int mCurrentDistance = 50;
    private int mCurrentAngle = 0;
    /**
     * Starts a roughly 500 ms dip of the music stream and returns at once; the callers then sleep
     * so that the effect changes fall near the bottom of the dip.
     */
    private void FadeInFadeOut()
    {
        if (timer == null)
        {
            if (mEnableFadeInOut)
            {
                // The same second argument, 1<<14, is used for this read and for every write in
                // FadeTask, so the fade restores the index it read.
                currentVol = AudioSystem.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, 1<<14);
                Log.v(TAG, ">>>>>>>FadeInFadeOut(), current=" + currentVol);
                // minVol is the current index divided by step when it is at least step, else 0;
                // e.g. 12 gives 2 and 3 gives 0.
                if (currentVol >= step )
                    minVol = (int)(currentVol/step);
                else
                    minVol = 0;
                // adjustVol is the distance to minVol divided by step, rounded up and at least 1:
                // 12 gives (12 - 2) / 5 = 2 with no remainder, while 3 gives 3 / 5 = 0, raised to
                // 1 by the remainder.
                adjustVol = (int)( (currentVol - minVol) / step);
                if ((currentVol-minVol) % step!=0)
                    adjustVol++;
                if (adjustVol == 0)
                    adjustVol = 1;
                Log.v(TAG, ">>>>>>>FadeInFadeOut(), adjust=" + adjustVol);
                timerCount = 0;
                timer = new Timer();
                timer.schedule(new FadeTask(),  0, 50);
            }
            else
                mEnableFadeInOut = true;
        }
    }
    /**
     * One tick every 50 ms: ticks 1-5 step down, ticks 6-10 step back up, and tick 11 restores
     * currentVol exactly and cancels the timer. For currentVol 12 the values are 10, 8, 6, 4, 2,
     * then 4, 6, 8, 10, 12, then 12.
     */
    class FadeTask extends TimerTask
    {
        @Override
        public void run()
        {
            int vol;
            timerCount++;
            Log.v(TAG, ">>>>>>>timerCount="+timerCount+"step="+step);
            if (timerCount <= step)
            {
                // Clamped at 0, e.g. currentVol 3 with adjustVol 1 goes 2, 1, 0, 0, 0.
                vol=currentVol-adjustVol*timerCount;
                if (vol < 0)
                    vol = 0;
                AudioSystem.setStreamVolumeIndexAS(AudioManager.STREAM_MUSIC, vol,1<<14);
                Log.v(TAG, ">>>>>>>setStreamVolume="+vol);
            }
            else if (timerCount > step && timerCount <= step*2)
            {
                // Climbs from minVol rather than from the last value set, and is capped at
                // currentVol so the rounded-up adjustVol cannot overshoot; for currentVol 3 it
                // goes 1, 2, 3, 3, 3.
                vol = minVol+adjustVol*(timerCount-step);
                if (vol >= currentVol)
                    vol = currentVol;
                AudioSystem.setStreamVolumeIndexAS(AudioManager.STREAM_MUSIC, vol, 1<<14);
                Log.v(TAG, ">>>>>>>setStreamVolume="+vol);
            }
            // Writing currentVol again guarantees the starting level is restored exactly; nulling
            // timer is what lets FadeInFadeOut start the next fade.
            if (timerCount > step * 2)
            {
                AudioSystem.setStreamVolumeIndexAS(AudioManager.STREAM_MUSIC, currentVol, 1<<14);
                Log.v(TAG, ">>>>>>>setStreamVolume to currentVol="+currentVol);
                timer.cancel();
                timer = null;
            }
        }
    };

    /**
     * Parses one preset from a fixed line order with no key matching: the text before '=' is
     * ignored, so lines must appear in exactly the expected sequence. A missing file or read error
     * is printed and the partly filled set is returned, while a short file (readLine returns null,
     * then NullPointerException) or a bad number (NumberFormatException) throws out of this
     * method.
     */
    private ParameterSet LoadParametersFromFile(String filename){
        Log.v(TAG, ">>>>>>>LoadParametersFromFile() filename:"+filename);
        ParameterSet modeConfig=new ParameterSet();
        File file=new File(filename);
        BufferedReader reader = null;
        String tempString = null;
        try {
            reader=new BufferedReader(new FileReader(file));
            // The first line is read only for the log.
            tempString = reader.readLine();
            Log.v(TAG,"String: "+tempString);
            tempString = reader.readLine();
            int tempInt = Integer.parseInt(tempString.substring(tempString.indexOf('=')+1));
            Log.v(TAG,"String: "+tempString+" int = "+tempInt);
            modeConfig.DRC_ENABLE = tempInt;

            // Takes the values after the first and second commas and needs a third comma after
            // them; e.g. x=1,20,100,0 gives RelVol 20 and SLenMs 100, and the value before the
            // first comma is not used.
            tempString = reader.readLine();
            int commaStartPoint = tempString.indexOf(',');
            int RelVol = Integer.parseInt(tempString.substring(commaStartPoint + 1,
                    tempString.indexOf(',', commaStartPoint + 1)));
            int SLenMs = Integer.parseInt(tempString.substring(tempString.indexOf(',', commaStartPoint + 1) + 1,
                    tempString.indexOf(',', tempString.indexOf(',', commaStartPoint + 1) + 1)));
            Log.v(TAG,"String: "+tempString+" RelVol = " + RelVol + " SLenMs = " + SLenMs);
            modeConfig.DRC_RELATIVE_VOLUME = RelVol;
            modeConfig.DRC_SLEN_MS = SLenMs;

            // The up rate lies between '=' and the comma and the down rate is the rest: x=3,5
            // gives 3 and 5.
            tempString = reader.readLine();
            commaStartPoint = tempString.indexOf(',');
            int UpRate = Integer.parseInt(tempString.substring(
                    tempString.indexOf('=') + 1, commaStartPoint));
            int downRate = Integer.parseInt(tempString.substring(commaStartPoint + 1));
            Log.v(TAG,"String: "+tempString+" UpRate = " + UpRate + " downRate = " + downRate);
            modeConfig.DRC_UPRATE = UpRate;
            modeConfig.DRC_DOWNRATE = downRate;

            tempString = reader.readLine();
            tempInt = Integer.parseInt(tempString.substring(tempString.indexOf('=')+1));
            Log.v(TAG,"String: "+tempString+" int = "+tempInt);
            modeConfig.SOUNDBAR_ENABLE = tempInt;
            Log.d("AudioWizardAPIcontroller","getConfig SOUNDBAR_ENABLE"+tempInt);

            tempString = reader.readLine();
            tempInt = Integer.parseInt(tempString.substring(tempString.indexOf('=')+1));
            Log.v(TAG,"String: "+tempString+" int = "+tempInt);
            modeConfig.SOUNDBAR_DISTANCE = tempInt;
            Log.d("AudioWizardAPIcontroller","getConfig SOUNDBAR_DISTANCE"+tempInt);

            tempString = reader.readLine();
            tempInt = Integer.parseInt(tempString.substring(tempString.indexOf('=')+1));
            Log.v(TAG, "String: " + tempString + " int = " + tempInt);
            modeConfig.SOUNDBAR_ANGLE = tempInt;
            Log.d("AudioWizardAPIcontroller", "getConfig SOUNDBAR_ANGLE" + tempInt);

            // this line is skipped
            tempString = reader.readLine();
            tempString = reader.readLine();
            tempInt = Integer.parseInt(tempString.substring(tempString.indexOf('=')+1));
            Log.v(TAG,"String: "+tempString+" int = "+tempInt);
            modeConfig.SOUNDBAR_LFE_FREQUENCY = tempInt;

            // A leading '-' is handled by parsing the digits after it and negating them: x=-6
            // gives -6.
            tempString = reader.readLine();
            int tempInt_temp = 0;
            if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                tempInt_temp = Integer.parseInt(tempString.substring(tempString.indexOf('=')+2));
                tempInt = 0 - tempInt_temp;
            }
            else{
                tempInt = Integer.parseInt(tempString.substring(tempString.indexOf('=')+1));
            }
            Log.v(TAG,"String: "+tempString+" int = "+tempInt);
            modeConfig.SOUNDBAR_LFE_GAIN = tempInt;

            // this line is skipped
            tempString = reader.readLine();
            // Same layout as the DRC line: x=1,40,100,0 gives SBRelVol 40 and SLenMs 100.
            tempString = reader.readLine();
            commaStartPoint = tempString.indexOf(',');
            int SBRelVol = Integer.parseInt(tempString.substring(commaStartPoint + 1,
                    tempString.indexOf(',', commaStartPoint + 1)));
            SLenMs = Integer.parseInt(tempString.substring(tempString.indexOf(',', commaStartPoint + 1) + 1,
                    tempString.indexOf(',', tempString.indexOf(',', commaStartPoint + 1) + 1)));
            Log.v(TAG,"String: "+tempString+" SBRelVol = " + SBRelVol + " SLenMs = " + SLenMs);
            modeConfig.SOUNDBAR_RELATIVE_VOLUME = SBRelVol;
            modeConfig.SOUNDBAR_SLEN_MS = SLenMs;

            tempString = reader.readLine();
            commaStartPoint = tempString.indexOf(',');
            int SBUpRate = Integer.parseInt(tempString.substring(
                    tempString.indexOf('=') + 1, commaStartPoint));
            int SBdownRate = Integer.parseInt(tempString.substring(commaStartPoint + 1));
            Log.v(TAG,"String: "+tempString+" UpRate = " + SBUpRate + " downRate = " + SBdownRate);
            modeConfig.SOUNDBAR_UPRATE = SBUpRate;
            modeConfig.SOUNDBAR_DOWNRATE = SBdownRate;


            tempString = reader.readLine();
            tempInt = Integer.parseInt(tempString.substring(tempString.indexOf('=')+1));
            Log.v(TAG,"String: "+tempString+" int = "+tempInt);
            modeConfig.EQ_ENABLE = tempInt;

            // 6 channels, 7 bands each: bands 0 and 6 are "gain,freq", bands 1-5 are "gain,freq,Q"
            for (int channel = 0; channel < 6; channel++) {
                //Band_0
                tempString = reader.readLine();
                // Band 0 holds the gain between '=' and the comma and the frequency after it, e.g.
                // x=-3,80 gives gain -3 and frequency 80; band 6 below uses the same layout.
                int gain0;
                if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                    gain0 = 0 - Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 2,
                            tempString.indexOf(',')));
                }
                else{
                    gain0 = Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 1,
                            tempString.indexOf(',')));
                }
                int freq0 = Integer.parseInt(tempString.substring(tempString.indexOf(',') + 1));
                //Band_1
                tempString = reader.readLine();
                // Bands 1 to 5 hold gain, frequency and Q separated by commas, e.g. x=2,1000,70
                // gives gain 2, frequency 1000 and Q 70.
                commaStartPoint = tempString.indexOf(',');
                int gain1;
                if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                    gain1 = 0 - Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 2, commaStartPoint));
                }
                else{
                    gain1 = Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 1, commaStartPoint));
                }
                int freq1 = Integer.parseInt(tempString.substring(commaStartPoint + 1,
                        tempString.indexOf(',', commaStartPoint + 1)));
                int q1 = Integer.parseInt(tempString.substring(
                        tempString.indexOf(',', commaStartPoint + 1) + 1));
                //Band_2
                tempString = reader.readLine();
                commaStartPoint = tempString.indexOf(',');
                int gain2;
                if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                    gain2 = 0 - Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 2, commaStartPoint));
                }
                else{
                    gain2 = Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 1, commaStartPoint));
                }
                int freq2 = Integer.parseInt(tempString.substring(commaStartPoint + 1,
                        tempString.indexOf(',', commaStartPoint + 1)));
                int q2 = Integer.parseInt(tempString.substring(
                        tempString.indexOf(',', commaStartPoint + 1) + 1));
                //Band_3
                tempString = reader.readLine();
                commaStartPoint = tempString.indexOf(',');
                int gain3;
                if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                    gain3 = 0 - Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 2, commaStartPoint));
                }
                else{
                    gain3 = Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 1, commaStartPoint));
                }
                int freq3 = Integer.parseInt(tempString.substring(commaStartPoint + 1,
                        tempString.indexOf(',', commaStartPoint + 1)));
                int q3 = Integer.parseInt(tempString.substring(
                        tempString.indexOf(',', commaStartPoint + 1) + 1));
                //Band_4
                tempString = reader.readLine();
                commaStartPoint = tempString.indexOf(',');
                int gain4;
                if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                    gain4 = 0 - Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 2, commaStartPoint));
                }
                else{
                    gain4 = Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 1, commaStartPoint));
                }
                int freq4 = Integer.parseInt(tempString.substring(commaStartPoint + 1,
                        tempString.indexOf(',', commaStartPoint + 1)));
                int q4 = Integer.parseInt(tempString.substring(
                        tempString.indexOf(',', commaStartPoint + 1) + 1));
                //Band_5
                tempString = reader.readLine();
                commaStartPoint = tempString.indexOf(',');
                int gain5;
                if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                    gain5 = 0 - Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 2, commaStartPoint));
                }
                else{
                    gain5 = Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 1, commaStartPoint));
                }
                int freq5 = Integer.parseInt(tempString.substring(commaStartPoint + 1,
                        tempString.indexOf(',', commaStartPoint + 1)));
                int q5 = Integer.parseInt(tempString.substring(
                        tempString.indexOf(',', commaStartPoint + 1) + 1));
                //Band_6
                tempString = reader.readLine();
                int gain6;
                if (tempString.charAt(tempString.indexOf('=') + 1) == '-'){
                    gain6 = 0 - Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 2,
                            tempString.indexOf(',')));
                }
                else{
                    gain6 = Integer.parseInt(tempString.substring(
                            tempString.indexOf('=') + 1,
                            tempString.indexOf(',')));
                }
                int freq6 = Integer.parseInt(tempString.substring(tempString.indexOf(',') + 1));

                // Channels 0 and 1 write the same gain and Q fields, so channel 1's values replace
                // channel 0's, and channels 4 and 5 behave the same way. Only the frequency rows
                // are kept per channel, in EQ_BAND_FREQUENCY[channel], which needs six rows to
                // exist. Q slots 0 and 6 are 0 because those bands carry no Q.
                switch (channel){
                    case 0:
                    case 1:
                        modeConfig.EQ_CHANNEL_LEFTRIGHT_GAIN = new int[]{gain0, gain1, gain2, gain3, gain4, gain5, gain6};
                        Log.v(TAG,"String: EQ_CHANNEL_LEFTRIGHT_GAIN {"+gain0+", "+gain1+", "+gain2+", "+gain3+", "+gain4+", "+gain5+", "+gain6+"}");
                        modeConfig.EQ_CHANNLE_LEFTRIGHT_Q = new int[]{0, q1, q2, q3, q4, q5, 0};
                        modeConfig.EQ_BAND_FREQUENCY[channel] = new int[]{freq0, freq1, freq2, freq3, freq4, freq5, freq6};
                        break;
                    case 2:
                        modeConfig.EQ_CHANNEL_CENTER_GAIN = new int[]{gain0, gain1, gain2, gain3, gain4, gain5, gain6};
                        Log.v(TAG,"String: EQ_CHANNEL_CENTER_GAIN {"+gain0+", "+gain1+", "+gain2+", "+gain3+", "+gain4+", "+gain5+", "+gain6+"}");
                        modeConfig.EQ_CHANNLE_CENTER_Q = new int[]{0, q1, q2, q3, q4, q5, 0};
                        modeConfig.EQ_BAND_FREQUENCY[channel] = new int[]{freq0, freq1, freq2, freq3, freq4, freq5, freq6};
                        break;
                    case 3:
                        modeConfig.EQ_CHANNEL_LFE_GAIN = new int[]{gain0, gain1, gain2, gain3, gain4, gain5, gain6};
                        Log.v(TAG,"String: EQ_CHANNEL_LFE_GAIN {"+gain0+", "+gain1+", "+gain2+", "+gain3+", "+gain4+", "+gain5+", "+gain6+"}");
                        modeConfig.EQ_CHANNLE_LFE_Q = new int[]{0, q1, q2, q3, q4, q5, 0};
                        modeConfig.EQ_BAND_FREQUENCY[channel] = new int[]{freq0, freq1, freq2, freq3, freq4, freq5, freq6};
                        break;
                    case 4:
                    case 5:
                        modeConfig.EQ_CHANNEL_LSRS_GAIN = new int[]{gain0, gain1, gain2, gain3, gain4, gain5, gain6};
                        Log.v(TAG,"String: EQ_CHANNEL_LSRS_GAIN {"+gain0+", "+gain1+", "+gain2+", "+gain3+", "+gain4+", "+gain5+", "+gain6+"}");
                        modeConfig.EQ_CHANNLE_LSRS_Q = new int[]{0, q1, q2, q3, q4, q5, 0};
                        modeConfig.EQ_BAND_FREQUENCY[channel] = new int[]{freq0, freq1, freq2, freq3, freq4, freq5, freq6};
                        break;
                    default:
                        break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The reader is closed in either case, and the success message is logged even when the try
        // above caught an IOException.
        try {
            if(reader!=null){
                reader.close();
            }
            Log.d(TAG,"Load parameters from file Successfully!");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return modeConfig;
    }

    boolean resetMode = false;
    /**
     * Volatile because it is cleared on the timer thread and read by setters on the caller's
     * thread.
     */
    volatile boolean keepSurroundSettings = false;//Set while a mode change is pending; surround params are then kept and applied afterwards
    int keptSettings[] = {1, 0, ALIGNMENT_RELATIVE_VOLUME};//mode, angle, distance applied after the delay
    /**
     * Replaced by a new Timer in each setMode call, because a cancelled Timer cannot take new
     * tasks.
     */
    private Timer setModeTimer = new Timer();

    /**
     * Runs once on setModeTimer's thread: applies the preset in keptSettings[0], then the latest
     * soundbar enable, angle and distance, which replace the preset's values because they are sent
     * after it. keepSurroundSettings is cleared last, so setters only talk to the effect directly
     * once everything has been applied.
     */
    class setModeTask extends TimerTask
    {
        @Override
        public void run()
        {
            setSurroundMode(keptSettings[0]);
            ParameterSet param = modeParameterSet.get(mCurrentMode);
            if (!surroundEffectStatus)
                CMXear_Soundbar_SetEnable(0);
            else
                CMXear_Soundbar_SetEnable(1);
            CMXear_Soundbar_SetAngle(keptSettings[1]);
            CMXear_Soundbar_SetDistance(keptSettings[2]);
            //Cancel the setModeTimer
            setModeTimer.cancel();
            keepSurroundSettings = false;
        }
    };
}
