package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps svn:externals in the tree's Git metadata: the root's ".gitsvnextmodules" lists the
 * externals, which become the svn:externals of their owner directories, and the submodule links
 * they are checked out as have no Subversion form. Both are left out of the Subversion form of the
 * tree.
 */
public final class TreeMetadataHandler extends PropertyFileHandler {
    private static final String PROPERTY = "svn:externals";

    /** The directories whose submodule links were left out of the Subversion form. */
    private final Set<String> linksHiddenIn = new HashSet<>();

    @NotNull
    @Override
    protected String getFileName() {
        return ".gitsvnextmodules";
    }

    @Override
    public boolean isSpecialProperty(String name) {
        return PROPERTY.equals(name);
    }

    @Override
    public void onDirectoryEntered(TreeEntry model, String dirPath, boolean isParentSymlink) {
        // Submodule links stand for externals, which Subversion keeps as properties only.
        for (GitTreeEntry entry : model.getEntries()) {
            if (entry.getFileMode() == EntryType.GITLINK && entry.exists()) {
                entry.setExists(false);
                linksHiddenIn.add(dirPath);
            }
        }
        // The externals file lies in the root directory only.
        if (dirPath.isEmpty()) {
            super.onDirectoryEntered(model, dirPath, isParentSymlink);
        }
    }

    /**
     * Once a directory is complete in the Git form again, its submodule links are back as well.
     */
    @Override
    public void updateSymlinkTargets(TreeEntry model, String prefix) {
        if (linksHiddenIn.remove(prefix)) {
            for (GitTreeEntry entry : model.getEntries()) {
                if (entry.getFileMode() == EntryType.GITLINK) {
                    entry.setExists(true);
                }
            }
        }
        super.updateSymlinkTargets(model, prefix);
    }

    @Override
    protected void parse(@NotNull TreeEntry directory, @NotNull String dirPath, @NotNull List<String> lines) {
        final GitSvnRepository repository = ((GitTreeDirectory) directory.getRoot()).getContext().getRepository();
        final SvnExternalsFile externals = new SvnExternalsFile();
        externals.parse(String.join("\n", lines).getBytes(java.nio.charset.StandardCharsets.UTF_8), repository.getEolPolicy());
        final Map<String, List<String>> byOwner = new LinkedHashMap<>();
        for (SvnExternalDefinition external : externals) {
            final String owner = PathUtils.stripLeadingSlash(external.getEffectiveOwner());
            byOwner.computeIfAbsent(owner, key -> new ArrayList<>()).add(external.toSvnExternal());
        }
        for (Map.Entry<String, List<String>> owner : byOwner.entrySet()) {
            putProperty(owner.getKey(), PROPERTY, String.join("\n", owner.getValue()) + "\n");
        }
    }
}
