/*
 * Walks a directory tree and records a FileStamp for each file in the collector's reflogsByRef
 * map, keyed by the file's path relative to root. Directories pass through with CONTINUE. A map
 * entry is replaced only when the new size or modification time differs from the stamp already
 * stored.
 */
package norterex;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class FileStampVisitor extends SimpleFileVisitor
{
	final Path root;
	final ReflogRootCollector cache;

	FileStampVisitor(ReflogRootCollector cache, Path root)
	{
		this.cache = cache;
		this.root = root;
	}

	@Override
	public FileVisitResult preVisitDirectory(final Object dir, final BasicFileAttributes attrs)
	{
		return visitDir((Path) dir, attrs);
	}

	@Override
	public FileVisitResult visitFile(final Object file, final BasicFileAttributes attrs)
	{
		return recordFile((Path) file, attrs);
	}

	public FileVisitResult visitDir(@SuppressWarnings("UnusedParameters") final Path dir, @SuppressWarnings("UnusedParameters") final BasicFileAttributes attrs)
	{
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult recordFile(final Path file, final BasicFileAttributes attrs)
	{
		// Separators are normalised to '/', so a file at refs\heads\main under root on Windows
		// gets the key refs/heads/main on every platform.
		final String key = root.relativize(file).toString().replace(File.separatorChar, '/');
		final FileStamp existing = (FileStamp) cache.reflogsByRef.get(key);
		final FileStamp current = new FileStamp(attrs.size(), attrs.lastModifiedTime().toMillis());
		// An unchanged stamp leaves the existing object in the map, so whatever tags it carries
		// survive the walk.
		if (existing == null || !FileStamp.isSame(current, existing))
		{
			cache.reflogsByRef.put(key, current);
		}
		return FileVisitResult.CONTINUE;
	}
}
