package norterex;

class FastForwardConfirmation extends ChoiceCallback
{
	final FastForwardCheck check;

	FastForwardConfirmation(FastForwardCheck check)
	{this.check = check;}

	@Override
	protected void onFirstChoice()
	{
		// Accepting sets the flag before closing. onSecondChoice on its own closes with 2 without
		// setting it.
		check.dialog.fastForwardConfirmed = true;
		onSecondChoice();
	}

	@Override
	protected void onSecondChoice()
	{
		check.dialog.close(2);
	}
}
