/*
 * Wraps one line of gitignore syntax as a compiled JGit FastIgnoreRule plus the text it was built
 * from after trimChars. parse skips blank, comment and lone '!' lines and can lower-case the line.
 * ofLiteral escapes a name first. Every factory ends in compile, which rejects rules JGit reports
 * as empty. Matching and the negation and directory-only flags delegate to the JGit rule.
 */
package norterex;

import org.eclipse.jgit.ignore.FastIgnoreRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IgnorePattern {
   private final String pattern;
   private final FastIgnoreRule rule;

   @Nullable
   public static IgnorePattern parse(String line, boolean ignoreCase) throws OperationFailedException {
      String trimmedLine = line.trim();
      // Returns null for lines that hold no rule: blank, a comment starting with '#', or a bare
      // '!'. The test uses the trimmed line, but the untrimmed one is the one lower-cased and
      // compiled.
      if (trimmedLine.length() == 0 || trimmedLine.startsWith("#") || trimmedLine.equals("!")) {
         return null;
      } else {
         if (ignoreCase) {
            // This pairs with IgnoreRules.match, which lower-cases the path when ignoreCase is
            // set, so both sides compare in lower case.
            line = CaseFolding.toLowerCase(line);
         }

         return compile(line);
      }
   }

   @NotNull
   public static String escape(@NotNull String literalPattern) {
      // The backslash is escaped first; otherwise the backslashes added for the other characters
      // would be doubled again. For example, a#b* becomes a\#b\*.
      return literalPattern.replace("\\", "\\\\").replace("#", "\\#").replace("!", "\\!").replace("*", "\\*").replace("?", "\\?").replace("[", "\\[").replace("]", "\\]");
   }

   @NotNull
   public static IgnorePattern ofLiteral(@NotNull String literalPattern) throws OperationFailedException {
      return compile(escape(literalPattern));
   }

   @NotNull
   public static IgnorePattern of(@NotNull String pattern) throws OperationFailedException {
      return compile(pattern);
   }

   public static String patternOf(IgnorePattern rule) {
      return rule.pattern;
   }

   private IgnorePattern(@NotNull String pattern, FastIgnoreRule rule) {
      this.pattern = pattern;
      this.rule = rule;
   }

   @Override
   public String toString() {
      return this.rule.toString();
   }

   @NotNull
   public String getPattern() {
      return this.pattern;
   }

   public boolean matches(String path, boolean fromMatchedPrefix) {
      Assertions.assertTrue(!path.endsWith("/"));
      return this.rule.isMatch(path, fromMatchedPrefix, true);
   }

   public boolean isNegation() {
      return this.rule.getNegation();
   }

   public boolean isDirectoryOnly() {
      return this.rule.dirOnly();
   }

   public boolean isBasenameOnly() {
      String text = this.rule.toString();
      // 47 is '/': a pattern with no slash, or only a trailing one, matches by name alone
      int slashIndex = text.indexOf(47);
      return slashIndex < 0 || slashIndex >= text.length() - 1;
   }

   @NotNull
   private static IgnorePattern compile(String pattern) throws OperationFailedException {
      String trimmed = StringHelpers.trimChars(pattern, "", " ");
      pattern = trimmed;
      FastIgnoreRule rule = new FastIgnoreRule(trimmed);
      if (rule.isEmpty()) {
         throw new OperationFailedException("Pattern '" + trimmed + "' is invalid.");
      } else {
         return new IgnorePattern(pattern, rule);
      }
   }
}
