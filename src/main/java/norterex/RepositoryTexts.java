package norterex;

/**
 * User-visible strings for the repository commands.
 */
public final class RepositoryTexts {
    public static String getAddRepositoryLabel() {
        return Messages.toActionLabel("Add or Create");
    }
}
