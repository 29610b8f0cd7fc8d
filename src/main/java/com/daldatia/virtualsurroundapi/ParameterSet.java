/*
 * Holds one mutable set of public integer settings in three groups: equalizer, dynamic range
 * control and soundbar. Each group has an enable flag that defaults to 1, and callers read and
 * write the fields directly.
 */
package com.daldatia.virtualsurroundapi;

public class ParameterSet {
	public int EQ_ENABLE = 1;
	/**
	 * Each per-channel gain and Q array holds seven entries, and all of them are zero until they
	 * are set.
	 */
	public int[] EQ_CHANNEL_LEFTRIGHT_GAIN = new int[7];
	public int[] EQ_CHANNEL_CENTER_GAIN = new int[7];
	public int[] EQ_CHANNEL_LFE_GAIN = new int[7];
	public int[] EQ_CHANNEL_LSRS_GAIN = new int[7];
	public int[] EQ_CHANNLE_LEFTRIGHT_Q = new int[7];
	public int[] EQ_CHANNLE_CENTER_Q = new int[7];
	public int[] EQ_CHANNLE_LFE_Q = new int[7];
	public int[] EQ_CHANNLE_LSRS_Q = new int[7];
	/**
	 * Only the outer array is allocated here, so its six rows stay null until a caller assigns
	 * them.
	 */
	public int[][] EQ_BAND_FREQUENCY = new int[6][];
	
	public int DRC_ENABLE = 1;
	public int DRC_RELATIVE_VOLUME = 0;
	public int DRC_UPRATE = 0;
	public int DRC_DOWNRATE = 0;
	public int DRC_SLEN_MS = 5000;
	public int DRC_LFE_SLEN_MS = 5000;
	
	public int SOUNDBAR_ENABLE = 1;
	public int SOUNDBAR_DISTANCE = 50;
	public int SOUNDBAR_ANGLE = 0;
	public int SOUNDBAR_LFE_FREQUENCY = 200;
	public int SOUNDBAR_LFE_GAIN = 0;
	public int SOUNDBAR_RELATIVE_VOLUME = 0;
	public int SOUNDBAR_UPRATE = 6;
	public int SOUNDBAR_DOWNRATE = 6;
	public int SOUNDBAR_SLEN_MS = 5000;
	
	
	public void ParameterSet(){
		
	}

}
