package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the projects the GitLab account is a member of.
 */
final class GitLabRepositoryLister implements RepositoryLister {
    @NotNull
    private final GitLabService owner;
    @NotNull
    private final DialogCredentialSource credentialSource;
    @Nullable
    private final DialogParent parent;

    GitLabRepositoryLister(@NotNull GitLabService owner, @NotNull DialogCredentialSource credentialSource, @Nullable DialogParent parent) {
        this.owner = owner;
        this.credentialSource = credentialSource;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return owner.getLabel(false);
    }

    @Override
    public List listRepositories(@NotNull RemoteConfigurable repository, @NotNull String password) throws IOException {
        final GitLabConfig config = (GitLabConfig) repository;
        final GitLabConnectionSettings settings = GitLabHost.createConnection(config, owner.store);
        final GitLabConnection connection = new GitLabConnection(settings, password, owner.session, credentialSource, owner.cache, parent);
        final List<GitLabEntry> result = new ArrayList<>();
        final List<ProjectInfo> projects;
        try {
            projects = new GitLabUserProjects(connection).listMemberProjects();
        } catch (RemoteApiException e) {
            // the server's refusal (e.g. of a revoked token) fails the listing as its other IOExceptions do
            throw new IOException(e.getMessage(), e);
        }
        for (ProjectInfo project : projects) {
            // Projects without a clone URL cannot be selected for cloning.
            if (project.getUrl() != null) {
                result.add(new GitLabEntry(project, 0));
            }
        }
        return result;
    }
}
