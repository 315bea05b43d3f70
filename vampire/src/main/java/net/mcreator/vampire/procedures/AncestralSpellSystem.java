/*
 * Lets witch-lineage players cast ancestral spells by typing a spell phrase in chat, or through
 * castSpell directly. onChat lowercases and trims the raw message and maps it to an internal key
 * with resolveSpell. It then cancels the chat event and passes the key to castSpell, which checks
 * lineage, the ancestral cycle, HereticSystem and the spirit count before dispatch calls the
 * matching cast method. Each cast method runs in the same order: onCooldown,
 * SpiritSystem.consumeSpirits, values scaled by the spirit power multiplier, then a SpiritEntity
 * callback that applies the effects, then a write to lastSpell. Two static maps keyed by player
 * UUID hold cooldown start times and the last cast spell, and castReverto reads the second one to
 * recast.
 */
package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.entity.SpiritEntity;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// ═══════════════════════════════════════════════════════════════════
//  ANCESTRAL SPELL SYSTEM — WITCH MAGIC SPELLS
//
//  These spells are channelled through the SpiritEntity's ancestral power.
//  The witch speaks the spell; the spirit carries it out.
//
//  Requires: witch lineage (bloodline_knowledge or siphoner) AND at
//  least one spirit. Players barred by HereticSystem cannot cast these —
//  the spirits refuse to acknowledge a blood-tainted caster.
//
//  Spell keywords (chat-triggered):
//
//  CONJURATION (8):
//  - "aperi ostium"     / "aperi"   — Extend arm, drag nearest mob
//  - "kol ma nikon"     / "kol"     — Stun all nearby
//  - "verto spirit"     / "verto"   — Transform into spirit armour
//  - "phasmatos morsus" / "morsus"  — Summon ancestral spirit to feed
//  - "intra"            / "spirit sight" — Reveal all invisible entities
//  - "motus animae"     / "motus"   — Mass fling all mobs nearby
//  - "phasmatos lethe"  / "lethe"   — Drain memory from target mob
//  - "sanguinem emil"   / "sanguinem" — Life drain from target
//
//  RECALL (1):
//  - "reverto" — recall last spell
//
//  ANCESTRAL SPELLS:
//  - "omnio vinculum"   / "omnio"   — Mass freeze + binding chains
//  - "phasmatos ora"    / "ora"     — Spectral wail: confuse + terrify
//  - "nox aeterna"      / "nox"     — Eternal night: blind all mobs
//                                         in a huge radius for a long time
//                                         The ultimate ancestral spell.
// ═══════════════════════════════════════════════════════════════════
@Mod.EventBusSubscriber(modid = "vampire")
public class AncestralSpellSystem {

	/**
	 * Per player UUID, maps a spell key to the System.currentTimeMillis() value at which that
	 * spell last passed onCooldown. Each accepted check overwrites the entry, and this class never
	 * removes one.
	 */
	private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

	// Tracks last successfully cast spell per player for reverto recall
	private static final Map<UUID, String> lastSpell = new HashMap<>();

	// ─────────────────────────────────────────────────────────────────
	// ENTRY POINT
	// ─────────────────────────────────────────────────────────────────
	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		ServerPlayer player = event.getPlayer();

		// Both gates run before the message is matched. Chat from players without lineage, or not
		// on cycle type 1, is never parsed or cancelled and reaches chat unchanged.
		if (!isWitch(player))
			return;
		if (MagicCycleSystem.getMagicType(player) != 1)
			return;

		// Matching is exact after lowercasing and trimming. "  Kol " becomes "kol" and resolves,
		// but "kol ma" or a doubled inner space gives null, and that message passes through as
		// normal chat.
		String msg = event.getRawText().toLowerCase().trim();
		String key = resolveSpell(msg);
		if (key == null)
			return;

