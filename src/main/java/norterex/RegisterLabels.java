/*
 * Holds six label strings passed in once through the constructor and hands each back unchanged
 * through its own getter; nothing is computed or changed after construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the edition page: the three choices and the explanation below each.
 */
public final class RegisterLabels {

    /**
     * The fields are final, so an instance never changes once it is built.
     */
    private final String commercialLabel;
    private final String commercialSpinnerLabel;
    private final String agreeLabel;
    private final String evalSpinnerLabel;
    private final String evalLabel;
    private final String nonCommercialSpinnerLabel;

    /**
     * All six parameters are Strings, so the compiler cannot catch two arguments passed in the
     * wrong order; callers must keep this exact sequence: the two commercial texts, then agree,
     * then the evaluation spinner text before the evaluation label, and the non-commercial spinner
     * text last.
     */
    public RegisterLabels(@NotNull String commercialLabel, @NotNull String commercialSpinnerLabel, @NotNull String agreeLabel, @NotNull String evalSpinnerLabel, @NotNull String evalLabel, @NotNull String nonCommercialSpinnerLabel) {
        this.commercialLabel = commercialLabel;
        this.commercialSpinnerLabel = commercialSpinnerLabel;
        this.agreeLabel = agreeLabel;
        this.evalSpinnerLabel = evalSpinnerLabel;
        this.evalLabel = evalLabel;
        this.nonCommercialSpinnerLabel = nonCommercialSpinnerLabel;
    }

    @NotNull
    public String getCommercialLabel() {
        return commercialLabel;
    }

    @NotNull
    public String getCommercialSpinnerLabel() {
        return commercialSpinnerLabel;
    }

    @NotNull
    public String getAgreeLabel() {
        return agreeLabel;
    }

    @NotNull
    public String getEvalSpinnerLabel() {
        return evalSpinnerLabel;
    }

    @NotNull
    public String getEvalLabel() {
        return evalLabel;
    }

    @NotNull
    public String getNonCommercialSpinnerLabel() {
        return nonCommercialSpinnerLabel;
    }
}
