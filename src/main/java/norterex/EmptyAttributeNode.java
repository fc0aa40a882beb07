/*
 * Node with no info attributes file and no parent, whose lookup always yields null, so queries see
 * only the rules passed in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyAttributeNode extends AttributeNode {

	EmptyAttributeNode(@Nullable RepoPath path, @Nullable AttributeRules rules) {
		super(path, rules, null, null);
	}

	@Override
	protected AttributeNode lookup(@NotNull RepoPath path, @NotNull AttributeNode parent) {
		return null;
	}
}
