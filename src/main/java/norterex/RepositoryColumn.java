/*
 * Table column that shows each row as owner/slug and sorts rows by kind, then owner, then
 * repository slug, for rows wrapped as DelegatingSource.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryColumn extends TableColumn {
	final BitbucketProvider provider;

	RepositoryColumn(BitbucketProvider provider, String title) {
		super(title);
		this.provider = provider;
	}

	protected void renderCell(@NotNull DelegatingSource source, @NotNull Renderer cell) {
		if (source == null) {
			reportNull(0);
		}

		if (cell == null) {
			reportNull(1);
		}

		RepositoryId repositoryId = source.getDelegate().getRepository();
		// The owner and slash are drawn in the auxiliary dark style and the slug in the default
		// style; for example, owner team and slug tools give team/ then tools.
		cell.append(repositoryId.getOwnerName() + "/", new Style("table.auxiliary.foregroundDark"));
		cell.append(repositoryId.getRepoSlug());
	}

	public int compareRepositories(@NotNull DelegatingSource source1, @NotNull DelegatingSource source2, boolean sortDirection) {
		if (source1 == null) {
			reportNull(2);
		}

		if (source2 == null) {
			reportNull(3);
		}

		// Kind comes first, so rows of different kinds never interleave whatever their owners;
		// sortDirection is applied at each level through applyOrder.
		int state = Comparators.compare(source1.getKind(), source2.getKind());
		if (state != 0) {
			return Comparators.applyOrder(state, sortDirection);
		} else {
			RepositoryId repositoryId1 = source1.getDelegate().getRepository();
			RepositoryId repositoryId2 = source2.getDelegate().getRepository();
			int result = Comparators.compare(repositoryId1.getOwnerName(), repositoryId2.getOwnerName());
			if (result != 0) {
				return Comparators.applyOrder(result, sortDirection);
			} else {
				// Equal kind and owner leave the slug to decide, so team/api and team/web are
				// ordered by api and web.
				result = Comparators.compare(repositoryId1.getRepoSlug(), repositoryId2.getRepoSlug());
				return Comparators.applyOrder(result, sortDirection);
			}
		}
	}

	@Override
	protected void fillCell(@NotNull Object cell, @NotNull Renderer source) {
		this.renderCell((DelegatingSource) cell, source);
	}

	@Override
	public int compare(@NotNull Object sort, @NotNull Object source, boolean sortDirection) {
		return this.compareRepositories((DelegatingSource) sort, (DelegatingSource) source, sortDirection);
	}

	/**
	 * Indexes 1 and 3 guard second parameters; 0 and 2 name the first.
	 */
	private static void reportNull(int i) {
		String result = "Argument %s for @NotNull parameter must not be null";
		String param = "0";
		switch (i) {
			case 1:
			case 3:
				param = "1";
		}

		String format = String.format(result, param);
		throw new IllegalArgumentException(format);
	}
}
