/*
 * Runs the configured Mercurial executable with --version and reads the version out of its output.
 * computeVersion supplies the value for the inherited version loading, which getVersion calls. The
 * valid flag is separate state that only markValid sets.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks a Mercurial executable by the version it reports.
 */
public final class ExecutableCheck extends ToolVersion {

    /**
     * The highest version that is supported: any 4.7.x release.
     */
    public static final String NEXT_VERSION = "4.7.99";

    /**
     * Captures the text inside "(version ...)", which must begin with a digit; for example, output
     * containing "(version 4.7.2)" gives "4.7.2".
     */
    private static final Pattern VERSION = Pattern.compile("\\(version ([0-9][0-9A-Za-z.+-]*)\\)");

    /**
     * Set only by markValid and never reset to false; it does not depend on which version was
     * found.
     */
    private boolean valid;

    public ExecutableCheck(@Nullable Path path, @NotNull BackgroundContext context) {
        super(path, context);
    }

    @Nullable
    public Path getExecutablePath() {
        return getPath();
    }

    /**
     * The version, taken from the cache unless reload is set; null when the executable can't
     * tell it.
     */
    @Nullable
    public String getVersion(boolean reload) throws GitException, VersionException {
        // loadVersion gets the negation of reload, so reload=false asks for the cached value.
        return loadVersion(!reload);
    }

    /**
     * Marks the executable as having passed the version check.
     */
    public void markValid() {
        valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    @Nullable
    @Override
    protected String computeVersion() {
        Path path = getPath();
        if (path == null) {
            return null;
        }
        try {
            // Standard error is merged into standard output, so one stream carries all the text
            // and the process cannot stall on a full error pipe.
            Process process = new ProcessBuilder(path.toString(), "--version").redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The loop stops at -1 (end of stream); 0 is also treated as the end.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    output.write(buffer, 0, n);
                }
            }
            // The output is read to its end before waiting; a non-zero exit code counts as no
            // version.
            if (process.waitFor() != 0) {
                return null;
            }
            Matcher matcher = VERSION.matcher(new String(output.toByteArray(), StandardCharsets.UTF_8));
            // Only the first match in the output is used.
            return matcher.find() ? matcher.group(1) : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers still see the interruption, then reports
            // no version.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
