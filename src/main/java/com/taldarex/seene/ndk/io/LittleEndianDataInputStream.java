/*
 * Decodes 4-byte little-endian ints from the wrapped stream one byte at a time. readFloat
 * reinterprets those same bits, so it shares readInt's end-of-stream check.
 */
package com.taldarex.seene.ndk.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads 4-byte ints and floats stored least significant byte first.
 */
public class LittleEndianDataInputStream extends FilterInputStream {

    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    public int readInt() throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        // read returns -1 at end of stream and 0..255 otherwise, so the OR of the four values is
        // negative only when some byte was missing.
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
}
