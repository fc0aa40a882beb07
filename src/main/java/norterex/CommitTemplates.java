package norterex;

/**
 * The commit message templates of the application, shared by all repositories.
 */
public final class CommitTemplates {
}
