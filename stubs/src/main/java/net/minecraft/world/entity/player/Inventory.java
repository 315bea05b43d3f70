// Stand-in for Minecraft 1.20.1's Inventory: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armor slots and the offhand; slot numbers 0-35, 36-39, 40 as in Minecraft. */
public class Inventory implements Container {
	public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
	public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
	public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
	private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
	public int f_35977_;
	public final Player player;
	private int timesChanged;

	public Inventory(Player player) { this.player = player; }

	public ItemStack getSelected() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

	@Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

	@Override
	public ItemStack m_8020_(int slot) {
		for (NonNullList<ItemStack> l : compartments) {
			if (slot < l.size()) return l.get(slot);
			slot -= l.size();
		}
		return ItemStack.f_41583_;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		for (NonNullList<ItemStack> l : compartments) {
			if (slot < l.size()) {
				l.set(slot, stack);
				return;
			}
			slot -= l.size();
		}
	}

	@Override public void m_6596_() { timesChanged++; }
	public int getTimesChanged() { return timesChanged; }

	public int m_36062_() {
		for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
		return -1;
	}

	public int m_36030_(ItemStack stack) {
		for (int i = 0; i < f_35974_.size(); i++) {
			ItemStack s = f_35974_.get(i);
			if (!s.m_41619_() && ItemStack.m_150942_(stack, s)) return i;
		}
		return -1;
	}

	/** Merges into stacks of the same item first, then free slots; shrinks the given stack by what fit. True if anything fit. */
	public boolean m_36054_(ItemStack stack) {
		// Unlike vanilla's add, which tries the selected hotbar slot and then the offhand before
		// the main slots, and puts a damaged stack straight into a free slot, this stub merges
		// only into main slots in index order, treats damaged stacks like any other, and never
		// fills the offhand.
		if (stack.m_41619_()) return false;
		int before = stack.m_41613_();
		for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
			for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
				ItemStack s = f_35974_.get(i);
				if (pass == 0 && !s.m_41619_() && ItemStack.m_150942_(stack, s) && s.m_41753_()) {
					int room = Math.min(s.m_41741_(), 64) - s.m_41613_();
					int moved = Math.min(room, stack.m_41613_());
					if (moved > 0) {
						s.m_41769_(moved);
						stack.m_41774_(moved);
					}
				} else if (pass == 1 && s.m_41619_()) {
					int moved = Math.min(stack.m_41741_(), stack.m_41613_());
					f_35974_.set(i, stack.m_255036_(moved));
					stack.m_41774_(moved);
				}
			}
		}
		if (stack.m_41613_() == before && player.m_150110_().f_35937_) {
			stack.m_41764_(0);
			return true;
		}
		boolean added = stack.m_41613_() < before;
		if (added) m_6596_();
		return added;
	}

	public boolean isEmpty() {
		for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.m_41619_()) return false;
		return true;
	}

	public void clearContent() {
		for (NonNullList<ItemStack> l : compartments) l.clear();
	}

	/** Writes each non-empty slot as an item compound with its "Slot" byte (main 0-35, armor 100-103, offhand 150). */
	public net.minecraft.nbt.ListTag save(net.minecraft.nbt.ListTag list) {
		int[] base = { 0, 100, 150 };
		for (int c = 0; c < compartments.size(); c++) {
			NonNullList<ItemStack> l = compartments.get(c);
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i).m_41619_()) continue;
				net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
				t.m_128344_("Slot", (byte) (base[c] + i));
				list.add(l.get(i).m_41739_(t));
			}
		}
		return list;
	}

	public void load(net.minecraft.nbt.ListTag list) {
		clearContent();
		for (int i = 0; i < list.size(); i++) {
			net.minecraft.nbt.CompoundTag t = list.m_128728_(i);
			int slot = t.m_128445_("Slot") & 255;
			ItemStack stack = ItemStack.m_41712_(t);
			if (stack.m_41619_()) continue;
			if (slot < f_35974_.size()) f_35974_.set(slot, stack);
			else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
			else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
		}
	}

	/** As Inventory.tick: each stack gets its inventory tick (slot index within its compartment; selected for the held hotbar slot). */
	public void tick() {
		for (NonNullList<ItemStack> list : compartments)
			for (int i = 0; i < list.size(); i++)
				if (!list.get(i).m_41619_()) list.get(i).m_41666_(player.m_9236_(), player, i, f_35977_ == i);
	}

	/** Copies every slot from another inventory (respawn). */
	public void replaceWith(Inventory other) {
		for (int i = 0; i < m_6643_(); i++) m_6836_(i, other.m_8020_(i));
		f_35977_ = other.f_35977_;
	}
}
