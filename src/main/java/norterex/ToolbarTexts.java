package norterex;

/**
 * User-visible strings for the toolbar.
 */
public final class ToolbarTexts {
    public static final String CONFIGURE_TITLE = Messages.toActionLabel("Configure Toolbar");
}
