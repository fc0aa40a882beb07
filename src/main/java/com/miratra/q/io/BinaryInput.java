/*
 * Wraps the given stream in a DataInputStream and passes each read straight to it, so values must
 * be read in the same order and types they were written. A read that hits the end of the stream
 * before a value is complete throws EOFException.
 */
package com.miratra.q.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the big-endian binary values of a cache file, as DataOutputStream wrote them.
 */
public final class BinaryInput {

    @NotNull
    private final DataInputStream in;

    public BinaryInput(@NotNull InputStream in) {
        this.in = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    @NotNull
    public String readUTF() throws IOException {
        // Reads a two-byte length and then that many bytes of modified UTF-8; malformed bytes
        // throw UTFDataFormatException.
        return in.readUTF();
    }

    public void readFully(@NotNull byte[] buffer) throws IOException {
        // Blocks until buffer.length bytes are read; an empty buffer reads nothing.
        in.readFully(buffer);
    }
}
