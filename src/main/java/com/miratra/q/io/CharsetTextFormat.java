/*
 * Builds readers and writers over byte streams for one charset, set in the constructor. Each call
 * creates a fresh decoder or encoder, because these keep state and cannot be shared between
 * streams. The line separator is only stored and returned; the readers and writers built here do
 * not apply it.
 */
package com.miratra.q.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes text in one charset; characters that cannot be decoded or encoded are handled
 * with the given action (REPORT makes them fail).
 */
public final class CharsetTextFormat implements TextFormat {
    @NotNull
    private final Charset charset;
    @NotNull
    private final LineSeparator lineSeparator;
    private final boolean buffered;
    @NotNull
    private final CodingErrorAction errorAction;

    public CharsetTextFormat(@NotNull Charset charset, @NotNull LineSeparator lineSeparator, boolean buffered, @NotNull CodingErrorAction errorAction) {
        this.charset = charset;
        this.lineSeparator = lineSeparator;
        this.buffered = buffered;
        this.errorAction = errorAction;
    }

    @Override
    @NotNull
    public Reader createReader(@NotNull InputStream stream) {
        // One action covers both malformed and unmappable input: REPLACE substitutes the
        // replacement character, IGNORE drops the input, REPORT throws CharacterCodingException.
        final Reader reader = new InputStreamReader(stream, charset.newDecoder().onMalformedInput(errorAction).onUnmappableCharacter(errorAction));
        return buffered ? new BufferedReader(reader) : reader;
    }

    @Override
    @NotNull
    public Writer createWriter(@NotNull OutputStream stream) {
        final Writer writer = new OutputStreamWriter(stream, charset.newEncoder().onMalformedInput(errorAction).onUnmappableCharacter(errorAction));
        // A buffered writer keeps text until it is flushed or closed, so the caller must flush or
        // close it.
        return buffered ? new BufferedWriter(writer) : writer;
    }

    @Override
    @NotNull
    public LineSeparator getLineSeparator() {
        return lineSeparator;
    }
}
