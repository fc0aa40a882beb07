/*
 * Labels each item as a RefName shown without its remote part. getText casts every object to
 * RefName, so other types throw ClassCastException.
 */
package norterex;

class WorktreeRefLabelProvider extends LabelProvider
{
   final AddWorktreeDialog dialog;

   WorktreeRefLabelProvider( AddWorktreeDialog p_d)
   {
      super();
      dialog = p_d;
   }

   protected String labelOf( RefName p_ref )
   {
      return p_ref.getNameWithoutRemote();
   }

   @Override
   public String getText( Object p_object )
   {
      return labelOf( (RefName) p_object );
   }
}
