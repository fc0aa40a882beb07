package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import org.jetbrains.annotations.NotNull;

/**
 * How the text of a file is shown: its file, whether bidirectional text is supported, and the
 * Git executable its encoding and line separators are read with.
 */
public final class TextFormat {
    private final FileInfo file;
    private final boolean bidiSupport;
    private final CgGitExecutable executable;

    private TextFormat(@NotNull FileInfo file, boolean bidiSupport, @NotNull CgGitExecutable executable) {
        this.file = file;
        this.bidiSupport = bidiSupport;
        this.executable = executable;
    }

    @NotNull
    public static TextFormat create(@NotNull FileInfo file, boolean bidiSupport, @NotNull CgGitExecutable executable) {
        return new TextFormat(file, bidiSupport, executable);
    }

    @NotNull
    public FileInfo getFile() {
        return file;
    }

    public boolean isBidiSupport() {
        return bidiSupport;
    }

    @NotNull
    public CgGitExecutable getExecutable() {
        return executable;
    }
}
