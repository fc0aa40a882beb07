package norterex;

/**
 * Called once the user confirms, with the choices made in the dialog.
 */
interface CherryPickCallback {

    /**
     * 执行 cherry-pick。
     *
     * @param commitChanges 是否立即提交更改
     * @param appendSha 是否附加 SHA
     */
    void cherryPick(boolean commitChanges, boolean appendSha);


}
