/*
 * Outcome of a push: ref updates, pushed refs, messages and output.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PushResult {
	Map refUpdates();

	Set<String> pushedRefs();

	List<String> messages();

	String output();
}
