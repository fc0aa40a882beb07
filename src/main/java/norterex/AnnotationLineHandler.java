/*
 * Callback that receives one annotated line with its number and file.
 */
package norterex;

public interface AnnotationLineHandler {

	void handleLine(int lineNumber, RepoPath fileInfo, String annotatedLine);
}
