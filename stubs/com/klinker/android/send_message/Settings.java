/*
 * Stand-in for klinker android-smsmms's Settings: how messages are sent (the SIM subscription).
 */
package com.klinker.android.send_message;

public class Settings {
    int subscriptionId = -1;

    /** -1: the phone's default SIM. */
    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
