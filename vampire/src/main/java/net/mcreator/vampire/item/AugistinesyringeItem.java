/*
 * Defines an animated, single-stack syringe whose use runs one procedure when use starts and
 * another when it finishes. Finishing does not remove the item at once. It writes a pendingConsume
 * flag and a 32-tick countdown into the stack's tag, and m_6883_ counts that down on the server
 * before shrinking the stack by one. While the flag is set, m_7203_ refuses new use, so a syringe
 * cannot be injected twice during the countdown. The shared animationprocedure string drives both
 * animation controllers: the idle one loops only while it reads "empty", and the procedure one
 * plays any other name once.
 */
package net.mcreator.vampire.item;

import java.util.List;
import java.util.function.Consumer;

import net.mcreator.vampire.item.renderer.AugistinesyringeItemRenderer;
import net.mcreator.vampire.procedures.AugistinesyringePlayerFinishesUsingItemProcedure;
import net.mcreator.vampire.procedures.AugistinesyringeRightclickedProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AugistinesyringeItem extends Item implements GeoItem {

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Name of a one-shot animation to play, where "empty" means none. It is a field on the item,
	 * so all stacks backed by this item instance share one value. procedurePredicate resets it to
	 * "empty" when the played animation stops.
	 */
	public String animationprocedure = "empty";

	/**
	 * m_6883_ decrements before it checks, so with 32 the stack shrinks on the 32nd server call
	 * after use finishes.
	 */
	private static final int ANIMATION_CONSUME_DELAY_TICKS = 32;
	private static final int POST_USE_COOLDOWN_TICKS = 100;

	public AugistinesyringeItem() {
		super(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
	}

	/**
	 * Returns false for every pair of stacks, so the held model does not replay its equip motion,
	 * for example while the countdown rewrites the tag each tick.
	 */
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		return false;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		super.initializeClient(consumer);
		consumer.accept(new IClientItemExtensions() {

			// One renderer is created per extensions object and returned on every call.
			private final BlockEntityWithoutLevelRenderer renderer = new AugistinesyringeItemRenderer();

			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return renderer;
			}
		});
	}

	@Override
	public UseAnim m_6164_(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int m_8105_(ItemStack itemstack) {
		return 100;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack itemstack = player.m_21120_(hand);

		// Block use while on post-use cooldown
		if (player.m_36335_().m_41519_(this)) {
			return InteractionResultHolder.m_19100_(itemstack);
		}

		// Block use if already waiting to be consumed
		if (itemstack.m_41784_().m_128471_("pendingConsume")) {
			return InteractionResultHolder.m_19100_(itemstack);
		}

		// The right-click procedure runs on both sides, since nothing here checks the side, and it
		// runs before the hand is passed to m_6672_ to begin the held use.
		AugistinesyringeRightclickedProcedure.execute(player);
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(itemstack);
	}

	@Override
	public ItemStack m_5922_(ItemStack itemstack, Level level, LivingEntity entity) {
		// The finish procedure gets the entity's position and the stack before the cooldown and
		// pending keys are written, so it sees the stack as it was during use.
		AugistinesyringePlayerFinishesUsingItemProcedure.execute(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, itemstack);

		// Put the item on cooldown after use
		if (entity instanceof Player player)
			player.m_36335_().m_41524_(this, 100);

		// Remove the item only after the animation delay
		CompoundTag tag = itemstack.m_41784_();
		// The stack is returned unshrunk. This flag is what blocks reuse and what m_6883_ looks
		// for to run the countdown.
		tag.m_128379_("pendingConsume", true);
		tag.m_128405_("pendingConsumeTicks", ANIMATION_CONSUME_DELAY_TICKS);
		return itemstack;
	}

	@Override
	public void m_6883_(ItemStack itemstack, Level level, Entity entity, int slot, boolean isSelected) {
		super.m_6883_(itemstack, level, entity, slot, isSelected);
		// Only the server side counts down and removes the item. The client never decrements its
		// own copy.
		if (level.m_5776_())
			return;
		// A null tag means this stack has never finished a use, so there is nothing to count.
		CompoundTag tag = itemstack.m_41783_();
		if (tag == null || !tag.m_128471_("pendingConsume"))
			return;
		// Example: a fresh countdown of 32 stores 31 on the first call. When the stored value is
		// 1, the next call yields 0 and the stack shrinks by one.
		int ticksLeft = tag.m_128451_("pendingConsumeTicks") - 1;
		if (ticksLeft <= 0) {
			// Effect already applied when use finished; just remove the item
			itemstack.m_41774_(1);
		} else {
			tag.m_128405_("pendingConsumeTicks", ticksLeft);
		}
	}

	@Override
	public void m_7373_(ItemStack itemstack, Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(itemstack, level, tooltip, flag);
		tooltip.add(Component.m_237113_("A relic of Dr. Wesley Augistine's experiments.").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
		tooltip.add(Component.m_237113_("Loaded with a strain that binds itself to vampire blood,").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_("driving an unrelenting hunger no amount of feeding can satisfy.").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_("Those who carry the Augustine strain lose themselves to it,").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_("becoming ripping, feral shadows of what they were.").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_(""));
		tooltip.add(Component.m_237113_("Hold to inject").m_130940_(ChatFormatting.DARK_RED));
	}

	/**
	 * Loops the idle animation only when no one-shot is queued. Otherwise it stops, leaving the
	 * procedure controller as the only one playing.
	 */
	private PlayState idlePredicate(AnimationState event) {
		if (this.animationprocedure.equals("empty")) {
			event.getController().setAnimation(RawAnimation.begin().thenLoop("idlesyringe"));
			return PlayState.CONTINUE;
		}
		return PlayState.STOP;
	}

	/**
	 * The name seen on the previous procedurePredicate call. It is compared with
	 * animationprocedure to detect a newly queued animation.
	 */
	String prevAnim = "empty";

	private PlayState procedurePredicate(AnimationState event) {
		// Starts the queued animation if the controller has stopped or a different name was just
		// queued. For example, switching from "a" to "b" mid-play forces a reset, so "b" starts
		// from its first frame.
		if ((!this.animationprocedure.equals("empty") && event.getController().getAnimationState() == AnimationController.State.STOPPED) || (!this.animationprocedure.equals(prevAnim) && !this.animationprocedure.equals("empty"))) {
			if (!this.animationprocedure.equals(prevAnim))
				event.getController().forceAnimationReset();
			event.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
			// If the controller is still stopped right after setAnimation, the one-shot is treated
			// as finished. The name is cleared to "empty" so the idle controller takes over on a
			// later call.
			if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
				this.animationprocedure = "empty";
				event.getController().forceAnimationReset();
			}
		} else if (this.animationprocedure.equals("empty")) {
			prevAnim = "empty";
			return PlayState.STOP;
		}
		prevAnim = this.animationprocedure;
		return PlayState.CONTINUE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		// The procedure controller is registered before the idle one. Both use 0 transition ticks,
		// and each decides from animationprocedure whether it plays.
		AnimationController procedureController = new AnimationController(this, "procedureController", 0, this::procedurePredicate);
		data.add(procedureController);
		AnimationController idleController = new AnimationController(this, "idleController", 0, this::idlePredicate);
		data.add(idleController);
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
