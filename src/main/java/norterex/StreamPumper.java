/*
 * Copies one input stream to one output stream on a pool thread and reports completion by
 * releasing one semaphore permit. Copy and flush failures are kept in error and raised later by
 * checkError on the caller's thread. closeInput lets the waiting thread close the source once
 * pumping is over.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

public final class StreamPumper implements Runnable
{
	private final String name;
	private final OutputStream output;
	private final Semaphore semaphore;
	private final InputStream input;
	/**
	 * Written on the pumping thread; read by checkError after the semaphore wait.
	 */
	private IOException error;

	public StreamPumper(final String name, final InputStream input, final OutputStream output, final Semaphore semaphore)
	{
		this.name      = name;
		this.output    = output;
		this.semaphore = semaphore;
		this.input     = input;
	}

	@Override
	public void run()
	{
		try
		{
			SvnFileUtils.copyStream(this.input, this.output);
		}
		catch (final CommitWalkException e)
		{
			Checks.getLogger().error(e.getMessage(), e);
			error = new IOException(e);
		}
		finally
		{
			// The permit is released after the flush, so a waiter resumes only once the final
			// flush is complete.
			if (this.output != null)
				try
				{
					this.output.flush();
				}
				catch (final IOException e)
				{
					// A copy error takes priority; a flush failure is kept only when the copy
					// succeeded.
					if (error == null)
						error = e;
				}

			if (this.semaphore != null)
				this.semaphore.release();
		}
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	public void checkError() throws CommitWalkException
	{
		if (this.error != null)
			throw CommitWalkException.wrap(this.error);
	}

	/**
	 * IOException from closing is ignored.
	 */
	public void closeInput()
	{
		try
		{
			this.input.close();
		}
		catch (final IOException e)
		{
		}
	}
}
