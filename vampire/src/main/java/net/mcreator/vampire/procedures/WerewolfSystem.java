package net.mcreator.vampire.procedures;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.client.screen.WerewolfCustomizationScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The werewolf transformation and the wolf settings.
 *
 * A lycanthrope cannot refuse the change: on a full-moon night it begins by itself, and when the
 * night ends the wolf lets go. A hybrid is not bound to the moon and shifts at will with the
 * shift key. The change takes TRANSFORM_TICKS with persistentData vampire:transforming set
 * (WerewolfAnimationSystem plays the transformation on its rising edge), then vampire:wolfForm
 * is set.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfSystem {
	private static final String PROTOCOL = "1";
	public static SimpleChannel CHANNEL = null;

	private static final ResourceLocation VAMPIRE_BASE = new ResourceLocation("vampire", "vampire_base");
	private static final ResourceLocation LYCANTHROPY = new ResourceLocation("vampire", "lycanthropy");
	private static final ResourceLocation HYBRID = new ResourceLocation("vampire", "hybrid");

	private static final String NBT_WOLF_FORM = "vampire:wolfForm";
	private static final String NBT_TRANSFORMING = "vampire:transforming";
	/** As long as the transformation cinematic (WerewolfCinematicClient.CINEMATIC_TICKS). */
	private static final int TRANSFORM_TICKS = 66;
	private static final Map<UUID, Integer> changing = new HashMap<>();

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class NetSetup {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "werewolf"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
			CHANNEL.registerMessage(0, EyeSizePacket.class, EyeSizePacket::encode, EyeSizePacket::decode, EyeSizePacket::handle);
			CHANNEL.registerMessage(1, WolfSettingPacket.class, WolfSettingPacket::encode, WolfSettingPacket::decode, WolfSettingPacket::handle);
			CHANNEL.registerMessage(2, ShiftPacket.class, ShiftPacket::encode, ShiftPacket::decode, ShiftPacket::handle);
		}
	}

	// ── Transformation ─────────────────────────────────────────────────────────
	/** The werewolf abilities' gate: lycanthropy, and hybrid too for a vampire. */
	private static boolean isWerewolf(ServerPlayer p) {
		if (!WerewolfVenomSystem.hasAdvancement(p, LYCANTHROPY))
			return false;
		return !WerewolfVenomSystem.hasAdvancement(p, VAMPIRE_BASE) || WerewolfVenomSystem.hasAdvancement(p, HYBRID);
	}

	/** Night is day time 13000-23000 in the Overworld; the full moon is every 8th day. */
	private static boolean isFullMoonNight(Level level) {
		long dayTime = level.m_46468_() % 24000;
		return level.m_46472_() == Level.f_46428_ && dayTime >= 13000 && dayTime <= 23000 && (int) (level.m_46468_() / 24000L) % 8 == 0;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p))
			return;
		CompoundTag d = p.getPersistentData();
		if (d.m_128471_(NBT_TRANSFORMING)) {
			// The count starts again after a relog, so a change is never left half done.
			if (changing.merge(p.m_20148_(), 1, Integer::sum) < TRANSFORM_TICKS)
				return;
			changing.remove(p.m_20148_());
			d.m_128379_(NBT_TRANSFORMING, false);
			d.m_128379_(NBT_WOLF_FORM, true);
			p.m_5661_(Component.m_237113_("§6The wolf has taken you."), true);
			return;
		}
		changing.remove(p.m_20148_());
		// The moon binds only a lycanthrope who is not a hybrid; checked once a second.
		if (p.f_19797_ % 20 != 0 || !isWerewolf(p) || WerewolfVenomSystem.hasAdvancement(p, HYBRID))
			return;
		boolean fullMoon = isFullMoonNight(p.m_9236_());
		if (fullMoon && !d.m_128471_(NBT_WOLF_FORM))
			begin(p, "§6The full moon rises. You cannot ignore the call...");
		else if (!fullMoon && d.m_128471_(NBT_WOLF_FORM))
			revert(p, "§7The full moon has set. The wolf lets you go.");
	}

	/** The hybrid's shift key. */
	private static void shift(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		if (!isWerewolf(p))
			p.m_5661_(Component.m_237113_("§cThere is no wolf in you to call on."), true);
		else if (!WerewolfVenomSystem.hasAdvancement(p, HYBRID))
			p.m_5661_(Component.m_237113_("§7The wolf answers only to the full moon."), true);
		else if (d.m_128471_(NBT_TRANSFORMING))
			p.m_5661_(Component.m_237113_("§7Your bones are still shifting..."), true);
		else if (d.m_128471_(NBT_WOLF_FORM))
			revert(p, "§7You let the wolf go.");
		else
			begin(p, "§6You call the wolf out.");
	}

	private static void begin(ServerPlayer p, String message) {
		p.getPersistentData().m_128379_(NBT_TRANSFORMING, true);
		p.m_5661_(Component.m_237113_(message), true);
	}

	private static void revert(ServerPlayer p, String message) {
		p.getPersistentData().m_128379_(NBT_WOLF_FORM, false);
		p.m_5661_(Component.m_237113_(message), true);
	}

	// ── Packets (client→server) ────────────────────────────────────────────────
	/** Eye size: small, medium, large or huge. */
	public static class EyeSizePacket {
		final String eyeSize;

		public EyeSizePacket(String eyeSize) {
			this.eyeSize = eyeSize;
		}

		static void encode(EyeSizePacket m, FriendlyByteBuf buf) {
			buf.m_130070_(m.eyeSize);
		}

		static EyeSizePacket decode(FriendlyByteBuf buf) {
			return new EyeSizePacket(buf.m_130277_());
		}

		static void handle(EyeSizePacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer sender = ctx.get().getSender();
				if (sender != null)
					sender.getPersistentData().m_128359_("vampire:eyeSize", m.eyeSize);
			});
			ctx.get().setPacketHandled(true);
		}
	}

	/** Fur texture variant (wolf/brownwolf/blackwolf/silverwolf, maybe with an eye colour) and wolf size. */
	public static class WolfSettingPacket {
		final String textureVariant;
		final String size;

		public WolfSettingPacket(String textureVariant, String size) {
			this.textureVariant = textureVariant;
			this.size = size;
		}

		static void encode(WolfSettingPacket m, FriendlyByteBuf buf) {
			buf.m_130070_(m.textureVariant);
			buf.m_130070_(m.size);
		}

		static WolfSettingPacket decode(FriendlyByteBuf buf) {
			return new WolfSettingPacket(buf.m_130277_(), buf.m_130277_());
		}

		static void handle(WolfSettingPacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer sender = ctx.get().getSender();
				if (sender == null)
					return;
				sender.getPersistentData().m_128359_("vampire:wolfVariant", m.textureVariant);
				sender.getPersistentData().m_128359_("vampire:wolfSize", m.size);
			});
			ctx.get().setPacketHandled(true);
		}
	}

	/** The shift key was pressed. */
	public static class ShiftPacket {
		static void encode(ShiftPacket m, FriendlyByteBuf buf) {
		}

		static ShiftPacket decode(FriendlyByteBuf buf) {
			return new ShiftPacket();
		}

		static void handle(ShiftPacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer sender = ctx.get().getSender();
				if (sender != null)
					shift(sender);
			});
			ctx.get().setPacketHandled(true);
		}
	}

	// ── Client ─────────────────────────────────────────────────────────────────
	/** A wolf renderer whose texture follows a "wv:<variant>" custom name; grey ("wolf") is the vanilla wolf. */
	@OnlyIn(Dist.CLIENT)
	public static class WolfVariantRenderer extends WolfRenderer {
		public WolfVariantRenderer(EntityRendererProvider.Context context) {
			super(context);
		}

		@Override
		public ResourceLocation m_5478_(Wolf wolf) {
			String name = wolf.m_7755_().getString();
			if (!name.startsWith("wv:") || name.equals("wv:wolf") || !name.substring(3).matches("[a-z0-9/._-]*"))
				return super.m_5478_(wolf);
			return new ResourceLocation("vampire", "textures/entity/" + name.substring(3) + ".png");
		}
	}

	@OnlyIn(Dist.CLIENT)
	public static class ClientWolfStore {
		private static WolfVariantRenderer renderer;

		public static WolfVariantRenderer getOrCreateRenderer() {
			if (renderer == null) {
				Minecraft mc = Minecraft.m_91087_();
				// A wolf renderer draws no items or blocks, so it is built without those renderers.
				renderer = new WolfVariantRenderer(new EntityRendererProvider.Context(mc.m_91290_(), null, null, null, mc.m_91098_(), mc.m_167973_(), mc.f_91062_));
			}
			return renderer;
		}
	}

	/** The shift key (hybrids) and the key that opens WerewolfCustomizationScreen. */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientKeys {
		public static final KeyMapping SHIFT = new KeyMapping("key.vampire.werewolf_shift", InputConstants.Type.KEYSYM, InputConstants.KEY_G, "key.categories.vampire");
		public static final KeyMapping CUSTOMIZE = new KeyMapping("key.vampire.customization", InputConstants.Type.KEYSYM, InputConstants.KEY_K, "key.categories.vampire");

		@SubscribeEvent
		public static void registerKeys(RegisterKeyMappingsEvent event) {
			event.register(SHIFT);
			event.register(CUSTOMIZE);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
	public static class ClientKeyEvents {
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END)
				return;
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null)
				return;
			while (ClientKeys.SHIFT.m_90859_())
				if (CHANNEL != null)
					CHANNEL.sendToServer(new ShiftPacket());
			while (ClientKeys.CUSTOMIZE.m_90859_())
				if (mc.f_91080_ == null)
					mc.m_91152_(new WerewolfCustomizationScreen());
		}
	}
}
