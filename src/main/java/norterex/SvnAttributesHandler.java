package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the Subversion properties that have no Git form of their own in ".gitsvnattributes", one
 * line per pattern as in ".gitattributes": "pattern name=value ...", where a name without a value
 * stands for "*". The properties apply to the files of the directory the pattern matches; the
 * pattern "." stands for the directory itself.
 */
public final class SvnAttributesHandler extends PropertyFileHandler {

    private final BranchBinding binding;
    @NotNull
    private final PathFilter filter;

    public SvnAttributesHandler(@NotNull GitSvnRepository repository, BranchBinding binding, @NotNull PathFilter filter) {
        this.binding = binding;
        this.filter = filter;
    }

    @NotNull
    @Override
    protected String getFileName() {
        return ".gitsvnattributes";
    }

    @Override
    public boolean isSpecialProperty(String name) {
        // Any property the other handlers do not keep in a form of their own ends up here.
        return name != null && !name.startsWith("svn:");
    }

    @Override
    protected void parse(@NotNull TreeEntry directory, @NotNull String dirPath, @NotNull List<String> lines) {
        final List<String> names = fileNames(directory);
        for (String line : lines) {
            final String[] tokens = attributesOf(line);
            if (tokens == null) {
                continue;
            }
            if (".".equals(tokens[0])) {
                putAll(dirPath, tokens);
                continue;
            }
            for (String name : names) {
                if (matches(tokens[0], name) && !filter.excludes(binding, pathOf(dirPath, name), false)) {
                    putAll(pathOf(dirPath, name), tokens);
                }
            }
        }
    }

    private void putAll(@NotNull String path, @NotNull String[] tokens) {
        for (int i = 1; i < tokens.length; i++) {
            final int equals = tokens[i].indexOf('=');
            if (equals < 0) {
                putProperty(path, tokens[i], "*");
            } else if (equals > 0) {
                putProperty(path, tokens[i].substring(0, equals), tokens[i].substring(equals + 1));
            }
        }
    }
}
