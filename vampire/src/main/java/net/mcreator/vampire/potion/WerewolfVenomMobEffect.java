/*
 * Registers a harmful mob effect with a fixed colour value; it overrides no other behaviour.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class WerewolfVenomMobEffect extends MobEffect {
	public WerewolfVenomMobEffect() {
		super(MobEffectCategory.HARMFUL, -11184896);
	}
}
