/*
 * Default progress listener that ignores every progress report it receives.
 */
package norterex;

class NoOpProgressListener implements ProgressListener {
	@Override
	public void onProgress(long bytesRead, long totalSize, long revisionNumber) {
	}
}
