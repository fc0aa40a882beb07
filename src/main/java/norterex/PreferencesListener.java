package norterex;

/**
 * Told about changed preferences; the set holds the keys of the changed settings.
 */
@FunctionalInterface
public interface PreferencesListener extends ChangeEventListener {
}
