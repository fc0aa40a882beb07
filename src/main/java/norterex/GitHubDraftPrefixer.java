package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubDraftPrefixer
  extends AbstractReviewLinkListener
{
  /**
   * Node for one GitHub pull request whose description marks drafts.
   */
  public GitHubDraftPrefixer(GitHubReviewLink pullRequest, RenderOptions options)
  {
    super(pullRequest, options, GitHubProviderInfo.INSTANCE);
    this.pullRequest = pullRequest;
  }
  
  @Override
  public void render(@NotNull Renderer renderer, @NotNull LastChangedProvider context)
  {
    // The endpoint is assumed to be a PullRequest; the "(draft) " prefix must come before
    // the comment rendering so it leads the text.
    if (((PullRequest)this.pullRequest.getEndpoint()).isDraft()) {
      renderer.append("(draft) ");
    }
    ReviewComment.write(this.pullRequest, renderer);
  }
  
  private final GitHubReviewLink pullRequest;
}
