/*
 * Holds six preset bundles of audio-processing parameters and hands one out by index: seven-band
 * equalizer gains and Q values per channel group, dynamic range compression settings, and virtual
 * soundbar settings. The constructor first fills every slot with a ParameterSet built from the
 * inner class's defaults. It then overwrites fields slot by slot, so a field a slot never assigns
 * keeps its default. getSurroudModeConfig is the only lookup, and it returns the stored object
 * itself, so changes a caller makes to it persist for later lookups on the same
 * CMediaSurroundConfig.
 */
package com.daldatia.virtualsurroundapi;

public class CMediaSurroundConfig {
    /**
     * Inner, non-static class, so it can only be built through an enclosing CMediaSurroundConfig
     * instance, as the outer constructor does. All fields are public and mutable, with no range
     * checks on any value.
     */
    public class ParameterSet {
        // parameter for 7band equalizer
        public int EQ_ENABLE;
        /**
         * Every gain and Q array built in this file has seven entries, the same count as
         * EQ_BAND_FREQUENCY; keep the lengths equal when editing a preset.
         */
        public int EQ_CHANNEL_LEFTRIGHT_GAIN[];
        public int EQ_CHANNEL_CENTER_GAIN[];
        public int EQ_CHANNEL_LFE_GAIN[];
        public int EQ_CHANNEL_LSRS_GAIN[];
        public int EQ_CHANNLE_LEFTRIGHT_Q[];
        public int EQ_CHANNLE_CENTER_Q[];
        public int EQ_CHANNLE_LFE_Q[];
        public int EQ_CHANNLE_LSRS_Q[];
        public int EQ_BAND_FREQUENCY[];

        // parameter for dynamicrangecompresstion
        public int DRC_ENABLE;
        public int DRC_RELATIVE_VOLUME;
        public int DRC_UPRATE;
        public int DRC_DOWNRATE;

        // parameter for virtualsurround
        public int SOUNDBAR_ENABLE;
        public int SOUNDBAR_ANGLE;
        public int SOUNDBAR_DISTANCE;
        public int SOUNDBAR_LFE_FREQUENCY;
        public int SOUNDBAR_LFE_GAIN;

        /**
         * These arrays act only as placeholders, because the outer constructor replaces all nine
         * arrays with fresh ones in every slot. Only scalar fields that a slot leaves unassigned
         * keep the values set here.
         */
        public ParameterSet() {

            EQ_ENABLE = 1;
            EQ_CHANNEL_LEFTRIGHT_GAIN = new int[] { -12, 0, 10, -6, 9, 0, 0 };
            EQ_CHANNEL_CENTER_GAIN = new int[] { -3, 3, 12, 0, 0, 0, 0 };
            EQ_CHANNEL_LFE_GAIN = new int[] { 0, 4, 8, -6, 0, 1, 0 };
            EQ_CHANNEL_LSRS_GAIN = new int[] { -12, -4, 0, -12, 1, 7, 12 };
            EQ_CHANNLE_LEFTRIGHT_Q = new int[] { 20, 20, 20, 20, 20, 20, 20 };
            EQ_CHANNLE_CENTER_Q = new int[] { 20, 20, 20, 20, 20, 20, 20 };
            EQ_CHANNLE_LFE_Q = new int[] { 20, 20, 20, 20, 20, 20, 20 };
            EQ_CHANNLE_LSRS_Q = new int[] { 20, 20, 20, 20, 20, 20, 20 };
            EQ_BAND_FREQUENCY = new int[] { 125, 250, 500, 1000, 2000, 4000, 8000 };

            DRC_ENABLE = 1;
            DRC_RELATIVE_VOLUME = 100;
            DRC_UPRATE = 6;
            DRC_DOWNRATE = 6;

            SOUNDBAR_ENABLE = 1;
            SOUNDBAR_DISTANCE = 50;
            SOUNDBAR_ANGLE = 180;
            SOUNDBAR_LFE_FREQUENCY = 200;
            SOUNDBAR_LFE_GAIN = -6;
        }
    };

    /**
     * Public array, so callers can also index it directly and bypass the range fallback in
     * getSurroudModeConfig; the constructor sets its length to six.
     */
    public ParameterSet surroundModes[];

