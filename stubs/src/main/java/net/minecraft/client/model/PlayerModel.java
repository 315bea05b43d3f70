// Stand-in for Minecraft 1.20.1's PlayerModel: only the members this mod calls, plain behaviour.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
	private final boolean slim;

	public PlayerModel(ModelPart root, boolean slim) {
		super(root, RenderType::m_110473_);
		this.slim = slim;
	}

	/** Vanilla's player mesh: the humanoid parts, with slim arms when asked. */
	public static MeshDefinition createMesh(CubeDeformation grow, boolean slim) {
		// Unlike vanilla, no ear, cloak, jacket, sleeve or pants parts are added, and the left leg
		// keeps the humanoid texture offset instead of 16, 48.
		MeshDefinition mesh = HumanoidModel.createMesh(grow, 0f);
		PartDefinition root = mesh.m_171576_();
		if (slim) {
			root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171488_(-1f, -2f, -2f, 3f, 12f, 4f, grow), PartPose.m_171419_(5f, 2.5f, 0f));
			root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-2f, -2f, -2f, 3f, 12f, 4f, grow), PartPose.m_171419_(-5f, 2.5f, 0f));
		} else {
			root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171488_(-1f, -2f, -2f, 4f, 12f, 4f, grow), PartPose.m_171419_(5f, 2f, 0f));
		}
		return mesh;
	}
}
