/*
 * Reports whether the app holds the SMS, MMS, phone-state and contact permissions it relies on,
 * and keeps a headless PermissionFragment attached to an activity. checkPermissions picks a path
 * by Build.MANUFACTURER. For the listed vendors it goes through checkAppOps, which needs both the
 * app-op mode and the runtime permission for each item. Every other device checks runtime
 * permissions only. Constructing a PermissionHelper reuses the fragment already registered under
 * PermissionFragment's tag or adds a new one, and stores it in a companion field shared by all
 * instances.
 */
package com.jalrifen.formessenger.messages.permissions

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class PermissionHelper(activity: FragmentActivity) {

    companion object {

        /**
         * Lives in the companion, so every PermissionHelper writes the same slot and the last one
         * constructed wins; reading it before any instance exists throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var requestFragment: PermissionFragment

        /**
         * Example: a device reporting "Xiaomi" matches case-insensitively and takes the app-op
         * path, while a vendor not listed takes the else branch, which also requires GET_ACCOUNTS,
         * a permission the app-op path does not check. In both paths, && binds tighter than ||, so
         * the check reads as "API below 23, or every check passes".
         */
        fun checkPermissions(context: Context): Boolean {
            return when {
                Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) -> checkAppOps(context)

                Build.MANUFACTURER.equals("huawei", ignoreCase = true) -> checkAppOps(context)

                Build.MANUFACTURER.equals("oppo", ignoreCase = true) -> checkAppOps(context)

                Build.MANUFACTURER.equals("vivo", ignoreCase = true) -> checkAppOps(context)

                Build.MANUFACTURER.equals("letv", ignoreCase = true) -> checkAppOps(context)

                Build.MANUFACTURER.equals("honor", ignoreCase = true) -> checkAppOps(context)

                else -> ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        || (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_SMS))
                        && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.SEND_SMS))
                        && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_SMS))
                        && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_MMS))
                        && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS))
                        && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE))
                        && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS)))
            }
        }

        //Check apps permissions
        private fun checkAppOps(context: Context): Boolean {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

            // Below API 23 this returns true without querying anything, because runtime
            // permissions and these op checks only apply from M on. Otherwise evaluation stops at
            // the first failing check. checkOp returns a mode, and comparing it with
            // PERMISSION_GRANTED works because both that constant and AppOpsManager.MODE_ALLOWED
            // are 0, so an ignored, errored or default mode counts as not granted.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || (PackageManager.PERMISSION_GRANTED == manager.checkOp("android:read_sms", Binder.getCallingUid(), context.packageName))
                    && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_SMS))
                    && (PackageManager.PERMISSION_GRANTED == manager.checkOp("android:send_sms", Binder.getCallingUid(), context.packageName))
                    && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.SEND_SMS))
                    && (PackageManager.PERMISSION_GRANTED == manager.checkOp("android:receive_sms", Binder.getCallingUid(), context.packageName))
                    && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_SMS))
                    && (PackageManager.PERMISSION_GRANTED == manager.checkOp("android:receive_mms", Binder.getCallingUid(), context.packageName))
                    && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECEIVE_MMS))
                    && (PackageManager.PERMISSION_GRANTED == manager.checkOp("android:read_phone_state", Binder.getCallingUid(), context.packageName))
                    && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE))
                    && (PackageManager.PERMISSION_GRANTED == manager.checkOp("android:read_contacts", Binder.getCallingUid(), context.packageName))
                    && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS))
        }
    }

    /**
     * Looking up the tag first keeps one PermissionFragment per activity, for example after
     * recreation, when the fragment manager has restored the earlier one.
     */
    init {

        val permission_fragment = activity.supportFragmentManager.findFragmentByTag(PermissionFragment.getFragmentTag())

        if (permission_fragment == null) {
            requestFragment = PermissionFragment()
            // commit() is asynchronous, so the new fragment is attached on a later pass of the
            // main thread, not by the time the constructor returns; committing after the activity
            // saved its state throws IllegalStateException.
            activity.supportFragmentManager.beginTransaction().add(requestFragment, PermissionFragment.getFragmentTag()).commit()
        } else {
            // Any fragment already registered under this tag must be a PermissionFragment, or this
            // cast throws ClassCastException.
            requestFragment = permission_fragment as PermissionFragment
        }
    }
}
