// Stand-in for Minecraft 1.20.1's MouseHandler: only the members this mod calls, plain behaviour (a cursor position in window pixels).
package net.minecraft.client;

public class MouseHandler {
	private double xpos;
	private double ypos;

	public double m_91589_() {
		return xpos;
	}

	public double m_91594_() {
		return ypos;
	}

	/** Host side: move the cursor (window pixels). */
	public void setPosition(double x, double y) {
		this.xpos = x;
		this.ypos = y;
	}
}
