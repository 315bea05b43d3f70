// Stand-in for Minecraft 1.20.1's HumanoidModel: only the members this mod calls, plain behaviour (named parts; the head follows the look angles).
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> {
	public final ModelPart f_102808_;
	public final ModelPart f_102809_;
	public final ModelPart f_102810_;
	public final ModelPart f_102811_;
	public final ModelPart f_102812_;
	public final ModelPart f_102813_;
	public final ModelPart f_102814_;

	public HumanoidModel(ModelPart root) {
		this(root, RenderType::m_110458_);
	}

	public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
		super(renderType);
		this.f_102808_ = root.m_171324_("head");
		this.f_102809_ = root.m_171324_("hat");
		this.f_102810_ = root.m_171324_("body");
		this.f_102811_ = root.m_171324_("right_arm");
		this.f_102812_ = root.m_171324_("left_arm");
		this.f_102813_ = root.m_171324_("right_leg");
		this.f_102814_ = root.m_171324_("left_leg");
	}

	/** Vanilla's humanoid mesh: the seven parts at their vanilla pivots. */
	public static MeshDefinition createMesh(CubeDeformation grow, float yOffset) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4f, -8f, -4f, 8f, 8f, 8f, grow), PartPose.m_171419_(0f, yOffset, 0f));
		// Vanilla grows the hat by a further 0.5 beyond the given deformation so that it sits
		// outside the head; here it is exactly the head's size.
		root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4f, -8f, -4f, 8f, 8f, 8f, grow), PartPose.m_171419_(0f, yOffset, 0f));
		root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4f, 0f, -2f, 8f, 12f, 4f, grow), PartPose.m_171419_(0f, yOffset, 0f));
		root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3f, -2f, -2f, 4f, 12f, 4f, grow), PartPose.m_171419_(-5f, 2f + yOffset, 0f));
		// Vanilla mirrors the texture of the left arm and the left leg; these builders set no
		// mirror.
		root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-1f, -2f, -2f, 4f, 12f, 4f, grow), PartPose.m_171419_(5f, 2f + yOffset, 0f));
		root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2f, 0f, -2f, 4f, 12f, 4f, grow), PartPose.m_171419_(-1.9f, 12f + yOffset, 0f));
		root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2f, 0f, -2f, 4f, 12f, 4f, grow), PartPose.m_171419_(1.9f, 12f + yOffset, 0f));
		return mesh;
	}

	@Override
	protected Iterable<ModelPart> headParts() {
		return List.of(this.f_102808_);
	}

	@Override
	protected Iterable<ModelPart> bodyParts() {
		return List.of(this.f_102810_, this.f_102811_, this.f_102812_, this.f_102813_, this.f_102814_, this.f_102809_);
	}

	/**
	 * Only the head and the hat turn here; vanilla also swings the arms and legs and applies
	 * crouch, riding and arm poses.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
		this.f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180f);
		this.f_102809_.m_104315_(this.f_102808_);
	}
}
