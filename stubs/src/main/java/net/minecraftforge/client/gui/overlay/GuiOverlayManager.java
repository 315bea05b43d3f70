// Stand-in for Forge 47's GuiOverlayManager: gathers the overlays through RegisterGuiOverlaysEvent, in order.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;

public final class GuiOverlayManager {
	private static List<NamedGuiOverlay> orderedOverlays = List.of();

	private GuiOverlayManager() {
	}

	public static List<NamedGuiOverlay> getOverlays() {
		return orderedOverlays;
	}

	/** Posts RegisterGuiOverlaysEvent (for a mod's namespace) through the given poster and keeps the result. */
	public static void init(String namespace, Consumer<RegisterGuiOverlaysEvent> post) {
		Map<ResourceLocation, IGuiOverlay> overlays = new HashMap<>();
		List<ResourceLocation> order = new ArrayList<>();
		post.accept(new RegisterGuiOverlaysEvent(namespace, overlays, order));
		List<NamedGuiOverlay> out = new ArrayList<>(orderedOverlays);
		for (ResourceLocation id : order)
			out.add(new NamedGuiOverlay(id, overlays.get(id)));
		orderedOverlays = Collections.unmodifiableList(out);
	}
}
