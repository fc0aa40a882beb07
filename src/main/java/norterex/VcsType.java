/*
 * Names the three version control systems, each paired with the display label that getLabel
 * returns.
 */
package norterex;

public enum VcsType {
    GIT("Git"),
    HG("Mercurial"),
    SVN("SVN");

    private final String label;

    private VcsType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
