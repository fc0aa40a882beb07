/*
 * Receives each reported commit; returning false stops CommitWalker from reporting more.
 */
package norterex;

public interface ReportListener {
	boolean report(CommitNode node);
}
