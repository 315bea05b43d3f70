/*
 * Defines an edible heart item that records who it was torn from and by whom. createFor builds a
 * stack and writes a HeartData compound under the stack's tag. That compound holds the victim's
 * name, UUID, entity type id and player flag, the game time, the optional ripper's name and UUID,
 * and a snapshot of the victim's saved data. The static getters, the display name and the tooltip
 * all read it back through getData. Eating takes effect on the server: a vampire's blood is filled
 * through BloodSystem, anyone else only gets a message, and the stack shrinks by one unless the
 * eater is a creative player.
 */
package net.mcreator.vampire.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.vampire.procedures.BloodSystem;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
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
import net.minecraftforge.registries.ForgeRegistries;

public class HeartItem extends Item {

    /**
     * Id under which createFor looks the item up in the Forge item registry, so it must match the
     * id the item is registered with.
     */
    public static final ResourceLocation REGISTRY_ID = new ResourceLocation("vampire", "heart");

    /**
     * Name of the compound that holds every key below; getData returns null when the stack lacks
     * it, so a heart without it has no owner, shows the default name and adds no tooltip lines.
     */
    public static final String TAG_ROOT      = "HeartData";
    public static final String KEY_OWNER_NAME      = "OwnerName";
    public static final String KEY_OWNER_UUID      = "OwnerUUID";
    public static final String KEY_OWNER_TYPE      = "OwnerType";
    public static final String KEY_OWNER_IS_PLAYER = "OwnerIsPlayer";
    public static final String KEY_RIPPED_BY       = "RippedBy";
    public static final String KEY_RIPPED_BY_UUID  = "RippedByUUID";
    /**
     * Stored as a long: the game time of the victim's level at the moment createFor ran.
     */
    public static final String KEY_RIPPED_AT       = "RippedAt";
    /**
     * Nested compound holding the victim's saved entity data with its inventories removed.
     */
    public static final String KEY_OWNER_DATA      = "OwnerData";

    /**
     * Zero nutrition and zero saturation, so eating gives no hunger, and the builder marks it
     * edible regardless of hunger so it can be eaten at full food.
     */
    private static final FoodProperties HEART_FOOD = new FoodProperties.Builder()
            .m_38760_(0)
            .m_38758_(0.0f)
            .m_38765_()
            .m_38767_();

    public HeartItem() {
        super(new Item.Properties()
                .m_41487_(64)
                .m_41497_(Rarity.COMMON)
                .m_41489_(HEART_FOOD));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.EAT;
    }

