/*
 * The visitor for the status command's scan. It counts every file and prints a line for each file
 * that is not both clean in the working tree and unchanged in the index. It also queues each
 * reported directory, resolved against the repository root, for the caller's loop to scan later.
 */
package com.miratra.norterex;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.DirectoryEntry;
import norterex.FileEntry;
import norterex.FileFlags;
import norterex.FileStates;
import norterex.IndexEntry;
import norterex.IndexState;
import norterex.RepoPath;
import norterex.ScanMode;
import norterex.TreeVisitor;

class StatusScanVisitor extends TreeVisitor {
	final int[] counter;
	final PrintStream output;
	final List pendingDirectories;
	final Path root;

	StatusScanVisitor(ScanMode mode, int[] counter, PrintStream output, List pendingDirectories, Path root) {
		super(mode);
		this.counter = counter;
		this.output = output;
		this.pendingDirectories = pendingDirectories;
		this.root = root;
	}

	@Override
	public void visitFile(@NotNull FileEntry treeEntry) {
		this.counter[0]++;
		FileFlags flags = treeEntry.getFlags();
		IndexEntry indexEntry = treeEntry.getIndexEntry();
		// A file without an index entry is always printed, even when clean; its index column is
		// then blank.
		if (FileStates.isClean(flags.getType()) && indexEntry != null && indexEntry.getStatus() == IndexState.UNCHANGED) {
			return;
		}

		char typeChar = flags.getType().getCode();
		char indexChar = indexEntry != null ? indexEntry.getStatus().getCode() : ' ';
		// Line layout: two spaces, working-tree code, a space, index code, three spaces, then the
		// path.
		this.output.println("  " + typeChar + " " + indexChar + "   " + treeEntry.getPath());
	}

	@Override
	public void visitDirectory(@NotNull DirectoryEntry dirEntry) {
		this.pendingDirectories.add(RepoPath.resolveIn(this.root, dirEntry.getPath()));
	}
}
