/*
 * Drives an audio post-processing effect entirely through AudioManager parameter strings. A
 * handler message reloads one config file for each of the five modes. Each file is parsed into a
 * full parameter string plus per-output defaults for bass, treble, dialog, input gain and five EQ
 * gains. After the reload, the last settings are re-sent if the effect is enabled. Setters choose
 * a key family from mCurrentMode (modes 1 and 4 use music keys, the others movie keys) and
 * mOutputDevice (0 internal, any other value external), remember the value and send it; getters
 * query the same keys. Mode and EQ changes are applied only once the profile list holds five
 * entries.
 */
package com.soldanor.truemediaapi;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TrueMediaSoundEffectApi {
    private final String TAG = "TrueMediaSoundEffectApi";
    private final String PREFIX_CONFIGFILE_PATH = "/system/etc/dts/srs_processing";
    private final String POSTFIX_CONFIGFILE_TYPE = "_bt";
    private final int ACTION_GET_AUDIO_PROFILE = 0;
    private final int MAX_EQ_GAIN = 12;
    /**
     * One DTSParamsSet per mode, at index mode - 1. Code elsewhere treats a size equal to
     * indexOfModes.length as "profiles loaded".
     */
    private ArrayList<DTSParamsSet> parameterStringOfModes = new ArrayList<>();
    /**
     * Modes are loaded in this order, so list position i holds mode i + 1. The array length is
     * also the upper bound for a valid mode.
     */
    private int[] indexOfModes = {1, 2, 3, 4, 5};
    private AudioManager mAudioManager;
    /**
     * Runs the reload before passing the message on to super.dispatchMessage. The files are chosen
     * from mOutputDevice as it is when the message is handled, not when it was sent.
     */
    Handler ConfigHandler = new Handler() {
        @Override public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case ACTION_GET_AUDIO_PROFILE:
                    // Clearing keeps index i aligned with mode i + 1 on every reload instead of
                    // appending after old entries.
                    parameterStringOfModes.clear();
                    for (int i = 0; i < indexOfModes.length; i++) {
                        parameterStringOfModes.add(getAndSetAudioConfig(
                                indexOfModes[i]));

                        Log.d(TAG, "bass "
                                + parameterStringOfModes.get(i).advanced.getBass(mOutputDevice)
                                + " treble "
                                + parameterStringOfModes.get(i).advanced.getTreble(mOutputDevice)
                                + " dialog "
                                + parameterStringOfModes.get(i).advanced.getDialog(
                                mOutputDevice));
                    }
                    // Re-applies remembered settings against the freshly loaded profiles.
                    recoverSettings();
                    break;
                default:
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * The reload is only queued here, so the profile list is still empty when the constructor
     * returns. Calls made before the message is handled find the profiles not ready.
     */
    public TrueMediaSoundEffectApi(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Message msg = ConfigHandler.obtainMessage(ACTION_GET_AUDIO_PROFILE);
        ConfigHandler.sendMessage(msg);
    }
    private void setAudioParameters(String string) {
        mAudioManager.setParameters(string);
    }
    private String getAudioParameters(String profilePath) {
        return mAudioManager.getParameters(profilePath);
    }

    /**
     * mCurrentMode stays AdvancedSettings.DEFAULT until setMode accepts a value in 1..5. The other
     * remembered values may also hold DEFAULT, which the setters resolve to profile defaults.
     */
    private int mCurrentMode = AdvancedSettings.DEFAULT;
    private float mCurrentBass = AdvancedSettings.DEFAULT;
    private float mCurrentTreble = AdvancedSettings.DEFAULT;
    private int mCurrentDialog = AdvancedSettings.DEFAULT;
    /**
     * Normalized gain per EQ band, the dB gain divided by MAX_EQ_GAIN, in band order 0..4.
     */
    private float mCurrentEQ[] = new float[]{AdvancedSettings.DEFAULT, AdvancedSettings.DEFAULT, AdvancedSettings.DEFAULT, AdvancedSettings.DEFAULT, AdvancedSettings.DEFAULT};
    private boolean mEffectEnable = false;
    /**
     * 0 selects internal keys; 2 additionally selects the "_bt" config files and the bt_a2dp=1
     * route; other values use external keys.
     */
    private int mOutputDevice = 0;
    /**
     * Sends only on a state change. The skip flag is the inverse of enable. Since the field starts
     * false, a first call with false sends nothing.
     */
    public void enableEffect(boolean enable) {
        if (mEffectEnable != enable) {
            mEffectEnable = enable;
            if (enable) {
                setAudioParameters("srs_cfg:srs_skip=0;");
            } else {
                setAudioParameters("srs_cfg:srs_skip=1;");
            }
        }
    }
    private void recoverSettings() {
        Log.d(TAG, "recoverSettings");
        if (mEffectEnable) {
            // The profiles were reloaded: apply the current mode's again
            int mode = mCurrentMode;
            // Without this reset, setMode would see the same mode, log "already" and return
            // without sending anything.
            mCurrentMode = AdvancedSettings.DEFAULT;
            // The mode goes first because the setters below pick their keys and default lookups
            // from mCurrentMode.
            setMode(mode);
            setBass(mCurrentBass);
            setTreble(mCurrentTreble);
            enableDialogEnhancement(mCurrentDialog);
            // Each call recomputes the input gain from all five bands, so the last call leaves the
            // value for the complete set.
            for (int i = 0; i < mCurrentEQ.length; i++) {
                setGainOfAEQByChannel(mCurrentEQ[i], i);
            }
        }
    }
    /**
     * Accepts 1..5; a repeated mode is skipped. When the profiles are not loaded yet, the mode is
     * still recorded and a reload is queued. That reload ends in recoverSettings, which re-sends
     * the mode only if the effect is enabled.
     */
    public void setMode(int mode) {
        if (mCurrentMode != mode) {
            if (mode > 0 && mode <= indexOfModes.length) {
                Log.d(TAG, "Valid index of mode " + mode);
                mCurrentMode = mode;
                if (parameterStringOfModes != null && mCurrentMode - 1 >= 0
                        && parameterStringOfModes.size() == indexOfModes.length) {
                    // Sends the whole parsed profile first, then the preset and route flags, which
                    // follow it in the same order every time.
                    setAudioParameters(parameterStringOfModes.get(mode - 1).params);
                    // Modes 2 and 3 use preset 1; modes 1, 4 and 5 use preset 0.
                    switch (mode) {
                        case 1: // Music
                            setAudioParameters("srs_cfg:trumedia_preset=0");
                            break;
                        case 2: // Movie
                            setAudioParameters("srs_cfg:trumedia_preset=1");
                            break;
                        case 3: // Gaming
                            setAudioParameters("srs_cfg:trumedia_preset=1");
                            break;
                        case 4: // Vocal
                            setAudioParameters("srs_cfg:trumedia_preset=0");
                            break;
                        case 5: // off
                            setAudioParameters("srs_cfg:trumedia_preset=0");
                            break;
                    }
                    if (mOutputDevice == 2) {
                        setAudioParameters("srs_route_out:bt_a2dp=1");
                    } else {
                        setAudioParameters("srs_route_out:bt_a2dp=-1");
                    }
                } else {
                    Log.d(TAG, "Parameter is not ready. Set mode later");
                    // The queued reload rebuilds all five profiles and then calls recoverSettings.
                    ConfigHandler.obtainMessage(ACTION_GET_AUDIO_PROFILE).sendToTarget();
                }
            } else {
                Log.d(TAG, "Invalid index of mode");
            }
        } else {
            Log.d(TAG, "Current mode is already " + mode + " ... skip setting.");
        }
    }
    /**
     * Only device 2 changes which files are read (the "_bt" suffix), so profiles are reloaded only
     * when moving to or from 2. For example, 0 to 2 reloads and 0 to 1 does not. The message is
     * queued, so the handler sees mOutputDevice already set on the next line.
     */
    public void changeOutputDevice(int device) {
        if (mOutputDevice != device) {
            Log.d(TAG, "changeOutputDevice:" + mOutputDevice + " to " + device);
            if (device == 2 || mOutputDevice == 2) {
                Message msg = ConfigHandler.obtainMessage(ACTION_GET_AUDIO_PROFILE);
                ConfigHandler.sendMessage(msg);
            }
            mOutputDevice = device;
        }
    }

    //Bass function 0~1
    public float getDefaultBass(int mode, int output) {
        // Stays DEFAULT until the profile list is full and a mode has been set. The profile is
        // chosen by the mode argument and the value by the output argument.
        float value = AdvancedSettings.DEFAULT;
        if (parameterStringOfModes != null && mCurrentMode - 1 >= 0
                && parameterStringOfModes.size() == indexOfModes.length) {
            value = parameterStringOfModes.get(mode - 1).advanced.getBass(output);
        }
        return value;
    }
    /**
     * Reads the live value and takes the text between the first "=" and the first ";", so
     * "key=0.5;" gives 0.5. An empty reply gives 0.
     */
    public float getBass() {
        String bass = "";
        float value = 0;
        if (mCurrentMode == 1 || mCurrentMode == 4) {
            if (mOutputDevice == 0) {
                bass = getAudioParameters("srs_mus_int:wowhd_trubass_slide");
            } else {
                bass = getAudioParameters("srs_mus_ext:wowhd_trubass_slide");
            }
        } else {
            if (mOutputDevice == 0) {
                bass = getAudioParameters("srs_mov_int:wowhd_trubass_slide");
            } else {
                bass = getAudioParameters("srs_mov_ext:cshp_trubass_slide");
            }
        }
        if (!bass.equals("")) {
            bass = bass.substring(bass.indexOf("=") + 1, bass.indexOf(";"));
        } else {
            bass = "0";
        }
        Log.d(TAG, "**** getBass " + bass);
        value = Float.valueOf(bass);
        return value;
    }
    /**
     * DEFAULT resolves to the profile default for the current mode and device. A value outside
     * 0..1 inclusive is neither stored nor sent.
     */
    public void setBass(float bass) {
        if (bass == AdvancedSettings.DEFAULT) {
            bass = getDefaultBass(mCurrentMode, mOutputDevice);
        }
        if (bass >= 0 && bass <= 1) {
            Log.d(TAG, "setBass " + bass);
            mCurrentBass = bass;
            // Music modes 1 and 4 use the music key family; every other mode value uses the movie
            // family. External movie output uses the cshp key instead of the wowhd one.
            if (mCurrentMode == 1 || mCurrentMode == 4) {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mus_int:wowhd_trubass_slide=" + bass);
                } else {
                    setAudioParameters("srs_mus_ext:wowhd_trubass_slide=" + bass);
                }
            } else {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mov_int:wowhd_trubass_slide=" + bass);
                } else {
                    setAudioParameters("srs_mov_ext:cshp_trubass_slide=" + bass);
                }
            }
        } else {
            Log.d(TAG, "Out of treble domain. The value must be between 0 and 1.");
        }
    }

    //Treble function 0~1
    public float getDefaultTreble(int mode, int output) {
        // Same readiness check and lookup as getDefaultBass, but for the treble default.
        float value = AdvancedSettings.DEFAULT;
        if (parameterStringOfModes != null && mCurrentMode - 1 >= 0
                && parameterStringOfModes.size() == indexOfModes.length) {
            value = parameterStringOfModes.get(mode - 1).advanced.getTreble(output);
        }
        return value;
    }
    /**
     * Parsed the same way as getBass. An empty reply returns 0 without parsing.
     */
    public float getTreble() {
        String trebel = "";
        float value = 0;
        if (mCurrentMode == 1 || mCurrentMode == 4) {
            if (mOutputDevice == 0) {
                trebel = getAudioParameters("srs_mus_int:wowhd_definition_slide");
            } else {
                trebel = getAudioParameters("srs_mus_ext:wowhd_definition_slide");
            }
        } else {
            if (mOutputDevice == 0) {
                trebel = getAudioParameters("srs_mov_int:wowhd_definition_slide");
            } else {
                trebel = getAudioParameters("srs_mov_ext:cshp_definition_slide");
            }
        }
        if (!trebel.equals("")) {
            trebel = trebel.substring(trebel.indexOf("=") + 1, trebel.indexOf(";"));
            value = Float.valueOf(trebel);
        }
        return value;
    }
    public void setTreble(float treble) {
        if (treble == AdvancedSettings.DEFAULT) {
            treble = getDefaultTreble(mCurrentMode, mOutputDevice);
        }
        if (treble >= 0 && treble <= 1) {
            Log.d(TAG, "setTreble " + treble);
            mCurrentTreble = treble;
            if (mCurrentMode == 1 || mCurrentMode == 4) {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mus_int:wowhd_definition_slide=" + treble);
                } else {
                    setAudioParameters("srs_mus_ext:wowhd_definition_slide=" + treble);
                }
            } else {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mov_int:wowhd_definition_slide=" + treble);
                } else {
                    setAudioParameters("srs_mov_ext:cshp_definition_slide=" + treble);
                }
            }
        } else {
            Log.d(TAG, "Out of treble domain. The value must be between 0 and 1.");
        }
    }

    //Dialog function 0 & 1
    public int getDefaultDialogEnhancement(int mode, int output) {
        // Returns DEFAULT until the profiles are loaded and a mode is set.
        int value = AdvancedSettings.DEFAULT;
        if (parameterStringOfModes != null && mCurrentMode - 1 >= 0
                && parameterStringOfModes.size() == indexOfModes.length) {
            value = parameterStringOfModes.get(mode - 1).advanced.getDialog(output);
        }
        return value;
    }
    /**
     * Integer form of the live flag, so "key=1;" gives 1 and an empty reply gives 0.
     */
    public int getDialogEnhancement() {
        int value = 0;
        String enable = "";
        if (mCurrentMode == 1 || mCurrentMode == 4) {
            if (mOutputDevice == 0) {
                enable = getAudioParameters("srs_mus_int:wowhd_focus_enable");
            } else {
                enable = getAudioParameters("srs_mus_ext:wowhd_focus_enable");
            }
        } else {
            if (mOutputDevice == 0) {
                enable = getAudioParameters("srs_mov_int:wowhd_focus_enable");
            } else {
                enable = getAudioParameters("srs_mov_ext:cshp_dialog_enable");
            }
        }
        if (!enable.equals("")) {
            enable = enable.substring(enable.indexOf("=") + 1, enable.indexOf(";"));
            value = Integer.valueOf(enable);
        }
        return value;
    }
    /**
     * Has no range check: any value other than DEFAULT is stored and sent. If DEFAULT cannot be
     * resolved because the profiles are not loaded, nothing is sent and mCurrentDialog keeps its
     * old value.
     */
    public void enableDialogEnhancement(int enable) {
        if (enable == AdvancedSettings.DEFAULT) {
            enable = getDefaultDialogEnhancement(mCurrentMode, mOutputDevice);
        }
        if (enable != AdvancedSettings.DEFAULT) {
            Log.d(TAG, "enableDialogEnhancement " + enable);
            mCurrentDialog = enable;
            if (mCurrentMode == 1 || mCurrentMode == 4) {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mus_int:wowhd_focus_enable=" + enable);
                } else {
                    setAudioParameters("srs_mus_ext:wowhd_focus_enable=" + enable);
                }
            } else {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mov_int:wowhd_focus_enable=" + enable);
                } else {
                    setAudioParameters("srs_mov_ext:cshp_dialog_enable=" + enable);
                }
            }
        }
    }

    //AEQ function 250Hz, 500Hz, 1KHz, 4KHz, 8KHz, Bandwidth = 2 (always)
    private int[] frequencyofBand = {250, 500, 1000, 4000, 8000};
    /**
     * Converts the profile's dB gain to the normalized scale by dividing by MAX_EQ_GAIN, so 6 dB
     * gives 0.5. Bands outside 0..4, or profiles not ready, return 0.
     */
    public float getDefaultGainOfAEQ(int band) {
        float value = 0;
        if (band >= 0 && band <= 4
                && parameterStringOfModes != null && mCurrentMode - 1 >= 0
                && parameterStringOfModes.size() == indexOfModes.length) {
            value = (float) (parameterStringOfModes.get
                    (mCurrentMode - 1).advanced.getEQ(band, mOutputDevice)) / MAX_EQ_GAIN;
        } else {
            value = 0;
        }
        return value;
    }
    /**
     * Band b maps to key aeq_lband(7 + b), so band 0 is lband7 at 250 Hz. The reply value
     * "freq,gain,width" is split on commas and its second field is divided by 12; "1000,6.0,2"
     * gives 0.5. A band outside 0..4 returns DEFAULT and an empty reply returns 0. External output
     * uses one key for music and movie modes.
     */
    public float getGainOfAEQ(int band) {
        float gain = AdvancedSettings.DEFAULT;
        String eq = "";
        String[] temp;
        if (band >= 0 && band <= 4) {
            if (mCurrentMode == 1 || mCurrentMode == 4) {
                if (mOutputDevice == 0) {
                    eq = getAudioParameters("srs_mus_spk_int:aeq_lband" + (7 + band));
                } else {
                    eq = getAudioParameters("srs_spk_ext:aeq_lband" + (7 + band));
                }
            } else {
                if (mOutputDevice == 0) {
                    eq = getAudioParameters("srs_mov_spk_int:aeq_lband" + (7 + band));
                } else {
                    eq = getAudioParameters("srs_spk_ext:aeq_lband" + (7 + band));
                }
            }
            if (!eq.equals("")) {
                eq = eq.substring(eq.indexOf("=") + 1, eq.indexOf(";"));
                temp = eq.split(",");
                gain = (Float.valueOf(temp[1])) / MAX_EQ_GAIN;
            } else {
                gain = 0;
            }
        }
        return gain;
    }
    /**
     * Does nothing while no mode is set. The band must be 0..4, since it indexes mCurrentEQ and
     * frequencyofBand unchecked. The value is stored before the readiness check so recoverSettings
     * can send it after a reload.
     */
    public void setGainOfAEQByChannel(float value, int band) {
        if (mCurrentMode != AdvancedSettings.DEFAULT) {
            mCurrentEQ[band] = value;
            if (parameterStringOfModes.size() != indexOfModes.length) {
                Log.d(TAG, "Parameter is not ready. Set gain later");
                return;
            }
            // The normalized value becomes dB, so 0.5 gives 6.0.
            float gain = value * MAX_EQ_GAIN;
            int enable = 0;
            // DEFAULT means a flat band: gain 0, and therefore the band is disabled below.
            if (value == AdvancedSettings.DEFAULT) {
                gain = 0;
            }
            // Input gain is the profile's input gain in dB minus every set band's dB gain,
            // including the one just stored. With a profile value of -2 and bands at 0.5 and 0.25,
            // that is -2 - 6 - 3 = -11 dB, sent as 10^(-11/20) ≈ 0.282.
            float inputGain = 0;
            inputGain = parameterStringOfModes.get
                    (mCurrentMode - 1).advanced.getIGain(mOutputDevice);
            for (int i = 0; i < mCurrentEQ.length; i++) {
                if (mCurrentEQ[i] != AdvancedSettings.DEFAULT)
                    inputGain = inputGain - mCurrentEQ[i] * MAX_EQ_GAIN;

            }
            if (gain != 0) {
                enable = 1;
            }
            // One string sets the band enable flag, the left and right band with the same
            // frequency and gain and a fixed width of 2, and the linear input gain, joined by ";".
            if (mCurrentMode == 1 || mCurrentMode == 4) {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mus_spk_int:aeq_lband" + (7 + band) + "_enable=" + enable
                            + ";srs_mus_spk_int:aeq_lband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_mus_spk_int:aeq_rband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_mus_spk_int:trumedia_igain_int=" + Math.pow(10, inputGain / 20)
                            + ";");
                } else {
                    setAudioParameters("srs_spk_ext:aeq_lband" + (7 + band) + "_enable=" + enable
                            + ";srs_spk_ext:aeq_lband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_spk_ext:aeq_rband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_spk_ext:trumedia_igain_int=" + Math.pow(10, inputGain / 20) + ";");
                }
            } else {
                if (mOutputDevice == 0) {
                    setAudioParameters("srs_mov_spk_int:aeq_lband" + (7 + band) + "_enable=" + enable
                            + ";srs_mov_spk_int:aeq_lband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_mov_spk_int:aeq_rband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_mov_spk_int:trumedia_igain_int=" + Math.pow(10, inputGain / 20)
                            + ";");
                } else {
                    setAudioParameters("srs_spk_ext:aeq_lband" + (7 + band) + "_enable=" + enable
                            + ";srs_spk_ext:aeq_lband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_spk_ext:aeq_rband" + (7 + band) + "=" + frequencyofBand[band] + "," + gain +
                            ",2" +
                            ";srs_spk_ext:trumedia_igain_int=" + Math.pow(10, inputGain / 20) + ";");
                }
            }
        }
    }

    /**
     * Pairs one mode's concatenated parameter string with the per-output defaults parsed from the
     * same file; the constructor replaces the field's initial AdvancedSettings.
     */
    class DTSParamsSet {
        public AdvancedSettings advanced = new AdvancedSettings();
        public String params;
        public DTSParamsSet(String string, AdvancedSettings settings) {
            params = string;
            advanced = settings;
        }
    }

    /**
     * The file name is the prefix plus the mode suffix, plus "_bt" when the device is 2, plus
     * ".cfg". For example, mode 2 on device 2 reads the prefix followed by "_movie_bt.cfg". An
     * unknown mode leaves the bare prefix.
     */
    private DTSParamsSet getAndSetAudioConfig(int mode) {
        // Both lists are instance fields reused for each of the five files, so they must be
        // emptied before each read.
        configLines.clear();
        configSectorTags.clear();
        String filename = PREFIX_CONFIGFILE_PATH;
        String add_name = "";
        if (mOutputDevice == 2) {
            add_name = POSTFIX_CONFIGFILE_TYPE;
        }
        switch (mode) {
            case 1:// Music
                filename = filename + "_music" + add_name + ".cfg";
                break;
            case 2:// Movie
                filename = filename + "_movie" + add_name + ".cfg";
                break;
            case 3: // Gaming
                filename = filename + "_gaming" + add_name + ".cfg";
                break;
            case 4: // Vocal
                filename = filename + "_vocal" + add_name + ".cfg";
                break;
            case 5: // Off
                filename = filename + "_off" + add_name + ".cfg";
                break;
        }
        try {
            Log.d(TAG, "Open " + filename);
            // A missing or unreadable file is only logged. Parsing then runs on whatever lines
            // were collected, and a file that was never opened yields an empty parameter string.
            InputStream inputStream = new FileInputStream(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            boolean endOfFile = false;
            while (!endOfFile) {
                receiveString = bufferedReader.readLine();
                if (receiveString == null) {
                    endOfFile = true;
                } else {
                    endOfFile = false;
                }
                if (receiveString != null) {
                    // Header lines contain "srs" and have no tab-colon, four-space-colon or "//".
                    // Key lines are indented before their colon. Headers are kept with their
                    // original whitespace.
                    if (configSectorTags != null && receiveString.contains("srs") &&
                            !receiveString.contains("\t:") && !receiveString.contains("    :") &&
                            !receiveString.contains("//")) {
                        configSectorTags.add(receiveString);
                    }
                    // Every line, header or not, is stored with all spaces and tabs removed.
                    configLines.add(receiveString.replaceAll("[ \t]", ""));
                }
            }
            bufferedReader.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseContent(mode);
    }
    ArrayList<String> configLines = new ArrayList<String>();
    ArrayList<String> configSectorTags = new ArrayList<String>();
    /**
     * Walks the lines, expecting section headers in file order. A line containing the next header
     * starts that section, and tagIndex stops advancing at the last header. For example, header
     * "srs_mus_int:" followed by "\t:wowhd_trubass_slide = 0.5" adds
     * "srs_mus_int:wowhd_trubass_slide=0.5;".
     */
    private DTSParamsSet parseContent(int mode) {
        String profileParams = "";
        String profileCommand = "";
        tagIndex = 0;
        String type = "srs_mov";
        AdvancedSettings advancedStream = new AdvancedSettings();
        if (mode == 1 || mode == 4) {
            type = "srs_mus";
        }
        for (int i = 0; i < configLines.size(); i++) {
            // The list of section headers must not be empty once any line exists, because
            // get(tagIndex) is called for every line.
            if (configLines.get(i).contains(configSectorTags.get(tagIndex))) {
                sectorType = configSectorTags.get(tagIndex).replaceAll(":", "");
                sectorStart = true;
                if (tagIndex < configSectorTags.size() - 1) {
                    tagIndex++;
                }
            }
            // A line containing "//=-" ends the current section, so the lines after it are skipped
            // until the next header.
            if (configLines.get(i).contains("//=-")) {
                sectorType = "NONE";
                sectorStart = false;
            }
            if (sectorStart && configLines.get(i).contains("=")) {
                // Anything after "//" is dropped, and a line that is only a comment yields an
                // empty command and adds nothing.
                singleCommand = configLines.get(i).split("//")[0];
                if (!singleCommand.equals("")) {
                    profileCommand = sectorType + singleCommand + ";";
                    profileParams = profileParams + profileCommand;
                    // Every section feeds the parameter string, but only sections of this mode's
                    // family feed the defaults. Internal sections go to output index 0; external
                    // sections and the shared speaker-external section go to index 1.
                    if (sectorType.equals(type + "_int") || sectorType.equals(type + "_spk_int")) {
                        parseDefaultAdvancedSettings(advancedStream, 0, singleCommand);
                    } else if (sectorType.equals(type + "_ext") || sectorType.equals("srs_spk_ext")) {
                        parseDefaultAdvancedSettings(advancedStream, 1, singleCommand);
                    }
                }
            }
        }
        return new DTSParamsSet(profileParams, advancedStream);
    }
    /**
     * Scratch state used by parseContent across lines of one file; only tagIndex is reset at the
     * start of each parse.
     */
    private String sectorType = "";
    private boolean sectorStart = false;
    private String singleCommand = "";
    private int tagIndex = 0;
    String[] temp;
    String[] tempEQ;
    /**
     * Needs exactly one "=", otherwise the command is ignored. The input gain is linear in the
     * file and stored as truncated whole dB: 0.5 gives 20·log10(0.5) ≈ -6.02, cast to -6.
     */
    private void parseDefaultAdvancedSettings(AdvancedSettings advancedStream, int output, String command) {
        temp = command.split("=");
        if (temp.length == 2) {
            if (temp[0].equals(":wowhd_trubass_slide") || temp[0].equals(":cshp_trubass_slide")) {
                advancedStream.setBass(Float.valueOf(temp[1]), output);
            } else if (temp[0].equals(":wowhd_definition_slide") ||
                    temp[0].equals(":cshp_definition_slide")) {
                advancedStream.setTreble(Float.valueOf(temp[1]), output);
            } else if (temp[0].equals(":wowhd_focus_enable") ||
                    temp[0].equals(":cshp_dialog_enable")) {
                advancedStream.setDialog(Integer.valueOf(temp[1]), output);
            } else if (temp[0].equals(":aeq_igain")) {
                int log = (int) (20 * Math.log10(Float.valueOf(temp[1])));
                advancedStream.setIGain(log, output);
            }
            // Bands lband7 to lband11 map to indexes 0..4, and the gain is the second comma field,
            // so "250,3.0,2" stores 3.0. Only left-band lines are read for defaults.
            if (temp[0].equals(":aeq_lband7")) {
                tempEQ = temp[1].split(",");
                advancedStream.setEQ(0, Float.valueOf(tempEQ[1]), output);
            } else if (temp[0].equals(":aeq_lband8")) {
                tempEQ = temp[1].split(",");
                advancedStream.setEQ(1, Float.valueOf(tempEQ[1]), output);
            } else if (temp[0].equals(":aeq_lband9")) {
                tempEQ = temp[1].split(",");
                advancedStream.setEQ(2, Float.valueOf(tempEQ[1]), output);
            } else if (temp[0].equals(":aeq_lband10")) {
                tempEQ = temp[1].split(",");
                advancedStream.setEQ(3, Float.valueOf(tempEQ[1]), output);
            } else if (temp[0].equals(":aeq_lband11")) {
                tempEQ = temp[1].split(",");
                advancedStream.setEQ(4, Float.valueOf(tempEQ[1]), output);
            }
        }
    }
}
