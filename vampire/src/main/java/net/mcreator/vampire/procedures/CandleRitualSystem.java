/*
 * Runs the candle rituals from chat on the server. onChat filters the ritual words, checks the
 * circle around the speaker and hands off to one handler per word. Most handlers finish at once.
 * Two span later events through static maps keyed by player UUID: the pact waits in pendingPacts
 * until onItemFinishUse sees the apple eaten, and silentium waits in channels while onPlayerTick
 * counts its channel time down. A successful ritual plays ritualFx and then extinguish; a refusal
 * returns before either, so the candles stay lit.
 */
package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.VampireAccessories;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Candle-circle rituals, as the grimoire's Rituals tab documents them: stand in the centre of 8 lit
 * candles (N S E W and the four diagonals, each 2 blocks out, on the caster's level) and speak the
 * word in chat. The candles go out after every ritual; a refused ritual leaves them lit.
 * <ul>
 * <li>pact — at night; then eat a Golden Apple in the circle: bloodline knowledge, witch level 1.</li>
 * <li>i call upon a star — Nether Stars raise witch level by 1 (up to 10) and the cap by 3,000.</li>
 * <li>vitalis, calesco, purgatio, praesidium — healing, a full bar, cleansing, protection.</li>
 * <li>verto — lycanthropy + Nature's Reject: the hybrid advancement.</li>
 * <li>silentium ibi resonat — a 5 s channel that curses daylight rings within 20 blocks for 3 min.</li>
 * </ul>
 * "verto" and "purgatio" are also spell words elsewhere: they are taken here only inside a lit
 * circle, and this listener runs first (HIGH) so the ritual wins there.
 * A cursed ring carries the game time its curse ends, and suppresses nothing once that time has
 * passed.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class CandleRitualSystem {
	/** Ring NBT: game time at which the ring's curse ends. */
	public static final String NBT_CURSED_UNTIL = "vampire:cursedUntil";

	/**
	 * Compared against a stack's registry key in curse, so only that exact item is cursed.
	 */
	private static final ResourceLocation DAYLIGHT_RING_ID = new ResourceLocation("vampire", "daylight_ring");

	/** The 8 candles, 2 blocks from the centre. The first four are the cardinal ones. */
	private static final BlockPos[] CANDLE_OFFSETS = {
			new BlockPos(0, 0, -2), new BlockPos(0, 0, 2), new BlockPos(2, 0, 0), new BlockPos(-2, 0, 0),
			new BlockPos(2, 0, -2), new BlockPos(-2, 0, -2), new BlockPos(2, 0, 2), new BlockPos(-2, 0, 2),
	};

	// STAR ASCENSION — STAR_COSTS[level] stars take a witch from level to level + 1 (the grimoire's table)
	private static final int[] STAR_COSTS = { 0, 1, 5, 10, 15, 20, 25, 30, 35, 40 };
	/**
	 * Levels 1 to 9 index STAR_COSTS at 1 to 9, because level 0 is refused before the lookup.
	 * Climbing from 1 to 10 therefore takes 1+5+10+15+20+25+30+35+40 = 181 stars.
	 */
	private static final int MAX_WITCH_LEVEL = 10;
	/**
	 * Added once per ascension when the cap has been rolled; nine ascensions add 27,000.
	 */
	private static final double STAR_CAP_BONUS = 3000.0;

	// RITUAL EFFECTS — 30 s
	private static final int BLESSING_TICKS = 600;
	/**
	 * Applied as a sphere: the box query is filtered by squared distance, so 10 becomes 100.
	 */
	private static final double PRAESIDIUM_RADIUS = 10.0;

	// SILENTIUM IBI RESONAT
	private static final int SILENTIUM_WITCH_LEVEL = 5;
	/**
	 * 60% of the cap: an unrolled cap counts as 100, which makes a cost of 60; a cap of 3,100
	 * makes 1,860.
	 */
	private static final double SILENTIUM_COST_FRACTION = 0.6;
	private static final int SILENTIUM_PEARLS = 4;
	private static final int SILENTIUM_SKULLS = 2;
	/**
	 * 100 ticks, 5 s at 20 ticks per second; the progress bar redraws every 5 ticks of it.
	 */
	private static final int SILENTIUM_CHANNEL_TICKS = 100;
	private static final double SILENTIUM_RADIUS = 20.0;
	/**
	 * 3,600 ticks, 3 minutes at 20 ticks per second, counted from the tick the channel completes.
	 */
	private static final long CURSE_TICKS = 3600L;

	/** Players who spoke the pact and have yet to eat the Golden Apple: the circle's centre. */
	private static final Map<UUID, BlockPos> pendingPacts = new HashMap<>();
	/** Players channelling silentium ibi resonat: the circle's centre and the start tick. */
	private static final Map<UUID, Channel> channels = new HashMap<>();

	/**
	 * The centre is where the player must stay, and start is the game time when the channel began.
	 */
	private record Channel(BlockPos centre, long start) {
	}

	/**
	 * A ring that has no tag, or no curse key, reads as not cursed. Example: a curse set at tick
	 * 1,000 holds until 4,600, so the ring is suppressed through tick 4,599 and free again at
	 * 4,600.
	 */
	public static boolean isRingSuppressed(ItemStack ring, ServerLevel level) {
		return ring.m_41783_() != null && ring.m_41783_().m_128454_(NBT_CURSED_UNTIL) > level.m_46467_();
	}

	// CHAT
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onChat(ServerChatEvent event) {
		ServerPlayer player = event.getPlayer();
		// Lower-casing and trimming make "  PACT " match, but the spaces inside "i call upon a
		// star" must still be single spaces.
		String msg = event.getRawText().toLowerCase().trim();
		boolean shared = msg.equals("verto") || msg.equals("purgatio");
		// Any other message returns here, before the event is cancelled, so ordinary chat passes
		// through untouched.
		if (!shared && !msg.equals("pact") && !msg.equals("i call upon a star") && !msg.equals("vitalis") && !msg.equals("calesco")
				&& !msg.equals("praesidium") && !msg.equals("silentium ibi resonat"))
			return;

		ServerLevel level = player.m_284548_();
		// The circle is looked for around this position, and the pact and the channel later
		// compare the player's position against this same value.
		BlockPos centre = player.m_20183_();
		boolean inCircle = isCircleValid(level, centre);
		// Outside a circle the shared words are left to their spells.
		if (shared && !inCircle)
			return;
		// From here on the words never reach public chat, even when the ritual is refused.
		event.setCanceled(true);
		if (!inCircle) {
			player.m_213846_(Component.m_237113_("§8The words fall flat. §7Stand in the centre of 8 lit candles — N S E W and the diagonals, each 2 blocks out. ✧"));
			return;
		}
		// While a silentium channel runs, every ritual word spoken in a circle is refused.
		if (channels.containsKey(player.m_20148_())) {
			player.m_213846_(Component.m_237113_("§8The circle is already bound to your silence. ✧"));
			return;
		}

		// No default case is needed, because the filter above lets through only these eight words.
		switch (msg) {
			case "pact" -> speakPact(player, level, centre);
			case "i call upon a star" -> callUponAStar(player, level, centre);
			case "vitalis" -> vitalis(player, level, centre);
			case "calesco" -> calesco(player, level, centre);
			case "verto" -> verto(player, level, centre);
			case "purgatio" -> purgatio(player, level, centre);
			case "praesidium" -> praesidium(player, level, centre);
			case "silentium ibi resonat" -> startSilentium(player, level, centre);
		}
	}

	// PACT
	private static void speakPact(ServerPlayer player, ServerLevel level, BlockPos centre) {
		if (isWitch(player)) {
			player.m_213846_(Component.m_237113_("§8The candles gutter. §7A witch's lineage is already yours. ✧"));
			return;
		}
		if (level.m_46461_()) {
			player.m_213846_(Component.m_237113_("§8The pact is made under the night sky. §7Return when the sun has set. ✧"));
			return;
		}
		// A second pact replaces the first, so only the latest circle can be sealed. Nothing is
		// paid and the candles stay lit, so the same circle can be used to seal the pact.
		pendingPacts.put(player.m_20148_(), centre);
		Vec3 c = Vec3.m_82512_(centre);
		for (BlockPos off : CANDLE_OFFSETS) {
			BlockPos cp = centre.m_121955_(off);
			level.m_8767_(ParticleTypes.f_123744_, cp.m_123341_() + 0.5, cp.m_123342_() + 0.6, cp.m_123343_() + 0.5, 6, 0.1, 0.2, 0.1, 0.02);
		}
		level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 20, 0.6, 0.4, 0.6, 0.03);
		level.m_5594_(null, centre, SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 0.7F);
		player.m_213846_(Component.m_237113_("§5✦ The candles flicker... ✦"));
		player.m_213846_(Component.m_237113_("§7The pact is spoken. §6Eat a Golden Apple §7in the circle to seal it. ✧"));
	}

	@SubscribeEvent
	public static void onItemFinishUse(LivingEntityUseItemEvent.Finish event) {
		// Only players on the server; the check on the next line limits this to one item type.
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (!event.getItem().m_150930_(Items.f_42436_))
			return;
		BlockPos centre = pendingPacts.get(player.m_20148_());
		if (centre == null)
			return;
		ServerLevel level = player.m_284548_();
		// Eaten anywhere else, the apple is only an apple and the spoken pact fades.
		pendingPacts.remove(player.m_20148_());
		// The apple must be finished on the exact position where the pact was spoken, and all
		// eight candles must still be lit.
		if (!player.m_20183_().equals(centre) || !isCircleValid(level, centre)) {
			player.m_213846_(Component.m_237113_("§8The apple is only an apple. §7The pact fades: seal it in the centre of its lit circle. ✧"));
			return;
		}
		grantAdv(player, "vampire:bloodline_knowledge");
		// If the capability is missing, the advancement is still granted, but the level stays
		// where it was.
		setWitchLevel(player, 1);
		strikeCardinals(level, centre);
		ritualFx(level, centre);
		extinguish(level, centre);
		player.m_213846_(Component.m_237113_("§5§l✦ The Pact ✦"));
		player.m_213846_(Component.m_237113_("§7Lightning answers from the four corners. §5You are a witch. §8(witch level 1) ✧"));
	}

	// I CALL UPON A STAR
	private static void callUponAStar(ServerPlayer player, ServerLevel level, BlockPos centre) {
		// The siphoner advancement, which isWitch accepts for the other rituals, is not enough
		// here.
		if (!hasAdv(player, "vampire:bloodline_knowledge")) {
			player.m_213846_(Component.m_237113_("§8The stars do not know you. §7You must first become a witch. ✧"));
			return;
		}
		int cur = getWitchLevel(player);
		if (cur < 1) {
			player.m_213846_(Component.m_237113_("§8The stars do not know you. §7You must first become a witch. ✧"));
			return;
		}
		if (cur >= MAX_WITCH_LEVEL) {
			player.m_213846_(Component.m_237113_("§8You have reached the pinnacle. §7No star can elevate you further. ✧"));
			return;
		}
		// Example: a level-3 witch pays STAR_COSTS[3] = 10 stars to reach level 4.
		int cost = STAR_COSTS[cur];
		int have = player.m_150109_().m_18947_(Items.f_42686_);
		// When m_7500_ is true the count is skipped, and consumeFromInventory takes nothing in
		// that same case, so the two checks have to stay in step.
		if (have < cost && !player.m_7500_()) {
			player.m_213846_(Component.m_237113_("§8The sky is silent. §7Ascending to level " + (cur + 1) + " needs §e" + cost + " Nether Star" + (cost == 1 ? "" : "s")
					+ "§7. §8(you have " + have + ") ✧"));
			return;
		}
		consumeFromInventory(player, Items.f_42686_, cost);
		setWitchLevel(player, cur + 1);
		VampireModVariables.PlayerVariables v = vars(player);
		// An unrolled cap (0 or less) is left for its first roll.
		if (v != null && v.magic_bar_max > 0) {
			v.magic_bar_max += STAR_CAP_BONUS;
			v.syncPlayerVariables(player);
		}
		Vec3 c = Vec3.m_82512_(centre);
		level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 60, 0.8, 1.0, 0.8, 0.1);
		ritualFx(level, centre);
		extinguish(level, centre);
		player.m_213846_(Component.m_237113_("§e✦ A Star Answers ✦"));
		player.m_213846_(Component.m_237113_("§7Starlight pours into you — §6witch level is now §e" + (cur + 1) + "§7, and your magic cap grows by §d3,000§7. ✧"));
	}

	// VITALIS
	private static void vitalis(ServerPlayer player, ServerLevel level, BlockPos centre) {
		if (!requireWitch(player))
			return;
		player.m_21153_(player.m_21233_());
		// All three effects last 600 ticks (30 s); amplifiers 2, 1 and 0 give levels III, II and
		// I.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, BLESSING_TICKS, 2));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, BLESSING_TICKS, 1));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, BLESSING_TICKS, 0));
		ritualFx(level, centre);
		extinguish(level, centre);
		player.m_213846_(Component.m_237113_("§a✦ Vitalis ✦ §7Life floods back into you. ✧"));
	}

	// CALESCO
	private static void calesco(ServerPlayer player, ServerLevel level, BlockPos centre) {
		if (!requireWitch(player))
			return;
		VampireModVariables.PlayerVariables v = vars(player);
		if (v == null)
			return;
		// An unrolled cap reads as 100, as elsewhere in the mod.
		double cap = v.magic_bar_max > 0 ? v.magic_bar_max : 100;
		// A full bar refuses the ritual before ritualFx and extinguish, so nothing is spent and
		// the candles stay lit.
		if (v.magic_bar >= cap) {
			player.m_213846_(Component.m_237113_("§8Your magic is already full. ✧"));
			return;
		}
		v.magic_bar = cap;
		v.syncPlayerVariables(player);
		ritualFx(level, centre);
		extinguish(level, centre);
		player.m_213846_(Component.m_237113_("§d✦ Calesco ✦ §7Your magic burns bright again — §d" + (int) cap + "§7. ✧"));
	}

	// VERTO
	private static void verto(ServerPlayer player, ServerLevel level, BlockPos centre) {
		// Unlike the other circle rituals, verto needs no witch lineage, only the two advancements
		// checked below.
		if (hasAdv(player, "vampire:hybrid")) {
			player.m_213846_(Component.m_237113_("§8The change has already taken you. ✧"));
			return;
		}
		if (!hasAdv(player, "vampire:lycanthropy") || !hasAdv(player, "vampire:natures_reject")) {
			player.m_213846_(Component.m_237113_("§8Nothing in you answers. §7Verto needs both §6lycanthropy §7and §2Nature's Reject§7. ✧"));
			return;
		}
		grantAdv(player, "vampire:hybrid");
		strikeCardinals(level, centre);
		ritualFx(level, centre);
		extinguish(level, centre);
		player.m_213846_(Component.m_237113_("§3§l✦ Verto ✦"));
		player.m_213846_(Component.m_237113_("§7The wolf and the rejected blood twist together — §3the hybrid transformation has begun. §8There is no way back. ✧"));
	}

	// PURGATIO
	private static void purgatio(ServerPlayer player, ServerLevel level, BlockPos centre) {
		if (!requireWitch(player))
			return;
		int removed = 0;
		// The effects are copied into an array first, so removing them during the loop does not
		// change the collection being walked; only removals that report success are counted.
		for (MobEffectInstance inst : player.m_21220_().toArray(new MobEffectInstance[0])) {
			if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL && player.m_21195_(inst.m_19544_()))
				removed++;
		}
		ritualFx(level, centre);
		extinguish(level, centre);
		player.m_213846_(Component.m_237113_("§f✦ Purgatio ✦ §7" + (removed == 0 ? "There was nothing to cleanse." : removed + " affliction" + (removed == 1 ? "" : "s") + " burned away.") + " ✧"));
	}

	// PRAESIDIUM
	private static void praesidium(ServerPlayer player, ServerLevel level, BlockPos centre) {
		if (!requireWitch(player))
			return;
		int shielded = 0;
		// The caster is inside the sphere as well, so the caster receives the same three effects.
		for (ServerPlayer p : level.m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(PRAESIDIUM_RADIUS), p -> p.m_20280_(player) <= PRAESIDIUM_RADIUS * PRAESIDIUM_RADIUS)) {
			p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, BLESSING_TICKS, 1));
			p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, BLESSING_TICKS, 1));
			p.m_7292_(new MobEffectInstance(MobEffects.f_19607_, BLESSING_TICKS, 0));
			// The caster is left out of the count, so the message names only the other players.
			if (p != player) {
				p.m_213846_(Component.m_237113_("§b✦ " + player.m_7755_().getString() + "'s praesidium shields you. ✧"));
				shielded++;
			}
		}
		ritualFx(level, centre);
		extinguish(level, centre);
		player.m_213846_(Component.m_237113_("§b✦ Praesidium ✦ §7The circle's ward settles over you" + (shielded > 0 ? " and " + shielded + " other" + (shielded == 1 ? "" : "s") : "") + ". ✧"));
	}

	// SILENTIUM IBI RESONAT
	private static void startSilentium(ServerPlayer player, ServerLevel level, BlockPos centre) {
		if (!requireWitch(player))
			return;
		int lvl = getWitchLevel(player);
		if (lvl < SILENTIUM_WITCH_LEVEL) {
			player.m_213846_(Component.m_237113_("§8The silence will not answer you. §7It demands §6witch level 5 §7or higher. §8(you are level " + lvl + ") ✧"));
			return;
		}
		VampireModVariables.PlayerVariables v = vars(player);
		if (v == null)
			return;
		// Example: with a cap of 5,000 the cost is 3,000, and a bar of 2,999 is refused.
		double cost = (v.magic_bar_max > 0 ? v.magic_bar_max : 100) * SILENTIUM_COST_FRACTION;
		if (v.magic_bar < cost) {
			player.m_213846_(Component.m_237113_("§8The silence hungers. §7It takes §d60% §7of your maximum magic — §d" + (int) Math.ceil(cost) + "§7. §8(you have " + (int) v.magic_bar + ") ✧"));
			return;
		}
		// The item check is skipped when m_7500_ is true, and consumeFromInventory then takes
		// nothing either.
		if (!player.m_7500_() && (player.m_150109_().m_18947_(Items.f_42584_) < SILENTIUM_PEARLS || player.m_150109_().m_18947_(Items.f_42679_) < SILENTIUM_SKULLS)) {
			player.m_213846_(Component.m_237113_("§8The binding is incomplete. §7The silence needs §54 Ender Pearls §7and §82 Wither Skeleton Skulls§7. ✧"));
			return;
		}
		// Everything is paid up front: a collapsed channel keeps none of it.
		v.magic_bar = Math.max(0.0, v.magic_bar - cost);
		v.syncPlayerVariables(player);
		consumeFromInventory(player, Items.f_42584_, SILENTIUM_PEARLS);
		consumeFromInventory(player, Items.f_42679_, SILENTIUM_SKULLS);
		// This entry is what makes onPlayerTick drive the channel, and what blocks other rituals
		// in onChat until it is removed.
		channels.put(player.m_20148_(), new Channel(centre, level.m_46467_()));
		level.m_5594_(null, centre, SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.4F);
		player.m_213846_(Component.m_237113_("§5✦ Silentium ibi resonat... ✦ §7Hold still. Do not leave the circle. ✧"));
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Runs once per tick, in the END phase only.
		if (event.phase != TickEvent.Phase.END)
			return;
		if (!(event.player instanceof ServerPlayer player))
			return;
		Channel ch = channels.get(player.m_20148_());
		if (ch == null)
			return;
		ServerLevel level = player.m_284548_();
		// Any change of position ends the channel; the payment was already taken in
		// startSilentium.
		if (!player.m_20183_().equals(ch.centre())) {
			channels.remove(player.m_20148_());
			player.m_5661_(Component.m_237113_("§8The silence shatters."), true);
			player.m_213846_(Component.m_237113_("§4✖ You left the circle — the ritual collapses. §8The offering is lost. ✧"));
			return;
		}
		long elapsed = level.m_46467_() - ch.start();
		if (elapsed < SILENTIUM_CHANNEL_TICKS) {
			if (elapsed % 5 == 0) {
				// Example: at 50 of 100 ticks, 50 × 20 / 100 = 10 of the 20 bar cells are filled.
				int filled = (int) (elapsed * 20 / SILENTIUM_CHANNEL_TICKS);
				player.m_5661_(Component.m_237113_("§5Silentium §d" + "█".repeat(filled) + "§8" + "█".repeat(20 - filled)), true);
				Vec3 c = Vec3.m_82512_(ch.centre());
				level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 6, 1.5, 0.3, 1.5, 0.02);
			}
			return;
		}
		// The entry is removed before the curse runs, so the ritual completes only once.
		channels.remove(player.m_20148_());
		int cursed = curseRings(player, level);
		strikeCardinals(level, ch.centre());
		ritualFx(level, ch.centre());
		extinguish(level, ch.centre());
		player.m_5661_(Component.m_237113_("§5Silentium §d" + "█".repeat(20)), true);
		player.m_213846_(Component.m_237113_("§5§l✦ Silentium Ibi Resonat ✦"));
		player.m_213846_(Component.m_237113_("§7Where the silence resonates, no light may protect. §d" + cursed + " §7daylight ring" + (cursed == 1 ? "" : "s") + " cursed for 3 minutes. ✧"));
	}

	/**
	 * Curses every daylight ring within 20 blocks: carried by players (inventory and accessory
	 * slots) or lying on the ground. The caster's own rings only when the caster is a heretic (a
	 * vampire who is also a witch). A curse already running is never shortened.
	 */
	private static int curseRings(ServerPlayer caster, ServerLevel level) {
		long until = level.m_46467_() + CURSE_TICKS;
		// A caster who also holds vampire_base curses their own rings too.
		boolean selfToo = hasAdv(caster, "vampire:vampire_base");
		double r2 = SILENTIUM_RADIUS * SILENTIUM_RADIUS;
		int n = 0;
		// Measured from the caster, who is on the circle's centre at this point, with the squared
		// radius of 400.
		for (ServerPlayer p : level.m_6443_(ServerPlayer.class, caster.m_20191_().m_82400_(SILENTIUM_RADIUS), p -> p.m_20280_(caster) <= r2)) {
			if (p == caster && !selfToo)
				continue;
			Inventory inv = p.m_150109_();
			// Every inventory slot is checked, then every accessory slot.
			for (int i = 0; i < inv.m_6643_(); i++)
				n += curse(inv.m_8020_(i), until);
			for (int slot = 0; slot < VampireAccessories.SLOT_COUNT; slot++)
				n += curse(VampireAccessories.getItem(p, slot), until);
			// Sent to each other player in range, whether or not they carried a ring.
			if (p != caster)
				p.m_213846_(Component.m_237113_("§8A cold silence falls over you. §7Your daylight ring dims. ✧"));
		}
		// Dropped ring stacks in the same sphere are cursed as well.
		for (ItemEntity e : level.m_6443_(ItemEntity.class, caster.m_20191_().m_82400_(SILENTIUM_RADIUS), e -> e.m_20280_(caster) <= r2))
			n += curse(e.m_32055_(), until);
		return n;
	}

	private static int curse(ItemStack stack, long until) {
		if (stack.m_41619_() || !DAYLIGHT_RING_ID.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_())))
			return 0;
		// A longer curse already running is kept: an end of 5,000 stays when the new end is 4,600,
		// though the stack is still counted.
		if (stack.m_41784_().m_128454_(NBT_CURSED_UNTIL) < until)
			stack.m_41784_().m_128356_(NBT_CURSED_UNTIL, until);
		// Counts stacks, not items, so the chat total is the number of ring stacks.
		return 1;
	}

	// CIRCLE
	private static boolean isCircleValid(ServerLevel level, BlockPos centre) {
		// All eight positions must hold lit candles at exactly the centre's height; a single unlit
		// or missing candle fails the whole circle.
		for (BlockPos off : CANDLE_OFFSETS)
			if (!isLitCandle(level.m_8055_(centre.m_121955_(off))))
				return false;
		return true;
	}

	private static boolean isLitCandle(BlockState s) {
		if (!(s.m_60734_() instanceof CandleBlock))
			return false;
		return s.m_61138_(CandleBlock.f_152791_) && s.m_61143_(CandleBlock.f_152791_);
	}

	private static void extinguish(ServerLevel level, BlockPos centre) {
		for (BlockPos off : CANDLE_OFFSETS) {
			BlockPos cp = centre.m_121955_(off);
			BlockState cs = level.m_8055_(cp);
			// Only candles that are still lit are changed, so positions that were broken or
			// swapped are left as they are.
			if (isLitCandle(cs))
				level.m_7731_(cp, cs.m_61124_(CandleBlock.f_152791_, false), 3);
		}
	}

	// FX
	/** Visual-only lightning on the four cardinal candles. */
	private static void strikeCardinals(ServerLevel level, BlockPos centre) {
		for (int i = 0; i < 4; i++) {
			// The creation call can return null; that corner is then skipped and the rest still
			// strike.
			LightningBolt bolt = (LightningBolt) EntityType.f_20465_.m_20615_(level);
			if (bolt != null) {
				bolt.m_20219_(Vec3.m_82539_(centre.m_121955_(CANDLE_OFFSETS[i])));
				bolt.m_20874_(true);
				level.m_7967_(bolt);
			}
		}
	}

	/**
	 * Gives the circle's success effects: two bursts above the centre, one puff over each candle
	 * and one sound.
	 */
	private static void ritualFx(ServerLevel level, BlockPos centre) {
		Vec3 c = Vec3.m_82512_(centre);
		level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 60, 1.5, 0.5, 1.5, 0.12);
		level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 20, 0.6, 0.4, 0.6, 0.05);
		for (BlockPos off : CANDLE_OFFSETS) {
			BlockPos cp = centre.m_121955_(off);
			level.m_8767_(ParticleTypes.f_123744_, cp.m_123341_() + 0.5, cp.m_123342_() + 0.5, cp.m_123343_() + 0.5, 8, 0.1, 0.2, 0.1, 0.02);
		}
		level.m_5594_(null, centre, SoundEvents.f_11887_, SoundSource.PLAYERS, 1.5F, 0.6F);
	}

	// HELPERS
	private static boolean requireWitch(ServerPlayer player) {
		// Sends the refusal itself, so callers only need to return when it gives false.
		if (isWitch(player))
			return true;
		player.m_213846_(Component.m_237113_("§8The candles do not answer you. §7You have no witch lineage. ✧"));
		return false;
	}

	private static boolean isWitch(ServerPlayer player) {
		// Either advancement counts as witch lineage for the pact refusal and for requireWitch.
		return hasAdv(player, "vampire:bloodline_knowledge") || hasAdv(player, "vampire:siphoner");
	}

	/**
	 * This does not check the total; it takes as many as it finds up to count, so callers check
	 * the count before calling.
	 */
	private static void consumeFromInventory(ServerPlayer player, Item item, int count) {
		if (player.m_7500_())
			return;
		int remaining = count;
		Inventory inv = player.m_150109_();
		for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
			ItemStack slot = inv.m_8020_(i);
			if (slot.m_150930_(item)) {
				// Example: count 4 with slots holding 3 and 5 pearls takes 3, then 1, and leaves
				// 4.
				int take = Math.min(remaining, slot.m_41613_());
				slot.m_41774_(take);
				remaining -= take;
			}
		}
	}

	private static boolean hasAdv(ServerPlayer player, String id) {
		// An id that does not resolve to an advancement counts as not earned.
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static void grantAdv(ServerPlayer player, String id) {
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null)
			return;
		// Awarding every remaining criterion completes the advancement.
		player.m_8960_().m_135996_(adv).m_8219_().forEach(c -> player.m_8960_().m_135988_(adv, c));
	}

	private static VampireModVariables.PlayerVariables vars(ServerPlayer player) {
		return player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	private static int getWitchLevel(ServerPlayer player) {
		VampireModVariables.PlayerVariables v = vars(player);
		// The stored double is cut to an int; a missing capability reads as level 0.
		return v == null ? 0 : (int) v.witch_level;
	}

	private static void setWitchLevel(ServerPlayer player, int lvl) {
		VampireModVariables.PlayerVariables v = vars(player);
		if (v == null)
			return;
		v.witch_level = lvl;
		// The new level is synced at once, so the client copy matches it.
		v.syncPlayerVariables(player);
	}
}
