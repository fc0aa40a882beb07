package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tooltip of a control: shown in a popup while the pointer rests on the control.
 */
public final class Tooltip {
    @NotNull
    private final HoverTooltip hover;
    @Nullable
    private String text;

    public Tooltip(@NotNull Control control) {
        hover = new HoverTooltip(control);
        hover.setProvider(event -> hover.setContent(text != null ? new TooltipContent().append(text) : null));
        TooltipSupport.register(this);
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }

    public void setContent(@NotNull StyledTextBuilder content) {
        setText(content.getText());
    }

    void hide() {
        hover.setContent(null);
    }
}
