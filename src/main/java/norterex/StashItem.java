package norterex;

/**
 * A comment or task of a pull request review on a Bitbucket Server (Stash).
 */
public interface StashItem {
}
