package norterex;

/**
 * Additional help a commit message editor offers while typing, such as completion.
 */
public interface CommitMessageSupport {
}
