/*
 * Reads a local file's bytes for a content consumer. getSize asks PathUtils for the file's size,
 * and read opens a buffered stream on the path, passes it to the consumer and returns whatever the
 * consumer returns.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;

class FileContentReader implements ContentReader
{
	private final Path path;

	public FileContentReader(Path _path)
	{
		path = _path;
	}

	@Override
	public long getSize()
	{
		return PathUtils.getFileSize(path);
	}

	@Override
	public Object read(@NotNull ContentConsumer consumer) throws IOException, OperationFailedException
	{
		// The stream is closed even if the consumer throws.
		try (InputStream in = new BufferedInputStream(Files.newInputStream(path))) {
			return consumer.consume(in);
		}
	}
}
