// Stand-in for Minecraft 1.20.1's GuiGraphics: only the members this mod calls; it draws nothing but records every string, item and tooltip with its on-screen position so a screen or HUD can be printed as text.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
	/** One recorded draw: kind is "text", "item" or "tooltip"; x and y are screen coordinates after the pose; toString drops formatting codes. */
	public record Drawn(String kind, int x, int y, String text, int color) {
		@Override
		public String toString() {
			return "(" + x + "," + y + ") " + ("text".equals(kind) ? "" : kind + " ") + text.replaceAll("\u00a7.", "");
		}
	}

	private final Minecraft minecraft;
	private final PoseStack pose = new PoseStack();
	private final MultiBufferSource.BufferSource bufferSource;
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final List<Drawn> drawn = new ArrayList<>();

	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
		this.minecraft = minecraft;
		this.bufferSource = bufferSource;
	}

	/** Everything recorded so far, in drawing order. */
	public List<Drawn> drawn() {
		return Collections.unmodifiableList(drawn);
	}

	/** The recorded draws as lines, sorted top to bottom, then left to right. */
	public List<String> lines() {
		List<Drawn> sorted = new ArrayList<>(drawn);
		sorted.sort((a, b) -> a.y != b.y ? Integer.compare(a.y, b.y) : Integer.compare(a.x, b.x));
		List<String> out = new ArrayList<>();
		for (Drawn d : sorted)
			out.add(d.toString());
		return out;
	}

	private void record(String kind, int x, int y, String text, int color) {
		Vector3f p = pose.m_85850_().m_252922_().transformPosition(x, y, 0f, new Vector3f());
		int sx = Math.round(p.x), sy = Math.round(p.y);
		int[] s = scissors.peek();
		if (s != null && (sx < s[0] || sy < s[1] || sx >= s[2] || sy >= s[3]))
			return;
		drawn.add(new Drawn(kind, sx, sy, text, color));
	}

	public PoseStack m_280168_() {
		return pose;
	}

	public MultiBufferSource.BufferSource m_280091_() {
		return bufferSource;
	}

	/**
	 * Fills, gradients and blits draw and record nothing here, so they never show in lines().
	 */
	public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
	}

	public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
	}

	public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
	}

	public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
	}

	public void m_280588_(int minX, int minY, int maxX, int maxY) {
		int[] s = {minX, minY, maxX, maxY};
		int[] outer = scissors.peek();
		if (outer != null)
			s = new int[] {Math.max(s[0], outer[0]), Math.max(s[1], outer[1]), Math.min(s[2], outer[2]), Math.min(s[3], outer[3])};
		scissors.push(s);
	}

	public void m_280618_() {
		if (scissors.isEmpty())
			throw new IllegalStateException("Scissor stack underflow");
		scissors.pop();
	}

	public int m_280488_(Font font, String text, int x, int y, int color) {
		return m_280056_(font, text, x, y, color, true);
	}

	public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
		if (text == null)
			return 0;
		if (!text.isEmpty())
			record("text", x, y, text, color);
		return x + font.m_92895_(text) + (dropShadow ? 1 : 0);
	}

	public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return m_280056_(font, text.getString(), x, y, color, dropShadow);
	}

	public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
		return m_280056_(font, text.getString(), x, y, color, true);
	}

	public void m_280137_(Font font, String text, int centerX, int y, int color) {
		m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, color);
	}

	/**
	 * Records the stack's hover name at x,y instead of rendering the item model.
	 */
	public void m_280480_(ItemStack stack, int x, int y) {
		if (!stack.m_41619_())
			record("item", x, y, stack.m_41786_().getString(), 0);
	}

	/**
	 * Only the count is recorded; vanilla also draws the durability bar and the cooldown overlay.
	 */
	public void m_280370_(Font font, ItemStack stack, int x, int y) {
		if (!stack.m_41619_() && stack.m_41613_() != 1) {
			String count = String.valueOf(stack.m_41613_());
			record("text", x + 19 - 2 - font.m_92895_(count), y + 6 + 3, count, 0xFFFFFF);
		}
	}

	/**
	 * The lines are only the name plus the item's own hover text, at the cursor with 10-pixel
	 * spacing; vanilla uses the stack's full tooltip lines and places the box beside the cursor.
	 */
	public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
		List<Component> lines = new ArrayList<>();
		lines.add(stack.m_41786_());
		stack.m_41720_().m_7373_(stack, minecraft == null ? null : minecraft.f_91073_, lines, TooltipFlag.f_256752_);
		for (int i = 0; i < lines.size(); i++)
			record("tooltip", mouseX, mouseY + i * 10, lines.get(i).getString(), 0);
	}

	public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
		record("tooltip", mouseX, mouseY, text.getString(), 0);
	}
}
