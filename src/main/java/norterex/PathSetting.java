package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable of tool command lines, such as the file path or the Git executable. It is written as
 * ${key} and replaced by the value given under the key when a tool runs.
 */
public final class PathSetting {

    @NotNull
    private final String key;
    @NotNull
    private final String label;

    public PathSetting(@NotNull String key, @NotNull String label) {
        this.key = key;
        this.label = label;
    }

    /**
     * The variable name, e.g. "filePath".
     */
    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getName() {
        return key;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    /**
     * The reference to the variable as written in a command line, e.g. "${filePath}".
     */
    @NotNull
    public String getValue() {
        return "${" + key + "}";
    }

    /**
     * Puts the value for this variable into the map of variable values.
     */
    public void put(@Nullable String value, @NotNull Map values) {
        values.put(key, value);
    }

    public void setValue(@Nullable String value, @NotNull Map values) {
        put(value, values);
    }

    /**
     * Puts the value into both the values used to run the tool and the values shown to the user.
     */
    public void setValues(@Nullable String value, @NotNull Map values, @NotNull Map displayValues) {
        values.put(key, value);
        displayValues.put(key, value);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