    public CMediaSurroundConfig() {

        // Every slot gets a fresh ParameterSet before any field is set, so no slot is null and no
        // two slots share arrays or scalars.
        surroundModes = new ParameterSet[6];
        for (int i = 0; i < surroundModes.length; i++) {
            surroundModes[i] = new ParameterSet();
        }

        // off
        surroundModes[0].EQ_ENABLE = 1;
        surroundModes[0].EQ_BAND_FREQUENCY = new int[] { 125, 250, 500, 1000, 2000, 4000, 8000 };
        surroundModes[0].EQ_CHANNEL_LEFTRIGHT_GAIN = new int[] {
                -12, 8, 9, -12, 0, 0, -12
        };
        // All six slots use this Q pattern for the left-right, center and surround arrays, with 0
        // at the first and last of the seven positions; the LFE Q arrays differ only by 25 at the
        // fourth position.
        surroundModes[0].EQ_CHANNLE_LEFTRIGHT_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[0].EQ_CHANNEL_CENTER_GAIN = new int[] { -12, 0, 3, -12, 0, 0, -12 };
        surroundModes[0].EQ_CHANNLE_CENTER_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[0].EQ_CHANNEL_LFE_GAIN = new int[] { -12, 12, 12, -12, 0, 0, -12 };
        surroundModes[0].EQ_CHANNLE_LFE_Q = new int[] { 0, 20, 20, 25, 20, 20, 0 };
        surroundModes[0].EQ_CHANNEL_LSRS_GAIN = new int[] { -12, 8, 9, -12, 0, 0, -12 };
        surroundModes[0].EQ_CHANNLE_LSRS_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };

        surroundModes[0].DRC_ENABLE = 1;
        surroundModes[0].DRC_RELATIVE_VOLUME = 100;
        surroundModes[0].DRC_UPRATE = 6;
        surroundModes[0].DRC_DOWNRATE = 6;

        surroundModes[0].SOUNDBAR_ENABLE = 1;
        surroundModes[0].SOUNDBAR_DISTANCE = 50;
        surroundModes[0].SOUNDBAR_ANGLE = 180;
        // Slots 0, 1 and 2 use 300 here and slots 4 and 5 use 400, while the ParameterSet default
        // is 200, a value only slot 3 sets.
        surroundModes[0].SOUNDBAR_LFE_FREQUENCY = 300;
        surroundModes[0].SOUNDBAR_LFE_GAIN = -6;

