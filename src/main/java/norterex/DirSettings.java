package norterex;

/**
 * The settings the working directory state records for a branch; Mercurial's own commands record
 * none, so a root carries this only where another source provides it.
 */
public final class DirSettings {
}
