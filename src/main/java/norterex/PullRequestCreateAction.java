package norterex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Create Pull Request: opens the page of the hosting service that creates a pull request for the current branch.
 */
public final class PullRequestCreateAction extends AbstractCommitAction {
    private final ProviderView providerView;
    private final RepoView repoView;

    public PullRequestCreateAction(@NotNull ProviderView providerView, @NotNull Commit2 commit, @NotNull RepoView repoView) {
        super(commit);
        this.providerView = providerView;
        this.repoView = repoView;
        setText("Create Pull Request...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Commit2 commit = (Commit2) selection;
        final FileNode root = commit.getRootNode(false);
        if (root == null || root.getCurrentBranch() == null || root.getRemoteName() == null) {
            return;
        }
        final String remoteUrl = RemoteCopyUrlAction.remoteUrl(root, root.getRemoteName());
        final String url = remoteUrl != null ? createUrl(remoteUrl, root.getCurrentBranch().getShortName()) : null;
        if (url == null) {
            Dialogs.showWarning(null, "Create Pull Request", "The hosting service of the remote is not known.", remoteUrl, false, repoView.getDialogParent());
            return;
        }
        Browser.open(url);
    }

    private boolean accepts(@NotNull Commit2 commit) {
        final FileNode root = commit.getRootNode(false);
        return root != null && root.getCurrentBranch() != null && root.getRemoteName() != null;
    }

    /**
     * The page that creates a pull request from the branch, for repositories on GitHub, GitLab or
     * Bitbucket; null for other hosts.
     */
    @Nullable
    static String createUrl(@NotNull String remoteUrl, @NotNull String branch) {
        String url = remoteUrl.trim();
        // git@host:owner/repo.git and ssh://git@host/owner/repo.git become https://host/owner/repo
        if (url.startsWith("git@")) {
            url = "https://" + url.substring(4).replaceFirst(":", "/");
        } else if (url.startsWith("ssh://")) {
            url = "https://" + url.substring(6).replaceFirst("^[^@/]*@", "").replaceFirst(":[0-9]+/", "/");
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            url = url.replaceFirst("//[^@/]*@", "//");
        } else {
            return null;
        }
        if (url.endsWith(".git")) {
            url = url.substring(0, url.length() - 4);
        }
        final String encoded;
        try {
            encoded = URLEncoder.encode(branch, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        if (url.contains("github")) {
            return url + "/compare/" + encoded + "?expand=1";
        }
        if (url.contains("gitlab")) {
            return url + "/-/merge_requests/new?merge_request%5Bsource_branch%5D=" + encoded;
        }
        if (url.contains("bitbucket")) {
            return url + "/pull-requests/new?source=" + encoded;
        }
        return null;
    }
}
