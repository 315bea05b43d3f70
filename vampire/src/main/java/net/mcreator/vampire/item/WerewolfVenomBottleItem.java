/*
 * Defines a drinkable bottle whose tag can record the player it was extracted from; setOwner
 * writes that record, and drinking and the tooltip read it back. Finishing the drink reads the
 * owner UUID first, then lets the base food handling run. On the server, a vampire drinker is
 * passed to WerewolfVenomSystem.applyVenom together with the online owner, who is never the
 * drinker themself; any other player gets two status effects instead. Players outside creative
 * mode also receive an empty glass bottle, either as the returned stack or added to their
 * inventory.
 */
package net.mcreator.vampire.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.vampire.procedures.WerewolfVenomSystem;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Werewolf Venom Bottle
 * A drinkable bottle of werewolf venom.
 * Vampires who drink it receive the venom; anyone else gets nausea and poison.
 */
public class WerewolfVenomBottleItem extends Item {
    /** NBT key used on bottle itemstack to remember who extracted it. */
    public static final String NBT_OWNER_UUID = "VenomOwnerUUID";
    /**
     * Display name of the extractor, stored beside the UUID so the tooltip can show it without
     * looking the player up.
     */
    public static final String NBT_OWNER_NAME = "VenomOwnerName";

    public WerewolfVenomBottleItem() {
        // The food properties are what route finishing the drink through the base food handling in
        // m_5922_; both numeric values are zero.
        super(new Item.Properties()
                .m_41487_(16)
                .m_41497_(Rarity.UNCOMMON)
                .m_41489_(new FoodProperties.Builder().m_38760_(0).m_38758_(0f).m_38765_().m_38767_()));
    }

    /** Tag the bottle with who extracted it. */
    public static void setOwner(ItemStack stack, ServerPlayer owner) {
        // Calling this again overwrites both keys, so a bottle keeps only the most recent
        // extractor.
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(NBT_OWNER_UUID, owner.m_20148_());
        tag.m_128359_(NBT_OWNER_NAME, owner.m_7755_().getString());
    }

    // ──────────────────────────────────────────────────────────────────────
    // Drinking behavior
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Snapshot the owner BEFORE the stack is consumed/empty-bottlized.
        UUID ownerId = null;
        CompoundTag tg = stack.m_41783_();
        // A bottle without the UUID key leaves ownerId null, which later means nobody is credited.
        if (tg != null && tg.m_128403_(NBT_OWNER_UUID)) ownerId = tg.m_128342_(NBT_OWNER_UUID);

        // The base call may shrink or empty the stack, which is why the owner was read before it.
        ItemStack result = super.m_5922_(stack, level, entity);

        if (!level.f_46443_ && entity instanceof ServerPlayer user) {
            if (WerewolfVenomSystem.isVampire(user)) {
                // The extractor is only credited when online and not the drinker.
                ServerPlayer owner = ownerId == null ? null
                        : user.f_8924_.m_6846_().m_11259_(ownerId);
                // An owner who is the drinker is dropped, so drinking your own venom credits
                // nobody. An owner the server's player list cannot find is already null.
                if (owner != null && owner.m_20148_().equals(user.m_20148_())) owner = null;

                user.m_213846_(Component.m_237113_("§5The bottle's contents burn going down — this was werewolf venom..."));
                WerewolfVenomSystem.applyVenom(user, owner);
            } else {
                // Non-vampires get two effects lasting 200 and 100 ticks, both at amplifier 0.
                user.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
                user.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0));
            }
        }

        // Non-creative players get an empty glass bottle back.
        if (entity instanceof Player p && !p.m_150110_().f_35937_) {
            // When the last bottle is drunk, the empty bottle replaces the stack. Otherwise it
            // goes into the inventory, and it is dropped into the world if the inventory has no
            // room.
            if (result.m_41619_()) return new ItemStack(Items.f_42590_);
            ItemStack b = new ItemStack(Items.f_42590_);
            if (!p.m_150109_().m_36054_(b)) p.m_36176_(b, false);
        }
        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        CompoundTag tag = stack.m_41783_();
        // Only the name key is checked, so a tag holding a UUID but no name still shows as unknown
        // origin.
        if (tag != null && tag.m_128441_(NBT_OWNER_NAME)) {
            tooltip.add(Component.m_237113_("Extracted from: " + tag.m_128461_(NBT_OWNER_NAME))
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.add(Component.m_237113_("Unknown origin").m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Enchanted glow. */
    @OnlyIn(Dist.CLIENT)
    @Override
    public boolean m_5812_(ItemStack stack) { return true; }
}
