/*
 * Adapts streams for git lfs locks. Stdout goes straight to the caller's stream, and stderr goes
 * into a buffer that the command reads on failure.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class LfsLocksStreams implements ProcessStreams {
	final OutputStream output;
	final ByteArrayOutputStream errors;
	final LfsCommands owner;

	LfsLocksStreams(LfsCommands owner, OutputStream output, ByteArrayOutputStream errors) {
		this.owner = owner;
		this.output = output;
		this.errors = errors;
	}

	@Override
	public OutputStream stdout() {
		return(this.output);
	}

	@Override
	public OutputStream stderr() {
		return(this.errors);
	}

	@Override
	public InputStream stdin() {
		// A new empty stream on each call gives the process an immediate end of input.
		return(new ByteArrayInputStream(new byte[]{}));
	}
}
