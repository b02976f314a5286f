// Stand-in for Play Core's com.google.android.play.core.missingsplits.MissingSplitsManager.
package com.google.android.play.core.missingsplits;

public class MissingSplitsManager {
    /** Disables the app and returns true only when a required split is missing: never here. */
    public boolean disableAppIfMissingRequiredSplits() {
        return false;
    }
}
