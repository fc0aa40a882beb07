/*
 * Lists the repositories of an account on a hosting service by fetching XML over HTTP: first the
 * account's project list, then each project's repository list. create assembles the service
 * description with its prompt texts and passes it, with the secret store and settings, to the
 * private constructor. createJob hands the settings and connection to a Lister, which performs the
 * fetches and turns each repository element into a RepositoryInfo. Any XML parse failure reaches
 * the caller as an IOException, and no partial list is returned.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Codebase hosting provider: lists the repositories of all projects of a Codebase account
 * through its XML API.
 */
public final class CodebaseHostingProvider extends AbstractHostingProvider {
    /**
     * Held only so that each Lister made by createJob gets it.
     */
    @NotNull
    private final SettingsHolder settings;

    /**
     * Private, so instances come only from create.
     */
    private CodebaseHostingProvider(@NotNull ServiceDescription description, @NotNull SecretValue secrets, @NotNull SettingsHolder settings) {
        super("codebase", "Codebase", null, description, secrets);
        this.settings = settings;
    }

    @NotNull
    public static HostingProvider create(@NotNull SettingsHolder settings, @NotNull SecretValue secrets) {
        final ServiceDescription description = new ServiceDescription(
                "https://www.codebasehq.com/pricing",
                "codebasehq.com",
                "Please enter the account name of your Codebase account.",
                "Please enter the API user name of your Codebase account (account/user).",
                "Please enter the API key of your Codebase account.",
                "Use the API credentials shown in your Codebase profile.",
                "If you don't have a Codebase account yet, you can create one at codebasehq.com.",
                "Use the API key of your Codebase account.");
        return new CodebaseHostingProvider(description, secrets, settings);
    }

    @NotNull
    @Override
    protected RepositoryLister createJob(@NotNull ConnectionProvider connection, @NotNull DialogParent parent) {
        return new Lister(settings, connection);
    }

    /**
     * Reads api3.codebasehq.com/projects and the repositories of each project.
     */
    private static final class Lister extends HttpXmlFetcher {
        Lister(@NotNull SettingsHolder settings, @NotNull ConnectionProvider connection) {
            super(settings, connection);
        }

        @Override
        public String getName() {
            return "codebasehq.com";
        }

        @Override
        public List listRepositories(@NotNull RemoteConfigurable configurable, @NotNull String password) throws IOException {
            // Assumes the configurable is a HostingAccount; any other type fails here with a
            // ClassCastException.
            final HostingAccount account = (HostingAccount) configurable;
            // The domain only shapes the clone addresses; the user name and password authenticate
            // every fetch.
            final String domain = account.getDomain();
            final String user = account.getUserName();
            try {
                final List result = new ArrayList();
                // One request for the project list plus one per project, so N projects cost N + 1
                // requests, and an error in any of them abandons the whole listing.
                final Iterator projects = fetchDocument("api3.codebasehq.com/projects", user, password).getRoot().childIterator();
                while (projects.hasNext()) {
                    // The project's permalink, not its display name, addresses its repository list
                    // and prefixes each label.
                    final String project = XmlUtils.getChild((XmlElement) projects.next(), "permalink").getText();
                    final Iterator repositories = fetchDocument("api3.codebasehq.com/" + project + "/repositories", user, password).getRoot().childIterator();
                    while (repositories.hasNext()) {
                        final XmlElement repository = (XmlElement) repositories.next();
                        final String name = XmlUtils.getChild(repository, "name").getText();
                        final String permalink = XmlUtils.getChild(repository, "permalink").getText();
                        // Example: domain "acme", project "web", repository named "Site" with
                        // permalink "site" gives the label "web/Site" and an address ending in
                        // "acme/web/site.git".
                        result.add(new RepositoryInfo(project + "/" + name, null, "git@codebasehq.com:" + domain + "/" + project + "/" + permalink + ".git"));
                    }
                }
                return result;
            } catch (XmlException e) {
                // Wrapped so callers of listRepositories need handle only IOException.
                throw new IOException(e);
            }
        }
    }
}
