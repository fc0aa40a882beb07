/*
 * One path compared across several trees, with each tree's entry, tree and content stream
 * addressed by index.
 */
package norterex;

import java.io.InputStream;

public interface TreeComparison {

    int getTreeCount();

    int getFlags();

    GitTreeEntry getEntry(int which);

    TreeEntry getTree(int med);

    InputStream openStream(int pos);

    String getPath();
}
