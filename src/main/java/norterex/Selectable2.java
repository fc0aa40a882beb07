package norterex;

/**
 * Action whose enabled or selected state follows a merge session.
 */
public interface Selectable2 {
    void refresh();
}
