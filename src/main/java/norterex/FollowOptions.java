/*
 * Holds four follow settings in final fields that code in the same package reads directly, with no
 * getters.
 */
package norterex;

public class FollowOptions {
   final boolean followRenames;
   final boolean stopAtAdditions;
   final TreeWalkContext mergeFollowMode;
   final boolean iterateRenamesUpwards;
   public FollowOptions(boolean followRenames, boolean stopAtAdditions, TreeWalkContext mergeFollowMode, boolean iterateRenamesUpwards) {
      this.followRenames = followRenames;
      this.stopAtAdditions = stopAtAdditions;
      this.mergeFollowMode = mergeFollowMode;
      this.iterateRenamesUpwards = iterateRenamesUpwards;
   }
   @Override
   public String toString() {
      // Renders all four fields as a parenthesised list of name=value pairs separated by
      // semicolons, in declaration order.
      return "(followRenames=" + this.followRenames + ";stopAtAdditions=" + this.stopAtAdditions + ";mergeFollowMode=" + this.mergeFollowMode + ";iterateRenamesUpwards=" + this.iterateRenamesUpwards + ")";
   }

}
