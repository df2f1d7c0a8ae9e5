package com.zk.evpanalyser.utils;

public class AudioHelper {

    public static int calculateRMSLevel(byte[] audioData)
    { // audioData might be buffered data read from a data line
        double avgDB = 0;
        for (int i = 0; i < audioData.length; i++)
        {
            double d = Math.abs(audioData[i] / 32768.0);
            avgDB += d;
        }
        // Empty input makes this 0/0, and the NaN casts to 0.
        avgDB /= audioData.length;
        return ((int) avgDB);
    }

    public static float getAmpltude(byte [] data) {
        float  amplitude = 0;
        // waveform bytes are unsigned 8-bit samples centred at 128
        for (int i = 0; i < data.length; i++) {
            amplitude += Math.abs((data[i] & 0xFF) - 128);
        }
        // A sample's magnitude is at most 128, so this stays within 0..1. The return scales it to
        // 0..100.
        amplitude = amplitude / (data.length*128);

        // non-positive or undefined (empty data) amplitude counts as silence
        if (!(amplitude > 0)){
            amplitude = 0;
        }

        return amplitude * 100;
    }
}
