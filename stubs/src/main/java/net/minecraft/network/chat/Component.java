// Stand-in for Minecraft's net.minecraft.network.chat.Component: styled text with siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    /** This component's own text, without its siblings. */
    String contents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its siblings. */
    default String getString() {
        StringBuilder out = new StringBuilder(contents());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(contents()).setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(text);
    }

    static MutableComponent empty() {
        return MutableComponent.create("");
    }
}
