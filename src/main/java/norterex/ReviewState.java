/*
 * Holds one review's diff range, pull request set, pending items, sources, comment map and render
 * options, plus a growing set of commit ids registered as listeners. The collections passed in are
 * kept by reference. So the read-only views from getSources and getPendingItems still reflect
 * changes made through the original objects, whereas getListeners returns a snapshot. Only the
 * listener set is accessed under this object's lock.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ReviewState extends BasePullRequestModel {
	
	private final DiffRange context;
	private final PullRequestSet state;
	private final Set pendingItems;
	private final Map sources;
	private final KeyedListMap keyedMap;
	private final RenderOptions settings;
	
	/**
	 * Guarded by this object's monitor; both methods that touch it are synchronized.
	 */
	private final Set listeners = new HashSet();

	public ReviewState(@NotNull DiffRange context, @NotNull PullRequestSet state, @NotNull Set pendingItems, @NotNull Map sources, @NotNull KeyedListMap keyedMap, @NotNull RenderOptions settings) {
		this.context = context;
		this.state = state;
		this.pendingItems = pendingItems;
		this.sources = sources;
		this.keyedMap = keyedMap;
		this.settings = settings;
	}

	@NotNull
	public PullRequestSet getState() {
		return state;
	}
	
	@NotNull
	public Map getSources() {
		return Collections.unmodifiableMap(sources);
	}
	
	@NotNull
	public KeyedListMap getKeyedMap() {
		return keyedMap;
	}
	
	@NotNull
	public RenderOptions getSettings() {
		return settings;
	}

	public synchronized void addListener(@NotNull CommitId destId) {
		// A HashSet ignores an id that is already present, so registering twice has no extra
		// effect.
		listeners.add(destId);
	}

	@NotNull
	public Set getPendingItems() {
		return Collections.unmodifiableSet(pendingItems);
	}

	@NotNull
	public synchronized Set getListeners() {
		// The view wraps a copy taken under the lock, so later reads do not touch the live
		// set.
		return Collections.unmodifiableSet(new HashSet(listeners));
	}
}
