/*
 * Declares the mod's blocks in the "vampire" namespace through one DeferredRegister, pairing each
 * registry name with a supplier that constructs the matching block class. Nothing is constructed
 * when the class loads: the suppliers run only after REGISTRY is attached to the mod event bus and
 * Forge fires block registration. The returned RegistryObjects are how other code reaches the
 * blocks afterwards, as VampireModBlockEntities does for the tomb, grave and coffin.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.block.ChairFixBlock;
import net.mcreator.vampire.block.ChalkBoard1Block;
import net.mcreator.vampire.block.CrossBlockBlock;
import net.mcreator.vampire.block.GraveBlock;
import net.mcreator.vampire.block.MorrocantotemplacedBlock;
import net.mcreator.vampire.block.PinkWoodButtonBlock;
import net.mcreator.vampire.block.PinkWoodFenceBlock;
import net.mcreator.vampire.block.PinkWoodFenceGateBlock;
import net.mcreator.vampire.block.PinkWoodLeavesBlock;
import net.mcreator.vampire.block.PinkWoodLogBlock;
import net.mcreator.vampire.block.PinkWoodPlanksBlock;
import net.mcreator.vampire.block.PinkWoodPressurePlateBlock;
import net.mcreator.vampire.block.PinkWoodSlabBlock;
import net.mcreator.vampire.block.PinkWoodStairsBlock;
import net.mcreator.vampire.block.PinkWoodWoodBlock;
import net.mcreator.vampire.block.QuestBoardBlock;
import net.mcreator.vampire.block.RedOakButtonBlock;
import net.mcreator.vampire.block.RedOakFenceBlock;
import net.mcreator.vampire.block.RedOakFenceGateBlock;
import net.mcreator.vampire.block.RedOakLeavesBlock;
import net.mcreator.vampire.block.RedOakLogBlock;
import net.mcreator.vampire.block.RedOakPlanksBlock;
import net.mcreator.vampire.block.RedOakPressurePlateBlock;
import net.mcreator.vampire.block.RedOakSlabBlock;
import net.mcreator.vampire.block.RedOakStairsBlock;
import net.mcreator.vampire.block.RedOakWoodBlock;
import net.mcreator.vampire.block.RitualCircleBlock;
import net.mcreator.vampire.block.SaltCircleBlock;
import net.mcreator.vampire.block.TombBlock;
import net.mcreator.vampire.block.TombstoneBlock;
import net.mcreator.vampire.block.VampireCoffinBlock;
import net.mcreator.vampire.block.VervainBlock;
import net.mcreator.vampire.block.WhiteOakButtonBlock;
import net.mcreator.vampire.block.WhiteOakFenceBlock;
import net.mcreator.vampire.block.WhiteOakFenceGateBlock;
import net.mcreator.vampire.block.WhiteOakLeavesBlock;
import net.mcreator.vampire.block.WhiteOakLogBlock;
import net.mcreator.vampire.block.WhiteOakPlanksBlock;
import net.mcreator.vampire.block.WhiteOakPressurePlateBlock;
import net.mcreator.vampire.block.WhiteOakSlabBlock;
import net.mcreator.vampire.block.WhiteOakStairsBlock;
import net.mcreator.vampire.block.WhiteOakWoodBlock;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static constants, all created during class initialization in the order they are
 * declared.
 */
