/*
 * Branch panel action that opens a log window for the current selection. The source is, in order,
 * a detail item, a branch or the path it tracks, a single repository, or the first repository of
 * the context. accepts decides whether the action applies and, in fixed mode, rewrites the title
 * to name the target. selectFor picks the source in the same order, and fire hands it to the
 * LogWindowOpener.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogSelectionTarget extends AbstractBranchPanelAction {

    /**
     * Item kinds that a detail selection may contain for the log to apply; any other kind disables
     * the action.
     */
    public static final Set HISTORY_TYPES =
            ItemKind.setOf(ItemKind.FILE,
                           ItemKind.DIRECTORY,
                           ItemKind.SUBMODULE,
                           ItemKind.REPOSITORY);

    private final LogWindowOpener query;

    private final String title;
    private final String subtitle;
    private final boolean selectionMode;
    private final boolean fixed;

    private final ContextMenuBuilder provider;

    @NotNull
    public static LogSelectionTarget create(@NotNull final LogWindowOpener query,
                                            @NotNull final BranchPanelModel context,
                                            @NotNull final RepoView repoView) {
        final ActionBase cherryPick = CherryPickLogTask.create(query, context, repoView);
        final ContextMenuBuilder provider = menu -> menu.add(cherryPick);
        // A null title with subtitle "Log" leaves the title free for callers to set, and the
        // submenu offers cherry-pick.
        return new LogSelectionTarget(null, "Log", false, false, provider, query, context, repoView);
    }

    @NotNull
    public static ActionBase createSelection(@NotNull final LogWindowOpener query,
                                             @NotNull final BranchPanelModel context,
                                             @NotNull final RepoView repoView) {
        // This action is fixed with a title, so accepts can reset that title on every check. It is
        // also in selection mode, so it never applies without a detail or branch selection.
        return new LogSelectionTarget("Log Selection", null, true, true, null, query,
                                      context, repoView);
    }

    private LogSelectionTarget(@Nullable final String title,
                               @Nullable final String subtitle,
                               final boolean selectionMode,
                               final boolean fixed,
                               @Nullable final ContextMenuBuilder provider,
                               @NotNull final LogWindowOpener query,
                               @NotNull final BranchPanelModel context,
                               @NotNull final RepoView repoView) {
        super(context, repoView);

        // A fixed action must have a title, because accepts restores it before every check.
        if (fixed) {
            Assertions.assertTrue(title != null);
        }

        this.query = query;
        this.title = title;
        this.subtitle = subtitle;
        this.selectionMode = selectionMode;
        this.fixed = fixed;
        this.provider = provider;

        // These call super directly because the overrides below would ignore the values once the
        // fields are set.
        super.setTitle(title);
        super.setSubtitle(subtitle);

        init();
    }

    @Override
    public void setTitle(@Nullable final String title) {
        // A title given at construction cannot be replaced from outside; only this class changes
        // it, through super.setTitle.
        if (this.title == null) {
            super.setTitle(title);
        }
    }

    @Override
    public void setSubtitle(@Nullable final String subtitle) {
        if (this.subtitle == null) {
            super.setSubtitle(subtitle);
        }
    }

    @Override
    protected boolean accepts(@NotNull final GenericNode node) {
        return accepts((BranchPanelModel) node);
    }

    @Override
    protected void perform(@NotNull final Object model) {
        selectFor((BranchPanelModel) model);
    }

    protected boolean accepts(@NotNull final BranchPanelModel node) {
        // Starting from the constructor title keeps a name written for an earlier selection from
        // lingering when the later checks return early.
        if (fixed) {
            super.setTitle(title);
        }

        final DetailSelection model = node.getDetailModel();
        if (model.getSelectionCount() > 0) {
            final DetailItem selected = model.getSelectedItem();
            // Any detail selection needs one selected item and only history kinds. In fixed mode
            // the repository root is rejected, so a root selection gets no "Log 'path'" entry.
            if (selected == null || !model.containsOnly(HISTORY_TYPES)) {
                return false;
            }

            if (fixed) {
                final RepoPath path = ((SourceItem) selected).getDataSource().getPath();
                if (path.isRoot()) {
                    return false;
                }
                super.setTitle("Log '" + path.getUnrootedPath() + "'");
            }

            return true;
        }

        final FileChangeList state = node.getChangeList();
        if (state.getSelectionCount() > 0) {
            final BranchItem branch = (BranchItem) state.getSelectedItem();
            if (branch == null) {
                return false;
            }

            if (fixed) {
                super.setTitle("Log '" + branch.getBranch().getName() + "'");
            }

            final TrackingInfo tracked = branch.getTracking();
            // A branch with non-empty tracking info always qualifies. Otherwise every selected
            // item must be a kind that CheckoutTargetHandler handles.
            if (tracked != null && !tracked.isEmpty()) {
                return true;
            }

            return state.containsOnly(CheckoutTargetHandler.handledKinds);
        }

        if (selectionMode) {
            return false;
        }

        if (node.getSingleSelection() != null) {
            return true;
        }

        final Set<ModelNode> nodes = node.getOtherNodes();
        // With no detail or branch selection, one other node qualifies only if it is bare, and
        // several never do. With none, the action needs an active repository.
        if (nodes.size() == 1) {
            final ModelNode other = nodes.iterator().next();
            return other.getStatus() == RepositoryStatus.BARE;
        }
        if (!nodes.isEmpty()) {
            return false;
        }

        final IContext ctx = node.getContext();
        return ctx.getActiveRepository() != null;
    }

    protected void selectFor(@NotNull final BranchPanelModel model) {
        final DetailItem selected = model.getDetailModel().getSelectedItem();
        final BranchItem branch = (BranchItem) model.getChangeList().getSelectedItem();
        if (selected != null) {
            fire(((SourceItem) selected).getDataSource(), model);
        }
        else if (branch != null) {
            final TrackingInfo tracked = branch.getTracking();
            // A tracking path, when present, is resolved against the repository root, so the log
            // shows the tracked path rather than the branch's own source.
            final RepoPath path = tracked == null || tracked.isEmpty() ? null : tracked.getPath();
            final DataSource source = ((SourceItem) branch).getDataSource();
            fire(path != null ? DataSourceImpl.create(source.getRepository().getRoot(), path) : source, model);
        }
        else {
            final ModelNode node = model.getSingleSelection();
            if (node != null) {
                fire(new DataSourceImpl(node, RepoPath.ROOT), model);
            }
            else {
                // Falls back to the first repository of the context.
                final Iterator iterator = model.getContext().getRepositories().iterator();
                if (iterator.hasNext()) {
                    fire(new DataSourceImpl((RootedRepository) iterator.next(), RepoPath.ROOT), model);
                }
            }
        }
    }

    @Override
    @Nullable
    public ContextMenuBuilder getSubMenu() {
        return provider;
    }

    private void fire(final DataSource source, @NotNull final BranchPanelModel model) {
        // The selection context is created with both arguments null. The log opens against the
        // repository's file tree and main window.
        query.open(source,
                   model.createSelectionContext(null, null),
                   repository.getFileTree(),
                   repository.getMainWindow());
    }
}
