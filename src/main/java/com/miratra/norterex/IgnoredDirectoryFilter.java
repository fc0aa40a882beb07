/*
 * Decides whether a directory is left out of file monitoring because ignore rules match it, and on
 * the first match for an owner shows a notice about it. A directory is excluded only when a
 * repository root and ignore rules are both set, its path converts to a repository path, it does
 * not lie under the Git directory, and the rules report it as ignored; every other case returns
 * false.
 */
package com.miratra.norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import norterex.DirectoryExclusionFilter;
import norterex.Icon;
import norterex.IgnoreRules;
import norterex.PathFormatter;
import norterex.RepoPath;
import norterex.LocalGitRepository;

class IgnoredDirectoryFilter implements DirectoryExclusionFilter {

	private final Path repositoryRoot;
	private final IgnoreRules ignoreNode;
	final ExclusionFilter owner;

	protected IgnoredDirectoryFilter(ExclusionFilter owner, Path repositoryRoot, IgnoreRules ignoreNode) {
		this.owner = owner;
		this.repositoryRoot = repositoryRoot;
		this.ignoreNode = ignoreNode;
	}

	@Override
	public boolean isDirectoryExcluded(Path dirPath) {
		ExclusionFilter.log.trace(
				() -> "isDirectoryExcluded " + dirPath
		);
		if (this.repositoryRoot != null && this.ignoreNode != null) {
			RepoPath rootAbs;
			try {
				rootAbs = PathFormatter.toRepoPath(this.repositoryRoot, dirPath);
			} catch (InvalidPathException e) {
				// A path that cannot be made relative to the root is logged and stays monitored.
				ExclusionFilter.log.warn(this.repositoryRoot + ": " + e.getMessage());
				return false;
			}
			if (rootAbs == null) {
				ExclusionFilter.log.trace("... pathAbs == null");
				return false;
			}

			ExclusionFilter.log.trace(
					() -> "... " + rootAbs
			);
			// The Git administrative directory is never excluded here, even if the rules match it.
			if (LocalGitRepository.DOT_GIT.isPrefixOf(rootAbs)) {
				ExclusionFilter.log.trace("... CgRepository.ADMIN.isParentOfOrEqual");
				return false;
			}

			if (!IgnoreRules.isIgnored(rootAbs, true, this.ignoreNode)) {
				ExclusionFilter.log.trace("... !ignored");
				return false;
			}

			// The notice is shown only once per owner
			synchronized (this.owner) {
				// The flag is tested and set under the owner's lock, so two threads matching at
				// once cannot both create a notice.
				if (!this.owner.monitoring) {
					this.owner.monitoring = true;
					new IgnoredDirectoryNotice(this, "fileMonitor.directoriesExcluded", null, "Ignored directories are not monitored", Icon.INFO, null, true, this.owner.gitContext, rootAbs, dirPath).show();
				}
			}

			return true;
		} else {
			ExclusionFilter.log.trace("... repositoryRoot == null || ignoreNode == null");
			return false;
		}
	}
}
