// Stand-in for the unserved com.gu option library: Option, a value that may be absent, as the
// directory chooser library (net.rdrei.android.dirchooser) uses it for its listener.
package com.gu.option;

import java.util.NoSuchElementException;

public final class Option<T> {

    private static final Option<Object> NONE = new Option<>(null, false);

    private final T value;
    private final boolean present;

    private Option(T value, boolean present) {
        this.value = value;
        this.present = present;
    }

    /** The empty option. */
    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    /** An option holding the given value, which must not be null. */
    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new NullPointerException("some(null)");
        }
        return new Option<>(value, true);
    }

    /** none() for null, otherwise some(value). */
    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    /** The held value; throws NoSuchElementException on none. */
    public T get() {
        if (!present) {
            throw new NoSuchElementException("get() on none");
        }
        return value;
    }

    /** Applies the function to the held value; does nothing on none. */
    public void foreach(UnitFunction<T> function) {
        if (present) {
            function.apply(value);
        }
    }
}
