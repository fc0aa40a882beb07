package norterex;

/**
 * Checks a name that is being typed for a new branch.
 */
public interface BranchNameValidator {
    void onNameChanged(String name);

    /**
     * Throws when the name cannot be used.
     */
    void validateName(BookmarkRequest name) throws ValidationException;
}
