package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps svn:eol-style and svn:mime-type in ".gitattributes": for the files of a directory, "eol=lf"
 * and "eol=crlf" become the fixed line ending styles, "text" becomes "native", and "-text" or
 * "binary" make the file binary. A later line overrides an earlier one, as in Git.
 */
public final class EolHandler extends PropertyFileHandler {
    private static final String EOL_STYLE = "svn:eol-style";
    private static final String MIME_TYPE = "svn:mime-type";

    @NotNull
    private final String eolRoot;
    private final BranchBinding binding;
    @NotNull
    private final PathFilter filter;

    public EolHandler(@NotNull GitSvnRepository repository, @NotNull HeadRefResolver target, @NotNull String eolRoot, BranchBinding binding,
                      @NotNull PathFilter filter) {
        this.eolRoot = eolRoot;
        this.binding = binding;
        this.filter = filter;
    }

    @NotNull
    @Override
    protected String getFileName() {
        return ".gitattributes";
    }

    @Override
    public boolean isSpecialProperty(String name) {
        return EOL_STYLE.equals(name) || MIME_TYPE.equals(name);
    }

    @Override
    protected void parse(@NotNull TreeEntry directory, @NotNull String dirPath, @NotNull List<String> lines) {
        // Only directories at or below the root the line endings are converted for.
        if (!eolRoot.isEmpty() && !PathUtils.isPrefixPath(dirPath, eolRoot, true)) {
            return;
        }
        final List<String> names = fileNames(directory);
        for (String line : lines) {
            final String[] tokens = attributesOf(line);
            if (tokens == null) {
                continue;
            }
            for (String name : names) {
                if (!matches(tokens[0], name) || filter.excludes(binding, pathOf(dirPath, name), false)) {
                    continue;
                }
                final String path = pathOf(dirPath, name);
                for (int i = 1; i < tokens.length; i++) {
                    switch (tokens[i]) {
                        case "eol=lf":
                            putProperty(path, EOL_STYLE, "LF");
                            break;
                        case "eol=crlf":
                            putProperty(path, EOL_STYLE, "CRLF");
                            break;
                        case "text":
                        case "text=auto":
                            putProperty(path, EOL_STYLE, "native");
                            break;
                        case "-text":
                        case "binary":
                            putProperty(path, MIME_TYPE, "application/octet-stream");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
