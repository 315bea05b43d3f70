/*
 * Lets a witch player switch between traditional, ancestral and dark magic by typing "cycle
 * <type>" in chat, and makes dark magic cost something each tick. onChat parses the request and
 * passes a type code to handleCycleRequest, which checks lineage and HereticSystem rules and then
 * stores the type in the player's capability variables. onPlayerTick reads that stored type back
 * and, for dark users, drains them, spawns particles and shows a warning. Choosing dark also
 * writes an expiry time into the shared ancestralLockUntil map, and isAncestralLocked checks that
 * time before ancestral magic can be chosen again.
 */
package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Magic Cycle System
 *
 * Vampire-bloodline witches get no magic at all (guarded in handleCycleRequest
 * and in the tick handler).
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class MagicCycleSystem {

    /**
     * Type codes stored in the capability's magic_type; getCycleName and onChat map every unknown
     * value to TYPE_TRADITIONAL.
     */
    public static final int TYPE_TRADITIONAL = 0;
    public static final int TYPE_ANCESTRAL   = 1;
    public static final int TYPE_DARK        = 2;

    /**
     * 1200 ticks, which is the 60 seconds the lock messages quote at 20 ticks per second.
     */
    private static final int DARK_LOCK_TICKS = 60 * 20;

    // Dark drain scales with HereticSystem
    private static final float BASE_DARK_DRAIN = 0.5f;

    /**
     * Static, in memory, keyed by player UUID and holding an absolute game time. Entries are
     * overwritten but never removed here, so expired entries stay and isAncestralLocked decides by
     * comparing times.
     */
    private static final Map<UUID, Long> ancestralLockUntil = new HashMap<>();

    // ─── Chat Handler ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Lower-casing and trimming make "Cycle Dark " match like "cycle dark".
        String msg = event.getRawText().toLowerCase().trim();

        if (!msg.startsWith("cycle ")) return;
        // The prefix "cycle " is 6 characters, so "cycle   dark" leaves "  dark", which trims to
        // "dark".
        String target = msg.substring(6).trim();
        if (!target.equals("traditional")
                && !target.equals("ancestral")
                && !target.equals("dark")) return;

        // Only a valid cycle command is cancelled; any other chat passes through unchanged.
        event.setCanceled(true);
        int type = switch (target) {
            case "ancestral" -> TYPE_ANCESTRAL;
            case "dark"      -> TYPE_DARK;
            default          -> TYPE_TRADITIONAL;
        };
        handleCycleRequest(player, type);
    }

    /**
     * The checks run in order (lineage, then vampire bloodline), so a player without lineage
     * always gets the lineage message first.
     */
    public static void handleCycleRequest(ServerPlayer player, int type) {
        if (!isWitch(player)) {
            player.m_213846_(Component.m_237113_("§4You have no witch lineage. ✧"));
            return;
        }
        // Vampire-bloodline witches can't use magic at all
        if (HereticSystem.isVampireBloodlineWitch(player)) {
            player.m_213846_(Component.m_237113_(
                "§4Your vampire nature has suppressed your witch bloodline. " +
                "§8You cannot channel magic. ✧"));
            return;
        }

        long now = player.m_284548_().m_46467_();

        switch (type) {
            case TYPE_TRADITIONAL -> {
                setMagicType(player, TYPE_TRADITIONAL);
                player.m_213846_(Component.m_237113_(
                    "§7✦ Traditional magic — §fthe old ways. Steady and reliable. ✧"));
            }
            case TYPE_ANCESTRAL -> {
                // Ancestral has three gates in order: HereticSystem permission, the dark lock,
                // then at least one channeled spirit. The first gate that fails sends its message
                // and leaves the type unchanged.
                if (!HereticSystem.canUseAncestral(player)) {
                    player.m_213846_(Component.m_237113_(
                        "§4The spirits do not answer the undead. " +
                        "§8Your vampire nature severs the ancestral bond. ✧"));
                    return;
                }
                if (isAncestralLocked(player.m_20148_(), now)) {
                    // get cannot return null here because isAncestralLocked just found an entry.
                    // Integer division truncates: with 900 ticks left this shows 45s, and with 19
                    // ticks left it shows 0s.
                    long remaining = (ancestralLockUntil.get(player.m_20148_()) - now) / 20;
                    player.m_213846_(Component.m_237113_(
                        "§8The spirits turn their backs on you. " +
                        "§7Dark magic has angered them. §c" + remaining + "s §7remaining. ✧"));
                    return;
                }
                if (SpiritSystem.getSpiritCount(player) <= 0) {
                    player.m_213846_(Component.m_237113_(
                        "§8You have no channeled spirits. " +
                        "§7Perform the §dchannel spirits §7ritual first. ✧"));
                    return;
                }
                setMagicType(player, TYPE_ANCESTRAL);
                int spiritCount = SpiritSystem.getSpiritCount(player);
                player.m_213846_(Component.m_237113_(
                    "§d✦ Ancestral magic — §5the spirits speak through you. " +
                    "§8(" + spiritCount + " spirits channeled) ✧"));
            }
            case TYPE_DARK -> {
                setMagicType(player, TYPE_DARK);
                // Switching to dark always restarts the full lock, even when the player is already
                // in dark.
                ancestralLockUntil.put(player.m_20148_(), now + DARK_LOCK_TICKS);

                // Heretic messaging varies
                if (HereticSystem.isHeretic(player)) {
                    player.m_213846_(Component.m_237113_(
                        "§4✦ Dark magic — §cthe power you were born into. ✧"));
                    player.m_213846_(Component.m_237113_(
                        "§8Corruption affects you less. The dark is familiar. ✧"));
                } else if (HereticSystem.isUnusualHeretic(player)) {
                    player.m_213846_(Component.m_237113_(
                        "§4✦ Dark magic — §cpower without price is a lie. " +
                        "§8The spirits will not forgive this. ✧"));
                    player.m_213846_(Component.m_237113_(
                        "§8Ancestral locked §c60s§8. " +
                        "§5Your unusual blood dulls the worst of the cost."));
                } else {
                    player.m_213846_(Component.m_237113_(
                        "§4✦ Dark magic — §cpower without price is a lie. " +
                        "§8The spirits will not forgive this. ✧"));
                    player.m_213846_(Component.m_237113_(
                        "§8Ancestral magic locked for §c60 seconds§8."));
                }
            }
        }
    }

    // ─── Tick ─────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in two phases; keeping only END runs the logic once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Skips non-server player instances, so all state changes happen server-side.
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!isWitch(player)) return;
        if (HereticSystem.isVampireBloodlineWitch(player)) return;

        int type     = getMagicType(player);
        long gameTime = player.m_284548_().m_46467_();

        // World game time is shared, so every dark user is drained on the same tick, once every 60
        // ticks (3 seconds).
        if (type == TYPE_DARK && gameTime % 60 == 0) {
            // No drain happens while m_21223_ is at or below 1.0, though particles and the warning
            // still appear.
            if (player.m_21223_() > 1.0f) {
                // With a multiplier of 2, the drain is 0.5 × 2 = 1.0 per pulse.
                float drain = BASE_DARK_DRAIN
                        * HereticSystem.getDarkDrainMultiplier(player);
                player.m_6469_(player.m_269291_().m_269425_(), drain);
            }

            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                Vec3 pos = player.m_20182_();
                spawnDarkWispParticles(serverLevel, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 4);
                serverLevel.m_8767_(ParticleTypes.f_123762_,
                        pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 3, 0.2, 0.4, 0.2, 0.01);
            }

            // Heretics don't see the depletion warning
            if (!HereticSystem.isHeretic(player)) {
                // This value is read after the drain, so the urgent text shows once the post-drain
                // value drops below 6.
                float hp = player.m_21223_();
                String warn = hp < 6f
                    ? "§4§l⚠ Dark magic is consuming you — §cswitching to traditional may save you. ✧"
                    : "§8The dark feeds on you... §c-0.5♥ ✧";
                player.m_5661_(Component.m_237113_(warn), true);
            }
        }
    }

    // ─── Core State ───────────────────────────────────────────────────────────

    public static int getMagicType(ServerPlayer player) {
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(null);
        // A player without the capability counts as traditional, so the tick handler does nothing
        // for them.
        if (vars == null) return TYPE_TRADITIONAL;
        return (int) vars.magic_type;
    }

    public static void setMagicType(ServerPlayer player, int type) {
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(null);
        // With no capability the call quietly does nothing, and handleCycleRequest still sends its
        // success message.
        if (vars == null) return;
        // syncPlayerVariables is called after every change.
        vars.magic_type = type;
        vars.syncPlayerVariables(player);
    }

    public static boolean isAncestralLocked(UUID id, long gameTime) {
        Long lockUntil = ancestralLockUntil.get(id);
        if (lockUntil == null) return false;
        // The comparison is strict: with a lock set at time 100 (until 1300), time 1299 is locked
        // and 1300 is free.
        return gameTime < lockUntil;
    }

    /**
     * Sets the same 1200-tick lock that choosing dark sets, for callers that don't go through
     * handleCycleRequest.
     */
    public static void applyDarkLock(ServerPlayer player) {
        long gameTime = player.m_284548_().m_46467_();
        ancestralLockUntil.put(player.m_20148_(), gameTime + DARK_LOCK_TICKS);
    }

    public static String getCycleName(int type) {
        return switch (type) {
            case TYPE_ANCESTRAL -> "§dAncestral";
            case TYPE_DARK      -> "§4Dark";
            default             -> "§7Traditional";
        };
    }

    /**
     * A player counts as a witch if either advancement is done. An advancement the server can't
     * find counts as not done, and no exception is thrown.
     */
    private static boolean isWitch(ServerPlayer player) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("vampire:bloodline_knowledge"));
        if (adv != null && player.m_8960_().m_135996_(adv).m_8193_()) return true;
        Advancement adv2 = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("vampire:siphoner"));
        return adv2 != null && player.m_8960_().m_135996_(adv2).m_8193_();
    }

    private static void spawnDarkWispParticles(ServerLevel level, double x, double y, double z, int count) {
        ParticleType<?> customType = ForgeRegistries.PARTICLE_TYPES.getValue(
                new ResourceLocation("vampire", "darkmagic_particle"));
        // If the custom particle isn't registered or isn't a SimpleParticleType, a built-in type
        // is used with the same spread and speed.
        if (customType instanceof SimpleParticleType spt) {
            level.m_8767_(spt, x, y, z, count, 0.3, 0.5, 0.3, 0.02);
        } else {
            level.m_8767_(ParticleTypes.f_123799_, x, y, z, count, 0.3, 0.5, 0.3, 0.02);
        }
    }
}
