/*
 * Turns the numbered entries of the "tools" preference node into answers about single files.
 * forFileName and forConflictFile take the first entry whose ';'-separated glob patterns match a
 * file name and load its commands into a ToolFileType or ToolSolver. Those objects report whether
 * an external command exists and build launches with the placeholder variables filled in.
 * getRepositoryCache and getCommitCache expose these lookups through FileStateProvider and
 * ConflictSolverRegistry. No result is cached: every lookup reads the store again, so changes to
 * the node show on the next call.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external tools configured by file name in the "tools" node of the settings: the compare and
 * open tools of file types, and the external conflict solvers. Each entry has a file name pattern
 * ("*.png"; several separated by ';') and commands as ExternalCommand stores them:
 * <pre>
 * fileTypes: n              conflictSolvers: n         refreshAfterExternal: true|false
 * fileType.i: pattern,      conflictSolver.i: pattern,
 *             compare: {executable, arguments}     solver: {executable, arguments}
 *             open: {executable, arguments}
 * </pre>
 * The commands may reference ${leftFile}, ${rightFile}, ${leftTitle}, ${rightTitle},
 * ${leftEncoding}, ${rightEncoding} (compare), ${file} (open) and ${baseFile}, ${leftFile},
 * ${rightFile}, ${mergedFile}, the titles and ${encoding} (conflict solver). Files no entry
 * matches are compared, opened and solved by the built-in windows.
 */
public final class ExternalToolSettings {
    /**
     * Receives the warnings of both launch paths: compare and open through launch, conflict
     * solvers in ToolSolver.invoke.
     */
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.compare.tools");

    /**
     * The node all counts, numbered entries and the refresh flag are read from; it is held, not
     * copied, so reads always see its current content.
     */
    @NotNull
    private final PreferenceStore tools;

    public ExternalToolSettings(@NotNull PreferenceStore tools) {
        this.tools = tools;
    }

    /** The file types by name, how their files are compared and opened. */
    @NotNull
    public FileStateProvider getRepositoryCache() {
        // FileStateProvider is implemented by forFileName itself, so each request repeats the
        // pattern search and command loading.
        return this::forFileName;
    }

    /** The conflict solvers by file name. */
    @NotNull
    public ConflictSolverRegistry getCommitCache() {
        // Each method of the registry delegates to the enclosing instance, so the registry reads
        // the same store as this object.
        return new ConflictSolverRegistry() {
            @Override
            @NotNull
            public ConflictSolverChecker forFileName(@NotNull String fileName) {
                return forConflictFile(fileName);
            }

            @Override
            public boolean hasExternalConflictSolver() {
                return ExternalToolSettings.this.hasExternalConflictSolver();
            }

            @Override
            public boolean isRefreshAfterExternal() {
                return ExternalToolSettings.this.isRefreshAfterExternal();
            }
        };
    }

    @NotNull
    public FileStateProvider.FileType forFileName(@NotNull String fileName) {
        // A null entry means no pattern matched; both commands then stay null. A matched entry can
        // still give only one of them, since ExternalCommand.load may also yield null, as the
        // check in hasExternalConflictSolver shows.
        final PreferenceStore entry = findEntry("fileTypes", "fileType.", fileName);
        final ExternalCommand compare = entry != null ? ExternalCommand.load("compare", entry) : null;
        final ExternalCommand open = entry != null ? ExternalCommand.load("open", entry) : null;
        // Never returns null: without commands, the file type simply reports no external compare
        // and no external open.
        return new ToolFileType(compare, open);
    }

    @NotNull
    private ConflictSolverChecker forConflictFile(@NotNull String fileName) {
        // The same first-match search as for file types, run over the conflictSolvers list.
        final PreferenceStore entry = findEntry("conflictSolvers", "conflictSolver.", fileName);
        final ExternalCommand solver = entry != null ? ExternalCommand.load("solver", entry) : null;
        return new ToolSolver(solver);
    }

