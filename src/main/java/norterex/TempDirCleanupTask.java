/*
 * Shutdown step that first closes the lock file, then removes the shared temp directory through
 * the temp file system.
 */
package norterex;

import java.io.RandomAccessFile;

import com.miratra.q.io.IoUtils;
import com.miratra.q.io.TempFileSystem;

class TempDirCleanupTask extends NamedTask {

	final RandomAccessFile lockFile;

	TempDirCleanupTask(String name, RandomAccessFile lockFile) {
		super(name);
		this.lockFile = lockFile;
	}

	@Override
	protected void run() {
		IoUtils.close(this.lockFile);
		TempFileSystem.cleanup(TempDirectory.tempDirPath, true);
	}
}
