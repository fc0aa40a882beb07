package norterex;

/**
 * Something that another editor's state enables or disables.
 */
@FunctionalInterface
public interface EnablementTarget {

    void setEnabled(boolean enabled);
}
