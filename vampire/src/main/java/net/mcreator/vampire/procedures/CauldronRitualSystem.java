/*
 * Handles server-side right-clicks made with a whitelisted item on one of four cauldron block
 * types. onRightClickBlock filters the event and cancels it, then uses findRitualCircleCentre to
 * check that a ritual circle block sits beside the cauldron with lit candles on its other three
 * arms. It then plays the animation and hands off to tryRitual, which branches on the held item.
 * Each branch reads and writes per-player state through the capability and advancement helpers,
 * consumes items, spawns effects and finally calls extinguish. Effects that locate the circle must
 * run before extinguish, because unlighting the candles makes the circle search fail.
 */
package net.mcreator.vampire.procedures;

import net.mcreator.vampire.block.RitualCircleBlock;
import net.mcreator.vampire.eventhandlers.RitualAnimation;
import net.mcreator.vampire.item.RitualDaggerItem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "vampire")
public class CauldronRitualSystem {

    // CONFIG
    private static final double ORIGINAL_BLOOD_MAGIC_COST = 20000.0;
    /**
     * Minimum witch level for the dagger ritual. handleDaggerRitual compares with <, so level 3
     * itself passes.
     */
    private static final int    ORIGINAL_BLOOD_WITCH_LEVEL = 3;
    /**
     * The dagger ritual needs one of this item somewhere in the inventory and removes it on
     * success. The refusal message calls it a bowl.
     */
    private static final Item   ORIGINAL_BLOOD_BOWL = Items.f_42399_;
    /**
     * Magic drained by either ring ritual. Both handlers refuse only when the bar is below this
     * value, so a bar of exactly 2000 passes and ends at 0.
     */
    private static final double RING_MAGIC_COST = 2000.0;

    // ITEM IDS
    private static final ResourceLocation RITUAL_DAGGER_ITEM = new ResourceLocation("vampire", "ritual_dagger");
    /**
     * These ids are looked up in ForgeRegistries when a ritual runs. The handlers that create a
     * result abort if the lookup yields null or Items.f_41852_.
     */
    private static final ResourceLocation ORIGINAL_BLOOD_ITEM = new ResourceLocation("vampire", "original_blood");
    private static final ResourceLocation DAYLIGHT_RING_ITEM = new ResourceLocation("vampire", "daylight_ring");
    private static final ResourceLocation MOONLIGHT_RING_ITEM = new ResourceLocation("vampire", "moonlight_ring");
    /**
     * The held-item whitelist and the dispatch in tryRitual both compare against this id and the
     * dagger id, so the two stay in step through these constants.
     */
    private static final ResourceLocation MOON_STONE_ITEM = new ResourceLocation("vampire", "moon_stone");

    //RIGHTCLICKEVENT
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // This level check and the ServerPlayer match below must both pass before the ServerLevel
        // cast that follows.
        if (event.getLevel().m_5776_()) return;
        // Off-hand events are ignored, so only the main-hand item, read below via m_21205_, can
        // start a ritual.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        BlockPos pos = event.getPos();

        // The clicked block must be one of four block types. Any other block leaves the event
        // untouched.
        BlockState clicked = level.m_8055_(pos);
        if (!clicked.m_60713_(Blocks.f_50256_) && !clicked.m_60713_(Blocks.f_152476_) &&
                !clicked.m_60713_(Blocks.f_152477_) && !clicked.m_60713_(Blocks.f_152478_)) return;

