// Stand-in for Minecraft 1.20.1's FoodData: only the members this mod calls, plain behaviour.
package net.minecraft.world.food;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

/** Food level (0-20), saturation and exhaustion: exhaustion over 4 eats saturation, then food; full food heals, empty food starves. */
public class FoodData {
	private int foodLevel = 20;
	private float saturationLevel = 5.0F;
	private float exhaustionLevel;
	private int tickTimer;

	public void m_38707_(int food, float saturationModifier) {
		foodLevel = Math.min(food + foodLevel, 20);
		saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
	}

	public void eat(FoodProperties food) { m_38707_(food.m_38744_(), food.m_38745_()); }

	public int m_38702_() { return foodLevel; }
	public void m_38705_(int level) { foodLevel = level; }
	public float getSaturationLevel() { return saturationLevel; }
	public void m_38717_(float level) { saturationLevel = level; }
	public float getExhaustionLevel() { return exhaustionLevel; }
	public void m_150378_(float level) { exhaustionLevel = level; }
	public void addExhaustion(float amount) { exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F); }
	public boolean needsFood() { return foodLevel < 20; }

	public void tick(Player player) {
		// Unlike vanilla, this tick keeps no record of the food level from before the tick, so
		// nothing here can tell the previous level.
		Difficulty difficulty = player.m_9236_().m_46791_();
		if (exhaustionLevel > 4.0F) {
			exhaustionLevel -= 4.0F;
			if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
			else if (difficulty != Difficulty.PEACEFUL) foodLevel = Math.max(foodLevel - 1, 0);
		}
		boolean regen = player.m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.RULE_NATURAL_REGENERATION);
		if (regen && saturationLevel > 0.0F && player.isHurt() && foodLevel >= 20) {
			if (++tickTimer >= 10) {
				float f = Math.min(saturationLevel, 6.0F);
				player.m_5634_(f / 6.0F);
				addExhaustion(f);
				tickTimer = 0;
			}
		} else if (regen && foodLevel >= 18 && player.isHurt()) {
			if (++tickTimer >= 80) {
				player.m_5634_(1.0F);
				addExhaustion(6.0F);
				tickTimer = 0;
			}
		} else if (foodLevel <= 0) {
			if (++tickTimer >= 80) {
				if (player.m_21223_() > 10.0F || difficulty == Difficulty.HARD || player.m_21223_() > 1.0F && difficulty == Difficulty.NORMAL)
					player.m_6469_(player.m_269291_().starve(), 1.0F);
				tickTimer = 0;
			}
		} else {
			tickTimer = 0;
		}
	}
}
