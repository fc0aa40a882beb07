/*
 * Represents one ignore file's patterns as a node in a chain of rule sets, each linked to a parent
 * whose base path encloses its own. loadFromFiles builds the chain's root from the core excludes
 * file and then the exclude file. match checks one set against a path taken relative to that set's
 * base. isIgnored takes each enclosing prefix of a path and asks the sets from headRules outward
 * through their parents; the first set with a verdict decides for that prefix, and any prefix
 * found ignored makes the whole path ignored.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IgnoreRules {
   private static final JdkLogger log = LoggerFactory.getLogger("norterex.status.ignore");
   private final RepoPath basePath;
   private final IgnoreRules parent;
   private final IgnoreSource source;
   private final Path file;
   private final boolean ignoreCase;
   /**
    * Patterns in file order; match scans them from the end.
    */
   private final List rules;

   @NotNull
   public static IgnoreRules loadFromFiles(@Nullable Path excludeFile, @Nullable Path coreExcludesFile, boolean ignoreCase) throws IOException {
      log.debug("Initialize local file " + excludeFile + " and " + coreExcludesFile);
      IgnoreRules result = null;
      // Loaded first, so the exclude file's set, built next with this one as parent, becomes the
      // head that isIgnored consults first.
      if (coreExcludesFile != null && Files.isRegularFile(coreExcludesFile)) {
         result = loadFile(coreExcludesFile, IgnoreSource.GLOBAL, null, result, ignoreCase);
         log.debug("  ... " + (result != null ? result.getRuleCount() : 0) + " patterns loaded.");
      } else {
         log.debug(" ... file " + coreExcludesFile + " does not exist.");
      }

      if (excludeFile != null && Files.isRegularFile(excludeFile)) {
         result = loadFile(excludeFile, IgnoreSource.EXCLUDE, null, result, ignoreCase);
         log.debug("  ... " + (result != null ? result.getRuleCount() : 0) + " patterns loaded.");
      } else {
         log.debug(" ... file " + excludeFile + " does not exist.");
      }

      if (result != null) {
         return result;
      } else {
         // With neither file present, an empty LOCAL set with no base path and no parent is
         // returned, so callers never receive null here.
         return new IgnoreRules(null, Collections.emptyList(), null, IgnoreSource.LOCAL, null, ignoreCase);
      }
   }

   @NotNull
   public static IgnoreRules forDirectory(
      @NotNull Path directory, @Nullable Path excludeFile, @Nullable Path coreExcludesFile, boolean ignoreCase
   ) throws IOException, OperationFailedException {
      return IgnoreCache.create(directory, loadFromFiles(excludeFile, coreExcludesFile, ignoreCase), ignoreCase).getRules(RepoPath.ROOT);
   }

   public static boolean isIgnored(RepoPath path, boolean fromMainWorktree, IgnoreRules headRules) {
      Iterator prefixes = PathFormatter.getPathHierarchy(path).iterator();

      while (prefixes.hasNext()) {
         RepoPath prefix = (RepoPath)prefixes.next();
         if (!prefix.isRoot()) {
            // enclosing paths are always matched as directories
            boolean fromSubPath = !prefix.equals(path) || fromMainWorktree;

            // Walks from the innermost set outward; a set that returns null has no matching rule,
            // so its parent is asked next.
            for (IgnoreRules ruleSet = headRules; ruleSet != null; ruleSet = ruleSet.getParent()) {
               IgnoreResult result = ruleSet.match(prefix, fromSubPath, null);
               if (result != null) {
                  if (result == IgnoreResult.IGNORED) {
                     return true;
                  }
                  // An UNIGNORED verdict stops the parent search for this prefix only; later
                  // prefixes are still checked.
                  break;
               }
            }
         }
      }

      return false;
   }

   @Nullable
   public static IgnoreRules loadFile(
      @NotNull Path file, @NotNull IgnoreSource source, @Nullable RepoPath basePath, @Nullable IgnoreRules parent, boolean ignoreCase
   ) throws IOException {
      // Returns null, not an empty set, when the path is not a regular file; readRules itself
      // never returns null.
      if (!Files.isRegularFile(file)) {
         return null;
      } else {
         List rules = readRules(file, ignoreCase);
         if (rules == null) {
            return null;
         } else {
            return new IgnoreRules(basePath, rules, file, source, parent, ignoreCase);
         }
      }
   }

   private IgnoreRules(
      @Nullable RepoPath basePath, @NotNull List rules, @Nullable Path file, @NotNull IgnoreSource source, @Nullable IgnoreRules parent, boolean ignoreCase
   ) {
      // A parent with a base path must enclose this set's base path; a child with no base path
      // under such a parent, or one outside it, is rejected.
      if (parent != null
         && parent.basePath != null
         && (basePath == null || !parent.basePath.isPrefixOf(basePath))) {
         throw new WrappedException(file + "\n" + basePath + "\n" + parent.basePath);
      } else {
         this.basePath = basePath;
         this.parent = parent;
         this.rules = CollectionUtils.immutableCopy(rules);
         this.file = file;
         this.source = source;
         this.ignoreCase = ignoreCase;
      }
   }

   @Nullable
   public Path getFile() {
      return this.file;
   }

   @NotNull
   public IgnoreSource getSource() {
      return this.source;
   }

   private int getRuleCount() {
      return this.rules.size();
   }

   @Nullable
   public IgnoreResult match(@NotNull RepoPath path, boolean fromSubPath, @Nullable MatchCallback callback) {
      // A null relativization, or the base path itself, gives no verdict; a set with no base path
      // matches relative to the root.
      RepoPath relativeRepoPath = path.relativize(this.basePath != null ? this.basePath : RepoPath.ROOT);
      if (relativeRepoPath == null) {
         return null;
      } else if (relativeRepoPath.isRoot()) {
         return null;
      } else {
         String relativePath = relativeRepoPath.getPath();
         // The path is lower-cased to match readRules, which lower-cases each pattern line when
         // ignoreCase is set.
         String pathToMatch = this.ignoreCase ? CaseFolding.toLowerCase(relativePath) : relativePath;
         ListIterator iterator = this.rules.listIterator(this.rules.size());

         IgnorePattern rule;
         // The last matching rule in file order decides, as in git, so a negation can follow a wider rule.
         do {
            if (!iterator.hasPrevious()) {
               return null;
            }

            rule = (IgnorePattern)iterator.previous();
         } while (!rule.matches(pathToMatch, fromSubPath));

         // The callback, if any, sees only the deciding rule.
         if (callback != null) {
            callback.onMatch(rule);
         }

         return !rule.isNegation() ? IgnoreResult.IGNORED : IgnoreResult.UNIGNORED;
      }
   }

   @Nullable
   public RepoPath getBasePath() {
      return this.basePath;
   }

   @Nullable
   public IgnoreRules getParent() {
      return this.parent;
   }

   private static List readRules(Path file, boolean ignoreCase) throws IOException {
      List rules = new ArrayList();

      try (BufferedReader reader = PathUtils.newReader(file, true)) {
         for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            IgnorePattern nativeRule;
            try {
               // An invalid pattern is logged and skipped, so one bad line does not drop the rest
               // of the file.
               nativeRule = IgnorePattern.parse(line, ignoreCase);
            } catch (OperationFailedException e) {
               log.warn(e.getMessage());
               continue;
            }

            if (nativeRule != null) {
               rules.add(nativeRule);
            }
         }
      }

      return rules;
   }
}
