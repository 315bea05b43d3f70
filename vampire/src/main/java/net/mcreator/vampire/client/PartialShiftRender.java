/*
 * Adds a fur-and-claws layer to both player renderer skins and draws the same fur arm in first
 * person, driven by a per-entity mode read from WerewolfAbilitySystem.ClientPartialShift. Mode
 * bits 0 and 1 choose arms and legs, and bits 2-3 choose one of four textures. Layer definitions
 * for a wide and a slim arm model are registered on the mod bus, then AddLayers bakes the matching
 * one per skin and attaches a FurLayer. In third person each fur limb copies the vanilla limb's
 * pose before rendering, while first-person parts are baked lazily, cached per slim flag and given
 * a fixed rest pose on each call.
 */
package net.mcreator.vampire.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Partial werewolf shift: adds a fur layer with claws to the player model,
 * drawn over the arms and/or the legs depending on the client-side mode bits
 * (ARMS, LEGS; bits 2-3 select the fur texture). The layer parts copy the pose
 * of the matching vanilla limbs.
 *
 * In first person the fur arm is drawn through RenderArmEvent.
 */
public class PartialShiftRender {

	/**
	 * Bit flags tested against the mode; a mode with neither bit set draws nothing in third
	 * person.
	 */
	private static final int ARMS = 1;
	private static final int LEGS = 2;

	/** Fur textures selected by bits 2-3 of the mode (grey, default, black, silver). */
	private static final ResourceLocation[] FUR_TEXTURES = {
			new ResourceLocation("vampire", "textures/entity/partial_shift_fur_grey.png"),
			new ResourceLocation("vampire", "textures/entity/partial_shift_fur.png"),
			new ResourceLocation("vampire", "textures/entity/partial_shift_fur_black.png"),
			new ResourceLocation("vampire", "textures/entity/partial_shift_fur_silver.png")};

	/**
	 * Example: mode 13 (binary 1101) shifts right to 3 and masks to 3, selecting the silver
	 * texture; the mask keeps the index in 0..3 for any int, negative ones included.
	 */
	private static ResourceLocation furTexture(int mode) {
		return FUR_TEXTURES[(mode >> 2) & 3];
	}

	public static final ModelLayerLocation LAYER_WIDE = new ModelLayerLocation(
			new ResourceLocation("vampire", "partial_shift_fur"), "main");
	public static final ModelLayerLocation LAYER_SLIM = new ModelLayerLocation(
			new ResourceLocation("vampire", "partial_shift_fur_slim"), "main");

	/**
	 * Part names here must match the lookups in FurParts. For slim skins the arm cuboid is 3 wide
	 * instead of 4 and its pivot sits half a pixel lower.
	 */
	static LayerDefinition createLayer(boolean slim) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		CubeDeformation fur = new CubeDeformation(0.35F);

