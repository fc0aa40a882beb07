/*
 * Checks proposed branch names against a collection of existing branch refs that each subclass
 * supplies. The static factories return a checker for new names or a lookup over existing
 * branches, and tags reuse the existing-branch lookup. Both validateName and exists scan that
 * collection for a ref whose branch equals the request, and validateName throws when one is found.
 * checkValid tests only the name's syntax, through BranchNameValidator.checkBranchName, and
 * checkAvailable only wraps the name for the existence test.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public abstract class BranchNameChecker implements BranchLookup, BranchNameValidator {

    /**
     * Subclasses return the refs to compare against, and every element must be a BranchRef,
     * because containsBranch casts each one while iterating.
     */
    protected abstract Collection getExistingBranches();

    public static BranchNameValidator forNewBranch(List names, BookmarkRequest existing) {
        return new NewBranchNameChecker(names, existing);
    }

    public static BranchLookup forExistingBranches(List branches) {
        return new ExistingBranchNameChecker(branches);
    }

    public static BranchLookup forTags(List tags) {
        // Tags go through the same equality lookup as branches, so the tag list must hold
        // BranchRef elements too.
        return forExistingBranches(tags);
    }

    BranchNameChecker() {
    }

    @Override
    public void onNameChanged(String name) {
    }

    private boolean hasBranch(BookmarkRequest candidate) {
        return containsBranch(candidate);
    }

    @Override
    public void validateName(BookmarkRequest candidate) throws ValidationException {
        if (this.hasBranch(candidate)) {
            throw new ValidationException("A branch with this name already exists. Use a different name.");
        }
    }

    /**
     * Throws when the name cannot be a branch name.
     */
    public void checkValid(String name) throws ValidationException {
        final String error = BranchNameValidator.checkBranchName(name);
        if (error != null) {
            throw new ValidationException(error);
        }
    }

    /**
     * Throws when a branch with the name exists already.
     */
    public void checkAvailable(String name) throws ValidationException {
        // Only the existence check runs here, so a caller that needs both syntax and availability
        // checked must also call checkValid.
        validateName(new BookmarkRequest(name));
    }

    @Override
    public void onFilterChanged(String filter) {
    }

    @Override
    public boolean exists(BookmarkRequest candidate) {
        return this.containsBranch(candidate);
    }

    private boolean containsBranch(BookmarkRequest candidate) {
        // Linear scan that stops at the first ref whose branch equals the candidate; an empty
        // collection never matches, so every name then counts as available.
        for (BranchRef ref : (Collection<BranchRef>) getExistingBranches()) {
            if (Objects.equals(candidate, ref.getBranch())) {
                return true;
            }
        }

        return false;
    }
}
