/*
 * Label function that maps each BookmarkRequest to its ref name; the update branch dialog uses it
 * to turn its refs into combo items.
 */
package norterex;

class RefLabelProvider extends LabelFunction {

    RefLabelProvider(UpdateBranchDialog dialog) {
        owner = dialog;
    }

    protected String getRefName(BookmarkRequest ed) {
        return ed.getRefName();
    }

    @Override
    protected String getLabel(Object ed) {
        return getRefName((BookmarkRequest) ed);
    }

    final UpdateBranchDialog owner;

}
