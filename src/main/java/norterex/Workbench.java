package norterex;

/**
 * The settings of the main window that dialogs remember their choices in, e.g. whether a
 * confirmation is to be shown again.
 */
public interface Workbench extends ConfigSettings {
}
