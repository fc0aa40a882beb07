/*
 * Immutable repository row of name, domain and URI string. The URI is parsed into a RemoteUri on
 * each getUrl call, and the name serves as both display name and label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryInfo implements RepositorySelection {
	private final String name;
	private final String domain;
	private final String uri;

	public RepositoryInfo(String name, String domain, String uri) {
		this.name = name;
		this.domain = domain;
		this.uri = uri;
	}

	@Override
	@NotNull
	public RemoteUri getUrl() {
		return RemoteUri.parse(uri);
	}

	@Override
	@NotNull
	public String getDisplayName() {
		return name;
	}

	public String getLabel() {
		return name;
	}

	public String getDomain() {
		return domain;
	}
}
