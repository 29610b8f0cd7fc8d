/*
 * Holds one audio mode's advanced effect values: bass, treble, dialog and five equalizer bands,
 * each kept per output device in a six-slot array, plus one set of surround values shared by all
 * devices. The setters that check input ask checkInvalid, which takes its bounds from getRange, so
 * an out-of-range value is logged, not stored, and reported by a false return. DEFAULT_VALUE marks
 * a slot that has never been set and passes every check. getValue reads any of these back by type
 * constant and device slot, and getRange is public so callers can apply the same bounds.
 */
package com.teltario.maxxaudio;

import android.util.Log;

public class AdvancedSettingsContainer {

    private String TAG = "AdvancedSettings";
	/**status
     * 
     * 0 : off
     * 1 : on
     */
    
    private int modeId = 2;
    private int mStatus = 0;
    
    /**
     * Marks an unset value. It is the starting content of every slot and the fallback when a
     * stored key is missing, and checkInvalid lets it through whatever the range, so any checked
     * value can be reset to unset.
     */
    public static final int DEFAULT_VALUE = -1000;
    
    /**
     * Type codes 1 to 11 select a field in getValue and a bounds pair in getRange; the five band
     * codes run consecutively from 4 to 8.
     */
    public static final int TYPE_BASS = 1;
    public static final int TYPE_TREBLE = 2;
    public static final int TYPE_DIALOG = 3;
    public static final int TYPE_BAND_125 = 4;
    public static final int TYPE_BAND_500 = 5;
    public static final int TYPE_BAND_1K = 6;
    public static final int TYPE_BAND_2K = 7;
    public static final int TYPE_BAND_8K = 8;
    public static final int TYPE_SURROUND_STATUS = 9;
    public static final int TYPE_SURROUND_ANGLE = 10;
    public static final int TYPE_SURROUND_DISTANCE = 11;

    /**
     * Slot n of each array belongs to output device n, so index must be 0 to 5; any other index
     * throws ArrayIndexOutOfBoundsException before anything is stored.
     */
    private int[] bass = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    private int[] treble = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    private int[] dialog = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    private int[] band1 = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    private int[] band2 = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    private int[] band3 = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    private int[] band4 = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    private int[] band5 = new int[] {DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE};
    
    /**
     * Surround values are single ints rather than per-device arrays, so every device shares the
     * last value set.
     */
    private int surroundEnable = DEFAULT_VALUE;
    private int surroundAngle = DEFAULT_VALUE;
    private int surroundDistance = DEFAULT_VALUE;

    public int getModeId() {
        return modeId;
    }

    /**
     * Stores the status and returns true only for 0 or 1; for example 2 is logged and mStatus
     * keeps its previous value.
     */
    public boolean setStatus(int status) {
        boolean exactValue = false;
        if(status == 0 || status == 1) {   //off/on
            mStatus = status;
            exactValue = true;
        } else {
            Log.d(TAG, "Wrong status");
        }
        return exactValue;
    }

    public void setModeId(int id) {
        modeId = id;
    }
    
    /**
     * Example: a value of 21 fails the 0 to 20 bass range, so the slot keeps its old value and
     * false is returned; -1000 is always accepted.
     */
    public boolean setBass(int value, int index){
        boolean ret = false;
        if(checkInvalid(value, TYPE_BASS)){
            bass[index] = value;
            ret = true;
        }
        return ret;
    }
    
    public boolean setTreble(int value, int index){
        boolean ret = false;
        if(checkInvalid(value, TYPE_TREBLE)){
            treble[index] = value;
            ret = true;
        }
        return ret;
    }
    
    public boolean setDialog(int value, int index){
        dialog[index] = value;
        return true;
    }

