// Stand-in for Minecraft 1.20.1's Container: only the members this mod calls, plain behaviour.
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
	int m_6643_();
	ItemStack m_8020_(int slot);
	void m_6836_(int slot, ItemStack stack);
	void m_6596_();

	default int m_18947_(Item item) {
		int n = 0;
		for (int i = 0; i < m_6643_(); i++) {
			ItemStack s = m_8020_(i);
			if (s.m_41720_() == item) n += s.m_41613_();
		}
		return n;
	}
}
