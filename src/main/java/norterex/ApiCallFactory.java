package norterex;

import org.jetbrains.annotations.NotNull;

/** Creates an API call. */
public interface ApiCallFactory {

  /**
   * Creates the API call.
   *
   * @param repository the repository connection
   * @param text the comment text
   * @param context the context
   * @param locator the service locator
   */
  @NotNull
  ApiCall createApiCall(RemoteRepo repository, @NotNull String text, @NotNull GraphProvider context, @NotNull ServiceLocator locator);
}
