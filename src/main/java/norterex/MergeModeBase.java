package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Named mode of a fixed set. Each subclass creates its constants once, so modes are compared by
 * identity and looked up by name.
 */
public abstract class MergeModeBase {
    private static final List<MergeModeBase> ALL = new ArrayList<>();

    @NotNull
    private final String name;

    protected MergeModeBase(@NotNull String name) {
        this.name = name;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /**
     * The constant of the given class with the given name, or null when there is none.
     */
    @Nullable
    public static MergeModeBase fromString(@Nullable String name, @NotNull Class<? extends MergeModeBase> type) {
        if (name == null) {
            return null;
        }
        initialize(type);
        synchronized (ALL) {
            for (MergeModeBase mode : ALL) {
                if (mode.getClass() == type && mode.name.equals(name)) {
                    return mode;
                }
            }
        }
        return null;
    }

    private static void initialize(@NotNull Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