    /**
     * Unlike forConflictFile, ignores the patterns. It answers true as soon as any numbered entry
     * loads a solver command; a missing count, a count of 0 or only empty entries give false.
     */
    public boolean hasExternalConflictSolver() {
        final int count = tools.getInt("conflictSolvers", 0);
        for (int i = 0; i < count; i++) {
            final PreferenceStore entry = tools.getNode("conflictSolver." + i);
            if (entry != null && ExternalCommand.load("solver", entry) != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isRefreshAfterExternal() {
        // When the key is absent, files are refreshed after an external tool by default.
        return tools.getBoolean("refreshAfterExternal", true);
    }

    /**
     * The first entry of the list whose pattern matches the file name; "" (any file) matches only
     * the patterns "*" and "".
     */
    @Nullable
    private PreferenceStore findEntry(@NotNull String countKey, @NotNull String prefix, @NotNull String fileName) {
        // Entries are read as prefix + 0 up to count - 1. List order decides which entry wins when
        // several match, and numbers whose node is missing are skipped.
        final int count = tools.getInt(countKey, 0);
        for (int i = 0; i < count; i++) {
            final PreferenceStore entry = tools.getNode(prefix + i);
            if (entry == null) {
                continue;
            }
            // A missing pattern reads as "", which matches every name. "*.png; *.jpg" splits into
            // "*.png" and " *.jpg", and the trim removes the space before matching.
            final String patterns = entry.getString("pattern", "");
            for (String pattern : patterns.split(";")) {
                if (matches(pattern.trim(), fileName)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Translates the glob to a regex and matches it against the whole name, ignoring case. For
     * example, "*.PNG" matches "photo.png", but "*.png" does not match "photo.png.bak" because
     * matches() needs the full string. "?" stands for exactly one character.
     */
    static boolean matches(@NotNull String glob, @NotNull String fileName) {
        // The empty and "*" globs match everything without building a regex; this includes the
        // empty file name.
        if (glob.isEmpty() || glob.equals("*")) {
            return true;
        }
        final StringBuilder regex = new StringBuilder();
        for (char c : glob.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Every other character is quoted so that '.', '+' or '(' in a pattern match only
                // themselves.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // The pattern is compiled anew for every call. CASE_INSENSITIVE without UNICODE_CASE folds
        // only ASCII letters.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(fileName).matches();
    }

    /**
     * An IOException from the launch is logged and reported in an error dialog for the given
     * parent; any other exception propagates to the caller.
     */
    private static void launch(@NotNull ExternalCommand command, @NotNull Map<String, String> variables, @NotNull DialogParent parent) {
        try {
            command.launch(variables, null, null, null, null);
        } catch (IOException e) {
            LOG.warn("Could not launch " + command.getDisplayName() + ": " + e.getMessage());
            Dialogs.showError(null, "External Tool", "Could not launch '" + command.getDisplayName() + "'.", e.getMessage(), false, parent);
        }
    }

    /**
     * Holds the commands of the entry found at lookup time; a null command means the built-in
     * handling applies to that action.
     */
    private static final class ToolFileType implements FileStateProvider.FileType {
        @Nullable
        private final ExternalCommand compare;
        @Nullable
        private final ExternalCommand open;

        ToolFileType(@Nullable ExternalCommand compare, @Nullable ExternalCommand open) {
            this.compare = compare;
            this.open = open;
        }

        @Override
        public boolean isExternalCompare() {
            return compare != null;
        }

        @Override
        public boolean isExternalOpen() {
            return open != null;
        }

        @Override
        @NotNull
        public FileStateProvider.Command createCompareCommand(@NotNull Path leftFile, @Nullable String leftEncoding, @NotNull String leftLabel,
                                            @NotNull Path rightFile, @Nullable String rightEncoding, @NotNull String rightLabel,
                                            @NotNull DialogParent parent, @NotNull Map params) {
            // The caller's params are copied first, so the fixed names put below override any
            // param of the same name; a null value becomes the text "null".
            final Map<String, String> variables = new HashMap<>();
            for (Object key : params.keySet()) {
                variables.put(String.valueOf(key), String.valueOf(params.get(key)));
            }
            variables.put("leftFile", leftFile.toString());
            variables.put("rightFile", rightFile.toString());
            variables.put("leftTitle", leftLabel);
            variables.put("rightTitle", rightLabel);
            // A null encoding becomes "" so that ${leftEncoding} is always defined.
            variables.put("leftEncoding", leftEncoding != null ? leftEncoding : "");
            variables.put("rightEncoding", rightEncoding != null ? rightEncoding : "");
            // The variables are fixed when the command is created. The returned command does
            // nothing when there is no compare tool, so callers test isExternalCompare to know
            // whether running it has any effect.
            final ExternalCommand command = compare;
            return () -> {
                if (command != null) {
                    launch(command, variables, parent);
                }
            };
        }

        @Override
        @NotNull
        public FileStateProvider.Command createOpenCommand(@NotNull Path file, @NotNull DialogParent parent) {
            // Opening defines only ${file}.
            final Map<String, String> variables = new HashMap<>();
            variables.put("file", file.toString());
            final ExternalCommand command = open;
            return () -> {
                if (command != null) {
                    launch(command, variables, parent);
                }
            };
        }
    }

    /**
     * Wraps the solver command found for one file; a null solver means no external solver applies
     * to that file.
     */
    private static final class ToolSolver implements ConflictSolverChecker {
        @Nullable
        private final ExternalCommand solver;

        ToolSolver(@Nullable ExternalCommand solver) {
            this.solver = solver;
        }

        @Override
        public boolean isExternal() {
            return solver != null;
        }

        @Override
        public boolean invoke(@NotNull ConflictFileSet files, @Nullable String encoding, @NotNull String title, @NotNull DialogParent parent) {
            // Without a solver the result equals a failed launch: false.
            if (solver == null) {
                return false;
            }
            final Map<String, String> variables = new HashMap<>();
            variables.put("baseFile", files.getBaseFile().toString());
            variables.put("leftFile", files.getLeftFile().toString());
            variables.put("rightFile", files.getRightFile().toString());
            variables.put("mergedFile", files.getMergedFile().toString());
            variables.put("baseTitle", files.getBaseTitle());
            variables.put("leftTitle", files.getLeftTitle());
            variables.put("rightTitle", files.getRightTitle());
            variables.put("title", title);
            // A null encoding becomes "" so ${encoding} is always defined.
            variables.put("encoding", encoding != null ? encoding : "");
            try {
                // true means only that launch returned without an IOException. On failure this
                // path only logs the problem; unlike compare and open, it shows no dialog.
                solver.launch(variables, null, null, null, null);
                return true;
            } catch (IOException e) {
                LOG.warn("Could not launch " + solver.getDisplayName() + ": " + e.getMessage());
                return false;
            }
        }
    }
}
