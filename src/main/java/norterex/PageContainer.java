package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A setup wizard that asks for the main window style: it takes the chosen view.
 */
public interface PageContainer {

    /**
     * The style options the wizard will store.
     */
    interface Options {
        /**
         * Whether the user decided on a view at all; until then the default view is kept open.
         */
        void setDefaultView(boolean decided);
    }

    void setCommitsView(boolean commitsView);

    @NotNull
    Options getOptions();
}
