package norterex;

/**
 * Pairs a link definition with a bug id span it found; first and second are final and fixed at construction.
 */
class BugIdMatch
{
	final RemoteSpec first;
	final BugIdSpan second;

	BugIdMatch( RemoteSpec branch, BugIdSpan bugIdSpan )
	{
		this.first = branch;
		this.second = bugIdSpan;
	}
}
