package norterex;

/**
 * User-visible strings for the tag grouping.
 */
public final class TagGroupingTexts {
    public static String getConfigure() {
        return Messages.toActionLabel("Configure Tag Grouping");
    }
}
