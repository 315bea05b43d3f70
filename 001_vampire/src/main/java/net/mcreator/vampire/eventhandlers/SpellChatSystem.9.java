package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {
  public static EntityType<IceEntity> ICE_TYPE;

  public static void startIceWrap(ServerPlayer caster, LivingEntity target, int durationTicks, boolean grand) {
    ServerLevel lv = caster.m_284548_();
    // only one wrap per target: remove any existing one first
    for (IceEntity old : lv.m_6443_(IceEntity.class, target.m_20191_().m_82400_(3.0),
        v -> v.getMode() == 0 && v.getTargetId() == target.m_19879_())) {
      old.m_146870_();
    }
    IceEntity ice = new IceEntity(ICE_TYPE, lv);
    // The seed comes from the caster's random so each wrap gets a different crystal layout. The
    // radius is unused in mode 0.
    ice.setup(0, target.m_19879_(), durationTicks, grand, caster.m_217043_().m_188502_(), 0.0F);
    ice.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
    lv.m_7967_(ice);
    lv.m_5594_(null, target.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.0F, 0.7F);
  }

  public static void startIceBurst(ServerPlayer caster, double radius, boolean grand) {
    ServerLevel lv = caster.m_284548_();
    IceEntity ice = new IceEntity(ICE_TYPE, lv);
    // The burst follows nothing, so its target is -1 and its life is fixed at BURST_TICKS.
    ice.setup(1, -1, IceEntity.BURST_TICKS, grand, caster.m_217043_().m_188502_(), (float) radius);
    ice.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
    lv.m_7967_(ice);
    lv.m_5594_(null, caster.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.3F, 0.5F);
    lv.m_5594_(null, caster.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 0.5F);
  }

  @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
  public static class IceRegistry {
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
      event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
        ICE_TYPE = EntityType.Builder.<IceEntity>m_20704_(IceEntity::new, MobCategory.MISC)
            .m_20699_(0.2F, 0.2F).m_20716_().m_20698_().m_20719_()
            .setShouldReceiveVelocityUpdates(false).setTrackingRange(96)
            .setUpdateInterval(1)
            .m_20712_("ice_wrap");
        helper.register(new ResourceLocation("vampire", "ice_wrap"), ICE_TYPE);
      });
    }
  }

  @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value =
      Dist.CLIENT)
  public static class IceClientSetup {
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(ICE_TYPE, IceRenderer::new);
    }
  }

  /**
   * Controller. mode 0 = WRAP (follows a target entity), mode 1 = BURST (stays where it was
   * cast). All parameters travel via synced data so the client renders from the same values.
   */
  public static class IceEntity extends Entity {
    public static final int GROW_TICKS = 18;
    public static final int SHATTER_TICKS = 12;
    public static final int BURST_TICKS = 22;
    private static final byte EVENT_SHATTER = 62;
    private static final EntityDataAccessor<Integer> D_MODE =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> D_TARGET =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> D_LIFE =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> D_SEED =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> D_GRAND =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> D_RADIUS =
        SynchedEntityData.m_135353_(IceEntity.class, EntityDataSerializers.f_135029_);

    public IceEntity(EntityType<? extends IceEntity> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.f_19811_ = true;
    }

    public void setup(int mode, int targetId, int lifeTicks, boolean grand, int seed, float radius) {
      this.f_19804_.m_135381_(D_MODE, mode);
      this.f_19804_.m_135381_(D_TARGET, targetId);
      this.f_19804_.m_135381_(D_LIFE, lifeTicks);
      this.f_19804_.m_135381_(D_GRAND, grand);
      this.f_19804_.m_135381_(D_SEED, seed);
      this.f_19804_.m_135381_(D_RADIUS, radius);
    }

    public int getMode() {
      return this.f_19804_.m_135370_(D_MODE);
    }

    public int getTargetId() {
      return this.f_19804_.m_135370_(D_TARGET);
    }

    public int getLife() {
      return this.f_19804_.m_135370_(D_LIFE);
    }

    public int getSeed() {
      return this.f_19804_.m_135370_(D_SEED);
    }

    public boolean isGrand() {
      return this.f_19804_.m_135370_(D_GRAND);
    }

    public float getRadius() {
      return this.f_19804_.m_135370_(D_RADIUS);
    }

    @Override
    protected void m_8097_() {
      // These defaults apply only until setup overwrites them. Both start methods call setup
      // before adding the entity.
      this.f_19804_.m_135372_(D_MODE, 0);
      this.f_19804_.m_135372_(D_TARGET, -1);
      this.f_19804_.m_135372_(D_LIFE, 80);
      this.f_19804_.m_135372_(D_SEED, 0);
      this.f_19804_.m_135372_(D_GRAND, false);
      this.f_19804_.m_135372_(D_RADIUS, 6f);
    }

    /**
     * Nothing is saved or loaded, so a reloaded ice keeps only the defaults from m_8097_,
     * including target -1.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
      return false;
    }

    @Override
    public boolean m_6097_() {
      return false;
    }

    @Override
    public boolean m_5829_() {
      return false;
    }

    /**
     * The squared distance is compared with 96 squared, matching the tracking range of 96 set at
     * registration.
     */
    @Override
    public boolean m_6783_(double d) {
      return d < 96.0 * 96.0;
    }

    @Override
    public void m_8119_() {
      super.m_8119_();
      Level lvl = this.m_9236_();
      if (lvl.f_46443_) {
        this.clientTick();
        return;
      }

      if (this.getMode() == 1) { // BURST: just lives out its lifetime
        // Burst mode ends silently, with no shatter event or sound.
        if (this.f_19797_ >= getLife()) this.m_146870_();
        return;
      }
      Entity e = lvl.m_6815_(this.getTargetId());
      // The shell keeps following only while the target is alive and tickCount is below life. Any
      // other case falls through to the shatter.
      if (e instanceof LivingEntity target && target.m_6084_() && this.f_19797_ < getLife()) {
        this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        return;
      }

      // target gone / dead / timed out: shatter the shell in place
      lvl.m_7605_(this, EVENT_SHATTER);
      lvl.m_5594_(null, this.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f,
          0.9f);
      this.m_146870_();
    }

    private void clientTick() {
      // Burst mode spawns no trailing particles. It is drawn only by the renderer.
      if (this.getMode() == 1) return;
      Entity e = this.m_9236_().m_6815_(this.getTargetId());
      // The target may not be known to this client. The ice then stays where it is until it is.
      if (e == null) return;
      this.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_()); // follow the target
      // A grand wrap emits particles twice as often, every 3 ticks instead of 6.
      int every = isGrand() ? 3 : 6;
      if ((this.f_19797_ % every) == 0) {
        this.m_9236_().m_7106_(ParticleTypes.f_175821_,
            e.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.1,
            e.m_20186_() + this.f_19796_.m_188500_() * e.m_20206_(),
            e.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.1, 0, -0.02, 0);
      }
    }

    @Override
    public void m_7822_(byte id) {
      // Every other event id is left to the default entity handling.
      if (id != EVENT_SHATTER) {
        super.m_7822_(id);
        return;
      }
      Entity e = this.m_9236_().m_6815_(this.getTargetId());
      // The fallback height of 1.8 spreads the shatter particles when the target can no longer be
      // found on the client.
      double h = e != null ? e.m_20206_() : 1.8;
      BlockParticleOption ice =
          new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_());
      int n = isGrand() ? 46 : 30;
      for (int i = 0; i < n; i++) {
        this.m_9236_().m_7106_(ice, this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            this.m_20186_() + this.f_19796_.m_188500_() * h,
            this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            (this.f_19796_.m_188500_() - 0.5) * 0.25, this.f_19796_.m_188500_() * 0.15,
            (this.f_19796_.m_188500_() - 0.5) * 0.25);
      }
      for (int i = 0; i < 14; i++) {
        this.m_9236_().m_7106_(ParticleTypes.f_175821_,
            this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            this.m_20186_() + this.f_19796_.m_188500_() * h,
            this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.0,
            (this.f_19796_.m_188500_() - 0.5) * 0.1, 0.02, (this.f_19796_.m_188500_() - 0.5) * 0.1);
      }
      this.m_9236_().m_7106_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + h * 0.5,
          this.m_20189_(), 0, 0.02, 0);
    }
  }

  /**
   * Renders the ice: a wrap around the target in mode 0, a burst around the entity in mode 1.
   */
  public static class IceRenderer extends EntityRenderer<IceEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("vampire", "textures/entity/ice_wrap.png");
    /**
     * Each region is {u, v, width, height} in pixels on that 128 px texture.
     */
    private static final int[] SHELL = {0, 0, 64, 32}, CRYSTAL = {0, 32, 64, 32},
        FROST = {64, 0, 64, 64}, SNOW = {0, 64, 32, 32}, SPARK = {32, 64, 32, 32};
    private static final double TAU = Math.PI * 2.0;

    public IceRenderer(EntityRendererProvider.Context ctx) {
      super(ctx);
      this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(IceEntity entity) {
      return TEXTURE;
    }

    // ----- per-frame draw context -----
    private static final class Ctx {
      final Vec3 UP = new Vec3(0, 1, 0);
      VertexConsumer vc;
      PoseStack.Pose pose;
      int light;
      Vec3 camR = new Vec3(1, 0, 0), camU = new Vec3(0, 1, 0);
      double H, baseR, size;
      double age, eased, fade, shat, phase;
      double p;                       // 0..1 burst progress
      /**
       * The default of MAX_VALUE means no height cap.
       */
      double maxY = Double.MAX_VALUE;
      boolean grand;
      int seed;
    }

    @Override
    public void m_7392_(IceEntity ice, float yaw, float pt, PoseStack ps,
                       MultiBufferSource buf, int light) {
      Ctx c = new Ctx();
      double age = ice.f_19797_ + pt;
      c.age = age;
      c.grand = ice.isGrand();
      c.seed = ice.getSeed();
      // Only the low 16 bits of the seed set the phase. For example, seed & 0xFFFF = 32768 gives
      // 0.5 * TAU, which is pi.
      c.phase = ((c.seed & 0xFFFF) / 65536.0) * TAU;
      // Fade is 1 until the last SHATTER_TICKS of life, then falls to 0. With life 80 and
      // SHATTER_TICKS 12: age 68 gives 1, age 74 gives 0.5, and age 80 gives 0.
      c.fade = Mth.m_14008_((ice.getLife() - age) / IceEntity.SHATTER_TICKS, 0.0, 1.0);
      c.shat = 1 - c.fade;

      Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
      // The camera's left vector is negated to give the right vector used for camera-facing quads.
      c.camR = new Vec3(-cam.m_252775_().x(), -cam.m_252775_().y(), -cam.m_252775_().z());
      c.camU = new Vec3(cam.m_253028_().x(), cam.m_253028_().y(), cam.m_253028_().z());

      double ox = 0, oy = 0, oz = 0, lx, ly, lz;
      if (ice.getMode() == 0) { // WRAP: follows the target
        Entity target = ice.m_9236_().m_6815_(ice.getTargetId());
        // With no known target there is nothing to wrap. This return happens before the pose push,
        // so the stack stays balanced.
        if (target == null) return;
        // The height never drops below 0.5, so tiny targets still get a visible shell.
        c.H = Math.max(0.5, target.m_20206_());
        // The shell sits 0.06 outside the target's half-width, so a width of 0.6 gives 0.36.
        c.baseR = target.m_20205_() * 0.5 + 0.06;
        // The size scales with height relative to 1.8. A height of 1.8 gives 1.0, and a height of
        // 0.9 would give 0.5 but is clamped to 0.7.
        c.size = Mth.m_14008_(c.H / 1.8, 0.7, 2.2);   // taller mobs get a bigger wrap
        double g = Mth.m_14008_(age / IceEntity.GROW_TICKS, 0.0, 1.0);
        // This is a cubic ease-out of grow progress. Halfway through GROW_TICKS (g = 0.5) the wrap
        // is at 0.875.
        c.eased = 1 - Math.pow(1 - g, 3);
        // draw at the target's interpolated position, offset from the entity's own
        double tx = Mth.m_14139_(pt, target.f_19790_, target.m_20185_());
        double ty = Mth.m_14139_(pt, target.f_19791_, target.m_20186_());
        double tz = Mth.m_14139_(pt, target.f_19792_, target.m_20189_());
        // The pose stack is anchored at the ice's interpolated position. This offset moves drawing
        // onto the target's interpolated position so the shell does not lag a tick behind.
        ox = tx - Mth.m_14139_(pt, ice.f_19790_, ice.m_20185_());
        oy = ty - Mth.m_14139_(pt, ice.f_19791_, ice.m_20186_());
        oz = tz - Mth.m_14139_(pt, ice.f_19792_, ice.m_20189_());
        lx = tx; ly = ty; lz = tz;
        // first person on the wrapped entity: cap the height so the ice stays out of the view
        Minecraft mc = Minecraft.m_91087_();
        // The cap applies only when the wrapped entity is the camera entity and the view is first
        // person.
        if (mc.m_91288_() == target && mc.f_91066_.m_92176_().m_90612_()) {
          c.maxY = target.m_20192_() - 0.5;
        }
      } else { // BURST: centred on the entity
        c.H = 1.8; c.size = 1.0; c.eased = 1;
        c.p = Mth.m_14008_(age / IceEntity.BURST_TICKS, 0.0, 1.0);
        c.baseR = 0.4;
        lx = ice.m_20185_(); ly = ice.m_20186_(); lz = ice.m_20189_();
      }
      // Light is sampled half a block above the feet, so a target standing on a block does not
      // read light from inside that block.
      int light2 = LevelRenderer.m_109541_(ice.m_9236_(), BlockPos.m_274561_(lx, ly + 0.5, lz));
      // block light never below 11 so the ice stays visible in the dark
      c.light = LightTexture.m_109885_(
          Math.max(LightTexture.m_109883_(light2), 11), LightTexture.m_109894_(light2));

      // This push is matched by the pop after drawing in both modes.
      ps.m_85836_();
      ps.m_85837_(ox, oy, oz);
      c.vc = buf.m_6299_(RenderType.m_110473_(TEXTURE));
      c.pose = ps.m_85850_();
      if (ice.getMode() == 0) drawWrap(c); else drawBurst(c, ice.getRadius());
      ps.m_85849_();
    }

    // ===== drawing primitives =====

    private static void vtx(Ctx c, Vec3 p, float u, float v, Vec3 n, float br, float a) {
      // U and v are given in pixels and divided by 128, so every region array assumes a 128 x 128
      // texture.
      c.vc.m_252986_(c.pose.m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
          .m_85950_(br, br, br, a).m_7421_(u / 128.0F, v / 128.0F).m_86008_(OverlayTexture.f_118083_)
          .m_85969_(c.light)
          .m_252939_(c.pose.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
          .m_5752_();
    }

    // quad mapped onto a texture region {u, v, width, height}, inset slightly against bleeding
    private static void quadReg(Ctx c, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int[] reg, Vec3 n, float br,
                                float a) {
      float uL = reg[0] + 0.3F;
      float uR = reg[0] + reg[2] - 0.3F;
      float vB = reg[1] + reg[3] - 0.3F;
      float vT = reg[1] + 0.3F;
      vtx(c, p0, uL, vB, n, br, a);
      vtx(c, p1, uR, vB, n, br, a);
      vtx(c, p2, uR, vT, n, br, a);
      vtx(c, p3, uL, vT, n, br, a);
    }

    // deterministic hash of (seed, a, b) to [0, 1)
    private static double rnd(int seed, int a, int b) {
      // Multiplications wrap around in int arithmetic. Only the low 24 bits survive the mask, so
      // dividing by 2^24 (16777216) gives a value in [0, 1); the maximum 0xFFFFFF gives
      // 0.99999994. The same (seed, a, b) always gives the same value, so a shard is placed
      // identically every frame.
      int h = seed * -1640531535 ^ a * -2048144789 ^ b * -1028477387;
      h ^= h >>> 15;
      h *= 739982445;
      h ^= h >>> 12;
      h *= 695872825;
      h ^= h >>> 15;
      return (h & 0xFFFFFF) / 1.6777216E7;
    }

    private static double easeOutBack(double x) {
      // At x = 0 this gives 0 and at x = 1 it gives 1. In between it overshoots above 1 before
      // settling.
      double c1 = 1.70158;
      double c3 = c1 + 1.0;
      double t = x - 1.0;
      return 1.0 + c3 * t * t * t + c1 * t * t;
    }

    // hexagonal crystal from base along axis: six side faces up to 64% of the length, then a pointed tip
    private static void shard(Ctx c, Vec3 base, Vec3 axis, double len, double rad, double alpha) {
      // Skips shards too short or too transparent to matter, which also covers fully faded ones.
      if (len < 0.02 || alpha < 0.03) return;
      Vec3 ax = axis.m_82541_();
      // The cross product with a reference nearly parallel to the axis would be close to zero and
      // normalise badly, so near-vertical axes use X instead of UP.
      Vec3 ref = Math.abs(ax.f_82480_) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : c.UP;
      Vec3 b = ax.m_82537_(ref).m_82541_();
      Vec3 nn = b.m_82537_(ax).m_82541_();
      int S = 6;
      Vec3[] r0 = new Vec3[S];
      Vec3[] r1 = new Vec3[S];
      Vec3[] dirs = new Vec3[S];
      Vec3 mid = base.m_82549_(ax.m_82490_(len * 0.64));
      Vec3 tip = base.m_82549_(ax.m_82490_(len));
      for (int k = 0; k < S; k++) {
        double a = k * TAU / S + 0.3;
        Vec3 d = nn.m_82490_(Math.cos(a)).m_82549_(b.m_82490_(Math.sin(a)));
        dirs[k] = d;
        r0[k] = base.m_82549_(d.m_82490_(rad));
        r1[k] = mid.m_82549_(d.m_82490_(rad * 0.92));
      }
      // Each of the six side faces takes a sixth of the CRYSTAL width, 64 / 6, about 10.67 px.
      // Side faces use v from 43 down to the bottom of the region, and the tips use v from 32.3 to
      // 43.
      float uw = CRYSTAL[2] / 6.0F;
      float vB = CRYSTAL[1] + CRYSTAL[3] - 0.3F;
      float vM = CRYSTAL[1] + 11.0F;
      float vT = CRYSTAL[1] + 0.3F;
      Vec3 light = new Vec3(0.3, 0.9, 0.3).m_82541_();
      float al = (float) Math.min(1.0, alpha);
      for (int k = 0; k < S; k++) {
        int k2 = (k + 1) % S;
        Vec3 n = dirs[k].m_82549_(dirs[k2]).m_82541_();
        // Face brightness ranges from 0.74 (facing away from the fixed light) to 1.0.
        float br = (float) (0.74 + 0.26 * Math.max(0.0, n.m_82526_(light)));
        float u0 = CRYSTAL[0] + k * uw + 0.3F;
        float u1 = CRYSTAL[0] + (k + 1) * uw - 0.3F;
        vtx(c, r0[k], u0, vB, n, br, al);
        vtx(c, r0[k2], u1, vB, n, br, al);
        vtx(c, r1[k2], u1, vM, n, br, al);
        vtx(c, r1[k], u0, vM, n, br, al);
        // tip triangle as a quad with a doubled last vertex
        Vec3 tn = n.m_82549_(ax).m_82541_();
        float ub = (u0 + u1) * 0.5F;
        vtx(c, r1[k], u0, vM, tn, br, al);
        vtx(c, r1[k2], u1, vM, tn, br, al);
        vtx(c, tip, ub, vT, tn, 1.0F, al);
        vtx(c, tip, ub, vT, tn, 1.0F, al);
      }
    }

    // shard that, as the shell shatters, is pushed outward, drops, tilts down, shrinks and fades
    private static void shardS(Ctx c, Vec3 base, Vec3 axis, double len, double rad, double outAng,
                               double spread) {
      double t = c.shat;
      // The drop grows as t^2 * 1.3 but is capped so the shard base never sinks below y = 0.02 in
      // render space. For example, with base y 0.5 and t = 1, the drop is -0.48, not -1.3.
      double drop = Math.max(-t * t * 1.3, -Math.max(0.0, base.f_82480_ - 0.02));
      Vec3 shift = new Vec3(Math.cos(outAng) * t * spread, drop, Math.sin(outAng) * t * spread);
      // A shard shrinks to half size as the shatter completes.
      double sc = 1.0 - 0.5 * t;
      // The axis tilts downward by up to 0.9 as the shatter completes.
      Vec3 ax = axis.m_82549_(new Vec3(0.0, -t * 0.9, 0.0));
      // The square root keeps shards visible longer while shattering. A fade of 0.25 still gives
      // alpha 0.5.
      shard(c, base.m_82549_(shift), ax, len * sc, rad * sc, Math.sqrt(c.fade));
    }
  }
}
