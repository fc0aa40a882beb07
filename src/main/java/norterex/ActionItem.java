package norterex;

/**
 * A ref-like item that actions and graph filters work on: a branch, bookmark, commit or special
 * node, known by a URI such as "branch://main". Implementations give getName or getShortName.
 */
public interface ActionItem {

    default String getName() {
        return getShortName();
    }

    default String getShortName() {
        return getName();
    }

    /**
     * Identifies the item; items with equal URIs are the same item.
     */
    default String getUri() {
        return getName();
    }

    default String getDescription() {
        return getName();
    }
}