		float armW = slim ? 3 : 4;
		float armY = slim ? 2.5F : 2; // vanilla arm pivot heights
		PartDefinition ra = root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16)
				.m_171488_(slim ? -2 : -3, -2, -2, armW, 12, 4, fur), PartPose.m_171419_(-5, armY, 0));
		// Paw: 4 claws hanging down below the hand.
		ra.m_171599_("claws", handClaws(slim ? -1.9F : -2.9F, slim ? 0.8F : 0.97F), PartPose.f_171404_);

		PartDefinition la = root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48)
				.m_171488_(-1, -2, -2, armW, 12, 4, fur), PartPose.m_171419_(5, armY, 0));
		la.m_171599_("claws", handClaws(-0.9F, slim ? 0.8F : 0.97F), PartPose.f_171404_);

		// Legs: same cuboids and pivots as the vanilla player legs, inflated by 0.35.
		PartDefinition rl = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
				.m_171488_(-2, 0, -2, 4, 12, 4, fur), PartPose.m_171419_(-1.9F, 12, 0));
		// Toe claws pointing forward at the bottom of the foot.
		rl.m_171599_("toe_claws", toeClaws(), PartPose.f_171404_);

		PartDefinition ll = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(16, 48)
				.m_171488_(-2, 0, -2, 4, 12, 4, fur), PartPose.m_171419_(1.9F, 12, 0));
		ll.m_171599_("toe_claws", toeClaws(), PartPose.f_171404_);

		// The 64x64 size fixes how the UV offsets above map onto the fur textures.
		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	/** 4 narrow claws sticking forward at the bottom of the leg, 1px apart. */
	private static CubeListBuilder toeClaws() {
		CubeListBuilder b = CubeListBuilder.m_171558_().m_171514_(56, 0);
		// Claws start at x -1.8, -0.8, 0.2 and 1.2, each 0.5 wide, so neighbours leave a 0.5 gap;
		// they sit at y 11.1, just above the leg's 12-pixel bottom, and reach forward past its
		// front face.
		for (int i = 0; i < 4; i++) b.m_171481_(-1.8F + i * 1.0F, 11.1F, -3.9F, 0.5F, 0.5F, 1.9F);
		return b;
	}

	/** 4 claws hanging below the hand. ox = first claw's x offset; spacing = the
	 *  step between neighbouring claws. */
	private static CubeListBuilder handClaws(float ox, float spacing) {
		CubeListBuilder b = CubeListBuilder.m_171558_().m_171514_(56, 0);
		// Wide arms with ox -2.9 and spacing 0.97 put claws at about -2.9, -1.93, -0.96 and 0.01;
		// y runs from 10 to 12.6, below the arm cuboid's bottom at 10.
		for (int i = 0; i < 4; i++) b.m_171481_(ox + i * spacing, 10, -1.7F, 0.5F, 2.6F, 0.5F);
		return b;
	}

	/** Limb parts of the layer model, posed from the player model. */
	static final class FurParts {
		final ModelPart rightArm, leftArm, rightLeg, leftLeg;

		/**
		 * Claws are children of these limbs, so rendering a limb also draws its claws.
		 */
		FurParts(ModelPart root) {
			rightArm = root.m_171324_("right_arm");
			leftArm = root.m_171324_("left_arm");
			rightLeg = root.m_171324_("right_leg");
			leftLeg = root.m_171324_("left_leg");
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
	public static class ModBusEvents {
		@SubscribeEvent
		public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
			event.registerLayerDefinition(LAYER_WIDE, () -> createLayer(false));
			event.registerLayerDefinition(LAYER_SLIM, () -> createLayer(true));
		}

		@SubscribeEvent
		public static void addLayers(EntityRenderersEvent.AddLayers event) {
			// "default" is the wide-armed skin and is paired with LAYER_WIDE.
			for (String skin : new String[]{"default", "slim"}) {
				PlayerRenderer renderer = event.getSkin(skin);
				if (renderer == null) continue;
				FurParts parts = new FurParts(event.getEntityModels()
						.m_171103_(skin.equals("slim") ? LAYER_SLIM : LAYER_WIDE));
				// Each skin gets its own FurParts instance, so posing limbs for one renderer
				// leaves the other's parts untouched.
				renderer.m_115326_(new FurLayer(renderer, parts));
			}
		}
	}

	public static class FurLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
		private final FurParts parts;

		public FurLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
						FurParts parts) {
			super(parent);
			this.parts = parts;
		}

		@Override
		public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
						   float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
						   float netHeadYaw, float headPitch) {
			if (player.m_20145_() || player.m_5833_()) return;
			int mode = WerewolfAbilitySystem.ClientPartialShift.get(player.m_19879_());
			// Skips the buffer lookup entirely when neither arms nor legs are enabled.
			if ((mode & 3) == 0) return;

			PlayerModel<AbstractClientPlayer> m = this.m_117386_();
			// One vertex consumer serves every limb because all of them use the same texture
			// chosen by the mode.
			VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(
					furTexture(mode)));
			int overlay = LivingEntityRenderer.m_115338_(player, 0.0F);

			if ((mode & ARMS) != 0) {
				// The pose has to be copied from the vanilla limb on every render, because the
				// same parts are reused for each player this renderer draws.
				parts.rightArm.m_104315_(m.f_102811_);
				parts.leftArm.m_104315_(m.f_102812_);
				parts.rightArm.m_104301_(pose, vc, light, overlay);
				parts.leftArm.m_104301_(pose, vc, light, overlay);
			}
			// Arms and legs are tested independently, so a mode with both bits set draws all four
			// limbs.
			if ((mode & LEGS) != 0) {
				parts.rightLeg.m_104315_(m.f_102813_);
				parts.leftLeg.m_104315_(m.f_102814_);
				parts.rightLeg.m_104301_(pose, vc, light, overlay);
				parts.leftLeg.m_104301_(pose, vc, light, overlay);
			}
		}

	}

	@Mod.EventBusSubscriber(modid = "vampire", value = {Dist.CLIENT})
	public static class ForgeBusEvents {

		// Keyed by the slim flag, so it holds at most two entries, each baked from the client's
		// entity model set on first use.
		private static final Map<Boolean, FurParts> FIRST_PERSON = new HashMap<>();

		private static FurParts firstPersonParts(boolean slim) {
			return FIRST_PERSON.computeIfAbsent(slim, s -> {
				EntityModelSet set = Minecraft.m_91087_().m_167973_();
				return new FurParts(set.m_171103_(s ? LAYER_SLIM : LAYER_WIDE));
			});
		}

		/** First-person arm: draws the fur arm of the layer model in a fixed rest pose. */
		@SubscribeEvent
		public static void onRenderArm(RenderArmEvent event) {
			AbstractClientPlayer player = event.getPlayer();
			int mode = WerewolfAbilitySystem.ClientPartialShift.get(player.m_19879_());
			// Only the arms bit matters here; legs are never drawn in first person.
			if ((mode & ARMS) == 0) return;
			// The model name decides between the slim and wide mesh, matching the third-person
			// choice of LAYER_SLIM or LAYER_WIDE.
			boolean slim = "slim".equals(player.m_108564_());
			FurParts parts = firstPersonParts(slim);
			boolean right = event.getArm() == HumanoidArm.RIGHT;
			ModelPart arm = right ? parts.rightArm : parts.leftArm;
			// The pivot repeats the arm pivots from createLayer, and the pose is reset on every
			// call because the cached part is shared between frames and players.
			arm.m_104227_(right ? -5.0F : 5.0F, slim ? 2.5F : 2.0F, 0.0F);
			arm.f_104203_ = 0.0F;
			arm.f_104204_ = 0.0F;
			// A small roll of 0.1 radians tilts each arm, with opposite signs for right and left.
			arm.f_104205_ = right ? 0.1F : -0.1F;
			VertexConsumer vc = event.getMultiBufferSource().m_6299_(RenderType.m_110458_(furTexture(mode)));
			// Uses the no-overlay constant rather than the hurt-flash overlay used by the
			// third-person layer.
			arm.m_104301_(event.getPoseStack(), vc, event.getPackedLight(), OverlayTexture.f_118083_);
		}
	}
}
