/*
 * Immutable holder of a single prepared flag, stored for each directory by AbstractReviewSupport.
 */
package norterex;

class PreparedState {
	private final boolean prepared;

	protected PreparedState(boolean prepared) {
		this.prepared = prepared;
	}
}
