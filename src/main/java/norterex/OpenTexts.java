package norterex;

/**
 * User-visible strings for the open command.
 */
public final class OpenTexts {
    public static String getOpenLabel() {
        return Messages.translate("Open");
    }
}
