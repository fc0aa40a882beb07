/*
 * Reads and writes the git-svn metadata file through the inherited Git config accessors, over a
 * JGit FileBasedConfig on the given file. Values sit in the core, translation, fetch, fetch-state
 * and properties sections. Per-remote fetch options and the detached fetch's branch binding go
 * into subsections named by the remote's string form. Numbers are stored as strings and parsed
 * back by getLong, which returns a caller-given default when a key is absent or unparsable. The
 * fetch-state writers and readers must use the same remote name, and clearFetchState empties that
 * whole section.
 */
package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-svn metadata file of a repository, in Git config format: translation (EOL) settings,
 * fetch options per svn-remote and the state of a detached fetch.
 */
public class ConfigStore extends GitConfigAdapter {

    /**
     * Section names of the metadata file; per-remote values go into subsections of FETCH and
     * FETCH_STATE.
     */
    private static final String CORE = "core";
    private static final String TRANSLATION = "translation";
    private static final String FETCH = "fetch";
    private static final String FETCH_STATE = "fetch-state";
    private static final String PROPERTIES = "properties";

    @NotNull
    private final GitSvnRepository repository;

    public ConfigStore(@NotNull File configFile, @NotNull GitSvnRepository repository) {
        // FS.DETECTED lets JGit use the file system handling of the running platform.
        super(new FileBasedConfig(configFile, FS.DETECTED));
        this.repository = repository;
    }

    // --- translation settings

    @NotNull
    public EolSettings getEolSettings() {
        // Each key falls back to the matching value of EolSettings.DEFAULT, so a file without a
        // translation section yields the defaults; attributesThreshold is parsed through getInt,
        // e.g. a stored " 200 " gives 200 and "abc" gives the default threshold.
        EolSettings defaults = EolSettings.DEFAULT;
        return new EolSettings(
                getBooleanOrDefault(TRANSLATION, null, "processExternals", defaults.isProcessExternals()),
                getBooleanOrDefault(TRANSLATION, null, "processIgnores", defaults.isProcessIgnores()),
                getBooleanOrDefault(TRANSLATION, null, "processEols", defaults.isProcessEols()),
                getBooleanOrDefault(TRANSLATION, null, "processTags", defaults.isProcessTags()),
                getBooleanOrDefault(TRANSLATION, null, "processOtherProperties", defaults.isProcessOtherProperties()),
                getInt(TRANSLATION, null, "attributesThreshold", defaults.getAttributesThreshold()));
    }

    public void setEolSettings(@NotNull EolSettings settings) {
        setBoolean(TRANSLATION, null, "processExternals", settings.isProcessExternals());
        setBoolean(TRANSLATION, null, "processIgnores", settings.isProcessIgnores());
        setBoolean(TRANSLATION, null, "processEols", settings.isProcessEols());
        setBoolean(TRANSLATION, null, "processTags", settings.isProcessTags());
        setBoolean(TRANSLATION, null, "processOtherProperties", settings.isProcessOtherProperties());
        // The threshold is written as a decimal string, the form getInt parses back.
        setString(TRANSLATION, null, "attributesThreshold", String.valueOf(settings.getAttributesThreshold()));
    }

    /**
     * The end-of-line style configured explicitly for the repository, or null.
     */
    @Nullable
    public String getEolOverride() {
        return getString(TRANSLATION, null, "eol");
    }

    public void setAttributesThreshold(int threshold) {
        setString(TRANSLATION, null, "attributesThreshold", String.valueOf(threshold));
    }

    public void setMode(int mode) {
        setString(CORE, null, "mode", String.valueOf(mode));
    }

    public boolean supports(@NotNull RemoteName propertyName) {
        // True only when the remote's string form exactly equals one of the values listed under
        // properties.supported.
        return Arrays.asList(getStringList(PROPERTIES, null, "supported")).contains(propertyName.toString());
    }

    // --- core settings

    @Nullable
    public String getGitExecutable() {
        return getString(CORE, null, "gitExecutable");
    }

    @Nullable
    public String getRefMapperName() {
        return getString(CORE, null, "refMapper");
    }

    /**
     * Records which step of the set-up was reached last.
     */
    public void setProgress(@Nullable String progress) {
        // A null progress removes the key instead of storing a value.
        if (progress == null) {
            unset(CORE, null, "progress");
        } else {
            setString(CORE, null, "progress", progress);
        }
    }

    /**
     * The svn-remote the repository works with, and whether fetches update it.
     */
    public void setRemote(@NotNull RemoteName remote, boolean updateRemote) {
        setString(CORE, null, "remote", remote.toString());
        setBoolean(CORE, null, "updateRemote", updateRemote);
    }

    // --- fetch options

    public boolean isIgnoreProps() {
        // These fetch flags live in the plain fetch section, shared by all remotes, and read as
        // false when absent.
        return getBooleanOrDefault(FETCH, null, "ignoreProps", false);
    }

