/*
 * Gives each player a one-time birth trait, stored as mod advancements, and keeps per-player
 * counters in the player's persistent NBT. On first login the server sets the rolled and pending
 * flags and sends TraitRollPacket. The roll itself happens later in performRoll, which consumes
 * the pending flag, rolls a primary trait, possibly a secondary and then Traveler, and hands out a
 * guide book. The per-tick handler advances the Twin and Traveler counters and upgrades a Nature's
 * Reject who gains vampirism to Tribrid. The reroll item and the /roll trait command both clear
 * every trait and flag, re-arm the pending flag and resend the packet.
 */
package net.mcreator.vampire.procedures;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.util.Objects;

import net.mcreator.vampire.network.TraitRollPacket;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NaturesRejectSystem {
	/**
	 * Marks that a roll was offered; onLogin checks it so the roll packet is sent once per player
	 * unless resetTraitAndReroll clears it.
	 */
	private static final String NBT_ROLLED = "vampire:birthTraitRolled";
	/** Set when the roll packet is sent; consumed by performRoll. */
	private static final String NBT_PENDING = "vampire:birthTraitPending";
	/**
	 * Tick count since the Twin trait was granted; countEstablishedTwins treats a twin as
	 * established once this reaches TWIN_TIME_THRESHOLD.
	 */
	private static final String NBT_TWIN_TIME = "vampire:twin_time";
	/**
	 * Traveler restlessness counter, kept between 0 and 72000 by onPlayerTick and set to 0 when
	 * Traveler is granted or traits are reset.
	 */
	private static final String NBT_TRAVELER_UNREST = "vampire:traveler_unrest";

	/**
	 * Int flag that is 1 when a roll produced no primary trait; onLogin reads it so that player is
	 * not offered a new roll, and resetTraitAndReroll sets it back to 0.
	 */
	private static final String NBT_NO_TRAIT = "vampire:notrait";

	private static final int TWIN_TIME_THRESHOLD = 200;
	/**
	 * Once this many established twins exist, counting online and offline players, a Twin roll
	 * falls back to another outcome.
	 */
	private static final int MAX_TWINS = 2;

	private static final int CHANCE_NATURES_REJECT   = 12;
	private static final int CHANCE_LYCANTHROPY      =  8;
	private static final int CHANCE_DOPPLEGANGER     =  7;
	private static final int CHANCE_TWIN             =  5;

	private static final int CHANCE_SIPHONER           = 10;
	private static final int CHANCE_BLOODLINE_KNOWLEDGE =  8;

	// Traveler: rolled only when a secondary trait was granted.
	private static final int CHANCE_TRAVELER = 6;

	/**
	 * Holding either advancement counts as having become a vampire for the Tribrid upgrade.
	 */
	private static final String[] VAMPIRISM_ADVANCEMENTS = {
		"vampire:vampire_base",
		"vampire:original_vampire"
	};

	/**
	 * Rain length in ticks applied to the player's level when a Tribrid is born.
	 */
	private static final int TRIBRID_RAIN_TICKS = 12000;

	@SubscribeEvent
	public static void onItemFinishUse(LivingEntityUseItemEvent.Finish event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		ItemStack stack = event.getItem();
		Item rerollItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("vampire", "reroll_item"));
		// Only finishing use of the reroll item triggers a reset; it passes a null command source,
		// so no operator feedback is sent, only the chat line below.
		if (rerollItem != null && stack.m_150930_(rerollItem)) {
			resetTraitAndReroll(player, null);
			player.m_213846_(Component.m_237113_(
				"\u00a78The vial runs dry. The ink of your fate dissolves..."));
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player instanceof ServerPlayer player)) return;
		if (player.m_9236_().m_5776_()) return;

		if (hasAdv(player, "vampire:twin")) {
			// Grows by one per END-phase tick while the player holds the Twin advancement, and
			// stops just below Integer.MAX_VALUE so the increment cannot overflow.
			int current = player.getPersistentData().m_128451_(NBT_TWIN_TIME);
			if (current < Integer.MAX_VALUE - 1) {
				player.getPersistentData().m_128405_(NBT_TWIN_TIME, current + 1);
			}
		}

		if (hasAdv(player, "vampire:traveler")) {
			int unrest  = player.getPersistentData().m_128451_(NBT_TRAVELER_UNREST);
			boolean settled = isTravelerSettled(player);
			if (settled) {
				if (unrest > 0) {
					// When settled, unrest decays by a two-hundredth of its value and at least 1
					// per tick: 1000 drops by 5, and 150 drops by 1.
					int decay = Math.max(1, unrest / 200);
					player.getPersistentData().m_128405_(NBT_TRAVELER_UNREST, Math.max(0, unrest - decay));
				}
			} else {
				// Standing still on the ground is what builds unrest; the player counts as moving
				// if the motion value exceeds 0.001 or they are off the ground.
				boolean moving = player.m_20184_().m_165925_() > 0.001 || !player.m_20096_();
				if (!moving) {
					int cap = 72000;
					// Idle, unsettled ticks add 1, up to 72000.
					if (unrest < cap) player.getPersistentData().m_128405_(NBT_TRAVELER_UNREST, unrest + 1);
				} else {
					// Moving while unsettled lowers unrest by 2 per tick, floored at 0.
					if (unrest > 0) player.getPersistentData().m_128405_(NBT_TRAVELER_UNREST, Math.max(0, unrest - 2));
				}
			}
		}

		// Tribrid is granted before the birth effects, so on the next tick the hasAdv check fails
		// and the rain and broadcast happen only once.
		if (isNaturesReject(player) && !hasAdv(player, "vampire:tribrid") && hasObtainedVampirism(player)) {
			grantAdv(player, "vampire:tribrid");
			triggerTribridBirth(player);
		}
	}

	private static boolean hasObtainedVampirism(ServerPlayer player) {
		for (String id : VAMPIRISM_ADVANCEMENTS) {
			if (hasAdv(player, id)) return true;
		}
		return false;
	}

	/**
	 * Settled means holding an item tagged vampire:traveler_relic in either hand, or having a
	 * vampire:waystone block in the cube of radius 8 around the player's block. That cube is 17 x
	 * 17 x 17 = 4913 positions, scanned every tick whenever no relic is held.
	 */
	private static boolean isTravelerSettled(ServerPlayer player) {
		ItemStack main = player.m_21205_();
		ItemStack off = player.m_21206_();
		TagKey<Item> relicTag = ItemTags.create(new ResourceLocation("vampire", "traveler_relic"));
		if (main.m_204117_(relicTag) || off.m_204117_(relicTag)) return true;
		TagKey<Block> waystoneTag = BlockTags.create(new ResourceLocation("vampire", "waystone"));
		BlockPos origin = player.m_20183_();
		int radius = 8;
		for (BlockPos pos : BlockPos.m_121940_(
				origin.m_7918_(-radius, -radius, -radius),
				origin.m_7918_(radius, radius, radius))) {
			if (player.m_9236_().m_8055_(pos).m_204336_(waystoneTag)) return true;
		}
		return false;
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;

		// Any trait already held means the roll is done; the flags are synced so a leftover
		// pending flag cannot let performRoll roll again.
		boolean hasAnyTrait = hasAdv(player, "vampire:natures_reject")
			|| hasAdv(player, "vampire:lycanthropy")
			|| hasAdv(player, "vampire:doppleganger")
			|| hasAdv(player, "vampire:twin")
			|| hasAdv(player, "vampire:siphoner")
			|| hasAdv(player, "vampire:bloodline_knowledge")
			|| hasAdv(player, "vampire:traveler");

		if (hasAnyTrait) {
			player.getPersistentData().m_128379_(NBT_ROLLED, true);
			player.getPersistentData().m_128473_(NBT_PENDING);
			return;
		}

		// A previous roll that gave no primary trait also counts as done.
		if (player.getPersistentData().m_128451_(NBT_NO_TRAIT) == 1) {
			player.getPersistentData().m_128379_(NBT_ROLLED, true);
			player.getPersistentData().m_128473_(NBT_PENDING);
			return;
		}

		// A player who was sent the packet but never answered keeps NBT_PENDING, yet is not sent
		// the packet again here.
		if (player.getPersistentData().m_128471_(NBT_ROLLED)) return;

		// Both flags are set before sending, so performRoll accepts one answer and later logins
		// stop at the check above.
		player.getPersistentData().m_128379_(NBT_ROLLED, true);
		player.getPersistentData().m_128379_(NBT_PENDING, true);
		TraitRollPacket.sendTo(player);
	}

	public static void performRoll(ServerPlayer player, boolean isReroll) {
		// Runs only while the pending flag is set, and clears it first, so a second call for the
		// same packet does nothing.
		if (!player.getPersistentData().m_128471_(NBT_PENDING)) return;
		player.getPersistentData().m_128473_(NBT_PENDING);

		RandomSource rng = player.m_217043_();

		// ── Primary trait roll (mutually exclusive) ────────────────────────────
		rollPrimaryTrait(player, rng);

		// ── Secondary traits ───────────────────────────────────────────────────
		boolean gotSecondary = rollSecondaryTrait(player, rng);

		// ── Traveler (only after a secondary trait) ────────────────────────────
		if (gotSecondary) {
			// The secondary chance is 1/10 + 9/10 × 1/8 = 17/80, and the 1/6 Traveler roll makes
			// Traveler 17/480 overall.
			rollTravelerTrait(player, rng);
		}

		// The book is given after every accepted roll, including one that granted nothing.
		giveGuideBook(player);
	}

	private static void giveGuideBook(ServerPlayer player) {
		Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("vampire", "guide_book"));
		if (item == null) return;
		ItemStack book = new ItemStack(item, 1);
		// If the inventory cannot take the book, it is dropped from the player instead; the menu
		// is then synced so the client sees the change.
		boolean added = player.m_150109_().m_36054_(book);
		if (!added) {
			player.m_36176_(book, false);
		}
		player.f_36095_.m_38946_();
		player.m_213846_(Component.m_237113_(
			"\u00a78A worn book appears in your hands. Its pages hold the answers you will need."));
	}

	private static void rollPrimaryTrait(ServerPlayer player, RandomSource rng) {
		// Each branch is reached only when the ones before it fail. The overall odds are 40/480
		// Nature's Reject, 55/480 Lycanthropy, 55/480 Doppleganger, 66/480 for the Twin branch and
		// 264/480 (55%) for no trait.
		if (rng.m_188503_(12) == 0) {
			player.m_213846_(Component.m_237113_("\u00a75\u2726 \u00a7dYou feel it the moment you open your eyes \u2014 you are different."));
			player.m_213846_(Component.m_237113_("\u00a77The world has marked you a \u00a75Nature's Reject\u00a77."));
			player.m_213846_(Component.m_237113_("\u00a78The natural order does not claim you. No single nature can contain you."));
			grantNaturesRejectBundle(player);

		} else if (rng.m_188503_(8) == 0) {
			grantAdv(player, "vampire:lycanthropy");
			player.m_213846_(Component.m_237113_("\u00a76\u2726 \u00a7eYou feel a restless hunger stir behind your eyes."));
			player.m_213846_(Component.m_237113_("\u00a77The wolf blood is \u00a76dormant\u00a77 inside you \u2014 waiting for the moon."));
			player.m_213846_(Component.m_237113_("\u00a78When the full moon rises, you will not be able to ignore the call."));

		} else if (rng.m_188503_(7) == 0) {
			grantAdv(player, "vampire:doppleganger");
			player.m_213846_(Component.m_237113_("\u00a7b\u2726 \u00a73Something feels borrowed about your existence."));
			player.m_213846_(Component.m_237113_("\u00a77You are a \u00a7bDoppleganger\u00a77 \u2014 a mimic-soul. Magic flows into you naturally."));
			player.m_213846_(Component.m_237113_("\u00a78Your magic capacity is greater than most, and it restores quickly."));

		} else if (rng.m_188503_(5) == 0) {
			// The rolling player counts here only if they are already an established twin.
			int establishedTwins = countEstablishedTwins(player.f_8924_);
			if (establishedTwins < MAX_TWINS) {
				grantAdv(player, "vampire:twin");
				// Starts this twin's clock from zero; after 200 ticks the player counts toward
				// MAX_TWINS.
				player.getPersistentData().m_128405_(NBT_TWIN_TIME, 0);
				player.m_213846_(Component.m_237113_("\u00a7d\u2726 \u00a75There is a strange echo to your heartbeat."));
				player.m_213846_(Component.m_237113_("\u00a77You are a \u00a7dTwin\u00a77 \u2014 your soul resonates with another."));
				player.m_213846_(Component.m_237113_("\u00a78Your magic runs stronger than most and regenerates with unusual ease."));
			} else {
				// Twin roll denied. Fall back to a random other outcome instead.
				player.m_213846_(Component.m_237113_("\u00a78Two twins already walk this world. The bond cannot form a third time."));
				// A denied Twin roll still yields an outcome, drawn from the same RandomSource.
				grantRandomFallbackTrait(player, rng);
			}

		} else {
			// With no primary trait, the flag makes later logins skip the roll, but performRoll
			// still runs the secondary roll afterwards.
			player.getPersistentData().m_128405_(NBT_NO_TRAIT, 1);
			player.m_213846_(Component.m_237113_("\u00a78The grimoire closes. The ink is dry. No mark was left upon you."));
		}
	}

	/**
	 * Grants the Nature's Reject bundle: natures_reject + lycanthropy + hybrid + bloodline_knowledge.
	 */
	private static void grantNaturesRejectBundle(ServerPlayer player) {
		// Grants four advancements; if a vampirism advancement is gained later, onPlayerTick adds
		// Tribrid on top.
		grantAdv(player, "vampire:natures_reject");
		grantAdv(player, "vampire:lycanthropy");
		grantAdv(player, "vampire:hybrid");
		grantAdv(player, "vampire:bloodline_knowledge");
		player.m_213846_(Component.m_237113_("\u00a77You are a \u00a75Nature's Reject\u00a77."));
		player.m_213846_(Component.m_237113_("\u00a76The wolf-blood claims you \u00a77\u2014 \u00a76Lycanthropy\u00a77 settles in alongside it."));
		player.m_213846_(Component.m_237113_("\u00a7eThe old craft claims you too \u00a77\u2014 \u00a7eBloodline Knowledge\u00a77 stirs in your blood."));
		player.m_213846_(Component.m_237113_("\u00a73\u2726 \u00a7bYou are a \u00a73Hybrid\u00a7b \u2014 no single nature was ever going to be enough for you."));
	}

	/**
	 * Rolls for a secondary trait and grants it if selected.
	 * Returns true if any secondary trait was granted (used to decide if traveler roll fires).
	 */
	private static boolean rollSecondaryTrait(ServerPlayer player, RandomSource rng) {
		// Siphoner is checked first at 1/10, then Bloodline Knowledge at 9/10 × 1/8 = 9/80, which
		// leaves 63/80 with no secondary trait. Only the two granting branches return true.
		if (rng.m_188503_(10) == 0) {
			grantAdv(player, "vampire:siphoner");
			player.m_213846_(Component.m_237113_("\u00a7c\u2726 \u00a74A cold current runs beneath your skin."));
			player.m_213846_(Component.m_237113_("\u00a77You were born a \u00a7cSiphoner\u00a77 \u2014 one who can draw magic from others."));
			player.m_213846_(Component.m_237113_("\u00a78Magic does not generate in you naturally. You must take it."));
			return true;
		} else if (rng.m_188503_(8) == 0) {
			grantAdv(player, "vampire:bloodline_knowledge");
			player.m_213846_(Component.m_237113_("\u00a7e\u2726 \u00a76An old language stirs behind your eyes."));
			player.m_213846_(Component.m_237113_("\u00a77You carry \u00a7eBloodline Knowledge\u00a77 \u2014 the old craft lives in your blood."));
			player.m_213846_(Component.m_237113_("\u00a78You were born with an understanding of witchcraft that others must study for years."));
			return true;
		}
		return false;
	}

	/**
	 * Traveler roll — runs when a secondary trait was granted.
	 * If selected, grants traveler and resets the unrest counter.
	 */
	private static void rollTravelerTrait(ServerPlayer player, RandomSource rng) {
		// Five of six rolls return without granting anything.
		if (rng.m_188503_(6) != 0) return;

		grantAdv(player, "vampire:traveler");
		// Unrest starts at zero, so a new Traveler begins with no restlessness.
		player.getPersistentData().m_128405_(NBT_TRAVELER_UNREST, 0);

		// Chooses which purification line is shown, depending on whether the player holds
		// Siphoner.
		boolean isSiphoner = hasAdv(player, "vampire:siphoner");
		player.m_213846_(Component.m_237113_(""));
		player.m_213846_(Component.m_237113_("\u00a73\u2726 \u00a7bSomething else stirs. A second mark."));
		if (isSiphoner) {
			player.m_213846_(Component.m_237113_(
				"\u00a77The power you siphon does not pass through you cleanly. It \u00a7bpurifies\u00a77 you."));
		} else {
			player.m_213846_(Component.m_237113_(
				"\u00a77The craft in your blood does not settle. It \u00a7bpurifies\u00a77 you \u2014 burns away the noise."));
		}
		player.m_213846_(Component.m_237113_("\u00a77You are a \u00a7bTraveler\u00a77. Your magic is pure. Your feet are cursed."));
		player.m_213846_(Component.m_237113_("\u00a78You cannot stay in one place for long. Restlessness will find you."));
		player.m_213846_(Component.m_237113_("\u00a78Seek a waystone, or carry a relic, if you wish to rest without consequence."));
	}

	private static void triggerTribridBirth(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		// A clear time of 0 and the TRIBRID_RAIN_TICKS duration start rain at once in the player's
		// level; the two flags ask for rain without thunder.
		level.m_8606_(0, TRIBRID_RAIN_TICKS, true, false);
		String name = player.m_7755_().getString();
		// The announcement goes to every player on the server, not only those in the same level.
		player.f_8924_.m_6846_().m_240416_(
			Component.m_237113_("\u00a75\u00a7l\u2726 " + name + " has become a \u00a7d\u00a7lTribrid\u00a75\u00a7l \u2014 vampire, lycanthrope, and nature's reject as one. \u00a77The sky weeps for it. \u00a75\u2726"),
			false);
		player.m_213846_(Component.m_237113_("\u00a73\u00a7lYour third nature settles into place. \u00a77You are \u00a7d\u00a7lTribrid\u00a77."));
	}

	private static int countEstablishedTwins(MinecraftServer server) {
		int count = 0;
		// Online players need both the Twin advancement and enough twin time.
		for (ServerPlayer p : server.m_6846_().m_11314_()) {
			if (hasAdv(p, "vampire:twin")
				&& p.getPersistentData().m_128451_(NBT_TWIN_TIME) >= TWIN_TIME_THRESHOLD) {
				count++;
			}
		}
		try {
			// Offline players are read from the world's player data folder. Each .dat file is
			// named by UUID, and files of online players are skipped so nobody is counted twice.
			File playerDataDir = server.m_129843_(LevelResource.f_78176_).toFile();
			if (playerDataDir.exists()) {
				for (File file : Objects.requireNonNull(
						playerDataDir.listFiles((d, n) -> n.endsWith(".dat")))) {
					String uuid = file.getName().replace(".dat", "");
					boolean online = server.m_6846_().m_11314_().stream()
						.anyMatch(p -> p.m_20149_().equals(uuid));
					if (!online) {
						try {
							CompoundTag data = NbtIo.m_128937_(file);
							CompoundTag persistent = data.m_128469_("ForgeData");
							// Offline files are judged only by the twin time stored under
							// ForgeData; a reset writes 0 there, so reset players stop counting
							// once saved.
							if (persistent.m_128451_(NBT_TWIN_TIME) >= TWIN_TIME_THRESHOLD) count++;
						} catch (Exception ignored) {}
					}
				}
			}
		} catch (Exception ignored) {}
		return count;
	}

	private static void grantRandomFallbackTrait(ServerPlayer player, RandomSource rng) {
		// Four equally likely outcomes: rolls 0 to 2 give Nature's Reject, Lycanthropy or
		// Doppleganger, and roll 3 reaches the default branch with no trait.
		int roll = rng.m_188503_(4);
		switch (roll) {
			case 0 -> {
				player.m_213846_(Component.m_237113_("\u00a75\u2726 \u00a7dThe twin bond was denied \u2014 but another mark chose you instead."));
				player.m_213846_(Component.m_237113_("\u00a77You are a \u00a75Nature's Reject\u00a77."));
				player.m_213846_(Component.m_237113_("\u00a78The natural order does not claim you. No single nature can contain you."));
				grantNaturesRejectBundle(player);
			}
			case 1 -> {
				grantAdv(player, "vampire:lycanthropy");
				player.m_213846_(Component.m_237113_("\u00a76\u2726 \u00a7eThe twin bond was denied \u2014 but the wolf blood found you instead."));
				player.m_213846_(Component.m_237113_("\u00a77\u00a76Lycanthropy\u00a77 stirs in your blood."));
				player.m_213846_(Component.m_237113_("\u00a78When the full moon rises, you will not be able to ignore the call."));
			}
			case 2 -> {
				grantAdv(player, "vampire:doppleganger");
				player.m_213846_(Component.m_237113_("\u00a7b\u2726 \u00a73The twin bond was denied \u2014 but something else borrowed your soul."));
				player.m_213846_(Component.m_237113_("\u00a77You are a \u00a7bDoppleganger\u00a77 \u2014 a mimic-soul. Magic flows into you naturally."));
				player.m_213846_(Component.m_237113_("\u00a78Your magic capacity is greater than most, and it restores quickly."));
			}
			default -> {
				player.getPersistentData().m_128405_(NBT_NO_TRAIT, 1);
				player.m_213846_(Component.m_237113_("\u00a78The grimoire closes. The ink is dry. No mark was left upon you."));
			}
		}
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Registers /roll trait <player> for sources with permission level 2 or higher; the name
		// is one word and must match an online player.
		event.getDispatcher().register(
			Commands.m_82127_("roll")
				.requires(src -> src.m_6761_(2))
				.then(Commands.m_82127_("trait")
					.then(Commands.m_82129_("player", StringArgumentType.word())
						.executes(ctx -> {
							String name = StringArgumentType.getString(ctx, "player");
							CommandSourceStack src = ctx.getSource();
							ServerPlayer target = src.m_81377_()
								.m_6846_().m_11255_(name);
							if (target == null) {
								src.m_81352_(Component.m_237113_(
									"\u00a7cPlayer '" + name + "' not found or not online."));
								// Returns 0 to report failure to the command dispatcher, and 1 on
								// success below.
								return 0;
							}
							resetTraitAndReroll(target, src);
							return 1;
						})
					)
				)
		);
	}

	public static void resetTraitAndReroll(ServerPlayer player, CommandSourceStack src) {
		// Revokes all nine trait advancements, including hybrid and tribrid, which are only
		// granted as part of other outcomes.
		revokeAdv(player, "vampire:natures_reject");
		revokeAdv(player, "vampire:lycanthropy");
		revokeAdv(player, "vampire:doppleganger");
		revokeAdv(player, "vampire:twin");
		revokeAdv(player, "vampire:hybrid");
		revokeAdv(player, "vampire:tribrid");
		revokeAdv(player, "vampire:siphoner");
		revokeAdv(player, "vampire:bloodline_knowledge");
		revokeAdv(player, "vampire:traveler");

		// The counters are set to zero rather than removed; an NBT_NO_TRAIT of 0 no longer stops
		// onLogin.
		player.getPersistentData().m_128405_(NBT_TRAVELER_UNREST, 0);
		player.getPersistentData().m_128405_(NBT_TWIN_TIME, 0);
		player.getPersistentData().m_128405_(NBT_NO_TRAIT, 0);
		player.getPersistentData().m_128473_(NBT_ROLLED);
		player.getPersistentData().m_128473_(NBT_PENDING);

		// Re-armed so the next performRoll call, made for the packet sent below, is accepted;
		// onLogin will not resend the packet because NBT_ROLLED is true.
		player.getPersistentData().m_128379_(NBT_ROLLED, true);
		player.getPersistentData().m_128379_(NBT_PENDING, true);

		if (src != null) {
			// Feedback goes to the command source, and the true flag also passes it on to other
			// operators.
			src.m_288197_(() -> Component.m_237113_(
				"\u00a7a\u2726 " + player.m_7755_().getString() + "'s birth trait cleared. Roll screen sent."), true);
		}

		player.m_213846_(Component.m_237113_("\u00a78The Book of Fates reopens. Your story is being rewritten..."));
		TraitRollPacket.sendTo(player);
	}

	// ── Public query helpers ──────────────────────────────────────────────────

	public static boolean isNaturesReject(ServerPlayer player) {
		// These checks read advancement state only, so any advancement id the server has not
		// loaded reports false.
		return hasAdv(player, "vampire:natures_reject");
	}

	public static boolean isDoppleganger(ServerPlayer player) {
		return hasAdv(player, "vampire:doppleganger");
	}

	public static boolean isTwin(ServerPlayer player) {
		return hasAdv(player, "vampire:twin");
	}

	public static boolean hasLycanthropy(ServerPlayer player) {
		return hasAdv(player, "vampire:lycanthropy");
	}

	public static boolean isSiphoner(ServerPlayer player) {
		return hasAdv(player, "vampire:siphoner");
	}

	public static boolean hasBloodlineKnowledge(ServerPlayer player) {
		return hasAdv(player, "vampire:bloodline_knowledge");
	}

	public static boolean isTraveler(ServerPlayer player) {
		return hasAdv(player, "vampire:traveler");
	}

	public static boolean isHybrid(ServerPlayer player) {
		return hasAdv(player, "vampire:hybrid");
	}

	public static boolean isTribrid(ServerPlayer player) {
		return hasAdv(player, "vampire:tribrid");
	}

	public static int getTravelerUnrest(ServerPlayer player) {
		// Raw unrest value, from 0 to 72000, or 0 when the tag was never written.
		return player.getPersistentData().m_128451_(NBT_TRAVELER_UNREST);
	}

	// ── Advancement helpers ───────────────────────────────────────────────────

	public static boolean hasAdv(ServerPlayer player, String id) {
		net.minecraft.advancements.Advancement adv =
			player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		// An advancement id the server does not know yields false instead of an error.
		if (adv == null) return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	public static void grantAdv(ServerPlayer player, String id) {
		net.minecraft.advancements.Advancement adv =
			player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null) return;
		net.minecraft.advancements.AdvancementProgress progress =
			player.m_8960_().m_135996_(adv);
		// Awards every criterion still outstanding, which completes the advancement however many
		// criteria it has.
		for (String c : progress.m_8219_()) player.m_8960_().m_135988_(adv, c);
	}

	public static void revokeAdv(ServerPlayer player, String id) {
		net.minecraft.advancements.Advancement adv =
			player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null) return;
		net.minecraft.advancements.AdvancementProgress progress =
			player.m_8960_().m_135996_(adv);
		// Revokes every criterion already met, so the advancement reads as not done afterwards.
		for (String c : progress.m_8220_()) player.m_8960_().m_135998_(adv, c);
	}
}
