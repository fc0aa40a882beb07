/*
 * Adapts a JGit StoredConfig to ConfigAccessor by passing each call to the wrapped config and
 * rethrowing JGit parse and I/O failures as ConfigException or OperationFailedException. Static
 * factories open a single file or the JGit, system or user config, optionally chained to a parent
 * so missing keys fall through to it. Static helpers read and write remotes, or find which file in
 * the chain sets a key. A freshly opened file config holds no values until load is called, and
 * changes stay in memory until save.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Config.SectionParser;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.util.StringUtils;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitConfigFile implements ConfigAccessor
{
@NotNull
private final StoredConfig config;

/**
 * Returns null for a config not backed by a file, and for a file-backed config whose file is null.
 */
@Nullable
public static Path getConfigPath(@NotNull GitConfigFile _this)
{
    if (!(_this.config instanceof FileBasedConfig))
    {
        return null;
    }

    File file = ((FileBasedConfig)_this.config).getFile();

    return (file != null ? file.toPath() : null);
}

/**
 * Each remote subsection becomes a RemoteEntry that wraps its own live RemoteConfig.
 */
public static List getRemotes(@NotNull GitConfigFile _this)
{
    try
    {
        // A bad remote URL or malformed entry surfaces as OperationFailedException, not as a checked
        // exception.
        return RemoteConfig.getAllRemoteConfigs(_this.config).stream().map(c -> new RemoteEntry(c)).collect(Collectors.toList());
    }
    catch (URISyntaxException | JGitIllegalArgumentException ex)
    {
        throw new OperationFailedException(ex);
    }
}

/**
 * Reads the remote from the in-memory config; nothing is reloaded from disk.
 */
public static RemoteEntry getRemote(@NotNull GitConfigFile _this, @NotNull String name)
{
    try
    {
        return new RemoteEntry(new RemoteConfig(_this.config, name));
    }
    catch (URISyntaxException | JGitIllegalArgumentException ex)
    {
        throw new OperationFailedException(ex);
    }
}

public static void updateRemote(@NotNull GitConfigFile _this, @NotNull RemoteEntry remote)
{
    // Copies the entry's settings into this config in memory only; save must follow for the change
    // to reach disk.
    remote.remoteConfig.update(_this.config);
}

@NotNull
public static GitConfigFile openFile(@NotNull Path path, @NotNull FileFilters fileFilters)
{
    // The null base config makes this file stand alone, with no fallback for keys it lacks.
    return new GitConfigFile(new FileBasedConfig(null, path.toFile(), fileFilters.getFs()));
}

@NotNull
public static GitConfigFile openFileWithParent(@NotNull GitConfigFile parent, @NotNull Path path, @NotNull FileFilters fileFilters)
{
    // Keys absent from this file are looked up in the parent's config.
    return new GitConfigFile(new FileBasedConfig(parent.config, path.toFile(), fileFilters.getFs()));
}

public static GitConfigFile openSuper(FileFilters fileFilters)
{
    // Opens JGit's own configuration with no base; fileFilters supplies the FS used for file
    // access.
    return new GitConfigFile(SystemReader.getInstance().openJGitConfig(null, fileFilters.getFs()));
}

public static GitConfigFile openSystem(@Nullable GitConfigFile parent, FileFilters fileFilters)
{
    // A null parent leaves the system config without a base; the same holds for openUser.
    return new GitConfigFile(SystemReader.getInstance().openSystemConfig(parent == null ? null : parent.config, fileFilters.getFs()));
}

public static GitConfigFile openUser(@Nullable GitConfigFile parent, FileFilters fileFilters)
{
    return new GitConfigFile(SystemReader.getInstance().openUserConfig(parent == null ? null : parent.config, fileFilters.getFs()));
}

/**
 * Walks from this config through each base config and returns the first backing file that sets the
 * key to a non-blank value. Each file is reloaded fresh from disk into a config with no base, so
 * unsaved in-memory edits are ignored and a key is credited only to the file that contains it. For
 * example, with a user config chained to a system config and the key set only in the system file,
 * the system path is returned.
 */
