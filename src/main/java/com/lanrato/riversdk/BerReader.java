/*
 * Contract for reading the next BER data value, throwing a format exception on malformed input.
 */
package com.lanrato.riversdk;

import com.android.apksig.internal.asn1.ber.BerDataValue;
import com.android.apksig.internal.asn1.ber.BerDataValueFormatException;

public interface BerReader {
    public BerDataValue read() throws BerDataValueFormatException;
}
