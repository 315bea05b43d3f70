// Part of the host example: the player-action verbs that chat cannot express.
package host;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unchecked")
final class Verbs {
	private Verbs() {
	}

	/** Right-click with the held item; an item that keeps being used is held for its use time. */
	static String use(HostExample host, ServerPlayer p) {
		String r = p.f_8941_.useItem(p, p.m_9236_(), p.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND).toString();
		int ticks = 0;
		while (p.isUsingItem() && ticks++ < 2000)
			host.tick();
		return "use: " + r + (ticks > 0 ? ", held " + ticks + " ticks" : "") + "\n";
	}

	static String useOn(ServerPlayer p, BlockPos pos) {
		BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), Direction.UP, pos, false);
		return "useon: " + p.f_8941_.m_7179_(p, p.m_9236_(), p.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND, hit) + "\n";
	}

	static String breakBlock(ServerPlayer p, BlockPos pos) {
		return "break: " + (p.f_8941_.handleBlockBreakAction(pos, Direction.UP) ? "broken" : "refused") + "\n";
	}

	/** An entity by its number, or the nearest one of a type id (minecraft:zombie). */
	static Entity find(ServerPlayer p, String what) {
		return find(p.m_9236_(), p, what);
	}

	/** As find, and when the server's level has none, in the client's level (client-made entities have negative numbers). */
	static Entity find(Minecraft mc, ServerPlayer p, String what) {
		try {
			return find(p, what);
		} catch (IllegalArgumentException e) {
			return find(mc.f_91073_, mc.f_91074_, what);
		}
	}

	private static Entity find(Level level, Entity p, String what) {
		List<Entity> all = level.m_6249_(p, new AABB(-3e7, -2048, -3e7, 3e7, 2048, 3e7), e -> true);
		if (what.matches("-?\\d+"))
			return all.stream().filter(e -> e.m_19879_() == Integer.parseInt(what)).findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + what));
		ResourceLocation id = new ResourceLocation(what);
		return all.stream().filter(e -> id.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))).min(Comparator.comparingDouble(e -> e.m_20182_().m_82554_(p.m_20182_())))
				.orElseThrow(() -> new IllegalArgumentException("no " + what + " in the level"));
	}

	/** Turns the player (and the client's twin) to look at a point. */
	static String look(ServerPlayer p, Player twin, Vec3 at) {
		Vec3 d = at.m_82546_(p.m_146892_());
		float yRot = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
		float xRot = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
		for (Player x : twin == null ? new Player[] { p } : new Player[] { p, twin }) {
			x.m_146922_(yRot);
			x.m_146926_(xRot);
		}
		return "looking at " + at + " (yaw " + Math.round(yRot) + ", pitch " + Math.round(xRot) + ")\n";
	}

	/** Presses a key mapping by name: down, up, or a click (down for one tick, then up). */
	static String key(HostExample host, String name, String how) {
		KeyMapping k = KeyMapping.all().get(name);
		if (k == null)
			return "no key mapping " + name + "; known: " + String.join(", ", KeyMapping.all().keySet()) + "\n";
		if (how.equals("down") || how.equals("up")) {
			k.press(how.equals("down"));
			host.tick();
		} else {
			k.press(true);
			host.tick();
			k.press(false);
			host.tick();
		}
		return "key " + name + " " + how + "\n";
	}

	/** The open screen, drawn as text lines. */
	static String screen(Minecraft mc) {
		Screen s = mc.f_91080_;
		if (s == null)
			return "no screen open\n";
		GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
		double scale = (double) mc.m_91268_().m_85443_() / mc.m_91268_().m_85445_();
		ForgeHooksClient.drawScreen(s, g, (int) (mc.f_91067_.m_91589_() / scale), (int) (mc.f_91067_.m_91594_() / scale), 0f);
		StringBuilder slots = new StringBuilder();
		if (s instanceof AbstractContainerScreen<?> c && !c.getMenu().slots.isEmpty()) {
			slots.append("slots (top left of each 16x16):");
			for (Slot slot : c.getMenu().slots)
				slots.append(slot.index % 9 == 0 ? "\n " : "").append(" (").append(c.getGuiLeft() + slot.x).append(',').append(c.getGuiTop() + slot.y).append(')');
			ItemStack carried = c.getMenu().m_142621_();
			slots.append("\ncarried: ").append(carried.m_41619_() ? "nothing" : carried.m_41786_().getString() + " x" + carried.m_41613_()).append('\n');
		}
		return "screen " + s.getClass().getSimpleName() + " \"" + s.m_96636_().getString() + "\"\n" + String.join("\n", g.lines()) + "\n" + slots;
	}

	/** Every creative tab the mod builds or adds to, with its items in order. */
	static String tabs(String modId) {
		StringBuilder b = new StringBuilder();
		for (ForgeRegistry<?> r : ForgeRegistries.all()) {
			if (!r.getRegistryKey().equals(Registries.f_279569_))
				continue;
			for (Object o : r.getValues()) {
				CreativeModeTab tab = (CreativeModeTab) o;
				ResourceLocation id = ((ForgeRegistry<CreativeModeTab>) r).getKey(tab);
				tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
				List<ItemStack> items = new ArrayList<>(tab.getDisplayItems());
				items.addAll(contents(tab, ResourceKey.m_135785_(Registries.f_279569_, id)));
				b.append(tab(id + " \"" + tab.m_40786_().getString() + "\"", items));
			}
		}
		for (ResourceKey<CreativeModeTab> key : List.of(CreativeModeTabs.f_256788_, CreativeModeTabs.f_256776_, CreativeModeTabs.f_256869_, CreativeModeTabs.f_256731_)) {
			List<ItemStack> items = contents(null, key);
			if (!items.isEmpty())
				b.append(tab(key.m_135782_() + " (vanilla)", items));
		}
		return b.toString();
	}

	private static List<ItemStack> contents(CreativeModeTab tab, ResourceKey<CreativeModeTab> key) {
		BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(tab, key);
		FMLJavaModLoadingContext.get().getModEventBus().post(e);
		return e.getEntries();
	}

	private static String tab(String name, List<ItemStack> items) {
		StringBuilder b = new StringBuilder("tab ").append(name).append(": ");
		for (ItemStack s : items)
			b.append(ForgeRegistries.ITEMS.getKey(s.m_41720_())).append(' ');
		return b.toString().trim() + "\n";
	}

	/** Every id registered under the mod's namespace, by registry. */
	static String ids(String modId) {
		StringBuilder b = new StringBuilder();
		for (ForgeRegistry<?> r : ForgeRegistries.all()) {
			List<String> mine = new ArrayList<>();
			for (Object o : r.getValues()) {
				ResourceLocation id = ((ForgeRegistry<Object>) r).getKey(o);
				if (id.m_135827_().equals(modId))
					mine.add(id.m_135815_());
			}
			b.append(r.getRegistryKey().m_135782_()).append(" (").append(mine.size()).append("): ").append(String.join(" ", mine)).append('\n');
		}
		return b.toString();
	}

	/** An entity's type, health, position and attributes. */
	static String inspect(Entity e) {
		StringBuilder b = new StringBuilder("#").append(e.m_19879_()).append(' ').append(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())).append(" \"").append(e.m_7755_().getString())
				.append("\" at ").append(e.m_20182_());
		if (e instanceof Mob m && m.m_5448_() != null)
			b.append(", target ").append(m.m_5448_().m_7755_().getString());
		if (e instanceof LivingEntity l) {
			b.append(", health ").append(l.m_21223_()).append('/').append(l.m_21233_()).append("\n  attributes:");
			for (AttributeInstance a : l.getAttributes().getInstances())
				b.append(' ').append(a.getAttribute().m_22087_()).append('=').append(a.getValue());
		}
		return b.append('\n').toString();
	}

	/** Whether Forge's RenderLivingEvent.Pre of the last entity render was cancelled: the host listens last, cancelled or not. */
	private static boolean cancelled;

	static {
		MinecraftForge.EVENT_BUS.register(Verbs.class);
	}

	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	static void renderLivingPre(RenderLivingEvent.Pre<?, ?> e) {
		cancelled = e.isCanceled();
	}

	/** Draws an entity through its renderer, or the block entity at a position through its own. */
	static String render(Minecraft mc, Object what) {
		cancelled = false;
		MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
		Object renderer;
		if (what instanceof Entity e) {
			EntityRenderer<? super Entity> r = mc.m_91290_().m_114382_(e);
			if (r == null)
				return "no renderer for " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + "\n";
			r.m_7392_(e, e.m_146908_(), 0f, new PoseStack(), buffers, 0xF000F0);
			renderer = r;
		} else {
			BlockEntity be = (BlockEntity) what;
			BlockEntityRenderer<BlockEntity> r = (BlockEntityRenderer<BlockEntity>) BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).get(be.m_58903_());
			if (r == null)
				return "no renderer for " + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_()) + "\n";
			r.m_6922_(be, 0f, new PoseStack(), buffers, 0xF000F0, 0);
			renderer = r;
		}
		return "drew with " + renderer.getClass().getSimpleName() + ": " + buffers.vertexCount() + " vertices" + (cancelled ? " (cancelled by RenderLivingEvent.Pre)" : "") + "\n";
	}

	/** The first-person hands (RenderHandEvent for each), or the level from the camera entity's eyes (RenderLevelStageEvent for each stage). */
	static String render(Minecraft mc, String what) {
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		int before = buffers.vertexCount();
		if (what.equals("hand"))
			mc.f_91063_.renderItemInHand(new PoseStack(), 0f);
		else {
			Camera camera = mc.f_91063_.m_109153_();
			camera.setPosition(mc.m_91288_().m_146892_());
			camera.setRotation(mc.m_91288_().m_146908_(), mc.m_91288_().m_146909_());
			mc.levelRenderer.renderLevel(new PoseStack(), 0f, camera, new Matrix4f());
		}
		return "drew the " + what + ": " + (buffers.vertexCount() - before) + " vertices\n";
	}

	/** The mouse moves to x y (screen coordinates; the cursor keeps window pixels), a frame is drawn as the game draws one between two inputs, and the open screen gets the rest. */
	private static Screen moveMouse(Minecraft mc, double x, double y) {
		double scale = (double) mc.m_91268_().m_85443_() / mc.m_91268_().m_85445_();
		mc.f_91067_.setPosition(x * scale, y * scale);
		if (mc.f_91080_ != null)
			ForgeHooksClient.drawScreen(mc.f_91080_, new GuiGraphics(mc, new MultiBufferSource.BufferSource()), (int) x, (int) y, 0f);
		return mc.f_91080_;
	}

	/** The mouse moves to x y and clicks a button there (0 left, 1 right), through Forge's screen event first. */
	static void click(Minecraft mc, double x, double y, int button) {
		Screen s = moveMouse(mc, x, y);
		if (s != null && !ForgeHooksClient.onScreenMouseClickedPre(s, x, y, button))
			s.m_6375_(x, y, button);
	}

	/** The mouse moves to x y and its wheel turns by delta notches (positive up). */
	static void scroll(Minecraft mc, double x, double y, double delta) {
		Screen s = moveMouse(mc, x, y);
		if (s != null)
			s.m_6050_(x, y, delta);
	}

	/** The held stack's hover name and its tooltip lines, as the item's own appendHoverText gives them. */
	static String tooltip(Player p) {
		ItemStack s = p.m_21205_();
		List<Component> lines = new ArrayList<>();
		s.m_41720_().m_7373_(s, p.m_9236_(), lines, TooltipFlag.f_256752_);
		StringBuilder b = new StringBuilder("tooltip ").append(s.m_41786_().getString()).append('\n');
		for (Component c : lines)
			b.append("  ").append(c.getString()).append('\n');
		return b.toString();
	}

	/** The client's live particles: type, class, age/lifetime, alpha, roll, light, position, size. */
	static String particles(Minecraft mc) {
		StringBuilder b = new StringBuilder(mc.f_91061_.particles().size() + " particles\n");
		mc.f_91061_.particles().forEach((p, o) -> b.append(ForgeRegistries.PARTICLE_TYPES.getKey(o.m_6012_())).append(' ').append(p).append('\n'));
		return b.toString();
	}

	/** The HUD overlays, drawn as text lines. */
	static String hud(Minecraft mc) {
		StringBuilder b = new StringBuilder();
		int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
		for (NamedGuiOverlay o : GuiOverlayManager.getOverlays()) {
			GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
			o.overlay().render(mc.f_91065_, g, 0f, w, h);
			List<String> lines = g.lines();
			b.append("overlay ").append(o.id()).append(lines.isEmpty() ? " (nothing drawn)" : "").append('\n');
			for (String l : lines)
				b.append("  ").append(l).append('\n');
		}
		return b.toString();
	}
}
