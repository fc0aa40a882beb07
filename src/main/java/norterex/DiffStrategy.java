package norterex;

import org.eclipse.jgit.diff.DiffAlgorithm;

/**
 * The algorithm a diff is computed with.
 */
public enum DiffStrategy {
    /** Histogram diff, which falls back to Myers diff on repetitive input. */
    DEFAULT(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM);

    private final DiffAlgorithm.SupportedAlgorithm algorithm;

    DiffStrategy(DiffAlgorithm.SupportedAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    DiffAlgorithm getAlgorithm() {
        return DiffAlgorithm.getAlgorithm(algorithm);
    }
}
