/*
 * Decodes the camera's configuration reply into fields, each read at a fixed offset of the byte
 * array, and getSize gives the length that array needs.
 */
package com.meltelin.un.tool.util;

/**
 * The camera's whole configuration (reply 41013): 19 ints in the order of the fields below, then
 * 32 bytes of firmware version text.
 */
public class NetConfig {

    public int recordQuality;
    public int recordDuration;
    public int recordDelay;
    public int recordSlow;
    public int mute;
    public int photoQuality;
    public int photoTimeTakePhotos;
    public int photoAutoTakePhotos;
    public int photoMotionTakePhotos;
    public int exposure;
    public int whiteBalance;
    public int imageRotation;
    public int ledFreq;
    public int ledOnOff;
    public int screenSleep;
    public int slowRecordSwitch;
    public int language;
    public int watermark;
    public int devType;
    public byte[] firmwareVersion = new byte[32];

    public NetConfig(byte[] bytes) {
        int[] values = new int[19];
        for (int i = 0; i < values.length; i++) {
            // Int i starts at byte 4 * i, so devType, the 19th, is read from bytes 72 to 75.
            values[i] = LittleEndianBytes.readInt(bytes, i * 4);
        }
        recordQuality = values[0];
        recordDuration = values[1];
        recordDelay = values[2];
        recordSlow = values[3];
        mute = values[4];
        photoQuality = values[5];
        photoTimeTakePhotos = values[6];
        photoAutoTakePhotos = values[7];
        photoMotionTakePhotos = values[8];
        exposure = values[9];
        whiteBalance = values[10];
        imageRotation = values[11];
        ledFreq = values[12];
        ledOnOff = values[13];
        screenSleep = values[14];
        slowRecordSwitch = values[15];
        language = values[16];
        watermark = values[17];
        devType = values[18];
        // The version text starts right after the ints at byte 76, so the array must hold at least
        // 108 bytes, the value of getSize.
        System.arraycopy(bytes, values.length * 4, firmwareVersion, 0, firmwareVersion.length);
    }

    public static int getSize() {
        // 19 ints of 4 bytes plus the 32 version bytes, 108 in all.
        return 19 * 4 + 32;
    }

    @Override
    public String toString() {
        // trim also removes the NUL bytes that pad the version when its text is shorter than 32
        // bytes.
        return "NetConfig [recordQuality=" + recordQuality + ", recordDuration=" + recordDuration
                + ", photoQuality=" + photoQuality + ", language=" + language + ", devType=" + devType
                + ", firmwareVersion=" + new String(firmwareVersion).trim() + "]";
    }
}
