package norterex;

/**
 * Pairs a branch entry with a bug id span; first and second are final and fixed at construction.
 */
class BugIdMatch
{
	final BranchEntry first;
	final BugIdSpan second;

	BugIdMatch( BranchEntry branch, BugIdSpan bugIdSpan )
	{
		this.first = branch;
		this.second = bugIdSpan;
	}
}
