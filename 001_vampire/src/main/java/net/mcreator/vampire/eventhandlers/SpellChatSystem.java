package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every map below is static and keyed by player or entity UUID, so its state is shared by all
 * levels and kept until an entry is removed or overwritten.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

	public static EntityType<VineWrapEntity> VINE_WRAP_TYPE;
	public static EntityType<IceEntity> ICE_TYPE;
	public static EntityType<FireRingEntity> FIRE_RING_TYPE;
	private static final Map<UUID, UUID> fireRingVisuals = new HashMap<>();

	// ── Wand bound-spell NBT access ──────────────────────────────────────
	private static final String WAND_NBT_KEY = "BoundSpell";

	/**
	 * A stored empty string counts as no binding, so callers only ever see null or a non-empty
	 * spell key.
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
	 * Unlike the getter and clearer, this writes without a null check on the tag. Passing an empty
	 * key makes the getter report no binding.
	 */
	private static void setWandBoundSpell(ItemStack wand, String spellKey) {
		wand.m_41784_().m_128359_(WAND_NBT_KEY, spellKey);
	}

	/**
	 * Does nothing when the wand has no tag at all.
	 */
	private static void clearWandBoundSpell(ItemStack wand) {
		CompoundTag tag = wand.m_41783_();
		if (tag != null)
			tag.m_128473_(WAND_NBT_KEY);
	}

	/**
	 * Empty stacks are rejected before the registry lookup. The item is matched by its full
	 * namespaced id, so another mod's "wand" never matches.
	 */
	private static boolean isWand(ItemStack stack) {
		if (stack.m_41619_())
			return false;
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return id != null && id.toString().equals("vampire:wand");
	}

	private static boolean isGrimoire(ItemStack stack) {
		if (stack.m_41619_())
			return false;
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		return id != null && id.toString().equals("vampire:grimoire");
	}
	// ────────────────────────────────────────────────────────────────────

	private static final Map<UUID, Boolean> chargeState = new HashMap<>();
	private static final long SILENCE_DURATION_TICKS = 400L; // 20 seconds
	/**
	 * Overwrites the player's previous state. Players never set read as not charging.
	 */
	public static void setChargeState(UUID uuid, boolean charging) { chargeState.put(uuid, charging); }
	private static boolean isCharging(UUID uuid) { return chargeState.getOrDefault(uuid, false); }

	private static final Map<UUID, Long> silencedUntilTick = new HashMap<>();
	private static final Map<UUID, Double> silenceSavedMagic = new HashMap<>();

	/**
	 * Expiry is exclusive: at the exact expiry tick the player is no longer silenced. Expired
	 * entries stay in the map and are simply ignored.
	 */
	private static boolean isSilenced(ServerPlayer player) {
		Long expiry = silencedUntilTick.get(player.m_20148_());
		if (expiry == null) return false;
		return player.m_284548_().m_46467_() < expiry;
	}

	// Tracks all active totem block positions.
	// Any player within a totem's radius gets their magic suppressed.
	// key = block position packed as long, value = radius in blocks
	private static final Map<Long, Integer> activeTotemPositions = new HashMap<>();

	// Registers a totem position and suppresses the magic of players already inside its radius
	public static void registerTotemSuppression(ServerLevel level, BlockPos pos, int radius) {
		// Registering the same position again replaces its radius. The scan below checks every
		// registered totem, not only this one, so players already inside another totem are zeroed
		// and messaged again.
		activeTotemPositions.put(pos.m_121878_(), radius);
		for (ServerPlayer p : level.m_6907_()) {
			if (isInsideAnyTotem(p)) {
				VampireModVariables.PlayerVariables v = p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				// Magic is set to zero once, here. A player who walks in later is not zeroed by
				// this method.
				if (v != null) { v.magic_bar = 0; v.syncPlayerVariables(p); }
				p.m_213846_(Component.m_237113_("§8✦ The Moroccan Totem hums with ancient power... §4your magic is suppressed. ✧"));
			}
		}
	}

	// Unregisters a totem position
	public static void removeTotemSuppression(ServerLevel level, BlockPos pos) {
		activeTotemPositions.remove(pos.m_121878_());
		// Notify players who are no longer inside any other totem radius
		for (ServerPlayer p : level.m_6907_()) {
			// The message goes to every player in the level who is outside all remaining totems,
			// whether or not they were inside the removed one.
			if (!isInsideAnyTotem(p)) {
				p.m_213846_(Component.m_237113_("§a✦ The totem's grip fades — your magic stirs once more. ✧"));
			}
		}
	}

	// Returns true if the player's block position lies within the radius of any registered totem
	public static boolean isInsideAnyTotem(ServerPlayer player) {
		BlockPos pPos = player.m_20183_();
		for (var entry : activeTotemPositions.entrySet()) {
			BlockPos totemPos = BlockPos.m_122022_(entry.getKey());
			int radius = entry.getValue();
			// Compares squared distances to avoid a square root, and the boundary counts as
			// inside. For example, radius 8 gives 64, so a player 8 blocks straight out on one
			// axis is still suppressed. The check uses block positions, so it is spherical and
			// ignores the level the totem was placed in.
			if (pPos.m_123331_(totemPos) <= (double) (radius * radius))
				return true;
		}
		return false;
	}

	/**
	 * Immutable snapshot of one ring. Moving the ring means replacing the whole entry.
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

	private static final Map<UUID, FireRingEntry> activeFireRings = new HashMap<>();
	private static int fireRingParticleTick = 0;
	private static final int FIRE_RING_SEGMENTS      = 36;
	/**
	 * 300 ticks is 15 seconds at the standard 20 ticks per second.
	 */
	private static final long FIRE_RING_DURATION_TICKS = 300;
	private static final double FIRE_RING_RADIUS = 4.0;

	// distance in blocks to push a target clear of the ring wall
	private static final double FIRE_RING_PUSH_MARGIN = 0.9;

	private static final Map<UUID, Long> focusActiveTick = new HashMap<>();
	private static final double FOCUS_REGEN = 0.4;
	private static final int[][] FOCUS_WEAKNESS_TIERS = { {5,0},{15,1},{30,2},{60,3} };
	private static final Map<UUID, Integer> focusLastWarnIndex = new HashMap<>();
	private static final Map<UUID, Long> focusLastWeakTick = new HashMap<>();

	// ── Extrahere Cor — Heart Rip ────────────────────────────────────────
	private static final double HEART_RIP_COST                = 10_000.0;
	private static final int HEART_RIP_MIN_WITCH_LEVEL        = 10;
	/**
	 * Given in seconds rather than ticks because onCooldown measures wall-clock time. The cooldown
	 * therefore keeps running at the same real rate even when server ticks slow down, unlike the
	 * tick-based channel and ward durations.
	 */
	private static final int HEART_RIP_COOLDOWN_SECONDS       = 45;
	private static final double HEART_RIP_RANGE               = 14.0;
	private static final long HEART_RIP_CHANNEL_TICKS         = 100L; // 5 seconds
	/**
	 * Set wider than HEART_RIP_RANGE, so a target that steps just out of casting range does not
	 * immediately break an active channel.
	 */
	private static final double HEART_RIP_BREAK_RANGE         = 24.0; // how far channel survives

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
	private static final Map<UUID, Long> motusWardUntilTick = new HashMap<>();
	/**
	 * A ward granted while one is active replaces it, so the 60-tick window restarts from now
	 * rather than stacking.
	 */
	private static void markMotusWard(ServerPlayer player) {
		// If a heart rip channel on this player was cancelled, no ward is granted.
		if (cancelHeartRipsOn(player)) return;
		long now = player.m_284548_().m_46467_();
		motusWardUntilTick.put(player.m_20148_(), now + MOTUS_WARD_TICKS);
	}
	private static boolean hasMotusWard(ServerPlayer player) {
		Long expiry = motusWardUntilTick.get(player.m_20148_());
		// Strict less-than means the ward covers ticks now through now + 59, which is exactly 60
		// ticks.
		return expiry != null && player.m_284548_().m_46467_() < expiry;
	}

	// ── Last-cast tracking ──────────────────────────────────────────────
	private static final Map<UUID, String> lastCastSpell = new HashMap<>();
	private static void setLastCast(UUID uuid, String spell)  { lastCastSpell.put(uuid, spell); }
	/**
	 * Returns null for players who have never cast.
	 */
	private static String getLastCast(UUID uuid)              { return lastCastSpell.getOrDefault(uuid, null); }
	public static void setLastCastPublic(ServerPlayer p, String spell) { setLastCast(p.m_20148_(), spell); }
	public static String getLastCastPublic(ServerPlayer p)             { return getLastCast(p.m_20148_()); }

	// ── Bound Spell ──────────────────────────────────────────────────────
	private static final Map<UUID, String> boundSpell = new HashMap<>();
	private static void setBoundSpell(UUID uuid, String spell)   { boundSpell.put(uuid, spell); }
	private static String getBoundSpell(UUID uuid)               { return boundSpell.getOrDefault(uuid, null); }
	private static void clearBoundSpell(UUID uuid)               { boundSpell.remove(uuid); }
	public  static String getBoundSpellPublic(ServerPlayer p)    { return getBoundSpell(p.m_20148_()); }

	private static final Map<UUID, Long> crouchStartTick = new HashMap<>();
	private static final Map<UUID, Boolean> crouchActionFired = new HashMap<>();
	private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

	private static final Map<String, String> SPELL_ALIASES;
	static {
		// A LinkedHashMap keeps insertion order. The sort below relies on this to break ties
		// between aliases of equal length.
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
		m.put("signum remove",               "misc_signum_remove");
		m.put("remove ward",                 "misc_signum_remove");
		m.put("signum",                      "misc_signum");
		m.put("ward",                        "misc_signum");
		m.put("circle remove",               "misc_circle_remove");
		m.put("remove circle",               "misc_circle_remove");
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
		m.put("nexus remove",                "misc_nexus_remove");
		m.put("unlink",                      "misc_nexus_remove");
		m.put("nexus",                       "misc_nexus");
		m.put("link",                        "misc_nexus");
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
		// Wrapped as unmodifiable so the alias table cannot be changed after class initialisation.
		// SORTED_ALIASES is built from it once and would not see later changes anyway.
		SPELL_ALIASES = Collections.unmodifiableMap(m);
	}

	// Aliases ordered longest first
	private static final List<String> SORTED_ALIASES;
	static {
		// This runs after the static block above because static initialisers execute in source
		// order, so SPELL_ALIASES is already filled.
		SORTED_ALIASES = new ArrayList<>(SPELL_ALIASES.keySet());
		// Longest first so a multi-word phrase wins over a shorter alias contained in it. For
		// example, "sera liberum" (12 characters) is tried before "sera" (4), and "phasmatos
		// glacies" before "glacies". List.sort is stable, so aliases of equal length keep their
		// insertion order.
		SORTED_ALIASES.sort((a, b) -> Integer.compare(b.length(), a.length()));
	}

	/**
	 * Returns true when the spell is still blocked. When it returns false it also records now as
	 * the new cast time, so calling it starts the cooldown. Callers must call it only when the
	 * cast will really go ahead.
	 */
	private static boolean onCooldown(ServerPlayer player, String spell, int seconds) {
		cooldowns.putIfAbsent(player.m_20148_(), new HashMap<>());
		Map<String, Long> map = cooldowns.get(player.m_20148_());
		long now = System.currentTimeMillis();
		// Integer division truncates the elapsed time to whole seconds. With 45 seconds, 44,999 ms
		// gives 44 and is still blocked, while 45,000 ms gives 45 and is allowed. A first use of a
		// spell is never blocked.
		if (map.containsKey(spell) && (now - map.get(spell)) / 1000 < seconds) return true;
		map.put(spell, now);
		return false;
	}
}
