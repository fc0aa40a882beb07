package norterex;

/**
 * Labels branches by their name without the remote, for sorting.
 */
class BranchLabelProvider extends LabelFunction {
   protected String toLabel(RefName3 branch) {
      return branch.getNameWithoutRemote();
   }

   @Override
   protected String getLabel(Object branch) {
      return this.toLabel((RefName3)branch);
   }
}