    /**
     * All five bands share the -12 to 12 range, so the TYPE_BAND_125 bounds validate whichever
     * band type is given; the switch then picks the array to write.
     */
    public boolean setBand(int type, int value, int index){
        boolean ret = false;
        
        if(checkInvalid(value, TYPE_BAND_125)){
            switch(type){
                case TYPE_BAND_125:
                    band1[index] = value;
                    break;
                case TYPE_BAND_500:
                    band2[index] = value;
                    break;
                case TYPE_BAND_1K:
                    band3[index] = value;
                    break;
                case TYPE_BAND_2K:
                    band4[index] = value;
                    break;
                case TYPE_BAND_8K:
                    band5[index] = value;
                    break;
            }
            ret = true;
        }
        return ret;
        
    }

    public boolean setSurroundEnable(int value) {
        surroundEnable = value;
        return true;
    }
    
    /**
     * Accepts 0 to 2 or DEFAULT_VALUE; the check runs before assignment, so a rejected value
     * leaves the previous angle in place.
     */
    public boolean setSurroundAngle(int value) {
        boolean ret = false;
        if(checkInvalid(value, TYPE_SURROUND_ANGLE)){
            surroundAngle = value;
            ret = true;
        }
        
        return ret;
        
    }

    /**
     * Accepts 30 to 70 or DEFAULT_VALUE; anything else keeps the previous distance.
     */
    public boolean setSurroundDistance(int value) {
        boolean ret = false;
        
        if(checkInvalid(value, TYPE_SURROUND_DISTANCE)){
            surroundDistance = value;
            ret = true;
        }
        return ret;
    }
    
    public int getStatus() {
        return mStatus;
    }

    /**
     * An unknown type is logged and yields -1, which differs from DEFAULT_VALUE, so a caller can
     * tell an unrecognised type from an unset value.
     */
    public int getValue(int type, int index) {
        int ret = -1;

        switch(type) {
            case TYPE_BASS:
                ret = bass[index];
                break;
            case TYPE_TREBLE:
                ret = treble[index];
                break;
            case TYPE_DIALOG:
                ret = dialog[index];
                break;
            case TYPE_BAND_125:
                ret = band1[index];
                break;
            case TYPE_BAND_500:
                ret = band2[index];
                break;
            case TYPE_BAND_1K:
                ret = band3[index];
                break;
            case TYPE_BAND_2K:
                ret = band4[index];
                break;
            case TYPE_BAND_8K:
                ret = band5[index];
                break;
            case TYPE_SURROUND_STATUS:
                ret = surroundEnable;
                break;
                
            case TYPE_SURROUND_ANGLE:
                ret = surroundAngle;
                break;
            case TYPE_SURROUND_DISTANCE:
                ret = surroundDistance;
                break;
            default:
                Log.d(TAG, "Wrong setting type");
        }
        return ret;
    }
    
    /**
     * Returns true when the value is acceptable, meaning either DEFAULT_VALUE or within the
     * inclusive bounds from getRange.
     */
    private boolean checkInvalid(int value, int type){
        boolean isValid = true;
        int[] range = getRange(type);
        if(value != DEFAULT_VALUE && (value  < range[0] || value > range[1])){
            Log.d(TAG, "Invalid input value");
            isValid = false;
        } 
        return isValid;
    }
    
    /**
     * Returns a fresh two-element {min, max} array with inclusive bounds. Types with no case, such
     * as TYPE_SURROUND_STATUS, get {0, 0}, so only 0 or DEFAULT_VALUE would pass a check against
     * them.
     */
    public static int[] getRange(int type){
        int[] range = {0, 0};
        switch(type){
            case TYPE_BASS:
            case TYPE_TREBLE:
                range[0] = 0;
                range[1] = 20;
                break;
            case TYPE_DIALOG:
                range[0] = 0;
                range[1] = 1;
                break;
            case TYPE_BAND_125:
            case TYPE_BAND_500:
            case TYPE_BAND_1K:
            case TYPE_BAND_2K:
            case TYPE_BAND_8K:
                range[0] = -12;
                range[1] = 12;
                break;
            case TYPE_SURROUND_ANGLE:
                range[0] = 0;
                range[1] = 2;
                break;
            case TYPE_SURROUND_DISTANCE:
                range[0] = 30;
                range[1] = 70;
                break;
        }
        return range;
    }
}
