/*
 * Holds two ordered lists of ref patterns, groups and singles, kept in the repository's git config
 * under 'taggrouping'. load reads both strings, first migrating a legacy 'refmapping' section.
 * save writes both lists back as joined strings. Lookups scan a list in order and return the first
 * matching pattern with its index. These lookups drive isConfigured and the filtering of a comment
 * graph down to refs that no pattern covers.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagGroupConfig {
  /**
   * Returned by load when neither section exists; TagGroupDetector compares against it by
   * identity, so an equal but separate empty config is treated as already configured.
   */
  @NotNull public static final TagGroupConfig empty = new TagGroupConfig(Collections.emptyList(), Collections.emptyList());
  private static final JdkLogger logger = LoggerFactory.getLogger("deepgit.ref.mapping");
  private final List<RefPattern> groups;
  private final List<RefPattern> singles;

  /**
   * Compares only the pattern strings, in list order, so the same patterns reordered count as
   * different.
   */
  public static boolean isEquivalent(@NotNull TagGroupConfig c1, @NotNull TagGroupConfig c2) {
    return Objects.equals(toStrings(c1.groups), toStrings(c2.groups)) &&
           Objects.equals(toStrings(c1.singles), toStrings(c2.singles));
  }

  @NotNull
  public static TagGroupConfig load(@NotNull GitRepository repo) {
    GitConfigFile config = repo.getConfig();
    // With neither section there is nothing to read or migrate, and the file is left untouched.
    if (!config.getSections().contains("taggrouping") && !config.getSections().contains("refmapping")) {
      return empty;
    }

    String groups = config.getString("taggrouping", null, "groups");
    String singles = config.getString("taggrouping", null, "singles");

    // migrate an old 'refmapping' section to 'taggrouping'
    if (!config.getSections().contains("taggrouping") && groups == null && singles == null) {
      groups = config.getString("refmapping", null, "groups");
      singles = config.getString("refmapping", null, "singles");

      // Old keys are unset and the old section is dropped only when no other names remain in it;
      // the file is saved before returning.
      GitConfigFile configWriter = repo.getConfig();
      if (groups == null && singles == null) {
        logger.info("Removing empty old config for " + repo.getDirectoryPath());
      }
      else {
        logger.info("Converting config for " + repo.getDirectoryPath() + " from 'refmapping' to 'taggrouping'");
        configWriter.setString("taggrouping", null, "groups", groups);
        configWriter.setString("taggrouping", null, "singles", singles);
      }
      configWriter.unset("refmapping", null, "groups");
      configWriter.unset("refmapping", null, "singles");
      if (configWriter.getNames("refmapping").isEmpty()) {
        configWriter.unsetSection("refmapping", null);
      }
      configWriter.save();
      if (groups == null && singles == null) {
        return empty;
      }
    }

    // Either string may still be null here; parseGroups falls back to an empty list when parsing
    // throws.
    return new TagGroupConfig(parseGroups(groups), parseGroups(singles));
  }

  public static void save(@NotNull GitRepository repo, @NotNull TagGroupConfig c) {
    GitConfigFile config = repo.getConfig();
    // Both keys are written even when a list is empty; TagGroupDetector saves the empty config
    // this way when nothing is detected.
    config.setString("taggrouping", null, "groups", RefPattern.joinAll(c.groups));
    config.setString("taggrouping", null, "singles", RefPattern.joinAll(c.singles));
    config.save();
  }

  public static TagGroupConfig create(List<RefPattern> groups, List<RefPattern> singles) {
    return new TagGroupConfig(groups, singles);
  }
  
  @NotNull
  public static List<RefPattern> parseGroups(@Nullable String value) {
    try {
      return RefPattern.parseAll(value);
    }
    catch (IOException e) {
      logger.error("Invalid taggrouping group pattern '" + value + "': " + e.getMessage());
      return Collections.emptyList();
    }
  }

  @NotNull
  public static CommentGraph withoutConfigured(@NotNull CommentGraph snapshot, @NotNull TagGroupConfig config) {
    CommentGraph result = CommentGraph.create();
    for (CommitId commit : (Set<CommitId>) snapshot.commits()) {
      for (RefName ref : (Set<RefName>) snapshot.refsOf(commit)) {
        if (!isConfigured(ref, config)) {
          result.add(commit, ref);
        }
      }
    }
    return result;
  }
  
  public static boolean isConfigured(@NotNull NameSource ref, @NotNull TagGroupConfig config) {
    return config.findGroup(ref) != null || config.matchesSingle(ref);
  }

  private TagGroupConfig(List<RefPattern> groups, List<RefPattern> singles) {
    this.groups = groups;
    this.singles = singles;
  }

  @NotNull
  public RefPattern getGroup(int index) {
    return groups.get(index);
  }

  @Nullable
  public ControlPair findGroup(@NotNull NameSource ref) {
    return findIn(ref, groups);
  }

  public boolean matchesSingle(@NotNull NameSource ref) {
    return findIn(ref, singles) != null;
  }

  @Nullable
  public ControlPair findSingle(@NotNull NameSource ref) {
    return findIn(ref, singles);
  }

  public List<RefPattern> getGroups() {
    // Read-only views over the lists exactly as passed to create; the constructor does not copy
    // them.
    return Collections.unmodifiableList(groups);
  }

  public List<RefPattern> getSingles() {
    return Collections.unmodifiableList(singles);
  }

  public boolean hasPatterns() {
    return !groups.isEmpty() || !singles.isEmpty();
  }

  private static List<String> toStrings(@NotNull List<RefPattern> patterns) {
    return patterns.stream().map(t -> t.getPattern()).collect(Collectors.toList());
  }

  @Nullable
  private static ControlPair findIn(@NotNull NameSource ref, @NotNull List<RefPattern> patterns) {
    for (int i = 0; i < patterns.size(); i++) {
      RefPattern pattern = patterns.get(i);
      if (RefTreeNode.matches(ref, pattern)) {
        return new ControlPair(pattern, i);
      }   
    }
    return null;
  }
}
