package norterex;

import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action context of a Git repository tab: what the repository actions of the tab work on and
 * with. The selection is the tab's (the repositories selected in its repositories tree, the single
 * selected repository, the branches selected in its branches view), the host is the tab's view on
 * its repositories, and the registered actions are those of the given action map.
 * <p>
 * The tab selects no commits and no files of a commit, no Mercurial shelves and no SVN remotes, so
 * these selections are always empty.
 */
public final class TabActionContext implements ActionContext {
    @NotNull
    private final BranchPanelModel panel;
    @NotNull
    private final RepositoryTreeTable tree;
    @NotNull
    private final RepoView view;
    @NotNull
    private final ActionMap actions;
    @NotNull
    private final TaskQueue taskQueue;
    @NotNull
    private final Target target = new Target();
    /** The files selected in the tab's files pane, of the single selected repository. */
    @NotNull
    private final Supplier<List<CommitFileEntry>> files;

    public TabActionContext(@NotNull BranchPanelModel panel, @NotNull RepositoryTreeTable tree, @NotNull RepoView view,
                            @NotNull ActionMap actions, @NotNull TaskQueue taskQueue) {
        this(panel, tree, view, actions, taskQueue, Collections::emptyList);
    }

    public TabActionContext(@NotNull BranchPanelModel panel, @NotNull RepositoryTreeTable tree, @NotNull RepoView view,
                            @NotNull ActionMap actions, @NotNull TaskQueue taskQueue, @NotNull Supplier<List<CommitFileEntry>> files) {
        this.files = files;
        this.panel = panel;
        this.tree = tree;
        this.view = view;
        this.actions = actions;
        this.taskQueue = taskQueue;
    }

    // --- registered actions ---

    @Nullable
    @Override
    public ActionBase getAction(@NotNull Action action) {
        return actions.getAction(action);
    }

    /** The tab's context is the outermost one. */
    @NotNull
    @Override
    public ActionContext getContext() {
        return this;
    }

    // --- host ---

    @NotNull
    @Override
    public OperationHost getExecutor() {
        return view.getOperationHost();
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return view.getDialogParent();
    }

    @NotNull
    @Override
    public DialogOptions getDialogOptions() {
        return view.getActionSettings().getDialogOptions();
    }

    @NotNull
    @Override
    public Display getDisplay() {
        return view.getDisplay();
    }

    @NotNull
    @Override
    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    @NotNull
    @Override
    public OperationHost getOperationHost() {
        return view.getOperationHost();
    }

    @NotNull
    @Override
    public FileActionHandler getBrowserService() {
        return view.getCommandTarget();
    }

    @Override
    public void showMessage(@NotNull String message) {
        Dialogs.showInfo(null, "Repository", message, null, false, getDialogParent());
    }

    /** Whether the tab's operations are running. */
    @Override
    public boolean isRunning() {
        return view.getOperationHost().isBusy();
    }

    /** The tab's actions have nothing to work on while no open repository is selected. */
    @Override
    public boolean isUnavailable() {
        return panel.getLocalNodes().isEmpty() && panel.getOtherNodes().isEmpty();
    }

    // --- selection ---

    /**
     * The tab's repositories tree selects repositories, not working tree entries; the node is the
     * single selected repository.
     */
    @NotNull
    @Override
    public WorkingTreeSelection getSelection() {
        return new WorkingTreeSelection() {
            @NotNull
            @Override
            public List<ScanFilters> getEntries() {
                return new ArrayList<>(panel.getChangeList().getSelectedChanges());
            }

            @Nullable
            @Override
            public ScanNode getNode() {
                final FileNode repository = panel.getSingleSelection();
                return repository != null ? new SelectedRepositoryNode(repository) : null;
            }
        };
    }

    /** The branches selected in the tab's branches view. */
    @Nullable
    @Override
    public BranchSelection getSelection(boolean includeRemotes) {
        return panel.getTreeState(includeRemotes);
    }

