// Stand-in for Play Core's com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
// (not served by Maven Central). Here the app is installed whole, so no split is ever missing.
package com.google.android.play.core.missingsplits;

import android.content.Context;

public class MissingSplitsManagerFactory {
    public static MissingSplitsManager create(Context context) {
        return new MissingSplitsManager();
    }
}
