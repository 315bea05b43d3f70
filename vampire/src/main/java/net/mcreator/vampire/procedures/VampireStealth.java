package net.mcreator.vampire.procedures;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes a crouching vampire essentially invisible to mobs and to game-event listeners
 * such as the Sculk sensor and the Warden.
 *
 * - onVisibility / onChangeTarget: mobs cannot see or newly target the player.
 * - onGameEvent: vanilla game events caused by the player are cancelled.
 * - onPlayerTick: every 10 ticks, mobs already targeting the player within the radius
 *   lose their target, and nearby Wardens clear their anger toward the player.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireStealth {

    /**
     * Distance in blocks added on every side of the player's box.
     */
    private static final double LOSE_TARGET_RADIUS = 32.0;

    /**
     * Checked anew on each call, so stealth ends the moment any condition stops holding.
     */
    private static boolean isStealthed(Entity e) {
        return e instanceof ServerPlayer p
                && p.m_6047_()
                && !p.m_5833_()
                && BloodSystem.isVampire(p);
    }

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (isStealthed(event.getEntity())) {
            // A factor of zero scales the mob's detection range to nothing.
            event.modifyVisibility(0.0D);
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null new target fails the instanceof test, so clearing a target is never blocked.
        if (isStealthed(event.getNewTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGameEvent(VanillaGameEvent event) {
        if (isStealthed(event.getCause())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acting only in END keeps this to one pass per tick rather than two.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 10 != 0) return; // every 0.5s is plenty
        if (!isStealthed(player)) return;

        // The area is a box, not a sphere, so its corners reach past 32 blocks.
        AABB box = player.m_20191_().m_82400_(LOSE_TARGET_RADIUS);
        // Only mobs targeting this player are touched. Their other targets are left alone.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, box, m -> m.m_5448_() == player)) {
            mob.m_6710_(null);
            mob.m_6703_(null);
        }

        for (Warden warden : player.m_9236_().m_45976_(Warden.class, box)) {
            warden.m_219428_(player);
        }
    }
}