    /** The selected repositories: the local ones first, then the others. */
    @NotNull
    @Override
    public Set getSelectedItems() {
        final Set items = new LinkedHashSet(panel.getLocalNodes());
        items.addAll(panel.getOtherNodes());
        return items;
    }

    /** The tab selects repositories; it tells no working tree states. */
    @NotNull
    @Override
    public RevisionSelectionState getSelectionState() {
        return new RevisionSelectionState() {
            @Override
            public boolean isRevisionMode() {
                return true;
            }

            @NotNull
            @Override
            public Set<RepoStates> getStates() {
                return EnumSet.noneOf(RepoStates.class);
            }

            @Nullable
            @Override
            public RevisionState getRevisionState() {
                return null;
            }
        };
    }

    /** The tab selects no commit, so there are no files of a commit. */
    @NotNull
    @Override
    public LogFileSelection getLogFileSelection() {
        final List<CommitFileEntry> files = Collections.emptyList();
        return new LogFileSelection() {
            @NotNull
            @Override
            public List<CommitInfo> getCommits() {
                return Collections.emptyList();
            }

            @NotNull
            @Override
            public List getRevisions() {
                return Collections.emptyList();
            }

            @Nullable
            @Override
            public FileStatus getStatus() {
                FileStatus status = null;
                for (CommitFileEntry file : files) {
                    if (status != null && status != file.getStatus()) {
                        return null;
                    }
                    status = file.getStatus();
                }
                return status;
            }

            @Nullable
            @Override
            public DataSource getConflictSource() {
                return null;
            }

            @Override
            public boolean isEditable() {
                return false;
            }
        };
    }

    /** The tab selects no commit. */
    @NotNull
    @Override
    public CommitSelection getCommitSelection() {
        return new CommitSelection() {
            @Nullable
            @Override
            public EditableCommit getCommit() {
                return null;
            }

            @Nullable
            @Override
            public String getBlockReason() {
                return null;
            }
        };
    }

    /** The tab's repositories tree has no file rows. */
    @NotNull
    @Override
    public Selection getRowSelection() {
        return new Selection();
    }

    /** The single selected repository, without files of its own selected. */
    @NotNull
    @Override
    public FileSelection getFileSelection() {
        final FileNode root = panel.getSingleSelection();
        final DataSource repository = root != null ? new DataSourceImpl(root, RepoPath.ROOT) : null;
        final List<CommitFileEntry> selected = root != null ? files.get() : Collections.emptyList();
        return new FileSelection(repository, selected, null, !selected.isEmpty());
    }

    /** The tab's branches view has no Mercurial refs, bookmarks or shelves. */
    @NotNull
    @Override
    public BrowserState getBrowserState() {
        return BrowserState.EMPTY;
    }

    @NotNull
    @Override
    public ActionTarget getSelectionTarget() {
        return target;
    }

    /** The target of the single selected repository, null without one. */
    @Nullable
    @Override
    public ActionTarget getTarget() {
        return panel.getSingleSelection() != null ? target : null;
    }

    /** The tab's branches view selects Git branches only, see {@link #getSelection(boolean)}. */
    @Nullable
    @Override
    public BranchNode getBranchNode() {
        return null;
    }

    @NotNull
    @Override
    public Supplier<BranchSelection> getBranchHolder() {
        return () -> getSelection(true);
    }

    /** The tab offers no SVN remotes to choose from. */
    @NotNull
    @Override
    public RemoteSelector getRemoteNode() {
        return new RemoteSelector() {
            @Nullable
            @Override
            public SvnRemoteSettings findMatchingEntry(@NotNull Collection candidates) {
                return null;
            }

            @Nullable
            @Override
            public BranchBinding resolveBranch(@NotNull SvnRemoteSettings location) {
                return null;
            }
        };
    }

    /** Git repositories have no shelves. */
    @NotNull
    @Override
    public ShelfList getShelfInfo() {
        return ShelfList.EMPTY;
    }

    // --- repositories ---

    /** The single selected repository, null without one. */
    @Nullable
    @Override
    public FileNode getFileNode() {
        return panel.getSingleSelection();
    }

