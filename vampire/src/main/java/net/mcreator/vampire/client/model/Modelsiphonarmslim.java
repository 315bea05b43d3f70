/*
 * Follows the same structure as Modelsiphonarm, but for slim skins. It has one right-arm part with
 * a base cube and an inflated sleeve cube, applies no animation in m_6973_, and is drawn as it
 * stands by m_7695_.
 */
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

/** The siphoning arm: a slim right arm (3 pixels wide) with its sleeve layer (64x64 player-skin layout). */
public class Modelsiphonarmslim<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("vampire", "modelsiphonarmslim"), "main");
	public final ModelPart right_arm;

	public Modelsiphonarmslim(ModelPart root) {
		this.right_arm = root.m_171324_("right_arm");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();
		// The cube's x runs from -2 to 1, so with the pivot at x -5 this 3-wide arm spans -7 to
		// -4. Like the 4-wide arm, it keeps its inner face at x -4, and only the outer face moves
		// in by one pixel. The pivot y of 2.5 drops the arm half a pixel, to y 0.5 through 12.5.
		// The sleeve cube at (40, 32) uses the same bounds with 0.25 inflation.
		partdefinition.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)).m_171514_(40, 32)
				.m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.25F)), PartPose.m_171419_(-5.0F, 2.5F, 0.0F));
		return LayerDefinition.m_171565_(meshdefinition, 64, 64);
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// A single call draws both the base and sleeve cubes, since they belong to the same part.
		right_arm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
