package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Streams for a process whose output goes line by line to a command listener: standard output as
 * output lines, error output as error lines. The process gets an empty input.
 */
public final class ProcessStreamAdapter implements ProcessStreams {

    @NotNull
    private final OutputStream output;
    @NotNull
    private final OutputStream error;

    public ProcessStreamAdapter(@NotNull CommandListener listener) {
        this.output = new LineOutputStream(listener::onOutputLine);
        this.error = new LineOutputStream(listener::onErrorLine);
    }

    @NotNull
    public OutputStream getOutput() {
        return output;
    }

    @NotNull
    public OutputStream getError() {
        return error;
    }

    @NotNull
    public OutputStream getErrorOutput() {
        return error;
    }

    @NotNull
    public InputStream getInput() {
        return InputStream.nullInputStream();
    }

    @NotNull
    public OutputStream stdout() {
        return output;
    }

    @NotNull
    public OutputStream stderr() {
        return error;
    }

    @NotNull
    public InputStream stdin() {
        return InputStream.nullInputStream();
    }

    /**
     * Splits written bytes at line ends (\n, \r or \r\n) and hands each line on; the rest is
     * handed on when the stream is flushed at close.
     */
    private static final class LineOutputStream extends OutputStream {
        private final Consumer<String> lineConsumer;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private boolean lastWasCr;

        LineOutputStream(Consumer<String> lineConsumer) {
            this.lineConsumer = lineConsumer;
        }

        @Override
        public synchronized void write(int b) {
            if (b == '\n') {
                // "\r\n" ends one line, not two
                if (!lastWasCr) {
                    emit();
                }
                lastWasCr = false;
            } else if (b == '\r') {
                emit();
                lastWasCr = true;
            } else {
                buffer.write(b);
                lastWasCr = false;
            }
        }

        @Override
        public synchronized void close() {
            if (buffer.size() > 0) {
                emit();
            }
        }

        private void emit() {
            String line = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            buffer.reset();
            lineConsumer.accept(line);
        }
    }
}
