// Stand-in for Minecraft 1.20.1's Mth: only the members this mod calls, plain behaviour.
package net.minecraft.util;

public class Mth {
	public static float m_14031_(float f) { return (float) Math.sin(f); }
	public static float m_14089_(float f) { return (float) Math.cos(f); }
	public static int m_14107_(double d) { int i = (int) d; return d < i ? i - 1 : i; }
	public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
	public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
	public static double m_14139_(double d, double a, double b) { return a + d * (b - a); }
}
