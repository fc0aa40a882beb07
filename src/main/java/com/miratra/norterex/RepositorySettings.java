/*
 * Loads repositories.yml, or projects.xml under that name, and splits it into three section
 * stores: Git root settings, Hg root settings and remembered push branches. Path variables are
 * attached before the sections are created, and the "structure" and "recentlyUsed" nodes are
 * dropped so they are not written again. removeObsoleteRoots trims both root stores down to roots
 * inside known repositories.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.PathVariables;

import norterex.SettingsChangeListener;
import norterex.ConfigFileBase;
import norterex.LastRemoteBranchStore;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.PartWriter;
import norterex.StoredRepository;
import norterex.RepositoryGrouping;
import norterex.RepositorySettingsStore;
import norterex.RootSettingsRegistry;

public final class RepositorySettings extends ConfigFileBase {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.preferences");

    private final RootSettingsRegistry gitRootSettingsSet;
    private final RepositorySettingsStore hgRootSettingsSet;
    private final LastRemoteBranchStore pushMultiRoot;

    public static RepositorySettings create(@NotNull Path settingsDir, SettingsChangeListener listener, @NotNull PathVariables variables, @NotNull Set<Path> unreadable) {
        Path file = settingsDir.resolve("repositories.yml");
        return new RepositorySettings(file, listener, unreadable, variables);
    }

    private RepositorySettings(Path file, SettingsChangeListener listener, Set<Path> unreadable, PathVariables variables) {
        super(file, listener, "projects.xml", unreadable);

        // Attached first, so the section stores created below read and write paths through these
        // variables.
        PartWriter.attachVariables(config, variables);
        gitRootSettingsSet = new RootSettingsRegistry(config.getSection("gitRootSettingsSet"));
        hgRootSettingsSet = new RepositorySettingsStore(config.getSection("hgRootSettingsSet"));
        pushMultiRoot = new LastRemoteBranchStore(config.getSection("pushMultiRoot"));

        // These two nodes get no store and are removed from the config.
        config.remove("structure");
        config.remove("recentlyUsed");
    }

    public RootSettingsRegistry getGitRootSettingsSet() {
        return gitRootSettingsSet;
    }

    public RepositorySettingsStore getHgRootSettingsSet() {
        return hgRootSettingsSet;
    }

    @NotNull
    public LastRemoteBranchStore getPushMultiRoot() {
        return pushMultiRoot;
    }

    /**
     * A root is kept when it or any of its ancestors equals a known repository path, compared with
     * Path.equals, so it is not normalized. Example: with repositories {/a}, /a/sub is kept, while
     * /b is logged and removed. With no repositories, every root is removed.
     */
    public void removeObsoleteRoots(RepositoryGrouping repositoryGrouping) {
        Set<Path> existingRepositoryPaths = new HashSet<>();
        for (StoredRepository repository : repositoryGrouping.getRepositories()) {
            existingRepositoryPaths.add(repository.getPath());
        }

        Predicate<Path> predicate = dirCandidate -> {
            Path dir = dirCandidate;
            while (dir != null) {
                if (existingRepositoryPaths.contains(dir)) {
                    return false;
                }
                dir = dir.getParent();
            }
            LOG.info("Root considered obsolete: " + dirCandidate);
            return true;
        };

        gitRootSettingsSet.removeRoots(predicate);
        hgRootSettingsSet.removeIf(predicate);
    }
}
