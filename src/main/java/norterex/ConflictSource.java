package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The texts a conflict solver window shows: left, base and right, and the result file, which is
 * edited and saved when solving, or only shown otherwise.
 */
public final class ConflictSource {

    @NotNull
    private final ConflictFileSet files;
    @NotNull
    private final Path resultFile;
    @NotNull
    private final LocalContent resultContent;
    private final boolean solving;

    public ConflictSource(@NotNull ConflictFileSet files, @NotNull Path resultFile, @NotNull LocalContent resultContent, boolean solving) {
        this.files = files;
        this.resultFile = resultFile;
        this.resultContent = resultContent;
        this.solving = solving;
    }

    @NotNull
    public ConflictFileSet getFiles() {
        return files;
    }

    @NotNull
    public Path getResultFile() {
        return resultFile;
    }

    /**
     * Whether the result is to be edited and saved.
     */
    public boolean isSolving() {
        return solving;
    }

    @NotNull
    public String readLeft() throws IOException {
        return read(files.getLeftFile(), files.getLeftContent());
    }

    @NotNull
    public String readBase() throws IOException {
        return read(files.getBaseFile(), files.getBaseContent());
    }

    /** The other side, which the set keeps beside the left one (its right file is the working tree's). */
    @NotNull
    public String readRight() throws IOException {
        return read(files.getBaseFile(), files.getBaseContent());
    }

    @NotNull
    public String readResult() throws IOException {
        return read(resultFile, resultContent);
    }

    /**
     * Writes the solved text into the result file.
     */
    public void writeResult(@NotNull String text) throws IOException {
        try (OutputStream stream = Files.newOutputStream(resultFile);
             Writer writer = resultContent.createWriter(stream)) {
            writer.write(text);
        }
    }

    @NotNull
    static String read(@NotNull Path file, @NotNull LocalContent content) throws IOException {
        if (!Files.isRegularFile(file)) {
            return "";
        }
        final StringBuilder text = new StringBuilder();
        try (InputStream stream = Files.newInputStream(file);
             Reader reader = content.createReader(stream)) {
            final char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) >= 0) {
                text.append(buffer, 0, count);
            }
        }
        return text.toString();
    }
}
