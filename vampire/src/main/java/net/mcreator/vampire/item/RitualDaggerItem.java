/*
 * Defines a ritual dagger that collects two essences, level-ten witch blood and a werewolf soul,
 * as byte flags in a RitualDagger compound on the stack. Three Forge event handlers, registered
 * through the class annotation, send server-side main-hand right-clicks into drain. That happens
 * when the player clicks another player at 8 health or less, or sneaks and clicks air or a block
 * to drain themselves. drain checks the source's advancements and witch level, sets each missing
 * flag the source can give, writes the compound back and announces when both flags are bound.
 * hasAllSouls, clearSouls and the white oak stake helpers are static hooks for the ritual that
 * consumes the dagger.
 */
package net.mcreator.vampire.item;

import java.util.List;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "vampire")
public class RitualDaggerItem extends Item {

    /**
     * Flags are bytes where 1 means bound; any other value, including an absent key read as 0,
     * means missing.
     */
    public static final String NBT_ROOT          = "RitualDagger";
    public static final String NBT_WITCH_BLOOD   = "witch_blood";
    public static final String NBT_SOUL_WEREWOLF = "soul_werewolf";

    /**
     * Magic cost quoted to players as 20,000; the tooltip and the ready message spell that number
     * out literally, so they must change along with it.
     */
    public static final double ORIGINAL_SERUM_MAGIC_COST = 20_000.0;

    /**
     * Minimum witch_level for witch blood; the Level 10 wording in the messages is literal as
     * well.
     */
    public static final int REQUIRED_WITCH_LEVEL = 10;

    public static final ResourceLocation WHITE_OAK_STAKE_ID = new ResourceLocation("vampire", "white_oak_stake");

    private static final String ADV_WEREWOLF  = "vampire:lycanthropy";
    private static final String ADV_WITCH     = "vampire:bloodline_knowledge";
    private static final String ADV_SIPHONER  = "vampire:siphoner";

    /**
     * Health at or below which another player can be drained: 8.0 health points is 4 hearts, so a
     * target at 8.0 passes and one at 8.5 is refused.
     */
    private static final float SOUL_HP_THRESHOLD = 8.0f;

