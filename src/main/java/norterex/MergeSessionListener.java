package norterex;

/**
 * Action whose enabled or selected state follows a merge session.
 */
public interface MergeSessionListener {
    void refresh();
}
