package norterex;

/**
 * Toggles the LFS lock of a file; tracked tells whether the file is locked now.
 */
class LfsLockToggle {

    volatile boolean tracked;

    LfsLockToggle(boolean tracked) {
        this.tracked = tracked;
    }
}
