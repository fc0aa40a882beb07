/*
 * Holds the detect-moves flag that the commit dialog reads as its initial choice and writes on
 * confirmation.
 */
package norterex;

public interface DetectMovesState {

  boolean isDetectMoves();

  void setDetectMoves(boolean detectMoves);
}
