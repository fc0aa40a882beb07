package norterex;

/**
 * Told when a changed compare option requires the comparison to run again.
 */
public interface RecompareListener {
    void recompare();
}
