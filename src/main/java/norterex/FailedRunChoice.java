/*
 * Answers EditMessageAction's question after a failed run. The first choice reopens the edit
 * dialog with the stored failed message, the second with the commit's current message.
 */
package norterex;

class FailedRunChoice extends ChoiceListener
{
    final EditableCommit commit;
    final DialogParent parent;
    final Pair commitMessage;
    final EditMessageAction action;

    FailedRunChoice(EditMessageAction action, EditableCommit commit, DialogParent parent, Pair commitMessage)
    {
        this.action = action;
        this.commit = commit;
        this.parent = parent;
        this.commitMessage = commitMessage;
    }

    @Override
    protected void onFirstChoice()
    {
        // Reads failedMessage when the choice is made, not when the question was opened.
        action.showDialog(action.failedMessage, commit, parent);
    }

    @Override
    protected void onSecondChoice()
    {
        action.showDialog(commitMessage, commit, parent);
    }
}
