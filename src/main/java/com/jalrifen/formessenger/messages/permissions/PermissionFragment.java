/*
 * Fragment that receives runtime-permission results and hands each permission's outcome to a
 * callback in pendingCallbacks, keyed by permission name. onRequestPermissionsResult handles
 * request code 1 only. It builds a PermissionResult for each permission, invokes the matching
 * callback if one is present, and then drops that entry. The instance is retained across activity
 * recreation, which keeps the pending callbacks alive. getFragmentTag exposes the class name as a
 * tag.
 */
package com.jalrifen.formessenger.messages.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PermissionFragment extends Fragment {
    private static final String TAG;
    public static final Companion COMPANION = new Companion((byte) 0);
    private Function3<? super Integer, ? super Integer, ? super Intent, Unit> resultListener;
    /**
     * Keyed by permission string, with one callback per permission. A second registration for the
     * same permission would replace the first.
     */
    private final HashMap<String, Function1<PermissionResult, Unit>> pendingCallbacks;
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // Results for any other request code are ignored.
        if (requestCode == 1) {
            int index = 0;
            for (String permission : permissions) {
                int next = index + 1;
                Function1<PermissionResult, Unit> callback = this.pendingCallbacks.get(permission);
                // grantResults is read in step with permissions, so both arrays must have the same
                // length. A denial where no rationale should be shown counts as preventAskAgain.
                // For example, when the user chose not to be asked again, the rationale check is
                // false, so preventAskAgain is true.
                PermissionResult permissionResult = grantResults[index] == PackageManager.PERMISSION_GRANTED
                        ? new PermissionResult(permission, true, false)
                        : new PermissionResult(permission, false, !shouldShowRequestPermissionRationale(permission));
                if (callback != null) {
                    callback.invoke(permissionResult);
                }
                // Removed whether or not a callback existed, so each callback fires at most once
                // and must be registered again for a new request.
                this.pendingCallbacks.remove(permission);
                index = next;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.resultListener != null) {
            Integer.valueOf(requestCode);
            Integer.valueOf(resultCode);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this instance and its pendingCallbacks through configuration changes, so results
        // arriving after rotation still find their callbacks.
        setRetainInstance(true);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The view cache is created lazily and may still be null here.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static final String getFragmentTag() {
        return TAG;
    }

    static {
        // The fully qualified class name serves as a stable tag for finding this fragment.
        TAG = PermissionFragment.class.getName();
    }

    public PermissionFragment() {
        this.pendingCallbacks = new HashMap<>();
    }
}
