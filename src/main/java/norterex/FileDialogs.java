/*
 * Creates file and directory choosers. The open and save variants wrap an SWT file dialog with a
 * title from the settings and an optional extension filter. The two FileChooserDialog variants
 * offer a sorted list of directories taken from the repositories of a RepositoryGrouping.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.PathUtils;

public final class FileDialogs
{
	/** A dialog to choose a file to open; without a filter every file is shown. */
	public static FileDialogChooser createOpenDialog(@Nullable final FileExtensionFilter filter, final OpenFileSettings settings, final String buttonText)
	{
		return new FileDialogChooser(SWT.OPEN, settings.getTitle(), filter);
	}

	/** A dialog to choose the file to save to; without a filter every file is shown. */
	public static FileDialogChooser createSaveDialog(@Nullable final FileExtensionFilter filter, final SaveFileSettings settings, final String buttonText)
	{
		return new FileDialogChooser(SWT.SAVE, settings.getTitle(), filter);
	}

	/**
	 * Lists the repository paths themselves and filters the browsed tree with an
	 * ExcludingFileFilter over the given SearchPathFilter; the previous path, if any, becomes the
	 * starting entry in the dialog's own format.
	 */
	public static FileChooserDialog createFilteredDialog(final String title, @Nullable final Path prevPath, final RepositoryGrouping grouping, final String prompt, final SearchPathFilter filter, final DialogParent parent, final Composite context)
	{
		final FileChooserDialog dialog;

		dialog = FileChooserDialog.create(title, true, prompt, parent, (rootPath)->
		{
			return new ExcludingFileFilter(rootPath, true, filter);
		}, context);

		final String startingPath;

		if (prevPath != null)
			startingPath = dialog.getFormatter().format(prevPath);
		else
			startingPath = "";


		final List paths = collectDirectories(grouping, false);

		dialog.getPanel().setPaths(paths, startingPath);

		return dialog;
	}

	/**
	 * Lists the parent directories of the repositories, with an empty starting entry.
	 */
	public static FileChooserDialog createSelectionDialog(final String title, final String prompt,
		final RepositoryGrouping grouping, final DialogParent parent, final Composite context)
	{
		final FileChooserDialog dialog;

		dialog = FileChooserDialog.create(title, true, prompt, parent, context);

		final List paths = collectDirectories(grouping, true);

		dialog.getPanel().setPaths(paths, "");

		return dialog;
	}

	/**
	 * Collects into a set first, so repositories sharing a parent yield that directory once.
	 */
	private static List collectDirectories(final RepositoryGrouping grouping, final boolean parent)
	{
		final Set result;

		result = new HashSet();

		for (final Iterator repositoryIter = grouping.getRepositories().iterator(); repositoryIter.hasNext();)
		{
			Path   repository;
			Path   path;

			repository = ((StoredRepository) repositoryIter.next()).getPath();
			if (parent)
			{
				// A repository at a filesystem root has no parent and is left out.
				path   = repository.getParent();
				if (path == null)
					continue;
			}
			else
				path   = repository;

			result.add(path);
		}

		final List list;

		list = new ArrayList(result.size());

		// Paths are normalized after the set removes duplicates, so two paths differing only
		// before normalization can both appear.
		for (final Iterator pathIter = result.iterator(); pathIter.hasNext();)
			list.add(PathUtils.normalize((Path) pathIter.next()));

		// Sorted with Comparators.PATH_ORDER because the HashSet gives no stable order.
		list.sort(Comparators.PATH_ORDER);

		return list;
	}
}
