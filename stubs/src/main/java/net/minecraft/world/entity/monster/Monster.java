// Stand-in for Minecraft 1.20.1's Monster: only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends PathfinderMob implements Enemy {
	protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }

	public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMonsterAttributes() {
		return Mob.m_21552_().add(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
	}

	/** Sky light above a random 0..31 forbids spawning; otherwise the light (sky light less 11 at night) must be at most a random 0..7. */
	public static boolean m_219009_(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
		int sky = level.m_45517_(LightLayer.SKY, pos);
		if (sky > random.m_188503_(32)) return false;
		int light = level.m_6018_().m_46461_() ? sky : Math.max(0, sky - 11);
		return light <= random.m_188503_(8);
	}
}
