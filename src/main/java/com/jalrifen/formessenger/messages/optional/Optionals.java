/*
 * Provides RxJava building blocks for Optional. OptionalWrapFunction maps each item through a
 * Kotlin function and wraps the result, which may be null. OptionalHasValuePredicate passes only
 * wrappers that hold a value, and OptionalUnwrapFunction takes the value back out. Used in that
 * order, a stream can apply a function that returns null and drop those items without ever
 * emitting a null.
 */
package com.jalrifen.formessenger.messages.optional;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import kotlin.jvm.functions.Function1;

public final class Optionals {

    public static final class OptionalHasValuePredicate<T> implements Predicate<Optional<T>> {

        /**
         * One raw-typed instance is shared for all element types, since the predicate keeps no
         * state.
         */
        public static final OptionalHasValuePredicate INSTANCE;

        OptionalHasValuePredicate() {
        }

        @Override
        public final boolean test(Optional<T> optional) {
            return optional.value != null;
        }

        static {
            INSTANCE = new OptionalHasValuePredicate();
        }
    }


    public static final class OptionalWrapFunction<T, R> implements Function<T, Optional<R>> {

        final Function1<? super T, ? extends R> function;

        @Override
        public final Optional<R> apply(T value) {
            return new Optional<>(function.invoke(value));
        }

        public OptionalWrapFunction(Function1<? super T, ? extends R> function) {
            this.function = function;
        }
    }


    public static final class OptionalUnwrapFunction<T, R> implements Function<Optional<R>, R> {

        public static final OptionalUnwrapFunction INSTANCE;

        OptionalUnwrapFunction() {
        }

        @Override
        public final R apply(Optional<R> optional) {
            // Returns the wrapped value as is; when applied after OptionalHasValuePredicate, the
            // value is never null.
            return optional.value;
        }

        static {
            INSTANCE = new OptionalUnwrapFunction();
        }
    }
}
