/*
 * Collects written bytes in a fixed one-megabyte array and sends every byte past that limit to a
 * temporary file. size counts all bytes written to both places. Reading back goes through
 * newInputStream, which picks the array or the file by size; dispose drops the array, closes the
 * file stream and deletes the file.
 */
package norterex;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

/**
 * Keeps the first megabyte of written data in memory and spills everything beyond it into a temporary file.
 */
public class MemoryBuffer extends OutputStream
{
	/**
	 * One mebibyte, 1,048,576 bytes; the array is allocated at this full size up front.
	 */
	private static final int MAX_MEMORY_SIZE = 1024 * 1024;

	private OutputStream fileStream;
	/**
	 * Created lazily on the first byte that does not fit in memory.
	 */
	File tempFile;

	byte[] memory;
	long size;

	public MemoryBuffer()
	{
		this.memory = new byte[MAX_MEMORY_SIZE];
		this.size = 0;
		this.tempFile = null;
		this.fileStream = null;
	}

	@Override
	public void write(final int b) throws IOException
	{
		write(new byte[] {(byte) (b & 0xFF)}, 0, 1);
	}

	/**
	 * Fills the remaining memory first and sends the rest to the file; with size 1,048,000, a
	 * 1,000 byte write puts 576 bytes in memory and 424 in the file, leaving size 1,049,000.
	 */
	@Override
	public void write(final byte[] bytes, int offset, int length) throws IOException
	{
		if (length == 0)
			return;

		int byteCount = Math.min(getMemoryRemaining(), length);
		length -= byteCount;

		writeToMemory(bytes, offset, byteCount);
		offset += byteCount;

		writeToFile(bytes, offset, length);
	}

	@Override
	public void close()
	{
		SvnFileUtils.closeQuietly(fileStream);
		fileStream = null;
	}

	/**
	 * The returned array is the full-length internal buffer, not a copy trimmed to size.
	 */
	@NotNull
	public byte[] toByteArray()
	{
		Checks.require(isInMemory(), "This method should be only called if all the data is in the memory");
		checkNotDisposed();

		return memory;
	}

	public long getSize()
	{
		return size;
	}

	/**
	 * Equal to the limit still counts as in memory, since every byte fits in the array.
	 */
	public boolean isInMemory()
	{
		return size <= MAX_MEMORY_SIZE;
	}

	/**
	 * In memory, the stream covers exactly the first size bytes; otherwise BufferInputStream reads
	 * from this buffer and is told whether to delete its data.
	 */
	@NotNull
	public InputStream newInputStream(final boolean delete)
	{
		checkNotDisposed();

		if (isInMemory())
			return new ByteArrayInputStream(memory, 0, (int) size);
		else
			return new BufferInputStream(this, delete);
	}

	/**
	 * Memory is released first, so checkNotDisposed fails for any later read.
	 */
	public void dispose()
	{
		releaseMemory();
		closeUnchecked();
		deleteTempFile();
	}

	private void writeToMemory(final byte[] bytes, final int offset, final int length)
	{
		if (length == 0)
			return;

		// Uses size as the array offset, which is valid only while size is below the limit; write
		// ensures that by passing zero here once memory is full.
		System.arraycopy(bytes, offset, memory, (int) size, length);
		size += length;
	}

	private int getMemoryRemaining()
	{
		if (size < MAX_MEMORY_SIZE)
			return (int) (MAX_MEMORY_SIZE - size);
		else
			return 0;
	}

	private void writeToFile(final byte[] bytes, final int offset, final int length) throws IOException
	{
		if (length == 0)
			return;

		writeTo(getOrCreateFileStream(), bytes, offset, length);
	}

	private void writeTo(@NotNull final OutputStream outputStream, final byte[] bytes, final int offset, final int length) throws IOException
	{
		outputStream.write(bytes, offset, length);
		size += length;
	}

	@NotNull
	private OutputStream getOrCreateFileStream() throws IOException
	{
		if (fileStream == null)
		{
			final File file = getOrCreateTempFile();
			fileStream = new BufferedOutputStream(new FileOutputStream(file));
		}
		return fileStream;
	}

	@NotNull
	private File getOrCreateTempFile() throws IOException
	{
		if (tempFile == null)
			tempFile = createTempFile();
		return tempFile;
	}

	@NotNull
	private File createTempFile() throws IOException
	{
		try
		{
			return SvnFileUtils.createTempFile();
		}
		catch (final CommitWalkException e)
		{
			throw new IOException("Unable to a create temp file: " + e.getMessage(), e);
		}
	}

	private void closeUnchecked()
	{
		close();
	}

	private void deleteTempFile()
	{
		if (tempFile != null)
		{
			SvnFileUtils.deleteFile(tempFile);
			tempFile = null;
		}
	}

	/**
	 * Lombok's SneakyThrows lets this throw the checked CommitWalkException without declaring it.
	 */
	@SneakyThrows
	private void checkNotDisposed()
	{
		if (isDisposed())
		{
			throw new CommitWalkException("Buffer is already disposed, the data is not available anymore");
		}
	}

	private boolean isDisposed()
	{
		return memory == null;
	}

	private void releaseMemory()
	{
		memory = null;
	}
}
