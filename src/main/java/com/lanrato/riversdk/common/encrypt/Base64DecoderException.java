package com.lanrato.riversdk.common.encrypt;

/** Thrown when text that should be Base64 is not. */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
