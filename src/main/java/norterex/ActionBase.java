package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the program's actions. It holds what menu items and buttons show (text, tool tip, icon,
 * key binding, enabled, visible and checked state) and tells property listeners of changes; the
 * body runs when the action is invoked. An action built for a repository can also run as a graph
 * task through {@link #run(ProgressDisplay, ProgressMonitor)}.
 * <p>
 * The body has several names (execute, run, perform, ...): a subclass overrides one of them, and
 * calling any of them runs that override. A checkable action that overrides none flips its checked
 * state and calls {@link #applyChange()}; one whose body does not set its checked state has it
 * flipped after the body when invoked.
 */
public abstract class ActionBase {

    private static final int EXECUTE = 0;
    private static final int RUN = 1;
    private static final int PERFORM = 2;
    private static final int PERFORM_ACTION = 3;
    private static final int RUN_ACTION = 4;
    private static final int DO_ACTION = 5;
    private static final int ON_RUN = 6;
    private static final int RUN_COMMAND = 7;
    private static final int ON_ACTION = 8;
    private static final int APPLY = 9;
    private static final int OPEN = 10;
    private static final int ACTIVATE = 11;
    private static final int BODY_NAMES = 12;

    // The charset the output of the actions' commands is read in; the start sets it.
    @NotNull
    private static volatile Charset charset = StandardCharsets.UTF_8;

    private final List<PropertyListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private final RootedRepository owner;

    @Nullable
    private String text;
    @Nullable
    private String toolTip;
    @Nullable
    private String description;
    @Nullable
    private Image icon;
    @Nullable
    private KeystrokeBinding keyBinding;
    @Nullable
    private Action action;
    @Nullable
    private ActionState state;
    @Nullable
    private FilterMode mode;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean checkable;
    private boolean checked;
    private boolean radio;
    // Whether the checked state was set since invoke started the body.
    private boolean checkedSet;

    // The body name being probed by runBody, -1 while none is.
    private int probing = -1;
    private boolean reachedDefault;

    protected ActionBase() {
        this(null, null);
    }

    protected ActionBase(@Nullable String text) {
        this(null, text);
    }

    /** An action that runs as a task of the given repository. */
    protected ActionBase(@Nullable RootedRepository owner, @Nullable String text) {
        this.owner = owner;
        this.text = text;
    }

    public static void setCharset(@NotNull Charset charset) {
        ActionBase.charset = charset;
    }

    @NotNull
    public static Charset getCharset() {
        return charset;
    }

    /** The priority among actions bound to the same key; the highest one runs. */
    public static int getPriority(@Nullable ActionBase action) {
        return action != null ? action.getSortPriority() : 0;
    }

    // ---- running ----

    /** Runs the action if it is enabled; menu items, buttons and keys call this. */
    public void invoke() {
        if (isEnabled()) {
            checkedSet = false;
            execute();
            if (isCheckable() && !checkedSet) {
                setChecked(isRadio() || !isChecked());
            }
        }
    }

    protected void execute() {
        runBody(EXECUTE);
    }

    protected void run() {
        runBody(RUN);
    }

    protected void perform() {
        runBody(PERFORM);
    }

    protected void performAction() {
        runBody(PERFORM_ACTION);
    }

    protected void runAction() {
        runBody(RUN_ACTION);
    }

    protected void doAction() {
        runBody(DO_ACTION);
    }

    protected void onRun() {
        runBody(ON_RUN);
    }

    protected void runCommand() {
        runBody(RUN_COMMAND);
    }

    protected void onAction() {
        runBody(ON_ACTION);
    }

    protected void apply() {
        runBody(APPLY);
    }

    protected void open() {
        runBody(OPEN);
    }

    protected void activate() {
        runBody(ACTIVATE);
    }

    /** Told after a checkable action without a body of its own has flipped its checked state. */
    protected void applyChange() {
        applyMode();
    }

    protected void applyMode() {
    }

    /**
     * Reached by the default of a body name: finds the name the subclass overrides and runs it.
     * While probing, reaching a default only records that this name is not overridden; a body
     * that calls another, not overridden name of itself does nothing more.
     */
    private void runBody(int name) {
        if (probing >= 0) {
            if (probing == name) {
                reachedDefault = true;
            }
            return;
        }
        try {
            for (int i = 0; i < BODY_NAMES; i++) {
                if (i == name) {
                    continue;
                }
                probing = i;
                reachedDefault = false;
                callBody(i);
                if (!reachedDefault) {
                    return;
                }
            }
        } finally {
            probing = -1;
        }
        if (isCheckable()) {
            setChecked(isRadio() || !isChecked());
        }
        applyChange();
    }

    private void callBody(int name) {
        switch (name) {
            case EXECUTE -> execute();
            case RUN -> run();
            case PERFORM -> perform();
            case PERFORM_ACTION -> performAction();
            case RUN_ACTION -> runAction();
            case DO_ACTION -> doAction();
            case ON_RUN -> onRun();
            case RUN_COMMAND -> runCommand();
            case ON_ACTION -> onAction();
            case APPLY -> apply();
            case OPEN -> open();
            default -> activate();
        }
    }

    // ---- running as a graph task ----

    /** The repository the task runs for. */
    @Nullable
    public RootedRepository getOwner() {
        return owner;
    }

    /** Runs the action as a task with the given options and progress. */
    protected void run(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        perform(options, monitor);
    }

    protected void perform(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        execute();
    }

    // ---- enabled state ----

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            firePropertyChanged("Enabled");
        }
    }

    /** Whether the action may run now. The hooks below refine it, outermost first. */
    protected boolean isEnabled() {
        return !isDisabled();
    }

    protected boolean isDisabled() {
        return !canRun();
    }

    protected boolean canRun() {
        return canStart();
    }

    protected boolean canStart() {
        return isActionEnabled();
    }

    protected boolean isActionEnabled() {
        return enabled && isSelected() && isSelectionComplete();
    }

    /** Whether the selection holds all the action needs. */
    protected boolean isSelectionComplete() {
        return true;
    }

    // ---- visible state ----

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            firePropertyChanged("Visible");
        }
    }

    public void setVisibility(boolean visible) {
        setVisible(visible);
    }

    public void setVisibility(@NotNull Visibility visibility) {
        setVisible(visibility == Visibility.on);
    }

    public boolean isVisible() {
        return visible && isSelectable();
    }

    /** Whether the action is offered at all in the current state. */
    public boolean isSelectable() {
        return true;
    }

    // ---- checked state ----

    public void setCheckable(boolean checkable) {
        if (this.checkable != checkable) {
            this.checkable = checkable;
            firePropertyChanged("Style");
        }
    }

    public void setToggleable(boolean toggleable) {
        setCheckable(toggleable);
    }

    public void setToggleMode(@NotNull ToggleMode mode) {
        setCheckable(mode == ToggleMode.check);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setRadio(boolean radio) {
        if (this.radio != radio) {
            this.radio = radio;
            firePropertyChanged("Style");
        }
    }

    /** A radio action is checked, never unchecked, when it runs. */
    protected boolean isRadio() {
        return radio;
    }

    public void setChecked(boolean checked) {
        checkedSet = true;
        if (this.checked != checked) {
            this.checked = checked;
            firePropertyChanged("Checked");
        }
    }

    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    /** The checked state shown; by default the one set. */
    protected boolean isChecked() {
        return checked;
    }

    /** Whether the action applies in the current state, e.g. an option only while another one is on. */
    protected boolean isSelected() {
        return true;
    }

    /** Whether the menu stays open after a checkable item ran. */
    protected boolean keepsMenuOpen() {
        return isCheckable();
    }

    // ---- text, tool tip, icon, key ----

    public void setText(@Nullable String text) {
        this.text = text;
        firePropertyChanged("Text");
    }

    protected void setLabel(@Nullable String label) {
        setText(label);
    }

    public void setName(@Nullable String name) {
        setText(name);
    }

    public void setTitle(@Nullable String title) {
        setText(title);
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getLabel() {
        return getText();
    }

    @Nullable
    public String getName() {
        return getText();
    }

    public void setToolTip(@Nullable String toolTip) {
        this.toolTip = toolTip;
        firePropertyChanged("ToolTip");
    }

    @Nullable
    public String getToolTip() {
        return toolTip;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
        firePropertyChanged("Description");
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    /** The secondary text shown under the title: the description. */
    public void setSubtitle(@Nullable String subtitle) {
        setDescription(subtitle);
    }

    public void setIcon(@Nullable Image icon) {
        this.icon = icon;
        firePropertyChanged("Icon");
    }

    public void setImage(@Nullable Image image) {
        setIcon(image);
    }

    @Nullable
    public Image getIcon() {
        return icon;
    }

    public void setKeyBinding(@Nullable KeystrokeBinding keyBinding) {
        this.keyBinding = keyBinding;
        firePropertyChanged("Keystroke");
    }

    /** Binds the action to the key stroke, which is shown with it. */
    public void bindKeystroke(@Nullable KeystrokeBinding keystroke) {
        setKeyBinding(keystroke);
    }

    /** Shows the key stroke the action's command is bound to. */
    public void setStatus(@Nullable KeystrokeBinding keyStroke) {
        setKeyBinding(keyStroke);
    }

    @Nullable
    public KeystrokeBinding getKeyBinding() {
        return keyBinding;
    }

    /** The command the action is registered for, null if none. */
    @Nullable
    public Action getAction() {
        return action;
    }

    public void setAction(@Nullable Action action) {
        this.action = action;
    }

    /** The sub-menu the action opens in a menu; null for a plain entry. */
    @Nullable
    public ContextMenuBuilder getSubMenu() {
        return null;
    }

    public int getSortPriority() {
        return 0;
    }

    // ---- state and mode ----

    public void setState(@Nullable ActionState state) {
        this.state = state;
    }

    @Nullable
    public ActionState getState() {
        return state;
    }

    public void setMode(@Nullable FilterMode mode) {
        this.mode = mode;
    }

    @Nullable
    public FilterMode getMode() {
        return mode;
    }

    // ---- updates ----

    public void addPropertyListener(@NotNull PropertyListener listener) {
        listeners.add(listener);
    }

    public void removePropertyListener(@NotNull PropertyListener listener) {
        listeners.remove(listener);
    }

    protected final void firePropertyChanged(@NotNull String property) {
        for (PropertyListener listener : listeners) {
            listener.propertyChanged(property);
        }
    }

    /** Tells the widgets to read the state again. */
    public void notifyChanged() {
        firePropertyChanged("State");
    }

    /** Reads the state from the model again; subclasses that derive it override this. */
    protected void refresh() {
        notifyChanged();
    }

    protected void update() {
        refresh();
    }

    public void refreshState() {
        refresh();
    }

    protected void initialize() {
        refresh();
    }

    protected void onChanged() {
        refresh();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + text + "]";
    }
}
