/*
 * Supplies the text of a table column whose rows are DelegatingSource objects, showing only the
 * slug of the delegate's repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Column that shows only the repository slug.
 */
class BitbucketNameColumn extends LabelProvider {
	final BitbucketProvider provider;

	BitbucketNameColumn(BitbucketProvider provider, String title) {
		super(title);
		this.provider = provider;
	}

	public String getRepositoryName(@NotNull DelegatingSource source) {
		if (source == null) {
			// reportNull always throws, so a null source never reaches the dereference below.
			reportNull(0);
		}

		RepositoryId repositoryId = source.getDelegate().getRepository();
		return repositoryId.getRepoSlug();
	}

	@Override
	public String getText(@NotNull Object source) {
		// A row of any other type throws ClassCastException.
		return this.getRepositoryName((DelegatingSource) source);
	}

	/**
	 * Every code names parameter 0, the only checked parameter.
	 */
	private static void reportNull(int i) {
		String result = "Argument %s for @NotNull parameter must not be null";
		String param = "0";
		String format = String.format(result, param);
		throw new IllegalArgumentException(format);
	}
}
