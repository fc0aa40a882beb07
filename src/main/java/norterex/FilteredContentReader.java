/*
 * Produces a file's content as the output of an external clean filter command. The file on disk is
 * piped to the command's standard input, and the command's standard output goes to a stream
 * consumer. Every getSize or read call starts the command again.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class FilteredContentReader implements ContentReader {

	private final CleanFilterFactory filter;
	private final JdkLogger trace;
	private final RepoPath file;
	private final Path path;
	final List<String> command;

	FilteredContentReader(final CleanFilterFactory cleanFilterFactory, final JdkLogger trace, final RepoPath file, final Path path, final List<String> command) {
		this.filter  = cleanFilterFactory;
		this.trace   = trace;
		this.file    = file;
		this.path    = path;
		this.command = command;
	}

	@Override
	public long getSize() throws IOException, OperationFailedException {
		// A one-element array lets the consumer callback hand the count back to this method.
		final long[] length = new long[]{0};
		runFilter(new LengthMeasuringConsumer(this, length));

		if (trace != null) {
			trace.debug(file + ": createFilteredContentReader:computeLength: length=" + length[0]);
		}
		return length[0];
	}

	@Override
	public Object read(@NotNull final ContentConsumer consumer) throws IOException, OperationFailedException {
		final Object[] res = new Object[1];
		runFilter(new ResultConsumer(this, res, consumer));

		// res[0] stays null when the consumer returned null or threw a GitException that
		// ResultConsumer swallowed; both cases end in a GitException here.
		if (res[0] == null) {
			if (trace != null) {
				trace.debug(file + ": createFilteredContentReader:read: res == null");
			}
			throw new GitException();
		}
		return res[0];
	}

	private void runFilter(final com.miratra.common.io.StreamConsumer reader) throws IOException, OperationFailedException {
		final ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
		try (final InputStream localContent = Files.newInputStream(path)) {
			// The command runs in the repository directory, and stderr is gathered in memory so it
			// can be logged afterwards.
			filter.gitExecutable.execute(command, filter.repoPath, reader::consume, errorOutput, localContent, ProgressMonitor.NONE, ErrorHandling.DEFAULT);
		}

		if (errorOutput.size() > 0) {
			CleanFilterFactory.log.debug(new String(errorOutput.toByteArray(), StandardCharsets.UTF_8));
		}
	}
}
