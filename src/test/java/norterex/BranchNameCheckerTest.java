package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The new-branch dialog refuses a name that a branch already has. */
class BranchNameCheckerTest {

	@Test
	void existingNameIsRefused() throws Exception {
		BranchNameValidator validator = BranchNameChecker.forNewBranch(List.of(new BranchRef(new BookmarkRequest("main"))), null);
		assertThrows(ValidationException.class, () -> validator.validateName(new BookmarkRequest("main")));
		validator.validateName(new BookmarkRequest("feature"));
	}
}
