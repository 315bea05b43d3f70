/*
 * Carries out the utility spells named by misc_* keys and keeps the effects that last. tryDispatch
 * switches on the key, charges the caster through pay, finds blocks or entities with the shared
 * scan helpers (all, nearest, lookBlock, lookEntity, others), acts on them, and reports the
 * outcome with say. Lasting effects live in static maps shared by every level, and each entry
 * carries its own ServerLevel. serverTick has to run once per level so that it can expire those
 * entries and apply their effects. NexusSystem also charges through pay, so its spells are paid
 * the same way.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;
import net.mcreator.vampire.init.VampireModMobEffects;
import net.mcreator.vampire.network.LightningArcPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The utility spells of the grimoire's Utility tab: every misc_* key of SpellChatSystem's alias
 * table. Each is paid through SpellChatSystem's cooldown and magic helpers in the same order as the
 * other spells (cooldown, magic, last cast), so cost and cooldown are spent even when nothing
 * answers. The spells that last (locks, wards, salt circles, trance) are kept here and ticked by
 * serverTick.
 */
public class MiscSpellSystem {
	/**
	 * One record serves locks, wards and circles. level keeps entries of other levels out of a
	 * tick, and until is compared with m_46467_() in serverTick. Sera locks pass radius 0, because
	 * only level and until are read for them.
	 */
	private record Area(ServerLevel level, Vec3 center, double radius, long until) {}

	/**
	 * Keyed by the door block the caster looked at. lockAt also checks the blocks above and below,
	 * so either half of a two-block door finds the lock.
	 */
	private static final Map<BlockPos, Area> seraLocks = new HashMap<>();
	/**
	 * One ward per caster UUID, so casting Signum again replaces the old ward.
	 */
	private static final Map<UUID, Area> wards = new HashMap<>();
	/**
	 * For each ward owner, the UUIDs that were inside the ward on the previous tick. serverTick
	 * compares against this set, so a crossing is reported only on the tick an entity first
	 * appears.
	 */
	private static final Map<UUID, Set<UUID>> wardInside = new HashMap<>();
	private static final Map<UUID, Area> circles = new HashMap<>();
	/**
	 * UUIDs of players in trance. serverTick renews their effects until expergiscere removes the
	 * UUID.
	 */
	private static final Set<UUID> trance = new HashSet<>();

