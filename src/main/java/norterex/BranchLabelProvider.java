/*
 * Labels each item by casting it to GitRef and taking its name without the remote part.
 */
package norterex;

class BranchLabelProvider extends LabelFunction {
   protected String toLabel(GitRef branch) {
      return branch.getNameWithoutRemote();
   }

   @Override
   protected String getLabel(Object branch) {
      return this.toLabel((GitRef)branch);
   }
}
