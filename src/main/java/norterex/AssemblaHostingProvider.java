/*
 * Lists the spaces of a hosting account as repositories. The static factory builds the provider
 * with its fixed login texts, and the base class asks it for a listing job. That job fetches one
 * XML document with the account's user name and password, and turns each child of its root into a
 * repository entry with an SSH clone address.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Assembla hosting provider: lists the spaces of an Assembla account through its XML API, each
 * with the Git repository of the space.
 */
public final class AssemblaHostingProvider extends AbstractHostingProvider {
    @NotNull
    private final SettingsHolder settings;

    /**
     * Private, so instances come only from create, which supplies the service's fixed description.
     */
    private AssemblaHostingProvider(@NotNull ServiceDescription description, @NotNull SecretValue secrets, @NotNull SettingsHolder settings) {
        super("assembla", "Assembla", null, description, secrets);
        this.settings = settings;
    }

    @NotNull
    public static HostingProvider create(@NotNull SettingsHolder settings, @NotNull SecretValue secrets) {
        final ServiceDescription description = new ServiceDescription(
                "https://www.assembla.com/plans",
                "assembla.com",
                "Please enter the domain of your Assembla account.",
                "Please enter the user name of your Assembla account.",
                "Please enter the password of your Assembla account.",
                "Use the same login information as for the Assembla website.",
                "If you don't have an Assembla account yet, you can create one at assembla.com.",
                "Use the password of your Assembla account.");
        return new AssemblaHostingProvider(description, secrets, settings);
    }

    @NotNull
    @Override
    protected RepositoryLister createJob(@NotNull ConnectionProvider connection, @NotNull DialogParent parent) {
        // The dialog parent is not passed on; the job gets only the settings and the connection,
        // and both go to the fetcher base class.
        return new Lister(settings, connection);
    }

    /**
     * Reads api.assembla.com/v1/spaces.xml.
     */
    private static final class Lister extends HttpXmlFetcher {
        Lister(@NotNull SettingsHolder settings, @NotNull ConnectionProvider connection) {
            super(settings, connection);
        }

        @Override
        public String getName() {
            return "assembla.com";
        }

        @Override
        public List listRepositories(@NotNull RemoteConfigurable configurable, @NotNull String password) throws IOException {
            // Assumes the configurable is a hosting account; any other type fails here with a
            // ClassCastException.
            final HostingAccount account = (HostingAccount) configurable;
            try {
                final XmlDocument doc = fetchDocument("api.assembla.com/v1/spaces.xml", account.getUserName(), password);
                final List result = new ArrayList();
                // Each child of the root is taken as one space and cast to XmlElement.
                final Iterator it = doc.getRoot().childIterator();
                while (it.hasNext()) {
                    final XmlElement space = (XmlElement) it.next();
                    final String name = XmlUtils.getChild(space, "name").getText();
                    final String wikiName = XmlUtils.getChild(space, "wiki-name").getText();
                    // The display name comes from the name child and the clone address from
                    // wiki-name, e.g. a wiki-name of demo gives an address ending in :demo.git.
                    // The second field is left null.
                    result.add(new RepositoryInfo(name, null, "git@git.assembla.com:" + wikiName + ".git"));
                }
                return result;
            } catch (XmlException e) {
                // Wrapping parse errors in IOException lets callers handle a bad document through
                // the one declared exception, like a failed connection.
                throw new IOException(e);
            }
        }
    }
}
