package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The locations open in a log window, in the order they were opened. Opening and closing a
 * location is told to the listeners; a listener removes a closed location. Used in the UI thread.
 */
final class LocationRegistry {
    private final Set<LocationItem> locations = new LinkedHashSet<>();
    private final List<LocationEvents> listeners = new ArrayList<>();

    void addListener(@NotNull LocationEvents listener) {
        listeners.add(listener);
    }

    /** Adds the location and tells the listeners; a location that is open already is not told again. */
    void open(@NotNull LocationItem location) {
        if (!locations.add(location)) {
            return;
        }
        for (LocationEvents listener : new ArrayList<>(listeners)) {
            listener.onLocationOpened(location);
        }
    }

    /** Tells the listeners that the open location closes. */
    void close(@NotNull LocationItem location) {
        if (!locations.contains(location)) {
            return;
        }
        for (LocationEvents listener : new ArrayList<>(listeners)) {
            listener.onLocationClosed(location);
        }
    }

    void remove(@NotNull LocationItem location) {
        locations.remove(location);
    }

    /** A copy of the open locations. */
    @NotNull
    Set getLocations() {
        return new LinkedHashSet<>(locations);
    }

    /** The location opened for the repository, null if none. */
    @Nullable
    LocationItem find(@NotNull WorkingTreeLocation repository) {
        for (LocationItem location : locations) {
            if (location.getRepositoryInfo().equals(repository)) {
                return location;
            }
        }
        return null;
    }

    boolean isEmpty() {
        return locations.isEmpty();
    }
}
