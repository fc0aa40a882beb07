/*
 * Implements TextStreamFactory by handing each stream to one of two caller-supplied functions and,
 * when buffered is set, wrapping the result in a BufferedReader or BufferedWriter. The format is
 * fixed at construction and returned as is, so one instance serves every stream of one encoding
 * and line format.
 */
package com.miratra.common.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Stream factory whose readers and writers come from the given functions, optionally wrapped in
 * buffered streams.
 */
public final class FunctionalTextStreamFactory implements TextStreamFactory {
    /** Opens a writer on a stream; may fail, e.g. for an unsupported encoding. */
    @FunctionalInterface
    public interface WriterFunction {
        /**
         * Unlike java.util.function.Function, this may throw IOException, which createWriter
         * passes on to its caller.
         */
        @NotNull
        Writer apply(@NotNull OutputStream stream) throws IOException;
    }

    private final Function<InputStream, Reader> readerFunction;
    private final WriterFunction writerFunction;
    private final TextFormat format;
    private final boolean buffered;

    public FunctionalTextStreamFactory(@NotNull Function<InputStream, Reader> readerFunction, @NotNull WriterFunction writerFunction, @NotNull TextFormat format, boolean buffered) {
        this.readerFunction = readerFunction;
        this.writerFunction = writerFunction;
        this.format = format;
        this.buffered = buffered;
    }

    @Override
    @NotNull
    public Reader createReader(@NotNull InputStream stream) {
        final Reader reader = readerFunction.apply(stream);
        return buffered ? new BufferedReader(reader) : reader;
    }

    @Override
    @NotNull
    public Writer createWriter(@NotNull OutputStream stream) throws IOException {
        final Writer writer = writerFunction.apply(stream);
        // With buffering, output stays in the BufferedWriter until it is flushed or closed, so
        // callers must close the returned writer, not only the stream.
        return buffered ? new BufferedWriter(writer) : writer;
    }

    @Override
    @NotNull
    public TextFormat getFormat() {
        return format;
    }
}
