/*
 * Registers a /collectvenom command that turns an empty glass bottle into a werewolf venom bottle
 * marked with the player as owner. collect checks, in order, werewolf status, a per-player
 * cooldown kept in persistent data, and the bottle, then gives the item and records the time. Each
 * failed check messages the player and returns 0; success returns 1.
 */
package net.mcreator.vampire.procedures;

import com.mojang.brigadier.CommandDispatcher;

import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.item.WerewolfVenomBottleItem;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "vampire")
public class CollectVenomCommand {

    private static final ResourceLocation LYCANTHROPY  = new ResourceLocation("vampire", "lycanthropy");
    private static final ResourceLocation WEREWOLF_ADV = new ResourceLocation("vampire", "werewolf");
    private static final String NBT_LAST_COLLECT = "vampire:lastVenomCollect";
    /**
     * 6000 game ticks; at 20 ticks per second that is a 300-second wait between collections.
     */
    private static final long COOLDOWN_TICKS = 6000;

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("collectvenom")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_81375_();
                return collect(player);
            }));
    }

    /**
     * Passes on either advancement, or else on an active effect registered under the lycanthropy
     * id; if no such effect is registered, the last check is false.
     */
    private static boolean isWerewolf(ServerPlayer player) {
        if (WerewolfVenomSystem.hasAdvancement(player, LYCANTHROPY)) return true;
        if (WerewolfVenomSystem.hasAdvancement(player, WEREWOLF_ADV)) return true;
        MobEffect lyc = ForgeRegistries.MOB_EFFECTS.getValue(LYCANTHROPY);
        return lyc != null && player.m_21023_(lyc);
    }

    private static int collect(ServerPlayer player) {
        if (!isWerewolf(player)) {
            player.m_213846_(Component.m_237113_("§cOnly werewolves can produce venom."));
            return 0;
        }

        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        long last = data.m_128454_(NBT_LAST_COLLECT);
        // The key check matters because a missing key reads as 0, which would otherwise block
        // first use until world time passes 6000. Example: 1000 ticks since last use gives (6000 -
        // 1000) / 20 = 250 seconds left, rounded down by integer division.
        if (data.m_128441_(NBT_LAST_COLLECT) && (now - last) < COOLDOWN_TICKS) {
            long secs = (COOLDOWN_TICKS - (now - last)) / 20;
            player.m_213846_(Component.m_237113_("§cYour glands are still recovering. Try again in " + secs + "s."));
            return 0;
        }

        // Creative players need no bottle
        boolean creative = player.m_150110_().f_35937_;
        if (!creative) {
            // A negative slot means no glass bottle was found; only one bottle is taken from the
            // stack in that slot.
            int slot = player.m_150109_().m_36030_(new ItemStack(Items.f_42590_));
            if (slot < 0) {
                player.m_213846_(Component.m_237113_("§cYou need an empty glass bottle."));
                return 0;
            }
            player.m_150109_().m_8020_(slot).m_41774_(1);
        }

        ItemStack venom = new ItemStack((ItemLike) VampireModItems.WEREWOLF_VENOM_BOTTLE.get());
        WerewolfVenomBottleItem.setOwner(venom, player);
        // When the inventory has no room, the venom is dropped at the player instead of being
        // lost.
        if (!player.m_150109_().m_36054_(venom))
            player.m_36176_(venom, false);

        // The time is stored only after a successful collection, so failed attempts never start
        // the cooldown.
        data.m_128356_(NBT_LAST_COLLECT, now);
        player.m_213846_(Component.m_237113_("§5✦ You draw your own venom into a bottle."));
        return 1;
    }
}
