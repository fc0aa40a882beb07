package norterex;

/**
 * The view in which a {@link Visitor} draws entries.
 */
public interface VisitContext {
}
