/*
 * Guesses a single tag grouping pattern for a repository that has no grouping config yet. detect
 * scores three version regexes and a common-prefix search over the ref names, then wraps the best
 * one as a one-group config with a description. register adds a runner that runs detection only
 * when load returns the shared empty instance. Its result passes the detected config to the
 * registrar with a caller-chosen applier. Both applier factories save the config; one posts a
 * DetectedGroupingMessage.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagGroupDetector {
  private static final JdkLogger logger = LoggerFactory.getLogger("deepgit.model.groupConfig");
  
  @Nullable
  static ControlPair<TagGroupConfig, String> detect(List<RefName> refList, int prefixThreshold, int prefixLengthThreshold) {
    RefPattern bestPattern = null;
    int bestScore = 0;
    String description = null;

    List<TargetSet> detectables = new ArrayList<>();
    detectables.add(detectVersion(refList, prefixLengthThreshold, versionPattern));
    detectables.add(detectVersion(refList, prefixLengthThreshold, versionSuffixPattern));
    detectables.add(detectVersion(refList, prefixLengthThreshold, versionSeparatorPattern));
    detectables.add(detectPrefix(refList, prefixThreshold, prefixLengthThreshold));
    for (TargetSet dtb : detectables) {
      if (dtb == null) {
        continue;
      }
      RefPattern pattern = (RefPattern) dtb.first;
      int score = (Integer) dtb.second;
      if (bestPattern == null || bestScore < score) {
        bestPattern = pattern;
        bestScore = score;
        description = (String) dtb.third;
      }
    }
    return bestPattern != null ? new ControlPair<>(TagGroupConfig.create(Collections.singletonList(bestPattern), Collections.emptyList()), description) : null;
  }

  public static void register(@NotNull ConfigRegistrar runner, @NotNull ConfigApplier applier) {
    runner.addRunner((repo, monitor) -> {
      try {
        TagGroupConfig config = TagGroupConfig.load(repo);
        // Any other instance means a taggrouping or refmapping section exists, so detection is
        // skipped.
        if (config != TagGroupConfig.empty) {
          return null;
        }

        // With these arguments each version detector needs at least 100 matching names, and
        // detectPrefix starts at prefix length 1 and keeps only prefixes shared by at least 100
        // names.
        ControlPair<TagGroupConfig, String> v = detect(RefLists.toList(RefLists.getAll(repo, true)), 1, 100);
        if (v == null) {
          TagGroupConfig.save(repo, TagGroupConfig.empty);
          return null;
        }
        // A cancel noticed here drops the detected config without saving it.
        if (monitor.isCancelled()) {
          return null;
        }
        String description = v.second;
        TagGroupConfig newConfig = v.first;
        // Nothing is saved here; the config and its description go to runner.apply with the
        // applier, and the shown appliers do the saving.
        return f -> runner.apply(applier, description, newConfig);
      } catch (OperationFailedException e) {
        logger.error(e.getMessage(), e);
        return f -> CommandErrors.showCommandError(e, false, f);
      }
    });
  }

  @NotNull
  public static ConfigApplier noopApplier() {
    // Saves silently; only a save failure produces a result, which shows the error.
    return (repo, config, groupingDescription) -> {
      try {
        TagGroupConfig.save(repo, config);
        return null;
      } catch (OperationFailedException e) {
        logger.error(e.getMessage(), e);
        return f -> CommandErrors.showCommandError(e, false, f);
      }
    };
  }
  
  @NotNull
  public static ConfigApplier detectedApplier(@NotNull NodeListener listener, @Nullable NoticePlace icon, @NotNull String description, @NotNull ConfigRegistrar runner) {
    return (repo, config, groupingDescription) -> {
      try {
        TagGroupConfig.save(repo, config);
        // The applier's description argument becomes the message's pattern text, while this
        // factory's description argument becomes its settings path.
        return f -> listener.notifyMessage(new DetectedGroupingMessage("taggrouping-config-auto-detected", null, LogGraphFeature.displayName() + " auto-configured for the " + groupingDescription + ".", Icon.INFO, icon, true, listener,
                                                                     groupingDescription, description, runner));
      } catch (OperationFailedException e) {
        logger.error(e.getMessage(), e);
        return f -> CommandErrors.showCommandError(e, false, f);
      }
    };
  }

  /**
   * Matched against whole names: dotted digits like '1.2.3', the same with up to two letters like
   * '1.2rc', or followed by '.', '-' or '_' and an alphanumeric tail like '1.2-beta'.
   */
  static final Pattern versionPattern = Pattern.compile("\\d*(\\.[\\d]+)*");
  static final Pattern versionSuffixPattern = Pattern.compile("\\d*(\\.[\\d]+)*[a-zA-Z]{0,2}");
  static final Pattern versionSeparatorPattern = Pattern.compile("\\d*(\\.[\\d]+)*[\\.\\-\\_][a-zA-Z\\d]*");

  @NotNull
  public static String tagPattern(Pattern pattern) {
    return "refs/tags/" + "(?<name>" + pattern.pattern() + ")";
  }

  @Nullable
  private static TargetSet detectPrefix(List<RefName> refList, int prefixLengthThreshold, final int prefixThreshold) {
    String bestPrefix = null;
    int maxScore = 0;
    int prefixLength = prefixLengthThreshold;
    while (true) {
      Map<String, Integer> score = new HashMap<>();
      Set<String> stable = new HashSet<>();
      for (RefName ref : refList) {
        String name = ref.getName();
        if (name.length() <= prefixLength) {
          continue;
        }
        String prefix = name.substring(0, prefixLength);
        Integer s = score.compute(prefix, (key, value) -> value != null ? value + 1 : 1);
        if (s >= prefixThreshold) {
          stable.add(prefix);
        }
      }

      // pick the prefix with the highest count; on ties the first one in sorted order wins
      String candidate = null;
      int candidateScore = 0;
      for (String refPrefix : CollectionUtil.sortedList(stable)) {
        int sr = score.get(refPrefix);
        if (candidate == null || candidateScore < sr) {
          candidate = refPrefix;
          candidateScore = sr;
        }
      }
      if (candidate == null) {
        break;
      }
      if (candidateScore >= maxScore) {
        bestPrefix = candidate;
        maxScore = candidateScore;
      }
      prefixLength++;
    }
    if (bestPrefix == null) {
      return null;
    }

    StringBuilder titleBuilder = new StringBuilder();
    // The title is the leading run of letters and digits, 'build' for 'build-'; if the first
    // character is neither, there is no title.
    for (int i = 0; i < bestPrefix.length(); i++) {
      char c = bestPrefix.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        break;
      }
      titleBuilder.append(c);
    }
    String title = titleBuilder.length() > 0 ? titleBuilder.toString() : null;

    // Quoting makes the prefix match literally; the rest of the tag becomes the name group.
    return new TargetSet(RefPattern.create(Pattern.compile("refs/tags/" + Pattern.quote(bestPrefix) + "(?<name>.*)"), title), maxScore, "prefix '" + bestPrefix + "'");
  }

  @Nullable
  private static TargetSet detectVersion(List<RefName> refList, int tagThreshold, Pattern versionPatent) {
    int versions = 0;
    for (RefName ref : refList) {
      String name = ref.getName();
      Matcher matcher = versionPatent.matcher(name);
      if (matcher.matches()) {
        versions++;
      }
    }
    return versions >= tagThreshold ? new TargetSet(RefPattern.create(Pattern.compile(tagPattern(versionPatent)), "version"), versions, "semantic versioning convention") : null;
  }
}
