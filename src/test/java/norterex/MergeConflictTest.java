package norterex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The conflict markers that the merge view looks for in a conflicted file. */
class MergeConflictTest {

	private final ConflictDetector detector = new ConflictMarkerDetector();

	@Test
	void recognizesTheThreeMarkers() {
		assertTrue(detector.isConflictStart("<<<<<<< HEAD"));
		assertFalse(detector.isConflictStart("<<<<<<<"));
		assertTrue(detector.isConflictSeparator("======="));
		assertTrue(detector.isConflictEnd(">>>>>>> feature"));
		assertFalse(detector.isConflictEnd("plain text"));
		assertFalse(detector.isConflictEnd("text quoting >>>>>>> feature"));
	}
}
