/*
 * A remote branch spec that also carries a filter supplier, which getExtra returns. Two refs are
 * equal only when their classes match exactly, their base parts are equal and their filters are
 * equal, and the hash XORs the filter's hash into the base hash.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestRef extends RemoteBranchSpec {
	
	private final ThrowingSupplier filter;
	
	public PullRequestRef (
		@NotNull RemoteRepo remote,
		@Nullable RemoteUrls urls,
		@NotNull GitRef name,
		@Nullable GitRef fetchRef,
		@NotNull ThrowingSupplier filter
	) {
		super(remote, urls, name, fetchRef);
		this.filter=filter;
	}
	
	@Override
	public int hashCode () {
		return super.hashCode()^filter.hashCode();
	}
	
	@Override
	public boolean equals (Object o) {
		if (o==null || o.getClass()!=getClass()) {
			return false;
		}
		
		return super.equals(o)&&Objects.equals(
			filter, ((PullRequestRef)o).filter);
	}
	
	@NotNull
	public ThrowingSupplier getExtra () {
		return filter;
	}
}
