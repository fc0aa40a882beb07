/*
 * The operation in progress in the working directory, as RepoState.read maps it from the state
 * field.
 */
package norterex;

public enum MergeMode {
    Normal,
    Merging,
    Grafting,
    Rebasing
}
