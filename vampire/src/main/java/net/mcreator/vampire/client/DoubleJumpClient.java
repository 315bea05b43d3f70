package net.mcreator.vampire.client;

import net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Werewolf double jump, client half. A fresh press of Jump while airborne gives
 * a second upward velocity burst (vanilla jump power, incl. Jump Boost) once per
 * airtime, gated on the replicated legs flag, and notifies the server.
 */
@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
public class DoubleJumpClient {
	/**
	 * Bit in the replicated partial-shift flags that means wolf legs.
	 */
	private static final int LEGS = 2;

	// Previous state of the jump key, for press-edge detection.
	private static boolean jumpWasDown = false;
	// True once the second jump has fired; cleared on touching ground.
	private static boolean used = false;
	/**
	 * Airborne ticks since last re-armed. A press needs at least 3, so a quick re-press just after
	 * leaving the ground does not fire.
	 */
	private static int airTicks = 0;

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		// Resets all state outside a world so nothing stale carries over.
		if (player == null || mc.f_91073_ == null) {
			jumpWasDown = false;
			used = false;
			airTicks = 0;
			return;
		}

		// Edge-detect the jump key only while no screen is open.
		boolean jumpDown = mc.f_91080_ == null && mc.f_91066_.f_92089_.m_90857_();
		boolean pressed = jumpDown && !jumpWasDown;
		jumpWasDown = jumpDown;

		// Any non-falling state re-arms the jump: on ground, in water or lava, climbing,
		// flying, fall flying, riding or spectating.
		boolean grounded = player.m_20096_() || player.m_20069_() || player.m_20077_() || player.m_6147_() || player.m_150110_().f_35935_
				|| player.m_21255_() || player.m_20159_() || player.m_5833_();
		if (grounded) {
			used = false;
			airTicks = 0;
			return;
		}
		airTicks++;

		if (!pressed || used || airTicks < 3)
			return;
		// Gate on the replicated legs flag so non-wolves never use up the mid-air jump.
		if ((WerewolfAbilitySystem.ClientPartialShift.get(player.m_19879_()) & LEGS) == 0)
			return;
		// Returns before changing any state, so the jump stays available.
		if (WerewolfAbilitySystem.FLAGS == null)
			return;

		MobEffectInstance boost = player.m_21124_(MobEffects.f_19603_);
		// 0.42 plus 0.1 per Jump Boost level. Amplifier 1 (level II) gives 0.62.
		double power = 0.42d + (boost == null ? 0d : 0.1d * (boost.m_19564_() + 1));
		Vec3 m = player.m_20184_();
		player.m_20334_(m.f_82479_, power, m.f_82481_);
		player.f_19789_ = 0.0f;
		player.f_19812_ = true;
		used = true;
		// Sent only after the local velocity change, once per airtime.
		WerewolfAbilitySystem.FLAGS.sendToServer(new WerewolfAbilitySystem.DoubleJumpPacket());
	}
}
