package norterex;

/**
 * Visits refs one by one until it reports that it is done.
 */
public interface RefVisitor {
    void visitRef(RefEntry ref);

    boolean isDone();
}
