package net.mcreator.vampire.procedures;

import javax.annotation.Nullable;

import net.mcreator.vampire.init.VampireModMobEffects;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Werewolf venom: the vampire:werewolf_venom effect.
 * A venomed vampire takes magic damage every second and does not regenerate until the venom
 * runs out or a siphoner draws it out. VampirePassiveSystem does not clamp that damage except
 * for Originals, so the venom is lethal to regular vampires.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfVenomSystem {
	private static final ResourceLocation VAMPIRE_BASE = new ResourceLocation("vampire", "vampire_base");
	/** 1200 ticks: one minute at 20 ticks per second. */
	private static final int VENOM_TICKS = 1200;
	/** Magic damage per second. */
	private static final float VENOM_DAMAGE = 4.0F;
	private static final String NBT_REGEN_SUPPRESSED = "vampire:regen_suppressed";

	public static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
		Advancement adv = player.m_20194_().m_129889_().m_136041_(id);
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	public static boolean isVampire(ServerPlayer player) {
		return hasAdvancement(player, VAMPIRE_BASE);
	}

	public static boolean isVenomed(ServerPlayer player) {
		return player.m_21023_(VampireModMobEffects.WEREWOLF_VENOM.get());
	}

	/** The owner, when given, is told that their venom took hold. */
	public static void applyVenom(ServerPlayer victim, @Nullable ServerPlayer owner) {
		victim.m_7292_(new MobEffectInstance(VampireModMobEffects.WEREWOLF_VENOM.get(), VENOM_TICKS, 0));
		victim.m_213846_(Component.m_237113_("§4Werewolf venom spreads through your veins."));
		if (owner != null)
			owner.m_213846_(Component.m_237113_("§6Your venom burns in " + victim.m_7755_().getString() + "'s veins."));
	}

	/** A siphoner draws the venom out of another player. */
	public static boolean tryPurgeVenom(ServerPlayer siphoner, ServerPlayer target) {
		if (!target.m_21195_(VampireModMobEffects.WEREWOLF_VENOM.get()))
			return false;
		target.m_213846_(Component.m_237113_("§d" + siphoner.m_7755_().getString() + " draws the werewolf venom out of your blood."));
		return true;
	}

	/** A siphoner draws the venom out of their own blood. */
	public static boolean trySelfPurgeVenom(ServerPlayer player) {
		return player.m_21195_(VampireModMobEffects.WEREWOLF_VENOM.get());
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		if (player.f_19797_ % 20 != 0 || !isVenomed(player) || !isVampire(player))
			return;
		// The venom stops the vampire's passive regeneration (VampirePassiveSystem reads this
		// expiry tick), which would otherwise heal faster than the venom burns.
		long until = player.m_9236_().m_46467_() + 40;
		if (player.getPersistentData().m_128454_(NBT_REGEN_SUPPRESSED) < until)
			player.getPersistentData().m_128356_(NBT_REGEN_SUPPRESSED, until);
		player.m_6469_(player.m_269291_().m_269425_(), VENOM_DAMAGE);
	}
}
