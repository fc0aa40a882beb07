/*
 * Immutable value holding which Subversion property kinds (externals, ignores, EOLs, keyword tags,
 * other properties) are processed, plus an integer attributes threshold. DEFAULT turns every flag
 * off with a threshold of 32. fromSettings substitutes DEFAULT for null, and the five-argument
 * constructor borrows its threshold. equals and hashCode cover all six fields, but isDefault looks
 * only at the five flags. So an object can report isDefault() and still differ from DEFAULT when
 * its threshold is not 32.
 */
package norterex;

public class EolSettings {
    /**
     * Built with the six-argument constructor, so it never needs its own threshold while being
     * created; the five-argument constructor later reads 32 from it.
     */
    public static final EolSettings DEFAULT = new EolSettings(false, false, false, false, false, 32);
    private final boolean processExternals;
    private final boolean processIgnores;
    private final boolean processEols;
    private final boolean processTags;
    private final boolean processOtherProperties;
    private final int gitSvnAttributesThreshold;

    /**
     * Keeps the shared threshold: for example, new EolSettings(true, false, false, false, false)
     * ends up with a threshold of 32.
     */
    public EolSettings(boolean processExternals, boolean processIgnores, boolean processEols, boolean processTags, boolean processOtherProperties) {
        this(processExternals, processIgnores, processEols, processTags, processOtherProperties, DEFAULT.getAttributesThreshold());
    }

    public EolSettings(boolean processExternals, boolean processIgnores, boolean processEols, boolean processTags, boolean processOtherProperties, int gitSvnAttributesThreshold) {
        this.processExternals = processExternals;
        this.processIgnores = processIgnores;
        this.processEols = processEols;
        this.processTags = processTags;
        this.processOtherProperties = processOtherProperties;
        this.gitSvnAttributesThreshold = gitSvnAttributesThreshold;
    }

    /**
     * Compares all six fields. The exact getClass check means an instance of a subclass never
     * equals a plain EolSettings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            EolSettings that = (EolSettings)o;
            if (this.processEols != that.processEols) {
                return false;
            } else if (this.processExternals != that.processExternals) {
                return false;
            } else if (this.processIgnores != that.processIgnores) {
                return false;
            } else if (this.processTags != that.processTags) {
                return false;
            } else if (this.processOtherProperties != that.processOtherProperties) {
                return false;
            } else {
                return this.gitSvnAttributesThreshold == that.gitSvnAttributesThreshold;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold, with each flag counted as 0 or 1 and the threshold added
        // last; DEFAULT gives 32, because every flag contributes 0.
        int result = this.processExternals ? 1 : 0;
        result = 31 * result + (this.processIgnores ? 1 : 0);
        result = 31 * result + (this.processEols ? 1 : 0);
        result = 31 * result + (this.processTags ? 1 : 0);
        result = 31 * result + (this.processOtherProperties ? 1 : 0);
        result = 31 * result + this.gitSvnAttributesThreshold;
        return result;
    }

    @Override
    public String toString() {
        return "[init parameters: processExternals=" + this.processExternals + "; processIgnores=" + this.processIgnores + "; processEols=" + this.processEols + "; processTags=" + this.processTags + ";processOtherProperties=" + this.processOtherProperties + ";gitSvnAttributesThreshold=" + this.gitSvnAttributesThreshold + "]";
    }

    /**
     * The given settings, or the defaults when there are none.
     */
    public static EolSettings fromSettings(EolSettings settings) {
        return settings != null ? settings : DEFAULT;
    }

    public boolean isProcessExternals() {
        return this.processExternals;
    }

    public boolean isProcessIgnores() {
        return this.processIgnores;
    }

    public boolean isProcessEols() {
        return this.processEols;
    }

    public boolean isProcessTags() {
        return this.processTags;
    }

    /**
     * Whether svn:keywords (the expanded keyword tags such as $Id$) are translated; the same flag
     * as {@link #isProcessTags()}.
     */
    public boolean isKeywordsEnabled() {
        return processTags;
    }

    public boolean isProcessOtherProperties() {
        return this.processOtherProperties;
    }

    public int getAttributesThreshold() {
        return this.gitSvnAttributesThreshold;
    }

    /**
     * The threshold is ignored here, so any settings with every flag false count as default,
     * whatever threshold they carry.
     */
    public boolean isDefault() {
        return !this.isProcessEols() && !this.isProcessExternals() && !this.isProcessIgnores() && !this.isProcessTags() && !this.isProcessOtherProperties();
    }
}
