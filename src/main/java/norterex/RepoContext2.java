package norterex;

/**
 * A review integration that contributes pull request items to the views of repositories.
 */
public interface RepoContext2 {
}
