/*
 * Builds the list of submodules by merging the .gitmodules file with the repository config, keyed
 * by submodule path. load reads .gitmodules first and seeds one SubmoduleDraft per valid path.
 * Config entries then mark drafts configured and active and can override the ignore value. Each
 * submodule's checked-out commit can optionally be compared with the index, and each draft finally
 * becomes a SubmoduleInfo, returned through a read-only view. removeSubmodule edits the same file
 * in place.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubmoduleConfig {
    public static final RepoPath GITMODULES_PATH = RepoPath.fromAbsolute(".gitmodules");
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.gitmodules");

    public static SubmoduleConfig empty() {
        return new SubmoduleConfig(Collections.emptyList());
    }

    public static SubmoduleConfig load(@NotNull SubmoduleContext ctx, @Nullable DirectoryProvider dirProvider) throws OperationFailedException {
        // The .gitmodules file is resolved against ctx.getDirectory(), which fromRepository fills
        // with the admin directory.
        Path file = RepoPath.resolveStrict(ctx.getDirectory(), GITMODULES_PATH);
        GitConfigFile gitmodules = GitConfigFile.openFile(file, ctx.getSettings());
        gitmodules.load();
        List infos = new ArrayList<>();

        /* map of submodule's path -> SubmoduleDraft */
        Map<RepoPath, SubmoduleDraft> map = new HashMap<>();
        for (String name : CollectionUtils.nullToEmpty(gitmodules.getSubsections("submodule"))) {
            String entryPath = gitmodules.getString("submodule", name, "path");
            String entryUrl = gitmodules.getString("submodule", name, "url");
            // An entry missing a path or url, or whose path fails hasNoDoubleSlash, is skipped
            // with a warning; a later entry with the same path replaces an earlier draft.
            if (entryPath != null && entryUrl != null && RepoPath.hasNoDoubleSlash(entryPath)) {
                RepoPath path = RepoPath.fromAbsolute(entryPath);
                SubmoduleDraft me = new SubmoduleDraft();
                map.put(path, me);
                me.url = entryUrl;
                me.ignore = gitmodules.getString("submodule", name, "ignore");
                continue;
            }
            LOG.warn("Invalid entry '" + name + "' in " + file);
        }
        ConfigAccessor config = ctx.getConfig();
        if (config != null) {
            /* update the map with info from config */
            for (String name : CollectionUtils.nullToEmpty(config.getSubsections("submodule"))) {
                /* read the path from config */
                String entryPath = config.getString("submodule", name, "path");
                // When there is no usable path key, the subsection name itself is taken as the
                // path.
                if (entryPath == null || !RepoPath.hasNoDoubleSlash(entryPath)) {
                    entryPath = name;
                }
                RepoPath path = RepoPath.fromAbsolute(entryPath);

                /* find (or create) a relevant SubmoduleDraft object in map */
                SubmoduleDraft me = map.get(path);
                // A submodule known only from config gets a draft with a null url, because url is
                // filled only from .gitmodules.
                if (me == null) {
                    me = new SubmoduleDraft();
                    map.put(path, me);
                }
                me.configured = true;

                /* set flags */
                me.active = true;
                try {
                    // active defaults to true when the key is absent; a malformed value is logged
                    // and treated as inactive.
                    me.active = config.getBoolean("submodule", name, "active", true);
                } catch (ConfigException ex) {
                    LOG.warn(ex.getMessage());
                    me.active = false;
                }

                /* copy url */
                me.configUrl = config.getString("submodule", name, "url");

                String ignore = config.getString("submodule", name, "ignore");
                // An ignore value in config overrides the one read from .gitmodules, and an absent
                // one keeps it.
                if (ignore != null) {
                    me.ignore = ignore;
                }
            }
        }
        // Runs only when a DirectoryProvider is given; otherwise modified stays null for every
        // entry.
        if (dirProvider != null && map.size() > 0) {
            for (RepoPath path : map.keySet()) {
                SubmoduleDraft me = map.get(path);
                me.modified = isSubmoduleChanged(ctx, dirProvider, ctx.getWorkTree(), path);
            }
        }
        // Iteration is in HashMap order, so entry order is not defined; configured becomes
        // SubmoduleInfo's initialized flag.
        for (RepoPath path : map.keySet()) {
            SubmoduleDraft me = map.get(path);
            infos.add(new SubmoduleInfo(
                    path, me.url,
                    me.configured, me.active, me.configUrl,
                    me.ignore,
                    me.modified
            ));
        }
        return new SubmoduleConfig(infos);
    }

    public static void removeSubmodule(LocalGitRepository repo, RepoPath path) {
        Path file = RepoPath.resolveStrict(repo.getAdminDir(), GITMODULES_PATH);
        GitConfigFile gitmodules = GitConfigFile.openFile(file, repo.getFileSystem());
        gitmodules.load();
        // The section is addressed by the path minus its first character, so this removes only an
        // entry whose subsection name equals that string.
        gitmodules.unsetSection("submodule", path.getPath().substring(1));
        gitmodules.save();
    }

    private final List entries;

    private SubmoduleConfig(List entries) {
        this.entries = entries;
    }

    public List getEntries() {
        return Collections.unmodifiableList(entries);
    }

    @Nullable
    private static Boolean isSubmoduleChanged(@NotNull SubmoduleContext ctx, DirectoryProvider dirProvider, @NotNull IndexState index, RepoPath path) throws OperationFailedException {
        // Returns null when the answer is unknown: no index entry, an invalid nested repository,
        // or a failing or null HEAD resolution; otherwise it returns true exactly when the index
        // id differs from HEAD.
        BlobRef entry = index.findEntry(path, EntryLookup.DEFAULT);
        if (entry == null) {
            return null;
        }
        CommitId indexId = entry.getId();
        Path dir = PathResolver.resolve(ctx.getDirectory(), path);
        CommitId headId;
        LocalGitRepository repo = dirProvider.getRepository(dir);
        try {
            if (!repo.isValid()) {
                return null;
            }
            try {
                headId = repo.resolveHead();
            } catch (OperationFailedException ex) {
                return null;
            }
        } finally {
            // Deregisters the repository obtained from dirProvider even on early return or
            // exception.
            repo.deregister();
        }
        if (headId == null) {
            return null;
        }
        return !Objects.equals(indexId, headId);
    }

}
