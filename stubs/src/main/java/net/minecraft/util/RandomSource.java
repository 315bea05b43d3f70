// Stand-in for Minecraft 1.20.1's RandomSource: only the members this mod calls, plain behaviour (java.util.Random inside).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

	static RandomSource m_216335_(long seed) {
		Random r = new Random(seed);
		return new RandomSource() {
			public int m_188502_() { return r.nextInt(); }
			public int m_188503_(int bound) { return r.nextInt(bound); }
			public float m_188501_() { return r.nextFloat(); }
			public double m_188500_() { return r.nextDouble(); }
			public double m_188583_() { return r.nextGaussian(); }
		};
	}

	int m_188502_();
	int m_188503_(int bound);
	float m_188501_();
	double m_188500_();
	double m_188583_();
}
