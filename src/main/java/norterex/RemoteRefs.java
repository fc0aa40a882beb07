/*
 * Exposes the refs listed from a remote, their commits, and HEAD's branch if one was matched.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface RemoteRefs
{
	Set refNames();
	Map refMap();

	@Nullable
	GitRef headRef();
}
