/*
 * Replaces {name} placeholders with values from a map and treats a brace group containing
 * placeholders as an optional segment. Such a group is emitted without its braces only if every
 * placeholder directly inside it is defined. With a mapped to x, "p{a}q" gives "pxq" and
 * "{pre-{a}}" gives "pre-x"; if a is unmapped, the whole group vanishes.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

/**
 * Template expander. Supports rudimentary {name} syntax
 */
public class TemplateExpander {

  public static String expand(String template, Map variables) {
    if (variables == null) {
      variables = new HashMap();
    }
    // Sized by template length because nesting depth cannot exceed the character count. builders[d
    // + 1] collects the text of the group open at depth d.
    int[] varStartIndex = new int[template.length()];
    boolean[] undefined = new boolean[varStartIndex.length];
    boolean[] nested = new boolean[varStartIndex.length];
    int nesting = 0;

    // nesting + 1 for base builder
    final StringBuilder[] builders = new StringBuilder[1 + varStartIndex.length];
    builders[0] = new StringBuilder();

    for (int i = 0; i < template.length(); i++) {
      char c = template.charAt(i);
      switch (c) {
        case '{':
          varStartIndex[nesting] = i;
          undefined[nesting] = false;
          nested[nesting] = false;
          builders[nesting + 1] = new StringBuilder();
          if (nesting - 1 >= 0) {
            nested[nesting - 1] = true;
          }
          nesting++;
          break;
        case '}':
          // An unmatched closing brace is copied literally.
          if (nesting == 0) {
            builders[nesting].append(c);
            break;
          }
          --nesting;
          final boolean undef = undefined[nesting];
          if (!nested[nesting]) {
            String replacement = (String)variables.get(template.substring(varStartIndex[nesting] + 1, i));
            if (replacement != null) {
              builders[nesting].append(replacement);
            }
            else if (nesting - 1 >= 0) {
              // An unknown name appends nothing and marks the enclosing group, which is later
              // dropped. At top level it simply disappears.
              undefined[nesting - 1] = true;
            }
          }
          else if (nested[nesting]) {
            if (!undef) {
              builders[nesting].append(builders[nesting + 1]);
            }
          }
          break;
        default:
          builders[nesting].append(c);
          break;
      }
    }

    return builders[0].toString();
  }
}
