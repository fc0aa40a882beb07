/*
 * Immutable bundle of where and how to reach a GitLab server: base and API URLs, an optional
 * storage path, SSL fingerprint and access token, and a protocol. The constructor is private, so
 * instances come only from the two factories, and the API URL is always derived from or paired
 * with its base URL.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabConnectionSettings {
	/**
	 * The API URL is derived by resolving the relative path "api/v4" against the given base URL.
	 * isGitLabCom stays false here even when the URL points at gitlab.com.
	 */
	public static GitLabConnectionSettings fromUrl(@NotNull RemoteUri url, @Nullable Path storagePath, @Nullable String fingerprint, @Nullable String token, Protocol environment) {
		RemoteUri apiUrl = RemoteUri.resolve(url, RepoPath.fromRelative("api/v4"));
		return new GitLabConnectionSettings(url, apiUrl, false, storagePath, fingerprint, token, environment);
	}
	
	/**
	 * Fixed settings for the public gitlab.com service, with no storage path or token and a preset
	 * SSL fingerprint string; only this factory sets isGitLabCom to true.
	 */
	public static GitLabConnectionSettings forGitLabCom(Protocol environment) {
		return new GitLabConnectionSettings(RemoteUri.of("https://gitlab.com"), RemoteUri.of("https://gitlab.com/api/v4"), true, null, null, "35:85:74:EF:67:35:A7:CE:40:69:50:F3:C0:F6:80:CF:80:3B:2E:19", environment);
	}

	private final RemoteUri baseUrl;
	private final RemoteUri apiUrl;
	private final boolean isGitLabCom;
	private final Path storagePath;
	private final String sslFingerprint;
	private final String accessToken;
	private final Protocol environment;

	private GitLabConnectionSettings(@NotNull RemoteUri baseUrl, @NotNull RemoteUri apiUrl, boolean isGitLabCom, @Nullable Path storagePath, @Nullable String sslFingerprint, @Nullable String accessToken, @NotNull Protocol environment) {
		this.baseUrl = baseUrl;
		this.apiUrl = apiUrl;
		this.isGitLabCom = isGitLabCom;
		this.storagePath = storagePath;
		this.sslFingerprint = sslFingerprint;
		this.accessToken = accessToken;
		this.environment = environment;
	}

	@NotNull
	public RemoteUri getBaseUrl() {
		return this.baseUrl;
	}

	@NotNull
	public RemoteUri getApiUrl() {
		return this.apiUrl;
	}

	public boolean isGitLabCom() {
		return this.isGitLabCom;
	}

	@Nullable
	public Path getStoragePath() {
		return this.storagePath;
	}

	@Nullable
	public String getSslFingerprint() {
		return this.sslFingerprint;
	}

	@Nullable
	public String getAccessToken() {
		return this.accessToken;
	}

	@NotNull
	public Protocol getEnvironment() {
		return this.environment;
	}
}
