/*
 * Lists the repositories of a Beanstalk account for the hosting-provider framework. create builds
 * the provider with its fixed service texts, and createJob gives each listing run a Lister bound
 * to the stored settings and the given connection. The Lister fetches the account's
 * repositories.xml and turns each child of the root element into a RepositoryInfo with a Git or
 * Subversion clone URL built from the account domain. It drops entries of any other version
 * control system, and XML errors reach callers as IOException.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Beanstalk hosting provider: lists the Git and Subversion repositories of a Beanstalk account
 * through its XML API.
 */
public final class BeanstalkHostingProvider extends AbstractHostingProvider {
    /**
     * Passed on to every Lister that createJob makes.
     */
    @NotNull
    private final SettingsHolder settings;

    private BeanstalkHostingProvider(@NotNull ServiceDescription description, @NotNull SecretValue secrets, @NotNull SettingsHolder settings) {
        super("beanstalk", "Beanstalk", null, description, secrets);
        this.settings = settings;
    }

    @NotNull
    public static HostingProvider create(@NotNull SettingsHolder settings, @NotNull SecretValue secrets) {
        // Fixed texts: the signup page, the host shown, and the prompts and hints for the account,
        // user name and password fields.
        final ServiceDescription description = new ServiceDescription(
                "https://beanstalkapp.com/pricing",
                "beanstalkapp.com",
                "Please enter the account name of your Beanstalk account.",
                "Please enter the user name of your Beanstalk account.",
                "Please enter the password or access token of your Beanstalk account.",
                "Use the same login information as for the Beanstalk website.",
                "If you don't have a Beanstalk account yet, you can create one at beanstalkapp.com.",
                "Use the password or an access token of your Beanstalk account.");
        return new BeanstalkHostingProvider(description, secrets, settings);
    }

    @NotNull
    @Override
    protected RepositoryLister createJob(@NotNull ConnectionProvider connection, @NotNull DialogParent parent) {
        return new Lister(settings, connection);
    }

    /**
     * Reads https://ACCOUNT.beanstalkapp.com/api/repositories.xml.
     */
    private static final class Lister extends HttpXmlFetcher {
        Lister(@NotNull SettingsHolder settings, @NotNull ConnectionProvider connection) {
            super(settings, connection);
        }

        @Override
        public String getName() {
            return "beanstalkapp.com";
        }

        @Override
        public List listRepositories(@NotNull RemoteConfigurable configurable, @NotNull String password) throws IOException {
            // The cast expects the framework to pass a HostingAccount; its domain becomes the
            // subdomain of every URL built below.
            final HostingAccount account = (HostingAccount) configurable;
            final String domain = account.getDomain();
            try {
                // Passes host and path without a scheme, e.g. domain team gives
                // team.beanstalkapp.com/api/repositories.xml, authenticated with the account's
                // user name and the given password.
                final XmlDocument doc = fetchDocument(domain + ".beanstalkapp.com/api/repositories.xml", account.getUserName(), password);
                final List result = new ArrayList();
                // Each child of the root element is read as one repository, and the result keeps
                // the order of the document.
                final Iterator it = doc.getRoot().childIterator();
                while (it.hasNext()) {
                    final RepositoryInfo repository = toRepository((XmlElement) it.next(), domain);
                    if (repository != null) {
                        result.add(repository);
                    }
                }
                return result;
            } catch (XmlException e) {
                // Parse failures reach callers as IOException, the only checked exception
                // listRepositories declares.
                throw new IOException(e);
            }
        }

        /**
         * Null for a repository of another version control system.
         */
        @Nullable
        private static RepositoryInfo toRepository(@NotNull XmlElement element, @NotNull String domain) throws XmlException {
            // An XmlException here ends the whole listing, not just this entry, because
            // listRepositories catches it outside its loop.
            final String name = XmlUtils.getChild(element, "name").getText();
            final String vcs = XmlUtils.getChild(element, "vcs").getText();
            if ("git".equals(vcs)) {
                return new RepositoryInfo(name, null, "git@" + domain + ".beanstalkapp.com:/" + domain + "/" + name + ".git");
            }
            if ("subversion".equals(vcs)) {
                return new RepositoryInfo(name, null, "https://" + domain + ".svn.beanstalkapp.com/" + name);
            }
            return null;
        }
    }
}
