// Stand-in for Minecraft 1.20.1's DefaultAttributes (with Forge 47's EntityAttributeCreationEvent table): only the members this mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

/** The attribute supplier of each living entity type: vanilla's, plus those the mod put in EntityAttributeCreationEvent. */
public class DefaultAttributes {
	private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

	static {
		SUPPLIERS.put(EntityType.f_20499_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 8.0).m_22268_(Attributes.f_22281_, 2.0).m_22265_());
		SUPPLIERS.put(EntityType.f_20492_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0).m_22265_());
		SUPPLIERS.put(EntityType.f_20495_, Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 26.0).m_22268_(Attributes.f_22279_, 0.25).m_22265_());
		SUPPLIERS.put(EntityType.CREEPER, Monster.createMonsterAttributes().m_22268_(Attributes.f_22279_, 0.25).m_22265_());
		SUPPLIERS.put(EntityType.SPIDER, Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 16.0).m_22268_(Attributes.f_22279_, 0.3).m_22265_());
		SUPPLIERS.put(EntityType.SKELETON, Monster.createMonsterAttributes().m_22268_(Attributes.f_22279_, 0.25).m_22265_());
		SUPPLIERS.put(EntityType.WARDEN, Monster.createMonsterAttributes().m_22268_(Attributes.f_22276_, 500.0).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 30.0).m_22265_());
		SUPPLIERS.put(EntityType.ZOMBIE, Monster.createMonsterAttributes().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0).m_22265_());
	}

	/** Players' supplier is made on demand, so Forge's reach attribute is in it once registered. */
	public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
		return type == EntityType.PLAYER ? Player.createAttributes().m_22265_() : SUPPLIERS.get(type);
	}

	public static boolean hasSupplier(EntityType<?> type) { return type == EntityType.PLAYER || SUPPLIERS.containsKey(type); }

	/** Forge: where the host puts what EntityAttributeCreationEvent collected. */
	public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
