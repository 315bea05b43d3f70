// Stand-in for Minecraft 1.20.1's Minecraft: only the members this mod calls, plain behaviour (the client's level, player, options, open screen and window).
package net.minecraft.client;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class Minecraft {
	private static Minecraft instance;
	public final Font f_91062_ = new Font();
	public final GameRenderer f_91063_ = new GameRenderer();
	public final Options f_91066_ = new Options();
	public final MouseHandler f_91067_ = new MouseHandler();
	public final ParticleEngine f_91061_ = new ParticleEngine();
	public final ForgeGui f_91065_;
	public ClientLevel f_91073_;
	public LocalPlayer f_91074_;
	public Screen f_91080_;
	private Entity cameraEntity;
	private final Window window = new Window();
	private final EntityModelSet entityModels = new EntityModelSet();
	private final RenderBuffers renderBuffers = new RenderBuffers();
	public final LevelRenderer levelRenderer = new LevelRenderer();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final ResourceManager resourceManager = Minecraft::classpathResource;

	public Minecraft() {
		instance = this;
		this.f_91065_ = new ForgeGui(this);
	}

	public static Minecraft m_91087_() {
		return instance;
	}

	/**
	 * Resources come only from the classpath under assets/<namespace>/<path>, with no resource
	 * packs; a missing file gives an empty Optional.
	 */
	private static Optional<Resource> classpathResource(ResourceLocation location) {
		String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
		URL url = Minecraft.class.getClassLoader().getResource(path);
		return url == null ? Optional.empty() : Optional.of(new Resource(location.m_135827_(), url::openStream));
	}

	/**
	 * Unlike vanilla, null just closes the open screen: no title or death screen takes its place,
	 * and no Forge opening event can cancel or swap the new one.
	 */
	public void m_91152_(Screen screen) {
		if (this.f_91080_ != null)
			this.f_91080_.m_7861_();
		this.f_91080_ = screen;
		if (screen != null) {
			KeyMapping.releaseAll();
			screen.m_6575_(this, this.window.m_85445_(), this.window.m_85446_());
		}
	}

	/** One client tick, in vanilla's order: ClientTickEvent START, the open screen, the local player's movement input, particles, ClientTickEvent END. */
	public void tick() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		if (this.f_91080_ != null)
			this.f_91080_.m_86600_();
		if (this.f_91074_ != null) {
			if (this.f_91080_ == null)
				this.f_91074_.f_108618_.tick(this.f_91074_.m_6144_(), 0.3f);
			ForgeHooksClient.onMovementInputUpdate(this.f_91074_, this.f_91074_.f_108618_);
		}
		this.f_91061_.m_107388_();
		// As vanilla's handleKeybinds: with no screen open, the inventory key opens the inventory.
		if (this.f_91074_ != null && this.f_91080_ == null)
			while (this.f_91066_.f_92092_.m_90859_())
				this.m_91152_(new net.minecraft.client.gui.screens.inventory.InventoryScreen(this.f_91074_));
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	public Window m_91268_() {
		return this.window;
	}

	/**
	 * This falls back to the local player when no camera entity was set, where vanilla returns its
	 * field as is.
	 */
	public Entity m_91288_() {
		return this.cameraEntity != null ? this.cameraEntity : this.f_91074_;
	}

	public void setCameraEntity(Entity entity) {
		this.cameraEntity = entity;
	}

	public EntityRenderDispatcher m_91290_() {
		return this.entityRenderDispatcher;
	}

	public RenderBuffers m_91269_() {
		return this.renderBuffers;
	}

	public EntityModelSet m_167973_() {
		return this.entityModels;
	}

	public ResourceManager m_91098_() {
		return this.resourceManager;
	}

	/** As the client's resource reload: bake the registered model layers, then build every entity renderer. */
	public void reloadRenderers() {
		Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();
		ForgeHooksClient.loadLayerDefinitions(layers);
		this.entityModels.setRoots(layers);
		this.entityRenderDispatcher.reload(new EntityRendererProvider.Context(this.entityRenderDispatcher, this.resourceManager, this.entityModels, this.f_91062_));
	}
}
