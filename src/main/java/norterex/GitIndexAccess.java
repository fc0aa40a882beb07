/*
 * Reads and writes entries of the Git index by running the git executable on the repository.
 * getMode parses the output of ls-files --stage, and hasEntry builds on it. read fetches an
 * entry's content through cat-file, while updateEntry and refresh call update-index. The ls-files
 * and cat-file calls capture stdout into memory through readOutput, so content is buffered whole
 * before the reader sees it. Stages are addressed by the ordinal of their IndexStage.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes index entries with {@code git ls-files}, {@code git cat-file} and
 * {@code git update-index}.
 */
public final class GitIndexAccess extends RepositoryGitCommand implements IndexAccess {

    public GitIndexAccess(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
        super(context, executable);
    }

    @Override
    public boolean hasEntry(@NotNull RepoPath file, @NotNull IndexStage stage) throws OperationFailedException {
        return getMode(file, stage) != GitFileMode.MISSING;
    }

    @Override
    public <T> T read(@NotNull RepoPath file, @NotNull IndexStage stage, boolean disableFilter,
                      @NotNull FileContents.StreamReader<T> reader) throws OperationFailedException {
        // The ":<stage>:<path>" form names an index entry: stage ordinal 2 and path "a/b.txt" give
        // ":2:a/b.txt". The IndexStage ordinals must therefore match Git's stage numbers 0 to 3.
        final String spec = ":" + stage.ordinal() + ":" + file.getUnrootedPath();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // "blob" reads the bytes as stored, while "--filters" applies the checkout conversions,
        // such as line endings and filters, so disableFilter picks the stored form.
        final List<String> args = disableFilter ? Arrays.asList("blob", spec) : Arrays.asList("--filters", spec);
        // Any nonzero exit, such as a missing entry, becomes an OperationFailedException; the
        // captured stderr is not part of the message.
        if (readOutput("cat-file", args, out) != 0) {
            throw new OperationFailedException("Can't read the " + stage.getLabel() + " index entry of '" + file.getUnrootedPath() + "'.");
        }
        try (InputStream stream = new ByteArrayInputStream(out.toByteArray())) {
            return reader.read(stream);
        } catch (IOException e) {
            // An IOException from the reader is wrapped, so callers handle a single exception
            // type.
            throw new OperationFailedException(e);
        }
    }

    @NotNull
    @Override
    public GitFileMode getMode(@NotNull RepoPath file, @NotNull IndexStage stage) throws OperationFailedException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A failing ls-files yields MISSING instead of an exception, so hasEntry then reports
        // false.
        if (readOutput("ls-files", Arrays.asList("--stage", "--", file.getUnrootedPath()), out) != 0) {
            return GitFileMode.MISSING;
        }
        // Each output line holds one stage of the path, and a conflicted file has stages 1 to 3 on
        // separate lines. A line "100644 <id> 2\tf" matches stage ordinal 2 and maps the mode
        // "100644".
        for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            // "<mode> <id> <stage>\t<path>"
            final int tab = line.indexOf('\t');
            // Lines without a tab are skipped, including the empty piece after the final newline.
            if (tab < 0) {
                continue;
            }
            final String[] fields = line.substring(0, tab).split(" ");
            // fields[2] is the stage number; malformed output would make parseInt throw.
            if (Integer.parseInt(fields[2]) == stage.ordinal()) {
                return GitTreeReader.toFileMode(fields[0]);
            }
        }
        // Reached when no line has the requested stage, or when there is no output because the
        // path is not in the index.
        return GitFileMode.MISSING;
    }

    /**
     * Points the index entry of the path at the object, with the given mode.
     */
    public void updateEntry(@NotNull RepoPath file, @NotNull GitFileMode mode, @NotNull CommitId objectId,
                            @NotNull CommandListener listener) throws OperationFailedException {
        // --cacheinfo takes "mode,object,path", and --add lets it create an entry that did not
        // exist yet.
        runCommand("update-index", Arrays.asList("--add", "--cacheinfo",
                mode + "," + objectId.getFullId() + "," + file.getUnrootedPath()), listener);
    }

    /**
     * Refreshes the stat information of the index entries from the working tree, as
     * {@code git update-index --refresh} does; with {@code really} every file is compared again.
     */
    public void refresh(boolean really) throws OperationFailedException {
        // -q and --ignore-missing keep the refresh going past files that need an update or no
        // longer exist.
        run("update-index", Arrays.asList("-q", "--ignore-missing", really ? "--really-refresh" : "--refresh"),
                CommandListener.NONE, false, null, new int[]{1}, null);
    }

    private int readOutput(@NotNull String verb, @NotNull List<String> args, @NotNull OutputStream out) throws OperationFailedException {
        // stderr goes to its own buffer, so it never mixes into the captured output.
        final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        return run(verb, args, new ProcessStreams() {
            @Override
            public OutputStream stdout() {
                return out;
            }

            @Override
            public OutputStream stderr() {
                return stderr;
            }

            @Nullable
            @Override
            public InputStream stdin() {
                // No input is fed to the command.
                return null;
            }
        }, null, ErrorHandling.DEFAULT);
    }
}