        surroundModes[1].EQ_ENABLE = 1;
        surroundModes[1].EQ_BAND_FREQUENCY = new int[] { 125, 250, 500, 1000, 2000, 4000, 8000 };
        surroundModes[1].EQ_CHANNEL_LEFTRIGHT_GAIN = new int[] {
                -12, 0, 0, -12, 0, 0, -12
        };
        surroundModes[1].EQ_CHANNLE_LEFTRIGHT_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[1].EQ_CHANNEL_CENTER_GAIN = new int[] { -12, 0, 0, -12, 0, 0, -12 };
        surroundModes[1].EQ_CHANNLE_CENTER_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[1].EQ_CHANNEL_LFE_GAIN = new int[] { -12, 0, 0, -12, 0, 0, -12 };
        surroundModes[1].EQ_CHANNLE_LFE_Q = new int[] { 0, 20, 20, 25, 20, 20, 0 };
        surroundModes[1].EQ_CHANNEL_LSRS_GAIN = new int[] { -12, 0, 0, -12, 0, 0, -12 };
        surroundModes[1].EQ_CHANNLE_LSRS_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };

        surroundModes[1].DRC_ENABLE = 1;
        // Slot 1 has the lowest DRC_RELATIVE_VOLUME of the six (40) and, like slots 2 and 5, sets
        // SOUNDBAR_ENABLE to 0.
        surroundModes[1].DRC_RELATIVE_VOLUME = 40;
        surroundModes[1].DRC_UPRATE = 6;
        surroundModes[1].DRC_DOWNRATE = 6;

        surroundModes[1].SOUNDBAR_ENABLE = 0;
        surroundModes[1].SOUNDBAR_DISTANCE = 50;
        surroundModes[1].SOUNDBAR_ANGLE = 180;
        surroundModes[1].SOUNDBAR_LFE_FREQUENCY = 300;
        surroundModes[1].SOUNDBAR_LFE_GAIN = -6;

        surroundModes[2].EQ_ENABLE = 1;
        surroundModes[2].EQ_BAND_FREQUENCY = new int[] { 125, 250, 500, 1000, 2000, 4000, 8000 };
        surroundModes[2].EQ_CHANNEL_LEFTRIGHT_GAIN = new int[] {
                -12, 8, 9, -12, 0, 0, 12
        };
        surroundModes[2].EQ_CHANNLE_LEFTRIGHT_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[2].EQ_CHANNEL_CENTER_GAIN = new int[] { -12, 0, 3, -8, 0, 0, -12 };
        surroundModes[2].EQ_CHANNLE_CENTER_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[2].EQ_CHANNEL_LFE_GAIN = new int[] { -12, 12, 12, -12, 0, 0, -12 };
        surroundModes[2].EQ_CHANNLE_LFE_Q = new int[] { 0, 20, 20, 25, 20, 20, 0 };
        surroundModes[2].EQ_CHANNEL_LSRS_GAIN = new int[] { -12, 8, 9, -12, 0, 0, -12 };
        surroundModes[2].EQ_CHANNLE_LSRS_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };

        surroundModes[2].EQ_ENABLE = 1;

        // Slot 2 never assigns DRC_ENABLE, so it keeps the ParameterSet default of 1, the same
        // value the other five slots set explicitly.
        surroundModes[2].DRC_RELATIVE_VOLUME = 60;
        surroundModes[2].DRC_UPRATE = 6;
        surroundModes[2].DRC_DOWNRATE = 6;

        surroundModes[2].SOUNDBAR_ENABLE = 0;
        surroundModes[2].SOUNDBAR_DISTANCE = 50;
        surroundModes[2].SOUNDBAR_ANGLE = 180;
        surroundModes[2].SOUNDBAR_LFE_FREQUENCY = 300;
        surroundModes[2].SOUNDBAR_LFE_GAIN = -6;

        surroundModes[3].EQ_ENABLE = 1;
        surroundModes[3].EQ_BAND_FREQUENCY = new int[] { 125, 250, 500, 1000, 2000, 4000, 8000 };
        surroundModes[3].EQ_CHANNEL_LEFTRIGHT_GAIN = new int[] {
                -12, 8, 9, -12, 10, -8, 12
        };
        surroundModes[3].EQ_CHANNLE_LEFTRIGHT_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[3].EQ_CHANNEL_CENTER_GAIN = new int[] {
                -12, 0, 3, -8, -8, -8, -12
        };
        surroundModes[3].EQ_CHANNLE_CENTER_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[3].EQ_CHANNEL_LFE_GAIN = new int[] {
                -12, 12, 12, -12, -12, -12, -12
        };
        surroundModes[3].EQ_CHANNLE_LFE_Q = new int[] { 0, 20, 20, 25, 20, 20, 0 };
        surroundModes[3].EQ_CHANNEL_LSRS_GAIN = new int[] {
                -12, 6, 0, -12, 10, 8, 12
        };
        surroundModes[3].EQ_CHANNLE_LSRS_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };

        surroundModes[3].DRC_ENABLE = 1;
        surroundModes[3].DRC_RELATIVE_VOLUME = 90;
        surroundModes[3].DRC_UPRATE = 6;
        surroundModes[3].DRC_DOWNRATE = 6;

        surroundModes[3].SOUNDBAR_ENABLE = 1;
        // Slots 3 and 4 are the only ones that move the soundbar geometry off distance 50 and
        // angle 180: slot 3 uses distance 40, and slot 4 uses distance 30 with angle 45.
        surroundModes[3].SOUNDBAR_DISTANCE = 40;
        surroundModes[3].SOUNDBAR_ANGLE = 180;
        surroundModes[3].SOUNDBAR_LFE_FREQUENCY = 200;
        surroundModes[3].SOUNDBAR_LFE_GAIN = -3;

        surroundModes[4].EQ_ENABLE = 1;
        surroundModes[4].EQ_BAND_FREQUENCY = new int[] { 125, 250, 500, 1000, 2000, 4000, 8000 };
        surroundModes[4].EQ_CHANNEL_LEFTRIGHT_GAIN = new int[] {
                -12, 8, 9, -12, 10, -8, 12
        };
        surroundModes[4].EQ_CHANNLE_LEFTRIGHT_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[4].EQ_CHANNEL_CENTER_GAIN = new int[] {
                -12, 0, 3, -8, 3, -8, -12
        };
        surroundModes[4].EQ_CHANNLE_CENTER_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[4].EQ_CHANNEL_LFE_GAIN = new int[] {
                -12, 12, 9, -12, -6, 0, -12
        };
        surroundModes[4].EQ_CHANNLE_LFE_Q = new int[] { 0, 20, 20, 25, 20, 20, 0 };
        surroundModes[4].EQ_CHANNEL_LSRS_GAIN = new int[] {
                -12, 6, 0, -12, 10, 8, 12
        };
        surroundModes[4].EQ_CHANNLE_LSRS_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };

        surroundModes[4].DRC_ENABLE = 1;
        surroundModes[4].DRC_RELATIVE_VOLUME = 90;
        surroundModes[4].DRC_UPRATE = 6;
        surroundModes[4].DRC_DOWNRATE = 6;

        surroundModes[4].SOUNDBAR_ENABLE = 1;
        surroundModes[4].SOUNDBAR_DISTANCE = 30;
        surroundModes[4].SOUNDBAR_ANGLE = 45;
        surroundModes[4].SOUNDBAR_LFE_FREQUENCY = 400;
        surroundModes[4].SOUNDBAR_LFE_GAIN = -6;

        // surround default
        surroundModes[5].EQ_ENABLE = 1;
        // Slot 5 is the only preset whose left-right and surround gains cut the second position to
        // -12; the other slots use 0 or 8 there.
        surroundModes[5].EQ_BAND_FREQUENCY = new int[] { 125, 250, 500, 1000, 2000, 4000, 8000 };
        surroundModes[5].EQ_CHANNEL_LEFTRIGHT_GAIN = new int[] {
                -12, -12, 6, -12, 0, -12, 12
        };
        surroundModes[5].EQ_CHANNLE_LEFTRIGHT_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[5].EQ_CHANNEL_CENTER_GAIN = new int[] {
                -12, -12, 6, -12, 0, 0, -12
        };
        surroundModes[5].EQ_CHANNLE_CENTER_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };
        surroundModes[5].EQ_CHANNEL_LFE_GAIN = new int[] {
                -12, 0, 6, -12, 0, 0, -12
        };
        surroundModes[5].EQ_CHANNLE_LFE_Q = new int[] { 0, 20, 20, 25, 20, 20, 0 };
        surroundModes[5].EQ_CHANNEL_LSRS_GAIN = new int[] {
                -12, -12, 6, -12, 0, -12, 12
        };
        surroundModes[5].EQ_CHANNLE_LSRS_Q = new int[] { 0, 20, 20, 20, 20, 20, 0 };

        surroundModes[5].DRC_ENABLE = 1;
        surroundModes[5].DRC_RELATIVE_VOLUME = 60;
        surroundModes[5].DRC_UPRATE = 6;
        surroundModes[5].DRC_DOWNRATE = 6;

        surroundModes[5].SOUNDBAR_ENABLE = 0;
        surroundModes[5].SOUNDBAR_DISTANCE = 50;
        surroundModes[5].SOUNDBAR_ANGLE = 180;
        surroundModes[5].SOUNDBAR_LFE_FREQUENCY = 400;
        // -9 is the strongest LFE cut among the six slots; slot 3 uses -3 and the rest use -6.
        surroundModes[5].SOUNDBAR_LFE_GAIN = -9;
    }

    // Out-of-range modes fall back to the parameter set at index 2.
    public ParameterSet getSurroudModeConfig(int mode) {
        // For example, with six slots, mode 6 and mode -1 both fail this test and yield slot 2,
        // while mode 5 passes and yields slot 5.
        if (mode < 0 || mode >= surroundModes.length) {
            return surroundModes[2];
        } else
            return surroundModes[mode];
    }
}
