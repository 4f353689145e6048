/*
 * Builds a modal review panel over the current screen that lists each observed input and output
 * slot with an include toggle, a variant picker and an editable amount, then turns the kept slots
 * into a ProcessingDefinition for the submit callback. render recomputes the panel bounds, visible
 * row count and scroll clamp from the screen size every frame, and mouseClicked and scroll
 * hit-test against those stored values, so a render must come before input is meaningful. The
 * quantity box always edits the entry at the selected index, and select keeps its text in step
 * with that entry. The owner polls closed() and submitted() to learn the outcome.
 */
package com.jalvedex.patterncompiler.client.gui;

import com.jalvedex.patterncompiler.recipe.ProcessingDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/** One bounded, scrollable review for every observed processing input/output. */
public final class ProcessingReview {
	/**
	 * One candidate for a slot; when the item stack is empty the variant is a fluid, and name and
	 * amount read from the fluid instead.
	 */
	public record Variant(ItemStack item, FluidStack fluid) {
		public Variant {
			// Both stacks are copied so later changes to the caller's stacks cannot alter the
			// review.
			item = item.copy();
			fluid = fluid.copy();
		}

		public String name() {
			return item.isEmpty() ? fluid.getHoverName().getString() : item.getHoverName().getString();
		}

		public int amount() {
			return item.isEmpty() ? fluid.getAmount() : item.getCount();
		}
	}

	/**
	 * One slot: alternatives and context are fixed at construction, while choice, amount and
	 * included are changed by clicks and the quantity box.
	 */
	public static final class Entry {
		public final boolean output;
		public final List<Variant> alternatives;
		public final List<Component> context;
		public int choice;
		public int amount;
		public boolean included = true;

		public Entry(boolean output, List<Variant> alternatives) {
			this(output, alternatives, List.of());
		}

		public Entry(boolean output, List<Variant> alternatives, List<Component> context) {
			// The first alternative supplies the starting amount, so an empty list is refused, as
			// is any list above 2,048 alternatives.
			if (alternatives.isEmpty() || alternatives.size() > 2_048) {
				throw new IllegalArgumentException("Invalid processing alternatives");
			}
			this.output = output;
			this.alternatives = List.copyOf(alternatives);
			this.context = List.copyOf(context);
			amount = alternatives.getFirst().amount();
		}

		public Variant variant() {
			return alternatives.get(choice);
		}
	}

	/**
	 * Truncated by character count in the constructor to 128, 256 and 2,048 characters.
	 */
	private final String name, source, notes;
	private final List<Entry> entries;
	private final Function<ProcessingDefinition, Boolean> submit;
	private final EditBox quantity;
	private ItemStack requiredItem = ItemStack.EMPTY;
	private FluidStack requiredFluid = FluidStack.EMPTY;
	/**
	 * Panel geometry and row count are written by render and read by mouseClicked and scroll; they
	 * stay zero until the first render.
	 */
	private int selected, scroll, x, y, width, height, rows;
	private boolean closed, submitted;
	private String error = "";

	public ProcessingReview(String name, String source, String notes, List<Entry> entries,
							Function<ProcessingDefinition, Boolean> submit) {
		this.name = shorten(name, 128);
		this.source = shorten(source, 256);
		this.notes = shorten(notes, 2_048);
		this.entries = new ArrayList<>(entries);
		this.submit = submit;
		this.quantity = new EditBox(Minecraft.getInstance().font, 0, 0, 85, 16,
				Component.literal("Selected quantity"));
		this.quantity.setMaxLength(10);
		// Only digits pass, so no sign is accepted, but ten digits can still exceed int range:
		// "9999999999" makes parseInt throw and the amount becomes 0, as does an empty box;
		// confirm then rejects it if the slot is included.
		this.quantity.setFilter(value -> value.matches("[0-9]*"));
		this.quantity.setResponder(value -> {
			// With no entries selected stays 0, so this guard stops the responder from indexing an
			// empty list.
			if (selected >= this.entries.size()) return;
			try { this.entries.get(selected).amount = Integer.parseInt(value); }
			catch (NumberFormatException invalid) { this.entries.get(selected).amount = 0; }
		});
		// Fills the box with the first entry's amount; with no entries the box stays empty.
		select(0);
	}

	/**
	 * Chainable; empty stacks mean no requirement, otherwise confirm refuses unless an included
	 * output has the same item or fluid with the same components.
	 */
	public ProcessingReview requireOutput(ItemStack item, FluidStack fluid) {
		requiredItem = item.copy();
		requiredFluid = fluid.copy();
		return this;
	}

