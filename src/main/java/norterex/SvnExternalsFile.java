/*
 * Parses the config-format text of the externals file with JGit's Config and keeps one
 * SvnExternalDefinition per usable submodule section. Each parse call appends to the same list, so
 * parsing twice keeps both sets, duplicates included. Iteration gives a read-only view of that
 * list.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;

/**
 * The ".gitsvnextmodules" file: one section per Subversion external, e.g.
 * <pre>
 * [submodule "lib"]
 *     path = lib
 *     owner = /
 *     url = ^/lib/trunk
 *     revision = 120
 *     remote = svn
 *     autoresolve = true
 * </pre>
 */
public final class SvnExternalsFile implements Iterable<SvnExternalDefinition> {

    private static final String SECTION = "submodule";

    private final List<SvnExternalDefinition> externals = new ArrayList<>();

    /**
     * Adds the externals of the file's text; sections without a path or URL are skipped.
     */
    public void parse(@NotNull byte[] bytes, @NotNull LineEndingPolicy policy) {
        final Config config = new Config();
        try {
            // The bytes are read as UTF-8; a syntax error becomes a CommitWalkException carrying
            // the parser's message.
            config.fromText(new String(bytes, StandardCharsets.UTF_8));
        } catch (ConfigInvalidException e) {
            throw new CommitWalkException("Invalid .gitsvnextmodules file: " + e.getMessage(), e);
        }
        // Each subsection name, such as lib in the example, is also stored as the definition's
        // name.
        for (String name : config.getSubsections(SECTION)) {
            final String path = config.getString(SECTION, name, "path");
            final String url = config.getString(SECTION, name, "url");
            if (path == null || url == null) {
                continue;
            }
            final String owner = config.getString(SECTION, name, "owner");
            final String remote = config.getString(SECTION, name, "remote");
            // Defaults for missing keys: owner becomes /, revision -1, autoresolve false, and
            // remote the default remote name.
            final long revision = config.getLong(SECTION, name, "revision", -1L);
            final boolean autoResolve = config.getBoolean(SECTION, name, "autoresolve", false);
            // The path is normalized by the line-ending policy; layout and branch are always the
            // INITIAL layout and its trunk.
            externals.add(new SvnExternalDefinition(owner != null ? owner : "/", policy.normalizePath(path), revision, new ExternalUrl(url),
                                                    SvnBranchLayout.INITIAL.getTrunk(), remote != null ? new RemoteName(remote) : RemoteName.DEFAULT,
                                                    SvnBranchLayout.INITIAL, name, autoResolve));
        }
    }

    @NotNull
    @Override
    public Iterator<SvnExternalDefinition> iterator() {
        // Wrapped as unmodifiable, so remove on the iterator throws instead of changing the list.
        return Collections.unmodifiableList(externals).iterator();
    }
}
