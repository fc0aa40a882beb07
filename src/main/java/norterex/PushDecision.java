package norterex;

/**
 * An untyped pair of two values, as returned by the planning and decision methods; callers cast
 * first and second to what they stored.
 */
public class PushDecision extends ControlPair<Object, Object> {

    public PushDecision(Object first, Object second) {
        super(first, second);
    }
}
