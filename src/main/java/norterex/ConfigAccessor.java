/*
 * Declares read and write operations on git-style configuration, where each entry is addressed by
 * section, an optional subsection and a name. GitConfigFile implements it over a JGit
 * StoredConfig. getValue and getStringValue forward to getString, and getValues forwards to
 * getNamesIn, so an implementer supplies only the abstract methods.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface ConfigAccessor
{
boolean getBoolean(String section, String name, boolean defaultValue);

boolean getBoolean(String section, @Nullable String subsection, String name, boolean defaultValue);

/**
 * Unlike getBoolean, this takes no default; in GitConfigFile, null means the key is absent or its
 * text is not a recognised boolean.
 */
Boolean getBooleanOrNull(String section, String subsection, String name);

Enum getEnum(String section, @Nullable String subsection, String name, Enum defaultValue);

String getString(String section, @Nullable String subsection, String name);

String[] getStringList(String section, String subsection, String name);

Set<String> getSubsections(String section);

Set getSections();

Set getNames(String section);

Set getNamesIn(String section, @Nullable String subsection);

void setBoolean(String section, @Nullable String subsection, String name, boolean value);

void setString(String section, @Nullable String subsection, String name, String value);

void unset(String section, @Nullable String subsection, String name);

void unsetSection(String section, @Nullable String subsection);

default String getValue(String section, @Nullable String subsection, String name) {
    return getString(section, subsection, name);
}

default String getStringValue(String section, @Nullable String subsection, String name) {
    return getString(section, subsection, name);
}

/**
 * The names set in the subsection.
 */
default Set getValues(String section, @Nullable String subsection) {
    return getNamesIn(section, subsection);
}
}
