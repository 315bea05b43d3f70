/*
 * Draws an eye overlay on player models and keeps the per-player state it needs in sync from the
 * server. In third person the overlay is a layer attached to both player renderers; in first
 * person it is drawn during the off-hand pass of the hand render event. The server reads vampire
 * and werewolf status from two advancements and eye settings from the player's persistent NBT. It
 * sends them over one channel on login, when another player starts tracking, on client request,
 * and (for status) every player tick. Client packet handlers fill the shared synchronized sets and
 * maps, which the renderers read each frame to pick texture, model size and offset. A client tick
 * prunes entries for players not in the current level and clears everything when no level is
 * loaded.
 */
package net.mcreator.vampire;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.client.model.ModelVampireEyesNormal;
import net.mcreator.vampire.client.model.ModelVampireEyesSlim;
import net.mcreator.vampire.client.model.ModelWerewolfEyesNormal;
import net.mcreator.vampire.client.model.ModelWerewolfEyesSlim;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * CLIENT-ONLY eye overlay renderer.
 *
 * Texture rules:
 * - Vampire only      → Vampire eyes.
 * - Werewolf normal    → no eyes.
 * - Werewolf angry     → Werewolf eyes.
 * - Hybrid, default    → Werewolf eyes.
 * - Hybrid + eyeStyle=vampire → Vampire eyes.
 * - Feeding vampires and hybrids use the feeding textures.
 */
