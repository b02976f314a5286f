/*
 * Wraps a value that may be null so it can travel where nulls are not allowed, such as through
 * RxJava streams. Its equality, hashing and text are all based on the wrapped value.
 */
package com.jalrifen.formessenger.messages.optional;

import kotlin.jvm.internal.Intrinsics;

public final class Optional<T> {

    final T value;

    public Optional(T value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        // Two wrappers are equal when their values are equal or both are null; a null value hashes
        // to 0, which matches that rule.
        if (this != other) {
            if (other instanceof Optional) {
                Optional optional = (Optional) other;
                if (Intrinsics.areEqual(value, optional.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        T value = this.value;
        if (value != null) {
            return value.hashCode();
        }
        return 0;
    }

    @Override
    public final String toString() {
        return "Optional(value=" + value + ")";
    }
}
