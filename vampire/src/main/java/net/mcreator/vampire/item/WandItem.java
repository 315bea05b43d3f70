/*
 * Implements a held-charge item. Starting a use sets a charging flag in the stack's tag on the
 * server. The use then runs for CHARGE_DURATION_TICKS with a bow-draw animation. Finishing the use
 * and releasing early both remove the flag again, so the flag is the only state these methods
 * share. The item always renders with the glint and appends one translated tooltip line after the
 * base tooltip.
 */
package net.mcreator.vampire.item;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class WandItem extends Item {

    /**
     * Returned as the use duration, so the finish callback is reached only after the item has been
     * held this long without being released.
     */
    private static final int CHARGE_DURATION_TICKS = 60; // 3 segundos
    /**
     * Tag key present only while a charge is in progress; it is written and removed on the server
     * side only.
     */
    private static final String NBT_CHARGING = "WandCharging";

    public WandItem() {
        super(new Item.Properties()
                .m_41487_(64)
                .m_41497_(Rarity.COMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Tag edits happen only on the logical server. m_41784_ creates the tag when it is
        // missing, which is why the later methods, which only read the tag with m_41783_, check it
        // for null.
        if (!level.f_46443_) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128379_(NBT_CHARGING, true);
        }

        // Starts the continuous use on both sides, so the animation and the duration below apply;
        // the stack itself is returned unchanged.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW; // Anima segurando como arco enquanto carrega
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return CHARGE_DURATION_TICKS;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only a player on the server has the flag cleared and m_5810_ called; any other entity
        // finishing the use changes nothing.
        if (!level.f_46443_ && entity instanceof Player player) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                tag.m_128473_(NBT_CHARGING);
            }
            player.m_5810_();
        }
        return stack;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // An early release clears the flag but, unlike the finish path, does not call m_5810_.
        // timeLeft is ignored, so releasing one tick before the end behaves the same as releasing
        // right after starting.
        if (!level.f_46443_) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                tag.m_128473_(NBT_CHARGING);
            }
        }
    }

    @Override
    public boolean m_41463_(ItemStack stack) {
        return false;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // Enchanted glow
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.vampire.wand.description_0"));
    }
}
