/*
 * Defines the spell wheel's network channel and its three messages. CastSlotPacket and
 * BindSlotPacket are handled on the server: the first looks up the spell bound to a category slot
 * in the sender's player variables and routes it to a spell system, and the second rewrites that
 * binding and syncs the variables back. PlayAnimationPacket plays an animation on a given entity
 * id on the client. register must run before CHANNEL is used; callers such as the werewolf
 * animation code check it for null. Categories travel as enum ordinals, so both sides need the
 * same Category constant order.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.function.Supplier;

import net.mcreator.vampire.TribridSpellSystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.AncestralSpellSystem;
import net.mcreator.vampire.procedures.DarkMagicSpellSystem;
import net.mcreator.vampire.procedures.MagicCycleSystem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class SpellWheelNetwork {
    private static final String PROTOCOL = "1";
    public static SimpleChannel CHANNEL;

    public static void register() {
        // Both accept predicates require the exact PROTOCOL string, so a peer with any other value
        // is refused the channel.
        CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "spellwheel"), () -> PROTOCOL,
                version -> PROTOCOL.equals(version), version -> PROTOCOL.equals(version));
        // Ids come from registration order (0, 1, 2), so these three calls must stay in the same
        // order on both sides.
        int id = 0;
        CHANNEL.registerMessage(id++, CastSlotPacket.class, CastSlotPacket::encode, CastSlotPacket::decode, CastSlotPacket::handle);
        CHANNEL.registerMessage(id++, BindSlotPacket.class, BindSlotPacket::encode, BindSlotPacket::decode, BindSlotPacket::handle);
        CHANNEL.registerMessage(id++, PlayAnimationPacket.class, PlayAnimationPacket::encode, PlayAnimationPacket::decode, PlayAnimationPacket::handle);
    }

    public static class CastSlotPacket {
        public final int category;
        public final int slot;

        public CastSlotPacket(int category, int slot) { this.category = category; this.slot = slot; }
        /**
         * decode must read the two values in the same order encode writes them.
         */
        public static void encode(CastSlotPacket p, FriendlyByteBuf buf) { buf.m_130130_(p.category); buf.m_130130_(p.slot); }
        public static CastSlotPacket decode(FriendlyByteBuf buf) { return new CastSlotPacket(buf.m_130242_(), buf.m_130242_()); }

        public static void handle(CastSlotPacket p, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // enqueueWork runs the body later on the main game thread rather than on the thread
            // that decoded the packet.
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player == null) return;
                // Values from the client are range-checked first: category must be a valid
                // ordinal, so values()[p.category] can't throw, and slot must be one of the eight
                // wheel slots, 0 to 7.
                if (p.category < 0 || p.category >= SpellWheelData.Category.values().length) return;
                if (p.slot < 0 || p.slot >= 8) return;
                VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                if (vars == null) return;
                SpellWheelData.Category cat = SpellWheelData.Category.values()[p.category];
                String spellKey = SpellWheelData.getSlot(vars.wheel_binds, cat, p.slot);
                // An empty slot casts nothing.
                if (spellKey == null || spellKey.isEmpty()) return;

                // Traveler keeps its own possession routing.
                if (cat == SpellWheelData.Category.TRAVELER) {
                    // Only these two keys act; any other traveler key matches no case, and the
                    // return still skips the witch check and spell dispatch.
                    switch (spellKey) {
                        case "corpus_alienum" -> TravelerPossessionSystem.castPossessFromWheel(player);
                        case "redire_ad_corpus" -> TravelerPossessionSystem.castReturnFromWheel(player);
                    }
                    return;
                }

                // Every other category is witch spellcasting - gate it on a real witch lineage.
                if (!SpellChatSystem.isWitch(player)) {
                    player.m_213846_(Component.m_237113_(
                            "\u00A74You have no witch lineage. The wheel does not answer. \u2727"));
                    return;
                }

                // Wheel cycle toggles route through the central cycle handler.
                if (SpellWheelData.isCycleKey(spellKey)) {
                    // Type stays 0 for any cycle key other than the two named here;
                    // cycle_ancestral sends 1 and cycle_dark sends 2.
                    int type = 0;
                    switch (spellKey) {
                        case "cycle_ancestral" -> type = 1;
                        case "cycle_dark" -> type = 2;
                    }
                    MagicCycleSystem.handleCycleRequest(player, type);
                    return;
                }

                // Play the cast animation before dispatching the spell.
                SpellAnimationSystem.playSpellAnimation(player);
                // Only DARK, ANCESTRAL and TRIBRID have their own spell systems; every other
                // category that reaches this point goes to SpellChatSystem.dispatchSpell.
                switch (cat) {
                    case DARK -> DarkMagicSpellSystem.castSpell(player, spellKey);
                    case ANCESTRAL -> AncestralSpellSystem.castSpell(player, spellKey);
                    case TRIBRID -> TribridSpellSystem.castSpell(player, spellKey);
                    default -> SpellChatSystem.dispatchSpell(player, spellKey);
                }
            });
            // Marked handled at once; the queued work runs after this returns.
            ctx.setPacketHandled(true);
        }
    }

    /** Client -> server: bind a spell (or blank "") to a (category, slot). */
    public static class BindSlotPacket {
        public final int category;
        public final int slot;
        public final String spellKey;

        public BindSlotPacket(int category, int slot, String spellKey) {
            this.category = category;
            this.slot = slot;
            // A null key is stored as the blank key that clears the slot, so encode always has a
            // string to write.
            this.spellKey = spellKey == null ? "" : spellKey;
        }

        public static void encode(BindSlotPacket p, FriendlyByteBuf buf) {
            buf.m_130130_(p.category);
            buf.m_130130_(p.slot);
            // The 64 limit must match the one decode passes.
            buf.m_130072_(p.spellKey, 64);
        }

        public static BindSlotPacket decode(FriendlyByteBuf buf) {
            return new BindSlotPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(64));
        }

        public static void handle(BindSlotPacket p, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player == null) return;
                if (p.category < 0 || p.category >= SpellWheelData.Category.values().length) return;
                if (p.slot < 0 || p.slot >= 8) return;
                VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                if (vars == null) return;
                SpellWheelData.Category cat = SpellWheelData.Category.values()[p.category];
                // setSlot returns the updated binding value, which is stored back and then synced
                // so the client's copy of the variables matches.
                vars.wheel_binds = SpellWheelData.setSlot(vars.wheel_binds, cat, p.slot, p.spellKey);
                vars.syncPlayerVariables(player);
            });
            ctx.setPacketHandled(true);
        }
    }

    public static class PlayAnimationPacket {
        public final int entityId; public final String animation;
        public PlayAnimationPacket(int entityId, String animation) { this.entityId = entityId; this.animation = animation == null ? "" : animation; }
        /**
         * 128 is the longest animation name, and the same limit appears in encode and decode.
         */
        public static void encode(PlayAnimationPacket p, FriendlyByteBuf buf) { buf.m_130130_(p.entityId); buf.m_130072_(p.animation, 128); }
        public static PlayAnimationPacket decode(FriendlyByteBuf buf) { return new PlayAnimationPacket(buf.m_130242_(), buf.m_130136_(128)); }
        // Plays the animation on the client side only.
        public static void handle(PlayAnimationPacket p, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The nested supplier is only invoked on the client distribution, so on a dedicated
            // server the queued work does nothing.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SpellAnimationClient.play(p.entityId, p.animation)));
            ctx.setPacketHandled(true);
        }
    }
}
