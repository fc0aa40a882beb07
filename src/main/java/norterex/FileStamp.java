/*
 * Keeps a file's size and last-modified time so two snapshots can be compared; isSame matches on
 * those two values only and ignores tags.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class FileStamp
{
	private final long size;
	private final long lastModified;
	Set tags;

	public FileStamp(long size, long lastModified)
	{
		this.size = size;
		this.lastModified = lastModified;
	}

	public static boolean isSame(@NotNull FileStamp a, @NotNull FileStamp b)
	{
		return a.size == b.size && a.lastModified == b.lastModified;
	}
}
