// Stand-in for Minecraft 1.20.1's Advancement: only the members this mod calls, plain behaviour.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
	private final ResourceLocation id;
	private final Advancement parent;
	private final Component title;
	private final String[][] requirements;

	/** requirements: groups of criterion names; the advancement is done when every group has one done. */
	public Advancement(ResourceLocation id, Advancement parent, Component title, String[][] requirements) {
		this.id = id;
		this.parent = parent;
		this.title = title;
		this.requirements = requirements;
	}

	public ResourceLocation getId() {
		return id;
	}

	public Advancement getParent() {
		return parent;
	}

	/** The display title, or null for an advancement with no display. */
	public Component getTitle() {
		return title;
	}

	public String[][] getRequirements() {
		return requirements;
	}

	@Override
	public String toString() {
		return "Advancement{" + id + "}";
	}
}
