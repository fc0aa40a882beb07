package com.miratra.sc.application;

import norterex.ComboEditor;
import norterex.DialogParent;
import norterex.FocusGroup2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A labelled combo whose value may be typed or chosen from its list.
 */
public final class LabeledCombo extends ComboEditor {

    private final Combo combo;
    private final DialogParent parent;

    public LabeledCombo(@NotNull String label, @NotNull Composite composite, @NotNull DialogParent parent) {
        super(label, composite);
        this.parent = parent;
        this.combo = new Combo(composite, SWT.DROP_DOWN);
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    public void setItems(@NotNull List<String> items) {
        final String text = combo.getText();
        combo.setItems(items.toArray(new String[0]));
        combo.setText(text);
    }

    public void setText(@Nullable String text) {
        combo.setText(text != null ? text : "");
    }

    /**
     * The entered text, trimmed; null when empty.
     */
    @Nullable
    public String getValue() {
        final String text = combo.getText().trim();
        return text.isEmpty() ? null : text;
    }

    public void applyLayout(@NotNull FocusGroup2 focusGroup) {
        addToFocusGroup(focusGroup);
    }
}
