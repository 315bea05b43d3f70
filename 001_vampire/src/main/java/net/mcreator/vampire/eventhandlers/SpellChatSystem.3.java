package net.mcreator.vampire.eventhandlers;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SpellChatSystem – server-side spell logic for the Witch class.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

	// ── Silence effect ────────────────────────────────────────────────────────
	// UUID → server tick (game time) when silence expires
	private static final Map<UUID, Long> silencedUntilTick = new HashMap<>();
	// Saves the player's magic at the moment silence started so we can restore on expiry
	private static final Map<UUID, Double> silenceSavedMagic = new HashMap<>();
	
	// ── Fire Ring ─────────────────────────────────────────────────────────────
	// UUID → active ring data
	private static class FireRingEntry {
		final Vec3 center;
		final double radius;
		final long expiryTick;
		final UUID targetUUID;
		FireRingEntry(Vec3 center, double radius, long expiryTick, UUID targetUUID) {
			this.center = center;
			this.radius = radius;
			this.expiryTick = expiryTick;
			this.targetUUID = targetUUID;
		}
	}
	/**
	 * One ring per UUID at a time.
	 */
	private static final Map<UUID, FireRingEntry> activeFireRings = new HashMap<>();
	
	// ── Focus weakness tracker ────────────────────────────────────────────────
	// Tracks how long the witch has been holding a spell focus
	// and applies escalating Weakness over time.
	// Tiers: <5s none, 5-15s Weakness I, 15-30s Weakness II, 30-60s Weakness III, 60s+ Weakness IV
	private static final Map<UUID, Long> focusActiveTick = new HashMap<>();   // UUID → tick focus started
	// Weakness level indexed by elapsed seconds; checked every tick, re-applied every second (20 ticks)
	private static final int[][] FOCUS_WEAKNESS_TIERS = { 
		{5, 0}, {15, 1}, {30, 2}, {60, 3} // {secondsThreshold, weaknessAmp (0-indexed)}
	};
	/**
	 * Highest tier already announced for each player.
	 */
	private static final Map<UUID, Integer> focusLastWarnIndex = new HashMap<>();
	/**
	 * Game tick when weakness was last applied to each player.
	 */
	private static final Map<UUID, Long> focusLastWeakTick = new HashMap<>();
	
	// ── Crouch-to-Bind (Grimoire/Wand 5s hold) ──────────────────────────────────
	// Tracks when the player first started crouching with a Grimoire or Wand in hand
	private static final Map<UUID, Long> crouchStartTick = new HashMap<>();
	/**
	 * Whether the 5s bind action has already fired during the current crouch.
	 */
	private static final Map<UUID, Boolean> crouchActionFired = new HashMap<>();
	
	// ── Player tick: expire silences and restore magic ────────────────────────
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only server players, and only the END phase. The event fires for both phases each tick,
		// so without this check every timer below would advance twice per tick.
		if (!(event.player instanceof ServerPlayer player)) return;
		if (event.phase != TickEvent.Phase.END) return;
		UUID id = player.m_20148_();
		long now = player.m_284548_().m_46467_();
		
		// Tick the Nexus system
		NexusSystem.tick(player);
		
		// --- Silence expiry check ---
		Long silenceExpiry = silencedUntilTick.get(id);
		// A silence ends on the first tick at or after its stored game time. Both silence maps are
		// cleared here, so the restore and the message happen once.
		if (silenceExpiry != null && now >= silenceExpiry) {
			silencedUntilTick.remove(id);
			// Restore saved magic
			Double savedMagic = silenceSavedMagic.remove(id);
			if (savedMagic != null) {
				VampireModVariables.PlayerVariables vars =
					player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				if (vars != null) {
					// If the pool has not been rolled yet (max <= 0), 100 is used as the cap.
					// Restored magic never exceeds the cap.
					double cap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100;
					vars.magic_bar = Math.min(savedMagic, cap);
					vars.syncPlayerVariables(player);
				}
			}
			// Sent whenever the silence expires, even if there was no saved magic to restore.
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
		if (vars != null) {
			if (!isWitch(player)) {
				// Non-witches have no magic capacity.
				if (vars.magic_bar != 0) { vars.magic_bar = 0; vars.syncPlayerVariables(player); }
			} else {
				int witchLevel = getWitchLevel(player);
				
				// --- Witch magic pool size roll (done once on first tick) ---
				if (vars.magic_bar_max <= 0) {
					// Three uniform 20–2000 rolls averaged: bell curve around the middle of the range
					java.util.Random rng = new java.util.Random();
					// nextInt(1981) returns 0..1980, so each roll is 20..2000 inclusive. For
					// example, rolls of 20, 1000 and 2000 average to 1006.67.
					double r1 = 20 + rng.nextInt(1981);
					double r2 = 20 + rng.nextInt(1981);
					double r3 = 20 + rng.nextInt(1981);
					double rolled = (r1 + r2 + r3) / 3.0;
					// Apply trait modifiers once at roll time
					double baseCap;
					// Doppleganger is checked before Twin, so a player flagged as both gets only
					// the +50. Twin doubles the roll: 1000 becomes 2025, and the maximum is 4025.
					if (net.mcreator.vampire.procedures.NaturesRejectSystem.isDoppleganger(player)) baseCap = rolled + 50;
					else if (net.mcreator.vampire.procedures.NaturesRejectSystem.isTwin(player))       baseCap = rolled * 2.0 + 25;
					else baseCap = rolled;
					// Rounded once here. Because max is now above 0, the roll is never repeated,
					// and the pool starts full.
					vars.magic_bar_max = Math.round(baseCap);
					vars.magic_bar     = vars.magic_bar_max;
					vars.syncPlayerVariables(player);
					int cap = (int) vars.magic_bar_max;
					String feel;
					if      (cap <  150) feel = "§8almost nothing — a flicker";
					else if (cap <  400) feel = "§7below average";
					else if (cap <  700) feel = "§7modest";
					else if (cap < 1100) feel = "§acommon";
					else if (cap < 1500) feel = "§bstrong";
					else if (cap < 1800) feel = "§dgifted";
					else                 feel = "§6§lexceptional";
					// Uses the same Doppleganger-before-Twin order as the cap calculation, so the
					// note matches the modifier that was applied.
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
					// Integer division truncates, so 99 ticks counts as 4s and is still below the
					// first tier.
					long ticksActive = now - focusActiveTick.get(id);
					int secsActive = (int)(ticksActive / 20);
					int lastIdx = focusLastWarnIndex.getOrDefault(id, -1);
					long lastWeak = focusLastWeakTick.getOrDefault(id, 0L);
					
					// Find current tier
					int currentTier = -1;
					// Scans from the highest threshold down, so the first match is the highest
					// tier reached. For example, 20s gives tier 1 (Weakness II).
					for (int i = FOCUS_WEAKNESS_TIERS.length - 1; i >= 0; i--) {
						if (secsActive >= FOCUS_WEAKNESS_TIERS[i][0]) { currentTier = i; break; }
					}
					// Re-apply weakness every second (20 ticks) while in a tier
					if (currentTier >= 0 && now - lastWeak >= 20) {
						int amp = FOCUS_WEAKNESS_TIERS[currentTier][1];
						// The effect lasts 40 ticks but is reapplied every 20, so it never lapses
						// while the tier holds. The default last tick of 0 makes the first
						// application immediate.
						player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, amp, false, true));
						focusLastWeakTick.put(id, now);
					}
					// Warn only when entering a new tier
					if (currentTier > lastIdx) {
						// Only reached when currentTier > lastIdx, which is at least -1, so
						// currentTier is 0..3 here. The default case covers tier 3.
						String msg = switch (currentTier) {
							case 0  -> "§eYour focus strains your body... §8(Weakness I)";
							case 1  -> "§6Prolonged focus saps your strength. §8(Weakness II)";
							case 2  -> "§cFocus is crippling your strikes! §8(Weakness III)";
							default -> "§4§lYour body can barely fight under this focus! §8(Weakness IV)";
						};
						player.m_213846_(net.minecraft.network.chat.Component.m_237113_(msg + " ✧"));
						// Records the tier so each warning is sent once per focus session. The
						// default of -1 means tier 0 always warns.
						focusLastWarnIndex.put(id, currentTier);
					}
				}

				// --- Witch magic regen ---
				boolean silenceBlocked = silencedUntilTick.containsKey(id);
				// The totem check runs before the silence check, so a silenced player inside a
				// totem is still drained.
				boolean totemBlocked   = isInsideAnyTotem(player);
				// Totem: drains existing magic + breaks active focus chain (can't regen)
				if (totemBlocked) {
					if (vars.magic_bar > 0) {
						// Drains 2 per tick, which is 40 per second. Math.max stops it at 0.
						vars.magic_bar = Math.max(0, vars.magic_bar - 2.0); // -2/tick drain while in totem range
						vars.syncPlayerVariables(player);
					}
					// Break the focus chain if active
					if (focusActiveTick.containsKey(id)) {
						// Clearing all three focus maps lets the next focus start again from no
						// weakness and repeat every warning.
						focusActiveTick.remove(id);
						focusLastWarnIndex.remove(id);
						focusLastWeakTick.remove(id);
						setChargeState(id, false);
						player.m_21195_(MobEffects.f_19613_);
						player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
							"§8✦ The totem disrupts your focus — concentration broken. ✧"));
					}
				} else if (!silenceBlocked) {
					// Regen is added per tick. Focus gives 0.4 × 20 = 8 per second.
					boolean focusActive = focusActiveTick.containsKey(id);
					boolean isSiphonerPlayer = SiphonerSystem.isSiphoner(player);
					double regen;
					if (isSiphonerPlayer)      regen = 0.0;   // Siphoners do not regen
					else if (focusActive)      regen = 0.4;
					else {
						// Standard regen — scales with witch level.
						regen = switch (witchLevel) {
							case 1 -> 0.1;
							case 2 -> 0.2;
							case 3 -> 0.35;
							case 4 -> 0.5;
							// Level 5 and above, and any other level value not listed, get 0.7.
							default -> 0.7;
						};
					}
					// Twin and Doppleganger both get +50% bonus on all natural magic regen
					if (regen > 0) {
						// Both traits use the same factor. For example, level 3 gives 0.35 × 1.5 =
						// 0.525 per tick.
						if (net.mcreator.vampire.procedures.NaturesRejectSystem.isDoppleganger(player)) {
							regen *= 1.5;
						} else if (net.mcreator.vampire.procedures.NaturesRejectSystem.isTwin(player)) {
							regen *= 1.5;
						}
					}
					double magicCap = vars.magic_bar_max > 0 ? vars.magic_bar_max : 100.0;
					// Only syncs while below the cap, so a full bar sends nothing each tick. A bar
					// already above the cap is left as it is, not lowered.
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
			boolean holdingBindable = holdingGrimoire || holdingWand;
			boolean isCrouching = player.m_6144_();
			// Crouching and holding a bindable item must both stay true. Otherwise the else branch
			// wipes the timer, so releasing shift or switching items restarts the 5s count.
			if (isCrouching && holdingBindable) {
				// This is the first tick of a hold: record the start time and tell the player what
				// completing the hold will do.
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
				long heldTicks = player.m_9236_().m_46467_() - crouchStartTick.get(id);
				// The exact equality works because this runs once per tick. The 2s and 4s notices
				// each show once per hold.
				if (heldTicks == 40) {
					player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
						"§72s... §e▓▓░░░"));
				} else if (heldTicks == 80) {
					player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
						"§74s... §e▓▓▓▓░"));
				}
				// 100 ticks is 5s. crouchActionFired stops the action from repeating until the
				// hold is released.
				if (heldTicks >= 100 && !crouchActionFired.getOrDefault(id, false)) {
					crouchActionFired.put(id, true);
					net.minecraft.server.level.ServerLevel level = player.m_284548_();
					net.minecraft.world.phys.Vec3 pos = player.m_20182_();
					// A Grimoire binding is keyed by the player's UUID. A wand binding is read
					// from and written to the held ItemStack itself.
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
				crouchStartTick.remove(id);
				crouchActionFired.remove(id);
			}
		}
	} // end onPlayerTick
	
	// ── Fire Ring server-side tick ────────────────────────────────────────────
	private static void tickFireRings(ServerPlayer tickingPlayer, long now) {
		// Rings are keyed by the caster's UUID, so a ring only advances and expires during that
		// caster's own player tick.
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
		// Excludes only the ticking player. Other players are pushed like any entity.
		List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, checkBox,
			e -> !(e instanceof ServerPlayer sp && sp.m_20148_().equals(tickingPlayer.m_20148_())));
		for (LivingEntity e : nearby) {
			Vec3 ePos = e.m_20182_();
			double dx = ePos.f_82479_ - ring.center.f_82479_;
			double dz = ePos.f_82481_ - ring.center.f_82481_;
			double dist = Math.sqrt(dx*dx + dz*dz);
			// Skips entities at the center, where the direction would mean dividing by near zero.
			if (dist < 0.01) continue;
			// Edge band: within 0.9 blocks of the circumference
			double distFromBoundary = Math.abs(dist - ring.radius);
			// Keeps only the band around the edge. For a radius of 5, that is a distance of 4.1 to
			// 5.9.
			if (distFromBoundary > 0.9) continue;
			// Unit vector pointing from the entity toward the center on the XZ plane.
			double nx = -dx / dist;
			double nz = -dz / dist;
			if (dist > ring.radius) {
				// Outside edge: strong push toward the center, sets the entity alight
				double pushStrength = 0.35 + (0.9 - distFromBoundary) * 0.4;
				// Vertical velocity is kept, so only horizontal motion is replaced.
				e.m_20334_(nx * pushStrength, e.m_20184_().f_82480_, nz * pushStrength);
				e.f_19864_ = true;
				// Reapplied every tick the entity stays in the outer band.
				e.m_20254_(2);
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
	
	private static void spawnFireRingParticles(net.minecraft.server.level.ServerLevel level, Vec3 center, double radius) {
		// Spawn small particles around the ring circumference
		int points = 36; // every 10 degrees
		for (int i = 0; i < points; i++) {
			// 36 points spaced 10° apart around the full circle.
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
		// The cooldown is checked before magic is spent, so a cast refused by cooldown costs
		// nothing. The spell is recorded as the last cast only after both checks pass.
		if (onCooldown(player, "freeze", 5)) return;
		if (!consumeMagic(player, 20)) return;
		setLastCast(player.m_20148_(), "freeze");
		// Player aura burst
		playWitchAura(player);
		playFrostCast(player);
		// Ice wave that expands outward
		startIceBurst(player, 6.0, false);
		// Freeze all entities in radius
		int iceCount = 0;
		for (LivingEntity t : player.m_284548_().m_45976_(LivingEntity.class,
				player.m_20191_().m_82400_(6.0))) {
			// Every non-caster entity in range has its motion zeroed and gets the effect. Only the
			// first 16 also get an ice wrap.
			if (t != player) {
				t.m_20334_(0, 0, 0);
				t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 4));
				// Wrap up to 16 entities in ice
				if (iceCount++ < 16) startIceWrap(player, t, 80, false);
			}
		}
		player.m_213846_(Component.m_237113_(
			"§b❄ Glacies – a wave of frost bursts outward! ✧"));
	}
	
	private static void castPain(ServerPlayer player) {
		if (onCooldown(player, "pain", 7)) return;
		if (!consumeMagic(player, 25)) return;
		setLastCast(player.m_20148_(), "pain");
		playWitchAura(player);
		// If there is no target, the magic and cooldown are already spent and the spell is still
		// recorded as the last cast, but no message is sent.
		LivingEntity t = getTarget(player, 12.0);
		if (t != null) {
			t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2));
			t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
			player.m_213846_(Component.m_237113_(
				"§5✧ Phasmatos Tribum – you channel raw agony into your target. ✧"));
		}
	}
	
	private static void castIgnite(ServerPlayer player) {
		if (onCooldown(player, "ignite", 6)) return;
		if (!consumeMagic(player, 18)) return;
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
} // end class SpellChatSystem
