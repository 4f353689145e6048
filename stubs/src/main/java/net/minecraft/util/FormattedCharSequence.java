// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text (here its plain string).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
