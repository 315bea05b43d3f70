/*
 * Runs a per-player village quest board as a six-cell block that is placed around a main cell,
 * opened by right-click, and drawn on the client. Each player gets four offers per 24000-tick
 * period, rebuilt from a seed of their UUID and the period. Accepted quests, a bitmask of offers
 * already taken, and the period are kept in the player's persistent data. The client sees a
 * board-state packet and sends actions back, and the server only acts on them near the board the
 * player last opened. A level-tick scanner places one board per village and stores handled
 * villages in saved data, and the mover lets a player pay emeralds to rebuild the board elsewhere
 * in its village.
 */
package net.mcreator.vampire.block;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.mcreator.vampire.entity.VampireEntityEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Village quest board showing 4 quests per player. KILL quests count mob deaths as
 * they happen, DELIVER quests take the items on turn-in. Rewards are paid in Emeralds,
 * plus an occasional rare reward. Quests refresh every in-game day (24000 ticks).
 *
 * Multiblock: a 3-wide x 2-tall board, six cells with {@link #PART} 0..5
 * (PART 1 = the main, bottom-centre cell).
 */
public class QuestBoardBlock extends HorizontalDirectionalBlock {
	/**
	 * Horizontal facing of every cell; all six cells of one board share the same value.
	 */
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	/**
	 * Which of the six cells this state is; column is PART % 3 and row is PART / 3, so 0..2 are
	 * the bottom row and 3..5 the top row.
	 */
	public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 5);
	/**
	 * The bottom-centre cell, from which all other cells and the click target for the UI are
	 * derived.
	 */
	public static final int MAIN_PART = 1;

	// Model boxes in model pixels, relative to the main cell.
	private static final double[][] MODEL_BOXES = {
			{26, 0, 2, 28, 22, 5},     // right post
			{-11, 0, 2, -9, 22, 5},    // left post
			{-11, 10, 2.5, 28, 32, 4.5} // sign + awning
	};

	/**
	 * Precomputed outline shapes indexed by [PART][horizontal direction index], filled once by the
	 * static block below.
	 */
	private static final VoxelShape[][] SHAPES = new VoxelShape[6][4];

	static {
		// For each cell the model boxes are shifted into that cell's local 0..16 space; part 0 has
		// ox = (0 - 1) * 16 = -16 and oy = 0, so the left post at x -11..-9 becomes 5..7 there.
		for (int part = 0; part < 6; part++) {
			double ox = (part % 3 - 1) * 16;
			double oy = (part / 3) * 16;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				VoxelShape shape = Shapes.m_83040_();
				for (double[] b : MODEL_BOXES) {
					// Clips each box to the 16-pixel window of this cell and re-bases it; the
					// top-centre part 4 (oy = 16) keeps the sign's y 10..32 as 0..16.
					double x1 = Math.max(b[0], ox) - ox;
					double x2 = Math.min(b[3], ox + 16) - ox;
					double y1 = Math.max(b[1], oy) - oy;
					double y2 = Math.min(b[4], oy + 16) - oy;
					// A box that does not reach into this cell clips to an empty or inverted range
					// and is skipped; the right post (x 26..28) clips to 42..16 in part 0 and is
					// dropped.
					if (x2 <= x1 || y2 <= y1)
						continue;
					// Cells that get no box stay as the empty shape set above.
					shape = Shapes.m_83110_(shape, rotated(d, x1, y1, b[2], x2, y2, b[5]));
				}
				SHAPES[part][d.m_122416_()] = shape;
			}
		}
	}

	/**
	 * Rotates a north-facing box about the block centre by one quarter turn per step, mapping (x,
	 * z) to (16 - z, x); for EAST a box x 5..7, z 2..5 becomes x 11..14, z 5..7.
	 */
	private static VoxelShape rotated(Direction facing, double x1, double y1, double z1, double x2, double y2, double z2) {
		// NORTH and any other value take zero turns, so the model boxes are defined for a
		// north-facing board.
		int rot = switch (facing) {
			case EAST -> 1;
			case SOUTH -> 2;
			case WEST -> 3;
			default -> 0;
		};
		double ax = x1, az = z1, bx = x2, bz = z2;
		for (int i = 0; i < rot; i++) {
			double nax = 16 - az, naz = ax, nbx = 16 - bz, nbz = bx;
			ax = nax;
			az = naz;
			bx = nbx;
			bz = nbz;
		}
		// Corners swap order after rotation, so min and max rebuild a valid box.
		return Block.m_49796_(Math.min(ax, bx), y1, Math.min(az, bz), Math.max(ax, bx), y2, Math.max(az, bz));
	}

	/** World position of a part, given the main (center-bottom) cell and facing. */
	public static BlockPos partPos(BlockPos main, Direction facing, int part) {
		// Steps col blocks sideways (-1, 0 or +1) and row blocks up; part 5 is col 1, row 1, one
		// block to the side and one block up from the main cell.
		int col = part % 3 - 1;
		int row = part / 3;
		return main.m_5484_(facing.m_122427_(), col).m_6630_(row);
	}

	/** The main cell's position, given any cell (derived from facing + part). */
	public static BlockPos mainPos(BlockPos pos, BlockState state) {
		int part = state.m_61143_(PART);
		int col = part % 3 - 1;
		int row = part / 3;
		// Inverse of partPos: moves back by -col sideways and down by row, so any cell of one
		// board yields the same main position.
		return pos.m_5484_(state.m_61143_(FACING).m_122427_(), -col).m_6625_(row);
	}

	/** Place the five other cells around the main cell (main cell handled by the caller). */
	public static void placeParts(LevelAccessor level, BlockPos main, Direction facing, Block board) {
		// Skips the main cell and only fills positions that are air or replaceable, so solid
		// blocks and existing board cells are left untouched; a blocked position just leaves that
		// cell missing.
		for (int part = 0; part < 6; part++) {
			if (part == MAIN_PART)
				continue;
			BlockPos p = partPos(main, facing, part);
			BlockState cur = level.m_8055_(p);
			if (!cur.m_60713_(board) && (cur.m_60795_() || cur.m_247087_()))
				level.m_7731_(p, board.m_49966_().m_61124_(FACING, facing).m_61124_(PART, part), 3);
		}
	}

	public QuestBoardBlock() {
		// Destroy time of -1 and a very large explosion resistance keep the block from being mined
		// or blown up, together with onBreak below.
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56736_).m_60913_(-1, 3600000).m_60955_().m_222994_()
				.m_60924_((state, reader, pos) -> false));
		// New states start as the north-facing main cell.
		this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(PART, MAIN_PART));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING, PART);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// Faces the opposite of the placer's horizontal look, so the board front looks back at the
		// placer.
		return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_()).m_61124_(PART, MAIN_PART);
	}

	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		super.m_6402_(level, pos, state, placer, stack);
		// The remaining cells are only built on the server and only when the main cell itself was
		// placed.
		if (!level.m_5776_() && state.m_61143_(PART) == MAIN_PART)
			placeParts(level, pos, state.m_61143_(FACING), this);
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		// Only FACING turns; PART stays the same because parts are defined relative to the facing.
		return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		// Outline comes from the precomputed table, so each cell shows only the slice of the model
		// it covers.
		return SHAPES[state.m_61143_(PART)][state.m_61143_(FACING).m_122416_()];
	}

	@Override
	public boolean m_7420_(BlockState state, BlockGetter reader, BlockPos pos) {
		return true;
	}

	@Override
	public int m_7753_(BlockState state, BlockGetter worldIn, BlockPos pos) {
		return 0;
	}

	@Override
	public VoxelShape m_5909_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		// Returns an empty shape here while the outline method returns the model slice, so
		// entities pass through the board.
		return Shapes.m_83040_();
	}

	@Override
	public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
		// No entity may destroy any cell.
		return false;
	}

	@Override
	public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
		// Pick-block yields nothing, so no board item can be obtained that way.
		return ItemStack.f_41583_;
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Client returns SUCCESS without opening anything; the screen opens only when the server's
		// board packet arrives.
		if (level.m_5776_())
			return InteractionResult.SUCCESS;
		if (player instanceof ServerPlayer sp)
			Net.openBoard(sp, mainPos(pos, state)); // any cell opens the whole board
		return InteractionResult.CONSUME;
	}

	// =========================== quest engine ===========================

	@Mod.EventBusSubscriber(modid = "vampire")
	public static class Quests {
		/**
		 * Quest generation, per-player storage, action handling, kill tracking and the season
		 * command all live here as static members.
		 */
		private static final Logger LOGGER = LogManager.getLogger();

		/**
		 * Offers per period; also the number of bits used in the Taken mask.
		 */
		public static final int OFFER_COUNT = 4;
		/**
		 * Accepting is refused once this many quests are active.
		 */
		public static final int MAX_ACTIVE = 3;
		/**
		 * One refresh period; both the offer seed and the Taken reset in data() divide game time
		 * by it.
		 */
		public static final long REFRESH_TICKS = 24000L;
		/**
		 * Chance that a non-seasonal slot rolls a rare quest.
		 */
		private static final double RARE_CHANCE = 0.08;

		/** Relic items offered as rare rewards. */
		private static final String RELIC_ONE = "vampire:necklace_of_vitality";
		private static final String RELIC_TWO = "vampire:charm_of_bleed";

		/**
		 * Template for a common or seasonal quest: amount is drawn from min..max inclusive and
		 * emeralds are amount times emeraldsEach, rounded.
		 */
		private record Def(String id, String plural, int min, int max, double emeraldsEach) {}

		/**
		 * Template for a rare quest: emeralds are drawn from emMin..emMax inclusive, independent
		 * of the amount.
		 */
		private record RareDef(String type, String id, String plural, int min, int max,
				int emMin, int emMax) {}

		/**
		 * A reward item and count; weight is the relative share used by pickReward.
		 */
		private record Reward(String id, int count, int weight) {}

		/**
		 * Kill targets, matched against the victim's entity registry key as a string.
		 */
		private static final Def[] KILLS = {
				new Def("minecraft:zombie", "Zombies", 8, 16, 0.6),
				new Def("minecraft:skeleton", "Skeletons", 8, 14, 0.7),
				new Def("minecraft:spider", "Spiders", 6, 12, 0.7),
				new Def("minecraft:creeper", "Creepers", 5, 10, 1.0),
				new Def("minecraft:pillager", "Pillagers", 4, 8, 1.2),
				new Def("minecraft:enderman", "Endermen", 3, 6, 1.8),
				new Def("minecraft:witch", "Witches", 2, 4, 2.5),
		};

		/**
		 * Delivery targets, looked up as item ids for counting and removing.
		 */
		private static final Def[] DELIVERS = {
				new Def("minecraft:wheat", "Wheat", 16, 32, 0.2),
				new Def("minecraft:coal", "Coal", 16, 32, 0.2),
				new Def("minecraft:iron_ingot", "Iron Ingots", 8, 16, 0.6),
				new Def("minecraft:bone", "Bones", 10, 20, 0.3),
				new Def("minecraft:string", "String", 10, 20, 0.3),
				new Def("minecraft:gunpowder", "Gunpowder", 6, 12, 0.7),
				new Def("minecraft:rotten_flesh", "Rotten Flesh", 16, 32, 0.15),
				new Def("minecraft:gold_ingot", "Gold Ingots", 4, 8, 1.2),
				new Def("minecraft:leather", "Leather", 8, 16, 0.4),
		};

		/** Rare quests: harder tasks paid in emeralds + a relic-scale reward. */
		private static final RareDef[] RARE_QUESTS = {
				new RareDef("KILL", "#vampire", "Vampires", 1, 3, 20, 32),
				new RareDef("KILL", "minecraft:witch", "Witches", 6, 10, 24, 36),
				new RareDef("KILL", "minecraft:enderman", "Endermen", 8, 12, 24, 36),
				new RareDef("DELIVER", "minecraft:diamond", "Diamonds", 4, 8, 20, 32),
				new RareDef("DELIVER", "minecraft:blaze_rod", "Blaze Rods", 6, 10, 20, 32),
				new RareDef("DELIVER", "minecraft:ender_pearl", "Ender Pearls", 6, 10, 20, 32),
		};

		/**
		 * Weights add to 10 when all six exist, so each relic has a 1 in 10 chance and each other
		 * entry 2 in 10.
		 */
		private static final Reward[] RARE_REWARDS = {
				new Reward(RELIC_ONE, 1, 1),
				new Reward(RELIC_TWO, 1, 1),
				new Reward("minecraft:diamond", 4, 2),
				new Reward("minecraft:enchanted_golden_apple", 1, 2),
				new Reward("minecraft:totem_of_undying", 1, 2),
				new Reward("minecraft:netherite_scrap", 2, 2),
		};

		/** Rare rewards filtered once to items that actually exist (incl. mod items),
		 * so a typo/missing id can never grant minecraft:air. */
		private static List<Reward> rarePool;

		/**
		 * Built on first use so the item registry is filled by then; ids that resolve to air are
		 * logged once and left out.
		 */
		private static List<Reward> rarePool() {
			if (rarePool == null) {
				List<Reward> out = new ArrayList<>();
				for (Reward r : RARE_REWARDS) {
					Item it = itemOf(r.id());
					if (it == Items.f_41852_)
						LOGGER.warn("[QuestBoard] Rare reward '{}' doesn't exist and will never be offered.", r.id());
					else
						out.add(r);
				}
				rarePool = out;
			}
			return rarePool;
		}

		// ---- Seasonal quests (real-world calendar) ----
		// Each season adds themed quest types and themed bonus rewards, tinted on the
		// board. Seasons follow the server's real date: Halloween, Christmas, New Year,
		// Valentine's, and a (Western) Easter.

		/** Admin override: a season id (halloween/christmas/newyear/valentine/easter)
		 * that forces it regardless of date, or "" for the real calendar. Set with the
		 * /questseason command; resets on server restart. */
		public static volatile String forcedSeason = "";

		/**
		 * A season: display name, colour for the board, date predicate, and its own kill, delivery
		 * and reward tables.
		 */
		private record Season(String id, String name, int color, Predicate<LocalDate> active,
				Def[] kills, Def[] delivers, Reward[] rewards) {}

		/**
		 * Encodes a date as month * 100 + day, so 31 Oct is 1031, and tests an inclusive range; a
		 * range cannot wrap past the end of the year.
		 */
		private static Predicate<LocalDate> between(int m1, int d1, int m2, int d2) {
			return d -> {
				int v = d.getMonthValue() * 100 + d.getDayOfMonth();
				return v >= m1 * 100 + d1 && v <= m2 * 100 + d2;
			};
		}

		/** Western (Gregorian) Easter, anonymous algorithm. */
		private static LocalDate easter(int y) {
			// Computes the date purely from the year; only the Easter season predicate uses it.
			int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25;
			int g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4;
			int l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
			int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
			return LocalDate.of(y, month, day);
		}

		// Seasonal quests pay ~1.5x emeralds (see makeSeasonal).
		private static final Season[] SEASONS = {
				new Season("halloween", "Halloween", 0xFFD35400, between(10, 1, 11, 1),
						new Def[]{ new Def("minecraft:zombie", "Zombies", 12, 20, 0.6), new Def("minecraft:skeleton", "Skeletons", 10, 18, 0.7),
								new Def("minecraft:spider", "Spiders", 8, 14, 0.7), new Def("minecraft:witch", "Witches", 3, 6, 2.5),
								new Def("minecraft:phantom", "Phantoms", 3, 6, 2.0), new Def("#vampire", "Vampires", 1, 3, 8.0) },
						new Def[]{ new Def("minecraft:pumpkin", "Pumpkins", 8, 16, 0.5), new Def("minecraft:spider_eye", "Spider Eyes", 8, 16, 0.5),
								new Def("minecraft:bone", "Bones", 12, 24, 0.3), new Def("minecraft:pumpkin_pie", "Pumpkin Pies", 4, 8, 1.0),
								new Def("minecraft:rotten_flesh", "Rotten Flesh", 16, 32, 0.15) },
						new Reward[]{ new Reward("minecraft:pumpkin_pie", 8, 1), new Reward("minecraft:jack_o_lantern", 6, 1),
								new Reward("minecraft:soul_lantern", 2, 1), new Reward("minecraft:golden_carrot", 8, 1) }),
				new Season("christmas", "Christmas", 0xFFB71C1C, between(12, 1, 12, 30),
						new Def[]{ new Def("minecraft:stray", "Strays", 6, 12, 1.0), new Def("minecraft:zombie", "Zombies", 10, 18, 0.6),
								new Def("minecraft:skeleton", "Skeletons", 10, 16, 0.7), new Def("minecraft:creeper", "Creepers", 6, 10, 1.0),
								new Def("minecraft:pillager", "Pillagers", 4, 8, 1.2) },
						new Def[]{ new Def("minecraft:snowball", "Snowballs", 16, 32, 0.15), new Def("minecraft:cookie", "Cookies", 16, 32, 0.25),
								new Def("minecraft:spruce_log", "Spruce Logs", 16, 32, 0.2), new Def("minecraft:sweet_berries", "Sweet Berries", 12, 24, 0.3),
								new Def("minecraft:cake", "Cakes", 1, 2, 3.0) },
						new Reward[]{ new Reward("minecraft:cookie", 16, 1), new Reward("minecraft:cake", 1, 1),
								new Reward("minecraft:firework_rocket", 8, 1), new Reward("minecraft:golden_apple", 1, 1) }),
				new Season("newyear", "New Year", 0xFF1565C0, d -> {
						// New Year spans the year boundary, so it tests either end: 31 Dec is 1231
						// and 2 Jan is 102.
						int v = d.getMonthValue() * 100 + d.getDayOfMonth();
						return v >= 1231 || v <= 103;
					},
						new Def[]{ new Def("minecraft:creeper", "Creepers", 8, 14, 1.0), new Def("minecraft:zombie", "Zombies", 12, 20, 0.6) },
						new Def[]{ new Def("minecraft:gunpowder", "Gunpowder", 12, 24, 0.7), new Def("minecraft:firework_rocket", "Firework Rockets", 8, 16, 0.6),
								new Def("minecraft:gold_ingot", "Gold Ingots", 4, 8, 1.2) },
						new Reward[]{ new Reward("minecraft:firework_rocket", 16, 1), new Reward("minecraft:golden_apple", 1, 1) }),
				new Season("valentine", "Valentine's", 0xFFC2185B, between(2, 7, 2, 14),
						new Def[]{ new Def("minecraft:skeleton", "Skeletons", 10, 16, 0.7), new Def("minecraft:witch", "Witches", 2, 5, 2.5) },
						new Def[]{ new Def("minecraft:poppy", "Poppies", 8, 16, 0.3), new Def("minecraft:pink_tulip", "Pink Tulips", 8, 16, 0.3),
								new Def("minecraft:sweet_berries", "Sweet Berries", 12, 24, 0.3), new Def("minecraft:cocoa_beans", "Cocoa Beans", 12, 24, 0.3),
								new Def("minecraft:cake", "Cakes", 1, 2, 3.0) },
						new Reward[]{ new Reward("minecraft:cake", 1, 1), new Reward("minecraft:cookie", 16, 1),
								new Reward("minecraft:golden_apple", 1, 1) }),
				new Season("easter", "Easter", 0xFF7B1FA2, d -> {
						LocalDate e = easter(d.getYear());
						// Active from 14 days before the computed Easter through the day after it,
						// inclusive.
						return !d.isBefore(e.minusDays(14)) && !d.isAfter(e.plusDays(1));
					},
						new Def[]{ new Def("minecraft:slime", "Slimes", 4, 8, 1.2), new Def("minecraft:spider", "Spiders", 8, 14, 0.7) },
						new Def[]{ new Def("minecraft:egg", "Eggs", 8, 16, 0.4), new Def("minecraft:carrot", "Carrots", 16, 32, 0.2),
								new Def("minecraft:beetroot", "Beetroot", 12, 24, 0.2), new Def("minecraft:rabbit_foot", "Rabbit Feet", 1, 3, 4.0),
								new Def("minecraft:cocoa_beans", "Cocoa Beans", 12, 24, 0.3) },
						new Reward[]{ new Reward("minecraft:golden_carrot", 8, 1), new Reward("minecraft:rabbit_stew", 2, 1),
								new Reward("minecraft:honey_bottle", 2, 1), new Reward("minecraft:cookie", 16, 1) }),
		};

		/**
		 * A forced id is matched without regard to case; if it matches no season the real date
		 * decides instead. Otherwise the first season in array order whose predicate holds today
		 * wins, and null means no season.
		 */
		public static Season currentSeason() {
			if (!forcedSeason.isEmpty())
				for (Season s : SEASONS)
					if (s.id().equalsIgnoreCase(forcedSeason))
						return s;
			// Uses the server machine's local date, not in-game time.
			LocalDate today = LocalDate.now();
			for (Season s : SEASONS)
				if (s.active().test(today))
					return s;
			return null;
		}

		/**
		 * With a season active the last two of the four offer slots are seasonal.
		 */
		public static final int SEASONAL_SLOTS = 2;
		/**
		 * Multiplier applied to seasonal emerald pay.
		 */
		public static final double SEASON_BONUS = 1.5;

		/**
		 * Draws one seasonal quest from the season's own tables; 12 Zombies at 0.6 each gives
		 * round(12 * 0.6 * 1.5) = round(10.8) = 11 emeralds.
		 */
		private static Quest makeSeasonal(Random r, Season s) {
			Quest q = new Quest();
			// A season with no deliveries always gives kill quests and one with no kills always
			// gives deliveries; a coin flip is only drawn when both tables are filled, which
			// shifts later draws from the same Random.
			boolean kill = s.delivers().length == 0 || (s.kills().length > 0 && r.nextBoolean());
			Def d = kill ? s.kills()[r.nextInt(s.kills().length)] : s.delivers()[r.nextInt(s.delivers().length)];
			q.type = kill ? "KILL" : "DELIVER";
			q.target = d.id();
			q.targetName = d.plural();
			q.amount = d.min() + r.nextInt(d.max() - d.min() + 1);
			// Seasonal quests pay at least 3 emeralds.
			q.emeralds = Math.max(3, (int) Math.round(q.amount * d.emeraldsEach() * SEASON_BONUS));
			q.season = s.name();
			q.seasonColor = s.color();
			// one themed reward: plain season items (never the relic pool)
			Reward rw = s.rewards()[r.nextInt(s.rewards().length)];
			// A themed reward that does not resolve to an item is left off, leaving rewardItem
			// empty and the quest paying emeralds only.
			if (itemOf(rw.id()) != Items.f_41852_) {
				q.rewardItem = rw.id();
				q.rewardCount = rw.count();
			}
			q.title = (kill ? "Slay " : "Deliver ") + q.amount + " " + q.targetName;
			return q;
		}

		// ---- admin command: /questseason <season|off|auto> ----
		@SubscribeEvent
		public static void onCommands(RegisterCommandsEvent event) {
			// Registers /questseason, available only to sources with permission level 2 or higher.
			event.getDispatcher().register(Commands.m_82127_("questseason")
					.requires(src -> src.m_6761_(2))
					.then(Commands.m_82129_("season", StringArgumentType.word()).executes(ctx -> {
						String name = StringArgumentType.getString(ctx, "season");
						// Both "off" and "auto" clear the override.
						boolean off = name.equalsIgnoreCase("off") || name.equalsIgnoreCase("auto");
						forcedSeason = off ? "" : name.toLowerCase();
						Season s = currentSeason();
						String msg = off ? "Season set to automatic (real date). Active: "
								+ (s == null ? "none" : s.name())
								: "Season forced to: " + (s == null || !s.id().equalsIgnoreCase(name) ? "unknown (no match)" : s.name());
						ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
						return 1;
					})));
		}

		/**
		 * Mutable quest record used both for offers and active quests; empty rewardItem means
		 * emeralds only and empty season means not seasonal.
		 */
		public static class Quest {
			public String type = "KILL"; // KILL | DELIVER
			public String target = "";
			public String targetName = "";
			public String title = "";
			public String rewardItem = "";
			public int amount;
			public int progress;
			public int emeralds;
			public int rewardCount;
			public boolean rare;
			public String season = "";
			public int seasonColor = 0;

			/**
			 * Tag keys here must match fromTag and the keys the board screen reads.
			 */
			public CompoundTag toTag() {
				CompoundTag t = new CompoundTag();
				t.m_128359_("Type", type);
				t.m_128359_("Target", target);
				t.m_128359_("TargetName", targetName);
				t.m_128359_("Title", title);
				t.m_128359_("RewardItem", rewardItem);
				t.m_128405_("Amount", amount);
				t.m_128405_("Progress", progress);
				t.m_128405_("Emeralds", emeralds);
				t.m_128405_("RewardCount", rewardCount);
				t.m_128379_("Rare", rare);
				t.m_128359_("Season", season);
				t.m_128405_("SeasonColor", seasonColor);
				return t;
			}

			/**
			 * Absent keys read back as empty strings, 0 or false, so older tags without season
			 * fields load as non-seasonal quests.
			 */
			public static Quest fromTag(CompoundTag t) {
				Quest q = new Quest();
				q.type = t.m_128461_("Type");
				q.target = t.m_128461_("Target");
				q.targetName = t.m_128461_("TargetName");
				q.title = t.m_128461_("Title");
				q.rewardItem = t.m_128461_("RewardItem");
				q.amount = t.m_128451_("Amount");
				q.progress = t.m_128451_("Progress");
				q.emeralds = t.m_128451_("Emeralds");
				q.rewardCount = t.m_128451_("RewardCount");
				q.rare = t.m_128471_("Rare");
				q.season = t.m_128461_("Season");
				q.seasonColor = t.m_128451_("SeasonColor");
				return q;
			}
		}

		/**
		 * Builds a common or rare quest; a common quest of 10 Zombies pays round(10 * 0.6) = 6
		 * emeralds.
		 */
		private static Quest makeQuest(Random r, boolean rare) {
			Quest q = new Quest();
			if (!rare) {
				boolean kill = r.nextBoolean();
				Def d = kill ? KILLS[r.nextInt(KILLS.length)] : DELIVERS[r.nextInt(DELIVERS.length)];
				q.type = kill ? "KILL" : "DELIVER";
				q.target = d.id();
				q.targetName = d.plural();
				q.amount = d.min() + r.nextInt(d.max() - d.min() + 1);
				// Common quests pay at least 2 emeralds; 16 Rotten Flesh is round(2.4) = 2.
				q.emeralds = Math.max(2, (int) Math.round(q.amount * d.emeraldsEach()));
			} else {
				RareDef d = RARE_QUESTS[r.nextInt(RARE_QUESTS.length)];
				q.type = d.type();
				q.target = d.id();
				q.targetName = d.plural();
				q.amount = d.min() + r.nextInt(d.max() - d.min() + 1);
				// Rare pay is a flat draw, e.g. 20..32 for Diamonds.
				q.emeralds = d.emMin() + r.nextInt(d.emMax() - d.emMin() + 1);
				q.rare = true;
				// Rare quests always carry an item from the filtered rare pool.
				Reward rw = pickReward(r);
				q.rewardItem = rw.id();
				q.rewardCount = rw.count();
			}
			q.title = (q.type.equals("KILL") ? "Slay " : "Deliver ") + q.amount + " " + q.targetName;
			return q;
		}

		/**
		 * Weighted pick: with weights 1, 1, 2, 2, 2, 2 a roll of 3 goes 3 - 1 = 2, 2 - 1 = 1, 1 -
		 * 2 = -1 and lands on the diamonds entry.
		 */
		private static Reward pickReward(Random r) {
			List<Reward> pool = rarePool();
			int total = 0;
			for (Reward rw : pool)
				total += rw.weight();
			int roll = r.nextInt(total);
			for (Reward rw : pool) {
				roll -= rw.weight();
				if (roll < 0)
					return rw;
			}
			// Only reached if the loop ends without the roll going below zero.
			return pool.get(0);
		}

		/** Deterministic offers for a player for the current refresh period. */
		public static List<Quest> offers(ServerPlayer p) {
			// Period is game time / 24000, e.g. time 50000 gives period 2; the seed mixes both
			// halves of the UUID with the period, so the same player sees the same four offers all
			// period and new ones after.
			long period = p.m_9236_().m_46467_() / REFRESH_TICKS;
			long seed = p.m_20148_().getLeastSignificantBits()
					^ (p.m_20148_().getMostSignificantBits() * 31L)
					^ (period * 0x9E3779B97F4A7C15L);
			// Every draw comes from this seeded Random in a fixed order, so changing the order or
			// number of draws changes which offers a seed produces.
			Random r = new Random(seed);
			List<Quest> list = new ArrayList<>();
			Season season = currentSeason();
			// Without a season all four slots are normal; with one, slots 0 and 1 are normal and 2
			// and 3 are seasonal.
			int seasonalFrom = season == null ? OFFER_COUNT : OFFER_COUNT - SEASONAL_SLOTS;
			for (int i = 0; i < OFFER_COUNT; i++) {
				if (i >= seasonalFrom)
					list.add(makeSeasonal(r, season));
				else
					list.add(makeQuest(r, r.nextDouble() < RARE_CHANCE));
			}
			return list;
		}

		/**
		 * Key of the compound in the player's persistent data that holds Period, Taken and Active.
		 */
		public static final String KEY = "vampire_quests";

		/**
		 * Returns the player's quest compound, creating it if missing; tag type 10 is a compound.
		 */
		private static CompoundTag data(ServerPlayer p) {
			CompoundTag pd = p.getPersistentData();
			if (!pd.m_128425_(KEY, 10))
				pd.m_128365_(KEY, new CompoundTag());
			CompoundTag root = pd.m_128469_(KEY);
			long period = p.m_9236_().m_46467_() / REFRESH_TICKS;
			// On a new period the Taken mask is cleared so all four new offers can be accepted;
			// active quests are kept across periods.
			if (root.m_128454_("Period") != period) { // board refreshed -> clear taken offers
				root.m_128356_("Period", period);
				root.m_128405_("Taken", 0);
			}
			return root;
		}

		/**
		 * Reads the Active list of compounds in stored order; that order is the index used by
		 * turn-in and abandon.
		 */
		private static List<Quest> loadActive(CompoundTag root) {
			List<Quest> out = new ArrayList<>();
			ListTag l = root.m_128437_("Active", 10);
			for (int i = 0; i < l.size(); i++)
				out.add(Quest.fromTag(l.m_128728_(i)));
			return out;
		}

		/**
		 * Replaces the whole Active list, so every change must go through load, edit and save.
		 */
		private static void saveActive(CompoundTag root, List<Quest> list) {
			ListTag l = new ListTag();
			for (Quest q : list)
				l.add(q.toTag());
			root.m_128365_("Active", l);
		}

		// ---- board view (sent to the client) ----
		public static CompoundTag buildBoardTag(ServerPlayer p) {
			// Builds the tag the client renders: offers with a Taken flag, active quests, the cap,
			// ticks until refresh and the season banner.
			CompoundTag root = data(p);
			int taken = root.m_128451_("Taken");
			ListTag offerList = new ListTag();
			List<Quest> offers = offers(p);
			for (int i = 0; i < offers.size(); i++) {
				CompoundTag t = offers.get(i).toTag();
				// Bit i marks offer i as accepted; with offers 0 and 2 taken the mask is 0b101 =
				// 5.
				t.m_128379_("Taken", (taken & (1 << i)) != 0);
				offerList.add(t);
			}
			ListTag activeList = new ListTag();
			for (Quest q : loadActive(root)) {
				CompoundTag t = q.toTag();
				if (q.type.equals("DELIVER"))
					t.m_128405_("Progress", countItem(p, q.target)); // live inventory count
				activeList.add(t);
			}
			CompoundTag out = new CompoundTag();
			out.m_128365_("Offers", offerList);
			out.m_128365_("Active", activeList);
			out.m_128405_("MaxActive", MAX_ACTIVE);
			// Ticks left in the period; at time 50000 this is 24000 - 2000 = 22000.
			out.m_128356_("RefreshIn", REFRESH_TICKS - (p.m_9236_().m_46467_() % REFRESH_TICKS));
			Season s = currentSeason();
			out.m_128359_("Season", s == null ? "" : s.name());
			out.m_128405_("SeasonColor", s == null ? 0 : s.color());
			return out;
		}

		// ---- actions (from the client; guarded by proximity to the opened board) ----
		public static final int ACTION_ACCEPT = 0;
		/**
		 * Action ids travel as a single byte in ActionPacket.
		 */
		public static final int ACTION_TURN_IN = 1;
		public static final int ACTION_ABANDON = 2;
		public static final int ACTION_MOVE = 3;

		/**
		 * Loads the compound and active list once; each branch that changes state saves before
		 * returning, and invalid indices return without any message.
		 */
		public static void handleAction(ServerPlayer p, int action, int index) {
			CompoundTag root = data(p);
			List<Quest> active = loadActive(root);
			switch (action) {
				case ACTION_ACCEPT -> {
					if (index < 0 || index >= OFFER_COUNT)
						return;
					int taken = root.m_128451_("Taken");
					if ((taken & (1 << index)) != 0)
						return; // already taken this period
					if (active.size() >= MAX_ACTIVE) {
						p.m_5661_(Component.m_237113_("§cYou can only hold " + MAX_ACTIVE + " quests at a time."), true);
						return;
					}
					// The offer is regenerated from the same seed rather than stored, so it
					// matches what the board showed during this period.
					Quest q = offers(p).get(index);
					q.progress = 0;
					active.add(q);
					// Setting the bit makes a second accept of the same slot a no-op until the
					// period changes.
					root.m_128405_("Taken", taken | (1 << index));
					saveActive(root, active);
					p.m_5661_(Component.m_237113_("§aQuest accepted: §f" + q.title), true);
				}
				case ACTION_TURN_IN -> {
					if (index < 0 || index >= active.size())
						return;
					Quest q = active.get(index);
					if (q.type.equals("DELIVER")) {
						// Deliveries are judged by the live inventory count, not stored progress.
						if (countItem(p, q.target) < q.amount) {
							p.m_5661_(Component.m_237113_("§cYou don't have enough items yet."), true);
							return;
						}
						// Items are taken before the quest is removed and rewards are given.
						removeItem(p, q.target, q.amount);
					} else if (q.progress < q.amount) {
						p.m_5661_(Component.m_237113_("§cThis quest isn't finished yet."), true);
						return;
					}
					active.remove(index);
					// The active list is saved before rewards are handed out.
					saveActive(root, active);
					giveRewards(p, q);
				}
				case ACTION_ABANDON -> {
					if (index < 0 || index >= active.size())
						return;
					Quest q = active.remove(index);
					saveActive(root, active);
					p.m_5661_(Component.m_237113_("§7Abandoned: " + q.title), true);
				}
				// Index is ignored; the board from openBoards is the one moved.
				case ACTION_MOVE -> Mover.begin(p); // payment happens on placement
			}
		}

		/**
		 * Pays emeralds, then the quest's extra item if any, then plays a sound that differs for
		 * rare quests.
		 */
		private static void giveRewards(ServerPlayer p, Quest q) {
			give(p, new ItemStack(Items.f_42616_), q.emeralds);
			p.m_213846_(Component.m_237113_("§a✔ Quest complete: §f" + q.title));
			p.m_213846_(Component.m_237113_("§6  +" + q.emeralds + " Emeralds"));
			if (!q.rewardItem.isEmpty()) {
				// The id is resolved again because stored quests keep only the string.
				Item item = itemOf(q.rewardItem); // the pool is pre-filtered, but stay safe
				if (item != Items.f_41852_) {
					ItemStack proto = new ItemStack(item);
					// A missing or zero count still gives one item.
					int count = Math.max(1, q.rewardCount);
					give(p, proto, count);
					// Rare quests use the rare label; any other quest with an item is labelled
					// with its season name.
					String label = q.rare ? "§d  ★ Rare reward: §f"
							: "§b  ✦ " + q.season + " reward: §f";
					p.m_213846_(Component.m_237113_(label + count + "x " + proto.m_41786_().getString()));
				}
			}
			p.m_9236_().m_5594_(null, p.m_20183_(), q.rare ? SoundEvents.f_12496_ : SoundEvents.f_12275_,
					SoundSource.PLAYERS, 0.8F, 1.0F);
		}

		/**
		 * Hands out total items in stacks of at most the item's max stack size; 70 emeralds with a
		 * max of 64 becomes 64 then 6.
		 */
		private static void give(ServerPlayer p, ItemStack proto, int total) {
			int max = proto.m_41741_();
			while (total > 0) {
				ItemStack part = proto.m_41777_();
				part.m_41764_(Math.min(max, total));
				total -= part.m_41613_();
				// Adding to the inventory shrinks part by what fit, so whatever remains is
				// dropped.
				p.m_150109_().m_36054_(part);
				if (!part.m_41619_())
					p.m_36176_(part, false); // inventory full: drop at feet
			}
		}

		/**
		 * Unparsable ids and unknown items both come back as air, which callers treat as not
		 * found.
		 */
		private static Item itemOf(String id) {
			ResourceLocation rl = ResourceLocation.m_135820_(id);
			Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
			return it == null ? Items.f_41852_ : it;
		}

		/**
		 * Sums matching stacks across both inventory slot lists read here; an unknown id counts as
		 * 0.
		 */
		public static int countItem(ServerPlayer p, String id) {
			Item item = itemOf(id);
			if (item == Items.f_41852_)
				return 0;
			int n = 0;
			Inventory inv = p.m_150109_();
			for (ItemStack s : inv.f_35974_)
				if (s.m_150930_(item))
					n += s.m_41613_();
			for (ItemStack s : inv.f_35976_)
				if (s.m_150930_(item))
					n += s.m_41613_();
			return n;
		}

		/**
		 * Takes up to amount items from the first slot list, then from the second, and stops once
		 * enough is taken; callers check the count first.
		 */
		private static void removeItem(ServerPlayer p, String id, int amount) {
			Item item = itemOf(id);
			if (item == Items.f_41852_)
				return;
			int left = amount;
			Inventory inv = p.m_150109_();
			for (ItemStack s : inv.f_35974_) {
				if (left <= 0)
					break;
				if (s.m_150930_(item)) {
					int t = Math.min(left, s.m_41613_());
					s.m_41774_(t);
					left -= t;
				}
			}
			for (ItemStack s : inv.f_35976_) {
				if (left <= 0)
					break;
				if (s.m_150930_(item)) {
					int t = Math.min(left, s.m_41613_());
					s.m_41774_(t);
					left -= t;
				}
			}
			// Marks the inventory changed after stacks are shrunk in place.
			inv.m_6596_();
		}

		/**
		 * "#vampire" matches by class; any other target must equal the entity type's registry key,
		 * e.g. "minecraft:zombie".
		 */
		private static boolean matches(String target, LivingEntity e) {
			if (target.equals("#vampire"))
				return e instanceof VampireEntityEntity;
			ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
			return key != null && key.toString().equals(target);
		}

		@SubscribeEvent
		public static void onKill(LivingDeathEvent event) {
			// Only deaths credited to a server player count.
			if (!(event.getSource().m_7639_() instanceof ServerPlayer player))
				return;
			LivingEntity victim = event.getEntity();
			if (victim == player || victim instanceof Player)
				return; // players are not quest targets
			CompoundTag root = data(player);
			List<Quest> active = loadActive(root);
			boolean changed = false;
			// Every active kill quest that matches and is not yet complete advances by one, so two
			// quests on the same target both progress from one kill.
			for (Quest q : active) {
				if (!q.type.equals("KILL") || q.progress >= q.amount)
					continue;
				if (!matches(q.target, victim))
					continue;
				q.progress++;
				changed = true;
				// Reaching the amount shows the ready message and sound once; later kills skip the
				// quest because progress is already at the amount.
				if (q.progress >= q.amount) {
					player.m_5661_(Component.m_237113_("§a✔ Quest ready: §f" + q.title + " §7— return to a Quest Board"), true);
					player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
				} else {
					player.m_5661_(Component.m_237113_("§6" + q.title + ": §f" + q.progress + "/" + q.amount), true);
				}
			}
			// Saved only when some quest advanced.
			if (changed)
				saveActive(root, active);
		}

		/** Players can't break the board. */
		@SubscribeEvent
		public static void onBreak(BlockEvent.BreakEvent event) {
			// Cancels breaking of every board cell for every player.
			if (event.getState().m_60734_() instanceof QuestBoardBlock)
				event.setCanceled(true);
		}

		@SubscribeEvent
		public static void onClone(PlayerEvent.Clone event) {
			// Copies the quest compound to the new player entity so quests survive respawn; the
			// copy keeps the two entities from sharing one tag.
			CompoundTag old = event.getOriginal().getPersistentData();
			if (old.m_128425_(KEY, 10))
				event.getEntity().getPersistentData().m_128365_(KEY, old.m_128469_(KEY).m_6426_());
		}
	}

	// =========================== networking ===========================

	/**
	 * Board networking: a board-state packet to the client and an action packet to the server.
	 */
	public static class Net {
		/**
		 * Client and server must report the same version string to connect on this channel.
		 */
		private static final String VER = "1";
		public static SimpleChannel CHANNEL;
		private record BoardRef(ResourceKey<Level> dim, BlockPos pos) {}
		/**
		 * Last board each player opened, by dimension and main-cell position; read by the
		 * proximity check and the mover, cleared on logout or after a move.
		 */
		static final Map<UUID, BoardRef> openBoards = new HashMap<>();

		/**
		 * Message ids 0 and 1 must be registered the same way on both sides.
		 */
		static void register() {
			CHANNEL = NetworkRegistry.newSimpleChannel(
					new ResourceLocation("vampire", "quests"), () -> VER, VER::equals, VER::equals);
			CHANNEL.registerMessage(0, BoardPacket.class, BoardPacket::encode, BoardPacket::decode, BoardPacket::handle);
			CHANNEL.registerMessage(1, ActionPacket.class, ActionPacket::encode, ActionPacket::decode, ActionPacket::handle);
		}

		/**
		 * Records the board before sending so later actions can be checked against it.
		 */
		public static void openBoard(ServerPlayer player, BlockPos pos) {
			openBoards.put(player.m_20148_(), new BoardRef(player.m_9236_().m_46472_(), pos));
			sendBoard(player, true);
		}

		private static boolean isNearBoard(ServerPlayer player) {
			BoardRef ref = openBoards.get(player.m_20148_());
			if (ref == null || ref.dim() != player.m_9236_().m_46472_())
				return false;
			// Action packets are accepted only within 12 blocks (squared distance 144) of the
			// centre of the opened board's main cell and in the same dimension.
			return player.m_20275_(ref.pos().m_123341_() + 0.5, ref.pos().m_123342_() + 0.5, ref.pos().m_123343_() + 0.5) <= 12 * 12;
		}

		/**
		 * Does nothing if the channel has not been registered yet.
		 */
		public static void sendBoard(ServerPlayer player, boolean open) {
			if (CHANNEL != null)
				CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
						new BoardPacket(Quests.buildBoardTag(player), open));
		}

		/**
		 * Server-to-client board state; open decides whether a closed screen should be opened.
		 */
		public static class BoardPacket {
			final CompoundTag data;
			final boolean open;

			public BoardPacket(CompoundTag data, boolean open) {
				this.data = data;
				this.open = open;
			}

			/**
			 * Write order (boolean then tag) must match decode.
			 */
			static void encode(BoardPacket p, FriendlyByteBuf b) {
				b.writeBoolean(p.open);
				b.m_130079_(p.data);
			}

			static BoardPacket decode(FriendlyByteBuf b) {
				boolean open = b.readBoolean();
				CompoundTag d = b.m_130260_();
				// A missing tag decodes as an empty compound.
				return new BoardPacket(d == null ? new CompoundTag() : d, open);
			}

			/**
			 * Work runs on the main thread, and the screen call only runs on a client.
			 */
			static void handle(BoardPacket p, Supplier<NetworkEvent.Context> ctx) {
				ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
						() -> () -> BoardScreen.receive(p.data, p.open)));
				ctx.get().setPacketHandled(true);
			}
		}

		/**
		 * Client-to-server action with the index of the offer or active quest.
		 */
		public static class ActionPacket {
			final int action;
			final int index;

			public ActionPacket(int action, int index) {
				this.action = action;
				this.index = index;
			}

			static void encode(ActionPacket p, FriendlyByteBuf b) {
				// Action is written as one byte, enough for ids 0..3.
				b.writeByte(p.action);
				b.writeInt(p.index);
			}

			static ActionPacket decode(FriendlyByteBuf b) {
				int action = b.readByte();
				int index = b.readInt();
				return new ActionPacket(action, index);
			}

			/**
			 * Handled on the server thread; actions from players without a nearby opened board are
			 * dropped without reply.
			 */
			static void handle(ActionPacket p, Supplier<NetworkEvent.Context> ctx) {
				ctx.get().enqueueWork(() -> {
					ServerPlayer sender = ctx.get().getSender();
					if (sender == null || !isNearBoard(sender))
						return;
					Quests.handleAction(sender, p.action, p.index);
					// The board is re-sent with open = false so an open screen updates but a
					// closed one stays closed.
					sendBoard(sender, false); // refresh the open UI
				});
				ctx.get().setPacketHandled(true);
			}
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class NetSetup {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			// Channel registration is queued onto the main thread during common setup.
			event.enqueueWork(Net::register);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire")
	public static class NetEvents {
		@SubscribeEvent
		public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
			// Removes both per-player maps' entries so logged-out players leave nothing behind.
			Net.openBoards.remove(event.getEntity().m_20148_());
			Mover.pending.remove(event.getEntity().m_20148_());
		}
	}

	// =========================== board relocation ===========================

	/**
	 * Moves a quest board to another spot inside the same village for {@link #MOVE_COST}
	 * emeralds. Flow: click "Move Board" -> right-click the top of the target block ->
	 * the board is rebuilt facing back towards you once the placement is validated.
	 */
	@Mod.EventBusSubscriber(modid = "vampire")
	public static class Mover {
		/**
		 * Emeralds charged for a move; checked when starting and again when placing, paid only on
		 * placement.
		 */
		public static final int MOVE_COST = 32;
		/**
		 * Compared against squared distance, so 10000.
		 */
		private static final int MOVE_RANGE = 100;
		/**
		 * Expiry in game ticks, added to the current game time.
		 */
		private static final long TIMEOUT = 2400L; // 2 min to place after opting in

		/**
		 * A move in progress: dimension and main cell of the board being moved, and the game time
		 * after which it expires.
		 */
		record Pending(ResourceKey<Level> dim, BlockPos main, long expires) {}

		/**
		 * At most one pending move per player; a new begin overwrites the old one.
		 */
		static final Map<UUID, Pending> pending = new HashMap<>();

		/**
		 * Starts a move only if the opened board still exists and the player holds enough
		 * emeralds; nothing is taken yet.
		 */
		static void begin(ServerPlayer p) {
			Net.BoardRef ref = Net.openBoards.get(p.m_20148_());
			if (ref == null)
				return;
			ServerLevel level = p.m_284548_();
			if (!(level.m_8055_(ref.pos()).m_60734_() instanceof QuestBoardBlock))
				return;
			if (Quests.countItem(p, "minecraft:emerald") < MOVE_COST) {
				p.m_5661_(Component.m_237113_("§cMoving the board costs " + MOVE_COST + " emeralds."), true);
				return;
			}
			pending.put(p.m_20148_(), new Pending(level.m_46472_(), ref.pos(), level.m_46467_() + TIMEOUT));
			p.m_213846_(Component.m_237113_("§6[Quest Board] §fRight-click the top of a block inside the village to place the board there."));
			p.m_213846_(Component.m_237113_("§7It faces you when placed, needs 3 wide x 2 tall of space, and costs " + MOVE_COST + " emeralds (paid when placed). Right-click the board again to cancel."));
		}

		@SubscribeEvent
		public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
			if (event.getLevel().m_5776_())
				return;
			if (!(event.getEntity() instanceof ServerPlayer p))
				return;
			Pending pd = pending.get(p.m_20148_());
			if (pd == null)
				return;
			ServerLevel level = p.m_284548_();
			// Changing dimension drops the pending move without a message.
			if (level.m_46472_() != pd.dim()) {
				pending.remove(p.m_20148_());
				return;
			}
			if (level.m_46467_() > pd.expires()) {
				pending.remove(p.m_20148_());
				p.m_5661_(Component.m_237113_("§7Board move timed out."), true);
				return;
			}
			// The click is cancelled for both hands so nothing else reacts to it, but only the
			// main-hand event goes on to be processed.
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			if (event.getHand() != InteractionHand.MAIN_HAND)
				return; // only handle the main-hand event
			BlockHitResult hit = event.getHitVec();
			// Clicking any cell of any board cancels the move.
			if (level.m_8055_(hit.m_82425_()).m_60734_() instanceof QuestBoardBlock) {
				pending.remove(p.m_20148_()); // right-click the board again: cancel
				p.m_5661_(Component.m_237113_("§7Board move cancelled."), true);
				return;
			}
			attempt(p, level, pd, hit);
		}

		/**
		 * Validates the new spot step by step, stopping at the first failure and leaving the move
		 * pending so the player can try elsewhere; only a missing board or lack of emeralds ends
		 * it.
		 */
		private static void attempt(ServerPlayer p, ServerLevel level, Pending pd, BlockHitResult hit) {
			Block board = VillageSpawner.board();
			BlockState oldState = level.m_8055_(pd.main());
			if (board == null || !(oldState.m_60734_() instanceof QuestBoardBlock)) {
				pending.remove(p.m_20148_());
				p.m_5661_(Component.m_237113_("§cThe quest board is gone."), true);
				return;
			}
			if (hit.m_82434_() != Direction.UP) {
				fail(p, "Click the top of a block (the ground).");
				return;
			}
			BlockPos clicked = hit.m_82425_();
			// A replaceable clicked block (e.g. grass) becomes the main cell; otherwise the board
			// goes on top of it.
			BlockPos spot = level.m_8055_(clicked).m_247087_() ? clicked : clicked.m_7494_();
			// The board faces opposite to the player's facing, so its front looks at the player.
			Direction facing = p.m_6350_().m_122424_();
			Direction side = facing.m_122427_();
			Direction oldFacing = oldState.m_61143_(QuestBoardBlock.FACING);
			// The same cell with the same facing is refused, but the same cell with a new facing
			// is allowed and just turns the board.
			if (spot.equals(pd.main()) && facing == oldFacing) {
				fail(p, "The board is already here.");
				return;
			}
			Long newKey = VillageSpawner.villageKeyAt(level, spot);
			if (newKey == null) {
				fail(p, "The board has to stay inside the village.");
				return;
			}
			// If the old spot no longer lies in any village, only the new spot's village is
			// required.
			Long oldKey = VillageSpawner.villageKeyAt(level, pd.main());
			if (oldKey != null && !oldKey.equals(newKey)) {
				fail(p, "The board has to stay in its own village.");
				return;
			}
			if (spot.m_123331_(pd.main()) > MOVE_RANGE * MOVE_RANGE) {
				fail(p, "That's too far from the old spot.");
				return;
			}
			// foundation + the footprint (solid flat ground, all six cells free)
			for (int w = -1; w <= 1; w++) {
				BlockPos col = spot.m_5484_(side, w);
				BlockPos ground = col.m_7495_();
				BlockState gs = level.m_8055_(ground);
				if (!gs.m_60783_(level, ground, Direction.UP) || gs.m_204336_(BlockTags.f_13035_)) {
					fail(p, "The ground here isn't solid and flat enough.");
					return;
				}
				for (int h = 0; h <= 1; h++)
					if (!cellFree(level, col.m_6630_(h), board)) {
						fail(p, "Not enough room here (needs 3 wide x 2 tall).");
						return;
					}
			}
			// the board (and a little walking room) faces you, so its front must be open
			for (int depth = 1; depth <= 2; depth++)
				for (int w = -1; w <= 1; w++)
					for (int h = 0; h <= 1; h++) {
						BlockPos f = spot.m_5484_(facing, depth).m_5484_(side, w).m_6630_(h);
						BlockState fs = level.m_8055_(f);
						if (!fs.m_60713_(board) && (!fs.m_60812_(level, f).m_83281_() || !fs.m_60819_().m_76178_())) {
							fail(p, "It needs open space in front of it.");
							return;
						}
					}
			// Funds are checked again because the player could have spent emeralds since starting;
			// failing here ends the move.
			if (Quests.countItem(p, "minecraft:emerald") < MOVE_COST) {
				pending.remove(p.m_20148_());
				p.m_5661_(Component.m_237113_("§cYou need " + MOVE_COST + " emeralds to move the board."), true);
				return;
			}
			// commit: pay, strip the old six cells (drop nothing), place at the new spot
			Quests.removeItem(p, "minecraft:emerald", MOVE_COST);
			for (int part = 0; part < 6; part++) {
				BlockPos pp = QuestBoardBlock.partPos(pd.main(), oldFacing, part);
				if (level.m_8055_(pp).m_60734_() instanceof QuestBoardBlock)
					level.m_7731_(pp, Blocks.f_50016_.m_49966_(), 3);
			}
			// The main cell is placed first and placeParts adds the other five around it.
			level.m_7731_(spot, board.m_49966_().m_61124_(QuestBoardBlock.FACING, facing).m_61124_(QuestBoardBlock.PART, 1), 3);
			QuestBoardBlock.placeParts(level, spot, facing, board);
			pending.remove(p.m_20148_());
			// The stored board position is now wrong, so later actions need the board to be opened
			// again.
			Net.openBoards.remove(p.m_20148_()); // old position is stale
			p.m_213846_(Component.m_237113_("§a✔ Quest Board moved. §6-" + MOVE_COST + " Emeralds"));
			level.m_5594_(null, spot, SoundEvents.f_12635_, SoundSource.BLOCKS, 1, 0.9F);
		}

		/**
		 * A cell is free if it already holds a board cell, is air, or is replaceable without
		 * fluid.
		 */
		private static boolean cellFree(ServerLevel level, BlockPos p, Block board) {
			BlockState s = level.m_8055_(p);
			return s.m_60713_(board) || s.m_60795_() || (s.m_247087_() && s.m_60819_().m_76178_());
		}

		private static void fail(ServerPlayer p, String why) {
			p.m_5661_(Component.m_237113_("§c" + why + " §7Try another spot."), true);
		}
	}

	// =========================== UI ===========================

	@OnlyIn(Dist.CLIENT)
	public static class BoardScreen extends Screen {
		/**
		 * Panel size, card size, gap between cards and offset of the first card; four cards end at
		 * CARD_TOP + 3 * 39 + 36 = 197, inside the 206 panel height.
		 */
		private static final int W = 280;
		private static final int H = 206;
		private static final int CARD_W = 264;
		private static final int CARD_H = 36;
		private static final int GAP = 3;
		private static final int CARD_TOP = 44;

		/**
		 * Latest board tag from the server; widgets and drawing both read it.
		 */
		private CompoundTag data;
		/**
		 * Client game time when data arrived, used to count the refresh timer down locally.
		 */
		private long receivedAt = 0;
		/**
		 * Selected tab; survives widget rebuilds because only the widgets are recreated.
		 */
		private int tab = 0; // 0 = offers, 1 = active
		private int left;
		private int top;
		private ItemStack hoverStack = ItemStack.f_41583_;

		public BoardScreen(CompoundTag data) {
			super(Component.m_237113_("Quest Board"));
			this.data = data;
			this.receivedAt = nowTick();
		}

		/**
		 * An open board screen takes the new data and rebuilds its widgets; otherwise a screen is
		 * only opened when the packet asks for it.
		 */
		public static void receive(CompoundTag data, boolean open) {
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91080_ instanceof BoardScreen s) {
				s.data = data; // server confirmed an action; keep the screen open
				s.receivedAt = nowTick();
				s.m_232761_();
			} else if (open) {
				mc.m_91152_(new BoardScreen(data));
			}
		}

		/**
		 * Client level game time, or 0 when no level is loaded.
		 */
		private static long nowTick() {
			Minecraft mc = Minecraft.m_91087_();
			return mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
		}

		private void send(int action, int index) {
			Net.CHANNEL.sendToServer(new Net.ActionPacket(action, index));
		}

		@Override
		protected void m_7856_() {
			this.left = (this.f_96543_ - W) / 2;
			this.top = (this.f_96544_ - H) / 2;
			ListTag offers = data.m_128437_("Offers", 10);
			ListTag active = data.m_128437_("Active", 10);
			int max = data.m_128451_("MaxActive");

			Button availBtn = Button.m_253074_(Component.m_237113_("Available"), b -> {
				this.tab = 0;
				this.m_232761_();
			}).m_252987_(left + 8, top + 22, 80, 16).m_253136_();
			// The button of the current tab is disabled, marking which tab is shown.
			availBtn.f_93623_ = tab != 0;
			this.m_142416_(availBtn);
			Button activeBtn = Button.m_253074_(Component.m_237113_("Active (" + active.size() + "/" + max + ")"), b -> {
				this.tab = 1;
				this.m_232761_();
			}).m_252987_(left + 92, top + 22, 90, 16).m_253136_();
			activeBtn.f_93623_ = tab != 1;
			this.m_142416_(activeBtn);

			Button moveBtn = Button.m_253074_(Component.m_237113_("Move Board"), b -> {
				send(Quests.ACTION_MOVE, 0);
				this.m_7379_();
			}).m_252987_(left + W - 8 - 66, top + 4, 66, 14)
					.m_257505_(Tooltip.m_257550_(Component.m_237113_("Relocate this board within the village.\nCost: " + Mover.MOVE_COST + " emeralds (paid when placed).")))
					.m_253136_();
			this.m_142416_(moveBtn);

			int x = left + 8;
			if (tab == 0) {
				for (int i = 0; i < offers.size(); i++) {
					CompoundTag q = offers.m_128728_(i);
					int y = top + CARD_TOP + i * (CARD_H + GAP);
					boolean taken = q.m_128471_("Taken");
					int idx = i;
					Button accept = Button.m_253074_(Component.m_237113_(taken ? "Taken" : "Accept"),
							b -> send(Quests.ACTION_ACCEPT, idx)).m_252987_(x + CARD_W - 48, y + 9, 44, 18).m_253136_();
					// Accept is enabled only for untaken offers while the active count is below
					// the cap; the server checks both again.
					accept.f_93623_ = !taken && active.size() < max;
					this.m_142416_(accept);
				}
			} else {
				for (int i = 0; i < active.size(); i++) {
					CompoundTag q = active.m_128728_(i);
					int y = top + CARD_TOP + i * (CARD_H + GAP);
					// Delivery progress here is the live count sent by the server, so Turn In
					// lights up once the items are held.
					boolean done = q.m_128451_("Progress") >= q.m_128451_("Amount");
					int idx = i;
					Button turnIn = Button.m_253074_(Component.m_237113_("Turn In"),
							b -> send(Quests.ACTION_TURN_IN, idx)).m_252987_(x + CARD_W - 68, y + 9, 44, 18).m_253136_();
					turnIn.f_93623_ = done;
					this.m_142416_(turnIn);
					Button abandon = Button.m_253074_(Component.m_237113_("X"),
							b -> send(Quests.ACTION_ABANDON, idx)).m_252987_(x + CARD_W - 20, y + 9, 16, 18)
							.m_257505_(Tooltip.m_257550_(Component.m_237113_("Abandon quest"))).m_253136_();
					this.m_142416_(abandon);
				}
			}
		}

		@Override
		public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
			this.m_280273_(g);
			// Cleared every frame so a tooltip only shows while the cursor is on an icon.
			hoverStack = ItemStack.f_41583_;
			// parchment panel
			g.m_280509_(left - 2, top - 2, left + W + 2, top + H + 2, 0xFF1A0F07);
			g.m_280509_(left, top, left + W, top + H, 0xFF3B2412);
			g.m_280509_(left + 2, top + 2, left + W - 2, top + H - 2, 0xFF54351C);
			String seasonName = data.m_128461_("Season");
			if (seasonName.isEmpty())
				g.m_280137_(f_96547_, "Quest Board", left + W / 2, top + 8, 0xFFE6B84A);
			else // seasonal boards get a banner in the season's colour, lightened
				g.m_280137_(f_96547_, seasonName + " Quest Board", left + 105, top + 8,
						0xFF000000 | data.m_128451_("SeasonColor") | 0x404040);

			// Counts down from the server value using client ticks elapsed since receipt; 22000
			// ticks is 1100 s, shown as 18:20.
			long refreshIn = data.m_128454_("RefreshIn") - (nowTick() - receivedAt);
			long secs = Math.max(0, refreshIn / 20);
			String timer = "New quests in " + (secs / 60) + ":" + String.format("%02d", secs % 60);
			g.m_280056_(f_96547_, timer, left + W - 8 - f_96547_.m_92895_(timer), top + 26, 0xFFC9B27E, false);

			ListTag offers = data.m_128437_("Offers", 10);
			ListTag active = data.m_128437_("Active", 10);
			int x = left + 8;
			if (tab == 0) {
				for (int i = 0; i < offers.size(); i++)
					drawCard(g, x, top + CARD_TOP + i * (CARD_H + GAP), offers.m_128728_(i), false, mx, my);
			} else {
				if (active.isEmpty()) {
					g.m_280137_(f_96547_, "No active quests.", left + W / 2, top + CARD_TOP + 40, 0xFFE2D0A4);
					g.m_280137_(f_96547_, "Accept one from the Available tab.", left + W / 2, top + CARD_TOP + 54, 0xFFC9B27E);
				} else {
					for (int i = 0; i < active.size(); i++)
						drawCard(g, x, top + CARD_TOP + i * (CARD_H + GAP), active.m_128728_(i), true, mx, my);
				}
			}
			super.m_88315_(g, mx, my, pt);
			if (!hoverStack.m_41619_())
				g.m_280153_(f_96547_, hoverStack, mx, my);
		}

		/**
		 * Draws one quest card; showProgress adds the progress bar for active quests.
		 */
		private void drawCard(GuiGraphics g, int x, int y, CompoundTag q, boolean showProgress, int mx, int my) {
			boolean rare = q.m_128471_("Rare");
			String season = q.m_128461_("Season");
			boolean seasonal = !season.isEmpty();
			int sc = 0xFF000000 | q.m_128451_("SeasonColor");
			// seasonal cards get their season's color all the way around
			g.m_280509_(x, y, x + CARD_W, y + CARD_H, rare ? 0xFFC8861E : (seasonal ? sc : 0xFF8A6A3A));
			g.m_280509_(x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, rare ? 0xFFF0DCA0 : 0xFFE2D0A4);
			if (seasonal) { // tag in the top-right corner
				g.m_280056_(f_96547_, season, x + CARD_W - 4 - f_96547_.m_92895_(season), y + 1, sc, false);
			}
			// icon: the target item for DELIVER, a fixed item for KILL
			String type = q.m_128461_("Type");
			// Deliveries show the target item with a tooltip; kills show one fixed item for every
			// target.
			ItemStack icon = type.equals("DELIVER") ? stackOf(q.m_128461_("Target"), 1) : new ItemStack(Items.f_42383_);
			g.m_280480_(icon, x + 6, y + 10);
			if (type.equals("DELIVER"))
				hover(icon, x + 6, y + 10, mx, my);

			MutableComponent title = Component.m_237119_();
			if (rare)
				title.m_7220_(Component.m_237113_("★ ").m_130940_(ChatFormatting.DARK_PURPLE));
			title.m_7220_(Component.m_237113_(q.m_128461_("Title")));
			g.m_280614_(f_96547_, title, x + 28, y + 5, 0xFF3A2410, false);

			// reward row: emeralds plus the optional reward item, each with a hover tooltip
			int ry = y + 17;
			int tx = x + 28;
			g.m_280056_(f_96547_, "Reward:", tx, ry + 4, 0xFF5A3A1C, false);
			int ix = tx + f_96547_.m_92895_("Reward:") + 4;
			// The icon count is clamped to 1..64 for display only; the reward paid is the stored
			// amount.
			ItemStack em = new ItemStack(Items.f_42616_, Math.max(1, Math.min(64, q.m_128451_("Emeralds"))));
			g.m_280480_(em, ix, ry);
			g.m_280370_(f_96547_, em, ix, ry);
			hover(em, ix, ry, mx, my);
			ix += 20;
			String ri = q.m_128461_("RewardItem");
			if (!ri.isEmpty()) {
				ItemStack rs = stackOf(ri, q.m_128451_("RewardCount"));
				g.m_280480_(rs, ix, ry);
				g.m_280370_(f_96547_, rs, ix, ry);
				hover(rs, ix, ry, mx, my);
			}
			if (showProgress) {
				// Bar fill is 44 * progress / amount pixels, so 5/10 fills 22; the amount is at
				// least 1 and progress is capped at it.
				int amt = Math.max(1, q.m_128451_("Amount"));
				int prog = Math.min(q.m_128451_("Progress"), amt);
				int bx = x + 114, by = ry + 5, bw = 44, bh = 6;
				g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + bh + 1, 0xFF2A1A0C);
				g.m_280509_(bx, by, bx + bw, by + bh, 0xFF5A4630);
				g.m_280509_(bx, by, bx + (int) (bw * (prog / (float) amt)), by + bh, prog >= amt ? 0xFF4CAF50 : 0xFFD8A03A);
				g.m_280056_(f_96547_, prog + "/" + amt, bx + bw + 4, ry + 4, prog >= amt ? 0xFF2E7D32 : 0xFF3A2410, false);
			}
		}

		/**
		 * Remembers the stack if the cursor is inside its 16x16 icon box.
		 */
		private void hover(ItemStack s, int ix, int iy, int mx, int my) {
			if (mx >= ix && mx < ix + 16 && my >= iy && my < iy + 16)
				hoverStack = s;
		}

		/**
		 * Unknown or unparsable ids show a fixed item instead, and counts are clamped to 1..64.
		 */
		private static ItemStack stackOf(String id, int count) {
			ResourceLocation rl = ResourceLocation.m_135820_(id);
			Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
			if (item == null || item == Items.f_41852_)
				item = Items.f_42127_;
			return new ItemStack(item, Math.max(1, Math.min(count, 64)));
		}

		@Override
		public boolean m_7043_() {
			// The game keeps running while the board is open.
			return false;
		}

		@Override
		public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
			// The client's key binding checked here also closes the board.
			if (this.f_96541_ != null && this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
				this.m_7379_();
				return true;
			}
			return super.m_7933_(keyCode, scanCode, modifiers);
		}
	}

	// =========================== worldgen placement ===========================

	/**
	 * Places one quest board in each village near a player, next to the village bell
	 * when one is found, otherwise near the village centre. A village without a
	 * suitable spot is retried with a growing search radius and given up after
	 * {@link #MAX_ATTEMPTS} failed attempts.
	 */
	@Mod.EventBusSubscriber(modid = "vampire")
	public static class VillageSpawner {
		private static final Logger LOGGER = LogManager.getLogger();
		/**
		 * Scans an 11 x 11 chunk square centred on each player.
		 */
		private static final int SCAN_CHUNKS = 5; // ~80 blocks of villages seen around players
		private static final int SEARCH_RADIUS = 30; // starting search radius around the anchor
		/**
		 * Radius grows by 6 per failed attempt: 30, 36, 42, 48, then capped at 52.
		 */
		private static final int MAX_RADIUS = 52; // search grows per failed attempt up to this
		private static final int MAX_ATTEMPTS = 6; // per village before giving up
		/**
		 * Failed attempt counts per village key, held only in memory.
		 */
		private static final Map<Long, Integer> failed = new HashMap<>();
		private static Block boardBlock;

		/**
		 * Finds and caches the first registered block that is a QuestBoardBlock; null means
		 * placement and moves do nothing.
		 */
		private static Block board() {
			if (boardBlock == null) {
				for (Block b : ForgeRegistries.BLOCKS.getValues())
					if (b instanceof QuestBoardBlock) {
						boardBlock = b;
						break;
					}
				if (boardBlock == null)
					LOGGER.error("[QuestBoard] No registered block is an instance of QuestBoardBlock!");
			}
			return boardBlock;
		}

		// ---- persisted set of villages already marked ----

		public static class BoardData extends SavedData {
			/**
			 * Village keys, as packed chunk positions of the structure start, that already have a
			 * board or were given up on.
			 */
			private final Set<Long> villages = new HashSet<>();

			/**
			 * Loaded from or created as the level's saved data under this name.
			 */
			public static BoardData get(ServerLevel level) {
				return level.m_8895_().m_164861_(BoardData::load, BoardData::new,
						"vampire_quest_boards_v3");
			}

			static BoardData load(CompoundTag tag) {
				BoardData d = new BoardData();
				for (long l : tag.m_128467_("Villages"))
					d.villages.add(l);
				return d;
			}

			@Override
			public CompoundTag m_7176_(CompoundTag tag) {
				// Saved as one long array, read back by load.
				tag.m_128388_("Villages", villages.stream().mapToLong(Long::longValue).toArray());
				return tag;
			}

			boolean has(long key) {
				return villages.contains(key);
			}

			void add(long key) {
				villages.add(key);
				// Marks the data dirty so the new key is written on the next save.
				this.m_77762_();
			}
		}

		// ---- ticking: find villages near players that lack a board ----

		@SubscribeEvent
		public static void onLevelTick(TickEvent.LevelTickEvent event) {
			// Runs only at the end of a server tick and only in the overworld.
			if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER
					|| !(event.level instanceof ServerLevel level))
				return;
			if (level.m_46472_() != Level.f_46428_)
				return;
			// Scans once every 100 ticks.
			if (level.m_46467_() % 100 != 0)
				return; // every 5 s
			for (ServerPlayer player : level.m_6907_())
				scan(level, player.m_146902_());
		}

		/**
		 * Collects each valid, not yet handled village start in the loaded chunks around the
		 * player and tries to place a board there.
		 */
		private static void scan(ServerLevel level, ChunkPos origin) {
			BoardData data = BoardData.get(level);
			Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
			Predicate<Structure> isVillage = s -> reg.m_263177_(s).m_203656_(StructureTags.f_215889_);
			Set<Long> seen = new HashSet<>();
			for (int dx = -SCAN_CHUNKS; dx <= SCAN_CHUNKS; dx++) {
				for (int dz = -SCAN_CHUNKS; dz <= SCAN_CHUNKS; dz++) {
					ChunkPos cp = new ChunkPos(origin.f_45578_ + dx, origin.f_45579_ + dz);
					// Unloaded chunks are skipped rather than loaded.
					if (!level.m_46805_(cp.m_45615_()))
						continue;
					for (StructureStart start : level.m_215010_().m_220477_(cp, isVillage)) {
						if (!start.m_73603_())
							continue;
						// The start's chunk position identifies the village for BoardData, failed
						// and villageKeyAt.
						long key = start.m_163625_().m_45588_();
						// seen stops one village spanning several chunks from being tried more
						// than once per scan.
						if (data.has(key) || !seen.add(key))
							continue;
						tryPlace(level, data, start, key);
					}
				}
			}
		}

		/**
		 * Searches around the bell or hub for a spot and places the board; a failed search counts
		 * as one attempt unless the area was not loaded.
		 */
		private static void tryPlace(ServerLevel level, BoardData data, StructureStart start, long key) {
			Block board = board();
			if (board == null)
				return;
			int attempts = failed.getOrDefault(key, 0);
			int radius = Math.min(SEARCH_RADIUS + 6 * attempts, MAX_RADIUS);
			// Hub is the centre of the first piece's box when the start has pieces, else the
			// centre of the whole start box.
			BlockPos hub = start.m_73602_().isEmpty() ? start.m_73601_().m_162394_()
					: start.m_73602_().get(0).m_73547_().m_162394_();
			// A not fully loaded area returns without counting an attempt.
			if (!loaded(level, hub, radius + 4)) {
				return; // don't force new chunks from the tick loop, retry next scan
			}
			BlockPos bell = findBell(level, hub);
			BlockPos anchor = bell != null ? bell : hub;
			// Spots right next to the anchor are skipped: distance 3 around a bell, 2 around the
			// hub.
			int minR = bell != null ? 3 : 2;
			// From the third attempt on, isGroundOk accepts any sturdy dry ground.
			boolean relaxed = attempts >= 2; // late attempts accept any sturdy solid ground
			BlockPos spot = null;
			Direction facing = null;
			int ax = anchor.m_123341_(), az = anchor.m_123343_();
			// nearest ring first; within a ring prefer spots facing away from the anchor
			for (int r = minR; r <= radius && spot == null; r++) {
				double bestD = Double.MAX_VALUE;
				for (int dx = -r; dx <= r; dx++)
					for (int dz = -r; dz <= r; dz++) {
						if (Math.max(Math.abs(dx), Math.abs(dz)) != r)
							continue; // ring only: try nearest distance first
						int x = ax + dx, z = az + dz;
						int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
						BlockPos pos = new BlockPos(x, y, z);
						Direction outward = towards(dx, dz);
						Direction f = pickFacing(level, pos, outward, relaxed);
						if (f == null)
							continue;
						// Score is squared distance plus 4 when the facing is not outward; on ring
						// 3, (3, 0) facing outward scores 9, (3, 1) scores 10, and (3, 0) facing
						// sideways scores 13.
						double d = (double) dx * dx + (double) dz * dz + (f == outward ? 0 : 4);
						if (d < bestD) {
							bestD = d;
							spot = pos;
							facing = f;
						}
					}
			}
			if (spot == null) {
				// After the sixth failure the village is marked as handled and never tried again.
				int n = failed.merge(key, 1, Integer::sum);
				LOGGER.info("[QuestBoard] No spot found for village at {} (attempt {}/{}).", hub, n, MAX_ATTEMPTS);
				if (n >= MAX_ATTEMPTS) {
					LOGGER.warn("[QuestBoard] Giving up on village at {}.", hub);
					data.add(key); // give up on this one
				}
				return;
			}
			level.m_7731_(spot, board.m_49966_().m_61124_(QuestBoardBlock.FACING, facing)
					.m_61124_(QuestBoardBlock.PART, MAIN_PART), 3);
			// Marking the village and clearing its failure count follow the placement.
			QuestBoardBlock.placeParts(level, spot, facing, board);
			data.add(key);
			failed.remove(key);
			LOGGER.info("[QuestBoard] Placed quest board at {} (facing {}, {}).", spot, facing,
					bell != null ? "next to the village bell" : "near the village centre");
		}

		// ---- relocation: which village did the player pick? ----

		static Long villageKeyAt(ServerLevel level, BlockPos pos) {
			// Returns the key of the village whose start lies in the position's chunk and whose
			// box, widened by 8 on each side, holds the position; null if none.
			Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
			Predicate<Structure> isVillage = s -> reg.m_263177_(s).m_203656_(StructureTags.f_215889_);
			for (StructureStart st : level.m_215010_().m_220477_(new ChunkPos(pos), isVillage)) {
				if (!st.m_73603_())
					continue;
				BoundingBox bb = st.m_73601_();
				if (pos.m_123341_() >= bb.m_162395_() - 8 && pos.m_123341_() <= bb.m_162399_() + 8
						&& pos.m_123343_() >= bb.m_162398_() - 8 && pos.m_123343_() <= bb.m_162401_() + 8)
					return st.m_163625_().m_45588_();
			}
			return null;
		}

		/**
		 * Samples every 16 blocks across the square of half-width r, clamping the last sample to
		 * the edge; for r = 34 the x offsets are -34, -18, -2, 14, 30 and 34.
		 */
		private static boolean loaded(ServerLevel level, BlockPos c, int r) {
			for (int x = -r; x <= r + 15; x += 16)
				for (int z = -r; z <= r + 15; z += 16)
					if (!level.m_46805_(c.m_7918_(Math.min(x, r), 0, Math.min(z, r))))
						return false;
			return true;
		}

		/** Nearest bell within 12 blocks, scanning downward from just above the terrain. */
		private static BlockPos findBell(ServerLevel level, BlockPos hub) {
			// Checks the 25 x 25 columns around the hub from one above the surface down 10 blocks
			// and keeps the bell with the smallest horizontal distance.
			BlockPos best = null;
			double bestD = Double.MAX_VALUE;
			for (int dx = -12; dx <= 12; dx++)
				for (int dz = -12; dz <= 12; dz++) {
					int x = hub.m_123341_() + dx, z = hub.m_123343_() + dz;
					int h = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
					for (int y = h + 1; y >= h - 9; y--) {
						BlockPos p = new BlockPos(x, y, z);
						if (!level.m_8055_(p).m_60713_(Blocks.f_50680_))
							continue;
						double d = (double) dx * dx + (double) dz * dz;
						if (d < bestD) {
							bestD = d;
							best = p;
						}
						break; // nearest (highest) bell in this column
					}
				}
			return best;
		}

		/** Horizontal direction from the anchor towards an offset. */
		private static Direction towards(int dx, int dz) {
			// Ties where |dx| equals |dz| resolve to NORTH or SOUTH.
			if (Math.abs(dx) > Math.abs(dz))
				return dx > 0 ? Direction.EAST : Direction.WEST;
			return dz > 0 ? Direction.SOUTH : Direction.NORTH;
		}

		/**
		 * The main cell at {@code pos} plus the flanking cells and their foundations must
		 * be open flat ground with a clear front; {@code preferred} is tried first, then
		 * the two directions beside it.
		 */
		private static Direction pickFacing(ServerLevel level, BlockPos pos, Direction preferred, boolean relaxed) {
			// The first direction in order whose footprint and front pass is returned; null if
			// none do.
			Direction[] order = { preferred, preferred.m_122427_(), preferred.m_122428_() };
			for (Direction f : order) {
				Direction side = f.m_122427_();
				boolean ok = true;
				for (int w = -1; w <= 1 && ok; w++) { // whole footprint: free + level
					BlockPos bp = pos.m_5484_(side, w);
					// Each of the three columns must be flat at the main cell's height and stand
					// on acceptable ground.
					ok = isOpenFlat(level, bp, pos.m_123342_())
							&& isGroundOk(level, bp.m_7495_(), relaxed);
				}
				if (ok && frontClear(level, pos, f, side))
					return f;
			}
			return null;
		}

		/** The 3 wide x 2 tall area up to three blocks in front must be loaded, without collision or fluid. */
		private static boolean frontClear(ServerLevel level, BlockPos pos, Direction f, Direction side) {
			// Needs three rows of clear space in front, one more than the mover requires.
			for (int depth = 1; depth <= 3; depth++)
				for (int w = -1; w <= 1; w++)
					for (int h = 0; h <= 1; h++) {
						BlockPos p = pos.m_5484_(f, depth).m_5484_(side, w).m_6630_(h);
						if (!level.m_46805_(p))
							return false;
						BlockState s = level.m_8055_(p);
						if (!s.m_60812_(level, p).m_83281_() || !s.m_60819_().m_76178_())
							return false;
					}
			return true;
		}

		/** Both heightmaps of the column must be at {@code y}, and the two cells from
		 *  {@code y} up must be replaceable. */
		private static boolean isOpenFlat(ServerLevel level, BlockPos p, int y) {
			// The column's surface and motion-blocking heights must both equal y, and the cells at
			// y and y + 1 must be replaceable.
			if (!level.m_46805_(p))
				return false; // never place into unloaded terrain
			if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.m_123341_(), p.m_123343_()) != y)
				return false; // surface height differs
			if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING, p.m_123341_(), p.m_123343_()) != y)
				return false; // leaves or fluid on top
			BlockPos at = new BlockPos(p.m_123341_(), y, p.m_123343_());
			return replaceable(level, at) && replaceable(level, at.m_7494_());
		}

		/**
		 * Air, or a replaceable block with no fluid in it.
		 */
		private static boolean replaceable(ServerLevel level, BlockPos p) {
			BlockState s = level.m_8055_(p);
			return s.m_60795_() || (s.m_247087_() && level.m_6425_(p).m_76178_());
		}

		/** Ground under a cell: an allowed ground block (any sturdy, dry block when relaxed)
		 *  with three non-air, fluid-free blocks below it. */
		private static boolean isGroundOk(ServerLevel level, BlockPos g, boolean relaxed) {
			// Accepts the listed ground tags and blocks, or in relaxed mode any sturdy, dry,
			// non-air block outside the excluded tags.
			BlockState s = level.m_8055_(g);
			boolean typeOk = s.m_204336_(BlockTags.f_144274_)
					|| s.m_204336_(BlockTags.f_13029_)
					|| s.m_60713_(Blocks.f_152481_) || s.m_60713_(Blocks.f_49994_)
					|| s.m_60713_(Blocks.f_50127_) || s.m_60713_(Blocks.f_50125_)
					|| s.m_60713_(Blocks.f_50354_) || s.m_60713_(Blocks.f_50062_)
					|| s.m_60713_(Blocks.f_50471_) || s.m_60713_(Blocks.f_50064_)
					|| s.m_204336_(BlockTags.f_198156_)
					|| s.m_60713_(Blocks.f_50652_) || s.m_60713_(Blocks.f_50069_);
			if (!typeOk && relaxed) { // last attempts: any sturdy, dry block except leaves, walls and fences
				typeOk = !s.m_60795_() && s.m_60819_().m_76178_()
						&& s.m_60783_(level, g, Direction.UP)
						&& !s.m_204336_(BlockTags.f_13035_) && !s.m_204336_(BlockTags.f_13090_)
						&& !s.m_204336_(BlockTags.f_13031_) && !s.m_204336_(BlockTags.f_13030_)
						&& !s.m_204336_(BlockTags.f_13106_);
			}
			if (!typeOk)
				return false;
			// The three blocks under the ground must be non-air and hold no fluid, so the board is
			// not placed over a hollow or a pool.
			for (int k = 1; k <= 3; k++) {
				BlockPos b = g.m_6625_(k);
				if (level.m_8055_(b).m_60795_() || !level.m_6425_(b).m_76178_())
					return false;
			}
			return true;
		}
	}
}
