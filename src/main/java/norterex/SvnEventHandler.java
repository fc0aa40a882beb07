/*
 * Declares callbacks for add, delete, modify, copy, move, revert, resolve and lock events on an
 * editor entry, plus a per-editor enabled check.
 */
package norterex;

public interface SvnEventHandler {
	SvnEventHandler DEFAULT = new NoOpSvnEventHandler();

	void onAdd(SvnEditor editor, String entry);

	void onDelete(SvnEditor editor, String entry);

	void onModify(SvnEditor editor, String entry);

	void onCopy(SvnEditor editor, String entry);

	void onMove(SvnEditor editor, String entry);

	void onRevert(SvnEditor editor, String entry);

	void onResolve(SvnEditor editor, String entry);

	void onLock(SvnEditor editor, String entry);

	boolean isEnabled(SvnEditor editor);
}
