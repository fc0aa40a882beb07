/*
 * Holds the SVN remote settings found in a repository's local config and in a separate global
 * config store, keyed by remote name in one shared map. load clears the map and fills it in a
 * fixed order: first local svn-remote sections, whose presence switches on git-svn compatible
 * mode, then svn-git-remote and hidden-remote sections from the global store, then a check of
 * branch binding patterns across remotes. A later section with the same name replaces the earlier
 * entry. saveAll writes each entry to a section chosen by its shared flag and the compatibility
 * mode, then saves both stores.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection of SVN remote settings read from git repository configuration(s).
 *
 * It tracks remote configs read from various configs and behave differently depending
 * on whether it is loaded in git-svn compatible or incompatible mode.
 */
public class RemoteRegistry {

    /**
     * Loaders key entries by RemoteName. Every loader writes into this same map, and the lookup,
     * removal and validation methods read from it.
     */
    private Map remotes = new HashMap();
    /**
     * Starts false. load switches it on when the local config has svn-remote subsections, and
     * setSvnCompatible can set it either way.
     */
    private boolean svnCompatible = false;

    public RemoteRegistry() {
    }

    /**
     * Get all loaded svn remotes regardless of source (repository, global config)
     * and compatibility settings.
     *
     * @return all loaded svn remotes
     */
    public Collection getRemotes() {
        return remotes.values();
    }

    /**
     * Get remotes that are not shared (hidden).
     *
     * @return visible remotes
     */
    public Collection getVisibleRemotes() {
        // The values are copied into a new set so that removing shared entries leaves the
        // registry's own map untouched.
        Collection visible = new HashSet<SvnRemoteSettings>(remotes.values());
        for (Iterator iterator = visible.iterator(); iterator.hasNext();) {
            SvnRemoteSettings s = (SvnRemoteSettings) iterator.next();
            if (s.isShared()) {
                iterator.remove();
            }
        }
        return visible;
    }

    public boolean isSvnCompatible() {
        return svnCompatible;
    }

    /**
     * Turns on git-svn compatibility mode assuming all remote settings will be updated
     * in {@code svn-remote.*} subsections of configuration rather than global or svngit sections.
     *
     * @param svnCompatible compatibility mode for new sections
     */
    public void setSvnCompatible(boolean svnCompatible) {
        this.svnCompatible = svnCompatible;
    }

    /**
     * This is the section that visible remotes use in the current mode, and it matches where
     * saveAll writes them.
     */
    public String getRemoteSectionName() {
        return svnCompatible ? "svn-remote" : "svn-git-remote";
    }

    public void load(@NotNull GitSvnRepository context, @NotNull GitConfigAdapter localConfig,
                                             @NotNull ConfigStore globalConfig) throws GitSvnException {
        File file = localConfig.getFile();
        File configFile = globalConfig.getFile();
        Diagnostics.getLogger().debug("Loading repository configuration; " +
                "repository path is '" + context.getGitDir().getWorkTree() + "'; " +
                "repository config file is '" + file + "'; " +
                "additional config file is '" + configFile + "'");
        if (file != null) {
            Diagnostics.getLogger().debug("Repository config file " + (file.exists() ? "" : "does not") + " exists");
        }
        if (configFile != null) {
            Diagnostics.getLogger().debug("Additional config file " + (configFile.exists() ? "" : "does not") + " exists");
        }
        // The map is cleared first so that remotes from an earlier load that are no longer
        // configured do not survive.
        remotes.clear();
        // The local sections must be read first because they decide compatibility mode, and
        // loadGitSvnRemotes then rejects global svn-git-remote sections once that mode is on.
        loadSvnRemotes(context, localConfig);
        loadGitSvnRemotes(context, globalConfig);
        loadHiddenRemotes(context, globalConfig);
        validateRemotes(remotes);
    }

    public void saveAll(@NotNull GitSvnRepository context, @NotNull GitConfigAdapter localConfig,
                                                 @NotNull ConfigStore globalConfig) {
        for (Object o : remotes.values()) {
            SvnRemoteSettings remoteSettings = (SvnRemoteSettings) o;
            // save shared as Hidden, visible as Visible in global config
            if (remoteSettings.isShared()) {
                remoteSettings.save(context, globalConfig, "hidden-remote");
            } else {
                // With svnCompatible false, a visible remote goes to the global store's
                // svn-git-remote section. With it true, the remote goes to the local svn-remote
                // section, so the global store then receives only hidden remotes from this loop.
                if (!svnCompatible) {
                    remoteSettings.save(context, globalConfig, "svn-git-remote");
                } else {
                    // save all visible settings in local config
                    remoteSettings.save(context, localConfig, "svn-remote");
                }
            }
        }
        // Both stores are saved even when the registry holds no remotes.
        localConfig.save();
        globalConfig.save();
    }

    public void addRemote(final SvnRemoteSettings settings) {
        remotes.put(settings.getUrl(), settings);
    }

