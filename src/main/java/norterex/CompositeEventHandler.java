/*
 * Chains two step handlers, a page handler and a wheel handler, each with its own flag, and acts
 * as a single handler. draw runs the enabled handlers in a fixed order and moves the offset on by
 * each drawn handler's width, so they sit side by side. getWidth adds up the same widths. The
 * flags start false and reset clears all of them. getActive returns this only while at least one
 * flag is on.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompositeEventHandler implements EventHandler {

    private final EventHandler first;
    private final EventHandler second;
    private final EventHandler third;
    private final EventHandler fourth;
    private boolean firstEnabled;
    private boolean secondEnabled;
    private boolean thirdEnabled;
    private boolean fourthEnabled;

    public CompositeEventHandler(Display display) {
        // All four handlers use one duration taken from the display.
        final int duration = Composites.getDuration(display);

        this.first = new StepHandler(true, duration);
        this.second = new StepHandler(false, duration);
        this.third = new PageHandler(duration);
        this.fourth = new WheelHandler(duration);
    }

    @Override
    public void draw(int delta, int totalSize, int count, @NotNull Event originalEvent) {
        // Example: with first and third enabled, widths 16 and 20, and delta 0, first draws at 0,
        // third draws at 16, and a following handler would start at 36.
        int innerDelta = delta;
        innerDelta = dispatch(firstEnabled, first, innerDelta, totalSize, count, originalEvent);
        innerDelta = dispatch(secondEnabled, second, innerDelta, totalSize, count, originalEvent);
        innerDelta = dispatch(thirdEnabled, third, innerDelta, totalSize, count, originalEvent);
        dispatch(fourthEnabled, fourth, innerDelta, totalSize, count, originalEvent);
    }

    @Override
    public int getWidth() {
        // Adds up the same widths that draw moves forward by, so callers can reserve exactly the
        // space the enabled handlers draw in.
        int totalSize = 0;
        if (firstEnabled) {
            totalSize += first.getWidth();
        }
        if (secondEnabled) {
            totalSize += second.getWidth();
        }
        if (thirdEnabled) {
            totalSize += third.getWidth();
        }
        if (fourthEnabled) {
            totalSize += fourth.getWidth();
        }
        return totalSize;
    }

    @Override
    public int getHeight() {
        // Uses the first handler's height even when that handler is disabled.
        return first.getHeight();
    }

    public void reset() {
        firstEnabled = false;
        secondEnabled = false;
        thirdEnabled = false;
        fourthEnabled = false;
    }

    public void setFirstEnabled(boolean firstEnabled) {
        this.firstEnabled = firstEnabled;
    }

    public void setSecondEnabled(boolean secondEnabled) {
        this.secondEnabled = secondEnabled;
    }

    public void setThirdEnabled(boolean thirdEnabled) {
        this.thirdEnabled = thirdEnabled;
    }

    public void setFourthEnabled(boolean fourthEnabled) {
        this.fourthEnabled = fourthEnabled;
    }

    @Nullable
    public EventHandler getActive() {
        return firstEnabled || secondEnabled || thirdEnabled || fourthEnabled ? this : null;
    }


    /**
     * Returns delta unchanged when disabled, so a skipped handler takes no space.
     */
    private int dispatch(boolean enabled, EventHandler handler, int delta, int totalSize, int count, Event originalEvent) {
        if (enabled) {
            handler.draw(delta, totalSize, count, originalEvent);
            delta += handler.getWidth();
        }
        return delta;
    }

}
