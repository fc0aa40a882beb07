/*
 * An empty final subclass; all of its behavior comes from FileActionBase.
 */
package norterex;

public final class BlameFileAction extends FileActionBase {

}
