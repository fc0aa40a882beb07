/*
 * Wraps a process's output stream and turns the end of that stream into a check of the exit code.
 * Each read variant passes its result to checkExitCode, which waits for the process once -1 is
 * seen and throws an IOException for a non-zero exit code. close closes the stream and gives the
 * process a bounded time to finish.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ProcessInputStream extends InputStream
{
	private final InputStream stream;
	private final Process process;
	/**
	 * Stays -1 until a read reaches end of stream and the process has exited.
	 */
	private int exitCode;

	public ProcessInputStream(final InputStream stream, final Process process)
	{
		this.stream = stream;
		this.process = process;
		this.exitCode = -1;
	}

	@Override
	public int read() throws IOException
	{
		final int result = stream.read();
		checkExitCode(result);
		return result;
	}

	@Override
	public int read(final byte[] b) throws IOException
	{
		final int count = stream.read(b);
		checkExitCode(count);
		return count;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException
	{
		final int count = stream.read(b, off, len);
		checkExitCode(count);
		return count;
	}

	/**
	 * skip and available delegate without checking the exit code.
	 */
	@Override
	public long skip(final long n) throws IOException
	{
		return stream.skip(n);
	}

	@Override
	public int available() throws IOException
	{
		return stream.available();
	}

	/**
	 * Waits up to 5 seconds for a still-running process and destroys it if it has not exited by
	 * then.
	 */
	@Override
	public void close() throws IOException
	{
		stream.close();

		try
		{
			if (process.isAlive() && !process.waitFor(5, TimeUnit.SECONDS))
				process.destroy();
		}
		catch (final InterruptedException e)
		{
			throw new IOException(e);
		}
	}

	@Override
	public void mark(final int readLimit)
	{
		stream.mark(readLimit);
	}

	@Override
	public void reset() throws IOException
	{
		stream.reset();
	}

	@Override
	public boolean markSupported()
	{
		return stream.markSupported();
	}

	// At end of stream, waits for the process and fails on a non-zero exit code.
	private void checkExitCode(final int count) throws IOException
	{
		// Only end of stream triggers the wait; a zero or positive count returns immediately.
		if (count < 0)
		{
			try
			{
				exitCode = process.waitFor();
				if (exitCode != 0)
					throw new ProcessExitException(exitCode, "Process finished with non-zero exit code: " + exitCode);
			}
			catch (final InterruptedException e)
			{
				throw new IOException(e);
			}
			catch (final ProcessExitException e)
			{
				// The ProcessExitException thrown just above is caught here and wrapped, so
				// callers see an IOException.
				throw new IOException(e);
			}
		}
	}
}