public class VampireModBlocks {
	/**
	 * Must stay the first field: static initializers run top to bottom, so moving it below any
	 * register call would leave it null there and fail at class load. Each name becomes an ID such
	 * as "vampire:tomb", so it must be a valid lowercase resource path and unique within this
	 * register, which rejects a duplicate name.
	 */
	public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "vampire");
	/**
	 * TOMB, GRAVE and VAMPIRE_COFFIN are read by VampireModBlockEntities to bind their block
	 * entity types, so renaming or removing one of them means changing that registration too.
	 */
	public static final RegistryObject<Block> TOMB = REGISTRY.register("tomb", () -> new TombBlock());
	/**
	 * Each supplier creates a fresh block instance when Forge invokes it; calling get() on any of
	 * these RegistryObjects before block registration throws rather than returning null.
	 */
	public static final RegistryObject<Block> CHALK_BOARD_1 = REGISTRY.register("chalk_board_1", () -> new ChalkBoard1Block());
	public static final RegistryObject<Block> CHAIR_FIX = REGISTRY.register("chair_fix", () -> new ChairFixBlock());
	public static final RegistryObject<Block> SALT_CIRCLE = REGISTRY.register("salt_circle", () -> new SaltCircleBlock());
	/**
	 * The white oak, red oak and pink wood groups each register the same ten shapes in the same
	 * order: wood, log, planks, leaves, stairs, slab, fence, fence gate, pressure plate, button. A
	 * further wood set would need all ten entries with matching block classes.
	 */
	public static final RegistryObject<Block> WHITE_OAK_WOOD = REGISTRY.register("white_oak_wood", () -> new WhiteOakWoodBlock());
	public static final RegistryObject<Block> WHITE_OAK_LOG = REGISTRY.register("white_oak_log", () -> new WhiteOakLogBlock());
	public static final RegistryObject<Block> WHITE_OAK_PLANKS = REGISTRY.register("white_oak_planks", () -> new WhiteOakPlanksBlock());
	public static final RegistryObject<Block> WHITE_OAK_LEAVES = REGISTRY.register("white_oak_leaves", () -> new WhiteOakLeavesBlock());
	public static final RegistryObject<Block> WHITE_OAK_STAIRS = REGISTRY.register("white_oak_stairs", () -> new WhiteOakStairsBlock());
	public static final RegistryObject<Block> WHITE_OAK_SLAB = REGISTRY.register("white_oak_slab", () -> new WhiteOakSlabBlock());
	public static final RegistryObject<Block> WHITE_OAK_FENCE = REGISTRY.register("white_oak_fence", () -> new WhiteOakFenceBlock());
	public static final RegistryObject<Block> WHITE_OAK_FENCE_GATE = REGISTRY.register("white_oak_fence_gate", () -> new WhiteOakFenceGateBlock());
	public static final RegistryObject<Block> WHITE_OAK_PRESSURE_PLATE = REGISTRY.register("white_oak_pressure_plate", () -> new WhiteOakPressurePlateBlock());
	public static final RegistryObject<Block> WHITE_OAK_BUTTON = REGISTRY.register("white_oak_button", () -> new WhiteOakButtonBlock());
	/**
	 * Only the string decides the block's ID; the field name is just the Java handle, so renaming
	 * RED_OAK_WOOD leaves the ID "vampire:red_oak_wood" unchanged.
	 */
	public static final RegistryObject<Block> RED_OAK_WOOD = REGISTRY.register("red_oak_wood", () -> new RedOakWoodBlock());
	public static final RegistryObject<Block> RED_OAK_LOG = REGISTRY.register("red_oak_log", () -> new RedOakLogBlock());
	public static final RegistryObject<Block> RED_OAK_PLANKS = REGISTRY.register("red_oak_planks", () -> new RedOakPlanksBlock());
	public static final RegistryObject<Block> RED_OAK_LEAVES = REGISTRY.register("red_oak_leaves", () -> new RedOakLeavesBlock());
	public static final RegistryObject<Block> RED_OAK_STAIRS = REGISTRY.register("red_oak_stairs", () -> new RedOakStairsBlock());
	public static final RegistryObject<Block> RED_OAK_SLAB = REGISTRY.register("red_oak_slab", () -> new RedOakSlabBlock());
	public static final RegistryObject<Block> RED_OAK_FENCE = REGISTRY.register("red_oak_fence", () -> new RedOakFenceBlock());
	public static final RegistryObject<Block> RED_OAK_FENCE_GATE = REGISTRY.register("red_oak_fence_gate", () -> new RedOakFenceGateBlock());
	public static final RegistryObject<Block> RED_OAK_PRESSURE_PLATE = REGISTRY.register("red_oak_pressure_plate", () -> new RedOakPressurePlateBlock());
	public static final RegistryObject<Block> RED_OAK_BUTTON = REGISTRY.register("red_oak_button", () -> new RedOakButtonBlock());
	/**
	 * The "pink_wood_" prefix is kept even on the wood block, giving the ID
	 * "vampire:pink_wood_wood"; worlds saved with this block refer to that ID, so changing the
	 * string would stop them finding it.
	 */
	public static final RegistryObject<Block> PINK_WOOD_WOOD = REGISTRY.register("pink_wood_wood", () -> new PinkWoodWoodBlock());
	public static final RegistryObject<Block> PINK_WOOD_LOG = REGISTRY.register("pink_wood_log", () -> new PinkWoodLogBlock());
	public static final RegistryObject<Block> PINK_WOOD_PLANKS = REGISTRY.register("pink_wood_planks", () -> new PinkWoodPlanksBlock());
	public static final RegistryObject<Block> PINK_WOOD_LEAVES = REGISTRY.register("pink_wood_leaves", () -> new PinkWoodLeavesBlock());
	public static final RegistryObject<Block> PINK_WOOD_STAIRS = REGISTRY.register("pink_wood_stairs", () -> new PinkWoodStairsBlock());
	public static final RegistryObject<Block> PINK_WOOD_SLAB = REGISTRY.register("pink_wood_slab", () -> new PinkWoodSlabBlock());
	public static final RegistryObject<Block> PINK_WOOD_FENCE = REGISTRY.register("pink_wood_fence", () -> new PinkWoodFenceBlock());
	public static final RegistryObject<Block> PINK_WOOD_FENCE_GATE = REGISTRY.register("pink_wood_fence_gate", () -> new PinkWoodFenceGateBlock());
	public static final RegistryObject<Block> PINK_WOOD_PRESSURE_PLATE = REGISTRY.register("pink_wood_pressure_plate", () -> new PinkWoodPressurePlateBlock());
	public static final RegistryObject<Block> PINK_WOOD_BUTTON = REGISTRY.register("pink_wood_button", () -> new PinkWoodButtonBlock());
	/**
	 * GRAVE is the block that the GRAVE block entity type is bound to through the helper in
	 * VampireModBlockEntities.
	 */
	public static final RegistryObject<Block> GRAVE = REGISTRY.register("grave", () -> new GraveBlock());
	public static final RegistryObject<Block> CROSS_BLOCK = REGISTRY.register("cross_block", () -> new CrossBlockBlock());
	public static final RegistryObject<Block> TOMBSTONE = REGISTRY.register("tombstone", () -> new TombstoneBlock());
	public static final RegistryObject<Block> MORROCANTOTEMPLACED = REGISTRY.register("morrocantotemplaced", () -> new MorrocantotemplacedBlock());
	public static final RegistryObject<Block> VERVAIN = REGISTRY.register("vervain", () -> new VervainBlock());
	/**
	 * Both this register and the block entity register use the name "vampire_coffin"; that is
	 * allowed because blocks and block entity types live in separate registries.
	 */
	public static final RegistryObject<Block> VAMPIRE_COFFIN = REGISTRY.register("vampire_coffin", () -> new VampireCoffinBlock());
	public static final RegistryObject<Block> RITUAL_CIRCLE = REGISTRY.register("ritual_circle", () -> new RitualCircleBlock());
	public static final RegistryObject<Block> QUEST_BOARD = REGISTRY.register("quest_board", () -> new QuestBoardBlock());
}
