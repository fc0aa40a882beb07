/*
 * Filters a file tree below a root, optionally recursively, by asking a SearchPathFilter about
 * each path.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.common.io.FileRoot;

class ExcludingFileFilter extends FileFilter
{
	final SearchPathFilter filter;

	/**
	 * Accepts a path only when the filter reports it as neither included nor excluded.
	 */
	@Override
	protected boolean accepts(final Path path)
	{
		return !(this.filter.includes(path) || this.filter.excludes(path));
	}

	ExcludingFileFilter(final FileRoot path, final boolean recursive, final SearchPathFilter filter)
	{
		super(path, recursive);
		this.filter = filter;
	}
}
