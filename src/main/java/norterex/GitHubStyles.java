package norterex;

/**
 * Render options of GitHub texts.
 */
public final class GitHubStyles implements RenderOptions {
    public static final GitHubStyles DEFAULT = new GitHubStyles();

    private GitHubStyles() {
    }
}
