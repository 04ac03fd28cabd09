/*
 * Encodes ints and floats as four bytes, low byte first, the layout the matching input stream
 * decodes; array writes go straight through to the wrapped stream.
 */
package com.taldarex.seene.ndk.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes 4-byte ints and floats least significant byte first.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream {

    public LittleEndianDataOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * For example, 0x01020304 is written as the bytes 04 03 02 01.
     */
    public void writeInt(int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 24) & 0xff);
    }

    public void writeFloat(float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    /**
     * FilterOutputStream's default array write calls write(int) for each byte; this override hands
     * the whole range to the wrapped stream in one call.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
