package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the ignore file tree: one directory's ignore file, linked to the nodes of the
 * directories below it. A node whose rules decide about the path being looked for carries that
 * decision and the deciding rule.
 */
public final class IgnoreNode implements TreeItem {

    private static final Path LOCAL_EXCLUDE = Paths.get("info", "exclude");

    @NotNull
    private final IgnoreDirectory directory;
    @Nullable
    private final IgnoreMatch match;
    @Nullable
    private final IgnorePattern rule;
    private final List<IgnoreNode> children = new ArrayList<>();
    @Nullable
    private IgnoreNode parent;

    public IgnoreNode(@NotNull IgnoreDirectory directory, @Nullable IgnoreMatch match, @Nullable IgnorePattern rule) {
        this.directory = directory;
        this.match = match;
        this.rule = rule;
    }

    public void addChild(@NotNull IgnoreNode child) {
        child.parent = this;
        children.add(child);
    }

    @Nullable
    public IgnoreNode getParent() {
        return parent;
    }

    @NotNull
    public List<IgnoreNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * The ignore file, or null for a directory without one.
     */
    @Nullable
    public Path getIgnoreFile() {
        return directory.getIgnoreFile();
    }

    /**
     * The ignore file; only nodes with an ignore file are shown for selection.
     */
    @NotNull
    public Path getPath() {
        return Assertions.assertNotNull(directory.getIgnoreFile());
    }

    /**
     * LOCAL for the repository's own exclude file, null for shared ignore files.
     */
    @Nullable
    public TreeLocation getLocation() {
        final Path file = directory.getIgnoreFile();
        return file != null && file.endsWith(LOCAL_EXCLUDE) ? TreeLocation.LOCAL : null;
    }

    @Nullable
    public IgnoreMatch getMatch() {
        return match;
    }

    @Nullable
    public IgnorePattern getRule() {
        return rule;
    }

    /**
     * Writes the node's label: the file and, when its rules decide about the path, how.
     */
    public void applyTo(@NotNull Renderer renderer) {
        final Path file = directory.getIgnoreFile();
        renderer.append(file != null ? file.toString() : "<no ignore file>");
        if (match != null) {
            final String how = match == IgnoreMatch.IGNORED ? "ignored by " : "un-ignored by ";
            renderer.append(" (" + how + (rule != null ? "'" + rule + "'" : "a rule") + ")", ThemeColors.info);
        }
    }

    /**
     * Ignore files belong to no repository graph.
     */
    @Nullable
    @Override
    public RepositoryGraph getGraph() {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(directory.getIgnoreFile());
    }
}
