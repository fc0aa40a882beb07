/*
 * Shows the evaluation notice. Its title joins the repository label with a localized word for
 * evaluation, and its body thanks the user and states that commercial use needs a license, with an
 * optional return-code warning appended. A Purchase button that opens the stored URL is placed
 * ahead of the base dialog's own buttons.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.DialogBehavior;
import norterex.OpenUrlAction;
import norterex.DialogParent;
import norterex.ButtonBar;
import norterex.ButtonKind;
import norterex.AbstractMessageDialog;
import norterex.TabOrderGroup;
import norterex.TestMode;
import norterex.RepositoryLabels;

final class EvaluationDialog extends AbstractMessageDialog {
    private final String url;

    protected EvaluationDialog(@NotNull String url, @Nullable String returnCodeWarning, int returnCodeWarningKind, @NotNull DialogParent parent) {
        // Each TestMode.select call picks between an English and a Chinese form of the same text,
        // and the warning kind is passed straight through to the base dialog.
        super(
            // dialog style flags
            67616,
            DEFAULT_STYLE,
            "sgZhMode",
            RepositoryLabels.getLabelB() + " " + TestMode.select("Evaluation", "评估"),
            returnCodeWarningKind,
            thankYouText(),
            licenseNotice(returnCodeWarning),
            TestMode.select("Continue", "继续"),
            parent
        );

        // Kept for the Purchase button's OpenUrlAction in createButtons.
        this.url = url;

        setOptions(new com.miratra.q.io.DialogOptions(false, false, false), DialogBehavior.godMode);
    }

    @NotNull
    private static String thankYouText() {
        String string = TestMode.select("Thank you for evaluating " + RepositoryLabels.getLabelB() + "!", "感谢您评估" + RepositoryLabels.getLabelB() + "！");
        return string;
    }

    @NotNull
    private static String licenseNotice(@Nullable String returnCodeWarning) {
        // With a warning such as "Code 3", the text is the license sentence, a blank line, then
        // "Code 3". A null warning leaves only the license sentence.
        StringBuilder builder = new StringBuilder();
        builder.append(TestMode.select("Please note that for commercial use you have to purchase a license.", "请注意，对于商业用途，您必须购买许可证。"));

        if (returnCodeWarning != null) {
            builder.append("\n\n");
            builder.append(returnCodeWarning);
        }

        String string = builder.toString();
        return string;
    }

    @Override
    protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        // Purchase is added before the base buttons. The method returns this button and ignores
        // what super.createButtons returns.
        final Button button = addButton(new OpenUrlAction(TestMode.select("Purchase", "购买"), url, "Open Browser", getContext()), ButtonKind.AFFIRMATION, buttonBar, focusGroup);
        super.createButtons(buttonBar, focusGroup);
        return button;
    }
}
