/*
 * Output callback that copies a process's standard output into the caller's stream; RevisionFiles
 * uses it to write a file's content at a revision.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.IoUtils;

import lombok.SneakyThrows;

class CatStreamHandler implements CommandExecutor.OutputCallback {

	final OutputStream out;
	final RevisionFiles command;

	CatStreamHandler(RevisionFiles command1, OutputStream out1) {
		command = command1;
		out = out1;
	}

	@Override
	@SneakyThrows
	public Object process(@NotNull InputStream processOut, @NotNull InputStream processErr) {
		try {
			IoUtils.copy(processOut, out);
			return this;
		} catch (IOException e) {
			// @SneakyThrows lets this checked exception escape even though process declares no
			// exceptions.
			throw new OperationFailedException(e);
		}
	}

}
