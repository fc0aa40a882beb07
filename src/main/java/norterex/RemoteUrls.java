package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds at most one clone URL per protocol
 */
public final class RemoteUrls {
	
	/**
	 * Order used both for sorting pairs and for the fallback when a requested protocol has no URL.
	 */
	private static final Protocol[] PREFERRED_ORDER=new Protocol[ ]{Protocol.HTTPS, Protocol.SSH, Protocol.HTTP, Protocol.GIT};
	
	/**
	 * Pairs every remote of the configuration whose protocol has a clone URL in urls with that URL.
	 * The pairs are ordered by protocol:
	 * <ol>
	 * <li>HTTPS</li>
	 * <li>SSH</li>
	 * <li>HTTP</li>
	 * <li>GIT</li>
	 * </ol>
	 *
	 * @param urls   the clone URLs by protocol
	 * @param config the configuration whose remotes are checked
	 * @return the pairs of remote and clone URL in protocol order
	 */
	@NotNull
	public static List collectByProtocol (@NotNull RemoteUrls urls, @NotNull RepositoryConfig config) {
		final Map allMap=new HashMap<>();
		for (final ExcludedRef remote : (List<ExcludedRef>)config.getRemotes()) {
			final Protocol protocol=protocolOf(remote.getUrl());
			if (protocol==null) {
				continue;
			}
			
			// Remotes whose protocol has no clone URL are skipped, so a remote may end up without
			// a pair.
			final RemoteUri url=(RemoteUri)urls.urls.get(protocol);
			if (url==null) {
				continue;
			}
			
			List list=(List)allMap.computeIfAbsent(protocol, p -> new ArrayList<>());
			list.add(new ControlPair(remote, url));
		}
		
		List result=new ArrayList<>();
		for (Protocol protocol : PREFERRED_ORDER) {
			List list=(List)allMap.get(protocol);
			if (list!=null) {
				result.addAll(list);
			}
		}
		
		return result;
	}
	
	@SneakyThrows
	public static RemoteUrls parse (String... repositoryUrls) {
		Map urls=new HashMap<>();
		
		Set urlSet=new HashSet<>();
		for (String url : repositoryUrls) {
			// Null and repeated URLs are ignored; if two URLs share a protocol, the later one
			// wins.
			if (url!=null&&urlSet.add(url)) {
				final var uri=RemoteUri.parse(url);
				final var protocol=protocolOf(uri);
				
				if (protocol!=null) {
					urls.put(protocol, uri);
				}
			}
		}
		
		// At least one recognised URL is required, keeping the constructor's non-empty rule.
		if (urls.isEmpty()) {
			throw new IOException("No known clone URLs");
		}
		
		return new RemoteUrls(urls);
	}
	
	public static RemoteUrls of (RemoteUri... urls) throws IOException {
		Map map=new HashMap<>();
		for (RemoteUri url : urls) {
			if (url!=null) {
				final Protocol protocol=protocolOf(url);
				if (protocol!=null) {
					map.put(protocol, url);
				}
			}
		}
		
		if (map.isEmpty()) {
			throw new IOException("No known clone URLs");
		}
		
		return new RemoteUrls(map);
	}
	
	private final Map urls;
	
	private RemoteUrls (Map urls) {
		Assertions.isTrue(urls.size()>=1);
		
		this.urls=urls;
	}
	
	@Override
	public int hashCode () {
		return urls.hashCode();
	}
	
	@Override
	public boolean equals (Object o) {
		if (o==null || o.getClass()!=getClass()) {
			return false;
		}
		
		return urls.equals(((RemoteUrls)o).urls);
	}
	
	@Override
	public String toString () {
		return urls.toString();
	}
	
	@NotNull
	public RemoteUri getUrl (@NotNull Protocol protocol) {
		RemoteUri url=(RemoteUri)urls.get(protocol);
		if (url!=null) {
			return url;
		}
		
		if (protocol==Protocol.HTTPS) {
			// HTTPS falls back to HTTP
			url=(RemoteUri)urls.get(Protocol.HTTP);
			if (url!=null) {
				return url;
			}
		}
		
		// Any other protocol falls back to the first available one in preferred order; the map is
		// never empty, so this normally returns.
		for (final Protocol other : PREFERRED_ORDER) {
			final RemoteUri otherUrl=(RemoteUri)urls.get(other);
			if (otherUrl!=null) {
				return otherUrl;
			}
		}
		
		// this should never happen
		throw new WrappedException();
	}
	
	@Nullable
	private static Protocol protocolOf (@NotNull RemoteUri url) {
		final String scheme=TextUtils.lowerCaseOrNull(url.getScheme());
		if ("https".equals(scheme)) return Protocol.HTTPS;
		if ("http".equals(scheme)) return Protocol.HTTP;
		if ("ssh".equals(scheme)) return Protocol.SSH;
		if ("git".equals(scheme)) return Protocol.GIT;
		// A URL without scheme and host, such as user@host:path scp syntax, is treated as SSH.
		if (scheme==null&&!url.hasHost()) return Protocol.SSH;
		return null;
	}
	
}