        // Empty stacks and items outside the whitelist return before cancellation, so the click
        // keeps its normal handling.
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) return;
        if (!isRitualItem(held)) return;

        // From here on the event is cancelled with SUCCESS even if the structure check fails. A
        // whitelisted item therefore never gets the block's normal use on these blocks.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // An incomplete structure costs only a chat message: nothing is consumed and no animation
        // plays.
        if (!isStructureValid(level, pos)) {
            player.m_213846_(Component.m_237113_("§8The cauldron is cold. §7Place it beside a ritual circle block, with a lit candle on each of the circle's other 3 sides. ✧"));
            return;
        }

        // The animation starts before tryRitual decides anything, so it also plays when the ritual
        // then refuses for lack of magic, items or advancements.
        RitualAnimation.play(player);
        tryRitual(player, level, pos, held);
    }

    /**
     * Four horizontal unit steps at the same height, in +z, -z, +x, -x order. They serve both as
     * the cauldron-to-centre step and as the centre-to-candle steps. Their order decides which
     * circle wins when several qualify.
     */
    private static final BlockPos[] ARM_OFFSETS = {
            new BlockPos( 0, 0,  1),
            new BlockPos( 0, 0, -1),
            new BlockPos( 1, 0,  0),
            new BlockPos(-1, 0,  0),
    };

    // STRUCTURE VALIDATOR
    private static boolean isStructureValid(ServerLevel level, BlockPos cauldron) {
        // The structure is valid exactly when a centre is found. The centre is not passed along;
        // ritualFx and extinguish each search for it again.
        return findRitualCircleCentre(level, cauldron) != null;
    }

    /**
     * Tries each neighbour of the cauldron as the circle centre. It returns the first one that
     * holds a ritual circle block and whose other three neighbours are lit candles, or null if
     * none qualifies. Example: a cauldron at (10, 64, 10) with the circle at (10, 64, 11) needs
     * lit candles at (10, 64, 12), (11, 64, 11) and (9, 64, 11).
     */
    private static BlockPos findRitualCircleCentre(ServerLevel level, BlockPos cauldron) {
        for (BlockPos off : ARM_OFFSETS) {
            BlockPos centre = cauldron.m_121955_(off);
            if (!isRitualCircleBlock(level.m_8055_(centre))) continue;
            boolean allCandlesLit = true;
            for (BlockPos candleOff : ARM_OFFSETS) {
                // Skips the arm that points back to the cauldron. extinguish derives the same arm
                // by subtracting the centre from the cauldron position.
                if (candleOff.equals(off.m_142393_(-1))) continue;
                if (!isLitCandle(level.m_8055_(centre.m_121955_(candleOff)))) {
                    allCandlesLit = false;
                    break;
                }
            }
            // A missing or unlit candle rejects only this candidate; the loop moves on to the next
            // neighbour of the cauldron.
            if (allCandlesLit) return centre;
        }
        return null;
    }

    private static boolean isRitualCircleBlock(BlockState state) {
        // Matches by block class, so any block extending RitualCircleBlock counts.
        return state.m_60734_() instanceof RitualCircleBlock;
    }

    private static boolean isLitCandle(BlockState s) {
        if (!(s.m_60734_() instanceof CandleBlock)) return false;
        // A candle whose state fails either call on CandleBlock.f_152791_ counts as unlit. Such a
        // candle blocks the structure, and extinguish leaves it alone.
        return s.m_61138_(CandleBlock.f_152791_) && s.m_61143_(CandleBlock.f_152791_);
    }

    // ITEM WHITELIST
    private static boolean isRitualItem(ItemStack s) {
        // Four vanilla items are matched by item and the two mod items by registry id. A null id
        // fails only the id comparisons.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return s.m_150930_(Items.f_42585_) ||
                s.m_150930_(Items.f_42592_) ||
                s.m_150930_(Items.f_42591_) ||
                s.m_150930_(Items.f_42534_) ||
                (id != null && id.equals(RITUAL_DAGGER_ITEM)) ||
                (id != null && id.equals(MOON_STONE_ITEM));
    }

    // MAIN RITUAL
    private static void tryRitual(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack held) {
        // Resolved once for the two id-based branches below. The vanilla-item branches match by
        // item and are checked first.
        ResourceLocation heldId = ForgeRegistries.ITEMS.getKey(held.m_41720_());

        // WITCH ASCENSION
        if (held.m_150930_(Items.f_42585_)) {
            // Ascension requires the bloodline_knowledge advancement. The siphoner branch revokes
            // that advancement, so a siphoner is refused here until it is held again.
            if (!hasAdv(player, "vampire:bloodline_knowledge")) {
                player.m_213846_(Component.m_237113_("§8The cauldron does not recognise you. §7You must first become a witch. ✧"));
                return;
            }
            int cur = getWitchLevel(player);
            // Level 5 is the cap. A player at level 4 ascends to 5; a player at level 5 is refused
            // and keeps the item.
            if (cur >= 5) {
                player.m_213846_(Component.m_237113_("§8Your power is already at its peak. The cauldron has nothing more to offer. ✧"));
                return;
            }
            // ritualFx runs before extinguish because it searches for the circle, and that search
            // needs the candles still lit.
            ritualFx(level, pos);
            setWitchLevel(player, cur + 1);
            extinguish(level, pos);
            consume(player, held);
            player.m_213846_(Component.m_237113_("§6✦ Ascension ✦"));
            player.m_213846_(Component.m_237113_("§7Your magic deepens — §6witch level is now §e" + (cur + 1) + "§7. ✧"));
            return;
        }

        // NATURE'S CHOICE
        if (held.m_150930_(Items.f_42592_)) {
            // A player who already has natures_reject is refused before any effect or cost. Anyone
            // else loses the item on every outcome below.
            if (hasAdv(player, "vampire:natures_reject")) {
                player.m_213846_(Component.m_237113_("§8Nature already rejected you. ✧"));
                return;
            }
            // These particles and this sound play on every attempt, before the roll decides the
            // outcome.
            Vec3 c = Vec3.m_82512_(pos);
            level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 20, 0.5, 0.3, 0.5, 0.06);
            level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 1.0F, 1.0F);
            // A roll below 0.005 grants natures_reject. A roll from 0.005 up to 0.205 grants
            // doppleganger, but only if it is not already held. Every other roll fails, including
            // that middle band for a player who already has doppleganger; for example, such a
            // player rolling 0.1 falls through to the failure branch.
            float roll = player.m_217043_().m_188501_();
            if (roll < 0.005F) {
                ritualFx(level, pos);
                grantAdv(player, "vampire:natures_reject");
                extinguish(level, pos);
                consume(player, held);
                player.m_213846_(Component.m_237113_("§2✦ Rejected ✦"));
                player.m_213846_(Component.m_237113_("§8Nature herself turns from you — §2you are an aberration."));
                player.m_213846_(Component.m_237113_("§7No single nature can contain you. The path to tribrid is open."));
            } else if (roll < 0.205F && !hasAdv(player, "vampire:doppleganger")) {
                ritualFx(level, pos);
                grantAdv(player, "vampire:doppleganger");
                extinguish(level, pos);
                consume(player, held);
                player.m_213846_(Component.m_237113_("§b✦ Something Borrowed ✦"));
                player.m_213846_(Component.m_237113_("§7The cauldron does not reject you — §bit mirrors you. A Doppleganger's soul awakens."));
                player.m_213846_(Component.m_237113_("§8Your magic capacity is greater and restores faster."));
            } else {
                // Failure still unlights the candles and consumes the item, so another attempt
                // needs the candles relit and a new item.
                failFx(level, pos);
                extinguish(level, pos);
                consume(player, held);
                player.m_213846_(Component.m_237113_("§8The cauldron churns... §7and falls still. ✧"));
            }
            return;
        }

        // SIPHONER'S PACT
        if (held.m_150930_(Items.f_42591_)) {
            // The pact is granted only once. A player who already has siphoner is refused at no
            // cost.
            if (hasAdv(player, "vampire:siphoner")) {
                player.m_213846_(Component.m_237113_("§8The siphoner's gift is already yours. ✧"));
                return;
            }
            // Read before revoking so the message below can tell whether a bloodline was burned.
            // The witch level is reset to 0 in either case.
            boolean hadBloodline = hasAdv(player, "vampire:bloodline_knowledge");
            if (hadBloodline) revokeAdv(player, "vampire:bloodline_knowledge");
            setWitchLevel(player, 0);
            ritualFx(level, pos);
            grantAdv(player, "vampire:siphoner");
            extinguish(level, pos);
            consume(player, held);
            player.m_213846_(Component.m_237113_("§4✦ The Siphoner's Pact ✦"));
            if (hadBloodline) {
                player.m_213846_(Component.m_237113_("§7Your bloodline knowledge §4burns away§7 as the pact is sealed. ✧"));
                player.m_213846_(Component.m_237113_("§8You will never generate magic naturally — §4but no one can stop you taking it."));
            } else {
                player.m_213846_(Component.m_237113_("§7You have no lineage to burn — §4the pact takes root in the void. ✧"));
            }
            player.m_213846_(Component.m_237113_("§8Hold §c`§8 to siphon magic. Type §7disperse§8 to expel excess."));
            return;
        }

        // DAYLIGHT RING RECIPE
        if (held.m_150930_(Items.f_42534_)) {
            // The ring and dagger handlers run their own checks and effects. Each one consumes
            // nothing until all of its checks pass.
            handleDaylightRingRitual(player, level, pos, held);
            return;
        }

        // MOONLIGHT RING RECIPE
        if (heldId != null && heldId.equals(MOON_STONE_ITEM)) {
            handleMoonlightRingRitual(player, level, pos, held);
            return;
        }

        // ORIGINAL BLOOD RECIPE
        if (heldId != null && heldId.equals(RITUAL_DAGGER_ITEM)) {
            handleDaggerRitual(player, level, pos, held);
            return;
        }

        player.m_213846_(Component.m_237113_("§8The cauldron hums... §7but does not recognise what you offer. ✧"));
    }

    // RING RITUAL
    private static void handleDaylightRingRitual(ServerPlayer player,
                                                 ServerLevel level, BlockPos pos, ItemStack held) {

        // Checks run in this order: magic, then each required inventory item, then the result-item
        // lookup. Each check returns before anything is drained or consumed, so a refusal leaves
        // the player unchanged.
        double magicBar = getMagicBar(player);
        if (magicBar < RING_MAGIC_COST) {
            player.m_213846_(Component.m_237113_("§8The cauldron is hungry for more."));
            player.m_213846_(Component.m_237113_("§7You need §62,000 magic §7to forge this ring. §8(you have " + (int) magicBar + ") ✧"));
            return;
        }
        // The two required inventory items are checked separately but share one message that names
        // both.
        if (!playerHasItem(player, Items.f_42416_, 1)) {
            player.m_213846_(Component.m_237113_("§8The binding is incomplete."));
            player.m_213846_(Component.m_237113_("§7The ritual requires §6lapis lazuli §7(held), §6iron ingot§7, and §6blaze powder§7. ✧"));
            return;
        }
        if (!playerHasItem(player, Items.f_42593_, 1)) {
            player.m_213846_(Component.m_237113_("§8The binding is incomplete."));
            player.m_213846_(Component.m_237113_("§7The ritual requires §6lapis lazuli §7(held), §6iron ingot§7, and §6blaze powder§7. ✧"));
            return;
        }

        Item daylightRingItem = ForgeRegistries.ITEMS.getValue(DAYLIGHT_RING_ITEM);
        if (daylightRingItem == null || daylightRingItem == Items.f_41852_) {
            player.m_213846_(Component.m_237113_("§c[VampireMod] ERROR: Could not find item vampire:daylight_ring. Make sure the item is registered."));
            return;
        }

        // Magic is drained even in creative mode, while consume and consumeFromInventory skip
        // removal when m_7500_ is true. consumeFromInventory takes one of each item from the first
        // matching slot it reaches.
        drainMagicBar(player, RING_MAGIC_COST);
        consume(player, held);
        consumeFromInventory(player, Items.f_42416_, 1);
        consumeFromInventory(player, Items.f_42593_, 1);

        ItemStack result = new ItemStack(daylightRingItem, 1);
        // If the first call does not place the ring in the inventory, the same stack is passed to
        // m_36176_ as a fallback.
        if (!player.m_36356_(result)) player.m_36176_(result, false);

        // daylightRingFx does not search for the circle, so its position relative to extinguish
        // does not matter. extinguish itself still needs the candles lit to find the centre.
        daylightRingFx(level, pos);
        extinguish(level, pos);

        player.m_213846_(Component.m_237113_("§e✦ Bound by Light ✦"));
        player.m_213846_(Component.m_237113_("§7Sun and fire, iron and will — §ethe daylight ring is forged."));
        player.m_213846_(Component.m_237113_("§8Wear it, and the sun shall not claim you. ✧"));
    }

    /**
     * Cosmetic only: four particle bursts stacked at heights from 0.5 to 2.0 above the cauldron
     * point, plus two sounds. It changes no state.
     */
    private static void daylightRingFx(ServerLevel level, BlockPos pos) {
        Vec3 c = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 60, 1.2, 0.5, 1.2, 0.12);
        level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 0.6, 0.4, 0.6, 0.06);
        level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 20, 0.4, 0.3, 0.4, 0.04);
        level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.05);
        level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5F, 1.2F);
        level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    /**
     * Same flow as the daylight ring ritual, with the moon stone held and a different second
     * inventory item. It uses the same order of checks before any change.
     */
    private static void handleMoonlightRingRitual(ServerPlayer player,
                                                  ServerLevel level, BlockPos pos, ItemStack held) {

        double magicBar = getMagicBar(player);
        if (magicBar < RING_MAGIC_COST) {
            player.m_213846_(Component.m_237113_("§8The cauldron is hungry for more."));
            player.m_213846_(Component.m_237113_("§7You need §62,000 magic §7to forge this ring. §8(you have " + (int) magicBar + ") ✧"));
            return;
        }
        if (!playerHasItem(player, Items.f_42416_, 1)) {
            player.m_213846_(Component.m_237113_("§8The binding is incomplete."));
            player.m_213846_(Component.m_237113_("§7The ritual requires §bmoon stone §7(held), §biron ingot§7, and §bquartz§7. ✧"));
            return;
        }
        if (!playerHasItem(player, Items.f_42692_, 1)) {
            player.m_213846_(Component.m_237113_("§8The binding is incomplete."));
            player.m_213846_(Component.m_237113_("§7The ritual requires §bmoon stone §7(held), §biron ingot§7, and §bquartz§7. ✧"));
            return;
        }

        Item moonlightRingItem = ForgeRegistries.ITEMS.getValue(MOONLIGHT_RING_ITEM);
        if (moonlightRingItem == null || moonlightRingItem == Items.f_41852_) {
            player.m_213846_(Component.m_237113_("§c[VampireMod] ERROR: Could not find item vampire:moonlight_ring. Make sure the item is registered."));
            return;
        }

        // The held moon stone is consumed through consume and the other two items through
        // consumeFromInventory. In creative mode both skip removal, but the magic is still
        // drained.
        drainMagicBar(player, RING_MAGIC_COST);
        consume(player, held);
        consumeFromInventory(player, Items.f_42416_, 1);
        consumeFromInventory(player, Items.f_42692_, 1);

        ItemStack result = new ItemStack(moonlightRingItem, 1);
        if (!player.m_36356_(result)) player.m_36176_(result, false);

        moonlightRingFx(level, pos);
        extinguish(level, pos);

        player.m_213846_(Component.m_237113_("§b✦ Touched by the Moon ✦"));
        player.m_213846_(Component.m_237113_("§7Stone of the moon, iron and quartz — §bthe moonlight ring stirs with cold power."));
        player.m_213846_(Component.m_237113_("§8Wear it, and the moon's blessing shall follow you. ✧"));
    }

    /**
     * Cosmetic only. It does not look up the circle, so it could run before or after extinguish.
     */
    private static void moonlightRingFx(ServerLevel level, BlockPos pos) {
        Vec3 c = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 50, 0.8, 0.6, 0.8, 0.05);
        level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.6, 0.4, 0.6, 0.04);
        level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 20, 0.5, 0.5, 0.5, 0.03);
        level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 25, 0.4, 0.3, 0.4, 0.05);
        level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5F, 0.5F);
        // This sound is read through get() at call time, unlike the plain sound constants used
        // elsewhere in this class.
        level.m_5594_(null, pos, SoundEvents.f_11689_.get(), SoundSource.BLOCKS, 0.6F, 1.4F);
    }

    //DAGGER RECIPE
    private static void handleDaggerRitual(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack dagger) {
        // Six gates run in order: witch level, magic, dagger souls, white oak stake, the bowl item
        // and the result lookup. The first failure sends its message and returns with nothing
        // spent.
        int witchLevel = getWitchLevel(player);
        if (witchLevel < ORIGINAL_BLOOD_WITCH_LEVEL) {
            player.m_213846_(Component.m_237113_("§8Your craft is not strong enough."));
            player.m_213846_(Component.m_237113_("§7This ritual demands §6witch level 3 §7or higher. §8(you are level " + witchLevel + ") ✧"));
            return;
        }

        double magicBar = getMagicBar(player);
        if (magicBar < ORIGINAL_BLOOD_MAGIC_COST) {
            player.m_213846_(Component.m_237113_("§8The cauldron hungers for more."));
            player.m_213846_(Component.m_237113_("§7You need §620,000 magic §7to sustain this rite. §8(you have " + (int) magicBar + ") ✧"));
            return;
        }

        // Whether the dagger is ready is decided by RitualDaggerItem from the dagger stack; this
        // method only reads the answer.
        if (!RitualDaggerItem.hasAllSouls(dagger)) {
            player.m_213846_(Component.m_237113_("§8The dagger is not ready. §7It must hold the blood of a §dlevel 10 witch §7and the soul of a §awerewolf§7."));
            player.m_213846_(Component.m_237113_("§8Check the dagger's tooltip to see which essence is still missing. ✧"));
            return;
        }

        if (!RitualDaggerItem.hasWhiteOakStake(player)) {
            player.m_213846_(Component.m_237113_("§8The immortality has nothing to bind to."));
            player.m_213846_(Component.m_237113_("§7You need a §fWhite Oak Stake §7— the essence of the white oak seals the rite. ✧"));
            return;
        }

        if (!playerHasItem(player, ORIGINAL_BLOOD_BOWL, 1)) {
            player.m_213846_(Component.m_237113_("§8There is nothing to hold the blood."));
            player.m_213846_(Component.m_237113_("§7You need a §fbowl §7in your inventory to catch the result. ✧"));
            return;
        }

        Item originalBloodItem = ForgeRegistries.ITEMS.getValue(ORIGINAL_BLOOD_ITEM);
        if (originalBloodItem == null || originalBloodItem == Items.f_41852_) {
            player.m_213846_(Component.m_237113_("§c[VampireMod] ERROR: Could not find item vampire:original_blood. Make sure the item is registered."));
            return;
        }

        // Magic is drained even in creative mode. The dagger, stake and bowl are each spared there
        // through the m_7500_ checks.
        drainMagicBar(player, ORIGINAL_BLOOD_MAGIC_COST);
        consume(player, dagger);
        // consumeWhiteOakStake lives in RitualDaggerItem, so the creative check is done here
        // rather than through consume.
        if (!player.m_7500_()) RitualDaggerItem.consumeWhiteOakStake(player);
        consumeFromInventory(player, ORIGINAL_BLOOD_BOWL, 1);

        ItemStack result = new ItemStack(originalBloodItem, 1);
        if (!player.m_36356_(result)) player.m_36176_(result, false);

        // ritualFx must still find the circle, so both effect calls come before extinguish.
        ritualFx(level, pos);
        originalBloodFx(level, pos);
        extinguish(level, pos);

        player.m_213846_(Component.m_237113_("§4§l✦ IT IS DONE ✦"));
        player.m_213846_(Component.m_237113_("§7Witch blood. Wolf soul. The white oak's essence. §4The original blood is yours."));
        player.m_213846_(Component.m_237113_("§8Drink it. Become what was always meant to be. ✧"));
    }

    /**
     * Cosmetic only: six particle layers at heights from 0.5 to 2.5 above the cauldron and three
     * low-pitched sounds. It changes no state.
     */
    private static void originalBloodFx(ServerLevel level, BlockPos pos) {
        Vec3 c = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.8, 0.6, 0.8, 0.02);
        level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 50, 0.6, 0.5, 0.6, 0.06);
        level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 30, 0.5, 0.8, 0.5, 0.04);
        level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 40, 0.4, 0.4, 0.4, 0.05);
        level.m_8767_(ParticleTypes.f_123783_, c.f_82479_, c.f_82480_ + 2.5, c.f_82481_, 60, 1.2, 0.3, 1.2, 0.03);
        level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 60, 0.8, 0.6, 0.8, 0.08);
        level.m_5594_(null, pos, SoundEvents.f_12563_, SoundSource.BLOCKS, 0.6F, 0.4F);
        level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5F, 0.3F);
        level.m_5594_(null, pos, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.2F, 0.3F);
    }

    // PARTICLE FX
    private static void ritualFx(ServerLevel level, BlockPos pos) {
        Vec3 c = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 80, 1.5, 0.5, 1.5, 0.15);
        level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 40, 0.8, 0.5, 0.8, 0.06);
        level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.6, 0.4, 0.6, 0.05);
        level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 20, 0.3, 0.5, 0.3, 0.04);
        // Once the candles are unlit this returns null and the per-neighbour bursts are skipped,
        // which is why every caller runs this before extinguish.
        BlockPos ritualCentre = findRitualCircleCentre(level, pos);
        if (ritualCentre != null) {
            for (BlockPos off : ARM_OFFSETS) {
                BlockPos cp = ritualCentre.m_121955_(off);
                level.m_8767_(ParticleTypes.f_123744_, cp.m_123341_() + 0.5, cp.m_123342_() + 0.5, cp.m_123343_() + 0.5, 8, 0.1, 0.2, 0.1, 0.02);
            }
        }
        level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5F, 0.6F);
        level.m_5594_(null, pos, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.2F, 0.5F);
    }

    /**
     * Failure effect for the nature's-choice roll: one particle burst and one sound, with no state
     * change.
     */
    private static void failFx(ServerLevel level, BlockPos pos) {
        Vec3 c = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 0.8, 0.5, 0.8, 0.04);
        level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    //EXTINGUISHING
    private static void extinguish(ServerLevel level, BlockPos cauldron) {
        // The candles must still be lit for the centre to be found. If no centre is found, nothing
        // is unlit.
        BlockPos centre = findRitualCircleCentre(level, cauldron);
        if (centre == null) return;
        // Offset from the centre to the cauldron, with y forced to 0 to match ARM_OFFSETS.
        // Example: a cauldron at (10, 64, 10) and a centre at (10, 64, 11) give (0, 0, -1), the
        // arm that validation skipped.
        BlockPos towardCauldron = new BlockPos(cauldron.m_123341_() - centre.m_123341_(), 0, cauldron.m_123343_() - centre.m_123343_());
        for (BlockPos off : ARM_OFFSETS) {
            if (off.equals(towardCauldron)) continue;
            BlockPos cp = centre.m_121955_(off);
            BlockState cs = level.m_8055_(cp);
            // Only lit candles are rewritten, with their lit property set to false using flag 3.
            // Afterwards this circle fails validation until a candle is relit.
            if (isLitCandle(cs)) level.m_7731_(cp, cs.m_61124_(CandleBlock.f_152791_, false), 3);
        }
    }

    // ITEM HELPERS
    private static void consume(ServerPlayer p, ItemStack s) {
        // Nothing is removed in creative mode. Otherwise the stack shrinks by one in place; for
        // every caller here that stack is the main-hand item.
        if (!p.m_7500_()) s.m_41774_(1);
    }

    private static boolean playerHasItem(ServerPlayer player, Item item, int count) {
        // Counts across the whole inventory through m_18947_, so the required items may be split
        // across several slots.
        return player.m_150109_().m_18947_(item) >= count;
    }

    /**
     * Removes up to count matching items slot by slot, taking min(remaining, stack count) from
     * each slot. Example: count 3 with stacks of 2 and 5 takes 2 and then 1. If too few exist, the
     * loop ends with items still owed, so callers check playerHasItem first.
     */
    private static void consumeFromInventory(ServerPlayer player, Item item, int count) {
        if (player.m_7500_()) return;
        int remaining = count;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack slot = inv.m_8020_(i);
            if (slot.m_150930_(item)) {
                int take = Math.min(remaining, slot.m_41613_());
                slot.m_41774_(take);
                remaining -= take;
            }
        }
    }

    //ADVANCEMENT HELPERS
    private static boolean hasAdv(ServerPlayer player, String id) {
        // An id with no loaded advancement reads as not held; for such an id grantAdv and
        // revokeAdv do nothing.
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    private static void grantAdv(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return;
        // Awards each criterion listed by m_8219_ on the player's progress, so every listed
        // criterion is granted, not just one.
        player.m_8960_().m_135996_(adv).m_8219_()
                .forEach(c -> player.m_8960_().m_135988_(adv, c));
    }

    private static void revokeAdv(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        if (adv == null) return;
        // Revokes each criterion listed by m_8220_, the reverse of the walk in grantAdv.
        player.m_8960_().m_135996_(adv).m_8220_()
                .forEach(c -> player.m_8960_().m_135998_(adv, c));
    }

    //CAPABILITY HELPERS
    private static int getWitchLevel(ServerPlayer player) {
        // A missing capability reads as witch level 0, and a stored value is cast to int.
        VampireModVariables.PlayerVariables v =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return v == null ? 0 : (int) v.witch_level;
    }

    private static void setWitchLevel(ServerPlayer player, int lvl) {
        VampireModVariables.PlayerVariables v =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Without a capability the write is skipped silently. Ascension then still consumes its
        // item while the level stays unchanged.
        if (v == null) return;
        v.witch_level = lvl;
        v.syncPlayerVariables(player);
    }

    private static double getMagicBar(ServerPlayer player) {
        VampireModVariables.PlayerVariables v =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A missing capability reads as 0.0 magic, so both cost checks refuse.
        return v == null ? 0.0 : v.magic_bar;
    }

    private static void drainMagicBar(ServerPlayer player, double amount) {
        VampireModVariables.PlayerVariables v =
                player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (v == null) return;
        // The result is clamped at zero; for example, 2500 minus 2000 leaves 500. The callers'
        // checks keep the bar at or above the cost, so with these callers the clamp never takes
        // effect.
        v.magic_bar = Math.max(0.0, v.magic_bar - amount);
        v.syncPlayerVariables(player);
    }
}
