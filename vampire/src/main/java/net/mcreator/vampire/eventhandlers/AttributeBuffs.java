package net.mcreator.vampire.eventhandlers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/* ============================================================
 * Generic timed attribute system.
 *
 * Any spell/effect that needs to modify player attributes for a
 * duration applies modifiers through AttributeBuffs. The system
 * auto-removes them when the buff expires (checked every server
 * tick) or when the effect is revoked early.
 *
 * Full control over:
 *   - Which attribute is modified (any Attributes.* entry)
 *   - Operation (ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL)
 *   - Amount and duration
 *
 * Usage:
 *   AttributeBuffs.Buff b = AttributeBuffs.begin(player, "my_spell", 200);
 *   AttributeBuffs.attr(player, b, "my_spell", Attributes.ATTACK_DAMAGE, 5.0, ADD);
 *   AttributeBuffs.end(player, "my_spell");   // early removal
 * ============================================================ */
@Mod.EventBusSubscriber(modid = "vampire")
public class AttributeBuffs {

	/* ---- Reusable defaults ---- */
	public static final double STRENGTH_FLAT = 3.0;   // +3 attack damage
	public static final double STRENGTH_MULT = 0.10;  // +10% attack damage
	public static final double SPEED_MULT = 0.20;  // +20% movement speed
	public static final double RESIST_PER_LEVEL = 0.20;  // 20% damage reduction per level
	public static final double RESIST_CAP = 0.80;  // per-buff resistance cap
	/**
	 * Floor for the combined damage multiplier: at least 10% of damage always gets through,
	 * however many buffs stack.
	 */
	public static final double TOTAL_REDUCTION_CAP = 0.90;  // hard cap on combined resistance

	/* Notation helper */
	public static final AttributeModifier.Operation ADD = AttributeModifier.Operation.ADDITION;
	public static final AttributeModifier.Operation MUL = AttributeModifier.Operation.MULTIPLY_TOTAL;

	/* ---- Internal tracking ---- */
	private static final class Applied {
		final Attribute attr;
		final UUID id;

		Applied(Attribute attr, UUID id) {
			this.attr = attr;
			this.id = id;
		}
	}

	public static final class Buff {
		/**
		 * Absolute server tick, not a remaining duration.
		 */
		final long end;                 // serverTick when this buff's modifiers should be removed
		final List<Applied> mods = new ArrayList<>();
		// Optional extra effects - set via helper methods below
		public float resist;                  // 0..1 fraction to subtract from incoming damage
		public float regenHp;                 // HP healed each pulse (0 = off)
		public int regenInterval;          // ticks between pulses
		public long nextPulse;              // server tick of next pulse

		Buff(long end) {
			this.end = end;
		}
	}

	/* player uuid -> group name -> Buff */
	private static final Map<UUID, Map<String, Buff>> BUFFS = new HashMap<>();

	/* ----------------------------------------------------------
	 * PUBLIC API - build a buff and push modifiers.
	 * ---------------------------------------------------------- */

	/* Create a new buff for `group` at `durationTicks` in the future. */
	public static Buff begin(ServerPlayer player, String group, int durationTicks) {
		// Preserve any regen pulse already scheduled for this group so repeated
		// applies don't reset nextPulse before it can fire.
		Map<String, Buff> playerBuffs = BUFFS.get(player.m_20148_());
		// The old pulse time is read before end() removes the group, otherwise it would be lost.
		Buff prev = playerBuffs == null ? null : playerBuffs.get(group);
		long carriedNextPulse = prev == null ? 0 : prev.nextPulse;
		end(player, group); // replace any existing buff with the same group
		// End tick = current server tick + duration. Example: tick 1000 plus 200 gives 1200.
		Buff b = new Buff(player.m_20194_().m_129921_() + durationTicks);
		b.nextPulse = carriedNextPulse;
		BUFFS.computeIfAbsent(player.m_20148_(), k -> new HashMap<>()).put(group, b);
		return b;
	}

