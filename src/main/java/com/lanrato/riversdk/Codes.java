/*
 * Holds two integer constants in a class that cannot be instantiated.
 */
package com.lanrato.riversdk;

public class Codes {

    public final static int CODE_ONE = 1896449818;
    public final static int CODE_TWO = -1091571699;

    private Codes() {
    }
}
