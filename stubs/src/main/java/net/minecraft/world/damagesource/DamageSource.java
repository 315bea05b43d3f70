// Stand-in for Minecraft 1.20.1's DamageSource: only the members this mod calls, plain behaviour.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** A hit: its type (registry name and message id), the entity directly responsible and the one that caused it. */
public class DamageSource {
	private final String typeName;
	private final DamageType type;
	private final Entity directEntity;
	private final Entity causingEntity;
	private final Vec3 damageSourcePosition;

	public DamageSource(String typeName, DamageType type, Entity directEntity, Entity causingEntity, Vec3 position) {
		this.typeName = typeName;
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
		this.damageSourcePosition = position;
	}

	public DamageType type() { return type; }
	/** The damage type's registry path, e.g. "player_attack". */
	public String typeName() { return typeName; }
	public String m_19385_() { return type.msgId(); }
	public Entity m_7640_() { return directEntity; }
	public Entity m_7639_() { return causingEntity; }
	public boolean isIndirect() { return causingEntity != directEntity; }
	public Vec3 getSourcePosition() { return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.m_20182_() : null; }
	public float getFoodExhaustion() { return type.exhaustion(); }

	public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.m_150110_().f_35937_; }

	/** Whether the type is in the damage type tag (vanilla's tag contents). */
	public boolean m_269533_(TagKey<DamageType> tag) {
		String id = tag.f_203868_().toString();
		return id.startsWith("minecraft:") && hasTag(id.substring("minecraft:".length()));
	}

	/** Whether the type is in the vanilla damage type tag of this path (e.g. "bypasses_armor"). */
	public boolean hasTag(String tagPath) {
		Set<String> members = DamageSources.TAGS.get(tagPath);
		return members != null && members.contains(typeName);
	}

	@Override public String toString() { return "DamageSource (" + typeName + ")"; }
}