    /**
     * Use lasts 32 ticks before the finish method below runs.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Starts the use action and returns consume with the held stack; the actual effect happens
        // only once use finishes.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entityLiving) {

        // Effects run only on the server and only for server players; other living entities that
        // finish eating still lose a heart at the shrink step below.
        if (!level.m_5776_() && entityLiving instanceof ServerPlayer eater) {
            if (VampirePassiveSystem.isVampire(eater)) {
                // Fills the vampire's blood to its maximum in one go, whatever the current amount.
                BloodSystem.fillBloodToMax(eater);
                eater.m_5661_(
                        Component.m_237113_("§4🩸 §cThe heart's blood floods through you — you are at full strength. ✧"),
                        true);
                eater.m_9236_().m_5594_(null, eater.m_20183_(),
                        SoundEvents.f_12321_, SoundSource.PLAYERS, 0.6f, 1.0f);
            } else {
                eater.m_5661_(Component.m_237113_("§7The heart is cold and does nothing for you."), true);
                // Same sound as the vampire branch but quieter and lower (0.5 volume and 0.8 pitch
                // against 0.6 and 1.0).
                eater.m_9236_().m_5594_(null, eater.m_20183_(),
                        SoundEvents.f_12321_, SoundSource.PLAYERS, 0.5f, 0.8f);
            }
        }

        // Runs on both sides and for any living entity: the stack shrinks by one unless the eater
        // is a player with instant-build (creative) ability.
        if (!(entityLiving instanceof Player p) || !p.m_150110_().f_35937_)
            stack.m_41774_(1);

        return stack;
    }

    public static ItemStack createFor(LivingEntity victim, @Nullable ServerPlayer ripper) {

        // Looks the item up by id; a missing or air result returns the empty stack, so callers
        // must check for it before dropping the result.
        Item item = ForgeRegistries.ITEMS.getValue(REGISTRY_ID);
        if (item == null || item == Items.f_41852_) {

            return ItemStack.f_41583_;
        }

        ItemStack stack = new ItemStack(item);

        CompoundTag heartData = new CompoundTag();

        heartData.m_128359_(KEY_OWNER_NAME, victim.m_7755_().getString());
        heartData.m_128362_(KEY_OWNER_UUID, victim.m_20148_());
        // Type is the registry key of the victim's entity type as text, for example
        // minecraft:zombie.
        heartData.m_128359_(KEY_OWNER_TYPE, EntityType.m_20613_(victim.m_6095_()).toString());
        heartData.m_128379_(KEY_OWNER_IS_PLAYER, victim instanceof Player);
        heartData.m_128356_(KEY_RIPPED_AT, victim.m_9236_().m_46467_());

        // Ripper keys are written only when a ripper is given, so the tooltip's Ripped by line
        // appears only in that case.
        if (ripper != null) {
            heartData.m_128359_(KEY_RIPPED_BY,      ripper.m_7755_().getString());
            heartData.m_128362_(KEY_RIPPED_BY_UUID, ripper.m_20148_());
        }

        // Snapshot of the victim's saved data, without its inventories
        CompoundTag ownerData = new CompoundTag();
        victim.m_20240_(ownerData);
        // Removing these keys keeps the victim's items out of the snapshot; for victims without
        // these keys the removal does nothing.
        ownerData.m_128473_("Inventory");
        ownerData.m_128473_("EnderItems");
        heartData.m_128365_(KEY_OWNER_DATA, ownerData);

        // Writes into the stack's tag, creating it if needed and replacing any earlier HeartData.
        stack.m_41784_().m_128365_(TAG_ROOT, heartData);

        return stack;
    }

    @Nullable
    private static CompoundTag getData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Type 10 is the NBT compound type; a HeartData entry of any other type counts as absent.
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return null;
        return tag.m_128469_(TAG_ROOT);
    }

    public static boolean hasOwner(ItemStack stack) {
        CompoundTag d = getData(stack);
        // A heart has an owner only when the name key exists; an empty stored name still counts.
        return d != null && d.m_128441_(KEY_OWNER_NAME);
    }

    @Nullable
    public static String getOwnerName(ItemStack stack) {
        CompoundTag d = getData(stack);
        return (d != null && d.m_128441_(KEY_OWNER_NAME)) ? d.m_128461_(KEY_OWNER_NAME) : null;
    }

    @Nullable
    public static UUID getOwnerUUID(ItemStack stack) {
        CompoundTag d = getData(stack);
        return (d != null && d.m_128403_(KEY_OWNER_UUID)) ? d.m_128342_(KEY_OWNER_UUID) : null;
    }

    @Nullable
    public static String getOwnerType(ItemStack stack) {
        CompoundTag d = getData(stack);
        return (d != null && d.m_128441_(KEY_OWNER_TYPE)) ? d.m_128461_(KEY_OWNER_TYPE) : null;
    }

    public static boolean isPlayerHeart(ItemStack stack) {
        CompoundTag d = getData(stack);
        // Missing data or a missing flag reads as false.
        return d != null && d.m_128471_(KEY_OWNER_IS_PLAYER);
    }

    @Nullable
    public static CompoundTag getOwnerData(ItemStack stack) {
        CompoundTag d = getData(stack);
        // Returns null when the snapshot is absent or is not a compound.
        return (d != null && d.m_128425_(KEY_OWNER_DATA, 10))
                ? d.m_128469_(KEY_OWNER_DATA).m_6426_() : null;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String owner = getOwnerName(stack);
        // An empty stored name falls back to the default item name, exactly like no name.
        if (owner != null && !owner.isEmpty())
            return Component.m_237113_(owner + "'s Heart");
        return super.m_7626_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        CompoundTag d = getData(stack);
        if (d == null) return;

        if (d.m_128441_(KEY_OWNER_NAME))
            tooltip.add(Component.m_237113_("Torn from: ")
                    .m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(d.m_128461_(KEY_OWNER_NAME)).m_130940_(ChatFormatting.DARK_RED)));

        if (d.m_128441_(KEY_OWNER_TYPE)) {
            // Player hearts show Player instead of the stored type id.
            String type = d.m_128471_(KEY_OWNER_IS_PLAYER) ? "Player" : d.m_128461_(KEY_OWNER_TYPE);
            tooltip.add(Component.m_237113_("Type: " + type).m_130940_(ChatFormatting.DARK_GRAY));
        }

        if (d.m_128441_(KEY_RIPPED_BY))
            tooltip.add(Component.m_237113_("Ripped by: " + d.m_128461_(KEY_RIPPED_BY))
                    .m_130940_(ChatFormatting.DARK_GRAY));

        // The usage hint is added for every heart that has HeartData, even one without owner keys.
        tooltip.add(Component.m_237113_("Eat to fully restore blood (vampires only)")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));

        // The UUID line appears only for advanced tooltips and only when a UUID was stored.
        if (flag.m_7050_() && d.m_128403_(KEY_OWNER_UUID))
            tooltip.add(Component.m_237113_("UUID: " + d.m_128342_(KEY_OWNER_UUID))
                    .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