@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class VampireEyeRenderer {

	// Touch Net so the channel and its messages are registered when this class loads.
	static {
		// Reading Net.CHANNEL makes Net's static initializer run, which creates the channel and
		// registers all three message ids as soon as this class loads.
		SimpleChannel channel = Net.CHANNEL;
	}

	/* ===========================
	 * Client state sets & synced eye settings
	 * =========================== */
	public static final Set<UUID> activeVampires   = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Filled and emptied by StatePacket handling on the client. A UUID in both this set and
	 * activeVampires is treated as a hybrid by resolveEyeType.
	 */
	public static final Set<UUID> activeWerewolves = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Changed only through setHybrid, and cleared or pruned by ClientCleanup together with the
	 * other sets.
	 */
	public static final Set<UUID> activeHybrids = Collections.synchronizedSet(new HashSet<>());

	/** Last feeding pulse per player; the feeding texture shows for a short window after it. */
	private static final Map<UUID, Long> feedingPulseAt = Collections.synchronizedMap(new HashMap<>());
	/**
	 * The window is strict: a pulse recorded at time 1000 ms keeps isFeedingNow true up to 1699 ms
	 * and false from 1700 ms on.
	 */
	private static final long FEEDING_PULSE_TIMEOUT_MS = 700L;

	/* ===========================
	 * Synced eye settings cache — server-resolved per-player eye settings.
	 * Includes the hybrid eye-style stored in NBT vampire:hybridEyeStyle.
	 * =========================== */
	public static final Map<UUID, EyeSettings> syncedEyeSettings =
			Collections.synchronizedMap(new HashMap<UUID, EyeSettings>());

	private static final boolean DEBUG_FORCE_RENDER = false;

	/**
	 * Immutable per-player snapshot of the settings last received in a SyncPacket. Null strings
	 * are stored as "" so readers can call equals without null checks. eyeSizeIndex is kept as
	 * received; the eyeSizeIndex method maps out-of-range values to 1 before any array is indexed.
	 * pixelOffset and modelHeightOffset are whole pixels that pixelToModelUnits turns into model
	 * units before they are added to the eye Y. skinTypeOverride only acts when it is "slim" or
	 * "normal", and hybridEyeStyle only when it is "vampire".
	 */
	public static final class EyeSettings {
		public final int eyeSizeIndex;
		public final int pixelOffset;
		public final int modelHeightOffset;
		public final String skinTypeOverride;
		public final String hybridEyeStyle;
		public EyeSettings(int eyeSizeIndex, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
			this.eyeSizeIndex = eyeSizeIndex;
			this.pixelOffset = pixelOffset;
			this.modelHeightOffset = modelHeightOffset;
			this.skinTypeOverride = skinTypeOverride == null ? "" : skinTypeOverride;
			this.hybridEyeStyle = hybridEyeStyle == null ? "" : hybridEyeStyle;
		}
	}

	/**
	 * Replaces any previous entry for the UUID as a whole. It runs through SyncPacket.handle's
	 * enqueued work, so later frames see the new values.
	 */
	public static void applySyncedSettings(UUID uuid, int eyeSizeIndex, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
		syncedEyeSettings.put(uuid, new EyeSettings(eyeSizeIndex, pixelOffset, modelHeightOffset, skinTypeOverride, hybridEyeStyle));
	}

	private static EyeSettings settingsFor(UUID uuid) {
		EyeSettings s = syncedEyeSettings.get(uuid);
		// The default is returned without being stored, so render calls for players never synced
		// do not grow the map. Such players draw at size 1 with zero offsets and their own skin
		// type.
		return s != null ? s : new EyeSettings(1, 0, 0, "", ""); // default: medium, no offsets, no overrides
	}

	private static void debugLog(String s) {
		System.out.println("[VampireEyes] " + s);
	}

	/**
	 * Idempotent. The server repeats the same status every tick, and a set ignores duplicate adds,
	 * so repeated true values leave a single entry.
	 */
	public static void setVampire(UUID u, boolean active) {
		if (active) activeVampires.add(u);
		else activeVampires.remove(u);
	}

	public static void setWerewolf(UUID u, boolean active) {
		if (active) activeWerewolves.add(u);
		else activeWerewolves.remove(u);
	}

	public static void setHybrid(UUID u, boolean active) {
		if (active) activeHybrids.add(u);
		else activeHybrids.remove(u);
	}

	/**
	 * Each call restarts the feeding window from the current wall-clock time, so pulses that
	 * arrive less than FEEDING_PULSE_TIMEOUT_MS apart keep the feeding texture on continuously.
	 */
	public static void pulseFeeding(UUID u) {
		feedingPulseAt.put(u, System.currentTimeMillis());
	}

	/**
	 * A player with no recorded pulse is never feeding. An old pulse stays in the map until
	 * ClientCleanup removes the player, but it stops counting once the window has passed.
	 */
	private static boolean isFeedingNow(UUID u) {
		Long last = feedingPulseAt.get(u);
		return last != null && (System.currentTimeMillis() - last) < FEEDING_PULSE_TIMEOUT_MS;
	}

	/**
	 * Guards every array lookup by size. All four model arrays and EYE_DELTAS have length 4. For
	 * example, 2 stays 2, while 7 or -1 both fall back to 1.
	 */
	public static int eyeSizeIndex(AbstractClientPlayer p) {
		int i = settingsFor(p.m_20148_()).eyeSizeIndex;
		return (i >= 0 && i < EYE_DELTAS.length) ? i : 1;
	}

	/* ===========================
	 * Texture resolution
	 *
	 * Hybrid branches off based on eyeStyle preference:
	 *   - "vampire"     → Vampire eyes.
	 *   - anything else → Werewolf eyes.
	 * =========================== */

	/** Eye type: 0 none, 1 vampire, 2 angry werewolf, 3 hybrid. */
	private static int resolveEyeType(AbstractClientPlayer p) {
		UUID u = p.m_20148_();
		boolean v = activeVampires.contains(u);
		boolean w = activeWerewolves.contains(u);
		// The hybrid test has to come before the single checks; otherwise a player in both sets
		// would return 1 and get plain vampire eyes.
		boolean h = v && w; // both flags active = hybrid
		if (h) return 3;
		if (v) return 1;
		if (w) {
			// The anger flag comes from the client-side copy of this player's persistent data,
			// under the same key as NBT_ANGER_ACTIVE.
			boolean angry = p.getPersistentData().m_128471_("vampire:angerActive");
			return angry ? 2 : 0; // werewolf eyes only show while angry
		}
		return 0;
	}

	/**
	 * Each look has a normal and a slim texture. resolveTexture picks one of the pair from the
	 * slim flag.
	 */
	static final ResourceLocation TEX_VAMP_NORMAL = new ResourceLocation("vampire", "textures/entity/vampire_eyes.png");
	static final ResourceLocation TEX_VAMP_SLIM   = new ResourceLocation("vampire", "textures/entity/vampire_eyes_slim.png");
	static final ResourceLocation TEX_WOLF_NORMAL = new ResourceLocation("vampire", "textures/entity/werewolf_eyes.png");
	static final ResourceLocation TEX_WOLF_SLIM   = new ResourceLocation("vampire", "textures/entity/werewolf_eyes_slim.png");
	static final ResourceLocation TEX_VAMP_FEEDING_NORMAL   = new ResourceLocation("vampire", "textures/entity/vampire_eyes_feeding.png");
	static final ResourceLocation TEX_VAMP_FEEDING_SLIM     = new ResourceLocation("vampire", "textures/entity/vampire_eyes_slim_feeding.png");
	static final ResourceLocation TEX_HYBRID_FEEDING_NORMAL = new ResourceLocation("vampire", "textures/entity/hybrid_eyes_feeding.png");
	static final ResourceLocation TEX_HYBRID_FEEDING_SLIM   = new ResourceLocation("vampire", "textures/entity/hybrid_eyes_slim_feeding.png");

	/** Resolve the texture for a given (state, skin, feeding) combo,
	 *  honouring the hybrid eye-style preference. */
	private static ResourceLocation resolveTexture(int type, boolean slim, boolean feeding, boolean hybridWantsVampireStyle) {
		// Type 0 never reaches here because both renderers return first. Example: type 3, slim,
		// not feeding, hybrid style "vampire" gives TEX_VAMP_SLIM. With feeding true the same call
		// gives TEX_HYBRID_FEEDING_SLIM, whatever the style.
		switch (type) {
			case 1:
				return feeding
						? (slim ? TEX_VAMP_FEEDING_SLIM   : TEX_VAMP_FEEDING_NORMAL)
						: (slim ? TEX_VAMP_SLIM           : TEX_VAMP_NORMAL);
			case 3:
				return feeding
						? (slim ? TEX_HYBRID_FEEDING_SLIM   : TEX_HYBRID_FEEDING_NORMAL)
						: (hybridWantsVampireStyle
								? (slim ? TEX_VAMP_SLIM : TEX_VAMP_NORMAL)
								: (slim ? TEX_WOLF_SLIM : TEX_WOLF_NORMAL));
			// Covers type 2, the angry werewolf. The feeding flag does not affect werewolf
			// textures.
			default:
				return slim ? TEX_WOLF_SLIM : TEX_WOLF_NORMAL;
		}
	}

	private static RenderType resolveRenderType(int type, boolean feeding, ResourceLocation tex) {
		// Emissive eyes render type only while a vampire or hybrid is feeding.
		boolean glowVampFeed = feeding && (type == 1 || type == 3);
		// The first factory is used only for a feeding vampire or hybrid. Every other combination,
		// including feeding with type 2, uses the second.
		return glowVampFeed ? RenderType.m_110473_(tex) : RenderType.m_110488_(tex);
	}

	/** True when the player uses the slim skin, honouring the synced skin-type override. */
	public static boolean isSlimSkin(AbstractClientPlayer p) {
		// The synced override wins over the player's own skin. For example, a slim-skinned player
		// with override "normal" gets the normal models and textures, and an empty override falls
		// through to the player's own model name.
		String override = settingsFor(p.m_20148_()).skinTypeOverride;
		if ("slim".equals(override)) return true;
		if ("normal".equals(override)) return false;
		return "slim".equals(p.m_108564_());
	}

	/** Head pivot Y correction in model units; larger for slim skins. */
	private static float pivotCorrectionY(boolean slim) {
		// Used in place of a single constant so slim skins sit two model units lower than normal
		// ones.
		return slim ? 10.0f : 8.0f;
	}

	/** Pixel offset → model units. */
	private static float pixelToModelUnits(int pixels) {
		// Float division, so fractions survive: 3 pixels gives 0.1875 and -8 pixels gives -0.5.
		return pixels / 16.0f;
	}

	// Per-size offsets: [0] is added to the eye Y, [1] to the eye Z.
	private static final float[][] EYE_DELTAS = {
			{ 0.100f, -0.04f }, // small
			{ 0.000f, -0.05f }, // medium
			{ -0.100f, -0.05f }, // large
			{ -0.200f, -0.05f }  // huge
	};
	/**
	 * VANILLA_EYE_Y plus pivotCorrectionY sets the base eye height: 4.0 for normal skins and 6.0
	 * for slim ones, before size and offsets are added.
	 */
	private static final float VANILLA_EYE_Y = -4.0f;
	private static final float VANILLA_EYE_Z = -4.01f;
	/**
	 * Exactly cancels VANILLA_EYE_Z, so the final eye Z is just the size's Z delta (plus the
	 * first-person nudge).
	 */
	private static final float PIVOT_CORRECTION_Z = 4.01f;

	/**
	 * Registers the sixteen layer definitions, four model types times four sizes, on the mod bus.
	 * attachLayer and ensureModels later look up these same layer locations, so the two lists must
	 * stay in step.
	 */
	@SubscribeEvent
	public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(ModelVampireEyesNormal.LAYER_SMALL,  ModelVampireEyesNormal::createSmallLayer);
		event.registerLayerDefinition(ModelVampireEyesNormal.LAYER_MEDIUM, ModelVampireEyesNormal::createMediumLayer);
		event.registerLayerDefinition(ModelVampireEyesNormal.LAYER_LARGE,  ModelVampireEyesNormal::createLargeLayer);
		event.registerLayerDefinition(ModelVampireEyesNormal.LAYER_HUGE,   ModelVampireEyesNormal::createHugeLayer);
		event.registerLayerDefinition(ModelVampireEyesSlim.LAYER_SMALL,  ModelVampireEyesSlim::createSmallLayer);
		event.registerLayerDefinition(ModelVampireEyesSlim.LAYER_MEDIUM, ModelVampireEyesSlim::createMediumLayer);
		event.registerLayerDefinition(ModelVampireEyesSlim.LAYER_LARGE,  ModelVampireEyesSlim::createLargeLayer);
		event.registerLayerDefinition(ModelVampireEyesSlim.LAYER_HUGE,   ModelVampireEyesSlim::createHugeLayer);
		event.registerLayerDefinition(ModelWerewolfEyesNormal.LAYER_SMALL,  ModelWerewolfEyesNormal::createSmallLayer);
		event.registerLayerDefinition(ModelWerewolfEyesNormal.LAYER_MEDIUM, ModelWerewolfEyesNormal::createMediumLayer);
		event.registerLayerDefinition(ModelWerewolfEyesNormal.LAYER_LARGE,  ModelWerewolfEyesNormal::createLargeLayer);
		event.registerLayerDefinition(ModelWerewolfEyesNormal.LAYER_HUGE,   ModelWerewolfEyesNormal::createHugeLayer);
		event.registerLayerDefinition(ModelWerewolfEyesSlim.LAYER_SMALL,  ModelWerewolfEyesSlim::createSmallLayer);
		event.registerLayerDefinition(ModelWerewolfEyesSlim.LAYER_MEDIUM, ModelWerewolfEyesSlim::createMediumLayer);
		event.registerLayerDefinition(ModelWerewolfEyesSlim.LAYER_LARGE,  ModelWerewolfEyesSlim::createLargeLayer);
		event.registerLayerDefinition(ModelWerewolfEyesSlim.LAYER_HUGE,   ModelWerewolfEyesSlim::createHugeLayer);
	}

	@SubscribeEvent
	public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
		// Both skin-type renderers get their own layer, so slim and default players show eyes
		// alike.
		attachLayer(event, "default");
		attachLayer(event, "slim");
	}

	/**
	 * Bakes a fresh set of sixteen models for each renderer. Index order small, medium, large,
	 * huge matches EYE_DELTAS and EYE_SIZES, so one size index selects both the model and its
	 * offset. A skin name with no renderer is skipped without error.
	 */
	private static void attachLayer(EntityRenderersEvent.AddLayers event, String skinType) {
		PlayerRenderer renderer = event.getSkin(skinType);
		if (renderer == null) return;
		EntityModelSet em = Minecraft.m_91087_().m_167973_();
		@SuppressWarnings("unchecked")
		ModelVampireEyesNormal<AbstractClientPlayer>[] vn = new ModelVampireEyesNormal[4];
		@SuppressWarnings("unchecked")
		ModelVampireEyesSlim<AbstractClientPlayer>[] vs = new ModelVampireEyesSlim[4];
		@SuppressWarnings("unchecked")
		ModelWerewolfEyesNormal<AbstractClientPlayer>[] wn = new ModelWerewolfEyesNormal[4];
		@SuppressWarnings("unchecked")
		ModelWerewolfEyesSlim<AbstractClientPlayer>[] ws = new ModelWerewolfEyesSlim[4];
		vn[0] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_SMALL));
		vn[1] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_MEDIUM));
		vn[2] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_LARGE));
		vn[3] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_HUGE));
		vs[0] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_SMALL));
		vs[1] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_MEDIUM));
		vs[2] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_LARGE));
		vs[3] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_HUGE));
		wn[0] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_SMALL));
		wn[1] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_MEDIUM));
		wn[2] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_LARGE));
		wn[3] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_HUGE));
		ws[0] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_SMALL));
		ws[1] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_MEDIUM));
		ws[2] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_LARGE));
		ws[3] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_HUGE));
		// The layer keeps the four arrays for the life of the renderer and picks among them on
		// every draw.
		renderer.m_115326_(new EyeLayer(renderer, vn, vs, wn, ws));
	}

	/* ===========================
	 * EyeLayer — picks the right eye model.
	 * =========================== */
	public static class EyeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
		/**
		 * Each array holds four models, indexed by the clamped eye size.
		 */
		private final ModelVampireEyesNormal<AbstractClientPlayer>[] vn;
		private final ModelVampireEyesSlim<AbstractClientPlayer>[]   vs;
		private final ModelWerewolfEyesNormal<AbstractClientPlayer>[] wn;
		private final ModelWerewolfEyesSlim<AbstractClientPlayer>[]   ws;

		public EyeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
				ModelVampireEyesNormal<AbstractClientPlayer>[] vn,
				ModelVampireEyesSlim<AbstractClientPlayer>[] vs,
				ModelWerewolfEyesNormal<AbstractClientPlayer>[] wn,
				ModelWerewolfEyesSlim<AbstractClientPlayer>[] ws) {
			super(parent);
			this.vn = vn; this.vs = vs; this.wn = wn; this.ws = ws;
		}

		/**
		 * Runs for every rendered player each frame. It resolves type, skin, size and feeding from
		 * the shared client state, chooses a model and texture, places the eye part relative to
		 * the live head, and draws it.
		 */
		@Override
		public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
				AbstractClientPlayer player,
				float limbSwing, float limbSwingAmount,
				float partialTick, float bob, float netHeadYaw, float headPitch) {
			int type = resolveEyeType(player);
			// Players with no state and calm werewolves draw nothing.
			if (type == 0) return;

			boolean slim = isSlimSkin(player);
			int size = eyeSizeIndex(player);
			boolean feeding = isFeedingNow(player.m_20148_());
			EyeSettings es = settingsFor(player.m_20148_());
			boolean hybridVampStyle = "vampire".equals(es.hybridEyeStyle);

			ResourceLocation tex = resolveTexture(type, slim, feeding, hybridVampStyle);
			ModelPart eyes;
			// Only type 1 uses the vampire models. Hybrids and angry werewolves both use the
			// werewolf models, so a hybrid with vampire-style eyes differs only in texture.
			switch (type) {
				case 1:  eyes = slim ? vs[size].eyes : vn[size].eyes; break;
				case 3:  eyes = slim ? ws[size].eyes : wn[size].eyes; break;
				default: eyes = slim ? ws[size].eyes : wn[size].eyes; break;
			}

			// Neutralize the source model's transform
			eyes.f_104203_ = 0f; eyes.f_104204_ = 0f; eyes.f_104205_ = 0f; eyes.f_104200_ = 0f;

			// Eyes follow the live head transform of the parent model.
			ModelPart head = this.m_117386_().f_102808_;
			// This call and the one after drawing bracket the head transform, so it does not leak
			// into later layers of the same player.
			pose.m_85836_();
			head.m_104299_(pose);

			// The eye Y is built from five parts: the vanilla base, the skin pivot correction, the
			// size delta, and the two synced pixel offsets.
			float Y_CORR = pivotCorrectionY(slim);
			float Z_CORR = PIVOT_CORRECTION_Z;
			float pxOff = pixelToModelUnits(es.pixelOffset);
			float hOff  = pixelToModelUnits(es.modelHeightOffset);
			// Example: normal skin, medium size, pixelOffset 2, modelHeightOffset 0 gives -4 + 8 +
			// 0 + 0.125 + 0 = 4.125. The Z becomes -4.01 + 4.01 - 0.05 = -0.05.
			eyes.f_104201_ = VANILLA_EYE_Y + Y_CORR + EYE_DELTAS[size][0] + pxOff + hOff;
			eyes.f_104202_ = VANILLA_EYE_Z + Z_CORR + EYE_DELTAS[size][1];

			// The colour arguments are all 1, so the texture is drawn with its own colours and
			// alpha.
			VertexConsumer vc = buffers.m_6299_(resolveRenderType(type, feeding, tex));
			eyes.m_104306_(pose, vc, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
			pose.m_85849_();
		}
	}

	/* ===========================
	 * FirstPersonEyes — first-person hand overlay. Uses the same head transform.
	 * =========================== */
	// RenderHandEvent fires once per hand; drawing only on the off-hand pass
	// renders the overlay once per frame.
	@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static class FirstPersonEyes {
		/**
		 * Lazily built by ensureModels on the first eye draw. These are separate from the models
		 * that EyeLayer holds.
		 */
		private static ModelVampireEyesNormal<AbstractClientPlayer>[] fpVN = null;
		private static ModelVampireEyesSlim<AbstractClientPlayer>[]   fpVS = null;
		private static ModelWerewolfEyesNormal<AbstractClientPlayer>[] fpWN = null;
		private static ModelWerewolfEyesSlim<AbstractClientPlayer>[]   fpWS = null;

		@SubscribeEvent
		public static void onRenderHand(RenderHandEvent event) {
			if (event.getHand() != InteractionHand.OFF_HAND) return;
			Minecraft mc = Minecraft.m_91087_();
			// There is no local player outside a world, so nothing is drawn then.
			if (mc.f_91074_ == null) return;
			AbstractClientPlayer player = mc.f_91074_;
			int type = resolveEyeType(player);
			if (type == 0) return;

			// Must run before the switch below, because the arrays start out null.
			ensureModels(mc);
			boolean slim = isSlimSkin(player);
			int size = eyeSizeIndex(player);
			boolean feeding = isFeedingNow(player.m_20148_());
			EyeSettings es = settingsFor(player.m_20148_());
			boolean hybridVampStyle = "vampire".equals(es.hybridEyeStyle);

			ResourceLocation tex = resolveTexture(type, slim, feeding, hybridVampStyle);
			ModelPart eyes;
			switch (type) {
				case 1:  eyes = slim ? fpVS[size].eyes : fpVN[size].eyes; break;
				// Same model choice as the third-person layer: hybrids and angry werewolves share
				// the werewolf models.
				case 3:  eyes = slim ? fpWS[size].eyes : fpWN[size].eyes; break;
				default: eyes = slim ? fpWS[size].eyes : fpWN[size].eyes; break;
			}

			eyes.f_104203_ = 0f; eyes.f_104204_ = 0f; eyes.f_104205_ = 0f; eyes.f_104200_ = 0f;

			// Draws into the hand pass's own pose stack, buffers and light instead of those of the
			// entity render.
			PoseStack ps = event.getPoseStack();
			MultiBufferSource buf = event.getMultiBufferSource();
			int lit = event.getPackedLight();

			// Live head transform from the player's renderer.
			PlayerRenderer pr = (PlayerRenderer) mc.m_91290_().m_114382_(player);
			// Without a renderer there is no head part to follow, so the overlay is skipped for
			// this frame.
			if (pr == null) return;
			// The head part comes from the player renderer's model, so first person uses the same
			// head as the third-person layer.
			ModelPart head = pr.m_7200_().f_102808_;

			ps.m_85836_();
			head.m_104299_(ps);

			float Y_CORR = pivotCorrectionY(slim);
			float Z_CORR = PIVOT_CORRECTION_Z;
			float pxOff = pixelToModelUnits(es.pixelOffset);
			float hOff  = pixelToModelUnits(es.modelHeightOffset);
			// Same Y formula as the third-person layer, so both views place the eyes at the same
			// height.
			eyes.f_104201_ = VANILLA_EYE_Y + Y_CORR + EYE_DELTAS[size][0] + pxOff + hOff;
			// Extra 0.02 Z nudge in first person.
			eyes.f_104202_ = VANILLA_EYE_Z + Z_CORR + EYE_DELTAS[size][1] - 0.02f;
			// Copy the live head rotation.
			eyes.f_104203_ = head.f_104203_;
			eyes.f_104204_ = head.f_104204_;
			eyes.f_104205_ = head.f_104205_;

			// Same render-type choice as in third person: the first factory only while a vampire
			// or hybrid is feeding.
			VertexConsumer vc = buf.m_6299_(resolveRenderType(type, feeding, tex));
			eyes.m_104306_(ps, vc, lit, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
			ps.m_85849_();
		}

		/**
		 * Each array is built only while it is null, so after the first call this does no work.
		 * The four checks are independent, so the arrays are filled one by one.
		 */
		private static void ensureModels(Minecraft mc) {
			EntityModelSet em = mc.m_167973_();
			if (fpVN == null) {
				fpVN = (ModelVampireEyesNormal<AbstractClientPlayer>[]) new ModelVampireEyesNormal[4];
				fpVN[0] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_SMALL));
				fpVN[1] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_MEDIUM));
				fpVN[2] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_LARGE));
				fpVN[3] = new ModelVampireEyesNormal<>(em.m_171103_(ModelVampireEyesNormal.LAYER_HUGE));
			}
			if (fpVS == null) {
				fpVS = (ModelVampireEyesSlim<AbstractClientPlayer>[]) new ModelVampireEyesSlim[4];
				fpVS[0] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_SMALL));
				fpVS[1] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_MEDIUM));
				fpVS[2] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_LARGE));
				fpVS[3] = new ModelVampireEyesSlim<>(em.m_171103_(ModelVampireEyesSlim.LAYER_HUGE));
			}
			if (fpWN == null) {
				fpWN = (ModelWerewolfEyesNormal<AbstractClientPlayer>[]) new ModelWerewolfEyesNormal[4];
				fpWN[0] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_SMALL));
				fpWN[1] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_MEDIUM));
				fpWN[2] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_LARGE));
				fpWN[3] = new ModelWerewolfEyesNormal<>(em.m_171103_(ModelWerewolfEyesNormal.LAYER_HUGE));
			}
			if (fpWS == null) {
				fpWS = (ModelWerewolfEyesSlim<AbstractClientPlayer>[]) new ModelWerewolfEyesSlim[4];
				fpWS[0] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_SMALL));
				fpWS[1] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_MEDIUM));
				fpWS[2] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_LARGE));
				fpWS[3] = new ModelWerewolfEyesSlim<>(em.m_171103_(ModelWerewolfEyesSlim.LAYER_HUGE));
			}
		}
	}

	/* ===========================
	 * ClientCleanup — prune stale set entries.
	 * =========================== */
	@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static class ClientCleanup {
		/**
		 * Runs once per client tick, in the END phase only.
		 */
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END) return;
			Minecraft mc = Minecraft.m_91087_();
			// With no level loaded, every set and map is emptied. No stale UUIDs or settings from
			// an earlier world carry into the next one.
			if (mc.f_91073_ == null) {
				activeVampires.clear();
				activeWerewolves.clear();
				activeHybrids.clear();
				feedingPulseAt.clear();
				syncedEyeSettings.clear();
				return;
			}
			// A UUID is kept only while the current level has a player with it. Players who leave
			// range are dropped here, and the server sends their state again when tracking
			// restarts.
			purge(activeVampires, mc);
			purge(activeWerewolves, mc);
			purge(activeHybrids, mc);
			// Iterating a synchronized map's key set is not atomic on its own, so the map's lock
			// is held for the whole removeIf.
			synchronized (feedingPulseAt) {
				feedingPulseAt.keySet().removeIf(u -> mc.f_91073_.m_46003_(u) == null);
			}
			synchronized (syncedEyeSettings) {
				syncedEyeSettings.keySet().removeIf(u -> mc.f_91073_.m_46003_(u) == null);
			}
		}

		/**
		 * Holds the set's own lock while iterating and removes through the iterator, so a packet
		 * handler cannot change the set in the middle of the loop.
		 */
		private static void purge(Set<UUID> set, Minecraft mc) {
			synchronized (set) {
				Iterator<UUID> it = set.iterator();
				while (it.hasNext()) {
					if (mc.f_91073_.m_46003_(it.next()) == null) it.remove();
				}
			}
		}
	}

	/* ===========================
	 * Server-side advancement check helper
	 * =========================== */
	private static final ResourceLocation ADV_VAMPIRE_BASE = new ResourceLocation("vampire", "vampire_base");
	/**
	 * Holding ADV_VAMPIRE_BASE marks a vampire and holding this one marks a werewolf. Holding both
	 * makes a hybrid on the client.
	 */
	private static final ResourceLocation ADV_LYCANTHROPY = new ResourceLocation("vampire", "lycanthropy");

	/**
	 * Returns false when the player has no server or the advancement id is unknown. Otherwise it
	 * returns the player's progress state for that advancement.
	 */
	private static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
		if (player.m_20194_() == null) return false;
		Advancement adv = player.m_20194_().m_129889_().m_136041_(id);
		if (adv == null) return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	/* ===========================
	 * Server-side helpers — broadcast persistentData NBT-based state to all trackers.
	 * =========================== */
	public static final String NBT_EYE_SIZE                = "vampire:eyeSize";
	public static final String NBT_EYE_PIXEL_OFFSET        = "vampire:eyePixelOffset";
	public static final String NBT_EYE_MODEL_OFFSET        = "vampire:eyeModelHeightOffset";
	/**
	 * resolveEyeType reads this key from the client-side persistent data as a literal string. Both
	 * places must use the same text.
	 */
	public static final String NBT_ANGER_ACTIVE            = "vampire:angerActive";
	public static final String NBT_SKIN_TYPE_OVERRIDE      = "vampire:skinTypeOverride";
	public static final String NBT_HYBRID_EYE_STYLE        = "vampire:hybridEyeStyle";

	/** Apply client-requested eye settings to server-side persistentData + broadcast. */
	private static void serverApplyAndBroadcast(ServerPlayer player, String eyeSize, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
		// Eye size is normalized before storage. An unknown value such as "giant" maps to index 1
		// and is stored as "medium". Offsets are stored as sent, and null strings become "".
		CompoundTag d = player.getPersistentData();
		d.m_128359_(NBT_EYE_SIZE, EYE_SIZES[indexOfSize(eyeSize)]);
		d.m_128405_(NBT_EYE_PIXEL_OFFSET, pixelOffset);
		d.m_128405_(NBT_EYE_MODEL_OFFSET, modelHeightOffset);
		d.m_128359_(NBT_SKIN_TYPE_OVERRIDE, skinTypeOverride == null ? "" : skinTypeOverride);
		d.m_128359_(NBT_HYBRID_EYE_STYLE, hybridEyeStyle == null ? "" : hybridEyeStyle);
		broadcastServerState(player);
	}

	/** Server-side broadcast of this player's eye-settings NBT to all trackers + self. */
	private static void broadcastServerState(ServerPlayer player) {
		// Builds the packet from the stored NBT rather than the request, so clients always get
		// what the server kept. A missing or unknown size string maps to index 1 through
		// indexOfSize.
		CompoundTag d = player.getPersistentData();
		Net.SyncPacket packet = new Net.SyncPacket(
				player.m_20148_(),
				indexOfSize(d.m_128461_(NBT_EYE_SIZE)),
				d.m_128451_(NBT_EYE_PIXEL_OFFSET),
				d.m_128451_(NBT_EYE_MODEL_OFFSET),
				d.m_128461_(NBT_SKIN_TYPE_OVERRIDE),
				d.m_128461_(NBT_HYBRID_EYE_STYLE));
		// Sends the packet to the player and to every client tracking that player.
		Net.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
	}

	/** Server-side directed send of the subject player's state to exactly one observer.
	 *  Used on StartTracking so newly-tracking clients get the state without waiting
	 *  for the subject to change it. */
	private static void broadcastServerStateTo(ServerPlayer subject, ServerPlayer observer) {
		// Same packet contents as broadcastServerState, but delivered only to the observer.
		CompoundTag d = subject.getPersistentData();
		Net.SyncPacket packet = new Net.SyncPacket(
				subject.m_20148_(),
				indexOfSize(d.m_128461_(NBT_EYE_SIZE)),
				d.m_128451_(NBT_EYE_PIXEL_OFFSET),
				d.m_128451_(NBT_EYE_MODEL_OFFSET),
				d.m_128461_(NBT_SKIN_TYPE_OVERRIDE),
				d.m_128461_(NBT_HYBRID_EYE_STYLE));
		Net.CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer), packet);
	}

	/** Broadcast advancement-based vampire/werewolf state to all trackers + self. */
	private static void broadcastEyeState(ServerPlayer player) {
		// Both advancements are checked on each call. A player holding both is sent with both
		// flags true.
		boolean isVamp = hasAdvancement(player, ADV_VAMPIRE_BASE);
		boolean isWolf = hasAdvancement(player, ADV_LYCANTHROPY);
		Net.StatePacket pkt = new Net.StatePacket(player.m_20148_(), isVamp, isWolf);
		Net.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), pkt);
	}

	/** Directed send of the subject player's advancement-based eye state to
	 *  exactly one observer. */
	private static void sendEyeStateTo(ServerPlayer subject, ServerPlayer observer) {
		// Same status check as broadcastEyeState, delivered only to the new observer.
		boolean isVamp = hasAdvancement(subject, ADV_VAMPIRE_BASE);
		boolean isWolf = hasAdvancement(subject, ADV_LYCANTHROPY);
		Net.StatePacket pkt = new Net.StatePacket(subject.m_20148_(), isVamp, isWolf);
		Net.CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer), pkt);
	}

	/**
	 * Exact, case-sensitive linear search: "huge" gives 3, while "Huge", "" or null all give 1.
	 * Its result always indexes EYE_SIZES safely.
	 */
	private static int indexOfSize(String v) {
		for (int i = 0; i < EYE_SIZES.length; i++) if (EYE_SIZES[i].equals(v)) return i;
		return 1;
	}

	/* ===========================
	 * ServerSync — all server-side broadcasts. Eye-state is advancement-based.
	 * EYE_SIZES lets helpers validate/lookup sizes by value.
	 * =========================== */
	public static final String[] EYE_SIZES = new String[] {"small", "medium", "large", "huge"};

	/**
	 * No Dist is given, so these handlers are registered on both sides. Each handler checks for a
	 * ServerPlayer before sending anything.
	 */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static class ServerSync {
		/**
		 * The target is the player now being tracked and the entity is the tracker. Only the
		 * tracker receives the subject's settings and status.
		 */
		@SubscribeEvent
		public static void onStartTracking(PlayerEvent.StartTracking event) {
			// Send the STORED state of the tracked player to the tracker player.
			if (event.getTarget() instanceof ServerPlayer subject) {
				if (event.getEntity() instanceof ServerPlayer observer) {
					broadcastServerStateTo(subject, observer);
					sendEyeStateTo(subject, observer);
				}
			}
		}

		@SubscribeEvent
		public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) {
				broadcastServerState(sp);
				broadcastEyeState(sp);
			}
		}

		// Re-sends the advancement-based eye state every server player tick.
		@SubscribeEvent
		public static void onServerTick(TickEvent.PlayerTickEvent event) {
			// Runs once per tick per player, in the END phase only.
			if (event.phase != TickEvent.Phase.END) return;
			if (!(event.player instanceof ServerPlayer sp)) return;
			if (sp.m_9236_().m_5776_()) return;
			// Status is re-sent every tick, so a change to either advancement reaches the player
			// and all trackers within one tick.
			broadcastEyeState(sp);
		}
	}

	/* ===========================
	 * Net — network channel + packets.
	 * =========================== */
	public static final class Net {
		/**
		 * Both acceptance predicates compare against this exact string. A peer advertising any
		 * other version is rejected.
		 */
		private static final String PROTOCOL_VERSION = "2";

		/**
		 * All three message types share this one channel, with id vampire:eye_sync.
		 */
		public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
				new ResourceLocation("vampire", "eye_sync"),
				() -> PROTOCOL_VERSION,
				// Accept only peers with exactly the same protocol version.
				version -> PROTOCOL_VERSION.equals(version),
				version -> PROTOCOL_VERSION.equals(version));

		static {
			// The numeric ids identify each message on the wire. Both sides must register the same
			// id for the same class.
			CHANNEL.registerMessage(0, SyncPacket.class,
					SyncPacket::encode, SyncPacket::decode, SyncPacket::handle);
			CHANNEL.registerMessage(1, RequestPacket.class,
					RequestPacket::encode, RequestPacket::decode, RequestPacket::handle);
			CHANNEL.registerMessage(2, StatePacket.class,
					StatePacket::encode, StatePacket::decode, StatePacket::handle);
		}

		/** Server→clients eye settings broadcast, including hybridEyeStyle. */
		public static final class SyncPacket {
			/**
			 * uuid names the player the settings belong to, which is not necessarily the receiving
			 * client.
			 */
			final UUID uuid; final int eyeSizeIndex; final int pixelOffset; final int modelHeightOffset;
			final String skinTypeOverride; final String hybridEyeStyle;
			public SyncPacket(UUID uuid, int eyeSizeIndex, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
				this.uuid = uuid; this.eyeSizeIndex = eyeSizeIndex; this.pixelOffset = pixelOffset; this.modelHeightOffset = modelHeightOffset;
				this.skinTypeOverride = skinTypeOverride == null ? "" : skinTypeOverride;
				this.hybridEyeStyle = hybridEyeStyle == null ? "" : hybridEyeStyle;
			}
			static void encode(SyncPacket m, FriendlyByteBuf b) {
				// Field order here must match decode exactly: uuid, three ints, then two strings.
				// Changing one side alone misreads the buffer.
				b.m_130077_(m.uuid); b.m_130130_(m.eyeSizeIndex); b.m_130130_(m.pixelOffset);
				b.m_130130_(m.modelHeightOffset); b.m_130070_(m.skinTypeOverride); b.m_130070_(m.hybridEyeStyle);
			}
			static SyncPacket decode(FriendlyByteBuf b) {
				// Java evaluates constructor arguments left to right, which is what makes these
				// inline reads consume the buffer in the same order encode wrote it.
				return new SyncPacket(b.m_130259_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130277_(), b.m_130277_());
			}
			static void handle(SyncPacket m, Supplier<NetworkEvent.Context> ctxSupplier) {
				NetworkEvent.Context ctx = ctxSupplier.get();
				// The settings are applied through enqueueWork rather than directly in the
				// handler. The packet is marked handled right away.
				ctx.enqueueWork(() -> applySyncedSettings(m.uuid, m.eyeSizeIndex, m.pixelOffset, m.modelHeightOffset, m.skinTypeOverride, m.hybridEyeStyle));
				ctx.setPacketHandled(true);
			}
		}

		/** Client→server request to update eye settings. Forwarded to all trackers via SyncPacket. */
		public static final class RequestPacket {
			/**
			 * eyeSize travels as a string; the server turns it into an index, and a client never
			 * sends an index directly.
			 */
			final String eyeSize; final int pixelOffset; final int modelHeightOffset; final String skinTypeOverride; final String hybridEyeStyle;
			public RequestPacket(String eyeSize, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
				// A null eyeSize becomes "medium", which indexOfSize later maps to index 1.
				this.eyeSize = eyeSize == null ? "medium" : eyeSize;
				this.pixelOffset = pixelOffset; this.modelHeightOffset = modelHeightOffset;
				this.skinTypeOverride = skinTypeOverride == null ? "" : skinTypeOverride;
				this.hybridEyeStyle = hybridEyeStyle == null ? "" : hybridEyeStyle;
			}
			static void encode(RequestPacket m, FriendlyByteBuf b) {
				b.m_130070_(m.eyeSize); b.m_130130_(m.pixelOffset); b.m_130130_(m.modelHeightOffset);
				b.m_130070_(m.skinTypeOverride); b.m_130070_(m.hybridEyeStyle);
			}
			static RequestPacket decode(FriendlyByteBuf b) {
				// The left-to-right argument order again matches encode: size string, two ints,
				// then two strings.
				return new RequestPacket(b.m_130277_(), b.m_130242_(), b.m_130242_(), b.m_130277_(), b.m_130277_());
			}
			static void handle(RequestPacket m, Supplier<NetworkEvent.Context> ctxSupplier) {
				NetworkEvent.Context ctx = ctxSupplier.get();
				ctx.enqueueWork(() -> {
					ServerPlayer sender = ctx.getSender();
					// A request with no sending server player is dropped, so settings are only
					// ever written to the player who sent them.
					if (sender == null) return;
					// The server normalizes eyeSize, stores the values, and sends the stored
					// values back out to the sender and its trackers.
					serverApplyAndBroadcast(sender, m.eyeSize, m.pixelOffset, m.modelHeightOffset, m.skinTypeOverride, m.hybridEyeStyle);
				});
				ctx.setPacketHandled(true);
			}
		}

		/** Server→clients advancement-based vampire/werewolf state. */
		public static final class StatePacket {
			/**
			 * Carries only the two advancement flags. The client infers hybrid status from both
			 * flags being true.
			 */
			final UUID uuid;
			final boolean isVampire;
			final boolean isWerewolf;
			public StatePacket(UUID uuid, boolean isVampire, boolean isWerewolf) {
				this.uuid = uuid;
				this.isVampire = isVampire;
				this.isWerewolf = isWerewolf;
			}
			static void encode(StatePacket m, FriendlyByteBuf b) {
				b.m_130077_(m.uuid);
				b.writeBoolean(m.isVampire);
				b.writeBoolean(m.isWerewolf);
			}
			static StatePacket decode(FriendlyByteBuf b) {
				// Reads uuid, then the vampire flag, then the werewolf flag, which is the order
				// encode wrote them.
				return new StatePacket(b.m_130259_(), b.readBoolean(), b.readBoolean());
			}
			static void handle(StatePacket m, Supplier<NetworkEvent.Context> ctxSupplier) {
				NetworkEvent.Context ctx = ctxSupplier.get();
				// Both sets are overwritten from each packet, so losing an advancement removes the
				// player from that set on the next server tick.
				ctx.enqueueWork(() -> {
					setVampire(m.uuid, m.isVampire);
					setWerewolf(m.uuid, m.isWerewolf);
				});
				ctx.setPacketHandled(true);
			}
		}
	}
}
