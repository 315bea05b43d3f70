// Stand-in for Minecraft 1.20.1's AgeableListModel: a model drawn as a head part list and a body part list.
package net.minecraft.client.model;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
	protected AgeableListModel(Function<ResourceLocation, RenderType> renderType) {
		super(renderType);
	}

	protected abstract Iterable<ModelPart> headParts();

	protected abstract Iterable<ModelPart> bodyParts();

	/**
	 * Vanilla scales and shifts the parts when the model is young; here both lists are drawn
	 * unscaled, whatever f_102610_ holds.
	 */
	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		for (ModelPart p : headParts())
			p.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		for (ModelPart p : bodyParts())
			p.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
