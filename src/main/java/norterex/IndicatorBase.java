package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A busy animation: while active, the frames of the busy image are handed to {@link #setImage}
 * one after another, on the display thread of the owner control and as long as it exists.
 */
public abstract class IndicatorBase {

    private static final int FRAME_MILLIS = 100;

    @NotNull
    private final Control owner;
    private boolean active;
    private final Runnable frameTask = this::nextFrame;

    protected IndicatorBase(@NotNull Control owner) {
        this.owner = owner;
    }

    protected abstract void setImage(@Nullable Image image);

    /** Starts or stops the animation; callable from any thread. */
    public void setActive(boolean active) {
        if (owner.isDisposed()) {
            return;
        }
        owner.getDisplay().asyncExec(() -> {
            if (this.active == active || owner.isDisposed()) {
                return;
            }
            this.active = active;
            owner.getDisplay().timerExec(-1, frameTask);
            if (active) {
                nextFrame();
            }
        });
    }

    private void nextFrame() {
        if (!active || owner.isDisposed()) {
            return;
        }
        setImage(Images.getBusyImage());
        owner.getDisplay().timerExec(FRAME_MILLIS, frameTask);
    }
}
