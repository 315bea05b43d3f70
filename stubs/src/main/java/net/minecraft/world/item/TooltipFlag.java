// Stand-in for Minecraft 1.20.1's TooltipFlag: only the members this mod calls, plain behaviour.
package net.minecraft.world.item;

public interface TooltipFlag {
	TooltipFlag.Default f_256752_ = new TooltipFlag.Default(false, false);
	TooltipFlag.Default f_256730_ = new TooltipFlag.Default(true, false);

	boolean m_7050_();
	boolean m_257552_();

	record Default(boolean advanced, boolean creative) implements TooltipFlag {
		public boolean m_7050_() { return advanced; }
		public boolean m_257552_() { return creative; }
	}
}
