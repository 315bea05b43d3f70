/*
 * A harmful mob effect with a fixed colour value; it overrides no other behaviour.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ShockedMobEffect extends MobEffect {
	public ShockedMobEffect() {
		super(MobEffectCategory.HARMFUL, -3355393);
	}
}
