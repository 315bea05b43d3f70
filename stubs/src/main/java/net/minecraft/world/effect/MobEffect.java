// Stand-in for Minecraft 1.20.1's MobEffect: only the members this mod calls, plain behaviour.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * An effect kind. The vanilla ones act as in Minecraft: regeneration heals, poison and wither hurt, hunger tires,
 * saturation feeds, and attribute effects (speed, slowness, strength, weakness, health boost, mining fatigue) add
 * their modifiers while active; absorption gives absorption hearts.
 */
public class MobEffect {
	private final MobEffectCategory category;
	private final int color;
	private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
	/** Vanilla id, set by MobEffects, for messages. */
	String name;

	protected MobEffect(MobEffectCategory category, int color) {
		this.category = category;
		this.color = color;
	}

	public MobEffectCategory m_19483_() { return category; }
	public int getColor() { return color; }

	/** Runs on the ticks {@link #m_6584_} picks. */
	public void m_6742_(LivingEntity entity, int amplifier) {
		if (this == MobEffects.f_19605_) {
			if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
		} else if (this == MobEffects.f_19614_) {
			if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
		} else if (this == MobEffects.f_19615_) {
			entity.m_6469_(entity.m_269291_().wither(), 1.0F);
		} else if (this == MobEffects.f_19612_ && entity instanceof Player p) {
			p.causeFoodExhaustion(0.005F * (amplifier + 1));
		} else if (this == MobEffects.f_19618_ && entity instanceof Player p) {
			if (!entity.m_9236_().f_46443_) p.m_36324_().m_38707_(amplifier + 1, 1.0F);
		}
	}

	/** Whether {@link #m_6742_} runs on a tick with this much duration left. */
	public boolean m_6584_(int duration, int amplifier) {
		int interval;
		if (this == MobEffects.f_19605_) interval = 50 >> amplifier;
		else if (this == MobEffects.f_19614_) interval = 25 >> amplifier;
		else if (this == MobEffects.f_19615_) interval = 40 >> amplifier;
		else return this == MobEffects.f_19612_ || this == MobEffects.f_19618_;
		return interval <= 0 || duration % interval == 0;
	}

	public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
		attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect." + name, amount, operation));
		return this;
	}

	public void addAttributeModifiers(LivingEntity entity, AttributeMap map, int amplifier) {
		attributeModifiers.forEach((attribute, m) -> {
			AttributeInstance inst = map.getInstance(attribute);
			if (inst != null) {
				inst.m_22120_(m.m_22209_());
				inst.m_22125_(new AttributeModifier(m.m_22209_(), name + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
			}
		});
		if (this == MobEffects.f_19617_) entity.m_7911_(Math.max(entity.m_6103_(), 4 * (amplifier + 1)));
	}

	public void removeAttributeModifiers(LivingEntity entity, AttributeMap map, int amplifier) {
		attributeModifiers.forEach((attribute, m) -> {
			AttributeInstance inst = map.getInstance(attribute);
			if (inst != null) inst.m_22120_(m.m_22209_());
		});
		if (this == MobEffects.f_19617_) entity.m_7911_(entity.m_6103_() - 4 * (amplifier + 1));
		if (this == MobEffects.f_19616_ && entity.m_21223_() > entity.m_21233_()) entity.m_21153_(entity.m_21233_());
	}

	@Override public String toString() { return name != null ? name : getClass().getSimpleName(); }
}
