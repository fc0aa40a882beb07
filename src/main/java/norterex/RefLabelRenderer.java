package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the label, suffix and tooltip for a revision row. render picks a RefStyle, builds its
 * event handler into the cell style and returns one shared label component. appendLabel adds a
 * parenthesised suffix, and appendTooltip lists remotes. The repository root row (path ROOT) is
 * special: its style follows root validity, load state and any running operation, its suffix shows
 * the head branch, and its tooltip lists remotes. Other rows are styled from their node state and
 * reach.
 */
public final class RefLabelRenderer extends AbstractRenderer<RevisionState>
  {
    /**
     * Context that appendTooltip asks for bookmarks and the branch name; the repository parameters
     * of render and appendLabel shadow it.
     */
    private final HgContext   repository;
    private final StyledLabel labelRenderer;
    private final CellStyle   cellStyle;
    private final CellStyle   rowStyle;

    public RefLabelRenderer(HgContext repository, RendererContext rendererContext) {
      super(rendererContext);
      this.repository = repository;
      // The label component and its styles are built once and reused by every render call, which
      // reconfigures them for the current row.
      this.labelRenderer = StyledLabel.create(RefStyle.of(NodeState.NONE, 0).withBold(false), 0, 0);
      cellStyle = labelRenderer.getStyle();
      rowStyle = labelRenderer.getStyle();
    }

    @Override
    public EventHandler render(RevisionState revision, RepositoryRoot repository, @NotNull CellInfo cellInfo,
        RenderContext renderContext) {
      EventHandler eventHandler;
      int refKind = getRefKind(revision);
      if (revision.getPath().equals(RepoPath.ROOT)) {
        final RepositoryGraph rootNode = Assertions.check((RepositoryGraph) revision.getGraph());
        RefStyle refStyle;
        RootValidity rootState = rootNode.getValidity();
        // A null validity counts as valid. A loaded root gets the plain style; an unloaded one
        // shows OPERATION while merging, rebasing, cherry-picking or unshelving, and otherwise the
        // reach-based style.
        if (rootState == null || rootState == RootValidity.VALID) {
          if (rootNode.isLoaded()) {
            refStyle = RefStyle.PLAIN;
          } else {
            RepositoryState repositoryState = rootNode.getState();
            if (repositoryState == RepositoryState.MERGING || //
                repositoryState == RepositoryState.REBASING || repositoryState == RepositoryState.CHERRY_PICKING
                || repositoryState == RepositoryState.UNSHELVING) {
              refStyle = RefStyle.OPERATION;
            } else {
              refStyle = RefStyle.of(NodeState.NONE, refKind);
            }
          }
        } else {
          // For an invalid root, MISSING has its own style and any other validity gets DEFECT.
          if (rootState == RootValidity.MISSING) {
            refStyle = RefStyle.MISSING;
          } else {
            refStyle = RefStyle.DEFECT;
          }
        }
        eventHandler = refStyle.build(renderContext.getPosition(), true);

        // Without a root the lookup is skipped; the row style then gets false, as it does when the
        // entry is absent or its count is zero.
        RevisionEntry entry = repository == null ? null : revisionStore.findEntry(repository.getPath(), false);
        styleRow(entry != null && entry.getCount() > 0, false, rowStyle);
      } else {
        eventHandler = RefStyle.of(revision.getState(), refKind).build(renderContext.getPosition(), false);
        // The row style is a shared field, so non-root rows turn it off; a setting left by an
        // earlier root row would otherwise carry over.
        rowStyle.setEnabled(false);
      }

      // The handler goes onto the cell style of the one returned label, so it reflects only the
      // row rendered last.
      cellStyle.setEventHandler(eventHandler);
      return labelRenderer;
    }

    /**
     * Yields 2 for DIRECT reach, 1 for INDIRECT and 0 for anything else.
     */
    private static int getRefKind(RevisionState revision) {
      int refKind = 0;
      if (revision.getReach() == ReachType.DIRECT || revision.getReach() == ReachType.DIRECT)
        refKind = 2;
      else if (revision.getReach() == ReachType.INDIRECT || revision.getReach() == ReachType.INDIRECT)
        refKind = 1;
      return refKind;
    }

    @Override
    public boolean appendLabel(RevisionState revision, RenderContext renderContext, RepositoryRoot repository,
        Renderer renderer) {
      if (revision.getPath().equals(RepoPath.ROOT)) {
        final RepositoryGraph rootNode = (RepositoryGraph) revision.getGraph();
        RepositoryState repositoryState = rootNode.getState();
        BookmarkRequest reference;
        StringBuilder sb = new StringBuilder();
        sb.append(" (");
        RootValidity rootState = rootNode.getValidity();
        // Example: a valid root that is rebasing, has head branch "main" and has a head commit
        // gives " (rebasing, main, rev. " plus the head revision and ")". An invalid root shows
        // only its validity in angle brackets.
        if (rootState == null || rootState == RootValidity.VALID) {
          if (repositoryState == RepositoryState.REBASING)
            sb.append("rebasing, ");
          else if (repositoryState == RepositoryState.CHERRY_PICKING)
            sb.append("cherry-picking, ");
          else if (repositoryState == RepositoryState.MERGING)
            sb.append("merging, ");
          else if (repositoryState == RepositoryState.UNSHELVING)
            sb.append("unshelving, ");

          reference = rootNode.getHeadBranch();
          if (reference != null)
            sb.append(reference.getDisplayName());
          else
            sb.append("<unknown branch>");

          // The revision is added only when both the head branch and the head commit are known.
          if (reference != null && rootNode.getHeadCommit() != null)
            sb.append(", rev. ").append(rootNode.getHeadRevision());
        } else {
          sb.append("<").append(rootState.toString()).append(">");
        }
        sb.append(")");
        renderer.append(sb.toString(), ThemeColors.info);
      } else {
        // A non-root row gets a suffix only when its label differs from its display name; label
        // "a/b" with display name "b" adds " (a/b)".
        if (!revision.getLabel().equals(revision.getDisplayName()))
          renderer.append(" (" + revision.getLabel() + ")", ThemeColors.info);
      }
      return true;
    }

    @Override
    public void appendTooltip(RevisionState revision, RepositoryRoot repository, Renderer renderer) {
      final GraphItem graphNode = revision.getNode();
      renderer.append(DataSource.getLabel(graphNode));

      if (graphNode.getPath().isRoot()) {
        final RepositoryGraph info = (RepositoryGraph) revision.getGraph();

        // pushedTo stays null without a current tracked entry, and pulledFrom stays null without a
        // branch name.
        PullSettingsBase trackedRepos = this.repository.getBookmarks(info);
        RemoteTarget pushedTo = null;
        if (trackedRepos.getCurrent() != null)
          pushedTo = info.getRemotes().findRemote(trackedRepos.getCurrent());

        BranchNameField branchName = this.repository.createBranchName(info);
        RemoteTarget pulledFrom = null;
        if (branchName.getBranchName() != null)
          pulledFrom = info.getRemotes().findRemote(branchName.getBranchName());

        for (RemoteTarget remote : info.getRemotes().getAll()) {
          renderer.append(" ");
          renderer.appendText(remote.getName());
          renderer.append(" (");
          renderer.append(buildUrl(remote.getUri()));
          // Matching is by object identity, so a note appears only when the lookup returned the
          // same instance that getAll lists. A remote matching both gets the combined note.
          if (remote == pushedTo || remote == pulledFrom) {
            if (remote == pushedTo && remote != pulledFrom)
              renderer.appendHighlighted(", recent pull");
            else if (remote == pulledFrom && remote != pushedTo)
              renderer.appendHighlighted(", recent push");
            else
              renderer.appendHighlighted(", recent push/pull");
          }
          renderer.append(")");
        }

        // The branch line follows the remote list on a new line.
        BookmarkRequest currentBranch = info.getCurrentBranch();
        if (currentBranch != null) {
          renderer.appendText("\nBranch: ");
          renderer.append(currentBranch.getLabel());
        }
      }
    }

    private static String buildUrl(RemoteUri uri) {
      if (uri.isLocal())
        return uri.getRawString();
      String buildURL;
      if (uri.getUrl(false) == null)
        buildURL = uri.getRawString();
      else {
        int index = uri.getUrl(false).indexOf('@');
        if (index != -1) {
          String userPart = uri.getUrl(false).substring(0, index);
          // keep only the user name, dropping a password after ':'
          int colonIndex = userPart.indexOf(':');
          if (colonIndex >= 0)
            userPart = userPart.substring(0, colonIndex);
          StringBuilder sb = new StringBuilder();
          sb.append(uri.getScheme());
          sb.append("://");
          sb.append(userPart);
          sb.append(uri.getUrl(false).substring(index));
          sb.append(uri.getSuffix());
          buildURL = sb.toString();
        } else {
          buildURL = uri.getRawString();
        }
      }
      return buildURL;
    }
  }
