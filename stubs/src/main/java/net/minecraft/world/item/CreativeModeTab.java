// Stand-in for Minecraft 1.20.1's CreativeModeTab: only the members this mod calls, plain behaviour (with Forge's builder extras).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	private final Component displayName;
	private final Supplier<ItemStack> iconGenerator;
	private final CreativeModeTab.DisplayItemsGenerator displayItemsGenerator;
	private final boolean hasSearchBar;
	private final List<ResourceLocation> tabsBefore;
	private final List<ItemStack> displayItems = new ArrayList<>();

	CreativeModeTab(CreativeModeTab.Builder b) {
		this.displayName = b.displayName;
		this.iconGenerator = b.iconGenerator;
		this.displayItemsGenerator = b.displayItemsGenerator;
		this.hasSearchBar = b.hasSearchBar;
		this.tabsBefore = b.tabsBefore;
	}

	public static CreativeModeTab.Builder builder() { return new CreativeModeTab.Builder(); }

	public Component m_40786_() { return displayName; }
	/**
	 * The supplier is called on every call here, whereas vanilla calls it once and caches the
	 * icon.
	 */
	public ItemStack m_40787_() { return iconGenerator.get(); }
	public boolean hasSearchBar() { return hasSearchBar; }
	public List<ResourceLocation> getTabsBefore() { return tabsBefore; }

	// Runs the tab's generator into its item list.
	public void buildContents(CreativeModeTab.ItemDisplayParameters parameters) {
		displayItems.clear();
		// Visibility is ignored, so every stack goes into this one list. Vanilla also fills a
		// separate search list, and it rejects a duplicate stack, which this list simply adds
		// again.
		displayItemsGenerator.m_257865_(parameters, (stack, visibility) -> displayItems.add(stack));
	}

	public Collection<ItemStack> getDisplayItems() { return displayItems; }

	public static class Builder {
		private Component displayName = Component.m_237119_();
		private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
		private CreativeModeTab.DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};
		private boolean hasSearchBar;
		private final List<ResourceLocation> tabsBefore = new ArrayList<>();

		public CreativeModeTab.Builder m_257941_(Component title) { this.displayName = title; return this; }
		public CreativeModeTab.Builder m_257737_(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }
		public CreativeModeTab.Builder m_257501_(CreativeModeTab.DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }
		public CreativeModeTab.Builder withSearchBar() { this.hasSearchBar = true; return this; }
		public CreativeModeTab.Builder withTabsBefore(ResourceLocation... tabs) { this.tabsBefore.addAll(List.of(tabs)); return this; }
		public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
	}

	@FunctionalInterface
	public interface DisplayItemsGenerator {
		void m_257865_(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output);
	}

	public record ItemDisplayParameters(boolean hasPermissions) {}

	public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

	public interface Output {
		void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility);

		default void m_246326_(ItemLike item) { m_246267_(new ItemStack(item), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS); }
	}
}
