/*
 * Action that opens a fresh blame of the same file anchored at the chosen revision, using the
 * revision's path, with results reported to this window.
 */
package norterex;

class BlameRevisionTask extends ActionBase {
	final BlameRevision blame;
	final DataSource file;
	final BlameWindow window;

	BlameRevisionTask(BlameWindow window, String s, BlameRevision blame, DataSource file) {
		super(s);
		this.window = window;
		this.blame = blame;
		this.file = file;
	}

	@Override
	protected void execute() {
		BlameBranchTask.refreshBlame(this.blame.getCommitId(), new DataSourceImpl(this.file.getRepository(), this.blame.getPath()), this.window.context, new WindowCallback(this.window, this.window.getDialogParent()));
	}
}
