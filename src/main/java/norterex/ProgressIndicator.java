package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * A control that shows the progress of work as a value of a maximum.
 */
public interface ProgressIndicator {

    /** Shows the progress; 0 &lt;= value &lt;= maxValue. A maximum of 0 means it is unknown. */
    void setProgress(long value, long maxValue);

    /** Sets the progress to start from, without animating to it. */
    void initProgress(long value, long maxValue);

    Control getControl();
}
