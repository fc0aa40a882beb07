/*
 * Adapts the raw FileVisitor interface to Path-typed hooks. Each of the four interface callbacks
 * casts its Object argument to Path and forwards it to the matching on* method, and each hook
 * returns CONTINUE until a subclass overrides it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class DefaultFileVisitor implements FileVisitor {
  public FileVisitResult onPreVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult onVisitFile(Path file, BasicFileAttributes attrs) throws IOException {
    return FileVisitResult.CONTINUE;
  }

  /**
   * Returning CONTINUE means an entry that cannot be visited is skipped and the walk goes on,
   * instead of the IOException ending it.
   */
  public FileVisitResult onVisitFailed(Path file, IOException cause) {
    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult onPostVisitDirectory(Path dir, IOException cause) {
    return FileVisitResult.CONTINUE;
  }

  @Override
  public FileVisitResult postVisitDirectory(Object dir, IOException cause) {
    return onPostVisitDirectory((Path)dir, cause);
  }

  @Override
  public FileVisitResult visitFileFailed(Object file, IOException cause) {
    return onVisitFailed((Path)file, cause);
  }

  @Override
  public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
    return onVisitFile((Path)file, attrs);
  }

  @Override
  public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
    return onPreVisitDirectory((Path)dir, attrs);
  }
}
