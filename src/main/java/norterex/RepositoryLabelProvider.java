/*
 * Filter support for the repository table: each row is shown and matched by its display name. The
 * typed text becomes a predicate built by Patterns.DEFAULT.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class RepositoryLabelProvider extends TextFilter {

	final RepositorySelectDialog owner;

	RepositoryLabelProvider(RepositorySelectDialog owner, boolean filterable) {
		super(filterable);
		this.owner = owner;
	}

	@NotNull
	@Override
	public Predicate createPredicate(@NotNull String text) {
		return Patterns.DEFAULT.createPattern(text);
	}

	protected String getItemLabel(@NotNull RepositorySelection repository) {
		return repository.getDisplayName();
	}

	@Override
	public String formatName(@NotNull Object selection) {
		return getItemLabel((RepositorySelection) selection);
	}
}
