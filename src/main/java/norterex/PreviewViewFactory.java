/*
 * Creates the full or the compact control inside a container; DEFAULT holds one shared
 * PreviewViewFactoryImpl instance.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface PreviewViewFactory {

    PreviewViewFactory DEFAULT = new PreviewViewFactoryImpl();

    Control createViewControl(@NotNull Composite container);

    Control createCompactControl(@NotNull Composite container);

}
