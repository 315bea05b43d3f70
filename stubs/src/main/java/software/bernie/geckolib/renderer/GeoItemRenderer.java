// Stand-in for GeckoLib 4's GeoItemRenderer: only the members this mod calls; it holds its model and draws nothing.
package software.bernie.geckolib.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer implements GeoRenderer<T> {
	protected final GeoModel<T> model;
	protected T animatable;

	public GeoItemRenderer(GeoModel<T> model) {
		// Passes a null dispatcher, and a null model set when no client is running; GeckoLib
		// passes the client's own.
		super(null, entityModels());
		this.model = model;
	}

	private static EntityModelSet entityModels() {
		Minecraft mc = Minecraft.m_91087_();
		return mc == null ? null : mc.m_167973_();
	}

	@Override
	public GeoModel<T> getGeoModel() {
		return model;
	}

	@Override
	public T getAnimatable() {
		return animatable;
	}
}
