/*
 * Defines a rare necklace accessory that stacks to one, reports slot 1 to the VampireAccessories
 * accessory system, always renders with the enchanted glint and lists its bonus in a fixed
 * tooltip.
 */
package net.mcreator.vampire.item;

import java.util.List;
import java.util.UUID;

import net.mcreator.vampire.VampireAccessories;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class NecklaceOfVitalityItem extends Item implements VampireAccessories.IAccessoryItem {

    /**
     * Fixed identifier and amount for the necklace's max-health bonus; the tooltip's +20 line is
     * literal text, so changing BONUS_HEALTH means changing that text as well.
     */
    public static final UUID HEALTH_MODIFIER_UUID = UUID.fromString("7c1e5a52-3b0d-4f0e-9d1a-5a8b2f6c9e11");
    public static final double BONUS_HEALTH = 20.0;

    public NecklaceOfVitalityItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE));
    }

    @Override
    public int getAccessorySlot() {
        // Slot 1 is the slot number this necklace reports; the tooltip labels it Necklace.
        return 1;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public boolean m_5812_(ItemStack stack) {
        // Always true, so every stack renders with the glint; the method exists only on the
        // client.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§6✦ Charm Slot: Necklace"));

        tooltip.add(Component.m_237113_("§a❤ +20 Max Health"));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§2\"A relic pulsing with eternal vitality.\""));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7Forged by ancient healers, this"));
        tooltip.add(Component.m_237113_("§7necklace radiates restorative energy,"));
        tooltip.add(Component.m_237113_("§7fortifying the wearer's body against"));
        tooltip.add(Component.m_237113_("§7injury and exhaustion."));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§8Rare Charm"));
    }
}
