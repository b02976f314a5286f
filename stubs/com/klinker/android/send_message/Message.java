/*
 * Stand-in for klinker android-smsmms's Message (no registry serves the changed copy this app
 * calls): the text, the recipients and the media of one outgoing SMS or MMS.
 */
package com.klinker.android.send_message;

import android.graphics.Bitmap;

public class Message {
    final String text;
    final String[] addresses;
    Bitmap image;
    byte[] audio;

    public Message(String text, String[] addresses) {
        this.text = text;
        this.addresses = addresses;
    }

    /** Recipients joined by commas. */
    public Message(String text, String addresses) {
        this(text, addresses.split(","));
    }

    /** Makes the message an MMS with this image. */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** Makes the message an MMS with this recording. */
    public void addAudio(byte[] audio) {
        this.audio = audio;
    }
}
