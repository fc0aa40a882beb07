package norterex;

/**
 * The listeners of a changes view.
 */
public final class ChangeRegistry extends ListenerRegistry {

    public ChangeRegistry() {
        super(null);
    }
}
