/*
 * Mutable holder for what is selected in a change view: up to three file selections and three ref
 * selections, each nullable, with boolean flags stored beside them. Each setter replaces its whole
 * group at once. hasAnySelection tests the six selections and ignores the flags.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class ChangeSelection extends SelectionState {
    /**
     * Fixed at construction; no setter changes it.
     */
    private final int kind;
    private FileSelection first;
    private FileSelection second;
    private FileSelection third;
    /**
     * Written by both setFileSelection and setRefSelection, so it holds the value from whichever
     * setter ran last.
     */
    private boolean flagE;
    private boolean flagA;
    private boolean flagB;
    private RefSelection firstRef;
    private RefSelection secondRef;
    private RefSelection thirdRef;
    private boolean flagC;
    private boolean flagD;

    /**
     * Reads through the getters, so the selection itself must be non-null; if all six selections
     * are null, the result is false whatever the flags are.
     */
    public static boolean hasAnySelection(ChangeSelection selection) {
        return selection.getFirst() != null || selection.getThird() != null || selection.getSecond() != null || selection.getFirstRef() != null || selection.getThirdRef() != null || selection.getSecondRef() != null;
    }

    public ChangeSelection(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return this.kind;
    }

    @Nullable
    public FileSelection getFirst() {
        return this.first;
    }

    @Nullable
    public FileSelection getSecond() {
        return this.second;
    }

    @Nullable
    public FileSelection getThird() {
        return this.third;
    }

    public boolean isFlagA() {
        return this.flagA;
    }

    public boolean isFlagB() {
        return this.flagB;
    }

    @Nullable
    public RefSelection getFirstRef() {
        return this.firstRef;
    }

    @Nullable
    public RefSelection getSecondRef() {
        return this.secondRef;
    }

    @Nullable
    public RefSelection getThirdRef() {
        return this.thirdRef;
    }

    public boolean isFlagE() {
        return this.flagE;
    }

    public boolean isFlagC() {
        return this.flagC;
    }

    public boolean isFlagD() {
        return this.flagD;
    }

    /**
     * Overwrites all three file selections, with null too, and flagE; the ref fields are left
     * untouched.
     */
    public void setFileSelection(@Nullable FileSelection first, @Nullable FileSelection second, @Nullable FileSelection third, boolean flagE, boolean flagA, boolean flagB) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.flagE = flagE;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * Overwrites the ref group and flagE; the file selections, flagA and flagB are kept.
     */
    public void setRefSelection(@Nullable RefSelection firstRef, @Nullable RefSelection secondRef, @Nullable RefSelection thirdRef, boolean flagE, boolean flagC, boolean flagD) {
        this.firstRef = firstRef;
        this.secondRef = secondRef;
        this.thirdRef = thirdRef;
        this.flagE = flagE;
        this.flagC = flagC;
        this.flagD = flagD;
    }
}
