/*
 * Walk listener that hands the walk's results back to its caller through two shared
 * AtomicReference holders and forwards status text to a progress display.
 */
package norterex;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class AnnotateListener implements LineGraphListener {
	final AtomicReference resultRef;
	final AtomicReference mapRef;
	final ProgressDisplay label;
	final Annotator annotator;

	AnnotateListener(Annotator annotator, AtomicReference resultRef, AtomicReference mapRef, ProgressDisplay label) {
		this.annotator = annotator;
		this.resultRef = resultRef;
		this.mapRef = mapRef;
		this.label = label;
	}

	@Override
	public void onResult(LineGraph root, LineGraphStats listener, int ignored1, int ignored2, Map nodeById) {
		// Only the root graph and the node map are kept; the stats object and both int arguments
		// are dropped.
		this.resultRef.set(root);
		this.mapRef.set(nodeById);
	}

	@Override
	public void setStatus(String status) {
		this.label.setText(status);
	}
}
