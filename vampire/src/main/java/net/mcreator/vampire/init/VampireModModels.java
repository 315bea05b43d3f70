/*
 * Client-only listener on the mod event bus that pairs each custom model's layer location with its
 * body-layer factory when Forge asks for layer definitions. Renderers look up these locations when
 * they build model parts, so a model whose LAYER_LOCATION is left out here has no definition to
 * bake. The Dist.CLIENT filter keeps these client model classes from loading on a dedicated
 * server.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.client.model.ModelAnscestralSpirit;
import net.mcreator.vampire.client.model.ModelVampireEyesNormal;
import net.mcreator.vampire.client.model.ModelVampireEyesSlim;
import net.mcreator.vampire.client.model.ModelWerewolfEyesNormal;
import net.mcreator.vampire.client.model.ModelWerewolfEyesSlim;
import net.mcreator.vampire.client.model.Modeldesication;
import net.mcreator.vampire.client.model.Modelringleft;
import net.mcreator.vampire.client.model.Modelsiphonarm;
import net.mcreator.vampire.client.model.Modelsiphonarmslim;
import net.mcreator.vampire.client.model.ModelvampireModel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class VampireModModels {
	@SubscribeEvent
	public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// Each factory is passed as a method reference, so no geometry is built at this call; the
		// event invokes each createBodyLayer later, when it collects the definitions.
		event.registerLayerDefinition(ModelAnscestralSpirit.LAYER_LOCATION, ModelAnscestralSpirit::createBodyLayer);
		event.registerLayerDefinition(ModelWerewolfEyesSlim.LAYER_LOCATION, ModelWerewolfEyesSlim::createBodyLayer);
		event.registerLayerDefinition(ModelVampireEyesSlim.LAYER_LOCATION, ModelVampireEyesSlim::createBodyLayer);
		event.registerLayerDefinition(ModelVampireEyesNormal.LAYER_LOCATION, ModelVampireEyesNormal::createBodyLayer);
		event.registerLayerDefinition(Modelringleft.LAYER_LOCATION, Modelringleft::createBodyLayer);
		event.registerLayerDefinition(Modelsiphonarm.LAYER_LOCATION, Modelsiphonarm::createBodyLayer);
		event.registerLayerDefinition(ModelWerewolfEyesNormal.LAYER_LOCATION, ModelWerewolfEyesNormal::createBodyLayer);
		event.registerLayerDefinition(Modeldesication.LAYER_LOCATION, Modeldesication::createBodyLayer);
		event.registerLayerDefinition(Modelsiphonarmslim.LAYER_LOCATION, Modelsiphonarmslim::createBodyLayer);
		event.registerLayerDefinition(ModelvampireModel.LAYER_LOCATION, ModelvampireModel::createBodyLayer);
	}
}
