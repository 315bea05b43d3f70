// Stand-in for Forge 47's RegisterGuiOverlaysEvent: only the members this mod calls, plain behaviour (ids are made in the registering mod's namespace).
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
	private final String namespace;
	private final Map<ResourceLocation, IGuiOverlay> overlays;
	private final List<ResourceLocation> orderedOverlays;

	/** namespace stands for Forge's active mod namespace while the mod's listeners run. */
	public RegisterGuiOverlaysEvent(String namespace, Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) {
		this.namespace = namespace;
		this.overlays = overlays;
		this.orderedOverlays = orderedOverlays;
	}

	public void registerBelowAll(String id, IGuiOverlay overlay) {
		register(0, id, overlay);
	}

	public void registerAboveAll(String id, IGuiOverlay overlay) {
		register(orderedOverlays.size(), id, overlay);
	}

	private void register(int index, String id, IGuiOverlay overlay) {
		ResourceLocation key = new ResourceLocation(namespace, id);
		if (overlays.putIfAbsent(key, overlay) != null)
			throw new IllegalStateException("Overlay already registered: " + key);
		orderedOverlays.add(index, key);
	}
}