    public RitualDaggerItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC));
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        // A stack without the compound yields an empty one, so both flags read as unbound.
        CompoundTag root = stack.m_41784_().m_128469_(NBT_ROOT);
        boolean hasWitch    = root.m_128445_(NBT_WITCH_BLOOD) == 1;
        boolean hasWerewolf = root.m_128445_(NBT_SOUL_WEREWOLF) == 1;

        // With both bound, the tooltip shows only the ritual instructions and returns before the
        // shared checklist below.
        if (hasWitch && hasWerewolf) {
            tooltip.add(Component.m_237113_("§4✦ §cBoth essences are bound. §4✦"));
            tooltip.add(Component.m_237113_(" "));
            tooltip.add(Component.m_237113_("§7  ✔ §dLevel 10 Witch §7blood — bound"));
            tooltip.add(Component.m_237113_("§7  ✔ §aWerewolf §7soul — bound"));
            tooltip.add(Component.m_237113_(" "));
            tooltip.add(Component.m_237113_("§8Right-click a ritual cauldron surrounded"));
            tooltip.add(Component.m_237113_("§8by four lit candles to begin the rite."));
            tooltip.add(Component.m_237113_("§8Requires: §7White Oak Stake§8, §7the bowl§8,"));
            tooltip.add(Component.m_237113_("§7and §d20,000 §7magic§8."));
            return;
        } else if (!hasWitch && !hasWerewolf) {
            tooltip.add(Component.m_237113_("§8No essence has been bound to this dagger."));
            tooltip.add(Component.m_237113_("§7Right-click a player at §c4 hearts §7or below,"));
            tooltip.add(Component.m_237113_("§7or §fsneak + right-click §7to drain yourself."));
            tooltip.add(Component.m_237113_(" "));
            tooltip.add(Component.m_237113_("§8Essences required:"));
        } else {
            tooltip.add(Component.m_237113_("§8Essences bound to this blade:"));
        }

        tooltip.add(Component.m_237113_(hasWitch
                ? "§7  ✔ §dLevel 10 Witch §7blood — §2bound"
                : "§7  ✗ §dLevel 10 Witch §7blood — §8missing"));
        tooltip.add(Component.m_237113_(hasWerewolf
                ? "§7  ✔ §aWerewolf §7soul — §2bound"
                : "§7  ✗ §aWerewolf §7soul — §8missing"));
    }

    @SubscribeEvent
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        // Each handler ignores the client side and the off hand, so drain runs once per click, on
        // the server.
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        // Only player targets are handled; right-clicking mobs with the dagger falls through to
        // normal interaction.
        if (!(event.getTarget() instanceof ServerPlayer victim)) return;

        ItemStack stack = attacker.m_21205_();
        if (!(stack.m_41720_() instanceof RitualDaggerItem)) return;

        // The event is cancelled before the health check, so even a refused attempt stops the
        // normal entity interaction.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        if (victim.m_21223_() > SOUL_HP_THRESHOLD) {
            attacker.m_213846_(Component.m_237113_(
                    "§8The blade finds nothing yet. §7Weaken §c" + victim.m_7755_().getString()
                            + " §7to §c4 hearts §7or below first. ✧"));
            return;
        }

        drain(stack, attacker, victim);
    }

    @SubscribeEvent
    public static void onRightClickSelf(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Draining oneself requires sneaking; plain right-clicks are left alone.
        if (!player.m_6144_()) return;

        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof RitualDaggerItem)) return;

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        // Attacker and source are the same player, which drain detects by identity to pick the
        // self wording.
        drain(stack, player, player);
    }

    /**
     * Covers sneaking right-clicks aimed at a block, so self-draining also works while looking at
     * a block.
     */
    @SubscribeEvent
    public static void onRightClickBlockSelf(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_6144_()) return;

        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof RitualDaggerItem)) return;

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        drain(stack, player, player);
    }

    private static void drain(ItemStack stack, ServerPlayer attacker, ServerPlayer source) {
        boolean self = (attacker == source);

        // Reads the flags from the stack's compound; when the key is absent the compound returned
        // is not attached to the stack, which is why it is put back after changes.
        CompoundTag root = stack.m_41784_().m_128469_(NBT_ROOT);
        boolean hasWitch    = root.m_128445_(NBT_WITCH_BLOOD) == 1;
        boolean hasWerewolf = root.m_128445_(NBT_SOUL_WEREWOLF) == 1;

        boolean sourceIsWitch10  = isLevelTenWitch(source);
        boolean sourceIsWerewolf = hasAdv(source, ADV_WEREWOLF);

        // A source must be a level-ten witch, a werewolf, or both; otherwise nothing is written.
        if (!sourceIsWitch10 && !sourceIsWerewolf) {
            attacker.m_213846_(Component.m_237113_(self
                    ? "§8You carry nothing the blade wants. §7You need level 10 witch blood or a werewolf soul. ✧"
                    : "§8This soul carries nothing of ritual value. §7The blade rejects them. ✧"));
            return;
        }

        boolean stored = false;
        String name = source.m_7755_().getString();

        // Each essence is stored only when the source has it and the dagger lacks it; a source
        // that qualifies as both can fill both flags in one call.
        if (sourceIsWitch10 && !hasWitch) {
            root.m_128344_(NBT_WITCH_BLOOD, (byte) 1);
            stored = true;
            attacker.m_213846_(Component.m_237113_(self
                    ? "§d✦ §7You draw your own ascendant blood into the blade. §8[Level 10 Witch blood — bound] ✧"
                    : "§d✦ §7" + name + "'s ascendant witch blood is drawn into the blade. §8[Level 10 Witch blood — bound] ✧"));
            // A drained player other than the attacker gets their own notice; nothing else about
            // the source is changed here.
            if (!self) {
                source.m_213846_(Component.m_237113_(
                        "§8The blade drinks deep... §dpart of your power is taken. ✧"));
            }
        }

        if (sourceIsWerewolf && !hasWerewolf) {
            root.m_128344_(NBT_SOUL_WEREWOLF, (byte) 1);
            stored = true;
            attacker.m_213846_(Component.m_237113_(self
                    ? "§a✦ §7You tear the wolf-soul from yourself. §8[Werewolf soul — bound] ✧"
                    : "§a✦ §7The werewolf's essence is drawn into the blade. §8[Werewolf soul — bound] ✧"));
            if (!self) {
                source.m_213846_(Component.m_237113_(
                        "§8Something is taken from you... §7a fragment of your wolf-soul is gone. ✧"));
            }
        }

        // Nothing new was bound, so the stack is left untouched.
        if (!stored) {
            attacker.m_213846_(Component.m_237113_(
                    "§8The dagger already holds everything this "
                            + (self ? "you" : "soul") + " can give. §7Find a different source. ✧"));
            return;
        }

        // Puts the compound back under NBT_ROOT, which attaches it to the stack on the first
        // binding.
        stack.m_41784_().m_128365_(NBT_ROOT, root);

        // Checked after writing, so the ready message appears on the call that binds the second
        // essence.
        if (hasAllSouls(stack)) {
            attacker.m_213846_(Component.m_237113_("§4§l✦ THE DAGGER IS READY ✦"));
            attacker.m_213846_(Component.m_237113_(
                    "§7Level 10 witch blood and a werewolf soul are bound to the blade."));
            attacker.m_213846_(Component.m_237113_(
                    "§8Bring it to a ritual cauldron (4 lit candles) with a §7White Oak Stake§8, §7the bowl §8and §d20,000 §8magic. ✧"));
        }
    }

    public static boolean hasAllSouls(ItemStack stack) {
        // Any other item counts as not ready.
        if (!(stack.m_41720_() instanceof RitualDaggerItem)) return false;
        CompoundTag root = stack.m_41784_().m_128469_(NBT_ROOT);
        return root.m_128445_(NBT_WITCH_BLOOD)   == 1
                && root.m_128445_(NBT_SOUL_WEREWOLF) == 1;
    }

    public static void clearSouls(ItemStack stack) {
        if (!(stack.m_41720_() instanceof RitualDaggerItem)) return;
        // Replaces the compound with both flags set to 0 rather than removing it.
        CompoundTag fresh = new CompoundTag();
        fresh.m_128344_(NBT_WITCH_BLOOD,   (byte) 0);
        fresh.m_128344_(NBT_SOUL_WEREWOLF, (byte) 0);
        stack.m_41784_().m_128365_(NBT_ROOT, fresh);
    }

    public static boolean hasWhiteOakStake(ServerPlayer player) {
        Item stake = ForgeRegistries.ITEMS.getValue(WHITE_OAK_STAKE_ID);
        // If no item is registered under the stake id, the player is treated as having none.
        if (stake == null) return false;
        // Scans every slot of the player's inventory container in index order.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack invStack = player.m_150109_().m_8020_(i);
            if (!invStack.m_41619_() && invStack.m_150930_(stake)) return true;
        }
        return false;
    }

    public static boolean consumeWhiteOakStake(ServerPlayer player) {
        Item stake = ForgeRegistries.ITEMS.getValue(WHITE_OAK_STAKE_ID);
        if (stake == null) return false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack invStack = player.m_150109_().m_8020_(i);
            if (!invStack.m_41619_() && invStack.m_150930_(stake)) {
                // Only the first matching stack in slot order loses one item; the return value
                // says whether a stake was found, so this works without a prior hasWhiteOakStake
                // check.
                invStack.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    private static boolean isLevelTenWitch(ServerPlayer player) {
        // Either advancement qualifies, but the witch level must also reach 10; the advancement
        // check runs first and skips the capability lookup when both advancements are missing.
        if (!hasAdv(player, ADV_WITCH) && !hasAdv(player, ADV_SIPHONER)) return false;
        VampireModVariables.PlayerVariables vars =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A player without the variables capability fails; witch_level is cast to int before the
        // comparison, dropping any fractional part.
        return vars != null && (int) vars.witch_level >= REQUIRED_WITCH_LEVEL;
    }

    private static boolean hasAdv(ServerPlayer player, String id) {
        // The id is parsed as namespace:path and looked up in the server's advancement list; an
        // advancement that is not loaded counts as not earned.
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(id));
        if (adv == null) return false;
        // Earned means the player's progress on that advancement is complete.
        return player.m_8960_()
                .m_135996_(adv).m_8193_();
    }
}
