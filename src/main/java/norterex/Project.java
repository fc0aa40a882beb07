/*
 * Collects a repository's bug tracker links from the optional .gitbugtraq file in the working tree
 * and from the repository config. It builds one link definition for each "bugtraq" section name.
 * Each key is looked up in the repository config first and in the file second, so single keys can
 * be overridden. A section counts only when it has a URL and an id regex and is not switched off.
 * The factories return null instead of an empty project.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bug tracker links of a repository, read from the "bugtraq" sections of the .gitbugtraq file
 * in the working tree and of the repository config; a value in the repository config wins.
 */
public final class Project {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.bugtraq");
    private static final String SECTION = "bugtraq";
    private static final String FILE_NAME = ".gitbugtraq";

    @NotNull
    private final List<ProjectExpansion> groups;

    private Project(@NotNull List<ProjectExpansion> groups) {
        this.groups = groups;
    }

    @NotNull
    public List<ProjectExpansion> getGroups() {
        return Collections.unmodifiableList(groups);
    }

    /**
     * Null when the repository defines no enabled bug tracker link.
     */
    @Nullable
    public static Project of(@NotNull Repository repository) throws IOException, ConfigInvalidException {
        Config fileConfig = new Config();
        // A bare repository has no working tree, so the file config stays empty and every lookup
        // falls through to the repository config.
        if (!repository.isBare()) {
            File file = new File(repository.getWorkTree(), FILE_NAME);
            if (file.isFile()) {
                FileBasedConfig config = new FileBasedConfig(file, repository.getFS());
                config.load();
                fileConfig = config;
            }
        }
        Config repoConfig = repository.getConfig();

        // The unnamed section first, then the named ones.
        Set<String> names = new LinkedHashSet<>();
        // Null names the unnamed [bugtraq] section. The linked set drops names found in both
        // configs and keeps first-seen order, e.g. file a, b and repository b, c give null, a, b,
        // c.
        names.add(null);
        names.addAll(fileConfig.getSubsections(SECTION));
        names.addAll(repoConfig.getSubsections(SECTION));

        List<ProjectExpansion> groups = new ArrayList<>();
        for (String name : names) {
            String url = getValue(repoConfig, fileConfig, name, "url");
            String idRegex = getValue(repoConfig, fileConfig, name, "logidregex");
            if (idRegex == null) {
                idRegex = getValue(repoConfig, fileConfig, name, "logregex");
            }
            // A section without a URL or an id regex is skipped without error. Only an enabled
            // value equal to false, in any case, switches a section off.
            if (url == null || idRegex == null || "false".equalsIgnoreCase(getValue(repoConfig, fileConfig, name, "enabled"))) {
                continue;
            }
            String filterRegex = getValue(repoConfig, fileConfig, name, "logfilterregex");
            String linkRegex = getValue(repoConfig, fileConfig, name, "loglinkregex");
            String linkText = getValue(repoConfig, fileConfig, name, "loglinktext");
            String projects = getValue(repoConfig, fileConfig, name, "projects");
            try {
                // projects stays null when the key is absent, which differs from the empty list
                // that a value such as "," gives.
                groups.add(new ProjectExpansion(url, idRegex, filterRegex, linkRegex, linkText, projects != null ? splitProjects(projects) : null));
            } catch (ExpansionException e) {
                throw new ConfigInvalidException("Invalid bugtraq configuration" + (name != null ? " '" + name + "'" : "") + ": " + e.getMessage(), e);
            }
        }
        return groups.isEmpty() ? null : new Project(groups);
    }

    /**
     * The project of the environment's repository; null if the repository defines no bug tracker
     * link or its definition cannot be read.
     */
    @Nullable
    public static Project find(@NotNull RepositoryClientEnvironment environment) {
        // setMustExist makes build fail with an IOException when no repository is found; the
        // repository is closed once of returns.
        try (Repository repository = new FileRepositoryBuilder().findGitDir(environment.getRepositoryPath().toFile()).setMustExist(true).build()) {
            return of(repository);
        } catch (IOException | ConfigInvalidException | IllegalArgumentException e) {
            // A failure is only logged, so the caller sees the same null as for a repository
            // without links.
            LOG.warn(e.getMessage());
            return null;
        }
    }

    @Nullable
    private static String getValue(@NotNull Config repoConfig, @NotNull Config fileConfig, @Nullable String name, @NotNull String key) {
        // The repository config is asked first, so its value wins over the file's.
        String value = repoConfig.getString(SECTION, name, key);
        if (value == null) {
            value = fileConfig.getString(SECTION, name, key);
        }
        // Values are trimmed and blank ones count as absent. A blank repository value still hides
        // the file's value, because the file is only asked when the repository value is null.
        return value != null && !value.trim().isEmpty() ? value.trim() : null;
    }

    @NotNull
    private static List<String> splitProjects(@NotNull String projects) {
        List<String> result = new ArrayList<>();
        // "a, ,b" gives a and b: parts are trimmed and empty ones dropped.
        for (String project : projects.split(",")) {
            String trimmed = project.trim();
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
        }
        return result;
    }
}
