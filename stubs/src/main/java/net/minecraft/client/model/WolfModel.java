// Stand-in for Minecraft 1.20.1's WolfModel: only what WolfRenderer needs; a model with no parts, drawing nothing.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.animal.Wolf;

public class WolfModel<T extends Wolf> extends AgeableListModel<T> {
	public WolfModel() {
		super(RenderType::m_110458_);
	}

	@Override
	protected Iterable<ModelPart> headParts() {
		return List.of();
	}

	@Override
	protected Iterable<ModelPart> bodyParts() {
		return List.of();
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}
}
