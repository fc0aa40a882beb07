/*
 * Reads and writes git settings through three config objects: the repository config, an effective
 * view of the same file layered over the global config, and the global config. load opens and
 * loads the files and runs a one-time migration of norterex.config into the 'norterex' section of
 * the repository config. If loading or migration fails, it returns a global-only instance, and
 * getConfig then returns the global config for every scope. Writes to the local scope are mirrored
 * into the effective view, and global writes set globalChanged. A null value unsets the key and
 * removes its section once the section has no values left.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitConfig implements GitConfigSource {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.config");

    /**
     * Config specific to current repository: [repo]/.git/config
     */
    private final GitConfigFile localConfig;
    /**
     * Effective config: the repository config on top of the global config
     */
    private final ConfigAccessor effectiveConfig;
    /**
     * Global config
     */
    private final GitConfigFile globalConfig;
    /**
     * Set by any write in the global scope; save writes the global file only when this is set,
     * unless in global-only mode.
     */
    private boolean globalChanged;


    @NotNull
    public static GitConfig open(Path repositoryPath, FileFilters fileFilters) {
        // Resolves the admin directory from the repository path, then delegates to load.
        return load(LocalGitRepository.resolveAdminDir(repositoryPath), fileFilters);
    }

    @NotNull
    public static GitConfig load(Path adminPath, FileFilters fileFilters) {
        // Config files are looked up in the common git dir resolved from the admin path, not in
        // the admin path itself.
        final Path repositoryPath = GitRepository.resolveGitCommonDir(adminPath);
        final GitConfigFile localConfig = GitRepository.openConfigFile(repositoryPath.resolve("config"), fileFilters);
        final GitConfigFile norteRexConfig = GitRepository.openConfigFile(repositoryPath.resolve("norterex.config"), fileFilters);
        final GitConfigFile globalConfig = GitRepository.loadConfig(fileFilters);

        // A second object on the same config file with the global config as its parent, separate
        // from localConfig. For that reason local writes are copied into it by setString and
        // setBooleanIn.
        final GitConfigFile effectiveConfig = GitConfigFile.openFileWithParent(globalConfig, repositoryPath.resolve("config"), fileFilters);
        try {
            // All four files are loaded before use; any load failure is logged and yields a
            // global-only instance.
            flush(localConfig);
            flush(norteRexConfig);
            flush(effectiveConfig);
            flush(globalConfig);
        } catch (OperationFailedException e) {
            LOG.error(e.getMessage());
            return new GitConfig(null, null, globalConfig);
        }

        try {
            // One-time migration: it runs only until meta.converted is set in norterex.config.
            if (!norteRexConfig.getBoolean("meta", "converted", false)) {
                // move settings from [repo]/.git/norterex.config into the 'norterex' section of [repo]/.git/config
                if (localConfig.getSections().contains("norterex")) {
                    LOG.debug("Config " + GitConfigFile.getConfigPath(localConfig) + " already contains 'norterex' section");
                } else {
                    for (String section : (Set<String>) norteRexConfig.getSections()) {
                        for (String subSection : norteRexConfig.getSubsections(section)) {
                            // Subsections cannot be moved into the subsection of the norterex
                            // section, so they are only logged and dropped.
                            LOG.debug("Can't convert subsection '" + section + "." + subSection + "' from " + GitConfigFile.getConfigPath(
                                    norteRexConfig));
                        }
                        for (String name : (Set<String>) norteRexConfig.getNames(section)) {
                            final String defaultValue;
                            // Per-key defaults: a value equal to its key's default is not copied.
                            // Example: OPTION_OFF_BY_DEFAULT set to "false" is dropped, while a
                            // key with no listed default is copied whatever its value.
                            if (ConfigKey.OPTION_OFF_BY_DEFAULT.name.equals(name)) {
                                defaultValue = "false";
                            } else if (ConfigKey.OPTION_ON_BY_DEFAULT.name.equals(name)) {
                                defaultValue = "true";
                            } else if (ConfigKey.FEATURE_ON_BY_DEFAULT.name.equals(name)) {
                                defaultValue = "true";
                            } else {
                                defaultValue = null;
                            }

                            // Don't copy a setting that holds its default value.
                            final String value = norteRexConfig.getString(section, null, name);
                            if (!Objects.equals(value, defaultValue)) {
                                // The old section becomes a subsection of "norterex". Example:
                                // ui.x = 5 becomes norterex.ui.x = 5, written to both the
                                // repository config and the effective view.
                                localConfig.setString("norterex", section, name, value);
                                effectiveConfig.setString("norterex", section, name, value);
                            }
                        }
                    }
                }
                // mark as converted so the settings are not converted again
                norteRexConfig.setBoolean("meta", null, "converted", true);
                // Both files are saved even when the 'norterex' section already existed, since the
                // converted mark is set on either branch.
                localConfig.save();
                norteRexConfig.save();
            }
        } catch (ConfigException e) {
            LOG.error(e.getMessage());
            // A config error during migration gives the same global-only fallback as a load
            // failure.
            return new GitConfig(null, null, globalConfig);
        }

        return new GitConfig(localConfig, effectiveConfig, globalConfig);
    }

    /**
     * Null local and effective configs mark global-only mode; getConfig and save branch on that.
     */
    private GitConfig(@Nullable GitConfigFile localConfig, @Nullable ConfigAccessor effectiveConfig,
            @NotNull GitConfigFile globalConfig) {
        this.localConfig = localConfig;
        this.effectiveConfig = effectiveConfig;
        this.globalConfig = globalConfig;
    }

    /**
     * Returns value of specified {@code key} or {@code null} if no such key found
     */
    @Override
    @Nullable
    public String getValue(ConfigKey key) {
        return key.get(getConfig(ConfigScope.EFFECTIVE));
    }

    /**
     * Non-global writes are skipped when the effective value already equals the new one. If the
     * new value differs from the global one, it is stored locally. Otherwise, and for every global
     * write, the local key is removed and the global key is written only if it differs. Example:
     * global "a", setValue(k, "b", false) stores "b" locally; a later setValue(k, "a", false)
     * removes the local key and leaves the global file unchanged. The effective view always ends
     * up holding the new value.
     */
    public void setValue(ConfigKey key, @Nullable String value, boolean global) {
        final ConfigAccessor local = getConfig(ConfigScope.LOCAL);
        final ConfigAccessor globalAccess = getConfig(ConfigScope.GLOBAL);
        final ConfigAccessor effective = getConfig(ConfigScope.EFFECTIVE);

        final String old = effective.getString(key.section, key.subsection, key.name);
        final boolean changed = !Objects.equals(globalAccess.getString(key.section, key.subsection, key.name), value);
        if (!global) {
            if (Objects.equals(old, value)) {
                return;
            }
            if (changed) {
                // value differs from the global one: keep it in the repository config
                setString(local, key.section, key.subsection, key.name, StringHelpers.nullToEmpty(value));
                setString(effective, key.section, key.subsection, key.name, value);
                return;
            }
        }
        setString(local, key.section, key.subsection, key.name, (String) null);
        if (changed) {
            setString(globalAccess, key.section, key.subsection, key.name, value);
            globalChanged = true;
        }
        setString(effective, key.section, key.subsection, key.name, value);
    }

    /**
     * Returns boolean value of specified {@code key}
     */
    public boolean getBoolean(ConfigKey key) {
        return key.readBoolean(getConfig(ConfigScope.EFFECTIVE));
    }

    public void setValue(ConfigKey key, boolean value, boolean global) {
        setBoolean(key, value, global);
    }

    public void setBoolean(ConfigKey key, boolean value, boolean global) {
        final boolean effectiveDefault = getBoolean(key);
        // The key's default string is parsed with Boolean.valueOf, so this fallback is never null
        // and notNull holds.
        final boolean globalDefault =
                Assertions.notNull(getBooleanIn(key.section, key.subsection, key.name, Boolean.valueOf(key.defaultValue), ConfigScope.GLOBAL));

        // Writes only for global requests or when the value differs from the effective one. A
        // value equal to the global one is forced into the global path, which clears the local
        // key. Example: global true and local false; setting true non-globally removes the local
        // key and rewrites true globally.
        if (global || effectiveDefault != value) {
            if (Objects.equals(globalDefault, value)) {  // Don't emit unnecessary "git config --local" commands
                global = true;
            }
            setBooleanScoped(key.section, key.subsection, key.name, value, global);
        }
    }

    /**
     * In global-only mode only the global file is saved; otherwise the repository file always is,
     * and the global file only after a global write.
     */
    public void save() {
        if (localConfig == null) {
            globalConfig.save();
        } else {
            localConfig.save();
            if (globalChanged) {
                globalConfig.save();
            }
        }
    }

    public String getGlobalValue(ConfigKey key) {
        return getConfig(ConfigScope.GLOBAL).getString(key.section, key.subsection, key.name);
    }

    @Nullable
    public String getEol() {
        return getConfig(ConfigScope.EFFECTIVE).getString("core", null, "eol");
    }

    @Nullable
    public AutoCrlfMode getAutoCrlf() {
        try {
            // An unset key yields FALSE, while an unparsable value yields null instead of an
            // exception.
            return (AutoCrlfMode) getConfig(ConfigScope.EFFECTIVE).getEnum("core", null, "autocrlf", AutoCrlfMode.FALSE);
        } catch (ConfigException e) {
            return null;
        }
    }

    /**
     * Returns the pull mode of the repository: 'rebase' if {@code refName} has {@code rebase=true} in its branch section,
     * otherwise the mode derived from {@code pull.rebase}, {@code branch.autosetuprebase} or the global config.
     */
    @Nullable
    public PullMode getPullMode(@Nullable GitRef refName, @Nullable GitRef upstreamRefName) {
        // In global-only mode there is no answer; getPullModeOrDefault maps this null to
        // MERGE_COMMIT.
        if (localConfig == null) {
            return null;
        }
        // Branch, pull.rebase and autosetuprebase are read from the repository config only; the
        // global config is consulted last and only for pull.rebase.
        final ConfigAccessor config = Assertions.notNull(localConfig);

        // The branch's rebase key is checked only when its section has values; only "true" forces
        // REBASE, and any other value falls through to pull.rebase.
        if (refName != null && config.getValues("branch", refName.getBranchName()).size() > 0) {
            final String rebase = config.getString("branch", refName.getBranchName(), "rebase");
            if ("true".equals(rebase)) {
                return PullMode.REBASE;
            }
        }

        final PullMode mode = readPullMode(config);
        if (mode != null) {
            return mode;
        }
        final String autoSetupRebase = config.getString("branch", null, "autosetuprebase");
        if (autoSetupRebase != null) {
            if ("always".equals(autoSetupRebase)) {
                return PullMode.REBASE;
            }
            if ("true".equals(autoSetupRebase)) {
                // autosetuprebase=true rebases for remote or local upstreams; local rebases only
                // for a local branch upstream; otherwise the norterex fetch mode decides.
                if (upstreamRefName == null || upstreamRefName.isRemoteOrBranch(true)) {
                    return PullMode.REBASE;
                }
            } else if ("local".equals(autoSetupRebase)) {
                if (upstreamRefName == null || upstreamRefName.isBranch()) {
                    return PullMode.REBASE;
                }
            }
            // An autosetuprebase value that sets no rule here falls back to the norterex fetch
            // mode, without consulting the global pull.rebase.
            return getFetchMode();
        }
        return readPullMode(globalConfig);
    }

    public boolean isPullRebase() {
        return getBoolean(ConfigKey.PULL_REBASE);
    }

    public void setPullRebase(boolean value) {
        setBooleanIn(ConfigKey.PULL_REBASE.section, ConfigKey.PULL_REBASE.subsection, ConfigKey.PULL_REBASE.name, value, ConfigScope.LOCAL);
    }

    @NotNull
    public PullMode getPullModeOrDefault(@Nullable GitRef refName, @Nullable GitRef upstreamRefName) {
        PullMode pullMode = getPullMode(refName, upstreamRefName);
        if (pullMode == null) {
            pullMode = PullMode.MERGE_COMMIT;
        }
        return pullMode;
    }

    /**
     * Updates "pull.rebase" in specified scope not breaking "pull.rebase=preserve"
     */
    public void setPullRebaseIn(boolean rebase, ConfigScope scope) {
        final String pullRebase = getString("pull", null, "rebase", ConfigScope.EFFECTIVE);
        // Enabling rebase keeps an existing effective "true" or "preserve" untouched, so
        // "preserve" is not replaced by "true"; disabling always writes false.
        if (!rebase || (!"true".equals(pullRebase) && !"preserve".equals(pullRebase))) {
            setBooleanIn("pull", null, "rebase", rebase, scope);
        }
    }

    @Nullable
    public Boolean getWarning(String key) {
        // A missing or unparsable warning flag counts as true.
        return readBooleanOrDefault("norterex", "warning", key, true, getConfig(ConfigScope.EFFECTIVE));
    }

    public void setWarning(String key, boolean value) {
        setBooleanIn("norterex", "warning", key, value, ConfigScope.LOCAL);
    }

    public PullMode getFetchMode() {
        // A parsable merge-nocommit flag wins: true gives MERGE, false gives MERGE_COMMIT.
        final Boolean nocommit = readBooleanOrDefault("norterex", "fetch", "merge-nocommit", null, getConfig(ConfigScope.EFFECTIVE));
        if (nocommit != null) {
            return nocommit ? PullMode.MERGE : PullMode.MERGE_COMMIT;
        }

        final String aPull = getString("norterex", "fetch", "pull", ConfigScope.LOCAL);
        final PullMode local = aPull != null ? (PullMode) MergeModeBase.fromString(aPull, PullMode.class) : null;
        // Otherwise a local norterex.fetch.pull of rebase or merge-commit gives MERGE_COMMIT, and
        // anything else, including no value, gives MERGE.
        return local == PullMode.REBASE || local == PullMode.MERGE_COMMIT ? PullMode.MERGE_COMMIT : PullMode.MERGE;
    }

    @Nullable
    public GitRef getRebaseFinishRef() {
        final String finishRef = getString("norterex", "rebase", "finish-ref", ConfigScope.LOCAL);
        return finishRef != null ? GitRef.of(finishRef) : null;
    }

    public void setRebaseFinishRef(@Nullable GitRef finishRef) {
        setString("norterex", "rebase", "finish-ref", finishRef != null ? finishRef.getName() : null, ConfigScope.LOCAL);
    }

    public void setBranchRebase(@NotNull GitRef branch, @Nullable Boolean rebase) {
        // A null rebase unsets branch.<name>.rebase and removes the branch section if it becomes
        // empty.
        setBooleanIn("branch", branch.getBranchName(), "rebase", rebase, ConfigScope.LOCAL);
    }

    /**
     * see GitConfig#getValue
     */
    @Nullable
    private String getString(@NotNull String section, @Nullable String subSection, @NotNull String name,
            @NotNull ConfigScope scope) {
        return getConfig(scope).getString(section, subSection, name);
    }

    /**
     * see GitConfig#setValue
     */
    private void setString(@NotNull String section, @Nullable String subSection, @NotNull String name, @Nullable String value,
            @NotNull ConfigScope scope) {
        // Only the local and global scopes can be written; the effective view changes only as a
        // mirror of local writes.
        Assertions.isTrue(scope == ConfigScope.LOCAL || scope == ConfigScope.GLOBAL);

        setString(getConfig(scope), section, subSection, name, value);

        if (scope == ConfigScope.LOCAL) {
            // keep 'localConfig' in sync with 'effectiveConfig'
            setString(getConfig(ConfigScope.EFFECTIVE), section, subSection, name, value);
        }

        globalChanged |= scope == ConfigScope.GLOBAL;
    }

    @Nullable
    private Boolean getBooleanIn(@NotNull String section, @Nullable String subSection, @NotNull String name, @Nullable Boolean defaultValue,
            @NotNull ConfigScope scope) {
        return readBooleanOrDefault(section, subSection, name, defaultValue, getConfig(scope));
    }

    private void setBooleanScoped(@NotNull String section, @Nullable String subSection, @NotNull String name, @Nullable Boolean value,
            boolean global) {
        // see GitConfig#setValue
        if (!global) {
            // set ONLY in repository-specific config /.git/config
            setBooleanIn(section, subSection, name, value, ConfigScope.LOCAL);
        } else {
            // clear repository-specific config
            setBooleanIn(section, subSection, name, null, ConfigScope.LOCAL);
            // set in the global config
            setBooleanIn(section, subSection, name, value, ConfigScope.GLOBAL);
        }
    }

    private void setBooleanIn(@NotNull String section, @Nullable String subSection, @NotNull String name, @Nullable Boolean value,
            @NotNull ConfigScope scope) {
        Assertions.isTrue(scope == ConfigScope.LOCAL || scope == ConfigScope.GLOBAL);

        setBoolean(getConfig(scope), section, subSection, name, value);

        if (scope == ConfigScope.LOCAL) {
            // keep 'localConfig' in sync with 'effectiveConfig'
            setBoolean(getConfig(ConfigScope.EFFECTIVE), section, subSection, name, value);
        }

        globalChanged |= scope == ConfigScope.GLOBAL;
    }

    @NotNull
    private ConfigAccessor getConfig(@NotNull ConfigScope scope) {
        // The global config is returned for every scope in global-only mode.
        if (localConfig == null || effectiveConfig == null || scope == ConfigScope.GLOBAL) {
            return globalConfig;
        }
        return scope == ConfigScope.LOCAL ? localConfig : effectiveConfig;
    }

    private static void setString(@NotNull ConfigAccessor config, @NotNull String section, @Nullable String subSection,
            @NotNull String name, @Nullable String value) {
        if (value != null) {
            config.setString(section, subSection, name, value);
        } else {
            config.unset(section, subSection, name);
            // Unsetting the last key of a section also removes the section header, so no empty
            // sections are left in the file.
            removeSectionIfEmpty(config, section, subSection);
        }
    }

    private static void setBoolean(@NotNull ConfigAccessor config, @NotNull String section, @Nullable String subSection,
            @NotNull String name, @Nullable Boolean value) {
        if (value != null) {
            config.setBoolean(section, subSection, name, value);
        } else {
            config.unset(section, subSection, name);
            removeSectionIfEmpty(config, section, subSection);
        }
    }

    private static void removeSectionIfEmpty(@NotNull ConfigAccessor config, @NotNull String section, @Nullable String subSection) {
        if (config.getValues(section, subSection).isEmpty()) {
            config.unsetSection(section, subSection);
        }
    }

    @Nullable
    static Boolean readBooleanOrDefault(@NotNull String section, @Nullable String subSection, @NotNull String name,
            @Nullable Boolean defaultValue, @NotNull ConfigAccessor config) {
        // A missing key returns the caller's default instead of the false passed to getBoolean; an
        // unparsable value also returns the default.
        if (!hasValue(config, section, subSection, name)) {
            return defaultValue;
        }
        try {
            return config.getBoolean(section, subSection, name, false);
        } catch (ConfigException e) {
            return defaultValue;
        }
    }

    @Nullable
    private static PullMode readPullMode(ConfigAccessor config) {
        final String value = config.getString("pull", null, "rebase");
        if (value == null) {
            return null;
        }
        // Any other pull.rebase value, for example "false", gives MERGE_COMMIT.
        if (Objects.equals("true", value) || Objects.equals("preserve", value)) {
            return PullMode.REBASE;
        } else {
            return PullMode.MERGE_COMMIT;
        }
    }

    private static void flush(GitConfigFile config) {
        // Loading the file is all this does; load calls it before reading any file.
        config.load();
    }

    private static boolean hasValue(ConfigAccessor config, String section, @Nullable String subSection, String name) {
        // A key counts as present when its name appears in the values listed for that section and
        // subsection.
        return config.getValues(section, subSection).contains(name);
    }
}
