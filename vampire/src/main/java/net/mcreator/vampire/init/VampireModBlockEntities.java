/*
 * Registers three block entity types in the "vampire" namespace, each built lazily from a
 * constructor reference and one block taken from VampireModBlocks, so those blocks must already be
 * registered when these suppliers run.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.block.entity.GraveBlockEntity;
import net.mcreator.vampire.block.entity.TombTileEntity;
import net.mcreator.vampire.block.entity.VampireCoffinTileEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModBlockEntities {
	/**
	 * Must be declared before the fields below, because static fields initialize top to bottom and
	 * each registration, including the helper call for GRAVE, uses it.
	 */
	public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "vampire");
	/**
	 * The lambda delays VampireModBlocks.TOMB.get() until Forge runs the supplier; calling get()
	 * while this class initializes would throw, since the block is not registered yet.
	 */
	public static final RegistryObject<BlockEntityType<TombTileEntity>> TOMB = REGISTRY.register("tomb",
			() -> BlockEntityType.Builder.m_155273_(TombTileEntity::new, VampireModBlocks.TOMB.get()).m_58966_(null));
	public static final RegistryObject<BlockEntityType<?>> GRAVE = register("grave", VampireModBlocks.GRAVE, GraveBlockEntity::new);
	public static final RegistryObject<BlockEntityType<VampireCoffinTileEntity>> VAMPIRE_COFFIN = REGISTRY.register("vampire_coffin",
			() -> BlockEntityType.Builder.m_155273_(VampireCoffinTileEntity::new, VampireModBlocks.VAMPIRE_COFFIN.get()).m_58966_(null));

	/**
	 * Shared helper used only by GRAVE; its wildcard supplier is why GRAVE is typed
	 * BlockEntityType<?> while TOMB and VAMPIRE_COFFIN keep their concrete types.
	 */
	private static RegistryObject<BlockEntityType<?>> register(String registryname, RegistryObject<Block> block,
			BlockEntityType.BlockEntitySupplier<?> supplier) {
		return REGISTRY.register(registryname, () -> BlockEntityType.Builder.m_155273_(supplier, block.get()).m_58966_(null));
	}
}
