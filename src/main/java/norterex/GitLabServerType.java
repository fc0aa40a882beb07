package norterex;

/**
 * How the comments of the GitLab provider are shown.
 */
public final class GitLabServerType implements RenderOptions {
    public static final GitLabServerType INSTANCE = new GitLabServerType();

    private GitLabServerType() {
    }
}
