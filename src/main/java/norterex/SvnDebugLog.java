/*
 * setup installs the default SVNKit log: either the given log itself or a ConnectionLog that hands
 * every message call on to that log. The ConnectionLog also wraps the streams SVNKit asks it to
 * log. Only NETWORK streams are wrapped: what is sent is written to the real stream first and then
 * copied, and what is received is copied after it is read. One print stream takes the copies of
 * every stream the installed log wraps, so bytes of both directions end up in it in the order they
 * pass.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.util.ISVNDebugLog;
import org.tmatesoft.svn.util.SVNDebugLog;
import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

/**
 * Installs SVNKit's debug log. With a connection log stream, the bytes SVNKit sends and receives
 * over the network are copied into it as well.
 */
public final class SvnDebugLog {

    private SvnDebugLog() {
    }

    public static void setup(@NotNull ISVNDebugLog log, @Nullable PrintStream connectionLog) {
        // With a null connection log the given log is installed unwrapped, so no network bytes are
        // copied anywhere.
        SVNDebugLog.setDefaultLog(connectionLog == null ? log : new ConnectionLog(log, connectionLog));
    }

    private static final class ConnectionLog extends SVNDebugLogAdapter {
        private final ISVNDebugLog log;
        private final PrintStream out;

        ConnectionLog(ISVNDebugLog log, PrintStream out) {
            this.log = log;
            this.out = out;
        }

        /**
         * The three message calls pass straight through, so wrapping changes nothing about what
         * the given log records.
         */
        @Override
        public void log(SVNLogType logType, Throwable th, Level logLevel) {
            log.log(logType, th, logLevel);
        }

        @Override
        public void log(SVNLogType logType, String message, Level logLevel) {
            log.log(logType, message, logLevel);
        }

        @Override
        public void log(SVNLogType logType, String message, byte[] data) {
            log.log(logType, message, data);
        }

        @Override
        public OutputStream createLogStream(SVNLogType logType, OutputStream stream) {
            // Any other log type gets back the very stream it passed in, with no copying.
            if (logType != SVNLogType.NETWORK) {
                return stream;
            }
            return new FilterOutputStream(stream) {
                @Override
                public void write(int b) throws IOException {
                    // super.out is the wrapped network stream; the outer print stream is shadowed
                    // here and needs the qualified form.
                    super.out.write(b);
                    ConnectionLog.this.out.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // The copy happens only after the real write returns, so a failed send is not
                    // logged as sent.
                    super.out.write(b, off, len);
                    ConnectionLog.this.out.write(b, off, len);
                }
            };
        }

        @Override
        public InputStream createLogStream(SVNLogType logType, InputStream stream) {
            if (logType != SVNLogType.NETWORK) {
                return stream;
            }
            return new FilterInputStream(stream) {
                @Override
                public int read() throws IOException {
                    // Inside FilterInputStream, out is not shadowed, so it names the print stream;
                    // the end-of-stream value -1 is not copied.
                    int b = super.read();
                    if (b >= 0) {
                        out.write(b);
                    }
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int count = super.read(b, off, len);
                    // Only the bytes actually read are copied; a count of -1 or 0 copies nothing.
                    if (count > 0) {
                        out.write(b, off, count);
                    }
                    return count;
                }
            };
        }

        @Override
        public void flushStream(Object stream) {
            // Only the copy is flushed; the stream argument is ignored.
            out.flush();
        }
    }
}
