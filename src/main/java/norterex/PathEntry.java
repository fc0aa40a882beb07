/*
 * A tracked path as components, whose changed flag stays null until the walker computes it.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

class PathEntry
{
	final String[] path;
	ObjectId[] ids;
	FileMode[] modes;
	Boolean changed;

	protected PathEntry(final String[] path)
	{
		this.path = path;
	}
}