	public void render(GuiGraphics graphics, int mx, int my, int screenWidth, int screenHeight) {
		width = Math.min(430, screenWidth - 12);
		height = Math.min(350, screenHeight - 12);
		x = (screenWidth - width) / 2;
		y = (screenHeight - height) / 2;
		// Rows fit below the header and above the footer: a 350-pixel panel gives (350 - 162) / 23
		// = 8 rows, and tiny screens still get 1.
		rows = Math.max(1, (height - 162) / 23);
		// Re-clamped every frame because a smaller screen can reduce rows and leave scroll past
		// the last full page.
		scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - rows));
		Font font = Minecraft.getInstance().font;
		graphics.pose().pushPose();
		// Lifts all drawing on the z axis so the panel and its items sit above what the screen
		// drew beneath it.
		graphics.pose().translate(0f, 0f, 550f);
		graphics.fill(0, 0, screenWidth, screenHeight, 0xB0000000);
		graphics.fill(x, y, x + width, y + height, 0xFF243541);
		graphics.renderOutline(x, y, width, height, 0xFF789BAA);
		graphics.drawString(font, "Review processing pattern", x + 10, y + 9, 0xFFFFFFFF, false);
		graphics.drawString(font, font.plainSubstrByWidth(name, width - 82), x + 10, y + 24, 0xFF70D4E9, false);
		if (!notes.isBlank()) button(graphics, x + width - 65, y + 20, 55, "Setup", mx, my);
		graphics.drawWordWrap(font, Component.literal("Keep guaranteed outputs; exclude retained tools. "
				+ "JEI may omit amounts, loops or setup inputs: verify the process. Fluids use mB."),
				x + 10, y + 43, width - 20, 0xFFE6BE85);

		for (int row = 0; row < rows && scroll + row < entries.size(); row++) {
			// Rows start 88 pixels below the panel top on a 23-pixel pitch; mouseClicked uses the
			// same constants to map a click back to an index.
			int index = scroll + row, sy = y + 88 + row * 23;
			Entry entry = entries.get(index);
			Variant variant = entry.variant();
			graphics.fill(x + 8, sy, x + width - 8, sy + 21, selected == index ? 0xFF456172 : 0xFF304551);
			button(graphics, x + 10, sy + 2, 18, entry.included ? "+" : "-", mx, my);
			graphics.drawString(font, entry.output ? "OUT" : "IN", x + 32, sy + 6,
					entry.output ? 0xFF8CD9A8 : 0xFFB5D6F0, false);
			if (variant.item().isEmpty()) FluidRendering.draw(graphics, variant.fluid(), x + 58, sy + 2);
			else graphics.renderItem(variant.item(), x + 58, sy + 2);
			graphics.drawString(font, font.plainSubstrByWidth(variant.name(), width - 218), x + 79, sy + 6,
					entry.included ? 0xFFFFFFFF : 0xFF8B9AA3, false);
			String amount = entry.amount + (variant.item().isEmpty() ? "mB" : "");
			graphics.drawString(font, amount, x + width - 131, sy + 6, 0xFFFFFFFF, false);
			button(graphics, x + width - 55, sy + 2, 18, "<", mx, my);
			button(graphics, x + width - 33, sy + 2, 18, ">", mx, my);
			// Hovering the icon shows the item tooltip, or the fluid name for fluids, followed by
			// the amount and any recipe display notes.
			if (inside(mx, my, x + 58, sy, 18, 21)) {
				ArrayList<Component> lines = variant.item().isEmpty()
						? new ArrayList<>()
						: new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), variant.item()));
				if (variant.item().isEmpty()) lines.add(Component.literal(variant.name()));
				lines.add(Component.literal(entry.amount + (variant.item().isEmpty() ? " mB" : " items")));
				if (!entry.context.isEmpty()) {
					lines.add(Component.literal("Recipe display notes:"));
					lines.addAll(entry.context);
				}
				graphics.renderComponentTooltip(font, lines, mx, my);
			}
		}

		int footer = y + height - 66;
		graphics.drawString(font, "Selected amount:", x + 10, footer + 4, 0xFFFFFFFF, false);
		quantity.setX(x + 112); quantity.setY(footer); quantity.render(graphics, mx, my, 0f);
		// Guarded because selected is 0 even when the list is empty.
		if (!entries.isEmpty()) {
			Entry entry = entries.get(selected);
			graphics.drawString(font, "Variant " + (entry.choice + 1) + "/" + entry.alternatives.size(),
					x + 205, footer + 4, 0xFFA4B5C0, false);
		}
		button(graphics, x + 10, y + height - 27, 65, "Back", mx, my);
		button(graphics, x + width - 145, y + height - 27, 135, "Add processing pattern", mx, my);
		if (!error.isBlank()) graphics.drawString(font, font.plainSubstrByWidth(error, width - 20),
				x + 10, y + height - 44, 0xFFFFA090, false);
		else graphics.drawString(font, font.plainSubstrByWidth("Scroll for more slots. Machine setup required.", width - 20),
				x + 10, y + height - 44, 0xFFA4B5C0, false);
		// The hit box matches the Setup button drawn near the top, which only exists when notes
		// are present.
		if (!notes.isBlank() && inside(mx, my, x + width - 65, y + 20, 55, 19)) {
			graphics.renderTooltip(font, font.split(Component.literal(notes), Math.min(320, screenWidth - 24)), mx, my);
		}
		graphics.pose().popPose();
	}

	public boolean mouseClicked(double mx, double my, int button) {
		// The quantity box gets first chance; any click elsewhere drops its focus.
		if (quantity.mouseClicked(mx, my, button)) { quantity.setFocused(true); return true; }
		quantity.setFocused(false);
		if (inside(mx, my, x + 10, y + height - 27, 65, 19)) { closed = true; return true; }
		if (inside(mx, my, x + width - 145, y + height - 27, 135, 19)) { confirm(); return true; }
		if (inside(mx, my, x + 8, y + 88, width - 16, rows * 23)) {
			// Maps the click to a row: with y = 10 and my = 150, (150 - 10 - 88) / 23 = 2, plus
			// the scroll offset.
			int index = scroll + ((int) my - y - 88) / 23;
			if (index >= entries.size()) return true;
			select(index);
			Entry entry = entries.get(index);
			// Clicks left of x + 30 hit the include toggle and flip it.
			if (mx < x + 30) entry.included = !entry.included;
			else if (mx >= x + width - 55) {
				// The left part of the right-hand region steps back and the rest steps forward;
				// floorMod wraps, so choice 0 stepping back among 3 alternatives becomes 2.
				entry.choice = Math.floorMod(entry.choice + (mx < x + width - 35 ? -1 : 1), entry.alternatives.size());
				// Switching variant discards any typed amount and takes the new variant's own
				// amount.
				entry.amount = entry.variant().amount();
				// Selecting again refreshes the box text with the new amount.
				select(index);
			}
			return true;
		}
		// Every click is consumed while the review is open, even outside its controls.
		return true;
	}

	private void select(int index) {
		selected = index;
		if (index < entries.size()) quantity.setValue(Integer.toString(entries.get(index).amount));
	}

	/**
	 * Builds item and fluid lists from the included entries only; any IllegalArgumentException
	 * raised on the way, including from building the definition, becomes the error line and the
	 * panel stays open.
	 */
	private void confirm() {
		List<ItemStack> inputs = new ArrayList<>(), outputs = new ArrayList<>();
		List<FluidStack> fluidInputs = new ArrayList<>(), fluidOutputs = new ArrayList<>();
		try {
			for (Entry entry : entries) {
				if (!entry.included) continue;
				// Only included slots are checked; each must hold an amount from 1 to
				// 1,000,000,000.
				if (entry.amount < 1 || entry.amount > 1_000_000_000) {
					throw new IllegalArgumentException("Enter a positive bounded amount for every included slot.");
				}
				Variant variant = entry.variant();
				if (!variant.item().isEmpty()) (entry.output ? outputs : inputs)
						.add(variant.item().copyWithCount(entry.amount));
				else (entry.output ? fluidOutputs : fluidInputs).add(variant.fluid().copyWithAmount(entry.amount));
			}
			ProcessingDefinition definition = new ProcessingDefinition(name, source, inputs, outputs,
					fluidInputs, fluidOutputs, "Reviewed processing instruction. " +
					"Machine setup and guaranteed outputs must match. " + shorten(notes, 1_950));
			// Each required stack is satisfied either by being empty or by a matching entry among
			// the included outputs of its own kind.
			boolean outputPresent =
					(requiredItem.isEmpty() || outputs.stream()
							.anyMatch(output -> ItemStack.isSameItemSameComponents(output, requiredItem)))
							&& (requiredFluid.isEmpty() || fluidOutputs.stream()
							.anyMatch(output -> FluidStack.isSameFluidSameComponents(output, requiredFluid)));
			if (!outputPresent) throw new IllegalArgumentException("Keep the focused target among the included outputs.");
			// A false result from submit leaves the review open with a message instead of closing
			// it.
			if (submit.apply(definition)) { submitted = closed = true; }
			else error = "Wait for the tree, or reduce oversized component data.";
		} catch (IllegalArgumentException invalid) { error = invalid.getMessage(); }
	}

	public boolean keyPressed(int key, int scan, int modifiers) {
		// 256 is the GLFW Escape key, which closes without submitting; every other key goes to the
		// quantity box.
		if (key == 256) closed = true;
		else quantity.keyPressed(key, scan, modifiers);
		return true;
	}

	public boolean charTyped(char character, int modifiers) { return quantity.charTyped(character, modifiers); }
	/**
	 * Moves one row per wheel event, up for a positive delta, clamped with the row count from the
	 * last render.
	 */
	public void scroll(double delta) { scroll = Math.clamp(scroll + (delta > 0 ? -1 : 1), 0, Math.max(0, entries.size() - rows)); }
	public boolean closed() { return closed; }
	public boolean submitted() { return submitted; }
	private static String shorten(String value, int max) { return value.length() > max ? value.substring(0, max) : value; }

	/**
	 * Only draws; clicks are matched by mouseClicked against its own rectangles of the same
	 * 19-pixel height.
	 */
	private static void button(GuiGraphics g, int x, int y, int width, String label, int mx, int my) {
		g.fill(x, y, x + width, y + 19, inside(mx, my, x, y, width, 19) ? 0xFF577485 : 0xFF354D5D);
		g.renderOutline(x, y, width, 19, 0xFF789BAA);
		g.drawCenteredString(Minecraft.getInstance().font, label, x + width / 2, y + 5, 0xFFFFFFFF);
	}

	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		// Half-open bounds, so a point on the right or bottom edge is outside.
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}
}