	/* Apply a generic attribute modifier under `group` (unique per attr+group+operation). */
	public static void attr(ServerPlayer player, Buff buff, String group, Attribute attr, double amount,
			AttributeModifier.Operation op) {
		// A name-based UUID from group, attribute id and operation. The same triple always yields
		// the same id, so reapplying replaces rather than stacks. strength()'s ADD and MUL on one
		// attribute get different ids.
		UUID id = UUID.nameUUIDFromBytes(
				("vampire:attr_buff:" + group + ":" + attr.m_22087_() + ":" + op.name()).getBytes(StandardCharsets.UTF_8));
		AttributeInstance inst = player.m_21051_(attr);
		if (inst == null)
			return;
		// Removing the id first lets the add succeed when the same group reapplies.
		inst.m_22120_(id); // clear old with same id in THIS group before replacing
		inst.m_22118_(new AttributeModifier(id, "buff_" + group, amount, op));
		// Recorded so that end() can remove exactly this modifier later.
		buff.mods.add(new Applied(attr, id));
	}

	/* Convenience: strength bonus (+3 dmg and +10% dmg multiplier per level) */
	public static void strength(ServerPlayer player, Buff buff, String group, int level) {
		// Scales linearly with level. Example: level 2 gives +6 flat and +0.20 multiplier.
		double flat = STRENGTH_FLAT * level;
		double mult = STRENGTH_MULT * level;
		attr(player, buff, group, Attributes.f_22281_, flat, ADD);
		attr(player, buff, group, Attributes.f_22281_, mult, MUL);
	}

	/* Convenience: speed bonus via MULTIPLY_TOTAL */
	public static void speed(ServerPlayer player, Buff buff, String group, int level) {
		double mult = SPEED_MULT * level;
		attr(player, buff, group, Attributes.f_22279_, mult, MUL);
	}

	/* ---- Extra Custom Effects ---- */

	public static void resist(Buff buff, int level) {
		// Example: level 3 gives 0.60; level 5 would be 1.0 but is capped at 0.80.
		buff.resist = (float) Math.min(RESIST_CAP, RESIST_PER_LEVEL * level);
	}

	public static void regen(ServerPlayer player, Buff buff, float hpPerPulse, int intervalTicks) {
		buff.regenHp = hpPerPulse;
		// The interval is at least 1, so each pulse moves nextPulse forward.
		buff.regenInterval = Math.max(1, intervalTicks);
		long now = player.m_20194_().m_129921_();
		// Only (re)schedule the next pulse if none is set or the interval shrank
		// past it - never push it forward.
		if (buff.nextPulse <= 0 || buff.nextPulse > now + buff.regenInterval) {
			buff.nextPulse = now + buff.regenInterval;
		}
	}

	/* Amplifier (0,1,2...) -> tick interval between pulses - halves each step, min 1 tick. */
	public static int regenInterval(int amplifier) {
		// The amplifier is clamped to 0..10, then 50 is halved per step: 0→50, 1→25, 2→12, 3→6,
		// 5→1. From 6 on the shift gives 0, which is raised to 1.
		return Math.max(1, 50 >> Math.min(Math.max(amplifier, 0), 10));
	}

