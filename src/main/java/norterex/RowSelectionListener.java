/*
 * No-argument callback for reacting to a change in row selection.
 */
package norterex;

public interface RowSelectionListener
{
    void rowSelectionChanged();
}