	/** Casts the misc spell named by key; false for a key that is not one of them. */
	public static boolean tryDispatch(ServerPlayer p, String key) {
		// lv and pos are read once before any spell runs, so effects placed at pos use the
		// caster's starting position even when fling moves the caster.
		ServerLevel lv = p.m_284548_();
		Vec3 pos = p.m_20182_();
		// Every recognised key returns true, even when pay refuses through an early "return true".
		// Only default returns false, so a false result means the key is not a misc spell.
		switch (key) {
			// ── Doors & locks ──
			case "misc_aperire" -> { if (pay(p, key, 5, 0)) say(p, setOpen(p, 6, true), "§a⏏ Aperire – it swings open. ✧", "§7No closed door answers. ✧"); }
			// Closing ignores sera locks, because setOpen skips locked doors only when opening.
			case "misc_claudere" -> { if (pay(p, key, 5, 0)) say(p, setOpen(p, 6, false), "§a⏹ Claudere – it swings shut. ✧", "§7No open door answers. ✧"); }
			case "misc_sera" -> {
				if (!pay(p, key, 15, 0)) return true;
				// Uses lookBlock, so the door must be under the crosshair within 6 blocks, unlike
				// aperire, which takes the nearest door.
				BlockPos t = lookBlock(p, 6, (bp, s) -> isDoor(s));
				if (t != null) {
					BlockState s = lv.m_8055_(t);
					// Forces the door closed before locking it, so a door sealed while open shuts
					// at once.
					lv.m_7731_(t, s.m_61124_(BlockStateProperties.f_61446_, false), 10);
					// until is 1200 past the current m_46467_(), and serverTick drops the lock
					// once m_46467_() reaches it. The chat message calls this span 60 seconds.
					seraLocks.put(t, new Area(lv, Vec3.m_82512_(t), 0, lv.m_46467_() + 1200));
					fx(lv, ParticleTypes.f_123809_, Vec3.m_82512_(t), 20, SoundEvents.f_11887_);
				}
				say(p, t != null, "§5▣ Sera – the door is sealed for 60 seconds. ✧", "§7You must look at a door to seal it. ✧");
			}
			case "misc_sera_liberum" -> {
				if (!pay(p, key, 8, 0)) return true;
				// Tries the looked-at block first, then falls back to the nearest stored lock key
				// of this level within 6 blocks.
				BlockPos t = lookBlock(p, 6, (bp, s) -> lockAt(lv, bp) != null);
				if (t == null) t = nearest(p, 6, (bp, s) -> seraLocks.containsKey(bp) && seraLocks.get(bp).level == lv);
				// In the fallback, t is itself a key, so lockAt returns it. From lookBlock, t may
				// be the other half of the door, and lockAt maps it to the stored key.
				if (t != null) seraLocks.remove(lockAt(lv, t));
				say(p, t != null, "§a▢ Sera Liberum – the lock dissolves. ✧", "§7No sera lock is near. ✧");
			}
			// ── Fire & light ──
			case "misc_accendere" -> { if (pay(p, key, 8, 0)) say(p, light(p, nearest(p, 6, (bp, s) -> isLightable(s) && !s.m_61143_(BlockStateProperties.f_61443_)), true), "§6☀ Accendere – a flame springs to life. ✧", "§7No candle or campfire to light. ✧"); }
			case "misc_extinguere" -> {
				if (!pay(p, key, 6, 0)) return true;
				// Matches fire as well as lit candles and campfires, and nearest picks the closest
				// of these.
				BlockPos t = nearest(p, 6, (bp, s) -> s.m_60734_() instanceof BaseFireBlock || isLit(s));
				// The state is read again to choose the action: fire blocks are removed, while
				// candles and campfires are only unlit. light(p, null, false) simply returns
				// false.
				if (t != null && lv.m_8055_(t).m_60734_() instanceof BaseFireBlock) {
					lv.m_7471_(t, false);
					fx(lv, ParticleTypes.f_123762_, Vec3.m_82512_(t), 10, SoundEvents.f_11937_);
				} else light(p, t, false);
				say(p, t != null, "§7☂ Extinguere – the flame dies. ✧", "§7No flame to put out. ✧");
			}
			case "misc_lux" -> {
				if (!pay(p, key, 10, 0)) return true;
				BlockState torch = Blocks.f_50081_.m_49966_();
				// Both tests use the torch's default state. A radius of 3 scans 7×7×7 = 343
				// positions.
				BlockPos t = nearest(p, 3, (bp, s) -> s.m_60795_() && torch.m_60710_(lv, bp));
				if (t != null) {
					lv.m_7731_(t, torch, 3);
					fx(lv, ParticleTypes.f_123810_, Vec3.m_82512_(t), 12, SoundEvents.f_12635_);
				}
				say(p, t != null, "§e✰ Lux – light answers your call. ✧", "§7There is nowhere for the light to rest. ✧");
			}
			case "misc_tenebrae" -> {
				if (!pay(p, key, 20, 0)) return true;
				int n = 0;
				// A radius of 6 scans 13³ = 2197 positions.
				for (BlockPos t : all(p, 6, (bp, s) -> s.m_60734_() instanceof TorchBlock || s.m_60734_() instanceof LanternBlock || s.m_60734_() instanceof BaseFireBlock || isLit(s))) {
					BlockState s = lv.m_8055_(t);
					// Lit candles and campfires stay in place and are unlit. Every other match
					// (torch, lantern, fire) is destroyed, and the second argument is false only
					// for fire.
					if (isLit(s)) light(p, t, false);
					else lv.m_46961_(t, !(s.m_60734_() instanceof BaseFireBlock));
					n++;
				}
				// The effect plays at the caster even when n is 0.
				fx(lv, ParticleTypes.f_123755_, pos, 30, SoundEvents.f_11937_);
				say(p, n > 0, "§8● Tenebrae – " + n + " light(s) snuffed out. ✧", "§7No light within 6 blocks. ✧");
			}
			case "misc_ignis_vivus" -> {
				if (!pay(p, key, 12, 0)) return true;
				BlockHitResult hit = clip(p, 10);
				// Targets the neighbour on the face that was hit. For example, looking down at a
				// floor's top face gives the block above it. A miss leaves t null.
				BlockPos t = hit.m_6662_() == HitResult.Type.MISS ? null : hit.m_82425_().m_121945_(hit.m_82434_());
				// Fire is placed only when that neighbour passes m_60795_.
				boolean ok = t != null && lv.m_8055_(t).m_60795_();
				if (ok) {
					lv.m_7731_(t, BaseFireBlock.m_49245_(lv, t), 11);
					fx(lv, ParticleTypes.f_123744_, Vec3.m_82512_(t), 15, SoundEvents.f_11874_);
				}
				say(p, ok, "§c▲ Ignis Vivus – the ground catches fire. ✧", "§7Nothing in front of you will burn. ✧");
			}
			case "misc_phasmatos_lux" -> {
				if (!pay(p, key, 30, 0)) return true;
				// A radius of 12 scans 25³ = 15625 positions on every cast.
				List<BlockPos> unlit = all(p, 12, (bp, s) -> isLightable(s) && !s.m_61143_(BlockStateProperties.f_61443_));
				unlit.forEach(t -> light(p, t, true));
				say(p, !unlit.isEmpty(), "§6✵ Phasmatos Lux – " + unlit.size() + " flame(s) blaze up around you. ✧", "§7No candle or fire within 12 blocks. ✧");
			}
			// ── Weather & nature ──
			case "misc_pluvia" -> { if (pay(p, key, 25, 60)) { lv.m_8606_(0, 6000, true, true); fx(lv, ParticleTypes.f_123796_, pos, 20, SoundEvents.f_12090_); say(p, true, "§9☔ Pluvia – the sky splits and the storm comes. ✧", ""); } }
			case "misc_sol" -> { if (pay(p, key, 20, 60)) { lv.m_8606_(6000, 0, false, false); fx(lv, ParticleTypes.f_123810_, pos, 20, SoundEvents.f_11736_); say(p, true, "§e☼ Sol – the clouds part for the sun. ✧", ""); } }
			case "misc_folia" -> {
				if (!pay(p, key, 8, 0)) return true;
				List<BlockPos> leaves = all(p, 6, (bp, s) -> s.m_60734_() instanceof LeavesBlock);
				// Gives 3 particles and one sound per leaf block found.
				leaves.forEach(t -> fx(lv, ParticleTypes.f_123748_, Vec3.m_82512_(t), 3, SoundEvents.f_11988_));
				say(p, !leaves.isEmpty(), "§2❧ Folia – the leaves whisper around you. ✧", "§7No leaves within 6 blocks. ✧");
			}
			case "misc_terra_mota" -> {
				// Passes 20 as the cooldown. The effect and upward push hit every living entity in
				// the box except the caster.
				if (!pay(p, key, 28, 20)) return true;
				others(p, 8).forEach(e -> { give(e, 100, 0, MobEffects.f_19604_); fling(e, new Vec3(0, 0.6, 0)); });
				fx(lv, ParticleTypes.f_123759_, pos, 40, SoundEvents.f_11913_);
				say(p, true, "§6▓ Terra Mota – the ground heaves beneath you. ✧", "");
			}
			case "misc_ventus" -> {
				if (!pay(p, key, 15, 0)) return true;
				Vec3 look = p.m_20154_();
				for (LivingEntity e : others(p, 10))
					if (look.m_82526_(e.m_20182_().m_82546_(pos).m_82541_()) > 0.5) fling(e, look.m_82490_(1.5).m_82520_(0, 0.2, 0));
				fx(lv, ParticleTypes.f_123796_, pos.m_82549_(look.m_82490_(2)), 30, SoundEvents.f_12230_);
				say(p, true, "§f↭ Ventus – a gust tears forward. ✧", "");
			}
			// ── Blocks ──
			case "misc_movere" -> {
				if (!pay(p, key, 10, 0)) return true;
				// Takes the first living entity on the look line within 12 blocks that is not
				// behind a block.
				LivingEntity t = lookEntity(p, 12);
				if (t != null) fling(t, p.m_20154_().m_82490_(1.2).m_82520_(0, 0.3, 0));
				say(p, t != null, "§d⇄ Movere – you shove it aside with your mind. ✧", "§7Nothing in sight to move. ✧");
			}
			case "misc_frangere" -> {
				if (!pay(p, key, 12, 0)) return true;
				// Accepts the glass and glass-pane tags plus two specific blocks.
				BlockPos t = lookBlock(p, 8, (bp, s) -> s.m_204336_(Tags.Blocks.GLASS) || s.m_204336_(Tags.Blocks.GLASS_PANES) || s.m_60713_(Blocks.f_50126_) || s.m_60713_(Blocks.f_50354_));
				if (t != null) { lv.m_46961_(t, false); fx(lv, ParticleTypes.f_123797_, Vec3.m_82512_(t), 10, SoundEvents.f_11983_); }
				say(p, t != null, "§b◈ Frangere – it shatters. ✧", "§7You must look at glass or ice. ✧");
			}
			// Turns the nearest water-kind block within 6 into the ice block. turn returns false
			// on null, which selects the failure message.
			case "misc_frigus_terra" -> { if (pay(p, key, 10, 0)) say(p, turn(p, nearest(p, 6, (bp, s) -> s.m_60713_(Blocks.f_49990_)), Blocks.f_50126_, ParticleTypes.f_175821_, SoundEvents.f_144203_), "§b❋ Frigus Terra – the water locks into ice. ✧", "§7No water within 6 blocks. ✧"); }
			case "misc_aqua_viva" -> {
				if (!pay(p, key, 8, 0)) return true;
				BlockPos t = nearest(p, 6, (bp, s) -> s.m_60713_(Blocks.f_50126_) || s.m_60713_(Blocks.f_50354_) || s.m_60713_(Blocks.f_50125_) || s.m_60713_(Blocks.f_50127_));
				// The state is read again: the two ice kinds become f_49990_, the block Frigus
				// Terra freezes, and the other two kinds become f_50016_.
				boolean ice = t != null && (lv.m_8055_(t).m_60713_(Blocks.f_50126_) || lv.m_8055_(t).m_60713_(Blocks.f_50354_));
				say(p, turn(p, t, ice ? Blocks.f_49990_ : Blocks.f_50016_, ParticleTypes.f_123796_, SoundEvents.f_11937_), "§3≋ Aqua Viva – it melts away. ✧", "§7No ice or snow within 6 blocks. ✧");
			}
			// Both keys share one body. grow chooses the cost (18 or 15), the target age (maximum
			// or 0), and the particle and sound.
			case "misc_crescere", "misc_putrescere" -> {
				boolean grow = key.equals("misc_crescere");
				if (!pay(p, key, grow ? 18 : 15, 0)) return true;
				// A radius of 1 is a 3×3×3 cube around the caster's feet, 27 positions, so only
				// crops next to or under the caster change.
				List<BlockPos> crops = all(p, 1, (bp, s) -> s.m_60734_() instanceof CropBlock);
				for (BlockPos t : crops) {
					CropBlock crop = (CropBlock) lv.m_8055_(t).m_60734_();
					lv.m_7731_(t, crop.m_52289_(grow ? crop.m_52365_() : 0), 2);
					fx(lv, grow ? ParticleTypes.f_123748_ : ParticleTypes.f_123783_, Vec3.m_82512_(t), 6, grow ? SoundEvents.f_11988_ : SoundEvents.f_144238_);
				}
				say(p, !crops.isEmpty(), grow ? "§a◔ Crescere – the crops swell to ripeness. ✧" : "§8⚰ Putrescere – the crops wither to nothing. ✧", "§7No crops around you. ✧");
			}
			// ── Concealment ──
			case "misc_velum" -> { if (pay(p, key, 25, 30)) { give(p, 600, 0, MobEffects.f_19609_); fx(lv, ParticleTypes.f_123759_, pos, 20, SoundEvents.f_11852_); say(p, true, "§7▤ Velum – you fade from sight. ✧", ""); } }
			case "misc_revelatio" -> {
				if (!pay(p, key, 20, 0)) return true;
				int n = 0;
				// Counts only entities for which removing f_19609_ returned true, which is the
				// effect Velum gives.
				for (LivingEntity e : others(p, 16)) if (e.m_21195_(MobEffects.f_19609_)) { n++; fx(lv, ParticleTypes.f_123810_, e.m_20182_(), 10, null); }
				say(p, n > 0, "§e◑ Revelatio – " + n + " hidden form(s) revealed. ✧", "§7Nothing hidden is near. ✧");
			}
			case "misc_imago" -> {
				if (!pay(p, key, 12, 0)) return true;
				// The offsets fall in [-8, 8) on x and z, and the height stays the caster's.
				Vec3 at = pos.m_82520_((p.m_217043_().m_188500_() - 0.5) * 16, 0, (p.m_217043_().m_188500_() - 0.5) * 16);
				fx(lv, ParticleTypes.f_123812_, at, 1, SoundEvents.f_11913_);
				say(p, true, "§7▥ Imago – a false blast draws every eye. ✧", "");
			}
			case "misc_obscura" -> {
				if (!pay(p, key, 22, 0)) return true;
				give(p, 200, 0, MobEffects.f_19610_);
				// The caster is blinded too, before everyone within 8.
				others(p, 8).forEach(e -> give(e, 200, 0, MobEffects.f_19610_));
				fx(lv, ParticleTypes.f_123765_, pos, 40, SoundEvents.f_11862_);
				say(p, true, "§8◒ Obscura – darkness swallows everyone near. ✧", "");
			}
			// ── Sound ──
			case "misc_fragor" -> { if (pay(p, key, 8, 0)) { fx(lv, ParticleTypes.f_123813_, pos.m_82520_(0, 1, 0), 6, SoundEvents.f_11913_); say(p, true, "§6✴ Fragor – BANG! ✧", ""); } }
			case "misc_silentium_loci" -> {
				if (!pay(p, key, 18, 0)) return true;
				others(p, 8).forEach(e -> give(e, 200, 0, MobEffects.f_19610_, MobEffects.f_19604_));
				say(p, true, "§8⊝ Silentium Loci – senses dim all around you. ✧", "");
			}
			case "misc_echo" -> {
				if (!pay(p, key, 5, 0)) return true;
				// The point is 12 blocks along the look from the eye, with no block check, so it
				// can lie inside terrain. The null source in the call below is plain.
				Vec3 at = p.m_146892_().m_82549_(p.m_20154_().m_82490_(12));
				lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11689_.get(), SoundSource.AMBIENT, 1.0F, 1.0F);
				say(p, true, "§7⟳ Echo – a sound rolls out ahead of you. ✧", "");
			}
			// ── Tracking ──
			case "misc_sensum" -> {
				if (!pay(p, key, 10, 0)) return true;
				LivingEntity t = null;
				// Picks the nearest entity by squared distance. others searches a box grown by 32,
				// so diagonal corners reach past 32 blocks.
				for (LivingEntity e : others(p, 32)) if (t == null || e.m_20280_(p) < t.m_20280_(p)) t = e;
				// The distance is truncated to an int, and compass turns the x/z offsets into a
				// direction word.
				say(p, t != null, t == null ? "" : "§b◍ Sensum – " + t.m_7755_().getString() + ", " + (int) Math.sqrt(t.m_20280_(p)) + " blocks " + compass(t.m_20185_() - pos.f_82479_, t.m_20189_() - pos.f_82481_) + ". ✧", "§7Nothing stirs within 32 blocks. ✧");
			}
			case "misc_oculus" -> { if (pay(p, key, 12, 0)) { give(p, 1200, 0, MobEffects.f_19611_); say(p, true, "§b◉ Oculus – the dark gives up its secrets. ✧", ""); } }
			case "misc_locatio" -> {
				if (!pay(p, key, 18, 0)) return true;
				LivingEntity t = lookEntity(p, 64);
				// instanceof is also false for null, so one test covers both "no entity" and "not
				// a player".
				boolean ok = t instanceof Player;
				say(p, ok, ok ? "§b⌖ Locatio – " + t.m_7755_().getString() + " stands at " + t.m_20183_().m_123341_() + ", " + t.m_20183_().m_123342_() + ", " + t.m_20183_().m_123343_() + ". ✧" : "", "§7No player in your sight. ✧");
			}
			case "misc_vulnera" -> {
				if (!pay(p, key, 8, 0)) return true;
				StringBuilder sb = new StringBuilder();
				for (LivingEntity e : others(p, 16))
					if (e.m_21223_() < e.m_21233_() / 2) sb.append(sb.length() == 0 ? "" : ", ").append(e.m_7755_().getString()).append(" (").append((int) Math.ceil(e.m_21223_())).append("/").append((int) e.m_21233_()).append(")");
				say(p, sb.length() > 0, "§c▧ Vulnera – wounded: " + sb + " ✧", "§7No one nearby is badly hurt. ✧");
			}
			// ── Warding ──
			case "misc_signum" -> {
				if (!pay(p, key, 20, 0)) return true;
				// The ward is centred at the caster's feet with radius 4 and lasts 12000 past now.
				wards.put(p.m_20148_(), new Area(lv, pos, 4, lv.m_46467_() + 12000));
				// Clearing the old occupants means everyone already standing in the new ward is
				// reported on the next tick.
				wardInside.remove(p.m_20148_());
				fx(lv, ParticleTypes.f_123809_, pos, 30, SoundEvents.f_11887_);
				say(p, true, "§5⚿ Signum – an unseen ward is drawn here for 10 minutes. ✧", "");
			}
			// Costs nothing and clears both maps for the caster.
			case "misc_signum_remove" -> { wardInside.remove(p.m_20148_()); say(p, wards.remove(p.m_20148_()) != null, "§7⌫ Your ward is lifted. ✧", "§7You have no ward. ✧"); }
			case "misc_circle" -> {
				if (!pay(p, key, 30, 0)) return true;
				Area c = new Area(lv, pos, 4, lv.m_46467_() + 600);
				circles.put(p.m_20148_(), c);
				// The ring is drawn once now and again every 10 ticks by serverTick.
				ring(c);
				say(p, true, "§f○ Salt Circle – a white line closes around you for 30 seconds. ✧", "");
			}
			// Costs nothing.
			case "misc_circle_remove" -> say(p, circles.remove(p.m_20148_()) != null, "§7⊖ Your circle is broken. ✧", "§7You have no circle. ✧");
			// ── Body & spirit ──
			case "misc_phasmatos_vita" -> {
				if (!pay(p, key, 45, 0)) return true;
				LivingEntity t = p;
				// The target starts as the caster and is replaced by the nearest other player of
				// this level within squared distance 100, or 10 blocks. With no such player, the
				// caster heals themself.
				for (ServerPlayer o : lv.m_6907_()) if (o != p && o.m_20280_(p) <= 100 && (t == p || o.m_20280_(p) < t.m_20280_(p))) t = o;
				t.m_21153_(t.m_21233_());
				t.m_21195_(MobEffects.f_19614_);
				fx(lv, ParticleTypes.f_123750_, t.m_20182_().m_82520_(0, 1, 0), 10, SoundEvents.f_11871_);
				say(p, true, "§a✜ Phasmatos Vita – " + t.m_7755_().getString() + " is made whole. ✧", "");
			}
			// The trance effects are applied by serverTick, not here.
			case "misc_somnus" -> { if (pay(p, key, 10, 0)) { trance.add(p.m_20148_()); say(p, true, "§9⏾ Somnus – you sink into trance. Speak §eexpergiscere §9to wake. ✧", ""); } }
			case "misc_expergiscere" -> {
				// remove reports whether the caster was in trance. Only then are the two effects
				// that serverTick renews removed.
				boolean was = trance.remove(p.m_20148_());
				if (was) { p.m_21195_(MobEffects.f_19610_); p.m_21195_(MobEffects.f_19597_); }
				say(p, was, "§e⏰ Expergiscere – you wake. ✧", "§7You are not in a trance. ✧");
			}
			case "misc_memoria" -> {
				// Read before pay, because pay records misc_memoria as the last cast.
				String last = SpellChatSystem.getLastCastPublic(p);
				if (!pay(p, key, 2, 0)) return true;
				// Memoria does not replace the spell it recalls as the last cast.
				if (last != null) SpellChatSystem.setLastCastPublic(p, last);
				say(p, last != null, "§d✏ Memoria – your last spell: §5" + (last == null ? "" : SpellChatSystem.spellDisplayName(last)) + " ✧", "§7You have cast nothing yet. ✧");
			}
			case "misc_sanguis_calor" -> {
				if (!pay(p, key, 15, 0)) return true;
				p.m_21195_(MobEffects.f_19597_);
				p.m_21195_(MobEffects.f_19613_);
				give(p, 200, 0, MobEffects.f_19607_, MobEffects.f_19596_);
				say(p, true, "§c❤ Sanguis Calor – warmth floods your veins. ✧", "");
			}
			// Lecutio passes 8 as its cooldown.
			case "misc_lecutio" -> { if (pay(p, key, 30, 8)) castLecutio(p); }
			// Nexus pays inside NexusSystem. Removal costs nothing and passes notify as true.
			case "misc_nexus" -> NexusSystem.castNexus(p);
			case "misc_nexus_remove" -> NexusSystem.severNexus(p, true);
			// ── Body spells of the spell wheel ──
			case "misc_extrahere_sagitta" -> { if (pay(p, key, 10, 0)) { int n = p.m_21234_(); p.m_21317_(0); say(p, n > 0, "§7➹ Extrahere Sagitta – " + n + " arrow(s) torn free. ✧", "§7No arrows are lodged in you. ✧"); } }
			case "misc_saturare" -> { if (pay(p, key, 15, 0)) { feed(p); say(p, true, "§6☕ Saturare – your hunger is stilled. ✧", ""); } }
			case "misc_satietas" -> {
				if (!pay(p, key, 35, 0)) return true;
				int n = 0;
				// The caster is at distance 0, so n is at least 1. Squared distance 64 means 8
				// blocks, and only players of this level count.
				for (ServerPlayer o : lv.m_6907_()) if (o.m_20280_(p) <= 64) { feed(o); n++; }
				say(p, true, "§6❦ Satietas – " + n + " fed. ✧", "");
			}
			case "misc_purgatio" -> {
				if (!pay(p, key, 25, 0)) return true;
				int n = 0;
				// Iterates a copy because the loop removes effects from the caster.
				for (MobEffectInstance i : new ArrayList<>(p.m_21220_()))
					if (i.m_19544_().m_19483_() == MobEffectCategory.HARMFUL && p.m_21195_(i.m_19544_())) n++;
				say(p, n > 0, "§a♻ Purgatio – " + n + " affliction(s) cleansed. ✧", "§7Nothing to cleanse. ✧");
			}
			case "misc_calor_vitae" -> { if (pay(p, key, 20, 0)) { p.m_5634_(6); give(p, 100, 0, MobEffects.f_19605_); fx(lv, ParticleTypes.f_123750_, pos.m_82520_(0, 1, 0), 6, SoundEvents.f_11871_); say(p, true, "§c♥ Calor Vitae – warmth mends you. ✧", ""); } }
			case "misc_fulmen_saltus" -> {
				if (!pay(p, key, 15, 0)) return true;
				// fling adds to current motion: 1.4 along the look plus 0.7 upward.
				fling(p, p.m_20154_().m_82490_(1.4).m_82520_(0, 0.7, 0));
				give(p, 60, 0, MobEffects.f_19591_);
				fx(lv, ParticleTypes.f_123796_, pos, 20, SoundEvents.f_12230_);
				say(p, true, "§e⚡ Fulmen Saltus – you vault through the air. ✧", "");
			}
			case "misc_tempus_lentum" -> {
				if (!pay(p, key, 35, 20)) return true;
				// Others get amplifier 2, while the caster gets a different effect at amplifier 0.
				others(p, 10).forEach(e -> give(e, 160, 2, MobEffects.f_19597_));
				give(p, 160, 0, MobEffects.f_19596_);
				say(p, true, "§9⌚ Tempus Lentum – the world slows around you. ✧", "");
			}
			case "misc_sanguinis_haustus" -> {
				if (!pay(p, key, 15, 0)) return true;
				LivingEntity t = lookEntity(p, 6);
				if (t != null) {
					t.m_6469_(p.m_269291_().m_269425_(), 4.0F);
					fx(lv, ParticleTypes.f_123798_, t.m_20182_().m_82520_(0, 1, 0), 8, null);
					ItemStack held = p.m_21205_();
					// Only when the main-hand item matches Items.f_42590_: one is used up and a
					// blood_bottle item is given. If the inventory refuses it, the item goes to
					// m_36176_ instead.
					if (held.m_150930_(Items.f_42590_)) {
						held.m_41774_(1);
						ItemStack blood = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("vampire", "blood_bottle")));
						if (!p.m_150109_().m_36054_(blood)) p.m_36176_(blood, false);
					}
				}
				say(p, t != null, "§4▽ Sanguinis Haustus – blood answers your pull. ✧", "§7No one close enough to bleed. ✧");
			}
			// The only path that returns false.
			default -> { return false; }
		}
		return true;
	}

	/** Lasting spells: sera locks keep their doors shut, wards report whoever steps in, salt circles burn hostile mobs, trance holds. */
	public static void serverTick(ServerLevel lv) {
		long now = lv.m_46467_();
		// Expired locks of this level are dropped before relocking, so an expired lock is not
		// applied once more.
		seraLocks.values().removeIf(a -> a.level == lv && now >= a.until);
		seraLocks.forEach((bp, a) -> {
			BlockState s = lv.m_8055_(bp);
			// On every tick, a live lock whose door is open is set shut again, so opening the door
			// by other means lasts at most one tick.
			if (a.level == lv && isDoor(s) && s.m_61143_(BlockStateProperties.f_61446_)) lv.m_7731_(bp, s.m_61124_(BlockStateProperties.f_61446_, false), 10);
		});
		// An explicit iterator lets expired wards be removed during the loop.
		for (var it = wards.entrySet().iterator(); it.hasNext();) {
			var w = it.next();
			if (w.getValue().level != lv) continue;
			// owner is null when the UUID is not found. The ward still ticks and expires, and only
			// its messages are skipped.
			ServerPlayer owner = lv.m_7654_().m_6846_().m_11259_(w.getKey());
			if (now >= w.getValue().until) {
				it.remove();
				wardInside.remove(w.getKey());
				if (owner != null) owner.m_213846_(Component.m_237113_("§7⚿ Your ward has faded. ✧"));
				continue;
			}
			// before defaults to an empty set, and inside is rebuilt from scratch every tick.
			Set<UUID> before = wardInside.getOrDefault(w.getKey(), Set.of()), inside = new HashSet<>();
			for (LivingEntity e : inside(w.getValue())) {
				// The owner never triggers their own ward.
				if (e.m_20148_().equals(w.getKey())) continue;
				inside.add(e.m_20148_());
				// Alerts only for UUIDs absent on the last tick, so someone who leaves and comes
				// back is reported again.
				if (!before.contains(e.m_20148_()) && owner != null) owner.m_213846_(Component.m_237113_("§e⚠ Your ward was crossed by " + e.m_7755_().getString() + "! ✧"));
			}
			wardInside.put(w.getKey(), inside);
		}
		for (var it = circles.entrySet().iterator(); it.hasNext();) {
			Area c = it.next().getValue();
			if (c.level != lv) continue;
			if (now >= c.until) { it.remove(); continue; }
			for (LivingEntity e : inside(c)) {
				// Only Enemy instances are hurt. Players and other entities are unaffected.
				if (!(e instanceof Enemy)) continue;
				// Fire and the effect are renewed on every tick the mob stays inside.
				e.m_20254_(3);
				give(e, 100, 1, MobEffects.f_19613_);
			}
			// The ring is redrawn only when now is a multiple of 10.
			if (now % 10 == 0) ring(c);
		}
		// Only players of this level are visited, so trance entries of players elsewhere wait for
		// their own level's tick.
		for (ServerPlayer sp : lv.m_6907_()) {
			if (!trance.contains(sp.m_20148_())) continue;
			// The 60-tick effects are renewed every tick, so they never lapse while the trance
			// lasts.
			give(sp, 60, 0, MobEffects.f_19610_);
			give(sp, 60, 3, MobEffects.f_19597_);
		}
	}

	// ── Lecutio: a jagged beam along the look direction, up to 20 blocks ──
	private static void castLecutio(ServerPlayer p) {
		ServerLevel lv = p.m_284548_();
		// The beam starts 0.3 below the eye.
		Vec3 start = p.m_146892_().m_82520_(0, -0.3, 0);
		BlockHitResult hit = clip(p, 20);
		LivingEntity t = lookEntity(p, 20);
		// The beam ends at the centre of the target's box when an entity is hit, otherwise at the
		// block clip's location.
		Vec3 end = t != null ? t.m_20191_().m_82399_() : hit.m_82450_();
		List<Vec3> points = new ArrayList<>();
		// Nine points at fractions i/8 from start to end. j is 0 at both ends, so those stay
		// exact, and interior points shift by up to ±0.35 on each axis. For example, i = 4 is the
		// midpoint plus jitter.
		for (int i = 0; i <= 8; i++) {
			double j = i == 0 || i == 8 ? 0 : 0.35;
			points.add(start.m_82549_(end.m_82546_(start).m_82490_(i / 8.0)).m_82520_((p.m_217043_().m_188500_() - 0.5) * 2 * j, (p.m_217043_().m_188500_() - 0.5) * 2 * j, (p.m_217043_().m_188500_() - 0.5) * 2 * j));
		}
		LightningArcPacket.sendToTrackersAndSelf(p, points);
		ParticleType<?> spark = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("vampire", "lecutio_particles"));
		// Falls back to a built-in particle when the registry entry is not a SimpleParticleType.
		fx(lv, spark instanceof SimpleParticleType spt ? spt : ParticleTypes.f_123810_, end, 15, SoundEvents.f_12090_);
		// SHOCKED is applied for 200 ticks only when an entity was hit.
		if (t != null) t.m_7292_(new MobEffectInstance(VampireModMobEffects.SHOCKED.get(), 200, 0));
		say(p, t != null, "§e⚡ Lecutio – lightning lashes " + (t == null ? "" : t.m_7755_().getString()) + "! ✧", "§e⚡ Lecutio – the bolt strikes nothing. ✧");
	}

	// ── Shared helpers ──

	/** Cooldown, then magic, then last cast: the order every spell of SpellChatSystem pays in. */
	static boolean pay(ServerPlayer p, String key, double cost, int cooldownSeconds) {
		// On cooldown, nothing is charged and false is returned.
		if (SpellChatSystem.onCooldown(p, key, cooldownSeconds)) return false;
		// When magic is short, the caster's entry for key is removed from
		// SpellChatSystem.cooldowns, so a failed payment does not leave the spell cooling down.
		if (!SpellChatSystem.consumeMagic(p, cost)) { SpellChatSystem.cooldowns.get(p.m_20148_()).remove(key); return false; }
		// The last cast is recorded only after both checks pass.
		SpellChatSystem.setLastCastPublic(p, key);
		return true;
	}

	private static void say(ServerPlayer p, boolean ok, String yes, String no) {
		// Calls that always pass true give an empty no-text.
		p.m_213846_(Component.m_237113_(ok ? yes : no));
	}

	private static void fx(ServerLevel lv, ParticleOptions particle, Vec3 at, int count, SoundEvent sound) {
		// Spawns count particles spread 0.4 on each axis at speed 0.02. The sound is skipped when
		// null, as in Revelatio and Sanguinis Haustus.
		lv.m_8767_(particle, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.4, 0.4, 0.4, 0.02);
		if (sound != null) lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	private static void give(LivingEntity e, int ticks, int amplifier, MobEffect... effects) {
		// Every listed effect gets the same duration and amplifier.
		for (MobEffect effect : effects) e.m_7292_(new MobEffectInstance(effect, ticks, amplifier));
	}

	private static void fling(LivingEntity e, Vec3 push) {
		// Adds push to the current motion rather than replacing it, then sets f_19864_.
		e.m_20256_(e.m_20184_().m_82549_(push));
		e.f_19864_ = true;
	}

	private static void feed(Player p) {
		p.m_36324_().m_38705_(20);
		p.m_36324_().m_38717_(5.0F);
	}

	private static List<LivingEntity> others(ServerPlayer p, double r) {
		// The search area is a cube of half-width r around the caster's box. The caster is
		// excluded, and only entities passing m_6084_ are kept.
		return p.m_284548_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r), e -> e != p && e.m_6084_());
	}

	private static List<LivingEntity> inside(Area a) {
		// A cube is fetched and then filtered to the sphere by squared distance. With radius 4, an
		// entity offset (3, 0, 3) is in the cube but 18 > 16, so it is left out.
		return a.level.m_6443_(LivingEntity.class, new AABB(a.center, a.center).m_82400_(a.radius), e -> e.m_20182_().m_82557_(a.center) <= a.radius * a.radius);
	}

	private static void ring(Area c) {
		for (int i = 0; i < 24; i++) {
			// 24 points 15 degrees apart close a full circle, drawn 0.1 above the centre height.
			double ang = i * Math.PI / 12;
			c.level.m_8767_(ParticleTypes.f_123810_, c.center.f_82479_ + Math.cos(ang) * c.radius, c.center.f_82480_ + 0.1, c.center.f_82481_ + Math.sin(ang) * c.radius, 1, 0, 0, 0, 0);
		}
	}

	/** Every block within r (a cube around the caster's feet) that passes the test, nearest first. */
	private static List<BlockPos> all(ServerPlayer p, int r, BiPredicate<BlockPos, BlockState> test) {
		// Scans (2r+1)³ positions around the feet block.
		BlockPos c = p.m_20183_();
		List<BlockPos> out = new ArrayList<>();
		for (BlockPos bp : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r)))
			if (test.test(bp, p.m_284548_().m_8055_(bp))) out.add(bp.m_7949_());
		// Sorts by squared distance to the feet block. List.sort is stable, so ties keep scan
		// order.
		out.sort((a, b) -> Double.compare(a.m_123331_(c), b.m_123331_(c)));
		return out;
	}

	private static BlockPos nearest(ServerPlayer p, int r, BiPredicate<BlockPos, BlockState> test) {
		List<BlockPos> found = all(p, r, test);
		// Returns null when nothing passes the test, and every caller handles that.
		return found.isEmpty() ? null : found.get(0);
	}

	private static BlockHitResult clip(ServerPlayer p, double range) {
		Vec3 eye = p.m_146892_();
		// Casts from the eye along the look for range blocks against outline shapes, ignoring
		// fluids, so water does not stop the ray.
		return p.m_284548_().m_45547_(new ClipContext(eye, eye.m_82549_(p.m_20154_().m_82490_(range)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
	}

	/** The block the caster looks at within range, if it passes the test. */
	private static BlockPos lookBlock(ServerPlayer p, double range, BiPredicate<BlockPos, BlockState> test) {
		BlockHitResult hit = clip(p, range);
		if (hit.m_6662_() == HitResult.Type.MISS) return null;
		BlockPos bp = hit.m_82425_();
		// Tests the hit block itself, not its neighbour, and returns null on a miss or a failed
		// test.
		return test.test(bp, p.m_284548_().m_8055_(bp)) ? bp : null;
	}

	/** The first living entity along the caster's look, not behind a block. */
	private static LivingEntity lookEntity(ServerPlayer p, double range) {
		Vec3 eye = p.m_146892_();
		// The ray stops at the first block, so entities beyond it are never on the segment.
		Vec3 end = clip(p, range).m_82450_();
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		// Candidates come from the ray's box grown by 1. Each candidate's box is grown by 0.3 and
		// intersected with the eye-to-end segment, and the hit closest to the eye wins.
		for (LivingEntity e : p.m_284548_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.0), e -> e != p && e.m_6084_())) {
			Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(eye, end);
			if (at.isPresent() && eye.m_82557_(at.get()) < bestD) {
				bestD = eye.m_82557_(at.get());
				best = e;
			}
		}
		return best;
	}

	private static boolean isDoor(BlockState s) {
		Block b = s.m_60734_();
		// Also requires the block to have the f_61446_ property, since setOpen and the locks set
		// it.
		return (b instanceof DoorBlock || b instanceof TrapDoorBlock || b instanceof FenceGateBlock) && s.m_61138_(BlockStateProperties.f_61446_);
	}

	/** The lock on this block, or on the other half of its door. */
	private static BlockPos lockAt(ServerLevel lv, BlockPos bp) {
		// Checks bp, then above, then below, and returns the first key that belongs to this level.
		for (BlockPos k : new BlockPos[] { bp, bp.m_7494_(), bp.m_7495_() })
			if (seraLocks.containsKey(k) && seraLocks.get(k).level == lv) return k;
		return null;
	}

	/** Opens or closes the nearest door, gate or trapdoor that is not so already; a sera-locked one stays shut. */
	private static boolean setOpen(ServerPlayer p, int r, boolean open) {
		ServerLevel lv = p.m_284548_();
		// Skips doors already in the wanted state and, only when opening, locked doors.
		BlockPos t = nearest(p, r, (bp, s) -> isDoor(s) && s.m_61143_(BlockStateProperties.f_61446_) != open && !(open && lockAt(lv, bp) != null));
		if (t == null) return false;
		lv.m_7731_(t, lv.m_8055_(t).m_61124_(BlockStateProperties.f_61446_, open), 10);
		fx(lv, ParticleTypes.f_123809_, Vec3.m_82512_(t), 10, SoundEvents.f_11887_);
		return true;
	}

	private static boolean isLightable(BlockState s) {
		// Requires the f_61443_ property, so the getters in isLit and the callers cannot miss it.
		return (s.m_60734_() instanceof CandleBlock || s.m_60734_() instanceof CampfireBlock) && s.m_61138_(BlockStateProperties.f_61443_);
	}

	private static boolean isLit(BlockState s) {
		return isLightable(s) && s.m_61143_(BlockStateProperties.f_61443_);
	}

	private static boolean light(ServerPlayer p, BlockPos t, boolean lit) {
		// A null position returns false, which the spell bodies use as "nothing found".
		if (t == null) return false;
		ServerLevel lv = p.m_284548_();
		lv.m_7731_(t, lv.m_8055_(t).m_61124_(BlockStateProperties.f_61443_, lit), 11);
		fx(lv, lit ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_, Vec3.m_82512_(t), 6, lit ? SoundEvents.f_11874_ : SoundEvents.f_11937_);
		return true;
	}

	private static boolean turn(ServerPlayer p, BlockPos t, Block into, ParticleOptions particle, SoundEvent sound) {
		// Null returns false. Otherwise the block becomes into's default state.
		if (t == null) return false;
		p.m_284548_().m_7731_(t, into.m_49966_(), 3);
		fx(p.m_284548_(), particle, Vec3.m_82512_(t), 10, sound);
		return true;
	}

	private static String compass(double dx, double dz) {
		String[] dirs = { "south", "south-west", "west", "north-west", "north", "north-east", "east", "south-east" };
		// atan2(-dx, dz) in 45-degree steps indexes dirs. For dx = 0, dz = 10 the angle is 0,
		// giving "south". For dx = 10, dz = 0 it is -90, and -2 floorMod 8 = 6 gives "east".
		return "to the " + dirs[Math.floorMod(Math.round(Math.toDegrees(Math.atan2(-dx, dz)) / 45.0), 8)];
	}
}
