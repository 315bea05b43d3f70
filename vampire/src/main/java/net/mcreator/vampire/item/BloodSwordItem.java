package net.mcreator.vampire.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Crimson sword conjured from Tribrid blood. A conjured blade is bound to its
 * wielder (by UUID + expiry in NBT) and lifesteals on hit.
 */
public class BloodSwordItem extends SwordItem {

	public static final String TAG_OWNER = "TribridOwner";
	public static final String TAG_EXPIRES = "TribridExpires";

	/** Health restored per successful hit (lifesteal on contact). */
	private static final float LIFESTEAL = 2.0F;

	public BloodSwordItem() {
		// 3 attack damage base, -3.0 attack speed.
		super(new Tier() {
			public int m_6609_() {
				return 100;
			}

			public float m_6624_() {
				return 4.0F;
			}

			public float m_6631_() {
				return 4.0F;
			}

			public int m_6604_() {
				return 0;
			}

			public int m_6601_() {
				return 2;
			}

			public Ingredient m_6282_() {
				return Ingredient.m_151265_();
			}
		}, 3, -3.0F, new Item.Properties());
	}

	// Always shows the enchantment glint.
	@OnlyIn(Dist.CLIENT)
	@Override
	public boolean m_5812_(ItemStack itemstack) {
		return true;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		return Component.m_237113_("Blood Sword").m_130940_(ChatFormatting.DARK_RED);
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		boolean result = super.m_7579_(stack, target, attacker);
		// Lifesteal runs only on the server and only while the attacker is alive. Particles are
		// sent only when the level is a ServerLevel.
		if (!attacker.m_9236_().f_46443_ && attacker.m_6084_()) {
			attacker.m_5634_(LIFESTEAL);
			if (attacker.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
				// 14 dark-red dust particles at 0.6 of the target's height, spread 0.25 / 0.3 /
				// 0.25.
				sl.m_8767_(new DustParticleOptions(new Vector3f(0.7F, 0.02F, 0.06F), 1.2F),
						target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
						14, 0.25, 0.3, 0.25, 0.0);
			}
		}
		return result;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237113_("Heals you as it strikes").m_130940_(ChatFormatting.RED));
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128403_(TAG_OWNER)) {
			tooltip.add(Component.m_237113_("Conjured from Tribrid blood").m_130940_(ChatFormatting.BLUE));
			// Level can be null here, and then there is no clock to measure against, so the timer
			// line is left out.
			if (level != null && tag.m_128441_(TAG_EXPIRES)) {
				// Ticks are converted at 20 per second and clamped at zero. With 1240 ticks left
				// it shows "Fades in 62s"; once expired it shows "Fades in 0s".
				long secs = Math.max(0L, (tag.m_128454_(TAG_EXPIRES) - level.m_46467_()) / 20L);
				tooltip.add(Component.m_237113_("Fades in " + secs + "s").m_130940_(ChatFormatting.GRAY));
			}
		}
	}

	/** Stamps the holder + absolute expiry game-time onto a blood sword stack and makes it unbreakable. */
	public static void bind(ItemStack stack, java.util.UUID owner, long expiresAtGameTime) {
		CompoundTag tag = stack.m_41784_();
		tag.m_128362_(TAG_OWNER, owner);
		tag.m_128356_(TAG_EXPIRES, expiresAtGameTime);
		// Uses the standard "Unbreakable" tag, so a conjured blade never loses durability.
		tag.m_128379_("Unbreakable", true);
	}

	public static boolean isBloodSword(ItemStack s) {
		// The empty check comes first, so an empty stack never counts as a blood sword.
		return !s.m_41619_() && s.m_41720_() instanceof BloodSwordItem;
	}

	public static boolean isConjured(ItemStack s) {
		if (!isBloodSword(s))
			return false;
		CompoundTag t = s.m_41783_();
		return t != null && t.m_128403_(TAG_OWNER);
	}

	/** True if this conjured sword is owned by someone else, is past its expiry, or beyond any plausible timer. */
	public static boolean shouldVanish(ItemStack s, java.util.UUID holder, long now) {
		if (!isConjured(s))
			return false;
		CompoundTag t = s.m_41783_();
		// isConjured already ensured the tag exists and holds an owner UUID, so t is non-null
		// here.
		if (!t.m_128342_(TAG_OWNER).equals(holder))
			return true;
		// Past its own expiry, or absurdly far in the future => fake/expired.
		long left = t.m_128454_(TAG_EXPIRES) - now;
		// 1240 ticks is 62 seconds. A longer remaining time than any binding here can hand out is
		// treated like an expired one.
		return left <= 0L || left > 1240L;
	}
}
