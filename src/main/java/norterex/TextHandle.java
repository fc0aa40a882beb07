package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.TextOptions;

/**
 * Handler behind text components: runs their actions and provides their display options.
 */
public interface TextHandle extends ActionHandler {
    @NotNull
    TextOptions getOptions();

    int getFlags();
}
