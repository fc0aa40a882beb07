/*
 * Builds an SWT panel that lists a license's holder and validity as label/text rows. The name,
 * address and email rows come first, then optional rows chosen by license type: user count,
 * subscription end, or the free-updates, support, demo and valid-until dates. Subclasses add rows
 * through addExtraRows, and an optional action takes the last row. All dates share one US medium
 * date format, and forBusiness chooses LabelledText.create over createStatic.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

public class LicenseInfoPanel {
	public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
	private final LicenseDetails license;
	private final LicenseState state;
	private final boolean forBusiness;

	public LicenseInfoPanel (LicenseDetails license_, LicenseState state_, boolean forBusiness_) {
		license = license_;
		state = state_;
		forBusiness = forBusiness_;
	}

	public final Composite buildPanel (@Nullable ActionBase trailerAction, Composite parent) {
		Composite panel = Widgets.createPanel(parent);

		StringBuilder nameBuilder = new StringBuilder();

		if (!license.isRegistered()) {
			// Without license data there is no name to show.
			nameBuilder.append(StringHelpers.nullToEmpty(license.getName()));
		}
		else if (license.getName() != null) {
			nameBuilder.append(license.getName());
		}
		else {
			// A registered license without a name gets the label "Unlicensed", followed by
			// whatever LicenseManager.appendLicenseInfo adds from the license and state.
			nameBuilder.append("Unlicensed");

			LicenseManager.appendLicenseInfo(license, state, nameBuilder, dateFormat);
		}

		LabelledText name = addRow("Name", nameBuilder.toString(), panel);
		LabelledText address = addRow("Address", license.getAddress(), panel);
		LabelledText email = addRow("Email", license.getEmail(), panel);

		GridBuilder gridBuilder = GridBuilder.of(panel);

		int labelWidth = gridBuilder.getLabelWidth();

		// Rows are closed as follows: the name row by its own endRow, the address row by the
		// endRow after it, and the email row by the endRow that opens the next addTextRow.
		gridBuilder.beginGrid();
		{
			gridBuilder.beginRow();
			{
				gridBuilder.add(name, gridBuilder.getControlColumn(), labelWidth);
			}
			gridBuilder.endRow();

			gridBuilder.add(address, gridBuilder.getControlColumn(), labelWidth);
			gridBuilder.endRow();

			gridBuilder.add(email, gridBuilder.getControlColumn(), labelWidth);

			// Example: a professional license that is not unlimited and has a user count of 5
			// shows "5"; a count of 0 adds no row.
			if (license.isProfessional() && !license.isUnlimited() && license.getUserCount() != 0)
				addTextRow("User Count", String.valueOf(license.getUserCount()), labelWidth, gridBuilder, panel);

			if (license.isSubscription()) {
				// A subscription license must carry an end date, otherwise the assertion fails; in
				// this case the free-updates, demo and valid-until rows are skipped.
				addDateRow("Subscription Until", Assertions.assertNotNull(license.getSubscriptionEnd()), labelWidth, gridBuilder, panel);
			}
			else {
				Date freeUpdatesUntil = license.getFreeUpdatesUntil();
				Date demoExpiryDate = license.getDemoUntil();
				// Demo Until appears only when there is no free-updates date, so a license with
				// both shows the free-updates and support rows instead.
				if (freeUpdatesUntil != null) {
					String content;

					if (license.isLifelong()) {
						content = "Life-long";
					}
					else {
						content = dateFormat.format(freeUpdatesUntil);
					}

					addTextRow("Free Updates Until", content, labelWidth, gridBuilder, panel);

					Date supportUntil = license.getSupportUntil();
					if (supportUntil != null)
						addDateRow("Support Until", supportUntil, labelWidth, gridBuilder, panel);
				}
				else if (demoExpiryDate != null)
					addDateRow("Demo Until", demoExpiryDate, labelWidth, gridBuilder, panel);

				// Valid Until does not depend on the branches above and appears for any
				// non-subscription license that has this date.
				Date validUntil = license.getValidUntil();
				if (validUntil != null)
					addDateRow("Valid Until", validUntil, labelWidth, gridBuilder, panel);
			}

			addExtraRows(gridBuilder, license, panel);

			if (trailerAction != null) {
				// The trailer action gets a fresh row instead of sharing the last data row.
				gridBuilder.newRow();

				gridBuilder.add(MenuItemFactory.create(trailerAction, panel), gridBuilder.getControlColumn(), 0, 1, 3, false, false, false, true);
			}
		}

		return panel;
	}

	/**
	 * Hook for subclasses, called after the standard rows and before the trailer action; the
	 * default adds nothing.
	 */
	protected void addExtraRows (GridBuilder builder, LicenseDetails license_, Composite panel) {
	}

	protected final LabelledText addRow(String label, @Nullable String text, Composite panel) {
		LabelledText lt = forBusiness ? LabelledText.create(label, panel) : LabelledText.createStatic(label, panel);
		lt.setText(text);
		return lt;
	}

	private void addDateRow(String label, Date date, int labelWidth, GridBuilder builder, Composite panel) {
		addTextRow(label, dateFormat.format(date), labelWidth, builder, panel);
	}

	/**
	 * Ends the row that is currently open before adding, so each call starts its own row.
	 */
	private void addTextRow(String label, String text, int labelWidth, GridBuilder builder, Composite panel) {
		builder.endRow();
		builder.add(addRow(label, text, panel), builder.getControlColumn(), labelWidth);
	}
}
