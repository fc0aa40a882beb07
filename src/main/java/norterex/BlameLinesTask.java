/*
 * Action that shows the changes of one blamed revision. On execution it passes the revision and
 * the table's current revision entries to DiffLoader.loadDiffPair, together with the window's diff
 * settings, callback, client provider and window manager.
 */
package norterex;

import java.util.List;

class BlameLinesTask extends ActionBase {
	final BlameFileAction lines;
	final BlameRevision blame;
	final DataSource file;
	final TaskQueue options;
	final BlameWindow window;

	BlameLinesTask(BlameWindow window, String s, BlameFileAction lines, BlameRevision blame, DataSource file, TaskQueue options) {
		super(s);
		this.window = window;
		this.lines = lines;
		this.blame = blame;
		this.file = file;
		this.options = options;
	}

	@Override
	protected void execute() {
		// The revision entries are read at execution time, so a later change to them is included.
		List list = this.lines.getEntries();
		DiffLoader.loadDiffPair(this.blame, list, this.file.getRepository(), this.window.context.getConfig().getDiffSettings(), new WindowCallback(this.window, this.window.getDialogParent()), this.options, new ClientProvider(this.window.context.getLogger(), false, this.window.getDialogParent()), this.window.context.getWindowManager());
	}
}
