/*
 * A fixed set of status kinds, each holding the one-letter code that toString returns and an index
 * in declaration order, from 0 for NOT_TRACKED to 7 for DELETED.
 */
package norterex;

public final class StatusKind
{
	public static final StatusKind NOT_TRACKED = new StatusKind("N");
	public static final StatusKind MODE_CHANGED = new StatusKind("m");
	public static final StatusKind MODIFIED = new StatusKind("M");
	public static final StatusKind REWRITTEN = new StatusKind("r");
	public static final StatusKind ADDED = new StatusKind("A");
	public static final StatusKind COPIED = new StatusKind("C");
	public static final StatusKind RENAMED = new StatusKind("R");
	public static final StatusKind DELETED = new StatusKind("D");

	/**
	 * Has no initializer, so it starts at the default 0 while the constants above are built in
	 * order; an initializer here would reset it once they are built.
	 */
	private static int nextIndex;

	private final String code;
	private final int index;

	private StatusKind(String code)
	{
		this.code = code;
		this.index = nextIndex++;
	}

	@Override
	public String toString()
	{
		return code;
	}

	public int getIndex()
	{
		return index;
	}
}
