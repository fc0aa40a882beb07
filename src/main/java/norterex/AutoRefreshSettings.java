package norterex;

/**
 * Whether repositories are refreshed when the application gets the focus.
 */
public interface AutoRefreshSettings {

    boolean isAutoRefresh();

    void setAutoRefresh(boolean value);
}
