package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a location of a log window is opened or closed; called in the UI thread.
 */
public interface LocationEvents {
    void onLocationOpened(@NotNull LocationItem item);

    void onLocationClosed(@NotNull LocationItem item);
}
