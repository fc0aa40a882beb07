/*
 * Feeds a caller-supplied stream to git hash-object over stdin and captures stdout and stderr in
 * memory. The printed object id is turned into a CommitId, and a non-zero exit raises a
 * GitCommandException that carries stderr.
 */
package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the object id of content read from stdin, optionally writing it as a blob.
 */
public class HashObjectCommand extends RepositoryGitCommand {

	public HashObjectCommand(@NotNull RootedRepository repository, @NotNull GitExecutable executable) {
		super(repository, executable);
	}

	public CommitId hashObject(@Nullable RepoPath repoPath, InputStream stdIn, boolean noFilters, boolean write) throws OperationFailedException {
		// Exactly one of repoPath and noFilters must be set. A path applies the filters configured
		// for that path, while noFilters hashes the raw bytes.
		Assertions.assertTrue((repoPath != null) ^ noFilters);
		final List args= new ArrayList();
		args.add("--stdin");
		if ( noFilters ) {
			args.add("--no-filters");
		} else {
			args.add("--path");
			// Separators are changed to forward slashes, so dir\a.txt on Windows becomes
			// dir/a.txt.
			args.add(Assertions.check(repoPath).getNativePath().replace(File.separatorChar, '/'));
		}
		if ( write ) {
			args.add("-w"); // State that the hashed object becomes a part of the repository.
		}
		ByteArrayOutputStream out= new ByteArrayOutputStream();
		ByteArrayOutputStream err= new ByteArrayOutputStream();
		ProcessStreams stream= new HashObjectStreams(this, out, err, stdIn);
		int exitCode= run("hash-object", args, stream, null, ErrorHandling.DEFAULT);
		if ( exitCode != 0 ) {
			// Stderr is decoded with the platform default charset.
			throw new GitCommandException("hash-object failed", new String(err.toByteArray()));
		}
		// Trimming removes the newline that git prints after the id before the id is parsed.
		String shaStr= new String(out.toByteArray()).trim();
		return ShaUtils.parseShaChecked(shaStr);
	}

}