    /** The selected local repositories. */
    @NotNull
    @Override
    public Set<FileNode> getRepoRoots() {
        return CommitSelection.fromNodes(panel.getLocalNodes());
    }

    /** The entries of the repository list selected in the repositories tree. */
    @NotNull
    @Override
    public Set<StoredRepository> getFileNodes() {
        final Set<StoredRepository> repositories = new LinkedHashSet<>();
        for (RepositoryTreeNode node : (Set<RepositoryTreeNode>) tree.getSelectedNodes()) {
            final StoredRepository repository = node.getRepository();
            if (repository != null) {
                repositories.add(repository);
            }
        }
        return repositories;
    }

    /** The tab shows no Mercurial repository graphs. */
    @NotNull
    @Override
    public Collection<RepositoryGraph> getRepositories() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public RepositoryGraph getGraph() {
        return null;
    }

    @Nullable
    @Override
    public RootedRepository getPath() {
        return panel.getSingleSelection();
    }

    /** The tab has no Mercurial repository, so there is no repository information to give. */
    @NotNull
    @Override
    public Supplier<RepoInfo> getRepoInfo() {
        return () -> null;
    }

    /** The selected repositories, available while one is selected; the tab tells no local changes. */
    @NotNull
    @Override
    public WorkingCopyContext getRepoContext() {
        final boolean available = !isUnavailable();
        return new WorkingCopyContext() {
            @Override
            public boolean isAvailable() {
                return available;
            }

            @NotNull
            @Override
            public Set<RepoFlags> getFlags() {
                return RepoFlags.of();
            }

            @Nullable
            @Override
            public RevisionState getRevisionState() {
                return null;
            }
        };
    }

    /** A Git repository has no Mercurial working state. */
    @NotNull
    @Override
    public RepoState getRepoState() {
        return RepoState.NONE;
    }

    /** The tab tells no state of the working tree. */
    @NotNull
    @Override
    public HeadStatus getStatus() {
        return new HeadStatus() {
            @Nullable
            @Override
            public RevisionState getHeadState() {
                return null;
            }

            @Override
            public boolean containsAny(@NotNull Set<ChangeKinds> kinds) {
                return false;
            }
        };
    }

    @NotNull
    @Override
    public WorkingTreeSelection getState() {
        return getSelection().withRepositoryEntry();
    }

    /**
     * The single selected repository as the target of the actions that work on one repository,
     * with the branches selected in the branches view, and the tab's host.
     */
    private final class Target implements ActionTarget {

        /** The selected repository; null without a single one. */
        @Nullable
        @Override
        public BranchStatusHolder getSelection() {
            final FileNode root = panel.getSingleSelection();
            if (root == null) {
                return null;
            }
            final DataSource tree = new DataSourceImpl(root, RepoPath.ROOT);
            return new BranchStatusHolder() {
                @Nullable
                @Override
                public FileNode getFileNode() {
                    return root;
                }

                @NotNull
                @Override
                public DataSource getTree() {
                    return tree;
                }

                @NotNull
                @Override
                public BranchSelection getBranchInfo(boolean remote) {
                    final BranchSelection selection = panel.getTreeState(remote);
                    return selection != null ? selection : BranchSelection.empty(remote);
                }
            };
        }

        /** The one commit selected in the journal or the Branches view, as the log's target is its selected commit. */
        @Nullable
        @Override
        public Object getItem() {
            return panel.getPathFilter().getChange();
        }

        @Nullable
        @Override
        public RepositoryGraph getGraph() {
            return null;
        }

        @NotNull
        @Override
        public BrowserState getBrowserState() {
            return TabActionContext.this.getBrowserState();
        }

        @NotNull
        @Override
        public DialogParent getDialogParent() {
            return TabActionContext.this.getDialogParent();
        }

        @NotNull
        @Override
        public OperationHost getOperationHost() {
            return TabActionContext.this.getOperationHost();
        }

        @Override
        public void showMessage(@NotNull String message) {
            TabActionContext.this.showMessage(message);
        }
    }
}
