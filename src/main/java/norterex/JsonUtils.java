package norterex;

import java.io.IOException;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads values of JSON answers; a key may be a path like "owner/login" into nested objects.
 */
public abstract class JsonUtils {

    /** The value at the path, which must exist and have the type. */
    @NotNull
    public static Object requiredValue(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) throws IOException {
        final Object value = optionalValue(object, path, type);
        if (value == null) {
            throw new IOException("Missing JSON value '" + path + "'");
        }
        return value;
    }

    /** The value at the path, null when it or an object on the way is missing or null. */
    @Nullable
    public static Object optionalValue(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) throws IOException {
        Object current = object;
        for (String key : path.split("/")) {
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = ((JSONObject) current).get(key);
        }
        if (current == null) {
            return null;
        }
        if (!type.isInstance(current)) {
            throw new IOException("JSON value '" + path + "' is " + current.getClass().getSimpleName() + ", expected " + type.getSimpleName());
        }
        return current;
    }

    @NotNull
    public static Object getRequired(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) throws IOException {
        return requiredValue(object, path, type);
    }

    @Nullable
    public static Object getOptional(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) throws IOException {
        return optionalValue(object, path, type);
    }
}
