package norterex;

/**
 * The checks and logger of the SVN bridge; the same as Checks, under the name these classes use.
 */
public final class Diagnostics extends Checks {

    private Diagnostics() {
    }
}
