package norterex;

/**
 * The model behind the views of a repository panel, which runs their commands and refreshes them.
 */
public interface PreferencesModel {
}
