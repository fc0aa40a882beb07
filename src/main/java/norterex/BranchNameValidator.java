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

    /**
     * Returns why the name cannot be a branch name, or null when it can.
     */
    static String checkBranchName(String name) {
        return GitRef.isValidName(GitRef.branch(name).getFullName()) ? null : "'" + name + "' is not a valid branch name.";
    }
}
