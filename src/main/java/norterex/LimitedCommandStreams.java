/*
 * Hands a git process the two output streams given to the constructor as its standard output and
 * error, and an empty standard input.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

class LimitedCommandStreams implements ProcessStreams {
    private final LimitedOutputStream stdout;
    private final LimitedOutputStream stderr;
    private final GitStatusCommand     owner;


    LimitedCommandStreams(GitStatusCommand owner,
                    LimitedOutputStream gitFullDiffRemLimited_out,
                    LimitedOutputStream gitFullDiffRemLimited_err) {
        this.owner = owner;
        stdout = gitFullDiffRemLimited_out;
        stderr = gitFullDiffRemLimited_err;
    }

    @Override
    public OutputStream stdout() {
        return this.stdout;
    }

    @Override
    public OutputStream stderr() {
        return this.stderr;
    }

    @Override
    public InputStream stdin() {
        // Each call returns a new empty stream, so the process reaches end of input on its first
        // read and never blocks waiting for input.
        return new ByteArrayInputStream(new byte[0]);
    }
}
