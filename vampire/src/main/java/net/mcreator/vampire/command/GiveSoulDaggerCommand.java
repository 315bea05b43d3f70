/*
 * Registers a command tree whose two branches both end in giveDagger, which picks a recipient,
 * builds one ritual dagger stack with two byte flags under its RitualDagger tag, and gives it to
 * that player. If no target is passed, the recipient falls back to the command source's own
 * player. If the inventory add fails, the stack is dropped instead. Every failure path reports an
 * error to the source and returns 0; success returns 1.
 */
package net.mcreator.vampire.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import javax.annotation.Nullable;

/**
 * Registers a command that gives one fully-charged ritual dagger:
 *
 *   /vampiremod givedagger [target]
 *
 * The dagger is given with witch_blood and soul_werewolf already set
 * in its RitualDagger NBT.
 *
 * Usage:
 *   /vampiremod givedagger          → gives to the executing player
 *   /vampiremod givedagger <player> → gives to the named online player
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class GiveSoulDaggerCommand {

    /**
     * Looked up on each run, so the item only has to be registered by the time the command
     * executes.
     */
    private static final ResourceLocation DAGGER_ID =
            new ResourceLocation("vampire", "ritual_dagger");

    /**
     * Static handler, picked up through the class's EventBusSubscriber annotation; it runs when
     * the dispatcher is handed out for command registration.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The bare branch passes null as the target, and giveDagger reads that as "use the
        // executor". The argument branch resolves the player before calling giveDagger.
        dispatcher.register(
                Commands.m_82127_("vampiremod")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("givedagger")
                                // No argument — give to self
                                .executes(ctx -> giveDagger(ctx, null))
                                // Optional player argument
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx ->
                                                giveDagger(ctx, EntityArgument.m_91474_(ctx, "player")))
                                )
                        )
        );
    }

    /**
     * Returns 1 when the dagger was given or dropped and 0 on any reported failure.
     */
    private static int giveDagger(
            CommandContext<CommandSourceStack> ctx,
            @Nullable ServerPlayer target
    ) {
        // Only failures inside this method are caught. Errors from resolving the player argument
        // happen in the lambda before the call and are not caught here.
        try {
            ServerPlayer recipient = target;

            // Fall back to executing player if no explicit target was supplied
            if (recipient == null) {
                // Any source whose entity is not a ServerPlayer, such as the console, has no
                // fallback recipient and ends with an error.
                if (ctx.getSource().m_81373_() instanceof ServerPlayer sp) {
                    recipient = sp;
                } else {
                    ctx.getSource().m_81352_(
                            Component.m_237113_("[VampireMod] Must specify a player when run from console.")
                    );
                    return 0;
                }
            }

            Item daggerItem = ForgeRegistries.ITEMS.getValue(DAGGER_ID);
            // Both results are rejected, so an id that doesn't resolve to the dagger fails whether
            // the registry returns null or that default item.
            if (daggerItem == null || daggerItem == Items.f_41852_) {
                ctx.getSource().m_81352_(
                        Component.m_237113_("[VampireMod] Could not find item vampire:ritual_dagger. Make sure it is registered.")
                );
                return 0;
            }

            ItemStack dagger = new ItemStack(daggerItem, 1);

            // Write both requirements into NBT under RitualDagger
            CompoundTag root = new CompoundTag();
            // Both flags are set to 1, so the stack is created already meeting both requirements.
            root.m_128344_("witch_blood",   (byte) 1);
            root.m_128344_("soul_werewolf", (byte) 1);
            dagger.m_41784_().m_128365_("RitualDagger", root);

            // Add to inventory; if that fails, drop it at the player's feet
            ServerPlayer finalRecipient = recipient;
            if (!recipient.m_36356_(dagger)) {
                recipient.m_36176_(dagger, false);
                ctx.getSource().m_288197_(
                        () -> Component.m_237113_(
                                "[VampireMod] Inventory full — dropped charged dagger at "
                                        + finalRecipient.m_7755_().getString() + "'s feet."),
                        true
                );
            } else {
                ctx.getSource().m_288197_(
                        () -> Component.m_237113_(
                                "[VampireMod] Gave fully-charged dagger to "
                                        + finalRecipient.m_7755_().getString() + "."),
                        true
                );
                // These two chat lines go only to a recipient whose inventory took the dagger; a
                // dropped dagger gets just the source message.
                recipient.m_213846_(Component.m_237113_(
                        "\u00A74\u2726 \u00A77A ritual dagger \u2014 witch blood and werewolf soul bound \u2014 has been given to you."));
                recipient.m_213846_(Component.m_237113_(
                        "\u00A78Right-click a ritual cauldron (4 lit candles) with a \u00A77White Oak Stake\u00A78, \u00A77a bowl\u00A78, \u00A77witch level 3 \u00A78and \u00A7720,000 magic\u00A78. \u2727"));
            }

            return 1;

        } catch (Exception e) {
            ctx.getSource().m_81352_(
                    Component.m_237113_("[VampireMod] Error giving dagger: " + e.getMessage())
            );
            return 0;
        }
    }
}
