/*
 * Produces a T through make, which may throw any of the four declared reflection exceptions.
 */
package com.ixlarel.carbon.scale;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
