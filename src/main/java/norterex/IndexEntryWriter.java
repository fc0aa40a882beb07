/*
 * Stores the text of an IndexSerializer as the NORMAL stage entry of a path. It reads repository
 * config and the line separators of the current entry. With an ASCII-compatible encoding it
 * rejects mixed endings and may turn LF into CRLF. It then hashes the bytes and updates the entry
 * with its existing file mode.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.LineSeparatorDetector;
import com.miratra.q.io.LineSeparators;

/**
 * Utility class for writing a file from a given text content as an entry
 * into the Index of a repository.
 */
public final class IndexEntryWriter {
    static final JdkLogger LOG = LoggerFactory.getLogger("norterex.compare");

    public static void writeIndexEntry(@NotNull final RepoPath repoPath, @NotNull final IndexSerializer indexSerializer, @NotNull final RepositoryClientEnvironment env, @NotNull final CommandListener listener) throws OperationFailedException {
        boolean safeCrlfEnabled = false;
        boolean isSvnRepository = false;
        try {
            isSvnRepository = LocalGitRepository.isSvnRepo(env.getRepositoryHandle());
            safeCrlfEnabled = env.getRepositoryHandle().getConfig().getBoolean("core", "safecrlf", false);
        } catch (ConfigException ex) {
            // A ConfigException is tolerated only when core.safecrlf, trimmed and lower-cased,
            // reads "warn". The flags then keep the values they had before the exception.
            if (!"warn".equals(StringHelpers.trimToEmpty(env.getRepositoryHandle().getConfig().getString("core", null, "safecrlf")).toLowerCase()))
                throw new OperationFailedException(ex);
        }

        // detect the line endings of the current content
        final LineSeparators separators = env.getIndexAccess((Integer) null).read(repoPath, IndexStage.NORMAL, false, input -> {
            // Reads the current entry as UTF-8 to the end so the detector sees every line break.
            // On an IOException it logs and returns null, and a null result matches neither the
            // MIXED nor the CRLF checks below.
            try {
                LineSeparatorDetector reader = new LineSeparatorDetector(new InputStreamReader(input, StandardCharsets.UTF_8));
                while (reader.read() >= 0)
                    ;
                return reader.getLineSeparators();
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }

            return null;
        });

        // mixed line endings can't be written
        if (indexSerializer.asciiCompatible && separators == LineSeparators.MIXED) {
            // Only ASCII-compatible encodings are checked here; other encodings never fail on
            // mixed endings.
            throw new OperationFailedException("Can't write index entry for " + repoPath + " because it contains mixed line endings");
        }

        // for SVN repositories, content with CRLF line endings is written with forced CRLF
        final boolean forceCrlf = isSvnRepository && separators == LineSeparators.CRLF;

        // Starts from forceCrlf. Git's own detection is consulted only when CRLF is not already
        // requested and safecrlf is on.
        boolean requestCrlf = forceCrlf;

        // with core.safecrlf, check whether Git detects CRLF line endings for the file
        if (indexSerializer.asciiCompatible && !requestCrlf && safeCrlfEnabled) {
            try {
                if (GitTextFormat.detectSeparators(new DataSourceImpl(new ClientConfig(env.getRepositoryPath()), repoPath), true, env.getGitExecutableHolder()) == LineSeparators.CRLF) {
                    requestCrlf = true;
                }
            } catch (IOException e) {
                // A detection failure is only logged, and requestCrlf stays false.
                LOG.warn(e.getMessage());
            }
        }

        byte[] content;
        try {
            // toBytes may already have fallen back to UTF-8.
            content = indexSerializer.toBytes();
        } catch (IOException e) {
            throw new OperationFailedException("Failed to write index state.", e);
        }

        if (requestCrlf) {
            if (indexSerializer.asciiCompatible) {
                LOG.info("Converting LF to CRLF for " + repoPath);

                // insert a CR before every LF that does not follow a CR
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Tracks whether the previous byte was CR. "a\nb\r\nc" becomes "a\r\nb\r\nc": the
                // lone LF gains a CR, the existing CRLF is left as is, and a lone CR is kept.
                boolean previousCr = false;
                for (final byte b : content) {
                    if (b == '\n' && !previousCr) {
                        stream.write('\r');
                    }

                    stream.write(b);
                    previousCr = (b == '\r');
                }
                content = stream.toByteArray();
            } else {
                // Bytes in encodings that are not ASCII compatible stay unchanged even when CRLF
                // was requested.
                LOG.info("Can't convert LF to CRLF for " + repoPath);
            }
        }

        if (forceCrlf) {
            LOG.info("Forcing CRLF for " + repoPath);
        }

        // The mode is read from the existing NORMAL entry before the update, so the rewritten
        // entry keeps it.
        GitFileMode mode = env.getIndexAccess((Integer) null).getMode(repoPath, IndexStage.NORMAL);

        // When CRLF is forced, no path is passed and the force flag is true; otherwise the path is
        // passed.
        CommitId id = env.newHashObjectCommand().hashObject(forceCrlf ? null : repoPath, new ByteArrayInputStream(content), forceCrlf, true);
        env.getIndexAccess(null).updateEntry(repoPath, mode, id, listener);
    }
}
