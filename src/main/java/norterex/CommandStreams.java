package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a process the supplied in-memory buffers for stdout and stderr and an empty stdin, so its
 * output can be read back after it ends.
 */
class CommandStreams implements ProcessStreams {

	final ByteArrayOutputStream out, err;
	final StatusCommand command;

	CommandStreams(StatusCommand command, ByteArrayOutputStream out, ByteArrayOutputStream err) {
		this.command = command;
		this.out = out;
		this.err = err;
	}

	@Override
	public OutputStream stdout() {
		return out;
	}

	@Override
	public OutputStream stderr() {
		return err;
	}

	@Override
	public InputStream stdin() {
		// A new empty stream on each call means the process sees end of input at once.
		return new ByteArrayInputStream(new byte[0]);
	}
}
