package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * Status images of a hosting provider.
 */
public interface ProviderIcons {
    Image getDefaultImage();

    Image getWarningImage();

    Image getErrorImage();
}
