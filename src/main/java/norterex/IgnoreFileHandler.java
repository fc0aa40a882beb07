package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps svn:ignore in ".gitignore": the patterns of a directory's ".gitignore" that apply to the
 * directory's own entries become the directory's svn:ignore. Negated patterns and patterns of
 * deeper paths have no svn:ignore form and are left out.
 */
public final class IgnoreFileHandler extends PropertyFileHandler {
    private static final String PROPERTY = "svn:ignore";

    /**
     * The patterns are read from the tree itself, so the repository, remote and branch are not
     * needed to find them.
     */
    public IgnoreFileHandler(@NotNull GitSvnRepository repository, @NotNull SvnRemote remote, BranchBinding binding) {
    }

    @NotNull
    @Override
    protected String getFileName() {
        return ".gitignore";
    }

    @Override
    public boolean isSpecialProperty(String name) {
        return PROPERTY.equals(name);
    }

    @Override
    protected void parse(@NotNull TreeEntry directory, @NotNull String dirPath, @NotNull List<String> lines) {
        final List<String> patterns = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("!")) {
                continue;
            }
            String pattern = line.startsWith("/") ? line.substring(1) : line;
            if (pattern.endsWith("/")) {
                pattern = pattern.substring(0, pattern.length() - 1);
            }
            if (!pattern.isEmpty() && !pattern.contains("/")) {
                patterns.add(pattern);
            }
        }
        if (!patterns.isEmpty()) {
            putProperty(dirPath, PROPERTY, String.join("\n", patterns) + "\n");
        }
    }
}
