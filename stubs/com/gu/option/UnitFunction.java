// Stand-in for the unserved com.gu option library: UnitFunction, an action applied to the
// value of an Option by Option.foreach (used by the directory chooser library).
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
