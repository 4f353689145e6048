// Stand-in for Minecraft's EditBox: a text field that keeps its value and cursor and edits them on typing, Backspace, Delete, arrows, Home and End.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Has no selection, clipboard, word-wise shortcuts or blinking cursor, unlike Minecraft's EditBox.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    private void edit(int from, int to, String inserted) {
        String text = value.substring(0, from) + inserted + value.substring(to);
        if (text.length() > maxLength || !filter.test(text)) return;
        value = text;
        cursor = from + inserted.length();
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Any character that is not an ISO control character is accepted. Minecraft also rejects
        // the section sign.
        if (!canConsumeInput() || Character.isISOControl(character)) return false;
        edit(cursor, cursor, String.valueOf(character));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> { if (cursor > 0) edit(cursor - 1, cursor, ""); }
            case InputConstants.KEY_DELETE -> { if (cursor < value.length()) edit(cursor, cursor + 1, ""); }
            case InputConstants.KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case InputConstants.KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case InputConstants.KEY_HOME -> cursor = 0;
            case InputConstants.KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) return false;
        // The cursor is placed by counting 6 pixels per character from 4 pixels inside the box.
        // Minecraft measures real glyph widths from the scrolled start.
        cursor = Math.clamp(((int) mouseX - getX() - 4) / Font.CHAR_WIDTH, 0, value.length());
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        String shown = value.isEmpty() && !isFocused() && hint != null ? hint.getString()
                : isFocused() ? value.substring(0, cursor) + "_" + value.substring(cursor) : value;
        // Text is cut from its start with no scrolling, so the cursor can sit out of view.
        // Minecraft scrolls to keep the cursor shown.
        graphics.drawString(font, font.plainSubstrByWidth(shown, width - 8), getX() + 4, getY() + (height - 8) / 2,
                value.isEmpty() ? 0xFF707070 : 0xFFE0E0E0, true);
    }
}
