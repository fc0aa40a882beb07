/*
 * Extends the branch tree view with queries over its current selection and with actions that act
 * on it. buildSelectionState sorts the tree's items and selected groups into lists and flags, and
 * getStatus summarizes the selected snapshot's branches. The two schedule methods wrap actions
 * that read a fresh selection state from a supplier each time they run. reportObsoleteBranches
 * narrows the tree to local branch groups. The selection queries cast the selected item to
 * BranchSnapshot, so any selected item must be one.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BranchViewBase extends BranchView {
	private final BranchTreeProvider model;

	protected BranchViewBase(@NotNull BranchTreeProvider model, @NotNull BranchViewModel viewContext, @Nullable ListenerHub listenerHub, @NotNull ColorProvider colorProvider) {
		super(model, viewContext, listenerHub, colorProvider);
		this.model = model;
	}

	/**
	 * Once the base control exists, a ForwardingListener is added so link keys set on a tree node
	 * reach that node's content.
	 */
	public @Override Control createControl(@NotNull Composite parent) {
		Control result = super.createControl(parent);
		addPart(new ForwardingListener(this));
		return result;
	}

	/**
	 * The obsolete-branches action is registered before the base class registers its own actions.
	 */
	public @Override void load(BiConsumer<Action, ActionBase> consumer, ActionMap perspective) {
		consumer.accept(CommandIds.branchesSelectObsolete, new ObsoleteBranchesAction(this));
		super.load(consumer, perspective);
	}

	public final void clearFilter() {
		applyFilter((RefListFilter)null);
		setBusy(false);
	}

	/**
	 * With nothing selected, only the flat flag reaches the result. With forceAll false every list
	 * stays empty and every flag false, so only the repository, the context and the snapshot's own
	 * branches are filled in.
	 */
	public final BranchSelectionState buildSelectionState(boolean forceAll, boolean flat) {
		BranchSnapshot selectedItem2 = (BranchSnapshot)getSelectedItem();
		if (selectedItem2 == null) {
			return BranchSelectionState.of(flat);
		} else {
			BranchStatus options = selectedItem2.getStatus();
			List branches = new ArrayList();
			List tags = new ArrayList();
			List commits = new ArrayList();
			List stashes = new ArrayList();
			List renderables = new ArrayList();
			List otherRefs = new ArrayList();
			List localBranchNames = new ArrayList();
			boolean headTarget = false;
			boolean localBranch = false;
			boolean tagTarget = false;
			boolean stashTarget = false;
			boolean featureTarget = false;
			boolean hotfixTarget = false;
			boolean releaseTarget = false;
			boolean supportTarget = false;
			if (forceAll) {
				Iterator itemIterator = this.getItems().iterator();

				scan:
				while (true) {
					while (true) {
						if (!itemIterator.hasNext()) {
							break scan;
						}

						// Every tree item must be a BranchTreeRef or this cast throws; items of
						// none of the four kinds below are skipped.
						BranchTreeRef nextItem = (BranchTreeRef)itemIterator.next();
						if (nextItem instanceof GitBranchNode) {
							GitBranchNode branchNode = (GitBranchNode)nextItem;
							BranchStatus options2 = branchNode.getOptions();
							// Outside flat mode only branches matching the selection's status count.
							if (!flat && !BranchStatus.matches(options, options2)) {
								// This break leaves only the inner loop, and the outer loop
								// re-enters it at once, so the node is skipped; the scan ends only
								// through break scan once the iterator runs out.
								break;
							}

							GitRef branchRef = branchNode.getRef();
							// HEAD is not listed and only sets headTarget; branches and remote
							// branches share one list, tags get their own, and any other ref goes
							// to otherRefs.
							if (branchRef.equals(GitRef.HEAD)) {
								headTarget = true;
							} else if (branchRef.isBranchOrRemote()) {
								branches.add(branchNode);
							} else if (branchRef.isTag()) {
								tags.add(branchNode);
							} else {
								otherRefs.add(branchNode);
							}
						} else if (nextItem instanceof CommitData) {
							commits.add((CommitData)nextItem);
						} else if (nextItem instanceof StashData) {
							stashes.add((StashData)nextItem);
						} else if (nextItem instanceof Renderable) {
							renderables.add((Renderable)nextItem);
						}
					}
				}
			}

			Iterator selectionIterator;
			BranchTreeGroup alt;
			if (forceAll) {
				selectionIterator = this.getSelection().iterator();

				while (selectionIterator.hasNext()) {
					// Every selected element must be a BranchTreeGroup or the cast throws.
					// Category names are compared exactly, so selecting the "Tags" group sets
					// tagTarget, while a group whose name is not one of these seven sets nothing.
					alt = (BranchTreeGroup)selectionIterator.next();
					if (alt instanceof BranchCategory) {
						String name = ((BranchCategory)alt).getName();
						if (Objects.equals(name, "Local Branches")) {
							localBranch = true;
						} else if (Objects.equals(name, "Tags")) {
							tagTarget = true;
						} else if (Objects.equals(name, "Stashes")) {
							stashTarget = true;
						} else if (Objects.equals(name, "Features")) {
							featureTarget = true;
						} else if (Objects.equals(name, "Hotfixes")) {
							hotfixTarget = true;
						} else if (Objects.equals(name, "Releases")) {
							releaseTarget = true;
						} else if (Objects.equals(name, "Supports")) {
							supportTarget = true;
						}
					} else if (alt instanceof LocalBranchNode) {
						localBranchNames.add(((LocalBranchNode)alt).getValue());
					}
				}
			}

			return new BranchSelectionState(selectedItem2.getRepository(), branches, this.createContext(selectedItem2), new BranchList(selectedItem2.getBranches()), tags, commits, localBranchNames, stashes, renderables, otherRefs, headTarget, localBranch, tagTarget, stashTarget, featureTarget, hotfixTarget, releaseTarget, supportTarget, flat);
		}
	}

	/**
	 * A context is created even when nothing is selected; createContext then receives null.
	 */
	public final SelectionContext getSelectionContext() {
		return this.createContext((BranchSnapshot)this.getSelectedItem());
	}

	public final StatusSummary getStatus() {
		BranchSnapshot selectedItem2 = (BranchSnapshot)this.getSelectedItem();
		if (selectedItem2 == null) {
			return StatusSummary.EMPTY;
		} else {
			GitBranchNode headTarget = null;
			boolean branchTarget = false;

			GitBranchNode branch;
			// The update clause runs after the body, so each branch's isBranch result is ORed in
			// after its head check; branchTarget turns true once any ref is a branch, and if
			// several branches are head, the last one wins.
			for(Iterator branchIterator = selectedItem2.getBranches().iterator(); branchIterator.hasNext(); branchTarget |= branch.getRef().isBranch()) {
				branch = (GitBranchNode)branchIterator.next();
				if (branch.isHead()) {
					headTarget = branch;
				}
			}

			// The first flag is true when the snapshot has at least one branch.
			return new StatusSummary(selectedItem2.getBranches().size() > 0, branchTarget, selectedItem2.getRemoteBranches(), selectedItem2.getTags(), headTarget);
		}
	}

	/**
	 * Adds a section that runs the head action when a stash is selected, otherwise the target action
	 * for a selected branch or tag; it reports whether an action actually ran.
	 */
	public final void scheduleSelectionAction(@NotNull final Action headAction, @NotNull final Action targetAction, @NotNull final ActionMap context, @NotNull final Supplier resultSupplier) {
		this.addSection(new Section() {
			public boolean execute() {
				// The supplier is read each time the section executes, not when it is scheduled,
				// and it must yield a BranchSelectionState.
				BranchSelectionState selection = (BranchSelectionState)resultSupplier.get();
				if (selection.isEmpty()) {
					return false;
				} else {
					ActionBase action = null;
					if (selection.getHeadTarget() != null) {
						action = context.getAction(headAction);
					} else if (selection.hasTargetBranch() || selection.hasTargetTag()) {
						action = context.getAction(targetAction);
					}

					// A missing or disabled action makes the section report false, as if nothing
					// ran.
					if (action != null && action.isEnabled()) {
						action.run();
						return true;
					} else {
						return false;
					}
				}
			}
		});
	}

	public final void scheduleTriAction(@NotNull Action selected, @NotNull Action actionId, @NotNull Action activeAction, @NotNull ActionMap actionContext, @NotNull Supplier context) {
		// The arguments become the primary, secondary and tertiary actions in that order; the
		// supplier is read only when the action executes.
		this.addItem(new DeferredSelectionAction(this, context, actionContext, selected, actionId, activeAction));
	}

	public final Set getTagNames() {
		// A LinkedHashSet keeps the first-seen order of the checked refs and drops repeated names.
		Set names = new LinkedHashSet();
		Iterator refIterator = this.getCheckedRefs().iterator();

		while(refIterator.hasNext()) {
			// Every checked ref must be a BranchTreeGroup; only local branch nodes add their
			// names, and any other kind is left out.
			BranchTreeGroup result = (BranchTreeGroup)refIterator.next();
			if (result instanceof LocalBranchNode) {
				names.add(result.getName());
			}
		}

		return names;
	}

	/**
	 * Selects and reveals the item named name under the top-level group category (e.g. "Stashes");
	 * check also ticks the group.
	 */
	public final void select(@NotNull String category, @NotNull String name, boolean check) {
		controller.selectBranch(category, name, check, NoOp.INSTANCE);
	}

	/**
	 * The top-level groups of the tree ("Local Branches", "Tags", ...).
	 */
	public final Set getBranchGroups() {
		return controller.getBranches();
	}

	public final @Nullable BranchSnapshot getSnapshot() {
		return (BranchSnapshot)this.getSelectedItem();
	}

	private SelectionContext createContext(@Nullable BranchSnapshot selected) {
		return new DefaultSelectionContext(this, selected);
	}

	void reportObsoleteBranches() {
		// Category nodes pass only for the five local branch groups, so the tags and stashes
		// groups are hidden; every non-category node passes.
		Predicate visibilityFilter = (target) -> {
			if (target instanceof BranchCategory) {
				String name = ((BranchTreeGroup)target).getName();
				return "Local Branches".equals(name) || "Features".equals(name) || "Hotfixes".equals(name) || "Releases".equals(name) || "Supports".equals(name);
			} else {
				return true;
			}
		};
		// Only branch nodes for which isTrackingMissing is true match.
		Predicate statusFilter = (x) -> {
			if (x instanceof GitBranchNode) {
				return ((GitBranchNode)x).isTrackingMissing();
			} else {
				return false;
			}
		};
		// The view is hidden before filtering; when filterBy returns false, a message header is
		// added.
		this.hide();
		if (!this.filterBy(visibilityFilter, statusFilter)) {
			this.addHeader("There are no obsolete local branches.");
		}
	}
}
