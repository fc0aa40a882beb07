package norterex;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** An svnserve on a free local port serving one repository to a single user only (anon-access = none). */
final class SvnServe implements AutoCloseable {

	final String url;
	private final Process process;

	private SvnServe(String url, Process process) {
		this.url = url;
		this.process = process;
	}

	/** Serves the repository at root to user with password; the test is skipped when svnserve is not installed. */
	static SvnServe start(Path root, String user, String password) throws Exception {
		// Skips the test rather than failing it when no PATH entry holds an executable named
		// svnserve.
		assumeTrue(Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(path -> Files.isExecutable(Path.of(path, "svnserve"))), "svnserve is not installed");
		Files.createDirectories(root.resolve("conf"));
		Files.writeString(root.resolve("conf/svnserve.conf"), "[general]\nanon-access = none\nauth-access = write\npassword-db = passwd\n");
		Files.writeString(root.resolve("conf/passwd"), "[users]\n" + user + " = " + password + "\n");
		final int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final Process process = new ProcessBuilder("svnserve", "-d", "--foreground", "-r", root.toString(), "--listen-port", String.valueOf(port), "--listen-host", "127.0.0.1")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls every 100 ms for up to 30 s. If the process has already exited or time runs out,
		// it destroys the process and rethrows the last connect failure.
		final long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return new SvnServe("svn://127.0.0.1:" + port, process);
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					process.destroy();
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
