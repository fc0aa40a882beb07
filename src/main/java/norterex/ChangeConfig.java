package norterex;

/**
 * How staged changes are examined before a commit.
 */
public interface ChangeConfig {

    DetectionMode getDetectionMode();

    /**
     * The similarity in percent above which an added and a removed file count as a move.
     */
    int getSimilarity();
}
