/*
 * The kinds of named reference a RevisionRef can carry.
 */
package norterex;

public enum RefType {
    head,
    branch,
    branch_closed,
    tag_global,
    tag_local,
    bookmark
}
