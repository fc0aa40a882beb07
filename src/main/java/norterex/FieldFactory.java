package norterex;

import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.miratra.common.io.MarkupFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates read-only text fields: wrapping text in a given font or color, optionally with an icon
 * in front. Links are written as "[address label]"; they are shown as the label and open the
 * address in the browser.
 */
public final class FieldFactory {

    private static final Pattern LINK = Pattern.compile("\\[(\\S+)(?: ([^\\]]*))?\\]");

    private FieldFactory() {
    }

    @NotNull
    public static Control create(@NotNull String text, @NotNull Font font, @NotNull Composite parent) {
        return build(text, font, null, null, SWT.DEFAULT, parent);
    }

    /**
     * The text wraps at the given width in tenths of a pixel (callers pass 400 * the character width
     * for 40 characters), as in the other create methods that take a width.
     */
    @NotNull
    public static Control create(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent) {
        return build(text, font, null, null, width / 10, parent);
    }

    /**
     * The text wraps at the given width; a click on a link hands the listener the whole text
     * inside its brackets instead of opening the address.
     */
    @NotNull
    public static Control create(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent,
                                 @NotNull FieldListener listener) {
        return build(text, font, null, null, width / 10, parent, listener);
    }

    @NotNull
    public static Control create(@NotNull String text, @NotNull Color color, @NotNull Composite parent) {
        return build(text, null, color, null, SWT.DEFAULT, parent);
    }

    @NotNull
    public static Control create(@NotNull String text, @NotNull Image icon, @NotNull Composite parent) {
        return build(text, null, null, icon, SWT.DEFAULT, parent);
    }

    @NotNull
    public static Control create(@NotNull String text, @NotNull Image icon, int width, @NotNull Composite parent) {
        return build(text, null, null, icon, width / 10, parent);
    }

    @NotNull
    public static Control createWrappingLabel(@NotNull String text, @NotNull Color color, int width, @NotNull Composite parent) {
        return build(text, null, color, null, width, parent);
    }

    @NotNull
    public static Control createWrappedLabel(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent) {
        return build(text, font, null, null, width, parent);
    }

    /**
     * A plain text wrapped at the given width, running in the writing direction of the locale.
     */
    @NotNull
    public static Control createText(@NotNull String text, @NotNull Locale locale, int width, @NotNull Composite parent) {
        final int direction = ComponentOrientation.getOrientation(locale).isLeftToRight() ? SWT.LEFT_TO_RIGHT : SWT.RIGHT_TO_LEFT;
        final Label label = new Label(parent, SWT.WRAP | direction);
        label.setText(text);
        final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.widthHint = width;
        label.setLayoutData(data);
        return label;
    }

    /**
     * Shows the markup text in the styled text: the markers are dropped and the marked parts are
     * styled as the formatter says.
     */
    public static void setText(@NotNull String text, @NotNull MarkupFormatter formatter, @NotNull StyledText target) {
        target.setText(formatter.getPlainText(text));
        target.setStyleRanges(formatter.getStyles(text));
    }

    @NotNull
    private static Control build(@NotNull String text, @Nullable Font font, @Nullable Color color, @Nullable Image icon, int width, @NotNull Composite parent) {
        return build(text, font, color, icon, width, parent, null);
    }

    @NotNull
    private static Control build(@NotNull String text, @Nullable Font font, @Nullable Color color, @Nullable Image icon, int width, @NotNull Composite parent,
                                 @Nullable FieldListener listener) {
        Composite container = null;
        Composite textParent = parent;
        if (icon != null) {
            container = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout(2, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            container.setLayout(layout);
            Label iconLabel = new Label(container, SWT.NONE);
            iconLabel.setImage(icon);
            iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
            textParent = container;
        }

        Link link = new Link(textParent, SWT.WRAP);
        link.setText(toLinkMarkup(text, listener != null));
        link.addListener(SWT.Selection, e -> {
            if (e.text == null) {
                return;
            }
            if (listener != null) {
                listener.linkClicked(e.text);
            } else {
                Program.launch(e.text);
            }
        });
        if (font != null) {
            link.setFont(font);
        }
        if (color != null) {
            link.setForeground(color);
        }
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.widthHint = width;
        if (container != null) {
            link.setLayoutData(data);
            return container;
        }
        link.setLayoutData(data);
        return link;
    }

    /**
     * "[https://example.org the site]" becomes a link labelled "the site"; an "email" address
     * gets a mailto: link. Ampersands are doubled so they are not taken as mnemonics.
     */
    @NotNull
    static String toLinkMarkup(@NotNull String text) {
        return toLinkMarkup(text, false);
    }

    /** With wholeLink, each link's address is the whole text inside its brackets. */
    @NotNull
    private static String toLinkMarkup(@NotNull String text, boolean wholeLink) {
        StringBuilder result = new StringBuilder();
        Matcher matcher = LINK.matcher(text);
        int last = 0;
        while (matcher.find()) {
            result.append(escape(text.substring(last, matcher.start())));
            String target = matcher.group(1);
            String label = matcher.group(2) != null ? matcher.group(2) : target;
            if (wholeLink) {
                target = matcher.group(0).substring(1, matcher.group(0).length() - 1);
            } else if ("email".equals(target) && matcher.group(2) != null) {
                target = "mailto:" + matcher.group(2);
            }
            result.append("<a href=\"").append(target.replace("\"", "%22")).append("\">").append(escape(label)).append("</a>");
            last = matcher.end();
        }
        result.append(escape(text.substring(last)));
        return result.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&&").replace("<", "&lt;").replace(">", "&gt;");
    }
}
