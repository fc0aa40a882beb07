/*
 * Reads a file's content, its file mode and a submodule's registered commit from a commit's tree
 * or from the index by running git cat-file, ls-tree or ls-files through the inherited run method.
 * readOutput collects standard output into a buffer and returns the exit code, which alone decides
 * success; standard error is captured but never inspected. objectSpec and treeSpec build the
 * revision arguments, using stage 0 of the index for TreeRef.INDEX. findEntry parses the listing
 * shared by getFileMode and findSubmoduleCommit.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads files of a repository's trees with {@code git cat-file} and {@code git ls-tree}.
 */
public final class GitTreeReader extends RepositoryGitCommand implements TreeReader {

    public GitTreeReader(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
        super(context, executable);
    }

    @Override
    public boolean exists(@NotNull RepoPath file, @NotNull TreeRef tree) throws OperationFailedException {
        // cat-file -e prints nothing and exits 0 only when the object exists, so any other exit
        // code counts as absent, including one caused by an unknown tree.
        return readOutput("cat-file", Arrays.asList("-e", objectSpec(file, tree)), null) == 0;
    }

    @Override
    public <T> T read(@NotNull RepoPath file, @NotNull TreeRef tree, boolean fixBrokenUnicode,
                      @NotNull FileContents.StreamReader<T> reader) throws OperationFailedException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole blob is buffered in memory before the reader sees it.
        if (readOutput("cat-file", Arrays.asList("blob", objectSpec(file, tree)), out) != 0) {
            throw new OperationFailedException("Can't read '" + file.getUnrootedPath() + "' from " + tree.getDisplayName() + ".");
        }
        // With fixBrokenUnicode, text that is not valid UTF-8 is re-encoded with replacement
        // characters; binary or valid content passes through as the same array.
        final byte[] content = fixBrokenUnicode ? escapeInvalidUtf8(out.toByteArray()) : out.toByteArray();
        try (InputStream stream = new ByteArrayInputStream(content)) {
            return reader.read(stream);
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    @NotNull
    @Override
    public FileModeInfo getFileMode(@NotNull RepoPath file, @NotNull TreeRef tree) throws OperationFailedException {
        // entry[0] is the octal mode string; when no entry is found, FileModeInfo.NONE is
        // returned.
        final String[] entry = findEntry(file, tree);
        return entry != null ? FileModeInfo.of(toFileMode(entry[0])) : FileModeInfo.NONE;
    }

    /**
     * The commit the submodule at the path is registered with in the tree, null if the tree has no
     * submodule there.
     */
    @Nullable
    public CommitId findSubmoduleCommit(@NotNull RepoPath path, @NotNull TreeRef tree) throws OperationFailedException {
        final String[] entry = findEntry(path, tree);
        // Only a gitlink entry yields a commit, so a path that holds a regular file or directory
        // also gives null.
        return entry != null && toFileMode(entry[0]) == GitFileMode.GITLINK ? ShaUtils.parseShaChecked(entry[1]) : null;
    }

    /** Mode and object id of the path's entry, null if there is none. */
    @Nullable
    private String[] findEntry(@NotNull RepoPath file, @NotNull TreeRef tree) throws OperationFailedException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The index cannot be listed by ls-tree, so ls-files --stage is used for it; "--" keeps a
        // path that starts with a dash from being read as an option.
        final List<String> args = tree.equals(TreeRef.INDEX)
                ? Arrays.asList("ls-files", "--stage", "--", file.getUnrootedPath())
                : Arrays.asList("ls-tree", treeSpec(tree), "--", file.getUnrootedPath());
        // A failing command is treated the same as a path with no entry.
        if (readOutput(args.get(0), args.subList(1, args.size()), out) != 0) {
            return null;
        }
        // Only the first line that contains a tab is used, so if the index holds several stages of
        // a conflicted path, whichever line git lists first wins.
        for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            // "<mode> <type> <id>\t<path>" from ls-tree, "<mode> <id> <stage>\t<path>" from ls-files
            final int tab = line.indexOf('\t');
            if (tab < 0) {
                continue;
            }
            final String[] fields = line.substring(0, tab).split(" ");
            // ls-tree puts the object type between mode and id, so the id is field 2 there and
            // field 1 in ls-files output; "100644 blob abc\tsrc/A.java" gives {"100644", "abc"}.
            return new String[]{fields[0], tree.equals(TreeRef.INDEX) ? fields[1] : fields[2]};
        }
        return null;
    }

    @NotNull
    static GitFileMode toFileMode(@NotNull String octal) {
        // The mode is parsed as base 8, e.g. "100755" gives 33261; a string that is not octal
        // throws NumberFormatException.
        return GitFileMode.fromFileMode(FileMode.fromBits(Integer.parseInt(octal, 8)));
    }

    @NotNull
    private static String treeSpec(@NotNull TreeRef tree) {
        final CommitId commitId = tree.getCommitId();
        // A known commit id is preferred; otherwise git resolves the ref's name itself.
        return commitId != null ? commitId.getFullId() : tree.getCommitRef().getName();
    }

    @NotNull
    private static String objectSpec(@NotNull RepoPath file, @NotNull TreeRef tree) {
        // For commit abc and path src/A this gives "abc:src/A"; for the index it gives ":0:src/A".
        return (tree.equals(TreeRef.INDEX) ? ":0" : treeSpec(tree)) + ":" + file.getUnrootedPath();
    }

    /** Runs the command; its output goes to the stream (or is dropped) and its exit code is returned. */
    private int readOutput(@NotNull String verb, @NotNull List<String> args, @Nullable OutputStream out) throws OperationFailedException {
        // Callers that pass null only want the exit code, so stdout still needs a sink.
        final OutputStream stdout = out != null ? out : new ByteArrayOutputStream();
        final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        return run(verb, args, new ProcessStreams() {
            @Override
            public OutputStream stdout() {
                return stdout;
            }

            @Override
            public OutputStream stderr() {
                return stderr;
            }

            @Override
            public InputStream stdin() {
                return null;
            }
        }, null, ErrorHandling.DEFAULT);
    }

    /**
     * Text that is not valid UTF-8 is decoded leniently, so broken bytes become replacement
     * characters; binary content (with NUL bytes) is left as it is.
     */
    @NotNull
    private static byte[] escapeInvalidUtf8(@NotNull byte[] content) {
        for (byte b : content) {
            // A single NUL byte marks the content as binary, and it is returned untouched.
            if (b == 0) {
                return content;
            }
        }
        try {
            // REPORT makes the decoder throw on bad input instead of silently replacing it, which
            // is how invalid UTF-8 is detected.
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(content));
            return content;
        } catch (CharacterCodingException e) {
            // The String constructor replaces malformed sequences with U+FFFD, so bytes 61 FF
            // become 61 EF BF BD.
            return new String(content, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
        }
    }
}
