/*
 * Orders SvnCredentials by their realm strings through Comparators.compare; it is used as the
 * shared INSTANCE.
 */
package norterex;

import java.util.Comparator;

public class NameComparator implements Comparator
{
	public static final NameComparator INSTANCE = new NameComparator();

	private NameComparator()
	{
	}

	public int compareByName(final SvnCredentials ref1, final SvnCredentials ref2)
	{
		return Comparators.compare(ref1.getRealm(), ref2.getRealm());
	}

	/**
	 * Casts both arguments, so anything other than SvnCredentials throws ClassCastException.
	 */
	@Override
	public int compare(final Object o1, final Object o2)
	{
		return compareByName((SvnCredentials) o1, (SvnCredentials) o2);
	}
}
