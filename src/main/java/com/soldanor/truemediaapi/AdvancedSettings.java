package com.soldanor.truemediaapi;

import java.util.ArrayList;

//The advanced settings for each output (speaker and external)
public class AdvancedSettings
{
    static final int DEFAULT=-1000;   //default value if not specified

    /**
     * Not set to DEFAULT in the constructor, so it reads 0 until setIGain is called, unlike the
     * per-output settings.
     */
    int igain;                  //input gain 

    final int OUTPUT_COUNT=2;   //output count, speaker and external

    final int OUTPUT_SPK=0;     //speaker output settings index
    final int OUTPUT_EXT=1;     //external/headphone output settings index

    float bass[];               //bass restoral
    float treble[];             //treble restoral
    int dialog[];               //dialog enhancement enable
    ArrayList<float[]> eq;      //5-band eq per output

    //constructs an advanced settings object with no settings/defaults
    public AdvancedSettings()
    {
        //allocate arrays
        bass=new float[OUTPUT_COUNT];
        treble=new float[OUTPUT_COUNT];
        dialog=new int[OUTPUT_COUNT];

        //populate default arrays
        for(int i=0;i<OUTPUT_COUNT;i++)
        {
            bass[i]=DEFAULT;
            treble[i]=DEFAULT;
            dialog[i]=DEFAULT;
        }

        //create an empty eq array for each output
        eq=new ArrayList<float[]>();
        for(int i=0;i<OUTPUT_COUNT;i++)
        {
            // Each output gets its own array, so setting a band on one output leaves the other
            // untouched.
            eq.add(new float[]{DEFAULT,DEFAULT,DEFAULT,DEFAULT,DEFAULT});
        }
    }

    //bass restoral level
    //level: gain
    //output: constants specified internally
    public void setBass(float level,int output)
    {
        // Out-of-range outputs are ignored silently.
        if(output>=0 && output<OUTPUT_COUNT)    bass[output]=level;
    }

    //treble restoral level
    //level: gain
    //output: constants specified internally
    public void setTreble(float level,int output)
    {
        if(output>=0 && output<OUTPUT_COUNT)    treble[output]=level;
    }

    //dialog enhancement
    //enabled: enable flag
    //output: constants specified internally
    public void setDialog(int enabled,int output)
    {
        if(output>=0 && output<OUTPUT_COUNT)    dialog[output]=enabled;
    }

    //global input-gain, shared by all outputs
    //inputGain: gain (dB)
    //output: constants specified internally
    public void setIGain(int inputGain,int output)
    {
        // The output only gates the call. Any valid index writes the one shared value, so setting
        // it for the speaker also changes what the external output returns.
        if(output>=0 && output<OUTPUT_COUNT)    igain=inputGain;
    }

    //per-output equalizer
    //index: band index 0-4
    //level: gain
    //output: constants specified internally
    public void setEQ(int index,float level,int output)
    {
        // The bound of 5 must match the band count allocated in the constructor.
        if(output>=0 && output<OUTPUT_COUNT && index>=0 && index<5)     eq.get(output)[index]=level;
    }

    //bass restoral level
    //output: constants specified internally
    //return: level or 0 if output invalid
    public float getBass(int output)
    {
        // An invalid output also returns 0, which can't be told apart from a stored level of 0. An
        // unset valid output returns DEFAULT, i.e. -1000.0.
        return output>=0 && output<OUTPUT_COUNT ? bass[output] : 0;
    }

    //treble restoral level
    //output: constants specified internally
    //return: level or 0 if output invalid
    public float getTreble(int output)
    {
        return output>=0 && output<OUTPUT_COUNT ? treble[output] : 0;
    }

    //dialog enhancement
    //output: constants specified internally
    //return: enable flag or 0 if output invalid
    public int getDialog(int output)
    {
        return output>=0 && output<OUTPUT_COUNT ? dialog[output] : 0;
    }

    //global input-gain, shared by all outputs
    //output: constants specified internally
    //return: inputGain (dB) or 0 if output invalid
    public int getIGain(int output)
    {
        return output>=0 && output<OUTPUT_COUNT ? igain : 0;
    }

    //per-output equalizer
    //index: band index 0-4
    //output: constants specified internally
    //return: level or 0 if output or index invalid
    public float getEQ(int index,int output)
    {
        return output>=0 && output<OUTPUT_COUNT && index>=0 && index<5 ? eq.get(output)[index] : 0;
    }
}
