package norterex;

class FastForwardConfirmation extends ChoiceCallback
{
	final FastForwardCheck check;

	FastForwardConfirmation(FastForwardCheck check)
	{this.check = check;}

	@Override
	protected void onAccept()
	{
		// Accepting sets the flag before closing. onFinish on its own closes with 2 without
		// setting it.
		check.dialog.fastForwardConfirmed = true;
		onFinish();
	}

	@Override
	protected void onFinish()
	{
		check.dialog.close(2);
	}
}
