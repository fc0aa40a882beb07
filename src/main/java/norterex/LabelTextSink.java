/*
 * Writes text directly to its SWT Label.
 */
package norterex;

import org.eclipse.swt.widgets.Label;

class LabelTextSink extends TextSinkBase {
	final Label label;
	final FileViewBase view;

	LabelTextSink(FileViewBase fileView, Label label) {
		view = fileView;
		this.label = label;
	}

	@Override
	protected void setText(String text) {
		label.setText(text);
	}
}