		// The event is cancelled before castSpell runs its remaining checks. A recognised phrase
		// is therefore swallowed even when the cast is then refused because of HereticSystem or
		// because the player has no spirits.
		event.setCanceled(true);
		castSpell(player, key);
	}

	// ─────────────────────────────────────────────────────────────────
	// CAST SPELL
	// ─────────────────────────────────────────────────────────────────
	public static boolean castSpell(ServerPlayer player, String key) {
		// This is the public entry for callers outside chat. It returns true once every gate
		// passes and dispatch has run, even if the spell itself then stops on cooldown, on spirit
		// cost or for lack of a target.
		if (key == null)
			return false;

		if (!isWitch(player)) {
			player.m_213846_(Component.m_237113_("§4You have no witch lineage. ✧"));
			return false;
		}

		if (MagicCycleSystem.getMagicType(player) != 1) {
			player.m_213846_(
					Component.m_237113_("§8You must be on the §dAncestral §8cycle to cast this. ✧"));
			return false;
		}

		// Vampires with Hereticus Vampiricus cannot use ancestral magic
		if (!HereticSystem.canUseAncestral(player)) {
			// After this refusal the magic type becomes 0, so onChat also ignores this player's
			// later spell phrases until type 1 is set again.
			player.m_213846_(Component.m_237113_("§4The spirits do not answer the undead. §8Your vampire nature severs the ancestral bond. ✧"));
			// Auto-switch them out of Ancestral
			MagicCycleSystem.setMagicType(player, 0);
			return false;
		}

		// This checks only that at least one spirit exists. Each spell's own cost (1 to 4) is
		// taken later by consumeSpirits, which can still refuse a cast that needs more spirits
		// than this.
		int spirits = SpiritSystem.getSpiritCount(player);
		if (spirits <= 0) {
			player.m_213846_(
					Component.m_237113_("§8The spirits are silent. §7Channel them before casting ancestral magic. ✧"));
			// As in the heretic case, an empty spirit pool drops the player out of the ancestral
			// cycle.
			MagicCycleSystem.setMagicType(player, 0);
			return false;
		}

		dispatch(player, key);
		return true;
	}

	/**
	 * Maps an internal key to its cast method. The switch has no default, so an unlisted key does
	 * nothing. castReverto calls this directly, which skips castSpell's lineage, cycle, heretic
	 * and spirit-count gates.
	 */
	private static void dispatch(ServerPlayer player, String key) {
		switch (key) {
			case "aperi_ostium" -> castAperiOstium(player);
			case "kol_ma_nikon" -> castKolMaNikon(player);
			case "verto_spirit" -> castVertoSpirit(player);
			case "phasmatos_morsus" -> castPhasmatosMorsus(player);
			case "intra" -> castIntra(player);
			case "motus_animae" -> castMotusAnimae(player);
			case "phasmatos_lethe" -> castPhasmatosLethe(player);
			case "sanguinem_emil" -> castSanguinemEmil(player);
			case "omnio_vinculum" -> castOmnioVinculum(player);
			case "phasmatos_ora" -> castPhasmatosOra(player);
			case "reverto" -> castReverto(player);
			case "nox_aeterna" -> castNoxAeterna(player);
		}
	}

	// ═════════════════════════════════════════════════════════════════
	// CONJURATION SPELLS
	// ═════════════════════════════════════════════════════════════════

	// Aperi Ostium — spirit reaches forward and drags mob to player
	private static void castAperiOstium(ServerPlayer player) {
		// The order matters in every cast method. onCooldown records the start time before spirits
		// are spent, so a cast that then fails consumeSpirits or finds no target still waits out
		// the full cooldown. The spirit is also already spent when the target search fails.
		if (onCooldown(player, "aperi_ostium", 8))
			return;
		if (!SpiritSystem.consumeSpirits(player, 1))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		// Range scales with the multiplier: at 1.5 the search reaches 15 × 1.5 = 22.5. getTarget
		// returns null when nothing lies inside its narrow look cone.
		LivingEntity target = getTarget(player, 15.0 * mult);
		if (target == null) {
			player.m_213846_(Component.m_237113_("§8No target in sight. ✧"));
			return;
		}

		ServerLevel level = player.m_284548_();
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1f, 0.5f);

		// The effects in the callback are handed to SpiritEntity. The lastSpell entry and the cast
		// message below are written as soon as spawnActing returns, without waiting for the
		// callback.
		SpiritEntity.spawnActing(level, player, target, true, () -> {
			target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0));
			level.m_8767_(ParticleTypes.f_123789_,
					target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
					15, 0.4, 0.4, 0.4, 0.06);
		});

		lastSpell.put(player.m_20148_(), "aperi_ostium");
		player.m_213846_(Component.m_237113_(
				"§d✦ Aperi Ostium — §5a spirit reaches through the veil and drags §e" +
						target.m_7755_().getString() + " §5to you! ✧"));
	}

	// Phasmatos Morsus — spirit descends on target and drains life force
	private static void castPhasmatosMorsus(ServerPlayer player) {
		if (onCooldown(player, "phasmatos_morsus", 6))
			return;
		if (!SpiritSystem.consumeSpirits(player, 1))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		// At multiplier 1 the hit is 8.0 with range 12. At 1.25 the hit is 10.0 with range 15.
		float damage = (float) (8.0 * mult);

		LivingEntity target = getTarget(player, 12.0 * mult);
		if (target == null) {
			player.m_213846_(Component.m_237113_("§8No target in sight. ✧"));
			return;
		}

		ServerLevel level = player.m_284548_();
		SpiritEntity.spawnActing(level, player, target, false, () -> {
			target.m_6469_(player.m_269291_().m_269425_(), damage);
			// Health is read after the damage call, so the drain is capped by what the target has
			// left. With damage 8, 0.4 × 8 = 3.2, but a target left at 2.0 yields 2.0 and one
			// brought to 0 yields nothing.
			float stolen = Math.min(damage * 0.4f, target.m_21223_()); // absorbs health
			player.m_5634_(stolen);

			level.m_8767_(ParticleTypes.f_123784_,
					target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
					10, 0.2, 0.3, 0.2, 0.03);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12325_.get(), SoundSource.PLAYERS, 1f, 1.4f);
			player.m_213846_(Component.m_237113_(
					"§a+" + String.format("%.1f", stolen) + "♥ §5stolen. ✧"));
		});

		lastSpell.put(player.m_20148_(), "phasmatos_morsus");
		player.m_213846_(Component.m_237113_(
				"§d✦ Phasmatos Morsus — §5a spirit descends on §e" +
						target.m_7755_().getString() + "§5! ✧"));
	}

	// Phasmatos Lethe — spirit drinks the target's memory, confusing them
	private static void castPhasmatosLethe(ServerPlayer player) {
		if (onCooldown(player, "phasmatos_lethe", 10))
			return;
		if (!SpiritSystem.consumeSpirits(player, 1))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		// Duration scales with power, but the range here stays at a flat 14, unlike the other
		// targeted spells. At multiplier 1 the first and third effects last 300 and the second
		// (int)(300 × 0.6) = 180. At 1.5 these become 450 and 270.
		int dur = (int) (300 * mult);

		LivingEntity target = getTarget(player, 14.0);
		if (target == null) {
			player.m_213846_(Component.m_237113_("§8No target in sight. ✧"));
			return;
		}

		ServerLevel level = player.m_284548_();
		SpiritEntity.spawnActing(level, player, target, false, () -> {
			target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, dur, 1));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, (int) (dur * 0.6), 0));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 2));

			level.m_8767_(ParticleTypes.f_123746_,
					target.m_20185_(), target.m_20186_() + 1.5, target.m_20189_(),
					20, 0.4, 0.5, 0.4, 0.03);
		});

		lastSpell.put(player.m_20148_(), "phasmatos_lethe");
		player.m_213846_(Component.m_237113_(
				"§d✦ Phasmatos Lethe — §5a spirit drinks from §e" +
						target.m_7755_().getString() + "§5's memory! ✧"));
	}

	// Sanguinem Emil — spirit drains blood, healing player and restoring magic
	private static void castSanguinemEmil(ServerPlayer player) {
		if (onCooldown(player, "sanguinem_emil", 15))
			return;
		// This spell costs two spirits. A player holding one passes castSpell's count check but is
		// stopped here, after the cooldown has already been recorded.
		if (!SpiritSystem.consumeSpirits(player, 2))
			return; // costs 2 spirits

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		LivingEntity target = getTarget(player, 14.0 * mult);
		if (target == null) {
			player.m_213846_(Component.m_237113_("§8No target in sight. ✧"));
			return;
		}

		ServerLevel level = player.m_284548_();
		// All three amounts scale together. At multiplier 1 the target takes 6.0, the caster heals
		// 6.0 × 0.6 = 3.6 and gains 15 magic. At 1.5 they become 9.0, 5.4 and 22.5.
		float damage = (float) (6.0 * mult);
		float heal = damage * 0.6f;
		double magicRestored = 15.0 * mult;

		SpiritEntity.spawnActing(level, player, target, false, () -> {
			target.m_6469_(player.m_269291_().m_269425_(), damage);
			// The heal comes from the planned damage figure, not from what the hit actually did to
			// the target.
			player.m_5634_(heal);

			// Restore magic bar
			VampireModVariables.PlayerVariables vars = player.getCapability(
					VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			// If the capability is absent, the magic restore is skipped, but the damage and
			// healing above have already been applied.
			if (vars != null) {
				// A non-positive magic_bar_max falls back to a cap of 100. For example, a bar at
				// 95 with max 0 gains 15 but is clamped to 100. The clamp runs before
				// syncPlayerVariables, so the synced value is already capped.
				double cap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100.0;
				vars.magic_bar = Math.min(vars.magic_bar + magicRestored, cap);
				vars.syncPlayerVariables(player);
			}

			level.m_8767_(ParticleTypes.f_123784_,
					target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
					20, 0.3, 0.5, 0.3, 0.04);
			level.m_8767_(ParticleTypes.f_123746_,
					player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
					15, 0.3, 0.5, 0.3, 0.03);

			// The int cast truncates the shown magic figure, so 22.5 is displayed as 22 although
			// the full 22.5 was added.
			player.m_213846_(Component.m_237113_(
					"§a+" + String.format("%.1f", heal) + "♥ §5| §d+" +
							(int) magicRestored + " magic ✧"));
		});

		lastSpell.put(player.m_20148_(), "sanguinem_emil");
		player.m_213846_(Component.m_237113_(
				"§d✦ Sanguinem Emil — §5a spirit drains §e" +
						target.m_7755_().getString() + "§5's blood magic into you! ✧"));
	}

	// Verto Spirit — spirit circles the player, adding defensive buffs
	private static void castVertoSpirit(ServerPlayer player) {
		if (onCooldown(player, "verto_spirit", 30))
			return;
		if (!SpiritSystem.consumeSpirits(player, 2))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		// All four buffs share one length, 160 × mult; at 1.5 that is 240. The trailing booleans
		// of the MobEffectInstance constructor are ambient, visible and show-icon, so the first
		// two effects show an icon and the last two do not.
		int dur = (int) (160 * mult);
		ServerLevel level = player.m_284548_();

		// Verto needs no target, so once the cooldown and the two-spirit cost pass, it always goes
		// on to the callback.
		SpiritEntity.spawnActingSelf(level, player, 40, () -> {
			player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 3, false, false, true));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, dur, 2, false, false, true));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 1, false, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19619_, dur, 0, false, false, false));

			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_,
					SoundSource.PLAYERS, 1f, 0.8f);
		});

		lastSpell.put(player.m_20148_(), "verto_spirit");
		player.m_213846_(Component.m_237113_(
				"§d✦ Verto — §5a spirit circles you and settles into spirit armour! ✧"));
	}

	// Intra — spirit rises through the ground revealing all invisible/hidden
	// entities
	private static void castIntra(ServerPlayer player) {
		if (onCooldown(player, "intra", 15))
			return;
		if (!SpiritSystem.consumeSpirits(player, 1))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		double radius = 20.0 * mult;
		ServerLevel level = player.m_284548_();

		SpiritEntity.spawnActingSelf(level, player, 30, () -> {
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_,
					SoundSource.PLAYERS, 1f, 1.4f);

			int count = 0;
			// Every living entity found within radius 20 × mult (30 at 1.5), except the caster,
			// gets the effect and is counted, not only hidden ones. The reported number therefore
			// includes visible mobs too.
			for (LivingEntity e : level.m_6443_(LivingEntity.class,
					player.m_20191_().m_82400_(radius),
					ent -> ent != player)) {
				e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 400, 0));
				// Only server players among the found entities also have one effect removed.
				if (e instanceof ServerPlayer sp) {
					sp.m_21195_(MobEffects.f_19609_);
				}
				count++;
			}
			player.m_213846_(Component.m_237113_(
					"§e" + count + " §5entities exposed! ✧"));
		});

		lastSpell.put(player.m_20148_(), "intra");
		player.m_213846_(Component.m_237113_(
				"§d✦ Intra — §5a spirit rises and reveals all. ✧"));
	}

	// Kol Ma Nikon / Kol — spirit screams through the ritual circle
	private static void castKolMaNikon(ServerPlayer player) {
		if (onCooldown(player, "kol_ma_nikon", 20))
			return;
		if (!SpiritSystem.consumeSpirits(player, 2))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		// At multiplier 1 the radius is 10 and each of the four effects lasts 200. Amplifiers 0,
		// 0, 3 and 1 are zero-based levels. The particle spread is 0.4 and 0.3 of the radius, so
		// the visual widens with power.
		double radius = 10.0 * mult;
		int dur = (int) (200 * mult);
		ServerLevel level = player.m_284548_();

		SpiritEntity.spawnActingSelf(level, player, 40, () -> {
			Vec3 pos = player.m_20182_();
			level.m_8767_(ParticleTypes.f_123746_,
					pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60, radius * 0.4, 0.5, radius * 0.4, 0.06);
			level.m_8767_(ParticleTypes.f_123755_,
					pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 30, radius * 0.3, 0.3, radius * 0.3, 0.02);

			level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.5f, 0.4f);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.2f, 0.3f);

			int count = 0;
			for (LivingEntity t : level.m_6443_(LivingEntity.class,
					player.m_20191_().m_82400_(radius), e -> e != player)) {
				t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 0));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, dur, 0));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 3));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 1));
				t.m_20334_(0, 0, 0);
				count++;
			}
			player.m_213846_(Component.m_237113_(
					"§e" + count + " §5entities stunned! ✧"));
		});

		lastSpell.put(player.m_20148_(), "kol_ma_nikon");
		player.m_213846_(Component.m_237113_(
				"§d✦ Kol Ma Nikon — §5a spirit screams through the circle! ✧"));
	}

	// Motus Animae — spirit erupts outward, flinging everything nearby
	private static void castMotusAnimae(ServerPlayer player) {
		if (onCooldown(player, "motus_animae", 12))
			return;
		if (!SpiritSystem.consumeSpirits(player, 2))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		double radius = 12.0 * mult;
		// At multiplier 1 the radius is 12 and the horizontal push is 2.5. At 1.5 they become 18
		// and 3.75.
		double force = 2.5 * mult;
		ServerLevel level = player.m_284548_();

		SpiritEntity.spawnActingSelf(level, player, 30, () -> {
			Vec3 pos = player.m_20182_();
			level.m_8767_(ParticleTypes.f_123746_,
					pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 50, radius * 0.3, 0.3, radius * 0.3, 0.06);
			level.m_8767_(ParticleTypes.f_123813_,
					pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.3, 0.1, 0.3, 0.05);

			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1f, 0.7f);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12325_.get(), SoundSource.PLAYERS, 1.5f, 0.5f);

			int count = 0;
			for (LivingEntity t : level.m_6443_(LivingEntity.class,
					player.m_20191_().m_82400_(radius), e -> e != player)) {
				Vec3 dir = t.m_20182_().m_82546_(pos).m_82541_();
				// Only the x and z parts of dir are multiplied by force. The vertical push stays a
				// fixed 0.8 regardless of spirit power.
				t.m_5997_(dir.f_82479_ * force, 0.8, dir.f_82481_ * force);
				t.f_19864_ = true;
				count++;
			}
			player.m_213846_(Component.m_237113_(
					"§e" + count + " §5sent flying! ✧"));
		});

		lastSpell.put(player.m_20148_(), "motus_animae");
		player.m_213846_(Component.m_237113_(
				"§d✦ Motus Animae — §5a spirit erupts outward! ✧"));
	}

	// Omnio Vinculum — spirit weaves ancestral chains around all nearby entities
	private static void castOmnioVinculum(ServerPlayer player) {
		if (onCooldown(player, "omnio_vinculum", 25))
			return;
		// At three spirits this is the most expensive cast after Nox Aeterna. Radius 14 × mult and
		// duration 400 × mult give 21 and 600 at 1.5.
		if (!SpiritSystem.consumeSpirits(player, 3))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		double radius = 14.0 * mult;
		int dur = (int) (400 * mult);
		ServerLevel level = player.m_284548_();

		SpiritEntity.spawnActingSelf(level, player, 40, () -> {
			Vec3 pos = player.m_20182_();
			level.m_8767_(ParticleTypes.f_123746_,
					pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 60, radius * 0.3, 0.5, radius * 0.3, 0.05);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
					SoundSource.PLAYERS, 1.2f, 0.5f);

			int count = 0;
			List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
					player.m_20191_().m_82400_(radius), e -> e != player);

			for (LivingEntity t : targets) {
				// Binding effects that scale with spirit power
				t.m_20334_(0, 0, 0);
				// Amplifier 10 is the highest level used by any spell here. Both binding effects
				// share one duration, so they end together.
				t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 10));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 2));

				// Spirit chains visual
				level.m_8767_(ParticleTypes.f_123746_,
						t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.2, 0.4, 0.2, 0.03);
				count++;
			}

			player.m_213846_(Component.m_237113_(
					"§e" + count + " §5entities bound! ✧"));
		});

		lastSpell.put(player.m_20148_(), "omnio_vinculum");
		player.m_213846_(Component.m_237113_(
				"§d✦ Omnio Vinculum — §5a spirit weaves ancestral chains! ✧"));
	}

	// Phasmatos Ora — spirit wails through the veil, terrifying all nearby mobs
	private static void castPhasmatosOra(ServerPlayer player) {
		if (onCooldown(player, "phasmatos_ora", 20))
			return;
		if (!SpiritSystem.consumeSpirits(player, 2))
			return;

		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		double radius = 12.0 * mult;
		ServerLevel level = player.m_284548_();

		SpiritEntity.spawnActingSelf(level, player, 35, () -> {
			Vec3 pos = player.m_20182_();
			level.m_8767_(ParticleTypes.f_123746_,
					pos.f_82479_, pos.f_82480_ + 1.5, pos.f_82481_, 80, radius * 0.4, 0.6, radius * 0.4, 0.08);

			level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.5f, 0.3f);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12325_.get(), SoundSource.PLAYERS, 1.5f, 0.6f);

			int count = 0;
			for (LivingEntity t : level.m_6443_(LivingEntity.class,
					player.m_20191_().m_82400_(radius), e -> e != player)) {
				// Flee effect — push them in a random direction
				double angle = player.m_217043_().m_188500_() * Math.PI * 2;
				double force = 1.2 + player.m_217043_().m_188500_() * 0.8;
				t.m_5997_(Math.cos(angle) * force, 0.4, Math.sin(angle) * force);
				t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
				t.f_19864_ = true;
				count++;
			}
			player.m_213846_(Component.m_237113_(
					"§e" + count + " §5entities flee in terror! ✧"));
		});

		lastSpell.put(player.m_20148_(), "phasmatos_ora");
		player.m_213846_(Component.m_237113_(
				"§d✦ Phasmatos Ora — §5a spirit lets out a shattering wail! ✧"));
	}

	// Nox Aeterna — eternal night, the ultimate ancestral spell
	// Extremely powerful — blinds and stuns everything in the largest radius.
	// Long cooldown. Use sparingly.
	private static void castNoxAeterna(ServerPlayer player) {
		if (onCooldown(player, "nox_aeterna", 60)) // 1 minute cooldown
			return;
		if (!SpiritSystem.consumeSpirits(player, 4)) // costs 4 spirits
			return;

		// At multiplier 1 the radius is 16 and every effect lasts 400. Four spirits are required,
		// so a player with fewer is stopped after the 60-second cooldown has already started.
		double mult = SpiritSystem.getSpiritPowerMultiplier(player);
		double radius = 16.0 * mult;
		int dur = (int) (400 * mult);
		ServerLevel level = player.m_284548_();

		SpiritEntity.spawnActingSelf(level, player, 50, () -> {
			Vec3 pos = player.m_20182_();

			// Epic visual — darkness spreading outward
			for (int i = 1; i <= 4; i++) {
				double r = i * 3.5;
				for (int j = 0; j < 24; j++) {
					double a = j * (Math.PI * 2 / 24);
					level.m_8767_(ParticleTypes.f_123746_,
							pos.f_82479_ + Math.cos(a) * r, pos.f_82480_ + 0.5, pos.f_82481_ + Math.sin(a) * r,
							1, 0, 0.1, 0, 0.02);
				}
			}
			level.m_8767_(ParticleTypes.f_123799_,
					pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1.5, 0.5, 1.5, 0.06);

			level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 2.0f, 0.2f);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.5f, 0.3f);

			int count = 0;
			for (LivingEntity t : level.m_6443_(LivingEntity.class,
					player.m_20191_().m_82400_(radius), e -> e != player)) {
				// Massive combined effect package
				t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 1));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 5));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 3));
				t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, dur, 1));
				t.m_20334_(0, 0, 0);

				// Players get extra effects
				if (t instanceof ServerPlayer sp) {
					t.m_7292_(new MobEffectInstance(MobEffects.f_216964_, dur, 0));
					sp.m_213846_(Component.m_237113_(
							"§8§l✦ Eternal night falls upon you. §4You cannot act. ✧"));
				}

				level.m_8767_(ParticleTypes.f_123746_,
						t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 20, 0.4, 0.6, 0.4, 0.04);
				count++;
			}
			player.m_213846_(Component.m_237113_(
					"§5§l✦✦ NOX AETERNA ✦✦"));
			player.m_213846_(Component.m_237113_(
					"§d§5The ancestors bring eternal night — §e" + count +
							" §5entities consumed by darkness! ✧"));
		});

		lastSpell.put(player.m_20148_(), "nox_aeterna");
		player.m_213846_(Component.m_237113_(
				"§5✦ A spirit gathers the darkness itself... ✦"));
	}

	// ═════════════════════════════════════════════════════════════════
	// RECALL SPELL
	// Costs 1 spirit on top of the recalled spell's own cost.
	// ═════════════════════════════════════════════════════════════════

	private static void castReverto(ServerPlayer player) {
		// Reverto's own 40-second cooldown is recorded first, and the recalled spell later checks
		// its own cooldown. A recall can therefore be refused by the recalled spell after both the
		// reverto cooldown and reverto's one spirit are already spent.
		if (onCooldown(player, "reverto", 40))
			return;

		String last = lastSpell.get(player.m_20148_());
		// A player whose casts have never reached a lastSpell write has no entry and ends up here.
		if (last == null || last.equals("reverto")) {
			player.m_213846_(Component.m_237113_(
					"§8No spell to recall. Cast an ancestral spell first. ✧"));
			return;
		}

		// Reverto's single spirit is taken only after the recall check succeeds.
		if (!SpiritSystem.consumeSpirits(player, 1))
			return;

		player.m_213846_(Component.m_237113_(
				"§d✦ Reverto — §5the spirits echo your last casting! ✧"));
		// This goes straight to dispatch, so the recalled spell charges its own spirit cost on top
		// of reverto's one. On success it writes its own key to lastSpell again, so repeated
		// reverto casts keep replaying the same spell.
		dispatch(player, last);
		// Note: reverto doesn't update lastSpell itself — it carries the original
	}

	// ─────────────────────────────────────────────────────────────────
	// CHAT ALIAS RESOLVER
	// Accepts multiple word forms for each spell.
	// ─────────────────────────────────────────────────────────────────
	private static String resolveSpell(String msg) {
		// Every spell has two aliases except reverto, which has one. Intra's second alias is
		// "spirit sight" rather than a shortened form. The returned keys use underscores and must
		// match the dispatch cases exactly.
		return switch (msg) {
			case "aperi ostium", "aperi" -> "aperi_ostium";
			case "kol ma nikon", "kol" -> "kol_ma_nikon";
			case "verto spirit", "verto" -> "verto_spirit";
			case "phasmatos morsus", "morsus" -> "phasmatos_morsus";
			case "intra", "spirit sight" -> "intra";
			case "motus animae", "motus" -> "motus_animae";
			case "phasmatos lethe", "lethe" -> "phasmatos_lethe";
			case "sanguinem emil", "sanguinem" -> "sanguinem_emil";
			case "omnio vinculum", "omnio" -> "omnio_vinculum";
			case "phasmatos ora", "ora" -> "phasmatos_ora";
			case "reverto" -> "reverto";
			case "nox aeterna", "nox" -> "nox_aeterna";
			default -> null;
		};
	}

	// ─────────────────────────────────────────────────────────────────
	// COOLDOWN HELPER
	// ─────────────────────────────────────────────────────────────────
	private static boolean onCooldown(ServerPlayer player, String spell, int seconds) {
		// The inner map for a player is created on that player's first cooldown check and is
		// reused afterwards.
		cooldowns.putIfAbsent(player.m_20148_(), new HashMap<>());
		Map<String, Long> map = cooldowns.get(player.m_20148_());
		long now = System.currentTimeMillis();

		// Elapsed time is truncated to whole seconds, so the block lasts the full count. With
		// seconds 8, an elapsed 7999 ms gives 7 < 8 (blocked, 1s shown), and 8000 ms gives 8
		// (allowed). The shown remaining time is therefore always at least 1.
		if (map.containsKey(spell) && (now - map.get(spell)) / 1000 < seconds) {
			long remaining = seconds - (now - map.get(spell)) / 1000;
			player.m_213846_(Component.m_237113_(
					"§8Cooling down — §d" + remaining + "s §8remaining. ✧"));
			return true;
		}

		// Only an accepted check records a new start time. A refused check keeps the old one, so
		// repeated attempts do not extend the wait.
		map.put(spell, now);
		return false;
	}

	// ─────────────────────────────────────────────────────────────────
	// TARGET HELPER — finds the LivingEntity closest to the player's look direction
	// ─────────────────────────────────────────────────────────────────
	private static LivingEntity getTarget(ServerPlayer player, double range) {
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		LivingEntity best = null;
		// This is the starting threshold: an entity qualifies only if its cosine with the look
		// vector is above 0.93, about 21.6° off-axis. Each better match raises the bar, so the
		// result is the entity most closely aligned with the view, not the nearest one.
		double bestDot = 0.93; // ~22° cone

		// Candidates come from the level query built from the range. Within that reach, a distant
		// entity exactly in line beats a close one slightly off-axis.
		for (Entity e : player.m_284548_().m_45933_(player,
				player.m_20191_().m_82400_(range))) {
			if (!(e instanceof LivingEntity living))
				continue;
			if (e == player)
				continue;
			// Both vectors are unit length, so the dot product is the cosine of the angle between
			// them: 1.0 straight ahead, and 0.93 at roughly 21.6°.
			double dot = look.m_82526_(living.m_146892_().m_82546_(eye).m_82541_());
			if (dot > bestDot) {
				bestDot = dot;
				best = living;
			}
		}
		return best;
	}

	// ─────────────────────────────────────────────────────────────────
	// WITCH LINEAGE CHECK
	// ─────────────────────────────────────────────────────────────────
	private static boolean isWitch(ServerPlayer player) {
		// Either of two advancements grants lineage. An advancement that cannot be found counts as
		// not held rather than failing, and the second one is looked up only when the first check
		// does not pass.
		Advancement adv = player.f_8924_.m_129889_()
				.m_136041_(new ResourceLocation("vampire:bloodline_knowledge"));
		if (adv != null && player.m_8960_().m_135996_(adv).m_8193_())
			return true;

		Advancement adv2 = player.f_8924_.m_129889_()
				.m_136041_(new ResourceLocation("vampire:siphoner"));
		return adv2 != null && player.m_8960_().m_135996_(adv2).m_8193_();
	}
}