    @NotNull
    @SneakyThrows
    public SvnRemoteSettings getExistingRemote(@NotNull RemoteName remoteName) {
        // Unlike findRemote, a missing name is an error here; @SneakyThrows lets the
        // GitSvnException out without a throws clause.
        SvnRemoteSettings remote = findRemote(remoteName);
        if (remote == null) {
            throw new GitSvnException("No such remote " + remoteName);
        }
        return remote;
    }

    @Nullable
    public SvnRemoteSettings findRemote(@NotNull RemoteName remoteName) {
        return (SvnRemoteSettings) remotes.get(remoteName);
    }

    public void removeRemote(final ConfigSource configSource, final String section, final RemoteName remoteName) {
        // The section is unset only in the given source, and that change reaches disk only when
        // the source is saved, for example by saveAll.
        configSource.unsetSection(section, remoteName.toString());
        remotes.remove(remoteName);
    }

    /**
     * Every pair of entries is compared in both orders, and the first clash found aborts loading
     * with an exception.
     */
    private void validateRemotes(Map remotes) throws GitSvnException {
        for (Object o : remotes.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            SvnRemoteSettings remote1 = (SvnRemoteSettings) entry.getValue();
            SvnBranchLayout refSpec = remote1.getRefSpec();
            for (Object value : remotes.entrySet()) {
                Map.Entry entry1 = (Map.Entry) value;
                SvnRemoteSettings remote2 = (SvnRemoteSettings) entry1.getValue();
                // Intersections inside one remote is OK, as we have priorities.
                if (remote1.getUrl().equals(remote2.getUrl())) continue;
                checkPatternConflict(refSpec, remote2.getRefSpec());
            }
        }
    }

    /**
     * Throws on the first pair of bindings, one from each layout, that sameGitReference reports as
     * pointing at the same git reference; the message names both bindings.
     */
    private void checkPatternConflict(SvnBranchLayout dst, SvnBranchLayout src) throws GitSvnException {
        for (Object o : dst.getAllRefSpecs()) {
            BranchBinding b1 = (BranchBinding) o;
            for (Object ob : src.getAllRefSpecs()) {
                BranchBinding b2 = (BranchBinding) ob;
                if (b1.sameGitReference(b2)) {
                    throw new GitSvnException(
                                "Cannot parse repository config: branch bindings " + b1 + " and " + b2 +
                                        " have intersecting patterns for remote branches");
                }
            }
        }
    }

    private Map loadSvnRemotes(@NotNull GitSvnRepository context, @NotNull GitConfigAdapter localConfig) throws RevisionParseException {
        // The local config is reloaded from disk on every load, while the global store is read in
        // whatever state it is already in.
        localConfig.load();
        if (localConfig.getSubsections("svn-remote").size() > 0) {
            svnCompatible = true;
        }
        return loadRemotesFrom(context, localConfig, "svn-remote", false);
    }

    private Map loadGitSvnRemotes(@NotNull GitSvnRepository context, @NotNull ConfigStore globalConfig) throws GitSvnException {
        // For example, a local [svn-remote "x"] together with a global [svn-git-remote "y"] fails
        // here instead of mixing the two modes.
        if (svnCompatible && globalConfig.getSubsections("svn-git-remote").size() > 0) {
            throw new GitSvnException("Repository can't be in git-svn -compatible and -incompatible modes simultaneously, check the configuration");
        }
        return loadRemotesFrom(context, globalConfig, "svn-git-remote", false);
    }

    private Map loadHiddenRemotes(@NotNull GitSvnRepository context, @NotNull ConfigStore globalConfig) throws RevisionParseException {
        return loadRemotesFrom(context, globalConfig, "hidden-remote", true);
    }

    private Map loadRemotesFrom(@NotNull GitSvnRepository context, @NotNull ConfigSource configSource, @NotNull String section,
                                    boolean shared) throws RevisionParseException {
        // Each subsection name becomes one RemoteName key, and SvnRemoteSettings reads its values
        // from that same section and source.
        Set subsections = configSource.getSubsections(section);
        Diagnostics.getLogger().debug("Listing [" + section + "] sections: " + subsections.size() + " subsections found");
        for (Object subsection1 : subsections) {
            final String name = (String) subsection1;
            Diagnostics.getLogger().debug("Processing " + section + "." + name + " section");
            RemoteName subsection = new RemoteName(name);
            try {
                remotes.put(subsection,
                        new SvnRemoteSettings(context, subsection, configSource, section, shared)
                );
            } catch (RevisionParseException e) {
                // When the source has a file, the parse error is rethrown with that file's path
                // prefixed and the original kept as its cause; otherwise the original exception
                // propagates unchanged.
                final File file = configSource.getFile();
                if (file != null) {
                    throw new RevisionParseException(file + " file has wrong format: " + e.getMessage(), e);
                }
                throw e;
            }
        }
        // Returns the whole shared map rather than only this section's entries; the callers in
        // load ignore the return value.
        return remotes;
    }

}
