package norterex;

/**
 * Told which settings keys changed; registered with a ViewRefresher under a settings key.
 */
@FunctionalInterface
public interface SettingsListener extends ChangeEventListener {
}
