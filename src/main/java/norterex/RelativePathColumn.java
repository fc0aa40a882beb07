/*
 * Extends the name column to show each entry's path from the FilteredFileModel, followed by the
 * formatted name. Sorting compares paths first and breaks ties by formatted name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RelativePathColumn extends FileNameColumn
{
	private final FilteredFileModel pathModel;

	public RelativePathColumn(@NotNull FilteredFileModel pathModel, @NotNull FormatSettings formats)
	{
		super("Relative Path", formats);
		this.pathModel = pathModel;
	}

	protected void appendPath(@NotNull WorkingTreeEntry descriptor, @NotNull Renderer writer)
	{
		// The path is written first, so the cell reads as path then name, including any rename or
		// duplicate annotation.
		pathModel.appendPath(descriptor, writer);
		writer.append(formatName(descriptor));
	}

	public int compareByPath(@NotNull WorkingTreeEntry descriptor1, @NotNull WorkingTreeEntry descriptor2, boolean ascending)
	{
		int delta = Comparators.compare(pathModel.getPath(descriptor1), pathModel.getPath(descriptor2));
		if (delta == 0) {
			delta = Comparators.compare(formatName(descriptor1), formatName(descriptor2));
		}
		// The direction is applied once to the combined delta, so both keys reverse together when
		// sorting descending.
		return Comparators.compare(delta, ascending);
	}

	/*
	 * Wrappers
	 */

	@Override
	protected void appendPath(@NotNull Object value, @NotNull Renderer writer)
	{
		appendPath((WorkingTreeEntry) value, writer);
	}

	@Override
	public int compare(@NotNull Object obj1, @NotNull Object obj2, boolean ascending)
	{
		return compareByPath((WorkingTreeEntry) obj1, (WorkingTreeEntry) obj2, ascending);
	}
}
