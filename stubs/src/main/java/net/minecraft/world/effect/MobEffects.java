// Stand-in for Minecraft 1.20.1's MobEffects: only the members this mod calls, plain behaviour.
package net.minecraft.world.effect;

import static net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
import static net.minecraft.world.effect.MobEffectCategory.HARMFUL;
import static net.minecraft.world.effect.MobEffectCategory.NEUTRAL;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
	public static final MobEffect f_19596_ = reg("speed", BENEFICIAL, 8171462)
			.addAttributeModifier(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
	public static final MobEffect f_19597_ = reg("slowness", HARMFUL, 5926017)
			.addAttributeModifier(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
	public static final MobEffect f_19599_ = reg("mining_fatigue", HARMFUL, 4866583)
			.addAttributeModifier(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL);
	public static final MobEffect f_19600_ = reg("strength", BENEFICIAL, 9643043)
			.addAttributeModifier(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION);
	public static final MobEffect f_19603_ = reg("jump_boost", BENEFICIAL, 2293580);
	public static final MobEffect f_19604_ = reg("nausea", HARMFUL, 5578058);
	public static final MobEffect f_19605_ = reg("regeneration", BENEFICIAL, 13458603);
	public static final MobEffect f_19606_ = reg("resistance", BENEFICIAL, 10044730);
	public static final MobEffect f_19607_ = reg("fire_resistance", BENEFICIAL, 14981690);
	public static final MobEffect f_19609_ = reg("invisibility", BENEFICIAL, 8356754);
	public static final MobEffect f_19610_ = reg("blindness", HARMFUL, 2039587);
	public static final MobEffect f_19611_ = reg("night_vision", BENEFICIAL, 2039713);
	public static final MobEffect f_19612_ = reg("hunger", HARMFUL, 5797459);
	public static final MobEffect f_19613_ = reg("weakness", HARMFUL, 4738376)
			.addAttributeModifier(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION);
	public static final MobEffect f_19614_ = reg("poison", HARMFUL, 5149489);
	public static final MobEffect f_19615_ = reg("wither", HARMFUL, 3484199);
	public static final MobEffect f_19616_ = reg("health_boost", BENEFICIAL, 16284963)
			.addAttributeModifier(Attributes.f_22276_, "5D6F0BA2-1186-46AC-B896-C61C5CEE99CC", 4.0, AttributeModifier.Operation.ADDITION);
	public static final MobEffect f_19617_ = reg("absorption", BENEFICIAL, 2445989);
	public static final MobEffect f_19618_ = reg("saturation", BENEFICIAL, 16262179);
	public static final MobEffect f_19619_ = reg("glowing", NEUTRAL, 9740385);
	public static final MobEffect f_19620_ = reg("levitation", HARMFUL, 13565951);
	public static final MobEffect f_19591_ = reg("slow_falling", BENEFICIAL, 16773073);
	public static final MobEffect f_216964_ = reg("darkness", HARMFUL, 2696993);

	/**
	 * Unlike vanilla, which registers each effect under a fixed numeric id in the built-in effect
	 * registry, this stub registers it by name only through the Forge registry, and also keeps the
	 * prefixed name on the effect for its messages.
	 */
	private static MobEffect reg(String name, MobEffectCategory category, int color) {
		MobEffect e = new MobEffect(category, color);
		e.name = "minecraft:" + name;
		net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.register(new net.minecraft.resources.ResourceLocation(name), e);
		return e;
	}
}