@Nullable
public static Path findConfigFile(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigAccessor config)
{
    if (!(config instanceof GitConfigFile))
    {
        return null;
    }

    Config config_ = ((GitConfigFile)config).config;

    while (config_ != null)
    {
        // The search stops with null at the first link that is not file-backed, even if a later
        // base would set the key.
        if (!(config_ instanceof FileBasedConfig))
        {
            return null;
        }

        File file = ((FileBasedConfig)config_).getFile();

        // A file-backed link without a file is skipped rather than ending the search.
        if (file == null)
        {
            config_ = config_.getBaseConfig();
            continue;
        }

        Path path = file.toPath();

        FileBasedConfig loadingConfig = new FileBasedConfig(path.toFile(), FS.DETECTED);

        try
        {
            loadingConfig.load();
        }
        catch (IOException | JGitIllegalArgumentException | ConfigInvalidException ex)
        {
            throw new OperationFailedException(ex);
        }

        String value = loadingConfig.getString(section, subsection, name);

        // A blank value counts as unset, so an empty entry in a nearer file does not stop the
        // search.
        if (!StringHelpers.isBlank(value))
        {
            return path;
        }

        config_ = config_.getBaseConfig();
    }

    return null;
}

public GitConfigFile(@NotNull StoredConfig config)
{
    this.config = config;
}

/**
 * Text that cannot be read as a boolean is reported as ConfigException instead of an unchecked
 * argument error.
 */
@Override
public boolean getBoolean(String section, String name, boolean defaultValue)
{
    try
    {
        return this.config.getBoolean(section, name, defaultValue);
    }
    catch (IllegalArgumentException ex)
    {
        throw new ConfigException(ex);
    }
}

/**
 * The default is used when the key is absent; parse failures become ConfigException.
 */
@Override
public boolean getBoolean(String section, @Nullable String subsection, String name, boolean defaultValue)
{
    try
    {
        return this.config.getBoolean(section, subsection, name, defaultValue);
    }
    catch (JGitIllegalArgumentException ex)
    {
        throw new ConfigException(ex);
    }
}

@Override
public Boolean getBooleanOrNull(String section, String subsection, String name)
{
    // Reads the raw text and converts it, so an absent key and unrecognised text both give null
    // instead of throwing.
    String value = this.config.getString(section, subsection, name);

    return StringUtils.toBooleanOrNull(value);
}

/**
 * The default is returned when the key is absent; parse failures become ConfigException.
 */
@Override
public Enum getEnum(String section, @Nullable String subsection, String name, Enum defaultValue)
{
    try
    {
        return this.config.getEnum(section, subsection, name, defaultValue);
    }
    catch (JGitIllegalArgumentException ex)
    {
        throw new ConfigException(ex);
    }
}

@Override
public String getString(String section, @Nullable String subsection, String name)
{
    return this.config.getString(section, subsection, name);
}

@Override
public String[] getStringList(String section, @Nullable String subsection, String name)
{
    return this.config.getStringList(section, subsection, name);
}

@Override
public Set<String> getSubsections(String section)
{
    return this.config.getSubsections(section);
}

@Override
public Set getSections()
{
    return this.config.getSections();
}

@Override
public Set getNames(String section)
{
    return this.config.getNames(section);
}

@Override
public Set getNamesIn(String section, @Nullable String subsection)
{
    return this.config.getNames(section, subsection);
}

@Override
public void setBoolean(String section, @Nullable String subsection, String name, boolean value)
{
    this.config.setBoolean(section, subsection, name, value);
}

@Override
public void setString(String section, @Nullable String subsection, String name, String value)
{
    this.config.setString(section, subsection, name, value);
}

@Override
public void unset(String section, @Nullable String subsection, String name)
{
    this.config.unset(section, subsection, name);
}

@Override
public void unsetSection(String section, @Nullable String subsection)
{
    this.config.unsetSection(section, subsection);
}

/**
 * Replaces every value of the key with the given values, one entry per element.
 */
public void setStringList(String section, String subsection, String name, List values)
{
    this.config.setStringList(section, subsection, name, values);
}

/**
 * Runs the parser over this config and returns its result; parse failures become ConfigException.
 */
public Object get(SectionParser parser)
{
    try
    {
        return this.config.get(parser);
    }
    catch (JGitIllegalArgumentException ex)
    {
        throw new ConfigException(ex);
    }
}

/**
 * Replaces the in-memory values with what the backing store holds, wrapping read and parse
 * failures.
 */
public void load()
{
    try
    {
        this.config.load();
    }
    catch (IOException | JGitIllegalArgumentException | ConfigInvalidException ex)
    {
        throw new ConfigException(ex);
    }
}

/**
 * Writes the in-memory values to the backing store; every set, unset or updateRemote needs a later
 * save to persist.
 */
public void save()
{
    try
    {
        this.config.save();
    }
    catch (IOException | JGitIllegalArgumentException ex)
    {
        throw new ConfigException(ex);
    }
}
}
