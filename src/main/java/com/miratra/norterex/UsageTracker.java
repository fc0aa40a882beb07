/*
 * Records, for each kind of repository, when it was last used, in five timestamps stored under the
 * given settings node. handle receives each used repository key: a model node updates the svn or
 * git time and possibly the review time, a repository graph updates the hg time, and any other key
 * throws. complete stamps the dg time, and the getters read back the stored values.
 */
package com.miratra.norterex;

import norterex.SettingsNode;
import norterex.RepositoryUseListener;
import norterex.PersistentTimestamp;
import norterex.ModelNode;
import norterex.RepositoryGraph;
import norterex.ReviewInfo;
import norterex.ModelRepositoryKey;
import norterex.WrappedException;

public final class UsageTracker implements RepositoryUseListener {
	private final PersistentTimestamp lastSvnUsage;
	private final PersistentTimestamp lastGitUsage;
	private final PersistentTimestamp lastHgUsage;
	private final PersistentTimestamp lastReviewUsage;
	private final PersistentTimestamp lastDgUsage;

	public UsageTracker(SettingsNode config2) {
		this.lastGitUsage = new PersistentTimestamp("lastGitUsage", config2);
		this.lastSvnUsage = new PersistentTimestamp("lastSvnUsage", config2);
		this.lastHgUsage = new PersistentTimestamp("lastHgUsage", config2);
		this.lastReviewUsage = new PersistentTimestamp("lastReviewUsage", config2);
		this.lastDgUsage = new PersistentTimestamp("lastDgUsage", config2);
	}

	@Override
	public void handle(ModelRepositoryKey node) {
		// One clock reading serves every timestamp set by this call.
		long now = System.currentTimeMillis();
		if (node instanceof ModelNode) {
			ModelNode localRepoNode = (ModelNode)node;
			// Any model node that is not svn counts as git usage.
			if (localRepoNode.isSvn()) {
				this.lastSvnUsage.set(now);
			}
			else {
				this.lastGitUsage.set(now);
			}

			ReviewInfo review = localRepoNode.getReview();
			// Stores the review's own timestamp, not now, and keeps the stored value when the
			// repository has no review.
			if (review != null) {
				this.lastReviewUsage.set(review.getTimestamp());
			}
		}
		else {
			// Only a model node or a repository graph is accepted; any other key throws before any
			// timestamp is written.
			if (!(node instanceof RepositoryGraph)) {
				throw new WrappedException();
			}

			this.lastHgUsage.set(now);
		}

	}

	@Override
	public void complete() {
		// Each completion overwrites the dg timestamp with the current time.
		long now = System.currentTimeMillis();
		this.lastDgUsage.set(now);
	}

	public long getLastSvnUsage() {
		// Each getter returns the value currently held by its PersistentTimestamp.
		return this.lastSvnUsage.get();
	}

	public long getLastGitUsage() {
		return this.lastGitUsage.get();
	}

	public long getLastHgUsage() {
		return this.lastHgUsage.get();
	}

	public long getLastReviewUsage() {
		return this.lastReviewUsage.get();
	}

	public long getLastDgUsage() {
		return this.lastDgUsage.get();
	}
}
