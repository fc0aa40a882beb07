/*
 * Supplies the properties of a tree entry at a path: the entry's own attributes, overlaid by every
 * rule whose glob matches the path. EMPTY has no rules, and DEFAULT adds one rule setting
 * svn:eol-style to native for the pattern *.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class SvnPropertyProvider implements PropertyProvider {
    public static final SvnPropertyProvider EMPTY = new SvnPropertyProvider();
    public static final SvnPropertyProvider DEFAULT = new SvnPropertyProvider();
    private final List rules = new ArrayList();

    @Override
    @NotNull
    public Map getProperties(@NotNull GitSvnRepository repository, @NotNull String path, @NotNull GitTreeEntry entry) {
        // With no rules, the entry's attribute map is returned as is rather than copied.
        if (this.rules.size() == 0) {
            return entry.getAttributes();
        } else {
            Map attributes = entry.getAttributes();
            HashMap properties = new HashMap();
            properties.putAll(attributes);
            Iterator ruleIterator = this.getRules().iterator();

            // Rules apply in the order they were added, so a later rule for the same name
            // overwrites an earlier one.
            while(ruleIterator.hasNext()) {
                PropertyRule rule = (PropertyRule)ruleIterator.next();
                if (rule.getPattern().matches(path)) {
                    properties.put(rule.getName(), rule.getValue());
                }
            }

            return properties;
        }
    }

    @NotNull
    public List getRules() {
        // Returns the live list, so changes made through it affect later calls.
        return this.rules;
    }

    public void addRule(@NotNull GlobPattern pattern, @NotNull String name, @Nullable SVNPropertyValue value) {
        this.rules.add(new PropertyRule(pattern, name, value));
    }

    static {
        // Runs after both constants are assigned, because static initializers execute in textual
        // order.
        DEFAULT.addRule(new GlobPattern("*"), "svn:eol-style", SVNPropertyValue.create("native"));
    }
}
