// Stand-in for Minecraft 1.20.1's SpawnEggItem: only the members this mod calls, plain behaviour (with Forge's getDefaultType).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
	private final EntityType<?> defaultType;

	public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
		super(properties);
		this.defaultType = defaultType;
	}

	public EntityType<?> getDefaultType() {
		return defaultType;
	}

	// Spawns the egg's entity on the clicked face and uses up the egg (not in creative).
	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Level level = context.m_43725_();
		if (level.f_46443_) return InteractionResult.SUCCESS;
		EntityType<?> type = getDefaultType();
		Entity entity = type == null ? null : type.m_20615_(level);
		if (entity == null) return InteractionResult.FAIL;
		BlockPos pos = context.m_8083_().m_5484_(context.m_43719_(), 1);
		entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
		if (!level.m_7967_(entity)) return InteractionResult.FAIL;
		if (context.m_43723_() == null || !context.m_43723_().m_7500_()) context.m_43722_().m_41774_(1);
		return InteractionResult.CONSUME;
	}
}
