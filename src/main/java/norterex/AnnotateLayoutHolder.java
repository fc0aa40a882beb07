/*
 * Builds one AnnotateLayout at construction from a node name, such as "gitAnnotateLayout", and the
 * owning UiStateSettings' root node, then returns that same instance from every getLayout call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AnnotateLayoutHolder
implements LayoutHolder {
    private final AnnotateLayout annotateLayout;
    final UiStateSettings owner;

    public AnnotateLayoutHolder(UiStateSettings uiStateSettings, String string) {
        this.owner = uiStateSettings;
        this.annotateLayout = new AnnotateLayout(string, uiStateSettings.root);
    }

    @Override
    @NotNull
    public AnnotateLayout getLayout() {
        AnnotateLayout annotateLayout = this.annotateLayout;
        if (annotateLayout == null) {
            AnnotateLayoutHolder.reportNull(0);
        }
        return annotateLayout;
    }

    /**
     * Turns a null layout into an IllegalStateException instead of handing it out.
     */
    private static void reportNull(int n) {
        String string = String.format("@NotNull method must not return null");
        throw new IllegalStateException(string);
    }
}
