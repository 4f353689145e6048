// Stand-in for Minecraft's FormattedText: text with styles (here plain).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
