/* Plain stand-in for Minecraft 1.21.1's MutableComponent: only what the mod and the stand-in server call. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {

    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Nothing in this stub reads the stored style, so click and hover events show nowhere.
     */
    public MutableComponent withStyle(UnaryOperator<Style> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder whole = new StringBuilder(text);
        siblings.forEach(sibling -> whole.append(sibling.getString()));
        return whole.toString();
    }
}
