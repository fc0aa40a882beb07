/*
 * Default SVN event handler in which every event callback is empty while isEnabled still reports
 * true.
 */
package norterex;

class NoOpSvnEventHandler implements SvnEventHandler {
	@Override
	public void onAdd(SvnEditor editor, String entry) {
	}

	@Override
	public void onDelete(SvnEditor editor, String entry) {
	}

	@Override
	public void onModify(SvnEditor editor, String entry) {
	}

	@Override
	public void onCopy(SvnEditor editor, String entry) {
	}

	@Override
	public void onMove(SvnEditor editor, String entry) {
	}

	@Override
	public void onRevert(SvnEditor editor, String entry) {
	}

	@Override
	public void onResolve(SvnEditor editor, String entry) {
	}

	@Override
	public void onLock(SvnEditor editor, String entry) {
	}

	@Override
	public boolean isEnabled(SvnEditor editor) {
		// Reports enabled for every editor, even though no callback here acts on any event.
		return true;
	}
}
