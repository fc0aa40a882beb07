/*
 * Builds and caches review data for each repository directory and feeds it into the branch tree.
 * prepare passes the feature check, needs a diff range, and then loads the pull requests and a
 * comment index and stores them as a ReviewEntry. Any failed step removes the directory's entry.
 * forRepository, supports, contributeItems and getItemsFor look that entry up by repository path,
 * so they yield data only after a successful prepare. The class also listens for comment changes
 * and forwards each one to its item listeners.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewSupport implements ReviewItemProvider, ReviewPlugin, ObjectChangeListener {

	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.review");
	
	/**
	 * Checked both in prepare and in supports, so turning it off hides support even for
	 * repositories that were prepared earlier.
	 */
	private final ReadyCheck featureFlags;

	/**
	 * Group under which contributeItems files the pull request nodes.
	 */
	private final BranchTreeGroup contributor;
	
	private final ChangeNotifier commentListeners;
	private final ChangeNotifier itemListeners;
	/**
	 * Maps a repository directory (Path) to a ReviewEntry; every access locks the map itself.
	 */
	private final Map sessions;

	public ReviewSupport(@NotNull ReadyCheck featureFlags) {
		this.contributor = new NullHost();
		this.commentListeners = new ChangeNotifier();
		this.itemListeners = new ChangeNotifier();
		this.sessions = new HashMap();
		this.featureFlags = featureFlags;
	}

	@Nullable
	@Override
	public ReviewPlugin forRepository(@NotNull RootedRepository context) {
		synchronized (sessions) {
			// Unlike supports, this does not consult the feature check, so it only reflects
			// whether an entry exists.
			return (sessions.get(context.getPath()) != null) ? this : null;
		}
	}

	@Override
	public boolean prepare(@NotNull RepositoryConfig repoClient, @NotNull LocalGitRepository repoDesc) {
		Path repoDir = repoDesc.getDirectory();
		if (!featureFlags.isReady()) {
			synchronized (sessions) {
				// The entry is removed before returning so a result from an earlier successful
				// prepare does not outlive the disabled feature.
				sessions.remove(repoDir);
			}
			return false;
		}

		DiffRange ctx = DiffUtils.createRange(repoDesc);
		synchronized (sessions) {
			// A null range means the repository cannot be reviewed, so no entry is kept.
			if (ctx == null) {
				sessions.remove(repoDir);
				return false;
			}
		}
		PersonInfo repoUser = repoDesc.getRepoInfo();
		List heads = new ArrayList();
		// The same list is passed for both ref lists, so refs added to either one end up in heads.
		RefLister.listRefs(null, heads, heads, repoDesc.getGitRepo());

		CommentIndex commentIndex = CommentIndex.forRepository(repoDesc);
		CommentLookup viewer = new CommentLookup(commentIndex);

		PullRequestSet state;
		// Loading is the only step that can throw; its failure is logged and treated like a
		// disabled repository.
		try {
			List prList = DiffUtils.loadPullRequests(Collections.emptySet(), null, null, Collections.emptySet(), null, repoDesc);
			state = PullRequestSet.load(prList, repoUser, heads, repoDesc);
		} catch (OperationFailedException e) {
			LOG.error(e.getMessage(), e);
			synchronized (sessions) {
				sessions.remove(repoDir);
			}
			return false;
		}
		
		synchronized (sessions) {
			// Replaces any earlier entry for this directory.
			sessions.put(repoDir, new ReviewEntry(state, viewer));
		}
		return true;
	}

	@Override
	@NotNull
	public List contributeItems(@NotNull RootedRepository context, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads) {
		try {
			ReviewEntry state;
			synchronized (sessions) {
				// The lock is held only for the lookup; building the items happens outside it.
				state = (ReviewEntry)sessions.get(context.getPath());
			}
			if (state == null) {
				return Collections.emptyList();
			}
			return PullRequestReviewProvider.createPullRequests(state.review, heads, state.commentTree, false);
		} finally {
			// In finally, so this object registers as a comment listener even when there is no
			// entry or item creation throws.
			synchronized (commentListeners) {
				commentListeners.add(this);
			}
		}
	}

	@Override
	public void contributeItems(@NotNull RootedRepository context, @NotNull List children, @NotNull RefGroupMap groups) {
		// Besides an entry for the path, supports also requires the feature check to pass.
		if (!supports(context)) {
			return;
		}
		for (Renderable state : (List<Renderable>)children) {
			// Only pull request nodes are grouped; other children are left where they are.
			if (!(state instanceof ReviewPullRequestNode)) {
				continue;
			}
			groups.add(this.contributor, state);
		}
	}

	@Override
	public boolean supports(@NotNull RootedRepository repoId) {
		synchronized (sessions) {
			return featureFlags.isReady() && sessions.get(repoId.getPath()) != null;
		}
	}

	/**
	 * The pull requests of the repository's review, open and closed.
	 */
	@Override
	@NotNull
	public List getItemsFor(@NotNull RootedRepository repository) {
		ReviewEntry state;
		synchronized (sessions) {
			state = (ReviewEntry)sessions.get(repository.getPath());
		}
		if (state == null) {
			return Collections.emptyList();
		}
		// A fresh list on each call, so callers may change it without touching the stored review.
		return new ArrayList(state.review.getPullRequests(true));
	}

	@Override
	public void addCommentListener(ObjectChangeListener callback) {
		synchronized (commentListeners) {
			commentListeners.add(callback);
		}
	}

	@Override
	public void addItemListener(ObjectChangeListener callback) {
		synchronized (itemListeners) {
			itemListeners.add(callback);
		}
	}

	/**
	 * The contributed items show the review comments, so a change of the comments is a change of
	 * the items.
	 */
	@Override
	public void notifyChanged(@Nullable Object changed) {
		itemListeners.fire(changed);
	}
}
