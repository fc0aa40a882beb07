/*
 * Filters the file list by the current filter text, wiring a FileViewFilter and a FileFilterState
 * to one ViewOptions built from a new preference store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FilteredFileModel extends FilterModel
{
	public static FilteredFileModel create(CommitViewOptions commitSelection)
	{
		return new FilteredFileModel(new ViewOptions(PreferenceStoreFactory.create()), commitSelection);
	}

	/*
	 * Construction
	 */

	private FilteredFileModel(ViewOptions settings, CommitViewOptions commitSelection)
	{
		// The same settings object serves as the model's options and two of the filter's
		// arguments, so model and filter read one set of options.
		super(settings, new FileViewFilter(settings, commitSelection, settings));
		filterState = new FileFilterState(settings);
	}

	private final FileFilterState filterState;

	/** The view options of the filter, which follow the stored file filter. */
	@NotNull
	public FileFilterState getFilterState()
	{
		return filterState;
	}

	protected boolean accepts(@NotNull FileEntry entry)
	{
		return FileFilters.matches(entry.getFile(), filterText, true);
	}

	/*
	 * Wrapper methods
	 */

	@Override
	protected boolean accepts(@NotNull RepositoryEntryView context)
	{
		// Rows must be FileEntry instances, or the cast throws ClassCastException.
		return accepts((FileEntry) context);
	}
}