    public boolean isIgnoreBranches() {
        return getBooleanOrDefault(FETCH, null, "ignoreBranches", false);
    }

    public boolean isIgnoreTags() {
        return getBooleanOrDefault(FETCH, null, "ignoreTags", false);
    }

    public boolean isIgnoreMergeInfo() {
        return getBooleanOrDefault(FETCH, null, "ignoreMergeInfo", false);
    }

    public boolean isIgnoreCopies() {
        return getBooleanOrDefault(FETCH, null, "ignoreCopies", false);
    }

    /**
     * The first revision fetched for the remote, -1 if none is set.
     */
    public long getMinimalRevision(@NotNull RemoteName remote) {
        // -1 marks no lower bound, while getRevisionFor uses 0 for nothing fetched, so each must
        // be tested against its own sentinel.
        return getLong(FETCH, remote.toString(), "minimalRevision", -1L);
    }

    public void setMinimalRevision(@NotNull RemoteName remote, long revision) {
        setString(FETCH, remote.toString(), "minimalRevision", String.valueOf(revision));
    }

    /**
     * The last revision fetched for the remote, 0 if none is known.
     */
    public long getRevisionFor(@NotNull RemoteName remote) {
        return getLong(FETCH, remote.toString(), "revision", 0L);
    }

    public void setRevisionFor(@NotNull RemoteName remote, long revision) {
        setString(FETCH, remote.toString(), "revision", String.valueOf(revision));
    }

    @NotNull
    public List<String> getPathRegex(@NotNull RemoteName remote) {
        // Arrays.asList gives a fixed-size view, so callers cannot add to or remove from these
        // lists.
        return Arrays.asList(getStringList(FETCH, remote.toString(), "pathRegex"));
    }

    @NotNull
    public List<String> getIncludePatterns(@NotNull RemoteName remote) {
        return Arrays.asList(getStringList(FETCH, remote.toString(), "includePaths"));
    }

    @NotNull
    public List<String> getExcludePatterns(@NotNull RemoteName remote) {
        return Arrays.asList(getStringList(FETCH, remote.toString(), "excludePaths"));
    }

    // --- state of a detached fetch

    /**
     * Records the remote, branch and revision a detached fetch works on.
     */
    public void setRecord(@NotNull RemoteName remote, @NotNull BranchBinding binding, long revision) {
        // Remote and revision go into the plain fetch-state section, the binding into the
        // subsection named by the remote; for a remote "svn" the binding lands in fetch-state
        // subsection "svn", and getBranchBinding finds it only when asked with that same remote.
        setString(FETCH_STATE, null, "remote", remote.toString());
        setString(FETCH_STATE, remote.toString(), "binding", binding.toString());
        setString(FETCH_STATE, null, "revision", String.valueOf(revision));
    }

    public void setObjectRef(@Nullable GitObjectId commitId) {
        // Null removes the recorded commit rather than writing an empty value.
        if (commitId == null) {
            unset(FETCH_STATE, null, "commit");
        } else {
            setString(FETCH_STATE, null, "commit", commitId.toString());
        }
    }

    @Nullable
    public RemoteName getRemoteName() {
        String name = getString(FETCH_STATE, null, "remote");
        return name == null ? null : new RemoteName(name);
    }

    @Nullable
    public BranchBinding getBranchBinding(@Nullable RemoteName remote) {
        // Without a remote there is no subsection to look in, so null is returned.
        if (remote == null) {
            return null;
        }
        String binding = getString(FETCH_STATE, remote.toString(), "binding");
        return binding == null ? null : BranchBinding.parse(binding);
    }

    /**
     * The revision of the detached fetch, -1 when none is recorded.
     */
    public long getFetchRevision() {
        // Missing or unparsable values give -1 through getLong.
        return getLong(FETCH_STATE, null, "revision", -1L);
    }

    @Nullable
    public GitObjectId getHeadCommit() {
        return GitObjectId.fromString(getString(FETCH_STATE, null, "commit"));
    }

    public void clearFetchState() {
        // Each per-remote subsection is removed by its own call, then the plain section holding
        // remote, revision and commit.
        for (Object remote : getSubsections(FETCH_STATE)) {
            unsetSection(FETCH_STATE, (String) remote);
        }
        unsetSection(FETCH_STATE, null);
    }

    private int getInt(String section, @Nullable String subsection, String name, int defaultValue) {
        // Parsed as a long, then narrowed to int by the cast.
        return (int) getLong(section, subsection, name, defaultValue);
    }

    private long getLong(String section, @Nullable String subsection, String name, long defaultValue) {
        // Absent keys and text Long.parseLong rejects both give the default; whitespace is trimmed
        // first, so " 12 " reads as 12 and "12a" as the default.
        String value = getString(section, subsection, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
