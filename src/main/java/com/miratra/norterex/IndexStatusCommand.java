/*
 * Implements two command-line modes: list-index prints each entry of a repository's Git index, and
 * status walks a directory tree and prints the files that are not both clean and unchanged.
 * declareOptions must run before run, which tests the stored option specs. Both modes take an
 * optional directory argument, resolved against the initial directory. Both also need a Git
 * executable from the main settings; without one they print nothing but still report the option as
 * handled.
 */
package com.miratra.norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ExecutableSettings;
import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.jetbrains.annotations.NotNull;

import norterex.CgRepository;
import norterex.EntryMode;
import norterex.GitCommandEnvironment;
import norterex.GitCommandListener;
import norterex.GitRepositoryAccess;
import norterex.IndexReader;
import norterex.PathFormatter;
import norterex.PathScope;
import norterex.PathSet;
import norterex.RepoPath;
import norterex.RepositoryFactory;
import norterex.ScanContext;
import norterex.ScanMode;
import norterex.ScanOptions;
import norterex.StatusScanner;
import norterex.StringPadding;
import norterex.SystemProperties;
import norterex.Timing;

public final class IndexStatusCommand {
	/**
	 * Millisecond-precision format for the modification time of each index entry.
	 */
	private static final DateFormat timestampFormat;
	private OptionSpec listIndexOption;
	private OptionSpec statusOption;

	public void declareOptions(OptionParser optionParser) {
		this.listIndexOption = optionParser.accepts("list-index", "list the files of the Git index of the given directory").withOptionalArg().describedAs("repository-root");
		this.statusOption = optionParser.accepts("status", "shows the Git status of the given directory").withOptionalArg().describedAs("repository-root");
	}

	/**
	 * Returns true when either option was present, so the caller stops there, and false otherwise.
	 * The supplier must yield MainSettings, or the cast throws ClassCastException.
	 */
	public boolean run(OptionSet optionSet, Supplier bvqSupplier, Path initialDir) {
		Path workspace;
		if (optionSet.has(this.listIndexOption)) {
			Path file = resolveOptionPath(this.listIndexOption, optionSet, initialDir);
			// The variable named workspace holds the Git executable path, which becomes the root
			// path of the repository factory.
			workspace = ((MainSettings)bvqSupplier.get()).gitExecutableSetting().getExecutable();
			if (workspace != null) {
				listIndex(file, workspace);
			}

			return true;
		} else if (optionSet.has(this.statusOption)) {
			Path file = resolveOptionPath(this.statusOption, optionSet, initialDir);
			workspace = ((MainSettings)bvqSupplier.get()).gitExecutableSetting().getExecutable();
			if (workspace != null) {
				scanForStatus(file, System.out, workspace);
			}

			return true;
		} else {
			return false;
		}
	}

	@NotNull
	private Path resolveOptionPath(@NotNull OptionSpec optionSpec, OptionSet optionSet, Path fallbackDir) {
		String path = (String)optionSet.valueOf(optionSpec);
		if (path == null) {
			if (fallbackDir == null) {
				System.err.println("expected directory after the " + optionSpec.toString() + " command");
				System.exit(-1);
			}

			return fallbackDir;
		} else {
			return this.resolvePath(path, fallbackDir);
		}
	}

	@NotNull
	private Path resolvePath(@NotNull String path, Path fallbackDir) {
		Path resolved = PathUtils.parse(path);
		if (resolved == null) {
			System.err.println("Path '" + path + "' is invalid");
			System.exit(-1);
		}

		// Absolute paths are returned as parsed, and so is any path when there is no fallback; a
		// relative path such as sub/repo is resolved against the fallback directory.
		if (resolved.isAbsolute() || fallbackDir == null) {
			return resolved;
		} else {
			resolved = PathUtils.resolve(fallbackDir, path);
			return resolved;
		}
	}

