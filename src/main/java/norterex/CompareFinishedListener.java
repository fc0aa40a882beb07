package norterex;

/**
 * Told when a comparison of two texts has finished.
 */
interface CompareFinishedListener {

    /**
     * @param context    the rows that were compared
     * @param hasChanges whether the comparison found any difference
     */
    void onCompareFinished(RowContext context, boolean hasChanges);
}
