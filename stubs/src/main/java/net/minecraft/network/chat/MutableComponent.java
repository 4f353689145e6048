// Stand-in for Minecraft's MutableComponent: a literal or translated text with appended siblings and a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object... args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Ignores the formatting and returns this unchanged; the game sets the style.
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder();
        if (text != null) {
            result.append(text);
        } else {
            String pattern = Language.getInstance().getOrDefault(key, fallback == null ? key : fallback);
            Object[] values = new Object[args.length];
            for (int index = 0; index < args.length; index++)
                values[index] = args[index] instanceof Component component ? component.getString() : args[index];
            result.append(values.length == 0 ? pattern : String.format(pattern, values));
        }
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Equal whenever the rendered strings match; the game compares contents, siblings and
        // style.
        return other instanceof Component component && getString().equals(component.getString());
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