	private static void printIndexEntries(GitRepositoryAccess repository, PrintStream printStream) {
		// Querying the repository adds a blob-size column. The system property
		// listIndex.queryRepository, true by default, controls it.
		boolean queryRepository = SystemProperties.getBoolean("listIndex.queryRepository", true);
		IndexReader.readEntries(repository.getIndexFilePath(), (bytes, length, objectId, conflicted,
										mode, assumeValid, unmerged, skipWorktree,
										intentToAdd, fileMode, ctime, mtime,
										dev, ino) -> {
			StringBuilder line = new StringBuilder();
			line.append(fileMode);
			line.append("  ");
			line.append(objectId.toHexString());
			if (queryRepository) {
				line.append("  ");
				// Gitlink entries point at a submodule commit rather than a blob here, so their
				// size column is left blank at the same width.
				if (fileMode != EntryMode.GITLINK) {
					GitRepositoryAccess.readBlob(repository, objectId, objectStream -> {
						// The whole blob is read only to count its bytes, and the count is padded
						// to a 12-character column.
						byte[] contentBytes = IoUtils.readAll(objectStream);
						line.append(StringPadding.padAt(String.valueOf(contentBytes.length), 12, 0, ' '));
						return null;
					});
				} else {
					line.append(StringPadding.padAt("", 12, 0, ' '));
				}
			}
			line.append("  ");
			line.append(mode.getLabel());
			line.append("  ");
			line.append(StringPadding.padAt(String.valueOf(length), 12, 0, ' '));
			line.append("  ");
			line.append(timestampFormat.format(Long.valueOf(mtime)));
			line.append("  ");
			// One-character flag columns, blank when unset: V assume-valid, A intent-to-add, S
			// skip-worktree, ! conflicted, U unmerged.
			line.append(assumeValid ? "V" : " ");
			line.append(intentToAdd ? "A" : " ");
			line.append(skipWorktree ? "S" : " ");
			line.append(conflicted ? "!" : " ");
			line.append(unmerged ? "U" : " ");
			line.append("  ");
			// The entry's path bytes are decoded as UTF-8 and end the line.
			line.append(new String(bytes, StandardCharsets.UTF_8));
			printStream.println(line.toString());
			return true;

		}, true);
	}

	private static void listIndex(Path repoPath, Path rootPath) {
		// The factory is rooted at the Git executable path, and repoPath selects the repository to
		// open.
		CgRepository repository = new RepositoryFactory(rootPath).open(repoPath);
		GitRepositoryAccess repositoryAccess = repository.getIndexEntries();
		printIndexEntries(repositoryAccess, System.out);
	}

	/**
	 * Each queued directory is opened as a repository, scanned from its own repository path, and
	 * timed on its own; the timings are also summed for a final total.
	 */
	private static void scanForStatus(Path startPath, PrintStream printStream, Path rootPath) {
		RepositoryFactory factory = new RepositoryFactory(rootPath);
		CgGitExecutable gitExecutable = new CgGitExecutable(rootPath, Collections.emptyMap(), GitCommandEnvironment.INSTANCE, GitCommandListener.INSTANCE, ExecutableSettings.DEFAULT);
		List<Path> paths = new ArrayList<>();
		paths.add(startPath);
		long totalScanTime = 0L;
		int totalFiles = 0;
		boolean hasScanned = false;

		// Subdirectories reported by the visitor are appended to the queue and scanned in turn
		while (!paths.isEmpty()) {
			// Taking from the front makes the walk breadth-first.
			Path currentPath = paths.remove(0);
			long startTime = Timing.now();
			CgRepository repository = factory.open(currentPath);
			// A directory inside the working tree is scanned with the paths of its repository.
			RepoPath directory = PathFormatter.toRepoPath(repository.getDirectory(), currentPath);
			StatusScanner tree = StatusScanner.create(PathSet.of(directory, PathScope.ALL), new ScanContext(repository, gitExecutable, ScanOptions.DEFAULT));
			String title = "Scanning " + currentPath;
			// A rule of dashes as long as the title precedes it.
			printStream.println(StringPadding.padRight("", title.length(), '-'));
			printStream.println(title);
			// A one-element array lets the visitor raise the count that this loop reads after the
			// visit.
			int[] fileCounter = new int[]{0};
			tree.visit(directory, new StatusScanVisitor(ScanMode.FULL, fileCounter, printStream, paths, repository.getDirectory()));
			long elapsed = Timing.now() - startTime;
			totalScanTime += elapsed;
			printStream.println("Scanning of " + fileCounter[0] + " files took " + elapsed + "ms.");
			totalFiles += fileCounter[0];
			// Becomes true once a scan leaves directories queued, so the overall summary appears
			// only when more than one directory was scanned. A single scan has already printed its
			// own totals.
			hasScanned |= !paths.isEmpty();
		}

		if (hasScanned) {
			printStream.println("Overall scanning of " + totalFiles + " files took " + totalScanTime + "ms.");
		}

	}

	static {
		timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	}
}
