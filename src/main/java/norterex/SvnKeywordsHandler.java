/*
 * Turns the "ident" attribute in a directory's .gitattributes into svn:keywords "Id" properties on
 * matching files of that same directory. It plugs into the PropertyFileHandler base it extends:
 * parse gets the directory's entry, its path and the file's lines, and each file name accepted for
 * a line's pattern and not excluded by the filter gets the property through putProperty.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps svn:keywords in ".gitattributes": Git's "ident" attribute, which expands $Id$, becomes
 * svn:keywords "Id" for the files of the directory it applies to. The file itself stays for the
 * line ending handler.
 */
public final class SvnKeywordsHandler extends PropertyFileHandler {
    private static final String PROPERTY = "svn:keywords";

    private final BranchBinding binding;
    @NotNull
    private final PathFilter filter;

    public SvnKeywordsHandler(@NotNull GitSvnRepository repository, @NotNull HeadRefResolver target, BranchBinding binding,
                              @NotNull PathFilter filter) {
        this.binding = binding;
        this.filter = filter;
    }

    @NotNull
    @Override
    protected String getFileName() {
        return ".gitattributes";
    }

    @Override
    protected boolean hidesFile() {
        return false;
    }

    @Override
    public boolean isSpecialProperty(String name) {
        return PROPERTY.equals(name);
    }

    /**
     * Only the names fileNames gives for this directory are tried, so a pattern never reaches
     * files of other directories here.
     */
    @Override
    protected void parse(@NotNull TreeEntry directory, @NotNull String dirPath, @NotNull List<String> lines) {
        final List<String> names = fileNames(directory);
        for (String line : lines) {
            final String[] tokens = attributesOf(line);
            if (tokens == null) {
                continue;
            }
            // Index 0 is the pattern, so only later tokens are attributes; for "*.c text ident",
            // "text" is skipped and each name matching "*.c" gets Id.
            for (int i = 1; i < tokens.length; i++) {
                if (!"ident".equals(tokens[i])) {
                    continue;
                }
                for (String name : names) {
                    // The filter is asked with the full path, so an excluded file gets no keyword
                    // even when the pattern matches it.
                    if (matches(tokens[0], name) && !filter.excludes(binding, pathOf(dirPath, name), false)) {
                        putProperty(pathOf(dirPath, name), PROPERTY, "Id");
                    }
                }
            }
        }
    }
}
