package norterex;

/**
 * Titles of the messages about the Git setup.
 */
public final class GitMessages {
    private GitMessages() {
    }

    public static String gitNotConfigured() {
        return "Git Not Configured";
    }
}
