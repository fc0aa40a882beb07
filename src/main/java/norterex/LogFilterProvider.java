/*
 * Pattern filter for the commit log with three search fields: branch, message and user. It
 * registers the fields on a model change and adds a FilterField for each to a filter request. On
 * update, it turns the predicate into a CommitMatcher that getFilter returns.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogFilterProvider extends PatternFilter {
    private CommitMatcher filter;

    public LogFilterProvider(ModelView modelView) {
        super(modelView);
    }

    @Override
    protected void onModelChanged(ModelView modelView) {
        // These names must match the keys used in applyFilter and in the isEnabled checks of the
        // matcher.
        modelView.addSearchField("branch", true, true);
        modelView.addSearchField("message", true, true);
        modelView.addSearchField("user", true, true);
    }

    @Override
    protected void applyFilter(FilterRequest request, ModelView modelView) {
        request.add(new FilterField("Branch", "branch", modelView, request));
        request.add(new FilterField("Message", "message", modelView, request));
        request.add(new FilterField("User", "user", modelView, request));
    }

    @Override
    protected void update(@Nullable String str, @Nullable Predicate predicate, @NotNull ModelView modelView) {
        if (modelView == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        } else if (predicate == null) {
            // With no predicate the matcher is cleared, so getFilter returns null until a later
            // update brings one.
            this.filter = null;
        } else {
            this.filter = (ref, context, state) -> {
                // A ref with no changeset never matches.
                HgChangeset entry = ref.getInfo();
                if (entry == null) {
                    return false;
                }
                // Enabled fields are tried in the order branch, user, message, and the first match
                // wins. Branch is tested against the tag name, user against the author line, and
                // message against getAuthor.
                if (modelView.isEnabled("branch") && FilterRequest.matches(entry.getTag().getName(), predicate)) {
                    return true;
                }
                if (modelView.isEnabled("user") && FilterRequest.matches(entry.getAuthorLine(), predicate)) {
                    return true;
                }
                return modelView.isEnabled("message") && FilterRequest.matches(entry.getAuthor(), predicate);
            };
        }
    }

    @Override
    public TreeBuilder createBuilder(
            NodeCopier nodeFactory,
            NodeMatcher matcher,
            Sink sink) {
        // The order changes here: sink comes before matcher.
        return new SimpleTreeBuilder(nodeFactory, sink, matcher);
    }

    public CommitMatcher getFilter() {
        return this.filter;
    }
}
