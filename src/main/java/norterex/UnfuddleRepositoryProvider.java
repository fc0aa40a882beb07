/*
 * Lists a user's repositories from an Unfuddle account over an HTTP XML API and registers Unfuddle
 * as a hosting provider. createService builds the provider definition with its help texts, and
 * createJob on that definition creates instances of this class. Listing fetches the repositories
 * document for the account's domain using the user name and password. It turns each child element
 * into a repository entry with a clone URL and skips any whose version control system is neither
 * git nor svn.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Obtaining the list of user's repositories from the Unfuddle server.
 */
public final class UnfuddleRepositoryProvider extends HttpXmlFetcher {

  /**
   * Builds the provider description from a plans page, the host name and help texts for the
   * domain, user name, password and login, with no homepage.
   */
  public static AbstractHostingProvider createService(@NotNull final SettingsHolder account,
                                               @NotNull final SecretValue settings) {
    final ServiceDescription definition = new ServiceDescription(
      "http://unfuddle.com/accounts/plans",
      "unfuddle.com",
      "Please enter the domain name from your unfuddle account.",
      "Please enter the user name from your unfuddle account.",
      "Please enter the password for your unfuddle account.",
      "Use the same login information as for the unfuddle website.",
      "If you don't have an unfuddle account yet, but want to use unfuddle, please register at unfuddle.com.",
      "Use the password from the unfuddle website.");
    // The secret goes to the base class and the account holder to the factory, which passes it to
    // each provider.
    return new UnfuddleProviderFactory("unfuddle", "Unfuddle", null, definition, settings, account);
  }

  public UnfuddleRepositoryProvider(@NotNull final SettingsHolder account, @NotNull final ConnectionProvider connection) {
    super(account, connection);
  }

  @Override
  public String getName() {
    // A fixed host name is reported as the service name.
    return "unfuddle.com";
  }

  /**
   * @param remoteConfigurable The account on the server.
   * @param password           The password specified by the user.
   */
  public List listRepositories(@NotNull final HostingAccount remoteConfigurable, @NotNull final String password) throws IOException {
    // Takes the domain and user name from the account and delegates to fetchRepositories.
    return fetchRepositories(
      remoteConfigurable.getDomain(),
      remoteConfigurable.getUserName(),
      password);
  }

  /**
   * Fetches the repositories document and converts each top-level child of its root. For example,
   * domain acme gives the request path acme.unfuddle.com/api/v1/repositories. Elements with other
   * systems yield null and are skipped, so the result can be empty. XML errors surface as an
   * IOException that wraps the cause.
   */
  List fetchRepositories(final String domain, final String userName,
                         final String password) throws IOException {
    try {
      final XmlDocument doc = fetchDocument(domain + ".unfuddle.com/api/v1/repositories", userName, password);
      final List result = new ArrayList();
      final Iterator it = doc.getRoot().childIterator();

      while (it.hasNext()) {
        // Each child is cast to an element; the fetcher's HTTPS setting is passed on to pick the
        // svn URL scheme.
        final RepositoryInfo repositoryInfo = toRepository(
          (XmlElement)it.next(), domain, isUsingHttps());

        if (repositoryInfo == null) {
          // repository with unsupported VCS system
          continue;
        }

        result.add(repositoryInfo);
      }
      return result;
    }
    catch (XmlException e) {
      throw new IOException(e);
    }
  }

  /**
   * Maps one repository element to an entry from its title and system children, returning null
   * unless the system is git or svn. For account acme and title web, git builds an SSH-style
   * address ending acme/web.git, and svn a path /svn/acme_web under the acme subdomain.
   */
  @Nullable
  private static RepositoryInfo toRepository(final XmlElement element, final String account, final boolean isUsingHttps)
    throws XmlException {
    final String name = XmlUtils.getChild(element, "title").getText();
    final String system = XmlUtils.getChild(element, "system").getText();

    if ("git".equals(system)) {
      return new RepositoryInfo(name, null, "git@" + account + ".unfuddle.com:" + account + "/" + name + ".git");
    }

    if ("svn".equals(system)) {
      // Only svn URLs follow the HTTPS setting; git addresses never carry a scheme.
      final String protocol = isUsingHttps ? "https" : "http";
      return new RepositoryInfo(name, null, protocol + "://" + account + ".unfuddle.com" +
        "/svn/" + account + "_" + name);
    }

    return null;
  }

  @Override
  public List listRepositories(@NotNull final RemoteConfigurable remoteConfigurable, @NotNull final String password) throws IOException {
    // Overload for the general interface; the cast throws ClassCastException unless the argument
    // is a HostingAccount.
    return listRepositories((HostingAccount) remoteConfigurable, password);
  }
}
