/*
 * Fetches a review link's endpoint: perform schedules a FetchRemoteOperation on the file tree with
 * this action's repository, comment mode, provider settings and dialog parent, under the same
 * "Fetch <title>" text used as the action title.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FetchAction extends ActionBase {
   private final ReviewLink link;
   private final GraphProvider repository;
   private final RepoView appContext;
   private final CommentMode commentMode;
   private final ProviderInfo providerSettings;

   public FetchAction(@NotNull ReviewLink link, @NotNull GraphProvider repository, @NotNull RepoView appContext, @NotNull CommentMode commentMode, @NotNull ProviderInfo providerSettings) {
      this.link = link;
      this.repository = repository;
      this.appContext = appContext;
      this.commentMode = commentMode;
      this.providerSettings = providerSettings;
      this.setTitle("Fetch " + providerSettings.getTitle());
   }

   @Override
   protected void perform() {
      // Only the link's endpoint is passed on; FetchRemoteOperation.canFetch is where a link's
      // direction and URL are tested.
      this.appContext.getFileTree().schedule(new FetchRemoteOperation(this.repository, this.link.getEndpoint(), this.commentMode, this.providerSettings, this.appContext.getDialogParent()), new TaskName("Fetch " + this.providerSettings.getTitle()));
   }
}
