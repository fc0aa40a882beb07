package norterex;

/**
 * Settings of a merge tree. A merge root is built for them; no option is read yet.
 */
public final class MergeTreeSettings {
}
