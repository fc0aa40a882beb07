/*
 * Declares a callback that reports bytes read against a total size for one revision.
 */
package norterex;

public interface ProgressListener {
	ProgressListener DEFAULT = new NoOpProgressListener();

	void onProgress(long bytesRead, long totalSize, long revisionNumber);
}
