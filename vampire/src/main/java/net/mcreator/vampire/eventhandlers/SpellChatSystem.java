/*
 * Runs witch spellcasting on the server. A chat line is lowercased and parsed into spell keys
 * using the alias table, then checked for lineage, silence, totem suppression and the combo limit
 * before each key goes through dispatchSpell to its cast method; wand and grimoire right-clicks
 * reach the same dispatcher with a bound spell. Per-player state sits in static UUID-keyed maps
 * (cooldowns, silences, focus, heart-rip channels, fire rings, bindings), and onPlayerTick reads
 * them every tick to expire silences, regenerate or drain magic, advance channels and run
 * crouch-to-bind. Most cast methods follow one pattern: onCooldown stamps the cooldown,
 * consumeMagic pays, and the stamp is removed if payment fails. Nested vine, ice and fire-ring
 * entities are registered on the mod bus and carry their parameters in synced data, so client
 * renderers can draw procedural meshes from the same values the server set.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.mcreator.vampire.item.HeartItem;
import net.mcreator.vampire.network.GrimoirePacket;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

	/**
	 * Assigned inside VineRegistry.onRegister; startVineWrap and the client renderer registration
	 * read it afterwards.
	 */
	public static EntityType<VineWrapEntity> VINE_WRAP_TYPE;
	/**
	 * Assigned inside IceRegistry.onRegister; startIceWrap and startIceBurst pass it to the
	 * IceEntity constructor.
	 */
	public static EntityType<IceEntity> ICE_TYPE;
	/**
	 * Assigned inside FireRegistry.onRegister; startFireRing builds each FireRingEntity from it.
	 */
	public static EntityType<FireRingEntity> FIRE_RING_TYPE;
	/**
	 * Caster UUID to the UUID of the FireRingEntity last spawned for that caster. startFireRing
	 * removes and discards the previous visual through this map, so a new ring never leaves an
	 * older visual of the same caster behind in the same level.
	 */
	private static final Map<UUID, UUID> fireRingVisuals = new HashMap<>();

	// ── Wand bound-spell NBT access ──────────────────────────────────────
	private static final String WAND_NBT_KEY = "BoundSpell";

	/**
	 * Reads the spell key stored on the wand stack itself. Returns null when there is no tag, no
	 * key, or an empty string, so callers only need a null test to mean "nothing bound".
	 */
	private static String getWandBoundSpell(ItemStack wand) {
		CompoundTag tag = wand.m_41783_();
		if (tag != null && tag.m_128441_(WAND_NBT_KEY)) {
			String v = tag.m_128461_(WAND_NBT_KEY);
			return v.isEmpty() ? null : v;
		}
		return null;
	}

	/**
	 * Stores the key on the stack, unlike grimoire bindings, which live in the boundSpell map
	 * keyed by player. The binding therefore follows the item between players and inventories.
	 */
	private static void setWandBoundSpell(ItemStack wand, String spellKey) {
		wand.m_41784_().m_128359_(WAND_NBT_KEY, spellKey);
	}

	/**
	 * Removes only the BoundSpell key; a stack with no tag is left as it is.
	 */
	private static void clearWandBoundSpell(ItemStack wand) {
		CompoundTag tag = wand.m_41783_();
		if (tag != null)
			tag.m_128473_(WAND_NBT_KEY);
	}

	/**
	 * Identifies the wand by its registry id string, so any item registered as vampire:wand
	 * qualifies. The first check returns false before any registry lookup.
	 */
	private static boolean isWand(ItemStack stack) {
		if (stack.m_41619_())
			return false;
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return id != null && id.toString().equals("vampire:wand");
	}

	/**
	 * Same test as isWand but for vampire:grimoire; both are used by the right-click handlers and
	 * the crouch-to-bind block.
	 */
	private static boolean isGrimoire(ItemStack stack) {
		if (stack.m_41619_())
			return false;
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return id != null && id.toString().equals("vampire:grimoire");
	}
	// ────────────────────────────────────────────────────────────────────

	private static final Map<UUID, Boolean> chargeState = new HashMap<>();
	/**
	 * Kept for the basic silence length in ticks; castSilence writes its own 400-tick offset.
	 */
	private static final long SILENCE_DURATION_TICKS = 400L; // 20 seconds
	/**
	 * Public so other systems can flag a player as charging; toggleFocus sets it true on focus
	 * start, and both focus shutdown paths set it false.
	 */
	public static void setChargeState(UUID uuid, boolean charging) { chargeState.put(uuid, charging); }
	/**
	 * Players never recorded count as not charging because getOrDefault supplies false.
	 */
	private static boolean isCharging(UUID uuid) { return chargeState.getOrDefault(uuid, false); }

	/**
	 * Player UUID to the game tick at which their silence ends. Entries are left in place after
	 * expiry until onPlayerTick removes them, so isSilenced compares against the current tick
	 * instead of trusting presence alone.
	 */
	private static final Map<UUID, Long> silencedUntilTick = new HashMap<>();
	/**
	 * Magic bar value taken from a player at the moment they were first silenced. onPlayerTick
	 * restores it, capped at their maximum, when the silence expires.
	 */
	private static final Map<UUID, Double> silenceSavedMagic = new HashMap<>();

	/**
	 * True only while the current level tick is below the stored expiry. Example: silenced at tick
	 * 1000 with +400 gives 1400, so ticks 1000 to 1399 are silent and tick 1400 is not.
	 */
	private static boolean isSilenced(ServerPlayer player) {
		Long expiry = silencedUntilTick.get(player.m_20148_());
		if (expiry == null) return false;
		return player.m_284548_().m_46467_() < expiry;
	}

	// Tracks all active totem block positions.
	// Any player within a totem's radius gets their magic suppressed.
	// key = dimension, then block position packed as long, value = radius in blocks
	private static final Map<ResourceKey<Level>, Map<Long, Integer>> activeTotemPositions = new HashMap<>();

	// Registers a totem position and suppresses the magic of players already inside its radius
	public static void registerTotemSuppression(ServerLevel level, BlockPos pos, int radius) {
		// Adds or replaces the radius for this packed position in the level's dimension map.
		// Re-registering the same block just overwrites the radius.
		activeTotemPositions.computeIfAbsent(level.m_46472_(), k -> new HashMap<>()).put(pos.m_121878_(), radius);
		// Scans every player in this level. Anyone inside any registered totem, not only the new
		// one, has the magic bar set to 0, synced, and gets the suppression message.
		for (ServerPlayer p : level.m_6907_()) {
			if (isInsideAnyTotem(p)) {
				VampireModVariables.PlayerVariables v = p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				if (v != null) { v.magic_bar = 0; v.syncPlayerVariables(p); }
				p.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem hums with ancient power... §4your magic is suppressed. ✧"));
			}
		}
	}

	// Unregisters a totem position
	public static void removeTotemSuppression(ServerLevel level, BlockPos pos) {
		// computeIfAbsent leaves an empty map for a dimension that had none, so the remove always
		// has a map to act on.
		activeTotemPositions.computeIfAbsent(level.m_46472_(), k -> new HashMap<>()).remove(pos.m_121878_());
		// Notify players who are no longer inside any other totem radius
		for (ServerPlayer p : level.m_6907_()) {
			// Every player in the level who is now outside all remaining totems receives the
			// message, whether or not they stood inside the removed one.
			if (!isInsideAnyTotem(p)) {
				p.m_213846_(Component.m_237113_("§a✦ The totem's grip fades — your magic stirs once more. ✧"));
			}
		}
	}

	// Returns true if the player's block position lies within the radius of any registered totem
	public static boolean isInsideAnyTotem(ServerPlayer player) {
		// The player's block position is the point tested, so distances are measured between block
		// corners, not exact coordinates.
		BlockPos pPos = player.m_20183_();
		// Only totems registered for the player's current dimension are checked; with none,
		// Map.of() gives an empty loop and the method returns false.
		for (var entry : activeTotemPositions.getOrDefault(player.m_9236_().m_46472_(), Map.of()).entrySet()) {
			// Unpacks the long key written by registerTotemSuppression back into a position for
			// the distance test.
			BlockPos totemPos = BlockPos.m_122022_(entry.getKey());
			int radius = entry.getValue();
			// Compares squared distances to avoid a square root, and the boundary counts as
			// inside. For example, radius 8 gives 64, so a player 8 blocks straight out on one
			// axis is still suppressed. The check uses block positions, so it is spherical, and
			// only totems in the player's own level count.
			if (pPos.m_123331_(totemPos) <= (double) (radius * radius))
				return true;
		}
		// Reached when no totem in this dimension has the player within its radius, including when
		// the dimension has none at all.
		return false;
	}

	/**
	 * Immutable record of one caster's active fire ring: the centre fixed at cast time, its
	 * radius, the game tick it expires, and the UUID of the targeted entity, which is null when
	 * the ring was cast with no target.
	 */
	private static class FireRingEntry {
		final Vec3 center;
		final double radius;
		final long expiryTick;
		final UUID targetUUID;
		FireRingEntry(Vec3 center, double radius, long expiryTick, UUID targetUUID) {
			this.center = center; this.radius = radius; this.expiryTick = expiryTick; this.targetUUID = targetUUID;
		}
	}

	/**
	 * Caster UUID to that caster's ring entry. A caster holds at most one entry, since
	 * castPhasmatosIgnite overwrites it with put, and tickFireRings removes it on expiry.
	 */
	private static final Map<UUID, FireRingEntry> activeFireRings = new HashMap<>();
	private static int fireRingParticleTick = 0;
	private static final int FIRE_RING_SEGMENTS      = 36;
	private static final long FIRE_RING_DURATION_TICKS = 300;
	private static final double FIRE_RING_RADIUS = 4.0;

	// distance in blocks to push a target clear of the ring wall
	private static final double FIRE_RING_PUSH_MARGIN = 0.9;

	/**
	 * Presence means focus is on for that player; the value is the game tick focus started.
	 * onPlayerTick uses it to compute how long focus has run, and onChat uses presence to raise
	 * the combo limit to 3.
	 */
	private static final Map<UUID, Long> focusActiveTick = new HashMap<>();
	private static final double FOCUS_REGEN = 0.4;
	/**
	 * Each row is {seconds of focus, effect amplifier}: 5 s gives amplifier 0, 15 s gives 1, 30 s
	 * gives 2, 60 s gives 3. onPlayerTick scans from the last row down and takes the first
	 * threshold already reached.
	 */
	private static final int[][] FOCUS_WEAKNESS_TIERS = { {5,0},{15,1},{30,2},{60,3} };
	/**
	 * Last tier index a player was warned about, starting at -1 when focus turns on; the tier
	 * message is sent only when the current tier exceeds this.
	 */
	private static final Map<UUID, Integer> focusLastWarnIndex = new HashMap<>();
	/**
	 * Game tick of the last tier effect application, used to space re-application 20 ticks apart.
	 */
	private static final Map<UUID, Long> focusLastWeakTick = new HashMap<>();

	// ── Extrahere Cor — Heart Rip ────────────────────────────────────────
	private static final double HEART_RIP_COST                = 10_000.0;
	private static final int HEART_RIP_MIN_WITCH_LEVEL        = 10;
	private static final int HEART_RIP_COOLDOWN_SECONDS       = 45;
	private static final double HEART_RIP_RANGE               = 14.0;
	private static final long HEART_RIP_CHANNEL_TICKS         = 100L; // 5 seconds
	private static final double HEART_RIP_BREAK_RANGE         = 24.0; // how far channel survives

	/**
	 * One heart-rip channel: the target's UUID plus start and end ticks. castHeartRip sets end to
	 * start + 100, and tickHeartRipChannel derives progress and the seconds countdown from these
	 * two values.
	 */
	private static class HeartRipChannel {
		final UUID targetUUID;
		final long startTick;
		final long endTick;
		HeartRipChannel(UUID targetUUID, long startTick, long endTick) {
			this.targetUUID = targetUUID;
			this.startTick  = startTick;
			this.endTick    = endTick;
		}
	}

	// caster UUID → active heart rip channel
	private static final Map<UUID, HeartRipChannel> activeHeartRips = new HashMap<>();

	// ── Motus Ward — heart rip immunity ──────────────────────────────────
	// A marked player is immune to heart rip for the next 3 seconds (60 ticks).
	// Entry records the game tick at which the ward expires.
	private static final long MOTUS_WARD_TICKS = 60L;
	/**
	 * Player UUID to the tick at which their Motus ward ends. Entries are removed only when
	 * castHeartRip consumes a ward; expired entries simply fail the time check.
	 */
	private static final Map<UUID, Long> motusWardUntilTick = new HashMap<>();
	/**
	 * Called by both push spells. If the player is currently the target of any heart rip,
	 * cancelHeartRipsOn breaks those channels and flings their casters, and no ward is stored;
	 * otherwise the ward lasts 60 ticks, so a heart rip aimed at them within the next 3 seconds
	 * bounces.
	 */
	private static void markMotusWard(ServerPlayer player) {
		// If a heart rip channel on this player was cancelled, no ward is granted.
		if (cancelHeartRipsOn(player)) return;
		// Uses the level's game tick, the same clock hasMotusWard compares against.
		long now = player.m_284548_().m_46467_();
		motusWardUntilTick.put(player.m_20148_(), now + MOTUS_WARD_TICKS);
	}
	/**
	 * Strictly less-than: a ward stored at tick 500 protects through tick 559 and is gone at 560.
	 */
	private static boolean hasMotusWard(ServerPlayer player) {
		Long expiry = motusWardUntilTick.get(player.m_20148_());
		return expiry != null && player.m_284548_().m_46467_() < expiry;
	}

	// ── Last-cast tracking ──────────────────────────────────────────────
	private static final Map<UUID, String> lastCastSpell = new HashMap<>();
	/**
	 * Written by each cast method only after magic has been paid, and by toggleFocus when focus
	 * turns on; crouch-to-bind reads it to decide what to bind.
	 */
	private static void setLastCast(UUID uuid, String spell)  { lastCastSpell.put(uuid, spell); }
	/**
	 * getOrDefault with null behaves like get; null means the player has not cast anything since
	 * the map was last filled.
	 */
	private static String getLastCast(UUID uuid)              { return lastCastSpell.getOrDefault(uuid, null); }
	/**
	 * Public entry for other spell systems to record a cast, so their spells can also be bound to
	 * a wand or grimoire.
	 */
	public static void setLastCastPublic(ServerPlayer p, String spell) { setLastCast(p.m_20148_(), spell); }
	/**
	 * Public read of the same record for other systems.
	 */
	public static String getLastCastPublic(ServerPlayer p)             { return getLastCast(p.m_20148_()); }

	// ── Bound Spell ──────────────────────────────────────────────────────
	private static final Map<UUID, String> boundSpell = new HashMap<>();
	/**
	 * Grimoire bindings live only in this static map, keyed by player, so every grimoire a player
	 * holds casts the same bound spell.
	 */
	private static void setBoundSpell(UUID uuid, String spell)   { boundSpell.put(uuid, spell); }
	/**
	 * Returns null when the player has no grimoire binding; onRightClickItem then opens the
	 * grimoire GUI instead of casting.
	 */
	private static String getBoundSpell(UUID uuid)               { return boundSpell.getOrDefault(uuid, null); }
	/**
	 * Called by crouch-to-bind after the 5-second hold when a binding already exists.
	 */
	private static void clearBoundSpell(UUID uuid)               { boundSpell.remove(uuid); }
	/**
	 * Public read of the grimoire binding for other systems such as the GUI side.
	 */
	public  static String getBoundSpellPublic(ServerPlayer p)    { return getBoundSpell(p.m_20148_()); }

	/**
	 * Game tick at which the player began crouching while holding a wand or grimoire. It is
	 * cleared as soon as either condition stops, which restarts the 5-second count from zero.
	 */
	private static final Map<UUID, Long> crouchStartTick = new HashMap<>();
	/**
	 * Marks that the bind or unbind already happened during this crouch. Without it, every tick
	 * past 100 would toggle the binding again.
	 */
	private static final Map<UUID, Boolean> crouchActionFired = new HashMap<>();
	/**
	 * Package-private: player UUID to spell key to wall-clock milliseconds of the last accepted
	 * cast. Cast methods remove their own entry when consumeMagic fails, so an unpaid attempt
	 * leaves no cooldown.
	 */
	static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

	private static final Map<String, String> SPELL_ALIASES;
	static {
		// Insertion-ordered map from lowercase chat phrases to internal spell keys. Several
		// phrases share one key; phrases starting with "phasmatos" mostly map to the phasmatos_
		// grand variants, while bare or "ad" forms map to the basic keys.
		Map<String, String> m = new LinkedHashMap<>();
		// ── Phasmatos prefix forms ───────────────────────────────────────────
		m.put("phasmatos glacies",           "phasmatos_freeze");
		m.put("phasmatos freeze",            "phasmatos_freeze");
		m.put("phasmatos tribum",            "phasmatos_pain");
		m.put("phasmatos dolor",             "phasmatos_pain");
		m.put("phasmatos agony",             "phasmatos_pain");
		m.put("phasmatos incendia",          "phasmatos_ignite");
		m.put("phasmatos fire",              "phasmatos_ignite");
		m.put("phasmatos ignis",             "phasmatos_ignite");
		m.put("phasmatos somnum",            "phasmatos_sleep");
		m.put("phasmatos sleep",             "phasmatos_sleep");
		m.put("phasmatos silence",           "phasmatos_silence");
		m.put("phasmatos motus",             "phasmatos_push");
		m.put("phasmatos push",              "phasmatos_push");
		m.put("phasmatos pullum",            "phasmatos_pull");
		m.put("phasmatos pull",              "phasmatos_pull");
		m.put("phasmatos aeris",             "phasmatos_shockwave");
		m.put("phasmatos shockwave",         "phasmatos_shockwave");
		m.put("phasmatos manet",             "phasmatos_shield");
		m.put("phasmatos shield",            "phasmatos_shield");
		m.put("phasmatos exspiravit",        "phasmatos_bind");
		m.put("phasmatos bind",              "phasmatos_bind");
		m.put("phasmatos root",              "phasmatos_root");
		m.put("phasmatos tenebris",          "phasmatos_corrupt");
		m.put("phasmatos corrupt",           "phasmatos_corrupt");
		m.put("phasmatos sanguinem",         "phasmatos_drain");
		m.put("phasmatos drain",             "phasmatos_drain");
		m.put("phasmatos mortem",            "phasmatos_blast");
		m.put("phasmatos blast",             "phasmatos_blast");
		m.put("phasmatos heal",              "phasmatos_heal");
		m.put("phasmatos transire",          "phasmatos_blink");
		m.put("phasmatos blink",             "phasmatos_blink");
		m.put("phasmatos weaken",            "phasmatos_weaken");
		m.put("phasmatos slow",              "phasmatos_slow");
		m.put("phasmatos blind",             "phasmatos_blind");
		// ── Ad prefix forms ──────────────────────────────────────────────────
		m.put("ad dolorem",                  "pain");
		m.put("ad ignis",                    "ignite");
		m.put("ad somnum",                   "sleep");
		m.put("ad tenebris",                 "corrupt");
		m.put("ad sanguinem",                "drain");
		m.put("ad mortem",                   "blast");
		// ── Short / Latin forms
		m.put("glacies",                     "freeze");
		m.put("freeze",                      "freeze");
		m.put("tribum",                      "pain");
		m.put("pain",                        "pain");
		m.put("dolorem",                     "pain");
		m.put("agony",                       "pain");
		m.put("incendia",                    "ignite");
		m.put("fire2",                       "ignite");
		m.put("ignis",                       "ignite");
		m.put("ignite",                      "ignite");
		m.put("somnum",                      "sleep");
		m.put("sleep",                       "sleep");
		m.put("adsomnum",                    "sleep");
		m.put("sleep2",                      "sleep");
		m.put("silence",                     "silence");
		m.put("motus",                       "push");
		m.put("push",                        "push");
		m.put("pullum",                      "pull");
		m.put("pull",                        "pull");
		m.put("aeris",                       "shockwave");
		m.put("shockwave",                   "shockwave");
		m.put("manet",                       "shield");
		m.put("shield",                      "shield");
		m.put("exspiravit",                  "bind");
		m.put("bind",                        "bind");
		m.put("root",                        "root");
		m.put("tenebris",                    "corrupt");
		m.put("corrupt",                     "corrupt");
		m.put("sanguinem",                   "drain");
		m.put("drain",                       "drain");
		m.put("mortem",                      "blast");
		m.put("killspell",                   "blast");
		m.put("heal",                        "heal");
		m.put("repel",                       "repel");
		m.put("weaken",                      "weaken");
		m.put("blind",                       "blind");
		m.put("slow",                        "slow");
		m.put("focus",                       "focus");
		m.put("transire",                    "blink");
		m.put("blink",                       "blink");
		// ── Extrahere Cor — Heart Rip ────────────────────────────────────────
		m.put("extrahere cor",               "heart_rip");
		m.put("heart rip",                   "heart_rip");
		m.put("rip heart",                   "heart_rip");
		// ── Misc universal spells ────────────────────────────────────────────
		m.put("extrahere sagitta",           "misc_extrahere_sagitta");
		m.put("arrow rip",                   "misc_extrahere_sagitta");
		m.put("rip arrows",                  "misc_extrahere_sagitta");
		m.put("aperire",                     "misc_aperire");
		m.put("open door",                   "misc_aperire");
		m.put("claudere",                    "misc_claudere");
		m.put("close door",                  "misc_claudere");
		m.put("sera liberum",                "misc_sera_liberum");
		m.put("unlock door",                 "misc_sera_liberum");
		m.put("sera",                        "misc_sera");
		m.put("lock door",                   "misc_sera");
		m.put("accendere",                   "misc_accendere");
		m.put("light candle",                "misc_accendere");
		m.put("extinguere",                  "misc_extinguere");
		m.put("extinguish",                  "misc_extinguere");
		m.put("lux",                         "misc_lux");
		m.put("summon light",                "misc_lux");
		m.put("tenebrae",                    "misc_tenebrae");
		m.put("snuff lights",                "misc_tenebrae");
		m.put("ignis vivus",                 "misc_ignis_vivus");
		m.put("set fire",                    "misc_ignis_vivus");
		// Although it begins with "phasmatos", this alias maps to a misc_ key, so it goes to
		// MiscSpellSystem rather than to a phasmatos_ cast method.
		m.put("phasmatos lux",               "misc_phasmatos_lux");
		m.put("light storm",                 "misc_phasmatos_lux");
		m.put("pluvia",                      "misc_pluvia");
		m.put("call rain",                   "misc_pluvia");
		m.put("sol",                         "misc_sol");
		m.put("clear weather",               "misc_sol");
		m.put("folia",                       "misc_folia");
		m.put("terra mota",                  "misc_terra_mota");
		m.put("tremor",                      "misc_terra_mota");
		m.put("ventus",                      "misc_ventus");
		m.put("wind",                        "misc_ventus");
		m.put("movere",                      "misc_movere");
		m.put("frangere",                    "misc_frangere");
		m.put("shatter",                     "misc_frangere");
		m.put("frigus terra",                "misc_frigus_terra");
		m.put("freeze water",                "misc_frigus_terra");
		m.put("aqua viva",                   "misc_aqua_viva");
		m.put("melt ice",                    "misc_aqua_viva");
		m.put("crescere",                    "misc_crescere");
		m.put("grow",                        "misc_crescere");
		m.put("putrescere",                  "misc_putrescere");
		m.put("wither crops",                "misc_putrescere");
		m.put("velum",                       "misc_velum");
		m.put("invisibility",                "misc_velum");
		m.put("revelatio",                   "misc_revelatio");
		m.put("reveal",                      "misc_revelatio");
		m.put("imago",                       "misc_imago");
		m.put("decoy",                       "misc_imago");
		m.put("obscura",                     "misc_obscura");
		m.put("fragor",                      "misc_fragor");
		m.put("bang",                        "misc_fragor");
		m.put("silentium loci",              "misc_silentium_loci");
		m.put("silence area",                "misc_silentium_loci");
		m.put("echo",                        "misc_echo");
		m.put("sensum",                      "misc_sensum");
		m.put("sense",                       "misc_sensum");
		m.put("oculus",                      "misc_oculus");
		m.put("night vision",                "misc_oculus");
		m.put("locatio",                     "misc_locatio");
		m.put("locate",                      "misc_locatio");
		m.put("vulnera",                     "misc_vulnera");
		m.put("sense wounds",                "misc_vulnera");
		// "signum remove" is longer than "signum", so it is tried first; otherwise "signum" would
		// match, leaving "remove", which is not an alias, and the whole message would be rejected.
		m.put("signum remove",               "misc_signum_remove");
		m.put("remove ward",                 "misc_signum_remove");
		m.put("signum",                      "misc_signum");
		m.put("ward",                        "misc_signum");
		// Same longest-first need as the ward pair: "circle remove" must be tried before "circle".
		m.put("circle remove",               "misc_circle_remove");
		m.put("remove circle",               "misc_circle_remove");
		// Two words; it is tried before the single word "circle" because it is longer, though both
		// resolve to the same key.
		m.put("salt circle",                 "misc_circle");
		m.put("circle",                      "misc_circle");
		m.put("phasmatos vita",              "misc_phasmatos_vita");
		m.put("stabilise",                   "misc_phasmatos_vita");
		m.put("stabilize",                   "misc_phasmatos_vita");
		m.put("expergiscere",                "misc_expergiscere");
		m.put("wake",                        "misc_expergiscere");
		m.put("somnus",                      "misc_somnus");
		m.put("meditate",                    "misc_somnus");
		m.put("memoria",                     "misc_memoria");
		m.put("remember spell",              "misc_memoria");
		m.put("sanguis calor",               "misc_sanguis_calor");
		m.put("warm blood",                  "misc_sanguis_calor");
		m.put("lecutio",                     "misc_lecutio");
		m.put("lightning bolt",              "misc_lecutio");
		m.put("lightning",                   "misc_lecutio");
		// Tried before "nexus"; dispatchSpell sends this key to NexusSystem.severNexus and "nexus"
		// to NexusSystem.castNexus.
		m.put("nexus remove",                "misc_nexus_remove");
		m.put("unlink",                      "misc_nexus_remove");
		m.put("nexus",                       "misc_nexus");
		m.put("link",                        "misc_nexus");
		// siphon and disperse carry no misc_ prefix; dispatchSpell handles each with its own case.
		m.put("siphon",                      "siphon");
		m.put("disperse",                    "disperse");
		m.put("saturare",                    "misc_saturare");
		m.put("fill hunger",                 "misc_saturare");
		m.put("feed",                        "misc_saturare");
		m.put("satietas",                    "misc_satietas");
		m.put("feast",                       "misc_satietas");
		m.put("feed all",                    "misc_satietas");
		m.put("purgatio",                    "misc_purgatio");
		m.put("cleanse",                     "misc_purgatio");
		m.put("purge",                       "misc_purgatio");
		m.put("calor vitae",                 "misc_calor_vitae");
		m.put("vital warmth",                "misc_calor_vitae");
		m.put("self heal",                   "misc_calor_vitae");
		m.put("fulmen saltus",               "misc_fulmen_saltus");
		m.put("leap",                        "misc_fulmen_saltus");
		m.put("vault",                       "misc_fulmen_saltus");
		m.put("tempus lentum",               "misc_tempus_lentum");
		m.put("slow time",                   "misc_tempus_lentum");
		m.put("time slow",                   "misc_tempus_lentum");
		m.put("sanguinis haustus",           "misc_sanguinis_haustus");
		m.put("draw blood",                  "misc_sanguinis_haustus");
		m.put("blood draw",                  "misc_sanguinis_haustus");
		// Wrapped unmodifiable so the parser and display code share a fixed table after class
		// initialisation.
		SPELL_ALIASES = Collections.unmodifiableMap(m);
	}

	// Aliases ordered longest first
	private static final List<String> SORTED_ALIASES;
	static {
		// Copies the alias phrases into a list so they can be ordered independently of the map.
		SORTED_ALIASES = new ArrayList<>(SPELL_ALIASES.keySet());
		// Longest first. List.sort is stable, so phrases of equal length keep the map's insertion
		// order; parseSpells relies on this to prefer "ignis vivus" over "ignis" and "phasmatos
		// glacies" over "glacies".
		SORTED_ALIASES.sort((a, b) -> Integer.compare(b.length(), a.length()));
	}

	/**
	 * Both tests and starts the cooldown: when off cooldown it records the current time and
	 * returns false. Integer division on milliseconds means, for 5 seconds, 4999 ms elapsed gives
	 * 4 and stays blocked, while 5000 ms gives 5 and is allowed. It uses wall-clock time, not game
	 * ticks, and sends no message when blocking.
	 */
	static boolean onCooldown(ServerPlayer player, String spell, int seconds) {
		// Creating the inner map here guarantees that cooldowns.get(uuid) is non-null in the cast
		// methods that later remove a stamp after a failed payment.
		cooldowns.putIfAbsent(player.m_20148_(), new HashMap<>());
		Map<String, Long> map = cooldowns.get(player.m_20148_());
		long now = System.currentTimeMillis();
		// Only a key present from an earlier accepted cast can block; a first cast always passes.
		if (map.containsKey(spell) && (now - map.get(spell)) / 1000 < seconds) return true;
		// Overwrites the previous stamp, so the cooldown window always counts from the most recent
		// accepted cast.
		map.put(spell, now);
		return false;
	}

    // ─── Spell name map ───────────────────────────────────────────────────────
    static String spellDisplayName(String key) {
        // Maps an internal key to the name shown in chat banners and binding messages. Any key
        // without a case, for example misc_movere's aliases that are listed, falls to default and
        // is shown as the raw key.
        return switch (key) {
            case "freeze"           -> "Glacies (Freeze)";
            case "pain"             -> "Phasmatos Tribum (Pain)";
            case "ignite"           -> "Incendia (Fire)";
            case "sleep"            -> "Phasmatos Somnum (Sleep)";
            case "silence"          -> "Silence";
            case "push"             -> "Phasmatos Motus (Push)";
            case "pull"             -> "Phasmatos Pullum (Pull)";
            case "shockwave"        -> "Phasmatos Aeris (Shockwave)";
            case "shield"           -> "Phasmatos Manet (Shield)";
            case "bind"             -> "Phasmatos Exspiravit (Bind)";
            case "root"             -> "Root";
            case "corrupt"          -> "Ad Tenebris (Corrupt)";
            case "drain"            -> "Ad Sanguinem (Drain)";
            case "blast"            -> "Ad Mortem (Blast)";
            case "heal"             -> "Heal";
            case "repel"            -> "Repel";
            case "weaken"           -> "Weaken";
            case "blind"            -> "Blind";
            case "slow"             -> "Slow";
            case "focus"            -> "Focus";
            case "blink"            -> "Transire (Blink)";
            case "heart_rip"        -> "Extrahere Cor (Telekinetic Heart Rip)";
            case "siphon"           -> "Siphon (Drain Magic)";
            case "disperse"         -> "Disperse (Expel Excess)";
            case "misc_aperire"         -> "Aperire (Open Door)";
            case "misc_claudere"        -> "Claudere (Close Door)";
            case "misc_sera"            -> "Sera (Lock Door)";
            case "misc_sera_liberum"    -> "Sera Liberum (Unlock Door)";
            case "misc_accendere"       -> "Accendere (Light Candle)";
            case "misc_extinguere"      -> "Extinguere (Extinguish)";
            case "misc_lux"             -> "Lux (Summon Light)";
            case "misc_tenebrae"        -> "Tenebrae (Snuff Lights)";
            case "misc_ignis_vivus"     -> "Ignis Vivus (Living Fire)";
            case "misc_phasmatos_lux"   -> "Phasmatos Lux (Light Storm)";
            case "misc_pluvia"          -> "Pluvia (Call Rain)";
            case "misc_sol"             -> "Sol (Clear Weather)";
            case "misc_folia"           -> "Folia (Rustle Nature)";
            case "misc_terra_mota"      -> "Terra Mota (Tremor)";
            case "misc_ventus"          -> "Ventus (Wind Gust)";
            case "misc_movere"          -> "Movere (Shove)";
            case "misc_frangere"        -> "Frangere (Shatter Glass)";
            case "misc_frigus_terra"    -> "Frigus Terra (Freeze Water)";
            case "misc_aqua_viva"       -> "Aqua Viva (Melt Ice)";
            case "misc_crescere"        -> "Crescere (Grow Crops)";
            case "misc_putrescere"      -> "Putrescere (Wither Plants)";
            case "misc_velum"           -> "Velum (Invisibility)";
            case "misc_revelatio"       -> "Revelatio (Reveal Hidden)";
            case "misc_imago"           -> "Imago (Decoy)";
            case "misc_obscura"         -> "Obscura (Darkness)";
            case "misc_fragor"          -> "Fragor (Loud Bang)";
            case "misc_silentium_loci"  -> "Silentium Loci (Silence Area)";
            case "misc_echo"            -> "Echo";
            case "misc_sensum"          -> "Sensum (Sense Nearby)";
            case "misc_oculus"          -> "Oculus (Night Vision)";
            case "misc_locatio"         -> "Locatio (Locate Player)";
            case "misc_vulnera"         -> "Vulnera (Sense Wounds)";
            case "misc_signum"          -> "Signum (Ward)";
            case "misc_signum_remove"   -> "Signum Remove (Remove Ward)";
            case "misc_circle"          -> "Circle (Salt Circle)";
            case "misc_circle_remove"   -> "Circle Remove (Dispel Circle)";
            case "misc_phasmatos_vita"  -> "Phasmatos Vita (Stabilise)";
            case "misc_somnus"          -> "Somnus (Meditate)";
            case "misc_expergiscere"    -> "Expergiscere (Wake)";
            case "misc_memoria"         -> "Memoria (Remember Spell)";
            case "misc_sanguis_calor"   -> "Sanguis Calor (Warm Blood)";
            case "misc_lecutio"         -> "Lecutio (Lightning Beam)";
            case "misc_nexus"           -> "Nexus (Life Link)";
            case "misc_nexus_remove"    -> "Nexus Remove (Sever Link)";
            // Grand names use § formatting codes for bold on the Latin part and a reset before the
            // bracketed description.
            case "phasmatos_freeze"   -> "§lPhasmatos Glacies §r(Blizzard)";
            case "phasmatos_pain"     -> "§lPhasmatos Tribum §r(Mass Agony)";
            case "phasmatos_ignite"   -> "§lPhasmatos Incendia §r(Fire Ring)";
            case "phasmatos_sleep"    -> "§lPhasmatos Somnum §r(Deep Slumber)";
            case "phasmatos_silence"  -> "§lPhasmatos Silence §r(Grand Silence)";
            case "phasmatos_push"     -> "§lPhasmatos Motus §r(Mass Push)";
            case "phasmatos_pull"     -> "§lPhasmatos Pullum §r(Gravity Well)";
            case "phasmatos_shockwave"->"§lPhasmatos Aeris §r(Tempest)";
            case "phasmatos_shield"   -> "§lPhasmatos Manet §r(Iron Ward)";
            case "phasmatos_bind"     -> "§lPhasmatos Exspiravit §r(Mass Bind)";
            case "phasmatos_corrupt"  -> "§lPhasmatos Tenebris §r(Plague)";
            case "phasmatos_drain"    -> "§lPhasmatos Sanguinem §r(Life Siphon)";
            case "phasmatos_blast"    -> "§lPhasmatos Mortem §r(Death Nova)";
            case "phasmatos_heal"     -> "§lPhasmatos Heal §r(Mending Aura)";
            case "phasmatos_blink"    -> "§lPhasmatos Transire §r(Far Blink)";
            case "phasmatos_root"     -> "§lPhasmatos Root §r(Vine Prison)";
            case "phasmatos_weaken"   -> "§lPhasmatos Weaken §r(Sap Strength)";
            case "phasmatos_slow"     -> "§lPhasmatos Slow §r(Time Crawl)";
            case "phasmatos_blind"    -> "§lPhasmatos Blind §r(Mind Sever)";
            case "misc_extrahere_sagitta" -> "Extrahere Sagitta (Arrow Rip)";
            case "misc_saturare"          -> "Saturare (Fill Hunger)";
            case "misc_satietas"          -> "Satietas (Feast — Fill Nearby)";
            case "misc_purgatio"          -> "Purgatio (Cleanse Effects)";
            case "misc_calor_vitae"       -> "Calor Vitae (Vital Warmth)";
            case "misc_fulmen_saltus"     -> "Fulmen Saltus (Magical Leap)";
            case "misc_tempus_lentum"     -> "Tempus Lentum (Slow Time)";
            case "misc_sanguinis_haustus" -> "Sanguinis Haustus (Draw Blood)";
            default -> key;
        };
    }

    // ─── Combo parser ─────────────────────────────────────────────────────────
    // Splits the message into spell keys by taking, at each position, the first
    // alias in SORTED_ALIASES that matches a whole word sequence.
    // Returns empty list if any token is unrecognised.

    /**
     * Parses msg into a list of spell category keys.
     * Spells are separated by spaces; each alias must end at a space or the end of the message.
     * Returns empty list if any token is unrecognised.
     */
    private static List<String> parseSpells(String msg) {
        // Consumes the message left to right, at each step taking the first alias in
        // SORTED_ALIASES that matches whole words. Example: "glacies pain" matches "glacies" (next
        // char is a space) giving freeze, then " pain" is stripped to "pain", which matches to the
        // end, giving [freeze, pain]. Input arrives already lowercased and trimmed from onChat.
        List<String> keys = new ArrayList<>();
        String remaining = msg;
        // An empty message yields an empty list, which onChat treats the same as "not a spell".
        while (!remaining.isEmpty()) {
            // Strips any run of leading whitespace, so extra spaces between spells are tolerated;
            // spaces inside a multi-word alias must still be single.
            remaining = remaining.stripLeading();
            if (remaining.isEmpty()) break;
            boolean matched = false;
            for (String alias : SORTED_ALIASES) {
                // A prefix match alone is not enough; the boundary test below keeps "painful" from
                // matching "pain".
                if (!remaining.startsWith(alias)) continue;
                int aliasLen = alias.length();
                // The alias must end exactly at the end of the message or before a space. For
                // "painful", "pain" is followed by 'f', so it is rejected and, with no other alias
                // matching, the whole parse fails.
                if (aliasLen == remaining.length() || remaining.charAt(aliasLen) == ' ') {
                    // Looks up the key through the map, so duplicate phrases for one spell all
                    // resolve to that spell's single key.
                    keys.add(SPELL_ALIASES.get(alias));
                    remaining = remaining.substring(aliasLen);
                    matched = true;
                    break;
                }
            }
            // One unrecognised word discards everything already parsed, so ordinary chat that
            // merely contains a spell word is left alone.
            if (!matched) return new ArrayList<>(); // unknown token
        }
        return keys;
    }

    /**
     * Server chat hook: handles the tomb incantation, then spell parsing, and cancels the event
     * whenever the message is treated as magic so the incantation is not broadcast.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Lowercasing and trimming here means the alias table and the tomb phrase only need
        // lowercase entries and parseSpells can ignore outer spaces.
        String msg = event.getRawText().toLowerCase().trim();
        // Blank messages are passed through untouched.
        if (msg.isEmpty()) return;

        // ── Tomb summon ────────────────────────────────────────────────────────
        if (msg.equals("sepulchrum apertum")) {
            event.setCanceled(true);
            // Same lineage, silence and totem gates as spells, each with its own message and no
            // magic spent.
            if (!isWitch(player)) {
                player.m_213846_(Component.m_237113_("§4You have no witch lineage. These words carry no power. ✧"));
                return;
            }
            if (isSilenced(player)) {
                player.m_213846_(Component.m_237113_("§c🔇 You have been silenced — you cannot speak the incantation! ✧"));
                return;
            }
            if (isInsideAnyTotem(player)) {
                player.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem smothers your words — the sepulchre does not answer. ✧"));
                return;
            }
            // A player without the variables capability gets no message; the phrase is still
            // swallowed because the event was already cancelled.
            VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (vars == null) return;

            // Both constants are 300; the deduction below writes the literal 300.0, and the
            // shortfall message prints the current bar against 300.
            final double REQUIRED_MAGIC = 300.0;
            final double MAGIC_COST = 300.0;
            if (vars.magic_bar < REQUIRED_MAGIC) {
                player.m_213846_(Component.m_237113_("§cYour magic is insufficient for the sepulchre... §8(" + (int) vars.magic_bar + "/300 required) ✧"));
                return;
            }

            // Magic is taken only when a tomb actually opened; a failed search costs nothing and
            // just sends the "no sealed tomb" message.
            boolean opened = TombChatHandler.openNearbyTombs(player);
            if (opened) {
                // Deducted and synced before the effects and messages, so the remaining amount
                // printed below is already reduced.
                vars.magic_bar -= 300.0;
                vars.syncPlayerVariables(player);
                ServerLevel level = player.m_284548_();
                Vec3 pos = player.m_20182_();
                level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    30, 0.8, 0.5, 0.8, 0.04);
                level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    20, 0.5, 0.3, 0.5, 0.02);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
                    SoundSource.PLAYERS, 1.0f, 0.4f);
                player.m_213846_(Component.m_237113_("§8The sepulchre groans open at your word... §d(-300 magic) ✧"));
                player.m_213846_(Component.m_237113_("§dRemaining: §5" + (int) vars.magic_bar + " ✧"));
            } else {
                player.m_213846_(Component.m_237113_("§7No sealed tomb is near enough to answer your call. ✧"));
            }
            return;
        }

        // ── Spell parsing ───────────────────────────────────────────────────────
        List<String> spellKeys = parseSpells(msg);
        if (spellKeys.isEmpty()) return;

        // Cancelled before replying so a non-witch's recognised incantation does not appear in
        // public chat.
        if (!isWitch(player)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§4You have no witch lineage. Your words carry no power. ✧"));
            return;
        }

        // Read once here for the combo limit; each cast method reads the level again if it needs
        // it.
        int witchLevel = getWitchLevel(player);

        // Refused before any spell runs, so no cooldown stamp or magic is spent on a silenced
        // attempt.
        if (isSilenced(player)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§c🔇 You have been silenced — you cannot cast spells! ✧"));
            return;
        }

        // Same early refusal when standing inside a totem radius.
        if (isInsideAnyTotem(player)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem smothers your magic — you cannot cast spells here. ✧"));
            return;
        }

        // Combo limit: 2 normally, 3 with witch level 3+ or focus active
        boolean focusActive = focusActiveTick.containsKey(player.m_20148_());
        // Example: a level 2 witch without focus sending "glacies pain ignis" has 3 spells against
        // a limit of 2, so nothing is cast and the hint about level 3 or focus is shown.
        int maxCombo = (witchLevel >= 3 || focusActive) ? 3 : 2;
        if (spellKeys.size() > maxCombo) {
            event.setCanceled(true);
            String limit = maxCombo >= 3
                ? "§cYou can combine at most §43§c spells. ✧"
                : "§cToo many spells at once — combine at most §42§c. §8(Reach witch level 3 or cast 'focus' to triple-cast.) ✧";
            player.m_213846_(Component.m_237113_(limit));
            return;
        }

        // Every path past this point is a real cast attempt, so the incantation is hidden from
        // other players.
        event.setCanceled(true); // suppress raw text from broadcasting

        // Show combo banner for multi-cast
        if (spellKeys.size() == 2) {
            player.m_213846_(Component.m_237113_(
                "§d✦ Combo: §5" + spellDisplayName(spellKeys.get(0)) +
                " §d+ §5" + spellDisplayName(spellKeys.get(1)) + " §d✦"));
        } else if (spellKeys.size() == 3) {
            player.m_213846_(Component.m_237113_(
                "§d✦ Triple Combo: §5" + spellDisplayName(spellKeys.get(0)) +
                " §d+ §5" + spellDisplayName(spellKeys.get(1)) +
                " §d+ §5" + spellDisplayName(spellKeys.get(2)) + " §d✦"));
        }

        // Dispatch each spell in order
        for (String key : spellKeys) {
            dispatchSpell(player, key);
        }
    }

    /**
     * Central spell dispatcher — used by chat parser and wand/grimoire right-click.
     * Plays the animation (except for siphon) then calls the cast method.
     */
    static void dispatchSpell(ServerPlayer player, String key) {
        // The animation plays before the cast, so it also plays when the cast then stops on
        // cooldown, missing magic or a level gate.
        if (!key.equals("siphon")) SpellAnimationSystem.playSpellAnimation(player);
        switch (key) {
            case "freeze"            -> castFreeze(player);
            case "pain"              -> castPain(player);
            case "ignite"            -> castIgnite(player);
            case "sleep"             -> castSleep(player);
            case "silence"           -> castSilence(player);
            case "push"              -> castPush(player);
            case "pull"              -> castPull(player);
            case "shockwave"         -> castShockwave(player);
            case "shield"            -> castShield(player);
            case "bind"              -> castBind(player);
            case "root"              -> castRoot(player);
            case "corrupt"           -> castCorrupt(player);
            case "drain"             -> castDrain(player);
            case "blast"             -> castBlast(player);
            case "heal"              -> castHeal(player);
            case "repel"             -> castRepel(player);
            case "weaken"            -> castWeaken(player);
            case "blind"             -> castBlind(player);
            case "slow"              -> castSlow(player);
            // Focus is toggled rather than cast; toggleFocus charges no magic and sets no
            // cooldown.
            case "focus"             -> toggleFocus(player);
            case "blink"             -> castBlink(player);
            case "heart_rip"         -> castHeartRip(player);
            case "phasmatos_freeze"    -> castPhasmatosFreeze(player);
            case "phasmatos_pain"      -> castPhasmatosPain(player);
            case "phasmatos_ignite"    -> castPhasmatosIgnite(player);
            case "phasmatos_sleep"     -> castPhasmatosSleep(player);
            case "phasmatos_silence"   -> castPhasmatosSilence(player);
            case "phasmatos_push"      -> castPhasmatosPush(player);
            case "phasmatos_pull"      -> castPhasmatosPull(player);
            case "phasmatos_shockwave" -> castPhasmatosShockwave(player);
            case "phasmatos_shield"    -> castPhasmatosShield(player);
            case "phasmatos_bind"      -> castPhasmatosBind(player);
            case "phasmatos_root"      -> castPhasmatosRoot(player);
            case "phasmatos_corrupt"   -> castPhasmatosCorrupt(player);
            case "phasmatos_drain"     -> castPhasmatosDrain(player);
            case "phasmatos_blast"     -> castPhasmatosBlast(player);
            case "phasmatos_heal"      -> castPhasmatosHeal(player);
            case "phasmatos_blink"     -> castPhasmatosBlink(player);
            case "phasmatos_weaken"    -> castPhasmatosWeaken(player);
            case "phasmatos_slow"      -> castPhasmatosSlow(player);
            case "phasmatos_blind"     -> castPhasmatosBlind(player);
            // Siphon has no chat effect here; the message only points the player to the key-held
            // siphon.
            case "siphon"            -> player.m_213846_(Component.m_237113_("§7Hold the §e` §7key to siphon magic from targets. ✧"));
            case "disperse"          -> SiphonerSystem.castDisperse(player);
            case "misc_nexus"        -> NexusSystem.castNexus(player);
            case "misc_nexus_remove" -> NexusSystem.severNexus(player, true);
            case "misc_lecutio"      -> MiscSpellSystem.tryDispatch(player, key);
            // Unmatched keys, including every misc_ key and misc_lecutio above, are handed to
            // MiscSpellSystem.tryDispatch.
            default                  -> MiscSpellSystem.tryDispatch(player, key);
        }
    }

    // =========================================================
    // DAMAGE HOOK (nexus life link)
    // =========================================================

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        NexusSystem.onDamage(event);
    }

    // =========================================================
    // RIGHT-CLICK WAND / GRIMOIRE
    // =========================================================

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only server players are handled; the client's copy of the event returns here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // Sneaking is reserved for crouch-to-bind and for opening the grimoire GUI, so no spell
        // fires.
        if (player.m_6144_()) return; // shift-right-click: no spell
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;

        // Grimoire: cast the bound spell, or open the GUI if none is bound
        if (isGrimoire(stack)) {
            // Cancelling stops the item's own use action from also running.
            event.setCanceled(true);
            // The grimoire binding is per player, so it does not matter which grimoire stack is in
            // hand.
            String bound = getBoundSpell(player.m_20148_());
            if (bound != null) {
                dispatchSpell(player, bound);
            } else {
                // With nothing bound, a plain right-click opens the spellbook instead.
                openGrimoireGui(player);
            }
            return;
        }

        // Wand: cast bound spell
        if (isWand(stack)) {
            event.setCanceled(true);
            // The wand binding is read from this particular stack's tag.
            String bound = getWandBoundSpell(stack);
            if (bound != null) {
                dispatchSpell(player, bound);
            } else {
                // The hint explains the bind flow handled in onPlayerTick: cast once, then crouch
                // with the wand for 5 seconds.
                player.m_213846_(Component.m_237113_("§8[Wand] §7No spell is bound. Cast a spell, then §eShift+hold 5s §7with this wand to bind it."));
            }
        }
    }

    // ── Shift+right-click on grimoire → open GUI ───────────────────────────
    @SubscribeEvent
    public static void onShiftRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!player.m_6144_()) return; // only when shifting
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        if (isGrimoire(stack)) {
            event.setCanceled(true);
            openGrimoireGui(player);
        }
    }

    /**
     * The GUI is opened by sending the grimoire packet to this player's client.
     */
    private static void openGrimoireGui(ServerPlayer player) {
        GrimoirePacket.sendTo(player);
    }

	// ── Player tick: expire silences and restore magic ────────────────────────
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (!(event.player instanceof ServerPlayer player)) return;
		// PlayerTickEvent fires in both START and END phases; filtering to END runs all this once
		// per tick.
		if (event.phase != TickEvent.Phase.END) return;
		UUID id = player.m_20148_();
		// One tick value is taken up front and passed to the fire ring and heart-rip helpers so
		// they agree on "now".
		long now = player.m_284548_().m_46467_();
		
		// Tick the Nexus system
		NexusSystem.tick(player);
		
		// --- Silence expiry check ---
		Long silenceExpiry = silencedUntilTick.get(id);
		// Expiry at or after the stored tick; this runs before the regen check below, so regen
		// resumes on the same tick the silence lifts.
		if (silenceExpiry != null && now >= silenceExpiry) {
			// Removing the expiry here is what ends silenceBlocked for regen and drops the record
			// used by isSilenced.
			silencedUntilTick.remove(id);
			// Restore saved magic
			Double savedMagic = silenceSavedMagic.remove(id);
			if (savedMagic != null) {
				VampireModVariables.PlayerVariables vars =
					player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				if (vars != null) {
					// A player whose pool was never rolled is capped at 100. Example: saved 500
					// with a max of 400 restores 400.
					double cap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100;
					vars.magic_bar = Math.min(savedMagic, cap);
					vars.syncPlayerVariables(player);
				}
			}
			// Sent whenever the expiry passes, including silences set by blockSilencePlayer that
			// saved no magic.
			player.m_213846_(
				net.minecraft.network.chat.Component.m_237113_("§a🔊 The silence has lifted — your magic returns. ✧"));
		}
		
		// --- Fire Ring upkeep ---
		tickFireRings(player, now);
		
		// --- Heart Rip channeling ---
		tickHeartRipChannel(player, now);
		
		// --- Misc spells server tick ---
		net.mcreator.vampire.eventhandlers.MiscSpellSystem.serverTick(player.m_284548_());
		
		// --- Magic regen ---
		VampireModVariables.PlayerVariables vars =
			player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// All remaining magic handling needs the capability; without it the block is skipped and
		// crouch-to-bind still runs.
		if (vars != null) {
			// Non-witches are held at 0, and the sync is sent only when the value actually
			// changes.
			if (!isWitch(player)) {
				// Non-witches have no magic capacity.
				if (vars.magic_bar != 0) { vars.magic_bar = 0; vars.syncPlayerVariables(player); }
			} else {
				int witchLevel = getWitchLevel(player);
				
				// --- Witch magic pool size roll (done once on first tick) ---
				if (vars.magic_bar_max <= 0) {
					// Three uniform 20–2000 rolls averaged: bell curve around the middle of the range
					java.util.Random rng = new java.util.Random();
					// nextInt(1981) returns 0 to 1980, so each roll lands in 20 to 2000.
					double r1 = 20 + rng.nextInt(1981);
					double r2 = 20 + rng.nextInt(1981);
					double r3 = 20 + rng.nextInt(1981);
					// Averaging three rolls bunches results toward the middle. Example: 100, 1000
					// and 1900 average to 1000.
					double rolled = (r1 + r2 + r3) / 3.0;
					// Apply trait modifiers once at roll time
					double baseCap;
					// Trait bonuses apply once, at roll time. Example: a twin rolling 1000 gets
					// 1000 × 2 + 25 = 2025; a doppleganger gets 1050.
					if (net.mcreator.vampire.procedures.NaturesRejectSystem.isDoppleganger(player)) baseCap = rolled + 50;
					else if (net.mcreator.vampire.procedures.NaturesRejectSystem.isTwin(player))       baseCap = rolled * 2.0 + 25;
					else baseCap = rolled;
					// Rounded to a whole number; the pool starts full on the next line.
					vars.magic_bar_max = Math.round(baseCap);
					vars.magic_bar     = vars.magic_bar_max;
					vars.syncPlayerVariables(player);
					// The int value drives a flavour word: under 150 a flicker, 1100 to 1499
					// strong, 1800 and above exceptional.
					int cap = (int) vars.magic_bar_max;
					String feel;
					if      (cap <  150) feel = "§8almost nothing — a flicker";
					else if (cap <  400) feel = "§7below average";
					else if (cap <  700) feel = "§7modest";
					else if (cap < 1100) feel = "§acommon";
					else if (cap < 1500) feel = "§bstrong";
					else if (cap < 1800) feel = "§dgifted";
					else                 feel = "§6§lexceptional";
					// The note repeats which trait modifier was applied, checked in the same order
					// as the roll above.
					String traitNote = "";
					if (net.mcreator.vampire.procedures.NaturesRejectSystem.isDoppleganger(player))
						traitNote = " §8(§bDoppleganger +50§8)";
					else if (net.mcreator.vampire.procedures.NaturesRejectSystem.isTwin(player))
						traitNote = " §8(§dTwin ×2.0 +25§8)";
					player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
						"§8Your innate magic: " + feel + " §8— §d" + cap + traitNote));
				}
				
				// --- Focus weakness warnings (only ticked while actively focusing) ---
				if (focusActiveTick.containsKey(id)) {
					// Whole seconds of focus so far, used against the tier thresholds.
					long ticksActive = now - focusActiveTick.get(id);
					int secsActive = (int)(ticksActive / 20);
					int lastIdx = focusLastWarnIndex.getOrDefault(id, -1);
					long lastWeak = focusLastWeakTick.getOrDefault(id, 0L);
					
					// Find current tier
					int currentTier = -1;
					// Scans from the highest tier down so the first hit is the highest threshold
					// reached. Example: 31 seconds skips 60 and stops at 30, tier 2, amplifier 2.
					for (int i = FOCUS_WEAKNESS_TIERS.length - 1; i >= 0; i--) {
						if (secsActive >= FOCUS_WEAKNESS_TIERS[i][0]) { currentTier = i; break; }
					}
					// Re-apply weakness every second (20 ticks) while in a tier
					if (currentTier >= 0 && now - lastWeak >= 20) {
						int amp = FOCUS_WEAKNESS_TIERS[currentTier][1];
						player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, amp, false, true));
						focusLastWeakTick.put(id, now);
					}
					// Warn only when entering a new tier
					if (currentTier > lastIdx) {
						String msg = switch (currentTier) {
							case 0  -> "§eYour focus strains your body... §8(Weakness I)";
							case 1  -> "§6Prolonged focus saps your strength. §8(Weakness II)";
							case 2  -> "§cFocus is crippling your strikes! §8(Weakness III)";
							default -> "§4§lYour body can barely fight under this focus! §8(Weakness IV)";
						};
						player.m_213846_(net.minecraft.network.chat.Component.m_237113_(msg + " ✧"));
						focusLastWarnIndex.put(id, currentTier);
					}
				}

				// --- Witch magic regen ---
				boolean silenceBlocked = silencedUntilTick.containsKey(id);
				// A totem takes priority over silence: it drains magic instead of just stopping
				// regen.
				boolean totemBlocked   = isInsideAnyTotem(player);
				// Totem: drains existing magic + breaks active focus chain (can't regen)
				if (totemBlocked) {
					if (vars.magic_bar > 0) {
						// Drains 2 per tick, 40 per second, never below 0. Example: 500 magic is
						// gone after 250 ticks, 12.5 seconds.
						vars.magic_bar = Math.max(0, vars.magic_bar - 2.0); // -2/tick drain while in totem range
						vars.syncPlayerVariables(player);
					}
					// Break the focus chain if active
					if (focusActiveTick.containsKey(id)) {
						focusActiveTick.remove(id);
						focusLastWarnIndex.remove(id);
						focusLastWeakTick.remove(id);
						setChargeState(id, false);
						player.m_21195_(MobEffects.f_19613_);
						player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
							"§8✦ The totem disrupts your focus — concentration broken. ✧"));
					}
				} else if (!silenceBlocked) {
					boolean focusActive = focusActiveTick.containsKey(id);
					boolean isSiphonerPlayer = SiphonerSystem.isSiphoner(player);
					double regen;
					// Siphoners never regenerate here; focus gives a flat 0.4 per tick regardless
					// of level.
					if (isSiphonerPlayer)      regen = 0.0;   // Siphoners do not regen
					else if (focusActive)      regen = 0.4;
					else {
						// Standard regen — scales with witch level.
						regen = switch (witchLevel) {
							case 1 -> 0.1;
							case 2 -> 0.2;
							case 3 -> 0.35;
							case 4 -> 0.5;
							default -> 0.7;
						};
					}
					// Twin and Doppleganger both get +50% bonus on all natural magic regen
					if (regen > 0) {
						if (net.mcreator.vampire.procedures.NaturesRejectSystem.isDoppleganger(player)) {
							regen *= 1.5;
						} else if (net.mcreator.vampire.procedures.NaturesRejectSystem.isTwin(player)) {
							regen *= 1.5;
						}
					}
					// Same 100 fallback cap as the silence restore.
					double magicCap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100.0;
					// No sync is sent once the bar is full, so a full witch costs no packets each
					// tick.
					if (vars.magic_bar < magicCap) {
						vars.magic_bar = Math.min(vars.magic_bar + regen, magicCap);
						vars.syncPlayerVariables(player);
					}
				}
			}
		}
		
		// ── Crouch-to-bind — grimoires and wands ────────────────────────────
		{
			ItemStack mainHand = player.m_21205_();
			boolean holdingGrimoire = isGrimoire(mainHand);
			boolean holdingWand = isWand(mainHand);
			// A wand and a grimoire share one timer; which path runs is decided by the main-hand
			// item on the tick the timer reaches 100.
			boolean holdingBindable = holdingGrimoire || holdingWand;
			boolean isCrouching = player.m_6144_();
			if (isCrouching && holdingBindable) {
				// First tick of this crouch: start the timer and tell the player what holding will
				// do, unbind if something is bound, bind the last cast spell otherwise.
				if (!crouchStartTick.containsKey(id)) {
					crouchStartTick.put(id, player.m_9236_().m_46467_());
					crouchActionFired.put(id, false);
					if (holdingGrimoire) {
						String bound = getBoundSpell(id);
						String last  = getLastCast(id);
						if (bound != null) {
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§7Hold Shift §e5s §7to §cunbind §5" + spellDisplayName(bound) + " §7from the Grimoire..."));
						} else if (last != null) {
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§7Hold Shift §e5s §7to §abind §5" + spellDisplayName(last) + "§7 to the Grimoire..."));
						} else {
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§cCast a spell first, then crouch to bind it. ✧"));
						}
					} else {
						// Wand
						String bound = getWandBoundSpell(mainHand);
						String last  = getLastCast(id);
						if (bound != null) {
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§7Hold Shift §e5s §7to §cunbind §5" + spellDisplayName(bound) + " §7from this Wand..."));
						} else if (last != null) {
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§7Hold Shift §e5s §7to §abind §5" + spellDisplayName(last) + "§7 to this Wand..."));
						} else {
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§cCast a spell first, then crouch to bind it to the wand. ✧"));
						}
					}
				}
				// Measured against level time, so the count is in game ticks.
				long heldTicks = player.m_9236_().m_46467_() - crouchStartTick.get(id);
				// Exact equality works because this runs every tick; the two progress messages
				// mark 2 and 4 seconds.
				if (heldTicks == 40) {
					player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
						"§72s... §e▓▓░░░"));
				} else if (heldTicks == 80) {
					player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
						"§74s... §e▓▓▓▓░"));
				}
				// At 100 ticks, 5 seconds, the action fires once; the flag keeps it from repeating
				// while the player keeps crouching.
				if (heldTicks >= 100 && !crouchActionFired.getOrDefault(id, false)) {
					crouchActionFired.put(id, true);
					net.minecraft.server.level.ServerLevel level = player.m_284548_();
					net.minecraft.world.phys.Vec3 pos = player.m_20182_();
					// A bound grimoire is unbound; an unbound one takes the last cast spell.
					// Holding for 5 seconds therefore toggles the binding.
					if (holdingGrimoire) {
						// Grimoire path
						String bound = getBoundSpell(id);
						if (bound != null) {
							clearBoundSpell(id);
							level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_,
								pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.02);
							level.m_5594_(null, player.m_20183_(),
								net.minecraft.sounds.SoundEvents.f_11937_,
								net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§8✦ §5" + spellDisplayName(bound) + " §8unbound from Grimoire. ✧"));
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§7Right-click to open the spellbook."));
						} else {
							String last = getLastCast(id);
							if (last != null) {
								// Binds whatever lastCastSpell holds, including focus, which
								// toggleFocus also records.
								setBoundSpell(id, last);
								level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123809_,
									pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30, 0.6, 0.6, 0.6, 0.05);
								level.m_5594_(null, player.m_20183_(),
									net.minecraft.sounds.SoundEvents.f_11887_,
									net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
								player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
									"§5✦ §d" + spellDisplayName(last) + " §5bound to Grimoire! ✧"));
								player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
									"§7Right-click to cast. Shift+hold 5s to unbind."));
							} else {
								player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
									"§cCast a spell first, then crouch to bind it. ✧"));
							}
						}
					} else {
						// Wand path
						ItemStack wand = player.m_21205_();
						String bound = getWandBoundSpell(wand);
						if (bound != null) {
							clearWandBoundSpell(wand);
							level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_,
								pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.02);
							level.m_5594_(null, player.m_20183_(),
								net.minecraft.sounds.SoundEvents.f_11937_,
								net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§8✦ §5" + spellDisplayName(bound) + " §8unbound from Wand. ✧"));
							player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
								"§7This wand no longer holds a spell."));
						} else {
							String last = getLastCast(id);
							if (last != null) {
								// Written into the stack's tag, which is why the message below
								// says it persists with the item.
								setWandBoundSpell(wand, last);
								level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123809_,
									pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30, 0.6, 0.6, 0.6, 0.05);
								level.m_5594_(null, player.m_20183_(),
									net.minecraft.sounds.SoundEvents.f_11887_,
									net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
								player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
									"§5✦ §d" + spellDisplayName(last) + " §5bound to this Wand! ✧"));
								player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
									"§7Right-click to cast. Shift+hold 5s to unbind."));
								player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
									"§8(This spell is saved to the wand — it persists across worlds and restarts.)"));
							} else {
								player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
									"§cCast a spell first, then crouch to bind it to the wand. ✧"));
							}
						}
					}
				}
			} else {
				// Releasing crouch or letting go of the item discards progress, so the next crouch
				// starts counting from zero and shows the prompt again.
				crouchStartTick.remove(id);
				crouchActionFired.remove(id);
			}
		}
	} // end onPlayerTick
	
	// ── Fire Ring server-side tick ────────────────────────────────────────────
	private static void tickFireRings(ServerPlayer tickingPlayer, long now) {
		// Looks up the ring owned by the ticking player; other players' rings are handled on their
		// own ticks.
		FireRingEntry ring = activeFireRings.get(tickingPlayer.m_20148_());
		if (ring == null) return;
		net.minecraft.server.level.ServerLevel level = tickingPlayer.m_284548_();
		// Expire
		if (now >= ring.expiryTick) {
			activeFireRings.remove(tickingPlayer.m_20148_());
			level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_,
				ring.center.f_82479_, ring.center.f_82480_ + 0.5, ring.center.f_82481_,
				30, ring.radius * 0.6, 0.3, ring.radius * 0.6, 0.02);
			level.m_5594_(null, new net.minecraft.core.BlockPos((int)ring.center.f_82479_, (int)ring.center.f_82480_, (int)ring.center.f_82481_),
				net.minecraft.sounds.SoundEvents.f_11937_,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.9f);
			return;
		}
		// Ambient particles along the circumference
		if (now % 3 == 0) {
			spawnFireRingParticles(level, ring.center, ring.radius);
			// Loop sound every ~3 seconds
			if (now % 60 == 0) {
				level.m_5594_(null, new net.minecraft.core.BlockPos((int)ring.center.f_82479_, (int)ring.center.f_82480_, (int)ring.center.f_82481_),
					net.minecraft.sounds.SoundEvents.f_11936_,
					net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.8f);
			}
		}
		// Edge handling — entities near the circumference (other than the caster) are pushed toward the center
		double checkRadius = ring.radius + 2.0;
		net.minecraft.world.phys.AABB checkBox = new net.minecraft.world.phys.AABB(
			ring.center.f_82479_ - checkRadius, ring.center.f_82480_ - 1, ring.center.f_82481_ - checkRadius,
			ring.center.f_82479_ + checkRadius, ring.center.f_82480_ + 3, ring.center.f_82481_ + checkRadius);
		// Everyone but the ring's caster is affected, including the target and other players.
		List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, checkBox,
			e -> !(e instanceof ServerPlayer sp && sp.m_20148_().equals(tickingPlayer.m_20148_())));
		for (LivingEntity e : nearby) {
			Vec3 ePos = e.m_20182_();
			double dx = ePos.f_82479_ - ring.center.f_82479_;
			double dz = ePos.f_82481_ - ring.center.f_82481_;
			// Horizontal distance only; height inside the box does not matter.
			double dist = Math.sqrt(dx*dx + dz*dz);
			// An entity almost exactly at the centre is skipped, which also keeps the division
			// below away from zero.
			if (dist < 0.01) continue;
			// Edge band: within 0.9 blocks of the circumference
			double distFromBoundary = Math.abs(dist - ring.radius);
			if (distFromBoundary > 0.9) continue;
			// Unit vector pointing from the entity toward the centre.
			double nx = -dx / dist;
			double nz = -dz / dist;
			// Outside the rim the push is strongest right at the wall: 0.35 + (0.9 − d) × 0.4, so
			// 0.71 at d = 0 and 0.35 at d = 0.9. The entity's vertical velocity is kept and it is
			// set on fire.
			if (dist > ring.radius) {
				// Outside edge: strong push toward the center, sets the entity alight
				double pushStrength = 0.35 + (0.9 - distFromBoundary) * 0.4;
				e.m_20334_(nx * pushStrength, e.m_20184_().f_82480_, nz * pushStrength);
				e.f_19864_ = true;
				e.m_20254_(2);
				// Extra particles on pushed entities only every sixth tick, keeping the particle
				// count down while they stay in the band.
				if (now % 6 == 0) {
					level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_,
						ePos.f_82479_, ePos.f_82480_ + 0.5, ePos.f_82481_, 5, 0.1, 0.2, 0.1, 0.02);
				}
			} else {
				// Inside edge: gentle nudge toward the center
				e.m_20334_(nx * 0.15, e.m_20184_().f_82480_, nz * 0.15);
				e.f_19864_ = true;
			}
		}
	}
	
	/**
	 * One particle every 10 degrees, a block above the centre height. At radius 4 that is a
	 * spacing of about 0.70 blocks around the circle.
	 */
	private static void spawnFireRingParticles(net.minecraft.server.level.ServerLevel level, Vec3 center, double radius) {
		// Spawn small particles around the ring circumference
		int points = 36; // every 10 degrees
		for (int i = 0; i < points; i++) {
			double angle = 2 * Math.PI * i / points;
			double px = center.f_82479_ + radius * Math.cos(angle);
			double pz = center.f_82481_ + radius * Math.sin(angle);
			level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_,
				px, center.f_82480_ + 1.0, pz, 1, 0.05, 0.05, 0.05, 0.01);
		}
	}
	
	// True if a Grimoire is held in either hand
	private static boolean isHoldingGrimoire(ServerPlayer player) {
		return isGrimoire(player.m_21205_()) || isGrimoire(player.m_21206_());
	}
	
	// ── Witch spells ──────────────────────────────────────────────────────────
	
	private static void castFreeze(ServerPlayer player) {
		// onCooldown records the attempt; if payment then fails, the stamp is removed so a failed
		// cast leaves no cooldown.
		if (onCooldown(player, "freeze", 5)) return;
		if (!consumeMagic(player, 20)) { cooldowns.get(player.m_20148_()).remove("freeze"); return; }
		// Recorded only after payment, so crouch-to-bind never binds a spell that was not paid
		// for.
		setLastCast(player.m_20148_(), "freeze");
		// Player aura burst
		playWitchAura(player);
		playFrostCast(player);
		// Ice wave that expands outward
		startIceBurst(player, 6.0, false);
		// Freeze all entities in radius
		int iceCount = 0;
		// The box is the caster's bounding box grown by 6 on every side, a cube rather than a
		// sphere.
		for (LivingEntity t : player.m_284548_().m_45976_(LivingEntity.class,
				player.m_20191_().m_82400_(6.0))) {
			if (t != player) {
				// Velocity is zeroed before the effect is applied, so a moving target stops at
				// once.
				t.m_20334_(0, 0, 0);
				t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 4));
				// Wrap up to 16 entities in ice
				if (iceCount++ < 16) startIceWrap(player, t, 80, false);
			}
		}
		player.m_213846_(Component.m_237113_(
			"§b❄ Glacies – a wave of frost bursts outward! ✧"));
	}
	
	/**
	 * Single-target. Magic and cooldown are spent even when getTarget finds nothing; only the
	 * effects and message depend on a target.
	 */
	private static void castPain(ServerPlayer player) {
		if (onCooldown(player, "pain", 7)) return;
		if (!consumeMagic(player, 25)) { cooldowns.get(player.m_20148_()).remove("pain"); return; }
		setLastCast(player.m_20148_(), "pain");
		playWitchAura(player);
		LivingEntity t = getTarget(player, 12.0);
		if (t != null) {
			t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2));
			t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
			player.m_213846_(Component.m_237113_(
				"§5✧ Phasmatos Tribum – you channel raw agony into your target. ✧"));
		}
	}
	
	/**
	 * Sets the target alight and deals 5 damage through a damage source taken from the caster.
	 */
	private static void castIgnite(ServerPlayer player) {
		if (onCooldown(player, "ignite", 6)) return;
		if (!consumeMagic(player, 18)) { cooldowns.get(player.m_20148_()).remove("ignite"); return; }
		setLastCast(player.m_20148_(), "ignite");
		playWitchAura(player);
		playFireCast(player);
		LivingEntity t = getTarget(player, 10.0);
		if (t != null) {
			t.m_20254_(5); // 5 seconds
			t.m_6469_(player.m_269291_().m_269425_(), 5.0f);
			player.m_213846_(Component.m_237113_(
				"§c🔥 Incendia – flames erupt from your fingertips! ✧"));
		}
	}

    // ============================================================
    //  SPELL CASTERS
    // ============================================================

    // ===== LOW-COST SPELLS =====

    private static void castSleep(ServerPlayer player) {
        // Same cooldown and payment pattern as the other basic spells, with a 10-second cooldown
        // and 22 magic.
        if (onCooldown(player, "sleep", 10)) return;
        if (!consumeMagic(player, 22)) { cooldowns.get(player.m_20148_()).remove("sleep"); return; }
        setLastCast(player.m_20148_(), "sleep");
        playWitchAura(player);
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20, 0.5, 0.5, 0.5, 0.01);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11950_, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Both effects last longer than the chat cooldown lets the caster repeat: 200 and 120
        // ticks, 10 and 6 seconds.
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 4));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0));
            player.m_213846_(Component.m_237113_("§e💤 Phasmatos Somnum – magical slumber! ✧"));
        }
    }

    /**
     * Silences nearby players for 400 ticks, saving and zeroing their magic; mobs are not
     * considered.
     */
    private static void castSilence(ServerPlayer player) {
        if (onCooldown(player, "silence", 30)) return;
        if (!consumeMagic(player, 35)) { cooldowns.get(player.m_20148_()).remove("silence"); return; }
        setLastCast(player.m_20148_(), "silence");

        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        // The same expiry is shared by every victim of this cast.
        long expiryTick = level.m_46467_() + 400L; // 20 seconds = 400 ticks

        // Visual: a wide burst of particles and wisps around the caster
        level.m_8767_(ParticleTypes.f_123745_,      pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 30, 0.8, 0.8, 0.8, 0.04);
        level.m_8767_(ParticleTypes.f_123762_,     pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 50, 1.0, 0.5, 1.0, 0.02);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 0.9f, 0.5f);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11862_,      SoundSource.PLAYERS, 1.0f, 0.4f);

        // Find nearby players within a generous radius
        List<ServerPlayer> victims = level.m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(8.0), p -> p != player);

        int victimCount = 0;
        for (ServerPlayer victim : victims) {
            UUID vid = victim.m_20148_();

            // Drain their magic to zero, save what they had
            VampireModVariables.PlayerVariables victimVars = victim.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            double savedMagicValue = 0.0;
            if (victimVars != null) {
                // The bar is read before zeroing so it can be restored when the silence ends.
                savedMagicValue = victimVars.magic_bar;
                victimVars.magic_bar = 0.0;
                victimVars.syncPlayerVariables(victim);
            }

            // Register silence
            silencedUntilTick.put(vid, expiryTick);
            // putIfAbsent keeps the amount saved by an earlier, still active silence. Without it,
            // a second silence would record the already zeroed bar and the real amount would be
            // lost.
            silenceSavedMagic.putIfAbsent(vid, savedMagicValue);

            victim.m_213846_(Component.m_237113_(
                    "§c🔇 You have been silenced! §7You cannot cast spells for §e20 seconds§7. ✧"));
            victim.m_213846_(Component.m_237113_(
                    "§8Your magic has been drained away by a powerful silencing spell."));

            // Particle ring on the victim themselves
            level.m_8767_(ParticleTypes.f_123762_,
                    victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(),
                    15, 0.3, 0.5, 0.3, 0.02);

            victimCount++;
        }

        if (victimCount == 0) {
            player.m_213846_(Component.m_237113_(
                    "§7🔇 Silence ripples outward... but no one is nearby. ✧"));
        } else {
            player.m_213846_(Component.m_237113_(
                    "§5🔇 Silence – §d" + victimCount + " player" + (victimCount == 1 ? "" : "s")
                            + " §5silenced for §d20 seconds§5! ✧"));
        }
    }

    /**
     * Single-target push. markMotusWard runs even when nothing is targeted, so casting it alone
     * arms the ward or breaks a heart rip on the caster.
     */
    private static void castPush(ServerPlayer player) {
        if (onCooldown(player, "push", 4)) return;
        if (!consumeMagic(player, 12)) { cooldowns.get(player.m_20148_()).remove("push"); return; }
        setLastCast(player.m_20148_(), "push");
        markMotusWard(player);           // 🌀 arms the Motus ward against Heart Rip
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            // The push follows the caster's horizontal look direction scaled by 1.2, with a fixed
            // upward 0.4 regardless of pitch.
            Vec3 look = player.m_20154_().m_82541_();
            target.m_5997_(look.f_82479_ * 1.2, 0.4, look.f_82481_ * 1.2);
            player.m_213846_(Component.m_237113_("§b➡ Phasmatos Motus – telekinetic push! ✧"));
        }
    }

    /**
     * Direction runs from the target toward the caster, so the target is yanked in by 1.1
     * horizontally and 0.3 up.
     */
    private static void castPull(ServerPlayer player) {
        if (onCooldown(player, "pull", 5)) return;
        if (!consumeMagic(player, 14)) { cooldowns.get(player.m_20148_()).remove("pull"); return; }
        setLastCast(player.m_20148_(), "pull");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 12);
        if (target != null) {
            Vec3 dir = player.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            target.m_5997_(dir.f_82479_ * 1.1, 0.3, dir.f_82481_ * 1.1);
            player.m_213846_(Component.m_237113_("§3⬅ Phasmatos Pullum – telekinetic pull! ✧"));
        }
    }

    /**
     * Self-only buff: two effects for 200 ticks with amplifiers 1 and 2.
     */
    private static void castShield(ServerPlayer player) {
        if (onCooldown(player, "shield", 15)) return;
        if (!consumeMagic(player, 28)) { cooldowns.get(player.m_20148_()).remove("shield"); return; }
        setLastCast(player.m_20148_(), "shield");
        playWitchAura(player);
        playShieldCast(player);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 2));
        player.m_213846_(Component.m_237113_("§a🛡 Phasmatos Manet – a shimmering barrier! ✧"));
    }

    /**
     * Heals the caster by 8 at once plus a 4-second effect; no target involved.
     */
    private static void castHeal(ServerPlayer player) {
        if (onCooldown(player, "heal", 10)) return;
        if (!consumeMagic(player, 20)) { cooldowns.get(player.m_20148_()).remove("heal"); return; }
        setLastCast(player.m_20148_(), "heal");
        playWitchAura(player);
        playHealCast(player);
        player.m_5634_(8f);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 1));
        player.m_213846_(Component.m_237113_("§a✨ Healing energy flows through you. ✧"));
    }

    /**
     * Stops the target and applies a 10-second effect at amplifier 5.
     */
    private static void castBind(ServerPlayer player) {
        if (onCooldown(player, "bind", 8)) return;
        if (!consumeMagic(player, 20)) { cooldowns.get(player.m_20148_()).remove("bind"); return; }
        setLastCast(player.m_20148_(), "bind");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_20334_(0, 0, 0);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            player.m_213846_(Component.m_237113_("§d⛓ Phasmatos Exspiravit – your magic binds the target! ✧"));
        }
    }

    /**
     * Pushes everything within a box grown by 8 directly away from the caster, 1.5 horizontally
     * and 0.6 up.
     */
    private static void castShockwave(ServerPlayer player) {
        if (onCooldown(player, "shockwave", 12)) return;
        if (!consumeMagic(player, 30)) { cooldowns.get(player.m_20148_()).remove("shockwave"); return; }
        setLastCast(player.m_20148_(), "shockwave");
        playWitchAura(player);
        playShockwaveCast(player);
        List<LivingEntity> targets = player.m_284548_()
                .m_45976_(LivingEntity.class, player.m_20191_().m_82400_(8));
        for (LivingEntity t : targets) {
            if (t == player) continue;
            Vec3 dir = t.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            t.m_5997_(dir.f_82479_ * 1.5, 0.6, dir.f_82481_ * 1.5);
        }
        player.m_213846_(Component.m_237113_("§6💥 Phasmatos Aeris – a shockwave erupts! ✧"));
    }

    /**
     * Smaller, weaker version of the shockwave: a box grown by 6, push 1.2 and 0.4 up.
     */
    private static void castRepel(ServerPlayer player) {
        if (onCooldown(player, "repel", 6)) return;
        if (!consumeMagic(player, 15)) { cooldowns.get(player.m_20148_()).remove("repel"); return; }
        setLastCast(player.m_20148_(), "repel");
        playWitchAura(player);
        List<LivingEntity> targets = player.m_284548_()
                .m_45976_(LivingEntity.class, player.m_20191_().m_82400_(6));
        for (LivingEntity t : targets) {
            if (t == player) continue;
            Vec3 dir = t.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            t.m_5997_(dir.f_82479_ * 1.2, 0.4, dir.f_82481_ * 1.2);
        }
        player.m_213846_(Component.m_237113_("§f⚡ Repulsion field activated. ✧"));
    }

    /**
     * Single target, 200 ticks at amplifier 3.
     */
    private static void castWeaken(ServerPlayer player) {
        if (onCooldown(player, "weaken", 7)) return;
        if (!consumeMagic(player, 18)) { cooldowns.get(player.m_20148_()).remove("weaken"); return; }
        setLastCast(player.m_20148_(), "weaken");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 3));
            player.m_213846_(Component.m_237113_("§8⬇ Your spell weakens the target. ✧"));
        }
    }

    /**
     * Single target, 120 ticks at amplifier 0.
     */
    private static void castBlind(ServerPlayer player) {
        if (onCooldown(player, "blind", 6)) return;
        if (!consumeMagic(player, 15)) { cooldowns.get(player.m_20148_()).remove("blind"); return; }
        setLastCast(player.m_20148_(), "blind");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0));
            player.m_213846_(Component.m_237113_("§7👁 Darkness clouds your target's vision. ✧"));
        }
    }

    /**
     * Single target, 160 ticks at amplifier 2.
     */
    private static void castSlow(ServerPlayer player) {
        if (onCooldown(player, "slow", 5)) return;
        if (!consumeMagic(player, 12)) { cooldowns.get(player.m_20148_()).remove("slow"); return; }
        setLastCast(player.m_20148_(), "slow");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 2));
            player.m_213846_(Component.m_237113_("§b🐌 Your spell slows the target. ✧"));
        }
    }

    /**
     * Same stop and effect as bind, plus a vine wrap lasting the same 200 ticks as the effect, so
     * the visual and the hold end together.
     */
    private static void castRoot(ServerPlayer player) {
        if (onCooldown(player, "root", 8)) return;
        if (!consumeMagic(player, 20)) { cooldowns.get(player.m_20148_()).remove("root"); return; }
        setLastCast(player.m_20148_(), "root");
        playWitchAura(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_20334_(0, 0, 0);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            startVineWrap(player, target, 200, false);
            player.m_213846_(Component.m_237113_("§2🌿 Roots of magic hold your target still. ✧"));
        }
    }

    // ===== DARKER TIER 1 SPELLS =====

    private static void castBlast(ServerPlayer player) {
        if (onCooldown(player, "blast", 10)) return;
        if (!consumeMagic(player, 25)) { cooldowns.get(player.m_20148_()).remove("blast"); return; }
        setLastCast(player.m_20148_(), "blast");
        playWitchAura(player);
        playDarkMagicCast(player);
        LivingEntity target = getTarget(player, 12);
        if (target != null) {
            target.m_6469_(player.m_269291_().m_269425_(), 10f);
            player.m_213846_(Component.m_237113_("§c💫 Ad Mortem – lethal magical force! ✧"));
        }
    }

    /**
     * Deals 6 damage and heals the caster a flat 3, whatever damage was actually dealt.
     */
    private static void castDrain(ServerPlayer player) {
        if (onCooldown(player, "drain", 8)) return;
        if (!consumeMagic(player, 18)) { cooldowns.get(player.m_20148_()).remove("drain"); return; }
        setLastCast(player.m_20148_(), "drain");
        playWitchAura(player);
        playDarkMagicCast(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_6469_(player.m_269291_().m_269425_(), 6f);
            player.m_5634_(3f);
            player.m_213846_(Component.m_237113_("§d🩸 Ad Sanguinem – life drained! ✧"));
        }
    }

    /**
     * Single-target effects, plus a random penalty on the caster below witch level 3.
     */
    private static void castCorrupt(ServerPlayer player) {
        if (onCooldown(player, "corrupt", 12)) return;
        if (!consumeMagic(player, 30)) { cooldowns.get(player.m_20148_()).remove("corrupt"); return; }
        setLastCast(player.m_20148_(), "corrupt");
        playWitchAura(player);
        playDarkMagicCast(player);
        LivingEntity target = getTarget(player, 10);
        if (target != null) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 160, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 2));
            player.m_213846_(Component.m_237113_("§4☠ Ad Tenebris – dark magic corrupts! ✧"));
            if (getWitchLevel(player) < 3) {
                // Picks one of the four penalty cases, each a short effect on the caster.
                int backlashType = player.m_217043_().m_188503_(4);
                switch (backlashType) {
                    case 0 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
                    case 1 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
                    case 2 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                    case 3 -> player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                }
                player.m_213846_(Component.m_237113_("§4⚠ Dark Magic Backlash! ✧"));
            }
        }
    }

    /**
     * The level gate comes before the cooldown, so a refused cast neither stamps a cooldown nor
     * spends magic.
     */
    private static void castBlink(ServerPlayer player) {
        if (getWitchLevel(player) < 3) {
            player.m_213846_(Component.m_237113_("§4Blink requires witch level 3. ✧"));
            return;
        }
        if (onCooldown(player, "blink", 8)) return;
        if (!consumeMagic(player, 35)) { cooldowns.get(player.m_20148_()).remove("blink"); return; }
        setLastCast(player.m_20148_(), "blink");

        ServerLevel level = player.m_284548_();
        playWitchAura(player);
        playDarkMagicCast(player);

        // Destination is 12 blocks along the look vector from the eye, with no collision or
        // line-of-sight check.
        Vec3 dest = player.m_146892_()
                .m_82549_(player.m_20154_().m_82541_().m_82490_(12));
        // Only the height is clamped, to at least one block above the world's bottom; the
        // horizontal target is unchanged.
        dest = new Vec3(dest.f_82479_, Math.max(dest.f_82480_, level.m_141937_() + 1), dest.f_82481_);
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);

        spawnDarkMagicParticles(level, dest.f_82479_, dest.f_82480_, dest.f_82481_, 20);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.6f);
        player.m_213846_(Component.m_237113_("§5\ud83d\udf02 Transire – you blink through space. ✧"));
    }

    // ===== HEART RIP =====
    private static void castHeartRip(ServerPlayer player) {
        if (getWitchLevel(player) < 10) {
            player.m_213846_(Component.m_237113_("§4Extrahere Cor requires witch level 10. ✧"));
            return;
        }
        // One channel per caster at a time; a second cast is refused while one runs.
        if (activeHeartRips.containsKey(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§7You are already tearing at a heart. ✧"));
            return;
        }
        LivingEntity target = getTarget(player, 14);
        if (target == null) {
            player.m_213846_(Component.m_237113_("§7Your grasp closes on nothing — no heart in your sights. ✧"));
            return;
        }
        // 45-second cooldown stamped here, removed again if the magic cannot be paid.
        if (onCooldown(player, "heart_rip", 45)) return;
        if (!consumeMagic(player, 10000.0)) { cooldowns.get(player.m_20148_()).remove("heart_rip"); return; }

        setLastCast(player.m_20148_(), "heart_rip");
        playWitchAura(player);
        playDarkMagicCast(player);

        // A warded player target bounces the spell: magic and cooldown are already spent, the ward
        // is used up, and the caster receives the backlash.
        if (target instanceof ServerPlayer wardedVictim && hasMotusWard(wardedVictim)) {
            motusWardUntilTick.remove(wardedVictim.m_20148_());
            applyMotusBacklash(player, wardedVictim);
            return;
        }

        long now = player.m_284548_().m_46467_();
        // The channel runs from now to now + 100 ticks; tickHeartRipChannel on the caster's ticks
        // finishes or cancels it.
        activeHeartRips.put(player.m_20148_(), new HeartRipChannel(target.m_20148_(), now, now + 100));
        int secs = 5;
        player.m_213846_(Component.m_237113_(
                "§4❤ Extrahere Cor — your grip closes around §c" + target.m_7755_().getString() + "§4's heart... §8(" + secs + "s) ✧"));
        // Only player targets are warned and told they can break free with motus; mobs get no
        // message.
        if (target instanceof ServerPlayer victim) {
            victim.m_213846_(Component.m_237113_(
                    "§4§l❤ " + player.m_7755_().getString() + " is tearing at your heart! §r§cCast §emotus §cto break their grip! §8(" + secs + "s) ✧"));
        }
    }

    /**
     * 🌀 Heart Rip bounce: the victim keeps their heart,
     * the caster is flung away and slowed.
     */
    private static void applyMotusBacklash(ServerPlayer caster, ServerPlayer victim) {
        // Knocks the caster away from the victim and plays a burst at the victim's chest.
        ServerLevel level = caster.m_284548_();
        // Chest point at 70% of the victim's height, used for the particle burst.
        Vec3 chest = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.7, 0);

        // Horizontal direction from victim to caster; the caster is pushed 1.6 along it plus 0.5
        // up and given a 60-tick effect.
        Vec3 away = caster.m_20182_().m_82546_(victim.m_20182_()).m_82541_();
        caster.m_5997_(away.f_82479_ * 1.6, 0.5, away.f_82481_ * 1.6);
        caster.f_19864_ = true;
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));

        level.m_8767_(ParticleTypes.f_123796_,
                chest.f_82479_, chest.f_82480_, chest.f_82481_, 25, 0.4, 0.4, 0.4, 0.08);
        level.m_5594_(null, victim.m_20183_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 1.4f, 0.6f);

        victim.m_213846_(Component.m_237113_(
                "§b➡ Your Motus shatters " + caster.m_7755_().getString() + "'s grip on your heart! ✧"));
        caster.m_213846_(Component.m_237113_(
                "§c❤ Extrahere Cor — " + victim.m_7755_().getString() + "'s Motus tears your grasp away! ✧"));
    }

    /**
     * Cancels any heart rips targeting victim. Fires the bounce back at each caster.
     * @return true if any rips were cancelled, false if none (lets caller report it)
     */
    private static boolean cancelHeartRipsOn(ServerPlayer victim) {
        // Nothing to scan; returning false lets markMotusWard grant the ward.
        if (activeHeartRips.isEmpty()) return false;
        // Casters are looked up through the victim's server reference, so without it no channel is
        // touched.
        if (victim.m_20194_() == null) return false;
        boolean cancelled = false;
        var it = activeHeartRips.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (!entry.getValue().targetUUID.equals(victim.m_20148_())) continue;
            // Removing through the iterator avoids a ConcurrentModificationException while
            // scanning the same map.
            it.remove();
            cancelled = true;
            // The caster is resolved by UUID among online players; an offline caster's channel is
            // still removed but no backlash is applied.
            ServerPlayer caster = victim.m_20194_().m_6846_()
                    .m_11259_(entry.getKey());
            if (caster != null) applyMotusBacklash(caster, victim);
        }
        return cancelled;
    }

    // ─── Heart Rip (Extrahere Cor) channel tick ───────────────────────────────
    private static void tickHeartRipChannel(ServerPlayer caster, long now) {
        UUID casterId = caster.m_20148_();
        HeartRipChannel ch = activeHeartRips.get(casterId);
        if (ch == null) return;

        // Drop a channel that is more than 40 ticks past its end
        if (now - ch.endTick > 40L) { activeHeartRips.remove(casterId); return; }

        // If caster died during channel — cancelled
        if (!caster.m_6084_()) {
            activeHeartRips.remove(casterId);
            return;
        }

        ServerLevel level = caster.m_284548_();
        // The target is looked up by UUID in the caster's level, so a target in another dimension
        // counts as gone.
        Entity found = level.m_8791_(ch.targetUUID);
        LivingEntity target = (found instanceof LivingEntity le) ? le : null;

        // If target died or left range (24 blocks), cancel
        if (target == null || !target.m_6084_() || target.m_20280_(caster) > 24 * 24) {
            activeHeartRips.remove(casterId);
            refundHeartRipMagic(caster);
            caster.m_213846_(Component.m_237113_(
                "§7Extrahere Cor — your target slips beyond your grasp. §8(Magic refunded.) ✧"));
            return;
        }

        // Must still be a witch to maintain the channel
        if (!isWitch(caster) || isSilenced(caster) || isInsideAnyTotem(caster)) {
            activeHeartRips.remove(casterId);
            // No magic refund, and the target is released
            caster.m_213846_(Component.m_237113_(
                "§c❤ Extrahere Cor — your concentration shatters and the grip is lost. ✧"));
            // Notify target that the grip has loosened
            if (target instanceof ServerPlayer sp)
                sp.m_213846_(Component.m_237113_("§a✦ The grip on your heart loosens and fades. ✧"));
            return;
        }

        // ── Channel is ongoing ──
        long elapsed = now - ch.startTick;
        // Fraction of the channel completed, clamped to 1. Example: 50 of 100 ticks gives 0.5.
        double progress = Math.min(1.0, (double) elapsed / (ch.endTick - ch.startTick));

        // Particle beam visual
        Vec3 from = target.m_20182_().m_82520_(0, target.m_20206_() * 0.7, 0);
        Vec3 to   = caster.m_146892_().m_82492_(0, 0.4, 0);
        // Every 4 ticks a beam from the target's chest to just below the caster's eye gets 4 +
        // progress × 8 points; at 0.5 that is 8 segments.
        if (elapsed % 4 == 0) {
            int points = 4 + (int)(progress * 8);
            for (int i = 0; i <= points; i++) {
                Vec3 p = from.m_165921_(to, (double) i / points);
                level.m_8767_(ParticleTypes.f_123784_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0);
            }
        }

        // Sound tension
        if (elapsed % 20 == 0) {
            float pitch = (float)(0.6 + progress * 0.6);
            level.m_5594_(null, target.m_20183_(),
                SoundEvents.f_215762_, SoundSource.PLAYERS, 1.2f, pitch);
            // Rounded up, so at the start 100 ticks shows 5 seconds and after 20 ticks 80 shows 4.
            int secsLeft = (int) Math.ceil((ch.endTick - now) / 20.0);
            // Action bar to target warning them they're being killed
            if (target instanceof ServerPlayer sp)
                sp.m_5661_(Component.m_237113_(
                    "§4❤ Your heart is being torn — cast §emotus §4to break free! §8(" + secsLeft + "s)"), true);
            // Action bar to caster
            caster.m_5661_(Component.m_237113_(
                "§4❤ Tearing out " + target.m_7755_().getString() + "'s heart... §8(" + secsLeft + "s)"), true);
        }

        // Channel complete — rip the heart!
        if (now >= ch.endTick) {
            activeHeartRips.remove(casterId);
            finishHeartRip(caster, target);
        }
    }

    /**
     * Resolves the channel: immune vampires and survivors get a refund; otherwise the target is
     * killed and the caster receives a heart item.
     */
    private static void finishHeartRip(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        Vec3 from = target.m_20182_().m_82520_(0, target.m_20206_() * 0.7, 0);
        Vec3 to   = player.m_146892_().m_82492_(0, 0.4, 0);
        String victimName = target.m_7755_().getString();

        // ── Immunity — original or tribrid vampires cannot have their hearts extracted ──
        boolean vampirePlayer = (target instanceof ServerPlayer spImm)
            && VampirePassiveSystem.isVampire(spImm);
        if (vampirePlayer && VampirePassiveSystem.isOriginalOrTribrid((ServerPlayer) target)) {
            refundHeartRipMagic(player);
            level.m_8767_(ParticleTypes.f_123808_, from.f_82479_, from.f_82480_, from.f_82481_, 20, 0.3, 0.3, 0.3, 0.1);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.4f, 0.5f);
            ((ServerPlayer) target).m_213846_(Component.m_237113_(
                "§5✦ " + player.m_7755_().getString() + " tried to tear out your heart — your ancient blood refuses. ✧"));
            player.m_213846_(Component.m_237113_(
                "§7Extrahere Cor — " + victimName + "'s heart is too ancient to be torn. §8(Magic refunded.) ✧"));
            return;
        }

        // Create the heart item before killing
        ItemStack heart = HeartItem.createFor(target, player);

        // ── Vampire curse — incinerate before killing ──
        if (vampirePlayer) {
            // Player vampires are incinerated before the killing damage is applied.
            VampirePassiveSystem.incinerateByHeartRip((ServerPlayer) target);
        }

        // Kill the victim
        if (!target.m_21224_()) target.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);

        // Guard: if the victim survived, refund the spell and bail
        if (!target.m_21224_()) {
            refundHeartRipMagic(player);
            player.m_213846_(Component.m_237113_(
                "§7Extrahere Cor — " + victimName + "'s heart will not be torn. §8(Magic refunded.) ✧"));
            return;
        }

        // Spectacular particle burst
        for (int i = 0; i <= 12; i++) {
            Vec3 p = from.m_165921_(to, i / 12.0);
            level.m_8767_(ParticleTypes.f_123784_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05, 0.05, 0.05, 0);
        }
        level.m_8767_(ParticleTypes.f_123798_, from.f_82479_, from.f_82480_, from.f_82481_, 15, 0.3, 0.3, 0.3, 0.1);
        spawnDarkMagicParticles(level, from.f_82479_, from.f_82480_, from.f_82481_, 20);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 1.6f, 0.6f);

        // Give heart to caster
        if (!heart.m_41619_()) {
            if (!player.m_150109_().m_36054_(heart)) {
                player.m_36176_(heart, false);
            }
        }

        if (target instanceof ServerPlayer sp)
            sp.m_213846_(Component.m_237113_("§4❤ Your heart was torn from your chest by " + player.m_7755_().getString() + "! ✧"));
        player.m_213846_(Component.m_237113_("§4❤ Extrahere Cor — you rip the heart from §c" + victimName + "§4's chest! ✧"));
    }

    // ─── Refund helper for Heart Rip ────
    private static void refundHeartRipMagic(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars = player.getCapability(
            VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        double cap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100.0;
        // Return 10,000 magic — full restore, capped at max
        vars.magic_bar = Math.min(vars.magic_bar + 10000.0, cap);
        vars.syncPlayerVariables(player);
    }

    // ═══════════════════════════════════════════════════════════════
    // FOCUS
    // ═══════════════════════════════════════════════════════════════

    /** Toggle focus on or off for a witch. */
    private static void toggleFocus(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!isWitch(player)) {
            player.m_213846_(Component.m_237113_("§4You have no witch lineage. ✧"));
            return;
        }
        // A totem blocks both turning focus on and turning it off through this path; onPlayerTick
        // ends focus inside a totem anyway.
        if (isInsideAnyTotem(player)) {
            player.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem suppresses your focus — you cannot channel magic here. ✧"));
            return;
        }
        boolean focusCurrentlyOn = focusActiveTick.containsKey(id);
        if (focusCurrentlyOn) {
            // Turn off
            long ticksActive = player.m_284548_().m_46467_() - focusActiveTick.get(id);
            int secsActive = (int)(ticksActive / 20L);
            focusActiveTick.remove(id);
            focusLastWarnIndex.remove(id);
            focusLastWeakTick.remove(id);
            setChargeState(id, false);
            // Remove lingering weakness they may have gotten
            player.m_21195_(MobEffects.f_19613_);
            player.m_213846_(Component.m_237113_(
                "§7✦ Focus released. §8(Was active " + secsActive + "s — melee penalty cleared.) ✧"));
        } else {
            // Turn on
            focusActiveTick.put(id, player.m_284548_().m_46467_());
            // -1 means no tier has been warned yet, so reaching the first tier at 5 seconds sends
            // a message.
            focusLastWarnIndex.put(id, -1);
            setChargeState(id, true);
            // Counts as a spell cast
            setLastCast(id, "focus");
            player.m_213846_(Component.m_237113_(
                "§d🔮 Focus ON — §7magic regenerates rapidly. §8Melee damage will weaken over time. ✧"));
            player.m_213846_(Component.m_237113_(
                "§8Cast 'focus' again to turn it off."));
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // PHASMATOS SPELLS
    // ═══════════════════════════════════════════════════════════════

    /** Grand AoE ice. No target needed. ─── */
    private static void castPhasmatosFreeze(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_freeze", 20)) return;
        if (!consumeMagic(player, 45)) { cooldowns.get(player.m_20148_()).remove("phasmatos_freeze"); return; }
        setLastCast(player.m_20148_(), "phasmatos_freeze");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player); playFrostCast(player);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144203_, SoundSource.PLAYERS, 1.2f, 0.5f);
        // Massive snowfield, 32 blocks across
        for (int i = 0; i < 80; i++) {
            // Offsets are uniform in −16 to +16 on both horizontal axes and 0 to 3 upward,
            // scattering 80 flakes over the 32-block square.
            double ox = (player.m_217043_().m_188500_() - 0.5) * 32.0;
            double oy = player.m_217043_().m_188500_() * 3.0;
            double oz = (player.m_217043_().m_188500_() - 0.5) * 32.0;
            level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz, 1, 0, 0, 0, 0.01);
        }
        int count = 0;
        // Blizzard visual radius:16
        startIceBurst(player, 16.0, true);
        // Every living entity in the box except the caster is stopped, given two effects and 4
        // damage; count includes all of them.
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(16.0))) {
            if (t == player) continue;
            t.m_20334_(0, 0, 0);
            // Freeze effects
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 5));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 2));
            t.m_6469_(player.m_269291_().m_269425_(), 4.0f);
            // Ice block visual for first 16
            if (++count <= 16) startIceWrap(player, t, 200, true);
        }
        player.m_213846_(Component.m_237113_(
            "§b❄❄ §3Phasmatos Glacies §b— a furious blizzard envelops §e" + count + " §bentities! ✧"));
    }

    /** AoE agony. ─── */
    private static void castPhasmatosPain(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_pain", 25)) return;
        if (!consumeMagic(player, 50)) { cooldowns.get(player.m_20148_()).remove("phasmatos_pain"); return; }
        setLastCast(player.m_20148_(), "phasmatos_pain");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.5f, 0.3f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(14.0))) {
            if (t == player) continue;
            // 10s effects
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 3));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
            // 5s effect
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
            spawnMagicWispParticles(level, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 15);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§5✧✧ §dPhasmatos Tribum §5— mass agony strikes §e" + count + " §5entities! ✧"));
    }

    /** Fire ring around a target or the caster. ─── */
    private static void castPhasmatosIgnite(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_ignite", 45)) return;
        if (!consumeMagic(player, 55)) { cooldowns.get(player.m_20148_()).remove("phasmatos_ignite"); return; }
        setLastCast(player.m_20148_(), "phasmatos_ignite");
        ServerLevel level = player.m_284548_();
        playWitchAura(player); playFireCast(player);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.3f, 0.5f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 1.0f, 0.7f);
        // Determine target or fall back to the player's position
        LivingEntity target = getTarget(player, 16.0);
        Vec3 ringCenter = target != null ? target.m_20182_() : player.m_20182_();
        UUID targetUUID = target != null ? target.m_20148_() : null;
        // Long lasting ring — 15 seconds (300 ticks)
        long expiryTick = level.m_46467_() + 300L;
        // Replaces any earlier ring of this caster; tickFireRings enforces the wall for 300 ticks.
        activeFireRings.put(player.m_20148_(), new FireRingEntry(ringCenter, 4.0, expiryTick, targetUUID));
        // The visual entity gets the same radius and lifetime, and any previous visual of this
        // caster is discarded.
        startFireRing(player, ringCenter, 4.0, 300L);
        // Fire ring visual (4-block radius)
        spawnFireRingParticles(level, ringCenter, 4.0);
        spawnFireRingParticles(level, ringCenter, 4.0);
        level.m_8767_(ParticleTypes.f_123756_, ringCenter.f_82479_, ringCenter.f_82480_ + 0.2, ringCenter.f_82481_,
            20, 2.0, 0.1, 2.0, 0.1);
        // Ignite entities currently in the ring
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                new AABB(ringCenter.f_82479_ - 4, ringCenter.f_82480_ - 1, ringCenter.f_82481_ - 4,
                         ringCenter.f_82479_ + 4, ringCenter.f_82480_ + 3, ringCenter.f_82481_ + 4))) {
            // The caster is never ignited, even when standing inside their own ring.
            if (e instanceof ServerPlayer sp && sp.m_20148_().equals(player.m_20148_())) continue;
            double dx = e.m_20185_() - ringCenter.f_82479_, dz = e.m_20189_() - ringCenter.f_82481_;
            // The box reaches 4 blocks on each axis, but its corners are about 5.66 away; the
            // 5-block horizontal test trims them.
            if (Math.sqrt(dx*dx+dz*dz) <= 5) e.m_20254_(3);
        }

        String targetDesc = target != null ? "§7centred on §e" + target.m_7755_().getString() : "§7around you";
        player.m_213846_(Component.m_237113_(
            "§c🔥🔥 §4Phasmatos Incendia §c— a ring of unbreakable fire erupts " + targetDesc + "§c! ✧"));
        player.m_213846_(Component.m_237113_(
            "§8The barrier will burn for §e15 seconds§8. No entity may pass through the flames."));
    }

    /** Mass AoE sleep. ─── */
    private static void castPhasmatosSleep(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_sleep", 30)) return;
        if (!consumeMagic(player, 48)) { cooldowns.get(player.m_20148_()).remove("phasmatos_sleep"); return; }
        setLastCast(player.m_20148_(), "phasmatos_sleep");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 50, 1.0, 0.5, 1.0, 0.01);
        level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 30, 0.8, 0.4, 0.8, 0.01);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11950_, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.8f, 0.5f);
        int count = 0;
        // Grand — affects all within 12 blocks
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(12.0))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 500, 6));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 400, 0));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 200, 0));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 3));
            level.m_8767_(ParticleTypes.f_123796_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.3, 0.3, 0.3, 0.01);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§e💤💤 §6Phasmatos Somnum §e— §e" + count + " §ecreatures fall into deep magical slumber! ✧"));
    }

    /** Grand AoE Silence — players in range are silenced for 40s. ─── */
    private static void castPhasmatosSilence(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_silence", 60)) return;
        if (!consumeMagic(player, 65)) { cooldowns.get(player.m_20148_()).remove("phasmatos_silence"); return; }
        setLastCast(player.m_20148_(), "phasmatos_silence");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        // 800 ticks, 40 seconds; every victim of this cast shares the same expiry tick.
        long expiryTick = level.m_46467_() + 800L; // 40 seconds
        // ── Visuals & Sound ──────────────────────────────────────────────────────
        level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60, 1.5, 1.0, 1.5, 0.06);
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 80, 2.0, 0.8, 2.0, 0.03);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2f, 0.3f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.2f, 0.3f);
        // ── Effect all living entities (20-block radius) ────────────────────────
        List<LivingEntity> victims = level.m_6443_(
            LivingEntity.class,
            player.m_20191_().m_82400_(20.0),
            e -> e != player
        );
        int playerVictims = 0, mobVictims = 0;
        for (LivingEntity victim : victims) {
            // Universal effects for 40 seconds
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 800, 2));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 800, 1));
            // Particle burst on affected entity
            level.m_8767_(ParticleTypes.f_123762_, victim.m_20185_(), victim.m_20186_() + 1, victim.m_20189_(),
                20, 0.4, 0.6, 0.4, 0.03);
            // Only players are recorded as silenced; mobs receive just the two effects.
            if (victim instanceof ServerPlayer sp) {
                UUID vid = sp.m_20148_();
                // Wipe magic bar to 0 and remember the previous amount
                VampireModVariables.PlayerVariables vv =
                    sp.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                double sv = 0;
                if (vv != null) {
                    sv = vv.magic_bar;
                    vv.magic_bar = 0;
                    vv.syncPlayerVariables(sp);
                }
                // A repeat silence renews the expiry but keeps the magic saved by the first one.
                silencedUntilTick.put(vid, expiryTick);
                silenceSavedMagic.putIfAbsent(vid, sv);
                sp.m_213846_(Component.m_237113_(
                    "§c🔇🔇 Grand Silence! §7You cannot cast spells for §e40 seconds§7. ✧"));
                playerVictims++;
            } else {
                mobVictims++;
            }
        }
        player.m_213846_(Component.m_237113_(
            "§5🔇🔇 §dPhasmatos Silence §5— Grand Silence! ✧"));
        player.m_213846_(Component.m_237113_(
            "§d" + playerVictims + " §5players and §d" + mobVictims + " §5mobs silenced for §d40 seconds§5!"));
    }

    /**
     * Radial mass push with the same ward behaviour as the basic push: markMotusWard runs before
     * any entity is moved.
     */
    private static void castPhasmatosPush(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_push", 15)) return;
        if (!consumeMagic(player, 38)) { cooldowns.get(player.m_20148_()).remove("phasmatos_push"); return; }
        setLastCast(player.m_20148_(), "phasmatos_push");
        markMotusWard(player);
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123813_,
            pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 3, 0, 0, 0, 0);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1f, 1.2f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(12))) {
            if (t == player) continue;
            // Direction from the caster's position at cast time outward; push 2.8 horizontally and
            // 0.7 up.
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            t.m_5997_(dir.f_82479_ * 2.8, 0.7, dir.f_82481_ * 2.8);
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§b➡➡ §3Phasmatos Motus §b— a telekinetic surge launches §e"
            + count + " §bentities! ✧"));
    }

    /**
     * Draws every entity within a box grown by 14 toward the caster, 2.2 horizontally and 0.5 up,
     * and applies a 100-tick effect.
     */
    private static void castPhasmatosPull(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_pull", 18)) return;
        if (!consumeMagic(player, 42)) { cooldowns.get(player.m_20148_()).remove("phasmatos_pull"); return; }
        setLastCast(player.m_20148_(), "phasmatos_pull");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123789_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1, 1, 1, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11857_,
            SoundSource.PLAYERS, 1.2f, 0.5f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(14))) {
            if (t == player) continue;
            Vec3 dir = pos.m_82546_(t.m_20182_()).m_82541_();
            t.m_5997_(dir.f_82479_ * 2.2, 0.5, dir.f_82481_ * 2.2);
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4));
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§3⬅⬅ §bPhasmatos Pullum §3— gravity well! §e"
            + count + " §3entities dragged inward! ✧"));
    }

    /**
     * Launches everything within a box grown by 16 outward by 2.0 and upward by 1.8, far more lift
     * than the basic shockwave.
     */
    private static void castPhasmatosShockwave(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_shockwave", 25)) return;
        if (!consumeMagic(player, 55)) { cooldowns.get(player.m_20148_()).remove("phasmatos_shockwave"); return; }
        setLastCast(player.m_20148_(), "phasmatos_shockwave");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playShockwaveCast(player);
        level.m_8767_(ParticleTypes.f_123813_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 5, 0.5, 0, 0.5, 0.1);
        level.m_8767_(ParticleTypes.f_123796_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 50, 2, 0.3, 2, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1.2f, 0.7f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 0.8f, 0.6f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(16))) {
            if (t == player) continue;
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            t.m_5997_(dir.f_82479_ * 2.0, 1.8, dir.f_82481_ * 2.0);
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§6\uD83D\uDCA8\uD83D\uDCA8 §ePhasmatos Aeris §6— a tempest hurls §e"
            + count + " §6entities into the sky! ✧"));
    }

    /**
     * Four effects on the caster for up to 400 ticks; other players within a box grown by 8 get
     * two shorter effects and a message.
     */
    private static void castPhasmatosShield(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_shield", 40)) return;
        if (!consumeMagic(player, 60)) { cooldowns.get(player.m_20148_()).remove("phasmatos_shield"); return; }
        setLastCast(player.m_20148_(), "phasmatos_shield");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playShieldCast(player);
        level.m_8767_(ParticleTypes.f_123810_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60, 1, 1, 1, 0.04);
        level.m_8767_(ParticleTypes.f_123809_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 0.8, 0.8, 0.8, 0.06);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_,
            SoundSource.PLAYERS, 1.5f, 0.6f);
        // Grant full protection to self
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 400, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        // Shield nearby players too
        int allies = 0;
        for (ServerPlayer ally : level.m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(8), p -> p != player)) {
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 1));
            ally.m_213846_(Component.m_237113_("§a🛡 The Iron Ward shelters you too! ✧"));
            allies++;
        }
        player.m_213846_(Component.m_237113_(
            "§a🛡🛡 §2Phasmatos Manet §a— Iron Ward! Maximum protection granted! ✧"));
        // The ally line is sent only when at least one ally was shielded.
        if (allies > 0) player.m_213846_(Component.m_237113_(
            "§7§8§e" + allies + " §7nearby allies are also shielded. ✧"));
    }

    /**
     * Stops every entity within a box grown by 10 and applies a 300-tick effect at amplifier 10.
     */
    private static void castPhasmatosBind(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_bind", 20)) return;
        if (!consumeMagic(player, 45)) { cooldowns.get(player.m_20148_()).remove("phasmatos_bind"); return; }
        setLastCast(player.m_20148_(), "phasmatos_bind");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123809_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 50, 1.2, 0.5, 1.2, 0.06);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
            SoundSource.PLAYERS, 1.2f, 0.5f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(10))) {
            if (t == player) continue;
            t.m_20334_(0, 0, 0);
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 10));
            level.m_8767_(ParticleTypes.f_123809_,
                t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 15, 0.3, 0.5, 0.3, 0.04);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§d⛓⛓ §5Phasmatos Exspiravit §d— §e" + count
            + " §dentities are bound in magical chains! ✧"));
    }

    // ── ROOT: Phasmatos Root ─────────────────────────────────────────────────
    // immobilize + vine wrap on single target
    private static void castPhasmatosRoot(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_root", 20)) return;
        if (!consumeMagic(player, 40)) { cooldowns.get(player.m_20148_()).remove("phasmatos_root"); return; }
        setLastCast(player.m_20148_(), "phasmatos_root");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        // Vine particles around the caster
        level.m_8767_(ParticleTypes.f_175833_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 0.8, 0.5, 0.8, 0.02);
        level.m_8767_(ParticleTypes.f_123749_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, 0.5, 0.2, 0.5, 0.02);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
            SoundSource.PLAYERS, 1f, 0.7f);
        LivingEntity t = getTarget(player, 14);
        if (t != null) {
            t.m_20334_(0, 0, 0);
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 10));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 3));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 1));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 400, 128));
            // Grand vine wrap on top
            startVineWrap(player, t, 400, true);
            player.m_213846_(Component.m_237113_(
                "§2\uD83C\uDF3F\uD83C\uDF3F §aPhasmatos Root §2— a vine prison envelops "
                + t.m_7755_().getString() + "§2! ✧"));
        }
    }

    // ── CORRUPT: Phasmatos Tenebris ──────────────────────────────────────────
    // weaken + plague curse on target and nearby entities
    private static void castPhasmatosCorrupt(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_corrupt", 30)) return;
        if (!consumeMagic(player, 60)) { cooldowns.get(player.m_20148_()).remove("phasmatos_corrupt"); return; }
        setLastCast(player.m_20148_(), "phasmatos_corrupt");
        ServerLevel level = player.m_284548_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Infest primary target
        LivingEntity primary = getTarget(player, 14);
        if (primary == null) {
            player.m_213846_(Component.m_237113_("§4No target found for the plague. ✧"));
            return;
        }
        infestWithPlague(primary, player, level);
        int spread = 0;
        // Spread reaches entities within a box grown by 8 around the primary, not around the
        // caster; the caster and primary are excluded from the count.
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                primary.m_20191_().m_82400_(8))) {
            if (t == primary || t == player) continue;
            infestWithPlague(t, player, level);
            spread++;
        }
        player.m_213846_(Component.m_237113_(
            "§4☠☠ §cPhasmatos Tenebris §4— plague erupts from "
            + primary.m_7755_().getString() + "§4, spreading to §e"
            + spread + " §4nearby! ✧"));
    }

    /**
     * Three effects and 4 damage through the caster's damage source, plus dark particles at
     * mid-body.
     */
    private static void infestWithPlague(LivingEntity target, ServerPlayer caster, ServerLevel level) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 300, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1));
        target.m_6469_(caster.m_269291_().m_269425_(), 4f);
        spawnDarkMagicParticles(level, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(), 10);
    }

    // ── DRAIN: Phasmatos Sanguinem ───────────────────────────────────────────
    // steal health from all nearby, heal caster
    private static void castPhasmatosDrain(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_drain", 22)) return;
        if (!consumeMagic(player, 50)) { cooldowns.get(player.m_20148_()).remove("phasmatos_drain"); return; }
        setLastCast(player.m_20148_(), "phasmatos_drain");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Blood siphon particles
        level.m_8767_(ParticleTypes.f_123784_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1.0, 0.8, 1.0, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 0.6f, 0.4f);
        float totalHeal = 0f;
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(10))) {
            if (t == player) continue;
            t.m_6469_(player.m_269291_().m_269425_(), 8f);
            totalHeal += 4f;
            level.m_8767_(ParticleTypes.f_123784_,
                t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.3, 0.5, 0.3, 0.04);
            count++;
        }
        if (count > 0) {
            player.m_5634_(totalHeal);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
        }
        player.m_213846_(Component.m_237113_(
            "§d\uD83E\uDE78\uD83E\uDE78 §5Phasmatos Sanguinem §d— life siphon! Drained §e"
            + count + " §dentities for §a" + totalHeal + "♥§d total healing! ✧"));
    }

    // ── BLAST: Phasmatos Mortem ──────────────────────────────────────────────
    // massive damage burst in wide radius
    private static void castPhasmatosBlast(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_blast", 35)) return;
        if (!consumeMagic(player, 70)) { cooldowns.get(player.m_20148_()).remove("phasmatos_blast"); return; }
        setLastCast(player.m_20148_(), "phasmatos_blast");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Shockwave
        level.m_8767_(ParticleTypes.f_123813_,
            pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 1, 0.5, 1, 0.3);
        spawnDarkMagicParticles(level, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60);
        level.m_8767_(ParticleTypes.f_123762_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 80, 2, 1, 2, 0.06);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1.5f, 0.5f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 1.2f, 0.3f);

        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(14))) {
            if (t == player) continue;
            t.m_6469_(player.m_269291_().m_269425_(), 20f);
            Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
            t.m_5997_(dir.f_82479_ * 1.5, 0.6, dir.f_82481_ * 1.5);
            t.f_19864_ = true;
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§c\uD83D\uDCAB\uD83D\uDCAB §4Phasmatos Mortem §c— Death Nova! §e"
            + count + " §centities struck for §c20 damage§c! ✧"));
    }

    // ── HEAL: Phasmatos Heal ─────────────────────────────────────────────────
    // heal self and nearby allies + brief regen
    private static void castPhasmatosHeal(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_heal", 30)) return;
        if (!consumeMagic(player, 55)) { cooldowns.get(player.m_20148_()).remove("phasmatos_heal"); return; }
        setLastCast(player.m_20148_(), "phasmatos_heal");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        playHealCast(player);
        level.m_8767_(ParticleTypes.f_123750_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 30, 1.2, 0.8, 1.2, 0.04);
        level.m_8767_(ParticleTypes.f_123810_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1, 0.8, 1, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
            SoundSource.PLAYERS, 1f, 1.2f);
        // Heal self
        player.m_5634_(20f);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 300, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 300, 1));
        // Heal + regen nearby allies
        int allies = 0;
        for (ServerPlayer ally : level.m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(10), p -> p != player)) {
            ally.m_5634_(12f);
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
            level.m_8767_(ParticleTypes.f_123750_,
                ally.m_20185_(), ally.m_20186_() + 1, ally.m_20189_(), 8, 0.4, 0.4, 0.4, 0.02);
            ally.m_213846_(Component.m_237113_("§a✨ A mending aura washes over you! ✧"));
            allies++;
        }
        player.m_213846_(Component.m_237113_(
            "§a✨✨ §2Phasmatos Heal §a— Mending Aura! You and §e" + allies
            + " §anearby allies are restored! ✧"));
    }

    /**
     * Teleports 40 blocks along the look vector from the eye, with the same floor clamp as blink
     * but no witch-level gate.
     */
    private static void castPhasmatosBlink(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_blink", 18)) return;
        if (!consumeMagic(player, 60)) { cooldowns.get(player.m_20148_()).remove("phasmatos_blink"); return; }
        setLastCast(player.m_20148_(), "phasmatos_blink");
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_();
        playWitchAura(player);
        playDarkMagicCast(player);
        // Particles at departure
        spawnDarkMagicParticles(level, origin.f_82479_, origin.f_82480_ + 1, origin.f_82481_, 25);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
            SoundSource.PLAYERS, 1.2f, 0.5f);
        // Teleport 40 blocks along the look direction
        Vec3 look = player.m_20154_().m_82541_();
        // No collision check: the destination can be inside blocks.
        Vec3 dest = player.m_146892_().m_82549_(look.m_82490_(40));
        // Clamp Y to not go below world
        dest = new Vec3(dest.f_82479_,
            Math.max(dest.f_82480_, level.m_141937_() + 1),
            dest.f_82481_);
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        // Particles at arrival
        spawnDarkMagicParticles(level, dest.f_82479_, dest.f_82480_, dest.f_82481_, 30);
        level.m_8767_(ParticleTypes.f_123789_,
            dest.f_82479_, dest.f_82480_, dest.f_82481_, 20, 0.4, 0.4, 0.4, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
            SoundSource.PLAYERS, 1.2f, 0.7f);
        player.m_213846_(Component.m_237113_(
            "§5\uD83D\uDF02\uD83D\uDF02 §dPhasmatos Transire §5— Far Blink! Across the veil in an instant! ✧"));
    }

    /**
     * Two effects on everything within a box grown by 12, the first at amplifier 4 for 400 ticks.
     */
    private static void castPhasmatosWeaken(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_weaken", 20)) return;
        if (!consumeMagic(player, 42)) { cooldowns.get(player.m_20148_()).remove("phasmatos_weaken"); return; }
        setLastCast(player.m_20148_(), "phasmatos_weaken");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123762_,
            pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1, 0.5, 1, 0.03);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
            SoundSource.PLAYERS, 0.7f, 0.4f);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(12))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 4));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 200, 3));
            level.m_8767_(ParticleTypes.f_123762_,
                t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.2, 0.4, 0.2, 0.02);
            count++;
        }
        player.m_213846_(Component.m_237113_(
            "§8⬇⬇ §7Phasmatos Weaken §8— §e" + count
            + " §8entities sapped of all strength! ✧"));
    }

    /**
     * Applies two 300-tick effects to everything within a box grown by 12 and a separate 300-tick
     * effect to the caster.
     */
    private static void castPhasmatosSlow(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_slow", 18)) return;
        if (!consumeMagic(player, 40)) { cooldowns.get(player.m_20148_()).remove("phasmatos_slow"); return; }
        setLastCast(player.m_20148_(), "phasmatos_slow");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 50, 1.2, 0.5, 1.2, 0.01);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30, 1.0, 0.3, 1.0, 0.01);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144203_, SoundSource.PLAYERS, 1.0F, 0.6F);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(12.0))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 6));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 300, 128));
            level.m_8767_(ParticleTypes.f_175821_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), 8, 0.2, 0.3, 0.2, 0.01);
            count++;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 300, 1));
        player.m_213846_(Component.m_237113_("§b\uD83D\uDC0C\uD83D\uDC0C §3Phasmatos Slow §b— Time Crawl! §e" + count + " §bentities frozen in place while you move freely! \u2727"));
    }

    /**
     * Two effects on everything within a box grown by 12; players additionally receive a third
     * effect for 200 ticks.
     */
    private static void castPhasmatosBlind(ServerPlayer player) {
        if (onCooldown(player, "phasmatos_blind", 18)) return;
        if (!consumeMagic(player, 38)) { cooldowns.get(player.m_20148_()).remove("phasmatos_blind"); return; }
        setLastCast(player.m_20148_(), "phasmatos_blind");
        ServerLevel level = player.m_284548_();
        Vec3 pos = player.m_20182_();
        playWitchAura(player);
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 50, 1.0, 0.5, 1.0, 0.04);
        spawnMagicWispParticles(level, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.5F);
        int count = 0;
        for (LivingEntity t : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(12.0))) {
            if (t == player) continue;
            t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 300, 1));
            t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
            if (t instanceof ServerPlayer sp) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0));
            }
            level.m_8767_(ParticleTypes.f_123762_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), 12, 0.2, 0.4, 0.2, 0.03);
            count++;
        }
        player.m_213846_(Component.m_237113_("§7\uD83D\uDC41\uD83D\uDC41 §8Phasmatos Blind §7— Mind Sever! §e" + count + " §7entities have their senses shattered! \u2727"));
    }

    /**
     * Picks the living entity whose eye lies closest to the caster's look direction, needing a dot
     * product above 0.95, about 18 degrees off the crosshair. The search box is the caster's box
     * grown by range, so distance is not checked beyond that, nor is line of sight.
     */
    private static LivingEntity getTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        // Starting at 0.95 means nothing looser qualifies. Example: an entity 10 blocks ahead and
        // 3 to the side gives 10 / √109 ≈ 0.958 and can be chosen.
        double bestDot = 0.95;
        for (Entity e : player.m_284548_().m_45933_(player, player.m_20191_().m_82400_(range))) {
            if (e instanceof LivingEntity living && e != player) {
                double dot = look.m_82526_(living.m_146892_().m_82546_(eye).m_82541_());
                if (dot > bestDot) { bestDot = dot; best = living; }
            }
        }
        return best;
    }

    /**
     * Consumes shared witch magic for every spell cast. Only witches may cast:
     * a player without the witch lineage is locked out and their magic is
     * reset to 0.
     */
    static boolean consumeMagic(ServerPlayer player, double amount) {
        VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return false;
        if (!isWitch(player)) {
            vars.magic_bar = 0;
            vars.syncPlayerVariables(player);
            player.m_213846_(Component.m_237113_("§4You have no witch lineage. \u2727"));
            return false;
        }
        if (isSilenced(player)) {
            player.m_213846_(Component.m_237113_("§c\uD83D\uDD07 You are silenced — you cannot cast spells! \u2727"));
            return false;
        }
        // The Moroccan Totem does not let a player inside cast magic
        if (isInsideAnyTotem(player)) {
            player.m_213846_(Component.m_237113_("§8\u2726 The Moroccan Totem smothers your magic. You cannot cast here. \u2727"));
            return false;
        }
        // Fractional amounts are allowed; the bar must hold at least the full amount.
        if (vars.magic_bar < amount) {
            player.m_213846_(Component.m_237113_("§cNot enough magic. \u2727"));
            return false;
        }
        vars.magic_bar -= amount;
        vars.syncPlayerVariables(player);
        // amount is a double, so the message prints it with a decimal, for example 20.0.
        player.m_213846_(Component.m_237113_("§d\u2726 Magic Used: §5" + amount + " \u2727 §dRemaining: §5" + (int) vars.magic_bar + " \u2727"));
        return true;
    }

    /**
     * Shared opening effect for nearly every cast: wisps at chest height and a sound at the
     * caster.
     */
    private static void playWitchAura(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        spawnMagicWispParticles(lv, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Fire-themed particles and sound at the caster.
     */
    private static void playFireCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.02);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    /**
     * Frost-themed particles and sound at the caster.
     */
    private static void playFrostCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.01);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    /**
     * Dark particles through spawnDarkMagicParticles plus a low sound.
     */
    private static void playDarkMagicCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        spawnDarkMagicParticles(lv, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.6F, 0.6F);
    }

    /**
     * Shield-themed particles and sound.
     */
    private static void playShieldCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25, 0.6, 0.6, 0.6, 0.02);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 0.9F);
    }

    /**
     * Heal-themed particles and sound.
     */
    private static void playHealCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123750_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 10, 0.4, 0.4, 0.4, 0.01);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.3F);
    }

    /**
     * One central particle plus a ring of 20 at waist height, with a sound.
     */
    private static void playShockwaveCast(ServerPlayer p) {
        Vec3 pos = p.m_20182_();
        ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        lv.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 20, 0.8, 0.2, 0.8, 0.02);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    /** Uses custom darkmagic particle if registered, falls back to a vanilla particle */
    private static void spawnDarkMagicParticles(ServerLevel level, double x, double y, double z, int count) {
        // The registry is queried on every call; the fallback runs when the id is not registered
        // or the entry is not a simple particle type.
        ParticleType<?> customType =
                (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(
                        new ResourceLocation("vampire", "darkmagic_particle"));
        if (customType instanceof SimpleParticleType spt) {
            level.m_8767_(spt, x, y, z, count, 0.3, 0.3, 0.3, 0.02);
        } else {
            level.m_8767_(ParticleTypes.f_123799_, x, y, z, count, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /** Uses custom magic_wisp particle if registered, falls back to a vanilla particle */
    private static void spawnMagicWispParticles(ServerLevel level, double x, double y, double z, int count) {
        // Same lookup-and-fallback scheme as spawnDarkMagicParticles, for the wisp particle.
        ParticleType<?> wispType =
                (ParticleType<?>) ForgeRegistries.PARTICLE_TYPES.getValue(
                        new ResourceLocation("vampire", "magic_wisp"));
        if (wispType instanceof SimpleParticleType spt) {
            level.m_8767_(spt, x, y, z, count, 0.4, 0.4, 0.4, 0.02);
        } else {
            level.m_8767_(ParticleTypes.f_123809_, x, y, z, count, 0.4, 0.4, 0.4, 0.02);
        }
    }

    /**
     * Returns false when the id is not a known advancement; otherwise returns the player's
     * progress flag for it.
     */
    private static boolean hasAdvancement(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Public wrapper so other systems can test advancements the same way isWitch does.
     */
    public static boolean hasAdvancementPublic(ServerPlayer player, String id) {
        return hasAdvancement(player, id);
    }

    /**
     * Returns the stored witch level; a witch without a stored level counts
     * as level 1.
     */
    static int getWitchLevel(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Without the capability the level is 0, even for a witch.
        if (vars == null) return 0;
        int level = (int) vars.witch_level;
        if (level <= 0 && isWitch(player)) {
            return 1;
        }
        return level;
    }

    /**
     * Witch check based on advancements. Siphoners are always witches; a
     * bloodline witch loses witch status once they have any vampirism
     * advancement, unless they also have natures_reject.
     */
    static boolean isWitch(ServerPlayer player) {
        boolean hasBloodline = hasAdvancement(player, "vampire:bloodline_knowledge");
        boolean isSiphoner = hasAdvancement(player, "vampire:siphoner");
        if (!hasBloodline && !isSiphoner) return false;
        if (isSiphoner) return true;
        boolean anyVampirism = hasAdvancement(player, "vampire:vampire_base")
                || hasAdvancement(player, "vampire:original_vampire")
                || hasAdvancement(player, "vampire:vampire");
        boolean naturesReject = hasAdvancement(player, "vampire:natures_reject");
        // Vampirism blocks witch magic unless the player has natures_reject
        if (anyVampirism && !naturesReject) return false;
        return true;
    }

    // ─────────────────────────────────────────────────────────────
    //  SILENCE
    // ─────────────────────────────────────────────────────────────

    /**
     * Silences the player until the given game tick.
     */
    public static void blockSilencePlayer(ServerPlayer player, long expiryTick) {
        silencedUntilTick.put(player.m_20148_(), expiryTick);
    }

    // ─────────────────────────────────────────────────────────────
    //  VINE WRAP
    // ─────────────────────────────────────────────────────────────
    // Replaces any vine already wrapping the target with a new one.
    public static void startVineWrap(ServerPlayer caster, LivingEntity target, int durationTicks, boolean grand) {
        ServerLevel lv = caster.m_284548_();
        for (VineWrapEntity old : lv.m_6443_(VineWrapEntity.class, target.m_20191_().m_82400_(3.0), v -> v.getTargetId() == target.m_19879_())) {
            old.m_146870_();
        }
        VineWrapEntity vine = new VineWrapEntity(VINE_WRAP_TYPE, lv);
        vine.setup(target, durationTicks, grand, caster.m_217043_().m_188502_());
        vine.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        lv.m_7967_(vine);
        lv.m_5594_(null, target.m_20183_(), SoundEvents.f_144241_, SoundSource.PLAYERS, 1.4F, 0.7F);
        lv.m_5594_(null, target.m_20183_(), SoundEvents.f_11988_, SoundSource.PLAYERS, 1.0F, 0.6F);
        lv.m_8767_(ParticleTypes.f_123749_, target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_(), 18, 0.7, 0.1, 0.7, 0.02);
    }

    /**
     * Mod-bus registration of the vine entity type as vampire:vine_wrap; update interval 1 sends
     * its position every tick so it tracks the target smoothly.
     */
    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class VineRegistry {
        @SubscribeEvent
        public static void onRegister(RegisterEvent event) {
            event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
                VINE_WRAP_TYPE = EntityType.Builder.m_20704_(VineWrapEntity::new, MobCategory.MISC)
                        .m_20699_(0.2f, 0.2f).m_20716_().m_20698_().m_20719_().setShouldReceiveVelocityUpdates(false)
                        .setTrackingRange(64).setUpdateInterval(1).m_20712_("vine_wrap");
                helper.register(new ResourceLocation("vampire", "vine_wrap"), VINE_WRAP_TYPE);
            });
        }
    }

    /**
     * Client-only renderer registration, loaded only on the client distribution.
     */
    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class VineClientSetup {
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(VINE_WRAP_TYPE, VineWrapRenderer::new);
        }
    }

    /**
     * A vine that grows around its target, follows it for its lifetime, then
     * withers away with a decay sound and particles.
     */
    public static class VineWrapEntity extends Entity {
        /**
         * Network id of the target entity, synced so the client can follow the same entity; -1 by
         * default.
         */
        private static final EntityDataAccessor<Integer> D_TARGET =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135028_);
        /**
         * Lifetime in ticks; the server discards the vine once its age reaches this, and the
         * renderer fades over the last 14 ticks.
         */
        private static final EntityDataAccessor<Integer> D_LIFE =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135028_);
        /**
         * Seed for every deterministic random choice in the renderer, so all clients draw the same
         * vine.
         */
        private static final EntityDataAccessor<Integer> D_SEED =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135028_);
        /**
         * Grand vines get an extra strand, more roots, flowers and a crown in the renderer.
         */
        private static final EntityDataAccessor<Boolean> D_GRAND =
                SynchedEntityData.m_135353_(VineWrapEntity.class, EntityDataSerializers.f_135035_);

        /**
         * Growth length, matching the literal 28 the renderer and the sound cadence use.
         */
        public static final int GROW_TICKS = 28;
        /**
         * Wither window, matching the renderer's fade divisor of 14.
         */
        public static final int WITHER_TICKS = 14;
        /**
         * Same value as the literal event id 60 sent by the tick and checked in the event handler.
         */
        private static final byte EVENT_WITHER = 60;

        public VineWrapEntity(EntityType<? extends VineWrapEntity> type, Level level) {
            super(type, level);
            this.f_19794_ = true;
            this.f_19811_ = true;
        }

        /**
         * Writes all four synced values; startVineWrap calls it before the vine is added to the
         * level.
         */
        public void setup(LivingEntity target, int lifeTicks, boolean grand, int seed) {
            this.f_19804_.m_135381_(D_TARGET, target.m_19879_());
            this.f_19804_.m_135381_(D_LIFE, lifeTicks);
            this.f_19804_.m_135381_(D_GRAND, grand);
            this.f_19804_.m_135381_(D_SEED, seed);
        }

        public int getTargetId() { return this.f_19804_.m_135370_(D_TARGET); }
        public int getLife() { return this.f_19804_.m_135370_(D_LIFE); }
        public int getSeed() { return this.f_19804_.m_135370_(D_SEED); }
        public boolean isGrand() { return this.f_19804_.m_135370_(D_GRAND); }

        /**
         * Defaults before setup: no target and a 200-tick life.
         */
        @Override protected void m_8097_() {
            this.f_19804_.m_135372_(D_TARGET, -1);
            this.f_19804_.m_135372_(D_LIFE, 200);
            this.f_19804_.m_135372_(D_SEED, 0);
            this.f_19804_.m_135372_(D_GRAND, false);
        }
        /**
         * Nothing is saved or loaded for this entity.
         */
        @Override protected void m_7378_(CompoundTag tag) {}
        @Override protected void m_7380_(CompoundTag tag) {}

        /**
         * Uses Forge's spawn packet so the custom entity spawns on clients.
         */
        @Override public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

        @Override public boolean m_6087_() { return false; }
        @Override public boolean m_6097_() { return false; }
        @Override public boolean m_5829_() { return false; }
        /**
         * Rendered when within 80 blocks: squared distance below 6400.
         */
        @Override public boolean m_6783_(double distSqr) { return distSqr < 80.0 * 80.0; }

        /**
         * Server side: withers and discards once the target is gone, no longer alive, or the life
         * has run out; otherwise moves onto the target.
         */
        @Override
        public void m_8119_() {
            super.m_8119_();
            Level lvl = this.m_9236_();
            // The client only moves the vine and spawns particles; removal is decided by the
            // server.
            if (lvl.f_46443_) { clientTick(); return; }

            Entity e = lvl.m_6815_(getTargetId());
            if (!(e instanceof LivingEntity target) || !target.m_6084_() || this.f_19797_ >= getLife()) {
                // Broadcasts event 60 so clients play the wither particles before the vine
                // disappears.
                lvl.m_7605_(this, (byte) 60);
                lvl.m_5594_(null, this.m_20183_(), SoundEvents.f_144238_, SoundSource.PLAYERS, 1.2F, 0.8F);
                this.m_146870_();
                return;
            }
            // Stay on the target's position
            this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            // A sound every 30 ticks after growth: ticks 58, 88, 118 and so on, matching the
            // renderer's 30-tick pulse.
            if (this.f_19797_ > GROW_TICKS && (this.f_19797_ - GROW_TICKS) % 30 == 0) {
                lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_12580_, SoundSource.PLAYERS, 1.1F, 0.5F);
            }
        }

        /**
         * Keeps the client copy on the target between server updates and emits particles after the
         * growth phase.
         */
        private void clientTick() {
            Entity e = this.m_9236_().m_6815_(getTargetId());
            if (e == null) return;
            this.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            int t = this.f_19797_;
            if (t < GROW_TICKS) return; // still growing
            // Grand vines drop falling particles from just above the head every 6 ticks; small
            // vines shed along the body every 10.
            if (isGrand()) {
                // Grand vines drop particles from above the target's head
                if (t % 6 == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_175832_,
                            e.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                            e.m_20186_() + e.m_20206_() + 0.1 + this.f_19796_.m_188500_() * 0.3,
                            e.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9, 0.0, -0.02, 0.0);
                }
            } else if (t % 10 == 0) {
                // Small vines shed particles along the target's body
                this.m_9236_().m_7106_(ParticleTypes.f_123749_,
                        e.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        e.m_20186_() + this.f_19796_.m_188500_() * e.m_20206_(),
                        e.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8, 0.0, 0.02, 0.0);
            }
        }

        // Wither effect: brown dust and particles around the target (FX only)
        @Override
        public void m_7822_(byte id) {
            // Only event 60 is handled here; other ids go to the base class.
            if (id != 60) { super.m_7822_(id); return; }
            Entity e = this.m_9236_().m_6815_(getTargetId());
            // Target height drives particle height; 1.8 is used when the target can no longer be
            // found, as is usual when withering because it died.
            double h = e != null ? e.m_20206_() : 1.8;
            DustParticleOptions brown = new DustParticleOptions(new Vector3f(0.4f, 0.3f, 0.14f), 1.0f);
            // 28 brown dust particles spread over the body height, then 10 more of another type.
            for (int i = 0; i < 28; i++) {
                this.m_9236_().m_7106_(brown,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        this.m_20186_() + this.f_19796_.m_188500_() * h,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        (this.f_19796_.m_188500_() - 0.5) * 0.04, -0.01, (this.f_19796_.m_188500_() - 0.5) * 0.04);
            }
            for (int i = 0; i < 10; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123749_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        this.m_20186_() + this.f_19796_.m_188500_() * h,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9, 0.0, 0.02, 0.0);
            }
            // Grand vines add 8 falling particles in the upper part of the body.
            if (isGrand()) {
                for (int i = 0; i < 8; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_175832_,
                            this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                            this.m_20186_() + h * (0.4 + this.f_19796_.m_188500_() * 0.6),
                            this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9, 0.0, -0.02, 0.0);
                }
            }
        }
    }

   /**
    * Draws the vine procedurally each frame from the synced seed, life and age: roots on the
    * ground, spiralling strands with leaves, thorns and flowers, and a crown on grand vines.
    * Texture coordinates are in texels of a 128 × 128 atlas.
    */
   public static class VineWrapRenderer extends EntityRenderer<VineWrapEntity> {
      private static final ResourceLocation TEXTURE = new ResourceLocation("vampire", "textures/entity/vine_wrap.png");
      /**
       * Atlas regions as {u, v, width, height}: three leaf variants, a withered leaf, a flower, a
       * thorn and a bud.
       */
      private static final int[] LEAF_A = new int[]{0, 64, 32, 32};
      private static final int[] LEAF_B = new int[]{0, 96, 32, 32};
      private static final int[] LEAF_C = new int[]{32, 96, 32, 32};
      private static final int[] LEAF_D = new int[]{64, 96, 32, 32};
      private static final int[] FLOWER = new int[]{32, 64, 32, 32};
      private static final int[] THORN = new int[]{64, 64, 16, 16};
      private static final int[] BUD = new int[]{80, 64, 16, 16};
      private static final int SIDES = 6;
      private static final double TAU = 6.283185307179586D;
      /**
       * Per-strand winding: the sign sets the spiral's direction and the magnitude its speed;
       * strand s uses index s & 3.
       */
      private static final double[] STRAND_DIR = new double[]{1.0D, -0.85D, 1.0D, -1.15D};

      public VineWrapRenderer(EntityRendererProvider.Context ctx) {
         super(ctx);
         this.f_114477_ = 0.0F;
      }

      public ResourceLocation m_5478_(VineWrapEntity entity) {
         return TEXTURE;
      }

      /**
       * Per-frame scratch shared by the mesh helpers: buffer, pose, light, tint, target height,
       * base radius and thickness, size scale, the growth and fade values, clip height and seed.
       */
      private static final class Ctx {
         final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
         VertexConsumer vc;
         PoseStack.Pose pose;
         int light;
         float cr = 1.0F;
         float cg = 1.0F;
         float cb = 1.0F;
         double H;
         double baseR;
         double thick;
         double sizeScale;
         double tighten;
         double pulse;
         double reach;
         double sway;
         double age;
         double phase;
         double maxY;
         double fade;
         double eased;
         boolean grand;
         boolean withered;
         int seed;
         int strands;
      }

      /**
       * Draws only while the target entity exists on this client.
       */
      public void m_7392_(VineWrapEntity vine, float entityYaw, float partial, PoseStack ps, MultiBufferSource buffers, int packedLight) {
         Entity target = vine.m_9236_().m_6815_(vine.getTargetId());
         if (target != null) {
            // Age includes the partial tick so growth and sway animate smoothly between ticks.
            double age = (double)vine.f_19797_ + (double)partial;
            double remaining = (double)vine.getLife() - age;
            // Fade stays 1 until the last 14 ticks, then falls to 0. Example: life 200 and age 193
            // give 0.5, where withered leaves take over.
            double fade = Mth.m_14008_(remaining / (double)14.0F, (double)0.0F, (double)1.0F);
            double growth = Mth.m_14008_(age / (double)28.0F, (double)0.0F, (double)1.0F);
            // Cubic ease-out of growth over 28 ticks: halfway gives 1 − 0.5³ = 0.875.
            double eased = (double)1.0F - Math.pow((double)1.0F - growth, (double)3.0F);
            // Height is floored at 0.5 so very short targets still get a visible vine.
            double H = Math.max(0.5D, (double)target.m_20206_());
            double bbw = (double)target.m_20205_();
            Ctx c = new Ctx();
            c.H = H;
            c.grand = vine.isGrand();
            c.seed = vine.getSeed();
            c.strands = c.grand ? 4 : 3;
            // Low 16 bits of the seed give a start angle between 0 and 2π, so vines on different
            // targets do not line up.
            c.phase = (double)(c.seed & '\uffff') / (double)65536.0F * 6.283185307179586D;
            c.age = age;
            c.fade = fade;
            c.eased = eased;
            c.withered = fade < 0.5D;
            // A target 1.8 tall gives scale 1; the clamp keeps the scale within 0.7 to 2.
            c.sizeScale = Mth.m_14008_(H / 1.8D, 0.7D, 2.0D);
            c.thick = 0.042D * Mth.m_14008_(H / 1.8D, 0.7D, 2.4D) * (c.grand ? 1.25D : 1.0D);
            // Half the target's width plus the vine thickness and a small gap, so strands wrap
            // just outside the body.
            c.baseR = bbw * 0.5D + c.thick + 0.045D;
            // Starts at 1.9 and eases to 1, so strands start loose and tighten onto the body.
            c.tighten = (double)1.0F + ((double)1.0F - eased) * 0.9D;
            // Reach follows growth to 104% of height, then shrinks toward 20% as the vine fades.
            c.reach = H * 1.04D * eased * (0.2D + 0.8D * fade);
            c.sway = Math.sin(age * 0.08D + (double)c.seed) * 0.07D;
            double since = age - (double)28.0F;
            // After growth, the radius dips 17% every 30 ticks and recovers exponentially, lining
            // up with the server's 30-tick sound.
            c.pulse = since > (double)0.0F ? (double)1.0F - 0.17D * Math.exp(-(since % (double)30.0F) * 0.4D) : (double)1.0F;
            c.maxY = Double.MAX_VALUE;
            Minecraft mc = Minecraft.m_91087_();
            // In first person, keep the vines below the viewer's eyes
            if (mc.m_91288_() == target && mc.f_91066_.m_92176_().m_90612_()) {
               c.maxY = (double)target.m_20192_() - 0.5D;
            }

            // Tint goes from white at fade 1 to brown (0.62, 0.5, 0.35) at fade 0.
            float t = (float)fade;
            c.cr = 0.62F + 0.38F * t;
            c.cg = 0.5F + 0.5F * t;
            c.cb = 0.35F + 0.65F * t;
            // Target and vine positions are both interpolated; translating by their difference
            // draws the mesh at the target's smooth position even if the vine entity lags.
            double tx = Mth.m_14139_(partial, target.f_19790_, target.m_20185_());
            double ty = Mth.m_14139_(partial, target.f_19791_, target.m_20186_());
            double tz = Mth.m_14139_(partial, target.f_19792_, target.m_20189_());
            double vx = Mth.m_14139_(partial, vine.f_19790_, vine.m_20185_());
            double vy = Mth.m_14139_(partial, vine.f_19791_, vine.m_20186_());
            double vz = Mth.m_14139_(partial, vine.f_19792_, vine.m_20189_());
            // Light is sampled at the target's mid-height, with block light raised to at least 5.
            int light = LevelRenderer.m_109541_(vine.m_9236_(), BlockPos.m_274561_(tx, ty + H * (double)0.5F, tz));
            c.light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 5), LightTexture.m_109894_(light));
            ps.m_85836_();
            ps.m_85837_(tx - vx, ty - vy, tz - vz);
            c.vc = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
            c.pose = ps.m_85850_();
            // Drawn in order: ground roots, the strands, then the crown.
            roots(c);

            for(int s = 0; s < c.strands; ++s) {
               strand(c, s);
            }

            crown(c);
            ps.m_85849_();
         }
      }

      /**
       * Emits one vertex; dividing UVs by 128 turns texel coordinates into atlas fractions.
       */
      private static void vtx(Ctx c, Vec3 p, float u, float v, Vec3 n) {
         c.vc.m_252986_(c.pose.m_252922_(), (float)p.f_82479_, (float)p.f_82480_, (float)p.f_82481_).m_85950_(c.cr, c.cg, c.cb, 1.0F).m_7421_(u / 128.0F, v / 128.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(c.light).m_252939_(c.pose.m_252943_(), (float)n.f_82479_, (float)n.f_82480_, (float)n.f_82481_).m_5752_();
      }

      /**
       * p0 and p1 form the bottom edge at vB, p2 and p3 the top at vT.
       */
      private static void quadUV(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float uL, float uR, float vB, float vT, Vec3 n) {
         vtx(c, p0, uL, vB, n);
         vtx(c, p1, uR, vB, n);
         vtx(c, p2, uR, vT, n);
         vtx(c, p3, uL, vT, n);
      }

      /**
       * Maps a quad onto an atlas region, inset 0.3 texels on every side against colour bleeding
       * from neighbours.
       */
      private static void quadRegion(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int[] reg, Vec3 n) {
         quadUV(c, p0, p1, p2, p3, (float)reg[0] + 0.3F, (float)(reg[0] + reg[2]) - 0.3F, (float)(reg[1] + reg[3]) - 0.3F, (float)reg[1] + 0.3F, n);
      }

      // Deterministic hash of (seed, a, b) mapped to [0, 1)
      private static double rnd(int seed, int a, int b) {
         // Integer mixing of the three inputs; the low 24 bits divided by 2^24 give [0, 1). Equal
         // inputs give equal values every frame, so leaf sizes and placements stay stable.
         int h = seed * -1640531535 ^ a * -2048144789 ^ b * -1028477387;
         h ^= h >>> 15;
         h *= 739982445;
         h ^= h >>> 12;
         h *= 695872825;
         h ^= h >>> 15;
         return (double)(h & 16777215) / (double)1.6777216E7F;
      }

      /**
       * Sweeps a six-sided tube through the points with per-point radii; needs at least two
       * points.
       */
      private static void tube(Ctx c, List<Vec3> pts, double[] rad, int uShift) {
         int n = pts.size();
         if (n >= 2) {
            Vec3[][] ring = new Vec3[n][6];
            Vec3[][] nor = new Vec3[n][6];

            for(int i = 0; i < n; ++i) {
               Vec3 prev = (Vec3)pts.get(Math.max(0, i - 1));
               // Tangents use the neighbouring points, one-sided at the ends.
               Vec3 next = (Vec3)pts.get(Math.min(n - 1, i + 1));
               Vec3 t = next.m_82546_(prev).m_82541_();
               // When the tangent is nearly vertical the x axis is used as reference, avoiding a
               // degenerate cross product with UP.
               Vec3 ref = Math.abs(t.f_82480_) > 0.92D ? new Vec3((double)1.0F, (double)0.0F, (double)0.0F) : c.UP;
               Vec3 b = t.m_82537_(ref).m_82541_();
               Vec3 nn = b.m_82537_(t).m_82541_();

               for(int k = 0; k < 6; ++k) {
                  // Six ring vertices 60 degrees apart, each scaled by that point's radius.
                  double a = (double)k * 1.0471975511965976D;
                  Vec3 dir = nn.m_82490_(Math.cos(a)).m_82549_(b.m_82490_(Math.sin(a)));
                  nor[i][k] = dir;
                  ring[i][k] = ((Vec3)pts.get(i)).m_82549_(dir.m_82490_(rad[i]));
               }
            }

            // 64 / 6 texels per side, so the six faces cover a 64-texel-wide strip.
            float du = 10.666667F;

            for(int i = 0; i < n - 1; ++i) {
               // Segments alternate between two 16-texel rows, so neighbouring segments are not
               // identical.
               float v0 = i % 2 == 0 ? 0.3F : 16.3F;
               float v1 = v0 + 15.4F;

               for(int k = 0; k < 6; ++k) {
                  int k2 = (k + 1) % 6;
                  // uShift rotates the texture columns so different strands do not show the same
                  // pattern.
                  float u0 = (float)((k + uShift) % 6) * du + 0.3F;
                  float u1 = u0 + du - 0.6F;
                  vtx(c, ring[i][k], u0, v0, nor[i][k]);
                  vtx(c, ring[i][k2], u1, v0, nor[i][k2]);
                  vtx(c, ring[i + 1][k2], u1, v1, nor[i + 1][k2]);
                  vtx(c, ring[i + 1][k], u0, v1, nor[i + 1][k]);
               }
            }

         }
      }

      /**
       * A leaf as two quads, base to middle and middle to tip; the direction mixes outward, up and
       * a sideways lean whose sign comes from side, and the tip droops by 22% of its length.
       */
      private static void leaf(Ctx c, Vec3 p, Vec3 out, double side, double len, int variant, double roll) {
         Vec3 tang = new Vec3(-out.f_82481_, (double)0.0F, out.f_82479_);
         Vec3 a = out.m_82490_(0.72D).m_82549_(c.UP.m_82490_(0.55D)).m_82549_(tang.m_82490_(0.18D * side)).m_82541_();
         Vec3 w = a.m_82537_(c.UP);
         if (w.m_82556_() < 1.0E-4D) {
            w = tang;
         }

         w = w.m_82541_();
         // Rotates the width axis about the leaf direction by roll, giving each leaf its own
         // twist.
         w = w.m_82490_(Math.cos(roll)).m_82549_(a.m_82537_(w).m_82490_(Math.sin(roll)));
         Vec3 s0 = p.m_82549_(out.m_82490_(c.thick * 0.9D));
         Vec3 mid = s0.m_82549_(a.m_82490_(len * 0.52D)).m_82549_(c.UP.m_82490_(0.05D * len));
         Vec3 tip = s0.m_82549_(a.m_82490_(len)).m_82549_(c.UP.m_82490_(-0.22D * len));
         Vec3 w1 = w.m_82490_(len * (double)0.5F);
         Vec3 n = w.m_82537_(a).m_82541_();
         // The normal is flipped when needed so it faces away from the stem.
         if (n.m_82526_(out) < (double)0.0F) {
            n = n.m_82490_((double)-1.0F);
         }

         // Withered vines use the withered region regardless of variant.
         int[] reg = c.withered ? LEAF_D : (variant == 0 ? LEAF_A : (variant == 1 ? LEAF_B : LEAF_C));
         float uL = (float)reg[0] + 0.3F;
         float uR = (float)(reg[0] + reg[2]) - 0.3F;
         float vB = (float)(reg[1] + reg[3]) - 0.3F;
         float vM = (float)reg[1] + (float)reg[3] * 0.5F;
         float vT = (float)reg[1] + 0.3F;
         quadUV(c, s0.m_82546_(w1), s0.m_82549_(w1), mid.m_82549_(w1), mid.m_82546_(w1), uL, uR, vB, vM, n);
         quadUV(c, mid.m_82546_(w1), mid.m_82549_(w1), tip.m_82549_(w1), tip.m_82546_(w1), uL, uR, vM, vT, n);
      }

      /**
       * A thorn as two crossed triangles, each sent as a quad with the tip vertex doubled.
       */
      private static void thorn(Ctx c, Vec3 p, Vec3 out, Vec3 t, double len) {
         Vec3 base = p.m_82549_(out.m_82490_(c.thick * 0.85D));
         Vec3 d = out.m_82490_(0.8D).m_82549_(t.m_82490_(0.25D)).m_82549_(c.UP.m_82490_(-0.15D)).m_82541_();
         Vec3 tip = base.m_82549_(d.m_82490_(len));
         Vec3 w1 = d.m_82537_(c.UP);
         if (w1.m_82556_() < 1.0E-4D) {
            w1 = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
         }

         w1 = w1.m_82541_().m_82490_(len * 0.3D);
         Vec3 w2 = d.m_82537_(w1).m_82541_().m_82490_(len * 0.3D);
         float uL = (float)THORN[0] + 0.3F;
         float uR = (float)(THORN[0] + THORN[2]) - 0.3F;
         float uC = (uL + uR) * 0.5F;
         float vB = (float)(THORN[1] + THORN[3]) - 0.3F;
         float vT = (float)THORN[1] + 0.3F;
         Vec3 n = out;
         vtx(c, base.m_82546_(w1), uL, vB, out);
         vtx(c, base.m_82549_(w1), uR, vB, out);
         vtx(c, tip, uC, vT, n);
         vtx(c, tip, uC, vT, n);
         vtx(c, base.m_82546_(w2), uL, vB, out);
         vtx(c, base.m_82549_(w2), uR, vB, out);
         vtx(c, tip, uC, vT, n);
         vtx(c, tip, uC, vT, n);
      }

      /**
       * Square flower quad in the plane of the two axes, rotated by spin.
       */
      private static void flower(Ctx c, Vec3 ctr, Vec3 uAxis, Vec3 vAxis, double size, double spin, Vec3 n) {
         double cs = Math.cos(spin);
         double sn = Math.sin(spin);
         Vec3 a = uAxis.m_82490_(cs).m_82549_(vAxis.m_82490_(sn)).m_82490_(size * (double)0.5F);
         Vec3 b = vAxis.m_82490_(cs).m_82546_(uAxis.m_82490_(sn)).m_82490_(size * (double)0.5F);
         quadRegion(c, ctr.m_82546_(a).m_82546_(b), ctr.m_82549_(a).m_82546_(b), ctr.m_82549_(a).m_82549_(b), ctr.m_82546_(a).m_82549_(b), FLOWER, n);
      }

      /**
       * Bud as two crossed quads narrowing to 35% width at the top.
       */
      private static void bud(Ctx c, Vec3 p, Vec3 dir, double size) {
         Vec3 w1 = dir.m_82537_(c.UP);
         if (w1.m_82556_() < 1.0E-4D) {
            w1 = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
         }

         w1 = w1.m_82541_().m_82490_(size * 0.45D);
         Vec3 w2 = dir.m_82537_(w1).m_82541_().m_82490_(size * 0.45D);
         Vec3 top = p.m_82549_(dir.m_82490_(size));
         Vec3 n = dir;
         quadRegion(c, p.m_82546_(w1), p.m_82549_(w1), top.m_82549_(w1.m_82490_(0.35D)), top.m_82546_(w1.m_82490_(0.35D)), BUD, n);
         quadRegion(c, p.m_82546_(w2), p.m_82549_(w2), top.m_82549_(w2.m_82490_(0.35D)), top.m_82546_(w2.m_82490_(0.35D)), BUD, n);
      }

      /**
       * Builds one spiralling strand; nothing is drawn while reach is below 0.05.
       */
      private static void strand(Ctx c, int s) {
         if (!(c.reach < 0.05D)) {
            // Strands are spaced evenly around the body, offset by the seed phase.
            double off = c.phase + (double)s * 6.283185307179586D / (double)c.strands;
            double dir = STRAND_DIR[s & 3];
            // Over full height a strand turns 2.5 times, or 3.2 for grand vines.
            double totalAngle = (c.grand ? 3.2D : 2.5D) * 6.283185307179586D;
            double angSpan = totalAngle * (c.reach / c.H);
            // About one point per 0.26 radians of turn, at least 2. Example: a full regular strand
            // spans 15.7 radians and gets 61 segments.
            int n = Math.max(2, (int)Math.ceil(angSpan / 0.26D));
            List<Vec3> pts = new ArrayList(n + 1);
            double[] rad = new double[n + 1];
            double bodyFade = 0.6D + 0.4D * c.fade;

            for(int i = 0; i <= n; ++i) {
               double f = (double)i / (double)n;
               double h = f * c.reach;
               double hf = h / c.H;
               // Angle along the height with global sway and a small per-strand wobble.
               double ang = off + dir * hf * totalAngle + c.sway + 0.12D * Math.sin(c.age * 0.07D + (double)s + hf * (double)3.0F);
               double wob = (double)1.0F + 0.09D * Math.sin(hf * (double)9.0F + (double)s * 1.7D) + 0.04D * Math.sin(c.age * 0.15D + (double)i * 0.6D);
               // Widens the bottom 30% of the height, up to ×1.3 at the ground.
               double flare = (double)1.0F + Math.max((double)0.0F, 0.3D - hf);
               double r = c.baseR * c.tighten * c.pulse * wob * flare;
               double y = h + 0.03D + 0.02D * Math.sin((double)i * 0.9D + (double)s);
               // Points above the clip height end the strand there.
               if (y > c.maxY) {
                  break;
               }

               pts.add(new Vec3(Math.cos(ang) * r, y, Math.sin(ang) * r));
               // The last 10% tapers to 40% thickness at the tip.
               double taperTip = f > 0.9D ? (double)1.0F - (f - 0.9D) / 0.1D * 0.6D : (double)1.0F;
               rad[pts.size() - 1] = c.thick * (1.3D - 0.3D * f) * taperTip * bodyFade;
            }

            int m = pts.size();
            if (m >= 2) {
               tube(c, pts, rad, s * 2);
               int leafEvery = c.grand ? 4 : 5;

               // Decorations skip the first two points and the last one so each has neighbours for
               // a tangent.
               for(int i = 2; i < m - 1; ++i) {
                  Vec3 p = (Vec3)pts.get(i);
                  Vec3 t = ((Vec3)pts.get(i + 1)).m_82546_((Vec3)pts.get(i - 1)).m_82541_();
                  Vec3 out = (new Vec3(p.f_82479_, (double)0.0F, p.f_82481_)).m_82541_();
                  // How far below the growing tip this point is; decorations appear only after the
                  // tip has passed, easing in over 0.35 blocks with a smoothstep.
                  double since = c.reach - p.f_82480_;
                  if (!(since <= (double)0.0F)) {
                     double lg = Mth.m_14008_(since / 0.35D, (double)0.0F, (double)1.0F);
                     lg = lg * lg * ((double)3.0F - (double)2.0F * lg);
                     // Leaves on every 4th (grand) or 5th point, offset per strand, alternating
                     // sides.
                     if ((i + s * 2) % leafEvery == 0) {
                        double r1 = rnd(c.seed, s, i);
                        double size = (0.19D + 0.1D * r1) * c.sizeScale * lg * Math.sqrt(c.fade);
                        if (size > 0.02D) {
                           int variant = (int)(rnd(c.seed, s + 7, i) * (double)3.0F) % 3;
                           leaf(c, p, out, i / leafEvery % 2 == 0 ? (double)1.0F : (double)-1.0F, size, variant, (r1 - 0.5D) * 1.1D);
                        }
                     }

                     // A thorn roughly every fourth point, skipped when too small.
                     if ((i + s) % 4 == 1) {
                        double len = 0.075D * c.sizeScale * lg * c.fade;
                        if (len > 0.015D) {
                           thorn(c, p, out, t, len);
                        }
                     }

                     // Grand strands add a flower when (i + 3s) % 11 == 5, opening once the tip is
                     // 0.15 past.
                     if (c.grand && (i + s * 3) % 11 == 5) {
                        double bloom = Mth.m_14008_((since - 0.15D) / 0.6D, (double)0.0F, (double)1.0F);
                        double r2 = rnd(c.seed, s + 13, i);
                        double size = (0.15D + 0.05D * r2) * c.sizeScale * bloom * c.fade * ((double)1.0F + 0.04D * Math.sin(c.age * 0.12D + (double)i));
                        if (size > 0.03D) {
                           Vec3 ctr = p.m_82549_(out.m_82490_(c.thick * 1.6D + 0.02D));
                           flower(c, ctr, (new Vec3(-out.f_82481_, (double)0.0F, out.f_82479_)), c.UP, size, (r2 - 0.5D) * 1.6D, out);
                        }
                     }
                  }
               }

               // A bud marks the tip only while the strand is still growing and not yet fading.
               if (c.eased < 0.999D && c.fade > 0.99D) {
                  Vec3 last = (Vec3)pts.get(m - 1);
                  Vec3 d = last.m_82546_((Vec3)pts.get(m - 2)).m_82541_();
                  bud(c, last, d, 0.11D * c.sizeScale);
               }

            }
         }
      }

      /**
       * Five roots, or seven on grand vines, running outward along the ground from the base, each
       * with two leaves.
       */
      private static void roots(Ctx c) {
         int count = c.grand ? 7 : 5;
         double grow = c.eased * (0.3D + 0.7D * c.fade);
         if (!(grow < 0.05D)) {
            for(int k = 0; k < count; ++k) {
               double r0 = rnd(c.seed, 100 + k, 1);
               double a0 = c.phase * 1.7D + (double)k * 6.283185307179586D / (double)count + (r0 - 0.5D) * 0.5D;
               // Length from 0.35 to 1.5 times growth, ×1.3 on grand vines, scaled by target size.
               double len = (0.35D + 1.15D * r0) * grow * (c.grand ? 1.3D : 1.0D) * c.sizeScale;
               int n = 12;
               List<Vec3> pts = new ArrayList(n + 1);
               double[] rad = new double[n + 1];

               for(int i = 0; i <= n; ++i) {
                  double f = (double)i / (double)n;
                  double d = c.baseR * 0.7D + f * len;
                  double ang = a0 + 0.55D * Math.sin(f * (double)5.0F + (double)k) * f;
                  double y = 0.04D + 0.05D * Math.sin(f * 7.5D + (double)k) * (0.4D + f) * c.sizeScale;
                  // Heights are floored at 0.025 so roots never dip into the ground.
                  pts.add(new Vec3(Math.cos(ang) * d, Math.max(0.025D, y), Math.sin(ang) * d));
                  rad[i] = c.thick * 1.15D * ((double)1.0F - 0.7D * f);
               }

               tube(c, pts, rad, k);

               for(int j = 0; j < 2; ++j) {
                  // Leaves sit at points 6 and 10 of the 12 segments.
                  int idx = j == 0 ? 6 : 10;
                  Vec3 p = (Vec3)pts.get(idx);
                  Vec3 out = (new Vec3(p.f_82479_, (double)0.0F, p.f_82481_)).m_82541_();
                  double size = (0.15D + 0.06D * rnd(c.seed, 200 + k, j)) * c.sizeScale * Math.min((double)1.0F, grow * 1.5D) * Math.sqrt(c.fade);
                  if (size > 0.02D) {
                     leaf(c, p, out, j == 0 ? (double)1.0F : (double)-1.0F, size, (k + j) % 3, rnd(c.seed, 300 + k, j) - 0.5D);
                  }
               }
            }

         }
      }

      /**
       * Grand-only ring of vine at the top with five flowers and six leaves.
       */
      private static void crown(Ctx c) {
         if (c.grand) {
            // Appears only in the last 4% of eased growth, from 0.96 to 1, and fades with the
            // vine.
            double g = Mth.m_14008_((c.eased - 0.96D) / 0.04D, (double)0.0F, (double)1.0F) * c.fade;
            double y = c.H + 0.06D;
            if (!(g < 0.05D)) {
               // Skipped in first person when the crown would sit above the clip height.
               if (!(y > c.maxY)) {
                  double r = c.baseR * 0.72D * c.pulse;
                  int n = 22;
                  List<Vec3> pts = new ArrayList(n + 1);
                  double[] rad = new double[n + 1];

                  int i;
                  double a;
                  for(i = 0; i <= n; ++i) {
                     a = c.phase + (double)i * 6.283185307179586D / (double)n;
                     pts.add(new Vec3(Math.cos(a) * r, y + 0.02D * Math.sin((double)i * 1.7D), Math.sin(a) * r));
                     rad[i] = c.thick * 0.9D * g;
                  }

                  tube(c, pts, rad, 1);
                  Vec3 x = new Vec3((double)1.0F, (double)0.0F, (double)0.0F);
                  Vec3 z = new Vec3((double)0.0F, (double)0.0F, (double)1.0F);

                  for(i = 0; i < 5; ++i) {
                     a = c.phase + (double)i * 6.283185307179586D / (double)5.0F;
                     Vec3 ctr = new Vec3(Math.cos(a) * r, y + 0.035D, Math.sin(a) * r);
                     flower(c, ctr, x, z, 0.17D * c.sizeScale * g, a, c.UP);
                  }

                  for(i = 0; i < 6; ++i) {
                     a = c.phase + ((double)i + 0.5D) * 6.283185307179586D / (double)6.0F;
                     Vec3 p = new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
                     Vec3 out = (new Vec3(p.f_82479_, (double)0.0F, p.f_82481_)).m_82541_();
                     leaf(c, p, out, i % 2 == 0 ? (double)1.0F : (double)-1.0F, 0.16D * c.sizeScale * g, i % 3, rnd(c.seed, 400, i) - 0.5D);
                  }

               }
            }
         }
      }
   }

  /**
   * Wraps one target in ice, removing any earlier mode-0 wrap on the same target within 3 blocks;
   * burst entities are not touched.
   */
  public static void startIceWrap(ServerPlayer caster, LivingEntity target, int durationTicks, boolean grand) {
    ServerLevel lv = caster.m_284548_();
    // only one wrap per target: remove any existing one first
    for (IceEntity old : lv.m_6443_(IceEntity.class, target.m_20191_().m_82400_(3.0),
        v -> v.getMode() == 0 && v.getTargetId() == target.m_19879_())) {
      old.m_146870_();
    }
    IceEntity ice = new IceEntity(ICE_TYPE, lv);
    // Mode 0 with radius 0; the radius is only used by bursts.
    ice.setup(0, target.m_19879_(), durationTicks, grand, caster.m_217043_().m_188502_(), 0.0F);
    ice.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
    lv.m_7967_(ice);
    lv.m_5594_(null, target.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.0F, 0.7F);
  }

  /**
   * Spawns a stationary mode-1 burst at the caster that lives BURST_TICKS; the radius is passed on
   * for the renderer.
   */
  public static void startIceBurst(ServerPlayer caster, double radius, boolean grand) {
    ServerLevel lv = caster.m_284548_();
    IceEntity ice = new IceEntity(ICE_TYPE, lv);
    ice.setup(1, -1, IceEntity.BURST_TICKS, grand, caster.m_217043_().m_188502_(), (float) radius);
    ice.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
    lv.m_7967_(ice);
    lv.m_5594_(null, caster.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.3F, 0.5F);
    lv.m_5594_(null, caster.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 0.5F);
  }

  /**
   * Mod-bus registration of vampire:ice_wrap, with tracking range 96 and per-tick updates.
   */
  @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
  public static class IceRegistry {
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
      event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
        ICE_TYPE = EntityType.Builder.<IceEntity>m_20704_(IceEntity::new, MobCategory.MISC)
            .m_20699_(0.2F, 0.2F).m_20716_().m_20698_().m_20719_()
            .setShouldReceiveVelocityUpdates(false).setTrackingRange(96)
            .setUpdateInterval(1)
            .m_20712_("ice_wrap");
        helper.register(new ResourceLocation("vampire", "ice_wrap"), ICE_TYPE);
      });
    }
  }

  /**
   * Client-only renderer registration for the ice entity.
   */
  @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value =
      Dist.CLIENT)
  public static class IceClientSetup {
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(ICE_TYPE, IceRenderer::new);
    }
  }

  /**
   * Controller. mode 0 = WRAP (follows a target entity), mode 1 = BURST (stays where it was
   * cast). All parameters travel via synced data so the client renders from the same values.
   */
  public static class IceEntity extends Entity {
    /**
     * Wrap growth in ticks, used by the renderer's ease-out.
     */
    public static final int GROW_TICKS = 18;
    /**
     * Shatter window at the end of life; the renderer fades and scatters the shards over these
     * last ticks.
     */
    public static final int SHATTER_TICKS = 12;
    /**
     * Life of a burst; startIceBurst passes this value as its lifeTicks.
     */
    public static final int BURST_TICKS = 22;
    /**
     * Entity event id broadcast when a wrap shatters.
     */
    private static final byte EVENT_SHATTER = 62;
    private static final EntityDataAccessor<Integer> D_MODE =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> D_TARGET =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> D_LIFE =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> D_SEED =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> D_GRAND =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> D_RADIUS =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135029_);

    public IceEntity(EntityType<? extends IceEntity> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.f_19811_ = true;
    }

    /**
     * Writes all parameters to synced data; called before the entity is added to the level.
     */
    public void setup(int mode, int targetId, int lifeTicks, boolean grand, int seed, float radius) {
      this.f_19804_.m_135381_(D_MODE, mode);
      this.f_19804_.m_135381_(D_TARGET, targetId);
      this.f_19804_.m_135381_(D_LIFE, lifeTicks);
      this.f_19804_.m_135381_(D_GRAND, grand);
      this.f_19804_.m_135381_(D_SEED, seed);
      this.f_19804_.m_135381_(D_RADIUS, radius);
    }

    public int getMode() {
      return this.f_19804_.m_135370_(D_MODE);
    }

    public int getTargetId() {
      return this.f_19804_.m_135370_(D_TARGET);
    }

    public int getLife() {
      return this.f_19804_.m_135370_(D_LIFE);
    }

    public int getSeed() {
      return this.f_19804_.m_135370_(D_SEED);
    }

    public boolean isGrand() {
      return this.f_19804_.m_135370_(D_GRAND);
    }

    public float getRadius() {
      return this.f_19804_.m_135370_(D_RADIUS);
    }

    /**
     * Defaults: mode 0, no target, 80-tick life, radius 6.
     */
    @Override
    protected void m_8097_() {
      this.f_19804_.m_135372_(D_MODE, 0);
      this.f_19804_.m_135372_(D_TARGET, -1);
      this.f_19804_.m_135372_(D_LIFE, 80);
      this.f_19804_.m_135372_(D_SEED, 0);
      this.f_19804_.m_135372_(D_GRAND, false);
      this.f_19804_.m_135372_(D_RADIUS, 6f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
      return false;
    }

    @Override
    public boolean m_6097_() {
      return false;
    }

    @Override
    public boolean m_5829_() {
      return false;
    }

    @Override
    public boolean m_6783_(double d) {
      return d < 96.0 * 96.0;
    }

    @Override
    public void m_8119_() {
      super.m_8119_();
      Level lvl = this.m_9236_();
      if (lvl.f_46443_) {
        this.clientTick();
        return;
      }

      // A burst is removed when its age reaches its life, with no shatter event or sound.
      if (this.getMode() == 1) { // BURST: just lives out its lifetime
        if (this.f_19797_ >= getLife()) this.m_146870_();
        return;
      }
      Entity e = lvl.m_6815_(this.getTargetId());
      // A wrap stays on a living target until its age reaches its life.
      if (e instanceof LivingEntity target && target.m_6084_() && this.f_19797_ < getLife()) {
        this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        return;
      }

      // target gone / dead / timed out: shatter the shell in place
      lvl.m_7605_(this, EVENT_SHATTER);
      lvl.m_5594_(null, this.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f,
          0.9f);
      this.m_146870_();
    }

    /**
     * Client copy of a wrap follows its target and emits particles, every 3 ticks on grand wraps
     * and every 6 otherwise.
     */
    private void clientTick() {
      if (this.getMode() == 1) return;
      Entity e = this.m_9236_().m_6815_(this.getTargetId());
      if (e == null) return;
      this.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_()); // follow the target
      int every = isGrand() ? 3 : 6;
      if ((this.f_19797_ % every) == 0) {
        this.m_9236_().m_7106_(ParticleTypes.f_175821_,
            e.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.1,
            e.m_20186_() + this.f_19796_.m_188500_() * e.m_20206_(),
            e.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.1, 0, -0.02, 0);
      }
    }

    @Override
    public void m_7822_(byte id) {
      // Only the shatter id is handled here; other ids go to the base class.
      if (id != EVENT_SHATTER) {
        super.m_7822_(id);
        return;
      }
      Entity e = this.m_9236_().m_6815_(this.getTargetId());
      // Falls back to height 1.8 when the target is no longer present.
      double h = e != null ? e.m_20206_() : 1.8;
      BlockParticleOption ice =
          new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_());
      // 46 block-break particles on grand wraps, 30 otherwise, then 14 more and one at mid-height.
      int n = isGrand() ? 46 : 30;
      for (int i = 0; i < n; i++) {
        this.m_9236_().m_7106_(ice, this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            this.m_20186_() + this.f_19796_.m_188500_() * h,
            this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            (this.f_19796_.m_188500_() - 0.5) * 0.25, this.f_19796_.m_188500_() * 0.15,
            (this.f_19796_.m_188500_() - 0.5) * 0.25);
      }
      for (int i = 0; i < 14; i++) {
        this.m_9236_().m_7106_(ParticleTypes.f_175821_,
            this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            this.m_20186_() + this.f_19796_.m_188500_() * h,
            this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            (this.f_19796_.m_188500_() - 0.5) * 0.1, 0.02, (this.f_19796_.m_188500_() - 0.5) * 0.1);
      }
      this.m_9236_().m_7106_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + h * 0.5,
          this.m_20189_(), 0, 0.02, 0);
    }
  }

  /**
   * Renders the ice: a wrap around the target in mode 0, a burst around the entity in mode 1.
   */
  public static class IceRenderer extends EntityRenderer<IceEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("vampire", "textures/entity/ice_wrap.png");
    /**
     * Atlas regions {u, v, width, height} for the shell, crystals, the frost disc, snow and
     * sparkles.
     */
    private static final int[] SHELL = {0, 0, 64, 32}, CRYSTAL = {0, 32, 64, 32},
        FROST = {64, 0, 64, 64}, SNOW = {0, 64, 32, 32}, SPARK = {32, 64, 32, 32};
    private static final double TAU = Math.PI * 2.0;

    public IceRenderer(EntityRendererProvider.Context ctx) {
      super(ctx);
      this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(IceEntity entity) {
      return TEXTURE;
    }

    // ----- per-frame draw context -----
    private static final class Ctx {
      final Vec3 UP = new Vec3(0, 1, 0);
      VertexConsumer vc;
      PoseStack.Pose pose;
      int light;
      /**
       * Camera axes for billboard sprites, replaced each frame in the render method.
       */
      Vec3 camR = new Vec3(1, 0, 0), camU = new Vec3(0, 1, 0);
      double H, baseR, size;
      double age, eased, fade, shat, phase;
      /**
       * Burst progress from 0 to 1 over BURST_TICKS; unused in wrap mode.
       */
      double p;                       // 0..1 burst progress
      double maxY = Double.MAX_VALUE;
      boolean grand;
      int seed;
    }

    @Override
    public void m_7392_(IceEntity ice, float yaw, float pt, PoseStack ps,
                       MultiBufferSource buf, int light) {
      // A fresh context per frame holds every value the draw helpers need.
      Ctx c = new Ctx();
      double age = ice.f_19797_ + pt;
      c.age = age;
      c.grand = ice.isGrand();
      c.seed = ice.getSeed();
      c.phase = ((c.seed & 0xFFFF) / 65536.0) * TAU;
      // Fade is 1 until the last 12 ticks; shat rises from 0 to 1 over that window. Example: life
      // 80 at age 74 gives fade 0.5 and shat 0.5.
      c.fade = Mth.m_14008_((ice.getLife() - age) / IceEntity.SHATTER_TICKS, 0.0, 1.0);
      c.shat = 1 - c.fade;

      Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
      // Builds the billboard axes from the camera's orientation vectors, negating the first so the
      // two form the right and up directions.
      c.camR = new Vec3(-cam.m_252775_().x(), -cam.m_252775_().y(), -cam.m_252775_().z());
      c.camU = new Vec3(cam.m_253028_().x(), cam.m_253028_().y(), cam.m_253028_().z());

      double ox = 0, oy = 0, oz = 0, lx, ly, lz;
      if (ice.getMode() == 0) { // WRAP: follows the target
        Entity target = ice.m_9236_().m_6815_(ice.getTargetId());
        if (target == null) return;
        c.H = Math.max(0.5, target.m_20206_());
        c.baseR = target.m_20205_() * 0.5 + 0.06;
        // Size scale from target height, 1 for a 1.8-tall target, clamped to 0.7 to 2.2.
        c.size = Mth.m_14008_(c.H / 1.8, 0.7, 2.2);   // taller mobs get a bigger wrap
        double g = Mth.m_14008_(age / IceEntity.GROW_TICKS, 0.0, 1.0);
        // Cubic ease-out of the 18-tick growth.
        c.eased = 1 - Math.pow(1 - g, 3);
        // draw at the target's interpolated position, offset from the entity's own
        double tx = Mth.m_14139_(pt, target.f_19790_, target.m_20185_());
        double ty = Mth.m_14139_(pt, target.f_19791_, target.m_20186_());
        double tz = Mth.m_14139_(pt, target.f_19792_, target.m_20189_());
        // The offset from the ice entity to the target's interpolated position is applied to the
        // pose, so the wrap sits on the target smoothly.
        ox = tx - Mth.m_14139_(pt, ice.f_19790_, ice.m_20185_());
        oy = ty - Mth.m_14139_(pt, ice.f_19791_, ice.m_20186_());
        oz = tz - Mth.m_14139_(pt, ice.f_19792_, ice.m_20189_());
        lx = tx; ly = ty; lz = tz;
        // first person on the wrapped entity: cap the height so the ice stays out of the view
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91288_() == target && mc.f_91066_.m_92176_().m_90612_()) {
          c.maxY = target.m_20192_() - 0.5;
        }
      } else { // BURST: centred on the entity
        // Bursts use fixed height, size and full growth; only progress p varies.
        c.H = 1.8; c.size = 1.0; c.eased = 1;
        c.p = Mth.m_14008_(age / IceEntity.BURST_TICKS, 0.0, 1.0);
        c.baseR = 0.4;
        lx = ice.m_20185_(); ly = ice.m_20186_(); lz = ice.m_20189_();
      }
      // Light is sampled half a block above the anchor point.
      int light2 = LevelRenderer.m_109541_(ice.m_9236_(), BlockPos.m_274561_(lx, ly + 0.5, lz));
      // block light never below 11 so the ice stays visible in the dark
      c.light = LightTexture.m_109885_(
          Math.max(LightTexture.m_109883_(light2), 11), LightTexture.m_109894_(light2));

      ps.m_85836_();
      ps.m_85837_(ox, oy, oz);
      c.vc = buf.m_6299_(RenderType.m_110473_(TEXTURE));
      c.pose = ps.m_85850_();
      // Mode 0 draws the wrap around the target; any other mode draws the burst with the synced
      // radius.
      if (ice.getMode() == 0) drawWrap(c); else drawBurst(c, ice.getRadius());
      ps.m_85849_();
    }

    // ===== drawing primitives =====

    private static void vtx(Ctx c, Vec3 p, float u, float v, Vec3 n, float br, float a) {
      c.vc.m_252986_(c.pose.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
          .m_85950_(br, br, br, a).m_7421_(u / 128.0F, v / 128.0F).m_86008_(OverlayTexture.f_118083_)
          .m_85969_(c.light)
          .m_252939_(c.pose.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
          .m_5752_();
    }

    // quad mapped onto a texture region {u, v, width, height}, inset slightly against bleeding
    private static void quadReg(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int[] reg, Vec3 n, float br,
                                float a) {
      float uL = reg[0] + 0.3F;
      float uR = reg[0] + reg[2] - 0.3F;
      float vB = reg[1] + reg[3] - 0.3F;
      float vT = reg[1] + 0.3F;
      vtx(c, p0, uL, vB, n, br, a);
      vtx(c, p1, uR, vB, n, br, a);
      vtx(c, p2, uR, vT, n, br, a);
      vtx(c, p3, uL, vT, n, br, a);
    }

    // deterministic hash of (seed, a, b) to [0, 1)
    private static double rnd(int seed, int a, int b) {
      int h = seed * -1640531535 ^ a * -2048144789 ^ b * -1028477387;
      h ^= h >>> 15;
      h *= 739982445;
      h ^= h >>> 12;
      h *= 695872825;
      h ^= h >>> 15;
      return (h & 0xFFFFFF) / 1.6777216E7;
    }

    /**
     * Ease-out that overshoots above 1 before settling. Example: x = 0.5 gives t = −0.5 and 1 −
     * 0.3377 + 0.4254 ≈ 1.088; x = 0 gives 0 and x = 1 gives 1.
     */
    private static double easeOutBack(double x) {
      double c1 = 1.70158;
      double c3 = c1 + 1.0;
      double t = x - 1.0;
      return 1.0 + c3 * t * t * t + c1 * t * t;
    }

    // hexagonal crystal from base along axis: six side faces up to 64% of the length, then a pointed tip
    private static void shard(Ctx c, Vec3 base, Vec3 axis, double len, double rad, double alpha) {
      // Skips shards too short or too faint to see.
      if (len < 0.02 || alpha < 0.03) return;
      Vec3 ax = axis.m_82541_();
      // Same near-vertical reference switch as the vine tube.
      Vec3 ref = Math.abs(ax.f_82480_) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : c.UP;
      Vec3 b = ax.m_82537_(ref).m_82541_();
      Vec3 nn = b.m_82537_(ax).m_82541_();
      int S = 6;
      Vec3[] r0 = new Vec3[S];
      Vec3[] r1 = new Vec3[S];
      Vec3[] dirs = new Vec3[S];
      Vec3 mid = base.m_82549_(ax.m_82490_(len * 0.64));
      Vec3 tip = base.m_82549_(ax.m_82490_(len));
      for (int k = 0; k < S; k++) {
        // Six side directions rotated by 0.3 radians so face edges do not line up with the axes.
        double a = k * TAU / S + 0.3;
        Vec3 d = nn.m_82490_(Math.cos(a)).m_82549_(b.m_82490_(Math.sin(a)));
        dirs[k] = d;
        r0[k] = base.m_82549_(d.m_82490_(rad));
        r1[k] = mid.m_82549_(d.m_82490_(rad * 0.92));
      }
      // Each of the six faces gets a sixth of the crystal region's width.
      float uw = CRYSTAL[2] / 6.0F;
      float vB = CRYSTAL[1] + CRYSTAL[3] - 0.3F;
      float vM = CRYSTAL[1] + 11.0F;
      float vT = CRYSTAL[1] + 0.3F;
      // Fixed light direction for flat shading; face brightness ranges 0.74 to 1.
      Vec3 light = new Vec3(0.3, 0.9, 0.3).m_82541_();
      float al = (float) Math.min(1.0, alpha);
      for (int k = 0; k < S; k++) {
        int k2 = (k + 1) % S;
        Vec3 n = dirs[k].m_82549_(dirs[k2]).m_82541_();
        float br = (float) (0.74 + 0.26 * Math.max(0.0, n.m_82526_(light)));
        float u0 = CRYSTAL[0] + k * uw + 0.3F;
        float u1 = CRYSTAL[0] + (k + 1) * uw - 0.3F;
        vtx(c, r0[k], u0, vB, n, br, al);
        vtx(c, r0[k2], u1, vB, n, br, al);
        vtx(c, r1[k2], u1, vM, n, br, al);
        vtx(c, r1[k], u0, vM, n, br, al);
        // tip triangle as a quad with a doubled last vertex
        Vec3 tn = n.m_82549_(ax).m_82541_();
        float ub = (u0 + u1) * 0.5F;
        vtx(c, r1[k], u0, vM, tn, br, al);
        vtx(c, r1[k2], u1, vM, tn, br, al);
        vtx(c, tip, ub, vT, tn, 1.0F, al);
        vtx(c, tip, ub, vT, tn, 1.0F, al);
      }
    }

    // shard that, as the shell shatters, is pushed outward, drops, tilts down, shrinks and fades
    private static void shardS(Ctx c, Vec3 base, Vec3 axis, double len, double rad, double outAng,
                               double spread) {
      // As shat goes from 0 to 1 a shard moves outward by spread, drops by up to 1.3 blocks, tilts
      // down, shrinks to half size and fades.
      double t = c.shat;
      // The drop is limited so the base never goes below 0.02 above the ground. Example: t = 0.5
      // gives −0.325 unless the base is lower than that.
      double drop = Math.max(-t * t * 1.3, -Math.max(0.0, base.f_82480_ - 0.02));
      Vec3 shift = new Vec3(Math.cos(outAng) * t * spread, drop, Math.sin(outAng) * t * spread);
      double sc = 1.0 - 0.5 * t;
      Vec3 ax = axis.m_82549_(new Vec3(0.0, -t * 0.9, 0.0));
      shard(c, base.m_82549_(shift), ax, len * sc, rad * sc, Math.sqrt(c.fade));
    }

        /**
         * Eight-sided translucent sleeve up to reach, with a ring every 0.3 blocks; with cap it
         * closes in a cone above the top.
         */
        private static void shell(Ctx c, double reach, double alpha, boolean cap) {
            if (reach < 0.08 || alpha < 0.03) return;
            int S = 8;
            int rings = Math.max(2, (int) Math.ceil(reach / 0.3));
            Vec3[][] rg = new Vec3[rings + 1][S];
            // The sleeve swells up to 35% while shattering.
            double burst = 1.0 + 0.35 * c.shat;
            for (int i = 0; i <= rings; i++) {
                double h = reach * i / rings;
                double hf = h / c.H;
                // Tapers the part above 85% of height. Example: hf = 1.1 gives taper 0.78.
                double taper = 1.0 - 0.22 * Math.pow(Math.max(0.0, hf - 0.85) / 0.25, 1.5);
                double rr = c.baseR * 1.1 * (1.0 + 0.05 * Math.sin(hf * 7.0 + c.phase)) * taper * burst;
                for (int k = 0; k < S; k++) {
                    double a = k * 6.283185307179586 / S + c.phase * 0.2;
                    rg[i][k] = new Vec3(Math.cos(a) * rr, h + 0.02, Math.sin(a) * rr);
                }
            }

            float al = (float) alpha;
            for (int i = 0; i < rings; i++) {
                for (int k = 0; k < S; k++) {
                    int k2 = (k + 1) % S;
                    Vec3 n = new Vec3(rg[i][k].f_82479_ + rg[i][k2].f_82479_, 0.0, rg[i][k].f_82481_ + rg[i][k2].f_82481_).m_82541_();
                    // Faces facing a fixed side direction are shaded brighter, from 0.8 to 1.
                    float br = (float) (0.8 + 0.2 * Math.max(0.0, n.m_82526_(new Vec3(0.5, 0.0, 0.8).m_82541_())));
                    quadReg(c, rg[i][k], rg[i][k2], rg[i + 1][k2], rg[i + 1][k], SHELL, n, br, al);
                }
            }

            if (cap) {
                // The cone apex sits 0.16 × size above the top ring; each triangle is a quad with
                // the apex doubled.
                Vec3 apex = new Vec3(0.0, reach + 0.16 * c.size, 0.0);
                float u_L = (float) SHELL[0] + 0.3F;
                float u_R = (float) (SHELL[0] + SHELL[2]) - 0.3F;
                float u_M = (u_L + u_R) * 0.5F;
                float v_B = (float) (SHELL[1] + SHELL[3]) - 0.3F;
                float v_T = (float) SHELL[1] + 0.3F;
                for (int k = 0; k < S; k++) {
                    int k2 = (k + 1) % S;
                    Vec3 n = new Vec3(rg[rings][k].f_82479_ + rg[rings][k2].f_82479_, 0.6, rg[rings][k].f_82481_ + rg[rings][k2].f_82481_).m_82541_();
                    vtx(c, rg[rings][k], u_L, v_B, n, 1.0F, al);
                    vtx(c, rg[rings][k2], u_R, v_B, n, 1.0F, al);
                    vtx(c, apex, u_M, v_T, n, 1.0F, al);
                    vtx(c, apex, u_M, v_T, n, 1.0F, al);
                }
            }
        }

        /**
         * Horizontal square centred at (cx, y, cz), rotated by rot, skipped when tiny or nearly
         * transparent.
         */
        private static void disc(Ctx c, double cx, double cz, double y, double half, double rot, double alpha, int[] reg) {
            if (half < 0.05 || alpha < 0.02) return;
            double cs = Math.cos(rot);
            double sn = Math.sin(rot);
            Vec3 ex = new Vec3(cs * half, 0.0, sn * half);
            Vec3 ez = new Vec3(-sn * half, 0.0, cs * half);
            Vec3 ctr = new Vec3(cx, y, cz);
            quadReg(c, ctr.m_82546_(ex).m_82546_(ez), ctr.m_82549_(ex).m_82546_(ez), ctr.m_82549_(ex).m_82549_(ez), ctr.m_82546_(ex).m_82549_(ez), reg, c.UP, 1.0F, (float) Math.min(1.0, alpha));
        }

        /**
         * Camera-facing square rolled by roll in the screen plane.
         */
        private static void sprite(Ctx c, Vec3 ctr, double size, int[] reg, double alpha, double roll) {
            if (size < 0.02 || alpha < 0.03) return;
            double cs = Math.cos(roll);
            double sn = Math.sin(roll);
            Vec3 r = c.camR.m_82490_(cs).m_82549_(c.camU.m_82490_(sn)).m_82490_(size * 0.5);
            Vec3 u = c.camU.m_82490_(cs).m_82546_(c.camR.m_82490_(sn)).m_82490_(size * 0.5);
            quadReg(c, ctr.m_82546_(r).m_82546_(u), ctr.m_82549_(r).m_82546_(u), ctr.m_82549_(r).m_82549_(u), ctr.m_82546_(r).m_82549_(u), reg, c.camR.m_82537_(c.camU), 1.0F, (float) Math.min(1.0, alpha));
        }

        /**
         * Draws the wrap: two frost discs, the sleeve, base shards, body shards, crown shards,
         * grand-only orbiting shards and snow, and sparkles.
         */
        private static void drawWrap(Ctx c) {
            double S = c.size;
            double grandMul = c.grand ? 1.3 : 1.0;
            int seed = c.seed;
            // The sleeve grows to 104% of height with eased growth.
            double reach = c.H * 1.04 * c.eased;
            double fr = (c.baseR + 0.85 * S * (c.grand ? 1.5 : 1.0)) * c.eased;
            double fa = 0.95 * c.fade * Math.min(1.0, c.eased * 2.0);
            disc(c, 0.0, 0.0, 0.035, fr, c.phase, fa, FROST);
            disc(c, 0.0, 0.0, 0.028, fr * 1.18, -c.phase * 1.3 + 1.0, fa * 0.5, FROST);

            // The top is capped only once almost grown and when not clipped for first person.
            boolean capped = (c.eased > 0.97 && c.maxY > c.H);
            shell(c, Math.min(reach, c.maxY), 0.58 * c.fade, capped);

            int n = c.grand ? 14 : 9;
            for (int k = 0; k < n; k++) {
                double r = rnd(seed, k, 1);
                double a = c.phase + k * 6.283185307179586 / n + (r - 0.5) * 0.35;
                // Base shards pop in on staggered timers: k = 0 at 9 ticks, k = 1 at 11.5, k = 3
                // at 16.5.
                double pop = Mth.m_14008_(c.age / (9 + k % 4 * 2.5), 0.0, 1.0);
                double tilt = Math.toRadians(24.0 + 22.0 * rnd(seed, k, 2));
                Vec3 axis = new Vec3(Math.cos(a) * Math.sin(tilt), Math.cos(tilt), Math.sin(a) * Math.sin(tilt));
                double d = c.baseR + 0.1 + 0.18 * r;
                Vec3 basePt = new Vec3(Math.cos(a) * d, 0.0, Math.sin(a) * d);
                double len = (0.5 + 0.6 * rnd(seed, k, 3)) * S * grandMul * easeOutBack(pop);
                shardS(c, basePt, axis, len, (0.06 + 0.03 * r) * S, a, 0.9);
            }

            int n2 = c.grand ? 16 : 10;
            for (int i = 0; i < n2; i++) {
                double r = rnd(seed, i, 11);
                // Body shards are spread up the height, spaced 2.399 radians apart around it.
                double h = (0.08 + 0.9 * ((i + r * 0.6) / n2)) * c.H;
                // A body shard is skipped until the sleeve has reached its height, and when above
                // the clip height.
                if (h > c.maxY || h > reach) continue;
                double a = c.phase * 2.0 + i * 2.399 + r * 1.2;
                double rr = c.baseR * 1.06;
                Vec3 base = new Vec3(Math.cos(a) * rr, h, Math.sin(a) * rr);
                Vec3 out = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                Vec3 tan = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
                Vec3 axis = out.m_82490_(0.85).m_82549_(c.UP.m_82490_(0.3 + 0.4 * rnd(seed, i, 12))).m_82549_(tan.m_82490_(0.5 * (r - 0.5))).m_82541_();
                // Smoothstep over 0.35 blocks, so each shard grows in as the sleeve passes it.
                double g = Mth.m_14008_((reach - h) / 0.35, 0.0, 1.0);
                g = g * g * (3.0 - 2.0 * g);
                double len = (0.22 + 0.34 * rnd(seed, i, 13)) * S * grandMul * g;
                shardS(c, base, axis, len, 0.035 * S * (c.grand ? 1.2 : 1.0), a, 0.7);
            }

            // Crown shards start at 90% growth, only when the top is visible.
            if (c.eased > 0.9 && c.maxY > c.H) {
                double g = Mth.m_14008_((c.eased - 0.9) / 0.1, 0.0, 1.0);
                int n3 = c.grand ? 7 : 4;
                for (int k = 0; k < n3; k++) {
                    double a = c.phase + k * 6.283185307179586 / n3;
                    double tl = 0.25;
                    Vec3 axis = new Vec3(Math.cos(a) * Math.sin(tl), Math.cos(tl), Math.sin(a) * Math.sin(tl));
                    Vec3 base = new Vec3(Math.cos(a) * c.baseR * 0.5, c.H + 0.06, Math.sin(a) * c.baseR * 0.5);
                    double len = (0.3 + 0.18 * rnd(seed, k, 21)) * S * (c.grand ? 1.6 : 1.0) * g;
                    shardS(c, base, axis, len, 0.045 * S, a, 0.5);
                }

                shardS(c, new Vec3(0.0, c.H + 0.08, 0.0), c.UP, 0.42 * S * (c.grand ? 1.7 : 1.0) * g, 0.055 * S, 0.0, 0.3);
            }

            // Grand wraps add six shards and five snow discs orbiting the body once growth passes
            // 60%.
            if (c.grand && c.eased > 0.6) {
                double g = Mth.m_14008_((c.eased - 0.6) / 0.4, 0.0, 1.0);
                for (int i = 0; i < 6; i++) {
                    double a = c.phase + c.age * 0.05 + i * 6.283185307179586 / 6.0;
                    double rad = c.baseR + 0.65 * S + 0.08 * Math.sin(c.age * 0.1 + i);
                    double y = c.H * (0.25 + 0.55 * (i / 5.0)) + 0.05 * Math.sin(c.age * 0.12 + i * 1.7);
                    if (y > c.maxY) continue;
                    Vec3 tan = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
                    Vec3 axis = tan.m_82490_(0.92).m_82549_(new Vec3(0.0, 0.15, 0.0));
                    shardS(c, new Vec3(Math.cos(a) * rad, y, Math.sin(a) * rad), axis, 0.34 * S * g, 0.03 * S, a, 1.2);
                }

                for (int i = 0; i < 5; i++) {
                    double a = c.phase - c.age * 0.03 + i * 6.283185307179586 / 5.0;
                    double rad = c.baseR + 0.5 * S;
                    double y = c.H * (0.15 + 0.7 * rnd(seed, i, 41)) + 0.06 * Math.sin(c.age * 0.1 + i);
                    if (y > c.maxY) continue;
                    disc(c, Math.cos(a) * rad, Math.sin(a) * rad, y, 0.16 * S * g, c.age * 0.05 + i, 0.9 * c.fade * g, SNOW);
                }
            }

            int gl = c.grand ? 10 : 7;
            for (int i = 0; i < gl; i++) {
                double a = c.phase * 3.0 + i * 2.4;
                double h = (0.1 + 0.85 * rnd(seed, i, 51)) * c.H;
                if (h > c.maxY || h > reach) continue;
                double rr = c.baseR * 1.2 + 0.1 * S;
                // Sparkles twinkle only while the sine is positive, and size follows its square.
                double tw = Math.max(0.0, Math.sin(c.age * 0.22 + i * 2.3));
                sprite(c, new Vec3(Math.cos(a) * rr, h, Math.sin(a) * rr), 0.34 * S * tw * tw, SPARK, 0.95 * c.fade, c.age * 0.04 + i);
            }
        }

        /**
         * Draws the burst: an expanding frost disc, a field of shards rising with a delay that
         * grows with distance, and a ring of spikes along the moving edge.
         */
        private static void drawBurst(Ctx c, double R) {
            double p = c.p;
            int seed = c.seed;
            double gm = c.grand ? 2.1 : 1.2;
            // Edge radius eases out. Example: p = 0.5 gives 1 − 0.5^2.2 ≈ 0.78 of R.
            double ring = R * (1.0 - Math.pow(1.0 - p, 2.2));
            double a = Math.pow(1.0 - p, 1.3);
            disc(c, 0.0, 0.0, 0.04, Math.max(0.3, ring), c.phase, 0.95 * a, FROST);
            disc(c, 0.0, 0.0, 0.032, Math.max(0.3, ring * 1.12), -c.phase, 0.5 * a, FROST);
            int n = c.grand ? 220 : 48;
            // Over the last 30% of progress the shards sink back to nothing.
            double sink = Mth.m_14008_((1.0 - p) / 0.3, 0.0, 1.0);
            for (int i = 0; i < n; i++) {
                // The square root spreads shards evenly over the disc's area instead of crowding
                // the centre.
                double rr = Math.sqrt(rnd(seed, i, 31)) * R * 0.97;
                double ang = rnd(seed, i, 32) * 6.283185307179586;
                double pop = rr / R * 0.65;
                // Farther shards pop later, up to 65% of the way through, and grow over 10% of
                // progress with overshoot.
                double g = easeOutBack(Mth.m_14008_((p - pop) / 0.1, 0.0, 1.0));
                double len = (0.55 + 0.85 * rnd(seed, i, 33)) * gm * g * sink;
                double tilt = 0.35 * rnd(seed, i, 34);
                double dir = rnd(seed, i, 35) * 6.283185307179586;
                Vec3 axis = new Vec3(Math.cos(dir) * Math.sin(tilt), Math.cos(tilt), Math.sin(dir) * Math.sin(tilt));
                shard(c, new Vec3(Math.cos(ang) * rr, 0.0, Math.sin(ang) * rr), axis, len, (0.065 + 0.03 * rnd(seed, i, 36)) * (c.grand ? 1.5 : 1.0), Math.min(1.0, sink * 1.5));
            }

            int front = c.grand ? 64 : 36;
            // Edge spikes fade out over the second half of the burst.
            double fl = Mth.m_14008_((1.0 - p) * 2.0, 0.0, 1.0);
            for (int i = 0; i < front; i++) {
                double ang = c.phase + i * 6.283185307179586 / front + rnd(seed, i, 37) * 0.1;
                double len = (0.35 + 0.35 * rnd(seed, i, 38)) * gm * fl;
                shard(c, new Vec3(Math.cos(ang) * ring, 0.0, Math.sin(ang) * ring), c.UP, len, 0.05, fl);
            }
        }
  }

    /**
     * Spawns the ring visual at the given centre, first discarding this caster's previous visual
     * if it is still in the level.
     */
    public static void startFireRing(ServerPlayer caster, Vec3 center, double radius, long lifeTicks) {
        ServerLevel lv = caster.m_284548_();
        UUID oldId = fireRingVisuals.remove(caster.m_20148_());
        if (oldId != null) {
            Entity old = lv.m_8791_(oldId);
            if (old != null) old.m_146870_();
        }
        FireRingEntity fr = new FireRingEntity(FIRE_RING_TYPE, lv);
        fr.setup((int) lifeTicks, caster.m_217043_().m_188502_(), (float) radius);
        fr.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        lv.m_7967_(fr);
        fireRingVisuals.put(caster.m_20148_(), fr.m_20148_());
    }



    /**
     * Mod-bus registration of vampire:fire_ring; the entity never moves, so an update interval of
     * 20 is enough.
     */
    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class FireRegistry {
        @SubscribeEvent
        public static void onRegister(RegisterEvent event) {
            event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
                FIRE_RING_TYPE = EntityType.Builder.m_20704_(FireRingEntity::new, MobCategory.MISC).m_20699_(0.2F, 0.2F).m_20716_().m_20698_().m_20719_().setShouldReceiveVelocityUpdates(false).setTrackingRange(96).setUpdateInterval(20).m_20712_("fire_ring");

                helper.register(new ResourceLocation("vampire", "fire_ring"), FIRE_RING_TYPE);
            });
        }
    }

    /**
     * Client-only renderer registration for the fire ring.
     */
    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
    public static class FireClientSetup {
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(SpellChatSystem.FIRE_RING_TYPE, FireRingRenderer::new);
        }
    }

    /**
     * Visual-only fire ring entity: the server counts its age up to the synced life and discards
     * it, and clients spawn a rising particle near the rim every 5 ticks. The pushing and burning
     * are done by tickFireRings, not here.
     */
    public static class FireRingEntity
            extends Entity {
        /**
         * Matches the renderer's 24-tick dying window.
         */
        public static final int DYING_TICKS = 24;

        private static final EntityDataAccessor<Integer> D_LIFE = SynchedEntityData.m_135353_(FireRingEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> D_SEED = SynchedEntityData.m_135353_(FireRingEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Float> D_RADIUS = SynchedEntityData.m_135353_(FireRingEntity.class, EntityDataSerializers.f_135029_);

        public FireRingEntity(EntityType<? extends FireRingEntity> type, Level level) {
            super((EntityType) type, level);
            this.f_19794_ = true;
            this.f_19811_ = true;
        }

        /**
         * Writes the synced life, seed and radius; startFireRing calls it before adding the
         * entity.
         */
        public void setup(int lifeTicks, int seed, float radius) {
            this.f_19804_.m_135381_(D_LIFE, Integer.valueOf(lifeTicks));
            this.f_19804_.m_135381_(D_SEED, Integer.valueOf(seed));
            this.f_19804_.m_135381_(D_RADIUS, Float.valueOf(radius));
        }

        public int getLife() {
            return ((Integer) this.f_19804_.m_135370_(D_LIFE)).intValue();
        }

        public int getSeed() {
            return ((Integer) this.f_19804_.m_135370_(D_SEED)).intValue();
        }

        public float getRadius() {
            return ((Float) this.f_19804_.m_135370_(D_RADIUS)).floatValue();
        }

        /**
         * Defaults: 300-tick life, seed 0, radius 4.
         */
        protected void m_8097_() {
            this.f_19804_.m_135372_(D_LIFE, Integer.valueOf(300));
            this.f_19804_.m_135372_(D_SEED, Integer.valueOf(0));
            this.f_19804_.m_135372_(D_RADIUS, Float.valueOf(4.0F));
        }

        protected void m_7378_(CompoundTag tag) {
        }

        protected void m_7380_(CompoundTag tag) {
        }

        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }

        public boolean m_6087_() {
            return false;
        }

        public boolean m_6097_() {
            return false;
        }

        public boolean m_5829_() {
            return false;
        }

        public boolean m_6051_() {
            return false;
        }

        /**
         * Rendered within 96 blocks: 96² is 9216.
         */
        public boolean m_6783_(double distSqr) {
            return distSqr < 9216.0;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            Level lvl = m_9236_();
            if (!lvl.f_46443_) {
                if (this.f_19797_ >= getLife()) m_146870_();
                return;
            }
            // Client side only: one particle every 5 ticks on a random angle, radius jittered by
            // ±0.3, 2.4 to 3.4 blocks up.
            if (this.f_19797_ % 5 == 0) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                double r = getRadius() + (this.f_19796_.m_188500_() - 0.5) * 0.6;
                lvl.m_7106_(ParticleTypes.f_123755_, m_20185_() + Math.cos(a) * r, m_20186_() + 2.4 + this.f_19796_.m_188500_(), m_20189_() + Math.sin(a) * r, 0.0, 0.04, 0.0);
            }
        }
    }

	/**
	 * Рендер огненного кольца: выжженное пятно и светящийся блин в центре,
	 * занавес, стена пламени со столпами и угольки вокруг.
	 */
	public static class FireRingRenderer extends EntityRenderer<FireRingEntity> {
		/**
		 * A 256-texel atlas holding the glow, scorch, ember, halo and curtain regions and four
		 * 64-texel-wide flame frames.
		 */
		private static final ResourceLocation TEXTURE = new ResourceLocation("vampire", "textures/entity/fire_ring.png");
		private static final float ATLAS = 256.0F;
		// регионы атласа (u, v, w, h)
		private static final int[] GLOW = {0, 96, 128, 128};
		/**
		 * Region arrays here are {u, v, width, height} in texels of the 256 atlas.
		 */
		private static final int[] SCORCH = {128, 96, 128, 128};
		private static final int[] EMBER = {0, 224, 32, 32};
		private static final int[] HALO = {32, 224, 32, 32};
		private static final int[] CURTAIN = {64, 224, 16, 32};
		private static final double TAU = Math.PI * 2.0;

		public FireRingRenderer(EntityRendererProvider.Context ctx) {
			super(ctx);
			this.f_114477_ = 0.0F;
		}

		@Override
		public ResourceLocation m_5478_(FireRingEntity entity) {
			return TEXTURE;
		}

		/** Контекст кадра — общий на все меши кольца. */
		private static final class Ctx {
			final Vec3 UP = new Vec3(0, 1, 0);
			VertexConsumer vc;
			PoseStack.Pose pose;
			int light;
			Vec3 camR = new Vec3(1, 0, 0);
			Vec3 camU = new Vec3(0, 1, 0);
			double R;
			double age;
			double phase;
			double grow;
			double dying;
			int seed;
			/**
			 * Placeholder only; the render method replaces it with the camera's position relative
			 * to the ring.
			 */
			Vec3 camPos = new Vec3(0, 3, -12);
			/**
			 * Flame tongues queued by the wall and pillars, sorted by distance before drawing.
			 */
			final List<Flame> flames = new ArrayList<>();
		}

		/** Очередь языков для сортировки «дальние сначала». */
		private static final class Flame {
			/**
			 * One queued tongue: its squared camera distance plus every argument tongue needs.
			 */
			double dist, H, W, ph, alpha;
			Vec3 base, tan, out;
			int frame;
			float r, g, b;
		}

		/**
		 * Builds the frame context and draws scorch, glow, curtain, sorted flames and embers at
		 * the ring's origin.
		 */
		@Override
		public void m_7392_(FireRingEntity ring, float entityYaw, float partial, PoseStack ps, MultiBufferSource buffers, int packedLight) {
			Ctx c = new Ctx();
			double age = ring.f_19797_ + partial;
			c.age = age;
			c.R = ring.getRadius();
			c.seed = ring.getSeed();
			c.phase = ((c.seed & 0xFFFF) / 65536.0) * TAU;
			// Growth eases out over the first 12 ticks; dying falls from 1 to 0 over the last 24
			// ticks of life.
			double g = Mth.m_14008_(age / 12.0, 0.0, 1.0);
			c.grow = 1.0 - Math.pow(1.0 - g, 3.0);
			c.dying = Mth.m_14008_((ring.getLife() - age) / 24.0, 0.0, 1.0);

			Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
			// оси камеры в мире: вправо (левый вектор со знаком минус) и вверх
			c.camR = new Vec3(-cam.m_252775_().x(), -cam.m_252775_().y(), -cam.m_252775_().z());
			c.camU = new Vec3(cam.m_253028_().x(), cam.m_253028_().y(), cam.m_253028_().z());

			// Light is sampled half a block above the ring with block light raised to at least 9.
			int light = LevelRenderer.m_109541_(ring.m_9236_(), BlockPos.m_274561_(ring.m_20185_(), ring.m_20186_() + 0.5, ring.m_20189_()));
			c.light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 9), LightTexture.m_109894_(light));

			ps.m_85836_();
			c.pose = ps.m_85850_();
			c.vc = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
			// Camera position relative to the ring, in the same space as the mesh points, so queue
			// can measure tongue distances directly.
			c.camPos = cam.m_90583_().m_82492_(ring.m_20185_(), ring.m_20186_(), ring.m_20189_());

			drawScorch(c);
			drawGlow(c);
			drawCurtain(c);
			drawFlames(c);
			drawEmbers(c);

			ps.m_85849_();
		}

		// ---------------------------------------------------------------- вершины

		private static void vtx(Ctx c, Vec3 p, float u, float v, float r, float g, float b, float a) {
			c.vc.m_252986_(c.pose.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
					.m_85950_(r, g, b, a)
					.m_7421_(u / ATLAS, v / ATLAS)
					.m_86008_(OverlayTexture.f_118083_)
					.m_85969_(c.light)
					.m_252939_(c.pose.m_252943_(), 0.0F, 1.0F, 0.0F)
					.m_5752_();
		}

		/** Четырёхугольник: p0-p1 — нижнее ребро (vB), p3-p2 — верхнее (vT). */
		private static void quad2(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
								  float uL, float uR, float vB, float vT, float r, float g, float b, float a) {
			vtx(c, p0, uL, vB, r, g, b, a);
			vtx(c, p1, uR, vB, r, g, b, a);
			vtx(c, p2, uR, vT, r, g, b, a);
			vtx(c, p3, uL, vT, r, g, b, a);
		}

		/** Квад по региону атласа с отступом 0.4 текселя от краёв. */
		private static void regionQuad(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int[] reg,
									   float r, float g, float b, float a) {
			quad2(c, p0, p1, p2, p3,
					reg[0] + 0.4F, reg[0] + reg[2] - 0.4F,
					reg[1] + reg[3] - 0.4F, reg[1] + 0.4F,
					r, g, b, a);
		}

		/** Детерминированный хэш → [0,1). */
		private static double rnd(int seed, int a, int b) {
			// Integer mixing of the three inputs; the low 24 bits over 2^24 give a stable value in
			// [0, 1).
			int h = seed * 0x9E3779B1 ^ a * 0x85EBCA6B ^ b * 0xC2B2AE35;
			h ^= h >>> 15;
			h *= 0x2C1B3C6D;
			h ^= h >>> 12;
			h *= 0x297A2D39;
			h ^= h >>> 15;
			return (h & 0xFFFFFF) / 16777216.0;
		}

		// ---------------------------------------------------------------- меши

		/** Горизонтальный квад в плоскости XZ на высоте y, повёрнутый на угол rot. */
		private static void disc(Ctx c, double y, double half, double rot, int[] reg, float r, float g, float b, double a) {
			// Fully faded discs are skipped.
			if (a < 0.01) {
				return;
			}
			double cs = Math.cos(rot), sn = Math.sin(rot);
			Vec3 ex = new Vec3(cs * half, 0, sn * half);
			Vec3 ez = new Vec3(-sn * half, 0, cs * half);
			Vec3 ctr = new Vec3(0, y, 0);
			regionQuad(c,
					ctr.m_82546_(ex).m_82546_(ez),
					ctr.m_82549_(ex).m_82546_(ez),
					ctr.m_82549_(ex).m_82549_(ez),
					ctr.m_82546_(ex).m_82549_(ez),
					reg, r, g, b, (float) Math.min(1.0, a));
		}

		/** Спрайт, лицом к камере. */
		private static void sprite(Ctx c, Vec3 ctr, double size, int[] reg, float r, float g, float b, double a) {
			// Tiny or nearly invisible sprites are skipped.
			if (size < 0.01 || a < 0.01) {
				return;
			}
			Vec3 rr = c.camR.m_82490_(size * 0.5);
			Vec3 uu = c.camU.m_82490_(size * 0.5);
			regionQuad(c,
					ctr.m_82546_(rr).m_82546_(uu),
					ctr.m_82549_(rr).m_82546_(uu),
					ctr.m_82549_(rr).m_82549_(uu),
					ctr.m_82546_(rr).m_82549_(uu),
					reg, r, g, b, (float) Math.min(1.0, a));
		}

		/**
		 * Один язык пламени — лента из SEG сегментов. Каждый поперечный срез колышется
		 * по синусам со своей фазой, к верху язык отклоняется наружу и вбок.
		 */
		private static void tongue(Ctx c, Vec3 base, Vec3 tan, Vec3 out, double H, double W, int frame,
								   double ph, double alpha, float r, float g, float b) {
			// A tongue as a 6-segment ribbon: sway grows with the square of height so the base
			// stays put, the top leans outward, and a side wobble adds motion.
			if (H < 0.05 || alpha < 0.02) {
				return;
			}
			final int SEG = 6;
			Vec3[] L = new Vec3[SEG + 1];
			Vec3[] Rt = new Vec3[SEG + 1];
			for (int j = 0; j <= SEG; j++) {
				double s = j / (double) SEG;
				double sw = ((Math.sin(c.age * 0.16 + ph + s * 3.2) * 0.55
						+ Math.sin(c.age * 0.37 + ph * 1.7 + s * 6.0) * 0.25)
						* s * s * H * 0.16);

				double lean = s * s * H * 0.06;
				double side = Math.sin(c.age * 0.21 + ph * 2.0 + s * 4.0) * 0.05 * s * H;
				Vec3 ctr = base.m_82549_(c.UP.m_82490_(s * H))
						.m_82549_(out.m_82490_(sw + lean))
						.m_82549_(tan.m_82490_(side));
				double half = W * 0.5;
				L[j] = ctr.m_82546_(tan.m_82490_(half));
				Rt[j] = ctr.m_82549_(tan.m_82490_(half));
			}
			// frame picks one of four 64-texel columns; v runs from 95.5 at the base to 0.5 at the
			// tip.
			float u0 = frame * 64 + 0.5F, u1 = frame * 64 + 63.5F;
			float vBot = 95.5F, vTop = 0.5F;
			for (int j = 0; j < SEG; j++) {
				float v0 = vBot + (vTop - vBot) * (j / (float) SEG);
				float v1 = vBot + (vTop - vBot) * ((j + 1) / (float) SEG);
				float fa = (float) Math.min(1.0, alpha);
				quad2(c, L[j], Rt[j], Rt[j + 1], L[j + 1], u0, u1, v0, v1, r, g, b, fa);
			}
		}

		/** Отложить язык до сортировки. Аргументы — как у {@link #tongue}. */
		private static void queue(Ctx c, Vec3 base, Vec3 tan, Vec3 out, double H, double W, int frame,
			double ph, double alpha, float r, float g, float b) {
				Flame f = new Flame();
				f.base = base;
				f.tan = tan;
				f.out = out;
				f.H = H;
				f.W = W;
				f.frame = frame;
				f.ph = ph;
				f.alpha = alpha;
				f.r = r;
				f.g = g;
				f.b = b;
				// Distance is measured from a point 40% up the tongue, squared, which is enough
				// for ordering.
				f.dist = base.m_82549_(c.UP.m_82490_(H * 0.4)).m_82546_(c.camPos).m_82556_();
				c.flames.add(f);
		}

		/** Отсортировать и отрисовать очередь: дальние — первыми, тогда каждый следующий идёт поверх. */
		private static void drawFlames(Ctx c) {
			// The queue is rebuilt every frame from the wall and the pillars.
			c.flames.clear();
			drawWall(c);
			drawPillars(c);
			// Descending distance.
			c.flames.sort((x, y) -> Double.compare(y.dist, x.dist));
			for (Flame f : c.flames) {
				tongue(c, f.base, f.tan, f.out, f.H, f.W, f.frame, f.ph, f.alpha, f.r, f.g, f.b);
			}
		}

		/** Выжженное пятно под кольцом. */
		private static void drawScorch(Ctx c) {
			// Example: R = 4 gives half ≈ 5.26, a square about 10.5 blocks across.
			double half = c.R / 0.76;
			disc(c, 0.03, half, c.phase, SCORCH, 1.0f, 1.0f, 1.0f,
				Math.min(1.0, c.age / 10.0) * c.dying * 0.95);
		}

		private static void drawGlow(Ctx c) {
			double half = c.R / 0.76;
			// пульсация яркости и медленное вращение
			double pulse = 0.78 + 0.22 * Math.sin(c.age * 0.15);
			// Brightness pulses between 0.56 and 1 of the fade-in; the disc slowly turns with age.
			double a = Math.min(1.0, c.age / 8.0) * c.dying * pulse;
			disc(c, 0.045, half, c.phase + c.age * 0.012, GLOW, 1.0f, 1.0f, 1.0f, a);
			// A faint warm halo just larger than the ring.
			disc(c, 0.05, c.R * 1.15, 0, HALO, 1.0f, 0.8f, 0.5f, 0.10 * c.grow * c.dying * (0.80 + 0.20 * Math.sin(c.age * 0.23)));
		}

		/** Бледный светящийся занавес по окружности кольца. */
		private static void drawCurtain(Ctx c) {
			final int n = 64;
			// Curtain height is 3 blocks at full growth, dropping to 40% as the ring dies; its
			// radius grows from 60% to 100% of R.
			double h = 3.0 * c.grow * (0.40 + 0.60 * c.dying);
			double r = c.R * (0.60 + 0.40 * c.grow);
			if (h < 0.1) {
				return;
			}

			// очень бледный
			float a = (float) (0.16 * c.dying * c.grow);
			// 64 panels around the circle, each with its own flicker.
			for (int i = 0; i < n; i++) {
				double a0 = i * TAU / n;
				double a1 = (i + 1) * TAU / n;
				double fl = 0.85 + 0.15 * Math.sin(c.age * 0.30 + i * 1.3);
				Vec3 b0 = new Vec3(Math.cos(a0) * r, 0.02, Math.sin(a0) * r);
				Vec3 b1 = new Vec3(Math.cos(a1) * r, 0.02, Math.sin(a1) * r);
				Vec3 t0 = b0.m_82549_(new Vec3(0, h * fl, 0));
				Vec3 t1 = b1.m_82549_(new Vec3(0, h * fl, 0));
				regionQuad(c, b0, b1, t1, t0, CURTAIN, 1.0f, 1.0f, 1.0f, a);
			}
		}

		/** Стена пламени — три слоя языков по окружности кольца. */
		private static void drawWall(Ctx c) {
			// About one tongue per 0.85 blocks of circumference, at least 18. Example: R = 4 gives
			// round(25.13 / 0.85) = 30 per layer.
			int n = Math.max(18, (int) Math.round(TAU * c.R / 0.85));
			for (int layer = 0; layer < 3; layer++) {
				// Three layers, 0.28 blocks inside, on, and outside the rim.
				double off = (layer - 1) * 0.28;
				for (int i = 0; i < n; i++) {
					double r1 = rnd(c.seed, i, layer * 7 + 1);
					double r2 = rnd(c.seed, i, layer * 7 + 2);
					double r3 = rnd(c.seed, i, layer * 7 + 3);

					// ленивый шаг + шум: стена не делится на равные бусины
					double a = (i + layer * 0.33 + (r1 - 0.5) * 0.40) * TAU / n;

					// фронт разгорания ползёт по кругу — огонь не зажигается разом
					double delay = (a / TAU) * 9.0 + r2 * 3.0;
					double gr = Mth.m_14008_((c.age - delay) / 9.0, 0.0, 1.0);
					gr = 1.0 - Math.pow(1.0 - gr, 3.0);
					if (gr <= 0) {
						continue;
					}

					// мерцание высоты
					double flick = 1.0 + 0.16 * Math.sin(c.age * 0.33 + r3 * 20.0) + 0.08 * Math.sin(c.age * 0.71 + r1 * 30.0);
					// Height 1.6 to 3.1 blocks with flicker and growth, shrinking to 30% as the
					// ring dies.
					double H = (1.6 + 1.5 * r2) * flick * gr * (0.30 + 0.70 * c.dying);
					double W = 0.85 + 0.75 * r3;
					double rad = c.R + off + (r1 - 0.5) * 0.18;

					Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
					Vec3 tan = new Vec3(-Math.sin(a), 0, Math.cos(a));
					// Animation frame cycles through the four columns, offset per tongue and
					// layer.
					int frame = (int) (c.age * 0.28 + i * 1.7 + layer * 1.3) & 3;
					float tr = 1.0f;
					float tg = (float) (0.72 + 0.22 * r1);
					float tb = (float) (0.46 + 0.26 * r3);
					queue(c, out.m_82490_(rad), tan, out, H, W, frame,
						r1 * 30.0 + layer, (0.80 + 0.18 * r2) * Math.sqrt(c.dying), tr, tg, tb);
				}
			}
		}

		/** Шесть высоких столпов пламени на границе кольца. */
		private static void drawPillars(Ctx c) {
			// Six tall pillars evenly placed on the rim, starting between 4 and 10 ticks in.
			for (int k = 0; k < 6; k++) {
				double a = c.phase + k * TAU / 6.0;
				double delay = 4.0 + k * 1.2;
				double gr = Mth.m_14008_((c.age - delay) / 12.0, 0.0, 1.0);
				gr = 1.0 - Math.pow(1.0 - gr, 3.0);
				if (gr <= 0) {
					continue;
				}

				double flick = 1.0 + 0.12 * Math.sin(c.age * 0.27 + k * 2.0);
				// Up to 4.2 blocks tall, shrinking to 25% as the ring dies.
				double H = 4.2 * gr * flick * (0.25 + 0.75 * c.dying);
				Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
				Vec3 tan = new Vec3(-Math.sin(a), 0, Math.cos(a));
				// столп стоит на границе кольца
				Vec3 base = out.m_82490_(c.R);
				int frame = (int) (c.age * 0.22 + k) & 3;
				double al = 0.85 * Math.sqrt(c.dying);
				// два перпендикулярных языка — крестом
				queue(c, base, tan, out, H, 1.6, frame, k * 3.1, al, 1.0f, 0.78f, 0.52f);
				queue(c, base, out, tan.m_82490_(-1), H, 1.6, frame + 2 & 3, k * 3.1 + 1.7,
					al, 1.0f, 0.78f, 0.52f);
			}
		}

		/** Искры/угольки и оранжевые «бассейны» на земле. */
		private static void drawEmbers(Ctx c) {
			// 70 embers each rising on a looping phase; every fourth stays inside the ring, and
			// every fifth gets a bluish tint.
			int n = 70;
			for (int i = 0; i < n; i++) {
				double t0 = rnd(c.seed, i, 61);
				double speed = 0.010 + 0.012 * rnd(c.seed, i, 62);
				// Phase loops in [0, 1) at its own speed; height, size and alpha all follow it, so
				// embers fade as they rise.
				double ph = (t0 + c.age * speed) % 1.0;
				double a = rnd(c.seed, i, 63) * TAU;
				boolean inside = (i % 4) == 0;
				double rr = inside
						? (c.R * 0.90 * rnd(c.seed, i, 64))
						: (c.R + (rnd(c.seed, i, 64) - 0.5) * 1.2);
				double y = ph * ((inside ? 2.4 : 3.8) + rnd(c.seed, i, 65) * 1.5);
				double dx = Math.sin(c.age * 0.07 + i) * 0.25;
				double dz = Math.cos(c.age * 0.06 + i * 1.3) * 0.25;
				double size = 0.17 * (1.0 - ph * 0.7) * (0.6 + 0.8 * rnd(c.seed, i, 66));
				double al = Math.pow(1.0 - ph, 0.7) * c.grow * c.dying;
				boolean soul = (i % 5) == 0;
				Vec3 p = new Vec3(Math.cos(a) * rr + dx, y + 0.1, Math.sin(a) * rr + dz);
				sprite(c, p, size, EMBER, soul ? 0.35f : 1.0f, soul ? 0.85f : 1.0f, 1.0f, al);
			}
			// 24 faint camera-facing glows spaced around the rim at 0.45 blocks, pulsing with age.
			int pools = 24;
			for (int i = 0; i < pools; i++) {
				double a = i * TAU / pools;
				double pulse = 0.7 + 0.3 * Math.sin(c.age * 0.20 + i * 1.9);
				sprite(c, new Vec3(Math.cos(a) * c.R, 0.45, Math.sin(a) * c.R),
						2.1, HALO, 1.0f, 0.75f, 0.45f, 0.09 * pulse * c.grow * c.dying);
			}
		}

	}
}
