/*
 * Adapts a JGit StoredConfig to the ConfigSource interface by passing reads, writes and unsets
 * straight through to it. Only loading, saving and boolean reads behave differently: load and save
 * rewrap their checked JGit exceptions through GitSvnException.wrap, and boolean reads fall back
 * to a default on any error. Changes made through the setters stay in memory until save is called.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps actual JGit's {@code StoredConfig} and unifies exceptions and types used
 */
public class GitConfigAdapter implements ConfigSource {

    /**
     * The wrapped configuration that every accessor and mutator delegates to, so its in-memory
     * state is shared with any other holder of the same object.
     */
    private final StoredConfig config;

    public GitConfigAdapter(StoredConfig config) {
        this.config = config;
    }

    @Override
    public File getFile() {
        // Only a file-backed config has a location; any other StoredConfig yields null, and
        // callers such as RemoteRegistry.load check for that before using it.
        if (config instanceof FileBasedConfig) {
            return ((FileBasedConfig) config).getFile();
        }
        return null;
    }

    @SneakyThrows
    public void load()  {
        try {
            config.load();
        } catch (IOException e) {
            throw GitSvnException.wrap(e);
        } catch (ConfigInvalidException e) {
            throw GitSvnException.wrap(e);
        }
    }

    @SneakyThrows
    public void save() {
        try {
            config.save();
        } catch (IOException e) {
            throw GitSvnException.wrap(e);
        }
    }

    /**
     * A value JGit cannot parse as a boolean yields defaultValue instead of an error, just as a
     * missing key does.
     */
    public boolean getBooleanOrDefault(String section, @Nullable String subsection, @Nullable String name, boolean defaultValue) {
        try {
            return config.getBoolean(section, subsection, name, defaultValue);
        } catch (Exception e) {
            // Treat any exception as 'not provided' case, return defaultValue.
            return defaultValue;
        }
    }

    @Override
    public String getString(String svnSection, String remoteName, String param) {
        return config.getString(svnSection, remoteName, param);
    }

    @Override
    public Set getSubsections(String section) {
        return config.getSubsections(section);
    }

    public void setBoolean(String section, String subsection, String name, boolean value) {
        config.setBoolean(section, subsection, name, value);
    }

    @Override
    public void setString(String section, String subsection, String name, String value) {
        config.setString(section, subsection, name, value);
    }

    @Override
    public void setStringList(String section, String subsection, String param, List values) {
        config.setStringList(section, subsection, param, values);
    }

    @Override
    public String[] getStringList(String section, String remoteName, String param) {
        return config.getStringList(section, remoteName, param);
    }

    @Override
    public void unset(String section, String subsection, String name) {
        config.unset(section, subsection, name);
    }

    @Override
    public void unsetSection(String section, String subsection) {
        config.unsetSection(section, subsection);
    }

    @Override
    public String toString() {
        return config.toString();
    }

    @Nullable
    public String getPathnameEncoding() {
        return getString("svn", null, "pathnameencoding");
    }

}
