// Stand-in for Minecraft 1.20.1's Window: only the members this mod calls, plain behaviour (a fixed-size window with a GUI scale, no display).
package com.mojang.blaze3d.platform;

public final class Window {
	private int width = 854;
	private int height = 480;
	private double guiScale = 2.0;

	public int m_85443_() {
		return width;
	}

	public int m_85444_() {
		return height;
	}

	public int m_85445_() {
		return (int) Math.ceil(width / guiScale);
	}

	public int m_85446_() {
		return (int) Math.ceil(height / guiScale);
	}

	/** As vanilla's setGuiScale (the options' GUI scale; vanilla's default window picks 2). */
	public void setGuiScale(double scale) {
		this.guiScale = scale;
	}

	/** Host side: set the window size in pixels. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
