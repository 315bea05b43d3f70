/*
 * Registers a harmful mob effect with a fixed colour value; it overrides no other behaviour.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AugustineVirusMobEffect extends MobEffect {
	public AugustineVirusMobEffect() {
		super(MobEffectCategory.HARMFUL, -7667712);
	}
}
