/*
 * Adapts a ref to the Submodule interface, exposing the ref path as the path and the target
 * range's URL, as a string, as the URL.
 */
package norterex;

public class NamedRef implements Submodule {
  private final RepoPath ref;
  private final LogRange target;
  private final boolean symbolic;

  public NamedRef(RepoPath ref, LogRange target, boolean symbolic) {
    this.ref = ref;
    this.target = target;
    this.symbolic = symbolic;
  }

  @Override
  public RepoPath getPath() {
    return ref;
  }

  @Override
  public String getUrl() {
    return target.getUrl().toString();
  }

  public boolean isSymbolic() {
    return symbolic;
  }

  public LogRange getTarget() {
    return target;
  }
}
