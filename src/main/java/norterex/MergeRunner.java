/*
 * Runs a merge tool request against the merge root behind the request's source view, then
 * registers the request's result with the receiver.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class MergeRunner {

	public static void run(@NotNull MergeToolRequest request, DialogParent parent, MergeSession session, ResultSink receiver, ExecutionContext context) {
		MergeSourceView source = (MergeSourceView)request.getSource();

		MergeExecutor.execute(session, source.getRoot().getMergeRoot(), true, parent, MergeDiffFactory.create(session, request, parent), receiver, context);

		// Registration happens only after execute returns, under the MergeExecutor.RESULT key.
		receiver.register(MergeExecutor.RESULT, MergeHelper.resultOf(request), context);
	}
}