	/* Applies a jump effect with no particles and no icon. */
	public static void hiddenJump(ServerPlayer player, int durationTicks, int amplifier) {
		player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, durationTicks, amplifier, false, false, false));
	}

	/* ----------------------------------------------------------
	 * PUBLIC API - remove a buff (removes all its modifiers).
	 * ---------------------------------------------------------- */
	public static void end(ServerPlayer player, String group) {
		Map<String, Buff> m = BUFFS.get(player.m_20148_());
		if (m == null)
			return;
		Buff b = m.remove(group);
		if (b == null)
			return;
		// Only modifiers recorded in this buff are removed; other groups on the same attribute
		// keep theirs.
		for (Applied a : b.mods) {
			AttributeInstance inst = player.m_21051_(a.attr);
			if (inst != null)
				inst.m_22120_(a.id);
		}
	}

	/* Remove EVERY tracked buff for a player. */
	public static void endAll(ServerPlayer player) {
		Map<String, Buff> m = BUFFS.get(player.m_20148_());
		if (m == null)
			return;
		// Iterates over a copy of the keys because end() removes from this same map.
		for (String g : new ArrayList<>(m.keySet()))
			end(player, g);
		BUFFS.remove(player.m_20148_());
	}

	public static boolean has(ServerPlayer player, String group) {
		Map<String, Buff> m = BUFFS.get(player.m_20148_());
		return m != null && m.containsKey(group);
	}

	/* ----------------------------------------------------------
	 * TICK: expire buffs, pulse regen.
	 * ---------------------------------------------------------- */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Runs once per tick in the END phase, and returns at once when nothing is tracked.
		if (event.phase != TickEvent.Phase.END)
			return;
		if (BUFFS.isEmpty())
			return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			return;
		long now = server.m_129921_();
		// Loops over copies because end() and remove() change these maps during the loop.
		for (Map.Entry<UUID, Map<String, Buff>> pe : new ArrayList<>(BUFFS.entrySet())) {
			ServerPlayer player = server.m_6846_().m_11259_(pe.getKey());
			// With no player instance the modifiers cannot be reached; only the map entry is
			// dropped.
			if (player == null) { // offline - just drop it
				BUFFS.remove(pe.getKey());
				continue;
			}
			for (Map.Entry<String, Buff> e : new ArrayList<>(pe.getValue().entrySet())) {
				Buff b = e.getValue();
				// A dead player loses every buff. Expiry includes the end tick itself.
				if (!player.m_6084_() || now >= b.end) {
					end(player, e.getKey()); // expired or dead - strip modifiers
					continue;
				}
				// Regen pulse
				if (b.regenHp > 0 && now >= b.nextPulse) {
					// The next pulse is scheduled even at full health, so the pulse rhythm doesn't
					// drift.
					b.nextPulse = now + b.regenInterval;
					if (player.m_21223_() < player.m_21233_()) {
						player.m_5634_(b.regenHp);
					}
				}
			}
			// Empty per-player maps are removed so the isEmpty() early return can trigger.
			Map<String, Buff> left = BUFFS.get(pe.getKey());
			if (left != null && left.isEmpty())
				BUFFS.remove(pe.getKey());
		}
	}

	/* ----------------------------------------------------------
	 * DAMAGE RESISTANCE - cap prevents stacking 100% damage avoidance.
	 * ---------------------------------------------------------- */
	@SubscribeEvent
	public static void onIncomingHurt(LivingHurtEvent e) {
		if (!(e.getEntity() instanceof ServerPlayer player))
			return;
		Map<String, Buff> m = BUFFS.get(player.m_20148_());
		if (m == null || m.isEmpty())
			return;

		// Damage types in this tag bypass buff resistance
		if (e.getSource().m_269533_(DamageTypeTags.f_268630_))
			return;

		float mult = 1.0f;
		for (Buff b : m.values()) {
			if (b.resist <= 0)
				continue;
			// Resistances multiply rather than add. Example: two 0.5 buffs give 0.25 (75%
			// reduction), not 100%.
			mult *= (1.0f - b.resist);
		}
		// Then floored at 0.1. Example: 0.8 and 0.8 give 0.04, raised to 0.1.
		mult = Math.max(mult, (float) (1.0 - TOTAL_REDUCTION_CAP));
		if (mult < 1.0f)
			e.setAmount(e.getAmount() * mult);
	}

	/* Clear on logout / respawn. */
	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		BUFFS.remove(e.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone e) {
		// Drop all cached state for the player on clone.
		BUFFS.remove(e.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onServerStarting(ServerStartingEvent e) {
		// Cleared at both start and stop, so a new server in the same process starts with no
		// entries.
		BUFFS.clear();
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent e) {
		BUFFS.clear();
	}
}
