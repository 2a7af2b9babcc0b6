package com.evsanor.pressreader.android.core;

/**
 * Holds a value that an anonymous class sets or reads after the holder is made.
 */
public class NDWrapper<T> {
    public T value;
}
