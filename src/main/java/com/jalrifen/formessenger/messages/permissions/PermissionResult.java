/*
 * Immutable value describing one permission outcome: the permission name, whether it was granted,
 * and whether asking again is prevented. equals and hashCode compare all three fields, so two
 * results for the same permission with the same flags are interchangeable as map keys or set
 * members.
 */
package com.jalrifen.formessenger.messages.permissions;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionResult {
    private final String permission;
    private final boolean granted;
    private final boolean preventAskAgain;

    @Override
    public final String toString() {
        // The text begins with "Permission(", not with the class name.
        return "Permission(permission=" + this.permission + ", granted=" + this.granted + ", preventAskAgain=" + this.preventAskAgain + ")";
    }

    public PermissionResult(String permission, boolean granted, boolean preventAskAgain) {
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        this.permission = permission;
        this.granted = granted;
        this.preventAskAgain = preventAskAgain;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal at once; otherwise the permission string and both flags must
        // all match.
        if (this != obj) {
            if ((obj instanceof PermissionResult) && Intrinsics.areEqual(this.permission, ((PermissionResult) obj).permission)) {
                if (this.granted == ((PermissionResult) obj).granted) {
                    if (this.preventAskAgain == ((PermissionResult) obj).preventAskAgain) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.permission;
        // Each field is folded in with factor 31. For a permission whose hashCode is 97, granted
        // and not prevented: (97·31 + 1)·31 + 0 = 3008·31 = 93248.
        int result = (str != null ? str.hashCode() : 0) * 31;
        result = (result + (this.granted ? 1 : 0)) * 31;
        return result + (this.preventAskAgain ? 1 : 0);
    }
}
