/*
 * Reads and writes Git-style configuration values addressed by section, optional subsection and
 * name, as single strings or as string lists. The getValue, getValues, setValue, setValues and
 * removeValue defaults only forward to getString, getStringList, setString, setStringList and
 * unset. An implementation supplies just the abstract methods, and both naming styles then behave
 * the same.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Values of a Git-style configuration, by section, subsection and name.
 */
public interface ConfigSource {

    /** The file the configuration is stored in, null for one that has none. */
    @Nullable
    File getFile();

    @Nullable
    String getString(String section, @Nullable String subsection, String name);

    String[] getStringList(String section, @Nullable String subsection, String name);

    /**
     * Returns a raw Set, so callers cast each element, as ConfigStore.clearFetchState casts
     * subsection names to String.
     */
    Set getSubsections(String section);

    void setString(String section, @Nullable String subsection, String name, String value);

    void setStringList(String section, @Nullable String subsection, String name, List values);

    void unset(String section, @Nullable String subsection, String name);

    void unsetSection(String section, @Nullable String subsection);

    @Nullable
    default String getValue(String section, @Nullable String subsection, String name) {
        return getString(section, subsection, name);
    }

    default String[] getValues(String section, @Nullable String subsection, String name) {
        return getStringList(section, subsection, name);
    }

    default void setValue(String section, @Nullable String subsection, String name, String value) {
        setString(section, subsection, name, value);
    }

    default void setValues(String section, @Nullable String subsection, String name, List values) {
        setStringList(section, subsection, name, values);
    }

    default void removeValue(String section, @Nullable String subsection, String name) {
        unset(section, subsection, name);
    }
}
