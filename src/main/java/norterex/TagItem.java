package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TagItem extends RefNode {

    private final TagEntry tag;

    public TagItem(@NotNull TagEntry tag, @NotNull LogEntry info) {
        super(tag.getName(), info);
        this.tag = tag;
    }

    @Override
    public String getLabel() {
        return "tag\u0000" + this.tag.getName().getText();
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    protected void collectRenderers(@NotNull RenderContext renderContext, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider, List list) {
    }

    @NotNull
    public TagEntry getTag() {
        return this.tag;
    }
}
