/*
 * Declares only one int constant, _all, whose value is 0.
 */
package com.seltarix.sound.zsix;

public class BR {
    public static final int _all = 0;

}
