package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the result of a push from its output: the refs that were updated (with git's summary),
 * the refs that were rejected and the other messages.
 */
public interface PushResultListener extends PushResult {

    Map getUpdatedRefs();

    Set getRejectedRefs();

    List getMessages();

    /**
     * The push output with any explanation of rejections.
     */
    String getFullMessage();

    String getOutputText();

    @Override
    default Map refUpdates() {
        return getUpdatedRefs();
    }

    @Override
    default Set<String> pushedRefs() {
        final Set<String> names = new LinkedHashSet<>();
        for (Object ref : getUpdatedRefs().keySet()) {
            names.add(String.valueOf(ref));
        }
        return names;
    }

    @Override
    default List<String> messages() {
        return (List<String>) getMessages();
    }

    @Override
    default String output() {
        return getFullMessage();
    }
}
