/*
 * Loads a file of name aliases into a MailmapResolver. read and load open a file and delegate to
 * readStream, which decodes the stream and hands it to parse. parse feeds every line to
 * parseEntry, which adds one builder entry per well-formed line and silently ignores the rest.
 * File errors reach callers as CommitWalkException, and stream errors as IOException.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MailmapReader {
    private final File file;

    @NotNull
    public static MailmapResolver read(@NotNull File file, @Nullable PersonIdentResolver fallback, @Nullable String encoding, boolean strict) throws CommitWalkException {
        return (new MailmapReader(file)).load(fallback, encoding, strict);
    }

    @NotNull
    public static MailmapResolver readStream(@NotNull InputStream stream, @Nullable PersonIdentResolver fallback, @Nullable String encoding, boolean strict) throws IOException {
        // A null encoding uses the platform default charset; an unknown encoding name makes the
        // InputStreamReader constructor throw UnsupportedEncodingException, which is an
        // IOException.
        InputStreamReader streamReader;
        if (encoding == null) {
            streamReader = new InputStreamReader(stream);
        } else {
            streamReader = new InputStreamReader(stream, encoding);
        }

        BufferedReader reader = new BufferedReader(streamReader);
        // The stream is not closed here, so the caller owns it; load closes its own file stream.
        return parse(reader, fallback, strict);
    }

    public MailmapReader(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    public MailmapResolver load(@Nullable PersonIdentResolver fallback, @Nullable String encoding, boolean strict) throws CommitWalkException {
        FileInputStream stream = null;

        MailmapResolver resolver;
        try {
            // If opening fails, the exception is wrapped like a read error, and the finally block
            // runs either way.
            stream = new FileInputStream(this.file);
            resolver = readStream(stream, fallback, encoding, strict);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            SvnFileUtils.closeQuietly(stream);
        }

        return resolver;
    }

    @NotNull
    private static MailmapResolver parse(@NotNull BufferedReader reader, @Nullable PersonIdentResolver fallback, boolean strict) throws IOException {
        MailmapBuilder builder = new MailmapBuilder();
        builder.setFallback(fallback);
        builder.setStrict(strict);

        // Reads to the end of input and builds only after the last line, so a read error partway
        // through yields no resolver.
        while(true) {
            String line = reader.readLine();
            if (line == null) {
                return builder.build();
            }

            parseLine(line, builder);
        }
    }

    private static void parseLine(@NotNull String line, @NotNull MailmapBuilder builder) {
        parseEntry(line, builder);
    }

    // expects "alias = Proper Name <email>"; lines starting with '#' or ';' are comments
    private static void parseEntry(@NotNull String line, @NotNull MailmapBuilder builder) {
        String trimmed = line.trim();
        if (trimmed.length() != 0) {
            if (!trimmed.startsWith("#") && !trimmed.startsWith(";")) {
                String separator = "=";
                int equalsIndex = trimmed.indexOf(61);
                // A line without the separator is ignored. Otherwise the alias is the trimmed text
                // before the first separator and the value is the trimmed text after it, so any
                // later separators stay in the value.
                if (equalsIndex != -1) {
                    String alias = trimmed.substring(0, equalsIndex).trim();
                    String value = trimmed.substring(equalsIndex + separator.length()).trim();
                    String suffix = ">";
                    // The value must end with the closing character and contain an opening one, or
                    // the line is dropped.
                    if (!value.endsWith(suffix)) {
                        return;
                    }

                    int openIndex = value.indexOf(60);
                    if (openIndex == -1) {
                        return;
                    }

                    separator = "=";
                    // Example: "A = B C <d>" gives alias A, name "B C" and email d; the
                    // one-character offset skips the opening character, the end offset drops the
                    // closing one, and "A = <d>" gives an empty name.
                    String properName = value.substring(0, openIndex).trim();
                    String properEmail = value.substring(openIndex + separator.length(), value.length() - suffix.length()).trim();
                    builder.add(alias, properName, properEmail);
                }

            }
        }
    }
}
