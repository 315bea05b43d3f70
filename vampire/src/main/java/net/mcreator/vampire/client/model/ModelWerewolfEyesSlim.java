package net.mcreator.vampire.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * The werewolf eyes for the slim skin: one part, "eyes", holding two flat eye quads on the face of the head
 * (64x64 player-skin layout). The part's pivot sits 10 pixels below the eye row, as
 * VampireEyeRenderer expects when it places the part at -4 + 10 in head space. The four size
 * layers differ only in the eye quads: small 1x1, medium 2x1, large 2x2, huge 3x2 pixels, each
 * centred on the same point.
 */
public class ModelWerewolfEyesSlim<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("vampire", "modelwerewolfeyesslim"), "main");
	public static final ModelLayerLocation LAYER_SMALL = new ModelLayerLocation(new ResourceLocation("vampire", "modelwerewolfeyesslim"), "small");
	public static final ModelLayerLocation LAYER_MEDIUM = new ModelLayerLocation(new ResourceLocation("vampire", "modelwerewolfeyesslim"), "medium");
	public static final ModelLayerLocation LAYER_LARGE = new ModelLayerLocation(new ResourceLocation("vampire", "modelwerewolfeyesslim"), "large");
	public static final ModelLayerLocation LAYER_HUGE = new ModelLayerLocation(new ResourceLocation("vampire", "modelwerewolfeyesslim"), "huge");
	// Per size: width, height, texture u of the right eye, u of the left eye, texture v.
	private static final int[][] EYE_SIZES = {{1, 1, 9, 13, 12}, {2, 1, 9, 13, 12}, {2, 2, 9, 13, 11}, {3, 2, 8, 12, 11}};
	public final ModelPart eyes;

	public ModelWerewolfEyesSlim(ModelPart root) {
		this.eyes = root.m_171324_("eyes");
	}

	public static LayerDefinition createBodyLayer() {
		return createMediumLayer();
	}

	public static LayerDefinition createSmallLayer() {
		return createEyesLayer(0);
	}

	public static LayerDefinition createMediumLayer() {
		return createEyesLayer(1);
	}

	public static LayerDefinition createLargeLayer() {
		return createEyesLayer(2);
	}

	public static LayerDefinition createHugeLayer() {
		return createEyesLayer(3);
	}

	private static LayerDefinition createEyesLayer(int size) {
		int[] s = EYE_SIZES[size];
		float w = s[0];
		float h = s[1];
		float y = -10.0F - (h - 1.0F) / 2.0F;
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();
		partdefinition.m_171599_("eyes", CubeListBuilder.m_171558_().m_171514_(s[2], s[4]).m_171488_(-2.0F - w / 2.0F, y, -4.0F, w, h, 0.0F, new CubeDeformation(0.0F)).m_171514_(s[3], s[4])
				.m_171488_(2.0F - w / 2.0F, y, -4.0F, w, h, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 6.0F, -0.05F));
		return LayerDefinition.m_171565_(meshdefinition, 64, 64);
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		eyes.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
