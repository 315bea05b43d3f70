/*
 * Registers a harmful mob effect with a fixed colour value; it overrides no other behaviour.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class MagicSicknessMobEffect extends MobEffect {
	public MagicSicknessMobEffect() {
		super(MobEffectCategory.HARMFUL, -10092391);
	}
}
