package net.mcreator.vampire;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.item.BloodSwordItem;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class TribridSpellSystem {

    @SubscribeEvent
    public static void init(FMLCommonSetupEvent event) {
        new TribridSpellSystem();
        event.enqueueWork(TribridSpellSystem::registerNetwork);
    }

    @Mod.EventBusSubscriber
    private static class TribridSpellSystemForgeBusEvents {
        @SubscribeEvent
        public static void serverLoad(ServerStartingEvent event) {
            // The maps are static, so without clearing, entries would carry over into the next
            // server started in the same process.
            cooldowns.clear();
            swordCooldowns.clear();
            screams.clear();
            lastFlag.clear();
        }

        @SubscribeEvent
        public static void serverStopped(ServerStoppedEvent event) {
            cooldowns.clear();
            swordCooldowns.clear();
            screams.clear();
            lastFlag.clear();
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
            if (!(event.player instanceof ServerPlayer sp)) return;
            tickScream(sp);                                    // run any active scream every tick
            if (sp.f_19797_ % 10 == 0) cleanupBloodSwords(sp);
            if (sp.f_19797_ % 20 != 0) return;
            // The flag is checked when f_19797_ is a multiple of 20. It is sent only on change,
            // except when f_19797_ is a multiple of 100, when it is resent regardless.
            syncFlag(sp, (sp.f_19797_ % 100 == 0));
        }

        /** A conjured sword can never be dropped — vanish it if it ends up in the world. */
        @SubscribeEvent
        public static void onToss(ItemTossEvent event) {
            // The tossed entity's stack is replaced with an empty one, so the item never lands in
            // the world.
            if (BloodSwordItem.isConjured(event.getEntity().m_32055_()))
                event.getEntity().m_32045_(ItemStack.f_41583_);
        }

        @SubscribeEvent
        public static void onDrops(LivingDropsEvent event) {
            // Conjured swords are stripped from death drops for the same reason.
            event.getDrops().removeIf(e -> BloodSwordItem.isConjured(e.m_32055_()));
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) syncFlag(sp, true);
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            // Respawn and dimension change drop any running scream. tickScream would also cancel
            // it on the level check.
            screams.remove(event.getEntity().m_20148_());
            if (event.getEntity() instanceof ServerPlayer sp) syncFlag(sp, true);
        }

        @SubscribeEvent
        public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
            screams.remove(event.getEntity().m_20148_());
            if (event.getEntity() instanceof ServerPlayer sp) syncFlag(sp, true);
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            UUID id = event.getEntity().m_20148_();
            cooldowns.remove(id);
            swordCooldowns.remove(id);
            screams.remove(id);
            lastFlag.remove(id);
        }

        @OnlyIn(Dist.CLIENT)
        @SubscribeEvent
        public static void clientLoad(FMLClientSetupEvent event) {
        }
    }

    private static final Logger LOGGER = LogManager.getLogger();

    // ================= CONFIGURATION =================
    // Advancement players need to complete before the Tribrid abilities are usable.
    private static final net.minecraft.resources.ResourceLocation TRIBRID_ADVANCEMENT
            = new net.minecraft.resources.ResourceLocation("vampire", "tribrid");

    /** The Tribrid abilities. Only meaningful once {@link #hasTribridAdvancement}. */
    public static final String SCREAM_KEY = "tribrid_scream";
    public static final String BLOOD_SWORD_KEY = "tribrid_blood_sword";
    public static final int BLOOD_SWORD_DURATION = 1200;   // 60s

    /** Cooldown of each ability (ticks). */
    private static final int BLOOD_SWORD_COOLDOWN = 600;
    private static final int SCREAM_COOLDOWN = 400;

    /** Stand-in scream length if the OGG length can't be read. */
    private static final int FALLBACK_SCREAM_TICKS = 60;
    /** Fraction of the scream spent charging before the waves start. */
    private static final double CHARGE_PORTION = 0.35;
    /** Ticks between successive waves. */
    private static final int PULSE_TICKS = 5;
    /** Forward reach of the scream, from the first wave to the last. */
    private static final double RANGE_MIN = 10, RANGE_MAX = 16;
    /** Half the scream's width: 45° for the first wave up to 60° for the last. Total 90°–120°. */
    private static final double ARC_HALF_MIN = Math.toRadians(45), ARC_HALF_MAX = Math.toRadians(60);

    /** How fast a scream wave crawls outward (blocks/tick). */
    private static final double WAVE_SPEED = 1.5;
    /** How far the leading edge lags back at the sides of the cone (0 = flat line). */
    private static final double ARC_TRAIL = 0.28;
    /** Particle columns along one wave's arc. */
    private static final int COLUMNS = 26;
    // Vertical band offsets measured up from the origin point the waves run from.
    private static final double[] ROW_OFFSETS = {-0.9, 0, 0.9};
    /** Particle lifetime in the level (ticks). */
    private static final int PARTICLE_LIFE_TICKS = 7;
    /** Re-seed an in-flight wave's particles this often (staggered per wave). */
    private static final int RESEED_TICKS = 6;

    /** Damage & knockback, scaled from the weakest to the strongest wave. The knockback
     *  pushes the target straight out from the wave's origin. */
    private static final float DAMAGE_MIN = 2f, DAMAGE_MAX = 3.5f;
    /** Ticks before the same scream can hit an entity again. */
    private static final int HIT_INTERVAL = 8;
    private static final double PUSH_MIN = 0.9, PUSH_MAX = 1.4;
    private static final double LIFT = 0.3;
    /** Ticks the target is dazed and slowed after the arc lands. */
    private static final int DAZE_TICKS = 60;
    private static final int SLOW_TICKS = 40;

    private static final net.minecraft.core.particles.DustParticleOptions BLUE_FALLBACK =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.45f, 0.82f, 1.0f), 1.6f);

    // Sound played on cast.
    private static final ResourceLocation SCREAM_SOUND = new ResourceLocation("vampire", "tribrid_scream");

    /**
     * Particle the waves are built from. The first id that resolves to a *simple* particle
     * is used.
     */
    private static final ResourceLocation[] SCREAM_PARTICLE_IDS = {
        new ResourceLocation("vampire", "tribrid_scream_particle"),
        new ResourceLocation("vampire", "tribrid_scream"),
    };

    public static boolean isTribridKey(String key) {
        return SCREAM_KEY.equals(key) || BLOOD_SWORD_KEY.equals(key);
    }

    public static String displayName(String key) {
        if (SCREAM_KEY.equals(key)) return "Tribrid Scream";
        if (BLOOD_SWORD_KEY.equals(key)) return "Blood Sword";
        return key;
    }

    public static String description(String key) {
        if (SCREAM_KEY.equals(key))
            return "Charge a scream that unleashes waves of sonic arcs for as long as the scream lasts.";
        if (BLOOD_SWORD_KEY.equals(key))
            return "Conjure a blood blade that heals you as it strikes. Cast again to dismiss.";
        return "";
    }

    /** Ticks of cooldown on each ability — mirrors BLOOD_SWORD_COOLDOWN and SCREAM_COOLDOWN. */
    public static int cooldownTicks(String key) {
        if (SCREAM_KEY.equals(key)) return SCREAM_COOLDOWN;
        if (BLOOD_SWORD_KEY.equals(key)) return BLOOD_SWORD_COOLDOWN;
        return 0;
    }

    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    private static final Map<UUID, Long> swordCooldowns = new HashMap<>();
    private static final Map<UUID, Boolean> lastFlag = new HashMap<>(); // last value synced per player

    /**
     * True once the player has completed the Tribrid advancement. Every Tribrid ability is
     * gated on this. The player's advancement progress lives on the server, so this is
     * always called server-side; the result is mirrored to the client as a per-player flag.
     */
    public static boolean hasTribridAdvancement(ServerPlayer player) {
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        // If the advancement can't be found, the abilities stay locked for everyone.
        net.minecraft.advancements.Advancement advancement = server.m_129889_().m_136041_(TRIBRID_ADVANCEMENT);
        if (advancement == null) return false; // advancement not registered in this pack
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /**
     * Runs a Tribrid ability — but only if the player has the advancement. Every cast entry
     * point funnels through here, so one check protects the whole system.
     */
    public static void castSpell(ServerPlayer player, String spellKey) {
        if (!hasTribridAdvancement(player)) return;
        if (spellKey == null) return;
        if (SCREAM_KEY.equals(spellKey)) tryScream(player);
        else if (BLOOD_SWORD_KEY.equals(spellKey)) tryBloodSword(player);
    }

    // ================= ADVANCEMENT GATE (server -> client) =================
    /**
     * Client-side mirror of {@link #hasTribridAdvancement}. The server checks can't be
     * called on the client, so the server computes the answer and pushes it here on login,
     * respawn, dimension change, on request, and whenever it changes.
     */
    public static class ClientTribridFlag {
        public static volatile boolean isTribrid = false;
    }

    private static final String NET_VERSION = "1";
    public static SimpleChannel FLAGS;

    static void registerNetwork() {
        // This guard makes repeat calls harmless. Registering the channel or its ids twice is not
        // attempted.
        if (FLAGS != null) return;
        FLAGS = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "tribrid_sync"),
                () -> NET_VERSION, v -> NET_VERSION.equals(v), v -> NET_VERSION.equals(v));
        // Message ids 0, 1 and 2 must be the same on both sides, so they must not be renumbered
        // independently.
        FLAGS.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
        FLAGS.registerMessage(1, RequestFlagPacket.class, RequestFlagPacket::encode, RequestFlagPacket::decode, RequestFlagPacket::handle);
        FLAGS.registerMessage(2, CastPacket.class, CastPacket::encode, CastPacket::decode, CastPacket::handle);
    }

    /** Pushes the advancement status to one player, but only when it has changed or when
     *  {@code force} is set. */
    private static void syncFlag(ServerPlayer p, boolean force) {
        if (FLAGS == null) return;
        boolean tribrid = hasTribridAdvancement(p);
        Boolean last = lastFlag.get(p.m_20148_());
        // Comparing a non-null last with tribrid unboxes it. A player with no entry yet always
        // gets a packet.
        if (!force && last != null && last == tribrid) return;
        FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new FlagPacket(tribrid));
        lastFlag.put(p.m_20148_(), tribrid);
    }

    /** Server -> client: the player's advancement status. */
    public static class FlagPacket {
        final boolean tribrid;

        public FlagPacket(boolean tribrid) {
            this.tribrid = tribrid;
        }

        static void encode(FlagPacket p, FriendlyByteBuf b) {
            b.writeBoolean(p.tribrid);
        }

        static FlagPacket decode(FriendlyByteBuf b) {
            return new FlagPacket(b.readBoolean());
        }

        static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
            // The flag is written on the main thread via enqueueWork. The field is volatile for
            // readers on other threads.
            ctx.get().enqueueWork(() -> ClientTribridFlag.isTribrid = p.tribrid);
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client -> server: "send me my advancement status now". */
    public static class RequestFlagPacket {
        static void encode(RequestFlagPacket p, FriendlyByteBuf b) {
        }

        static RequestFlagPacket decode(FriendlyByteBuf b) {
            return new RequestFlagPacket();
        }

        static void handle(RequestFlagPacket p, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            ServerPlayer sender = c.getSender();
            c.enqueueWork(() -> {
                // A request is answered with a forced sync, even if the value is unchanged.
                if (sender != null) syncFlag(sender, true);
            });
            c.setPacketHandled(true);
        }
    }

    /** Client -> server: "cast the Tribrid ability with this key". The server gates the
     *  cast on the advancement before it does anything, so this packet alone can never
     *  grant an ability the player hasn't earned. */
    public static class CastPacket {
        final String key;

        public CastPacket(String key) {
            // Null becomes "" so encode always has a string to write. "" is not a Tribrid key, so
            // it never casts.
            this.key = key == null ? "" : key;
        }

        static void encode(CastPacket p, FriendlyByteBuf b) {
            // The 64-character limit must match between encode and decode.
            b.m_130072_(p.key, 64);
        }

        static CastPacket decode(FriendlyByteBuf b) {
            return new CastPacket(b.m_130136_(64));
        }

        static void handle(CastPacket p, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            ServerPlayer sender = c.getSender();
            c.enqueueWork(() -> {
                // The key is filtered before castSpell, which also checks the advancement. A null
                // sender is ignored.
                if (sender != null && isTribridKey(p.key)) castSpell(sender, p.key);
            });
            c.setPacketHandled(true);
        }
    }

    // ================= BLOOD SWORD =================
    // The conjured sword's behaviour lives on the item (BloodSwordItem); this only summons
    // and dismisses it.
    private static void tryBloodSword(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        if (server == null) return;

        // A second cast dismisses any conjured sword the player carries.
        if (removeBloodSwords(p) > 0) {
            p.m_5661_(Component.m_237113_("§9Blood Sword §7dissolves."), true);
            bloodBurst(p, 16);
            return;
        }

        long now = server.m_129921_();
        long ready = swordCooldowns.getOrDefault(p.m_20148_(), 0L);
        // A ready time further ahead than one cooldown plus 40 ticks can't come from the put below
        // at the current now, so it is treated as stale and ignored.
        if (ready - now > BLOOD_SWORD_COOLDOWN + 40) ready = 0;
        if (now < ready) {
            // Rounds up to whole seconds: 21 ticks left shows as 2s, and 20 shows as 1s.
            long secs = (ready - now + 19) / 20;
            p.m_5661_(Component.m_237113_("§7Blood Sword recharging... §f" + secs + "s"), true);
            return;
        }

        // Prefer the empty main hand; otherwise use the first free inventory slot.
        Inventory inv = p.m_150109_();
        int target;
        String where;
        if (p.m_21205_().m_41619_()) {
            target = inv.f_35977_; where = "your hand";
        } else {
            target = inv.m_36062_();
            if (target < 0) {
                p.m_5661_(Component.m_237113_("§cNo free slot for the Blood Sword."), true);
                return;
            }
            where = target < 9 ? "hotbar slot " + (target + 1) : "your inventory";
        }

        ItemStack sword = new ItemStack(VampireModItems.BLOOD_SWORD.get());
        // The expiry is stamped from the same level clock that cleanupBloodSwords compares
        // against. The cooldown uses the server counter from now.
        BloodSwordItem.bind(sword, p.m_20148_(), p.m_9236_().m_46467_() + BLOOD_SWORD_DURATION);
        inv.m_6836_(target, sword);

        swordCooldowns.put(p.m_20148_(), now + BLOOD_SWORD_COOLDOWN);
        ServerLevel level = p.m_284548_();
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.2f, 0.7f);
        bloodBurst(p, 30);
        p.m_5661_(Component.m_237113_("§9Blood Sword §7conjured in §f" + where + "§7."), true);
    }

    /**
     * Removes every conjured Blood Sword from the player's inventory and cursor, and returns
     * how many were removed.
     */
    private static int removeBloodSwords(ServerPlayer p) {
        int n = 0;
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (BloodSwordItem.isConjured(inv.m_8020_(i))) {
                inv.m_6836_(i, ItemStack.f_41583_);
                n++;
            }
        }
        // The stack on the cursor is checked too, otherwise a sword held mid-drag would survive a
        // dismiss.
        if (BloodSwordItem.isConjured(p.f_36096_.m_142621_())) {
            p.f_36096_.m_142503_(ItemStack.f_41583_);
            n++;
        }
        return n;
    }

    /** Clears conjured swords once their duration is up, including one held on the cursor,
     *  so nothing conjured can outlive its fade. */
    private static void cleanupBloodSwords(ServerPlayer p) {
        long now = p.m_9236_().m_46467_();
        boolean removed = false;
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (BloodSwordItem.shouldVanish(inv.m_8020_(i), p.m_20148_(), now)) {
                inv.m_6836_(i, ItemStack.f_41583_);
                removed = true;
            }
        }
        // The stack held on the cursor counts too.
        if (BloodSwordItem.shouldVanish(p.f_36096_.m_142621_(), p.m_20148_(), now)) {
            p.f_36096_.m_142503_(ItemStack.f_41583_);
            removed = true;
        }
        if (removed) {
            p.m_5661_(Component.m_237113_("§9Blood Sword §7fades away."), true);
            bloodBurst(p, 16);
        }
    }

    private static void bloodBurst(ServerPlayer p, int count) {
        p.m_284548_().m_8767_(new net.minecraft.core.particles.DustParticleOptions(
                        new org.joml.Vector3f(0.7f, 0.02f, 0.06f), 1.3f),
                p.m_20185_(), p.m_20227_(0.6), p.m_20189_(), count, 0.4, 0.5, 0.4, 0.0);
    }

    // ================= TRIBRID SCREAM (wave attack) =================
    /**
     * A single wave of the scream: an outward-moving arc of particles. Each living thing the
     * arc reaches is pushed away from the origin and takes damage scaled by the wave's power.
     * {@code rayMax[k]} caps how far out the arc can reach along each of its rays, so it
     * stops at blocks instead of passing through them.
     */
    private static final class Wave {
        final Vec3 origin, dir;
        final double range, half, power;
        final double[] rayMax;
        double radius = 0;       // how far out along the cone's length the leading edge is
        int age = 0;
        final Set<UUID> hit = new HashSet<>();
        Wave(Vec3 origin, Vec3 dir, double range, double half, double power, double[] rayMax) {
            this.origin = origin; this.dir = dir; this.range = range; this.half = half;
            this.power = power; this.rayMax = rayMax;
        }
    }

    /** State of a scream that is still running for one player. */
    private static final class ScreamState {
        final ServerLevel level;
        final int total, chargeEnd;
        int tick = 0, hits = 0;
        boolean boomed = false;
        final List<Wave> waves = new ArrayList<>();
        final Map<UUID, Integer> lastHit = new HashMap<>();
        ScreamState(ServerLevel level, int total, int chargeEnd) {
            this.level = level; this.total = total; this.chargeEnd = chargeEnd;
        }
    }

    private static final Map<UUID, ScreamState> screams = new HashMap<>();

    private static void tryScream(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        // Only one scream per player at a time. A repeat cast while one runs is ignored and does
        // not touch the cooldown.
        if (screams.containsKey(p.m_20148_())) return; // already screaming

        long now = server.m_129921_();
        long ready = cooldowns.getOrDefault(p.m_20148_(), 0L);
        if (ready - now > SCREAM_COOLDOWN + 40) ready = 0;
        if (now < ready) {
            long secs = (ready - now + 19) / 20;
            p.m_5661_(Component.m_237113_("§7Tribrid Scream recharging... §f" + secs + "s"), true);
            return;
        }

        // Total is at least 10 ticks whatever the sound length.
        int total = Math.max(10, screamTicks());
        // The clamp to total-1 leaves at least one firing tick after the charge. For example,
        // total 60 gives chargeEnd 21 and waves on ticks 22, 27 … 57, eight in all.
        int chargeEnd = Math.max(0, Math.min(total - 1, (int) Math.round(total * CHARGE_PORTION)));
        ServerLevel level = p.m_284548_();
        screams.put(p.m_20148_(), new ScreamState(level, total, chargeEnd));
        cooldowns.put(p.m_20148_(), now + SCREAM_COOLDOWN);

        // Play the scream's own recording; the scream's length is read from this file.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(SCREAM_SOUND);
        if (sound != null) {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), sound, SoundSource.PLAYERS, 2.0f, 1.0f);
        } else {
            LOGGER.warn("[Tribrid] Sound '{}' is not registered.", SCREAM_SOUND);
        }

        // The caster is slowed for the whole scream plus 2 ticks.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, total + 2, 2, false, false, false));
    }

    /**
     * Runs once per server tick per player while their scream is active. Draws the charge,
     * fires waves on a fixed beat for the whole length of the sound, and lets every wave
     * carry on until it runs out of range.
     */
    private static void tickScream(ServerPlayer p) {
        ScreamState st = screams.get(p.m_20148_());
        if (st == null) return;
        // Cancel the scream if the player died, became a spectator or changed level.
        if (!p.m_6084_() || p.m_5833_() || st.level != p.m_284548_()) {
            screams.remove(p.m_20148_());
            return;
        }

        st.tick++;
        if (st.tick <= st.chargeEnd) chargeTick(p, st);
        else if (st.tick <= st.total && (st.tick - st.chargeEnd - 1) % PULSE_TICKS == 0) {
            if (!st.boomed) { // the decisive shout as the first wave is loosed
                st.boomed = true;
                Vec3 mouth = p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.8)).m_82520_(0, -0.2, 0);
                st.level.m_8767_(ParticleTypes.f_235902_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1, 0, 0, 0, 0);
            }
            fireWave(p, st);
        }

        // Advance every in-flight wave; spent ones are dropped.
        st.waves.removeIf(w -> !advanceWave(p, st, w));

        // The scream ends only after the sound's length has passed and the last wave has run out.
        // The action bar shows the hit count only if something was hit.
        if (st.tick >= st.total && st.waves.isEmpty()) {
            p.m_5661_(Component.m_237113_(st.hits > 0
                    ? "§9Tribrid Scream §7— hit §f" + st.hits + "§7." : "§9Tribrid Scream"), true);
            screams.remove(p.m_20148_());
        }
    }

    /** The charge-up: particles fall in toward the mouth and a charge bar is shown. */
    private static void chargeTick(ServerPlayer p, ScreamState st) {
        // The charge fraction runs from 1/chargeEnd up to 1. The max guards division by zero.
        double f = (double) st.tick / Math.max(1, st.chargeEnd);
        Vec3 mouth = p.m_146892_().m_82549_(p.m_20154_().m_82490_(0.5)).m_82520_(0, -0.2, 0);
        RandomSource rnd = p.m_217043_();

        SimpleParticleType custom = screamParticle();
        double radius = 2.4, inSpeed = radius / 6.5;
        // 3 particles on the first charge tick, rising to 12 on the last.
        int n = 3 + (int) (9 * f);
        for (int i = 0; i < n; i++) {
            Vec3 d = new Vec3(rnd.m_188500_() * 2 - 1, rnd.m_188500_() * 2 - 1, rnd.m_188500_() * 2 - 1);
            // Near-zero random vectors are skipped before normalising.
            if (d.m_82556_() < 1e-4) continue;
            d = d.m_82541_();
            Vec3 pt = mouth.m_82549_(d.m_82490_(radius));
            if (custom != null) {
                // Count 0 makes the offsets act as a direction with inSpeed as speed, so each
                // particle flies inward to the mouth.
                st.level.m_8767_(custom, pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, -d.f_82479_, -d.f_82480_, -d.f_82481_, inSpeed);
            } else {
                st.level.m_8767_(BLUE_FALLBACK, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
            }
        }

        // The 12-segment bar is redrawn only when tick is a multiple of 3.
        if (st.tick % 3 == 0) {
            int filled = (int) Math.round(f * 12);
            p.m_5661_(Component.m_237113_("§9Scream §b" + "|".repeat(filled) + "§8" + "|".repeat(12 - filled)), true);
        }
    }

    /** A new wave: anchored where the player stands, its cone locked to the way they faced. */
    private static void fireWave(ServerPlayer p, ScreamState st) {
        // Progress runs from 0 on the first wave toward 1. It reaches exactly 1 only if the last
        // beat lands on tick total, so with total 60 the last wave gets 35/38.
        double progress = (double) (st.tick - st.chargeEnd - 1) / Math.max(1, st.total - st.chargeEnd - 1);
        double power = Mth.m_14008_(progress, 0, 1);
        double range = Mth.m_14139_(power, RANGE_MIN, RANGE_MAX);
        double half = Mth.m_14139_(power, ARC_HALF_MIN, ARC_HALF_MAX);
        // Yaw only, so the cone stays horizontal whatever the pitch.
        Vec3 dir = Vec3.m_82498_(0, p.m_146908_());

        // Anchored where the player stands when the beat lands; the cone stays horizontal
        // along the direction they faced.
        Vec3 origin = p.m_20182_().m_82520_(0, 1.0, 0); // waist height

        // Cap the cone along each ray so particles never render beyond the first block.
        double[] rayMax = new double[COLUMNS + 1];
        // Casts one block ray per column across [-half, half] at fire time. The caps stay fixed
        // for the wave's life, so blocks that change later don't move them.
        for (int k = 0; k <= COLUMNS; k++) {
            double a = ((double) k / COLUMNS * 2 - 1) * half;
            Vec3 to = origin.m_82549_(dir.m_82524_((float) a).m_82490_(range));
            BlockHitResult hr = st.level.m_45547_(new ClipContext(origin, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            rayMax[k] = hr.m_6662_() == HitResult.Type.MISS ? range : hr.m_82450_().m_82554_(origin);
        }

        st.waves.add(new Wave(origin, dir, range, half, power, rayMax));
    }

    /**
     * Advances one wave outward. While the arc is living it reseeds the cone's particles
     * (so the particles keep tracking the expanding radius) and hits any living thing the
     * leading edge reaches. Returns false once the wave is spent.
     */
    private static boolean advanceWave(ServerPlayer p, ScreamState st, Wave w) {
        w.age++;
        w.radius += WAVE_SPEED;
        // WAVE_SPEED 1.5 against range+1.5. With range 10 the radius reaches 12 at age 8, so the
        // wave is dropped after 7 active ticks.
        if (w.radius > w.range + 1.5) return false;

        // Reseeding runs on age 1 and then on multiples of 6 of each wave's own age, so waves
        // fired on different beats reseed on different ticks.
        if (w.age == 1 || (w.age % RESEED_TICKS) == 0) seedArc(st, w);
        // Without the custom particle, dust is redrawn every tick because it doesn't travel
        // outward.
        if (screamParticle() == null) drawFallbackArc(st, w);

        // A square box of ±range horizontally and ±3 vertically only pre-filters. The cone, height
        // and edge tests below do the real selection.
        AABB box = new AABB(w.origin.f_82479_ - w.range, w.origin.f_82480_ - 3, w.origin.f_82481_ - w.range,
                w.origin.f_82479_ + w.range, w.origin.f_82480_ + 3, w.origin.f_82481_ + w.range);
        for (LivingEntity e : st.level.m_6443_(LivingEntity.class, box,
                x -> validTarget(p, x))) {
            UUID id = e.m_20148_();
            // One hit per wave per entity, even though the wave is re-checked every tick while it
            // expands.
            if (w.hit.contains(id)) continue;
            Integer last = st.lastHit.get(id);
            // Waves fire 5 ticks apart and HIT_INTERVAL is 8. A target struck by one wave is
            // skipped by the next wave but can be hit by the one after.
            if (last != null && st.tick - last < HIT_INTERVAL) continue;

            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            double dx = c.f_82479_ - w.origin.f_82479_, dz = c.f_82481_ - w.origin.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Vertical gate: the target's centre must be within 2.2 blocks plus half its height of
            // the waist-height origin.
            if (Math.abs(c.f_82480_ - w.origin.f_82480_) > 2.2 + e.m_20206_() * 0.5) continue;

            double dot = w.dir.f_82479_ * dx + w.dir.f_82481_ * dz;   // along the scream
            double cross = w.dir.f_82479_ * dz - w.dir.f_82481_ * dx; // sideways from the scream
            // The sign convention matches dir rotated by a in fireWave, so ang lines up with the
            // column angles. A target almost on the origin counts as dead ahead.
            double ang = dist < 0.001 ? 0 : Math.atan2(-cross, dot);
            if (Math.abs(ang) > w.half + 0.12) continue;

            // Has the bowed leading edge reached them yet? (lags back by ARC_TRAIL at the edges)
            double t = Mth.m_14008_(ang / w.half, -1, 1);
            // Uses the same k-to-angle mapping as fireWave, seedArc and drawFallbackArc, so k
            // picks the ray cap measured for this target's direction.
            int k = (int) Math.round((t + 1) / 2 * COLUMNS);
            double edge = dist - e.m_20205_() * 0.5;
            // The leading edge is bowed. With radius 9, it reaches 9 blocks at the centre but only
            // 9*(1-0.28)=6.48 at the sides. Width/2 is subtracted from dist so the target's near
            // side is what counts.
            if (edge > w.radius * (1 - ARC_TRAIL * t * t)) continue;
            if (edge > w.rayMax[k] + 0.5) continue; // the wall is in the way

            w.hit.add(id);
            st.lastHit.put(id, st.tick);
            st.hits++;

            e.m_6469_(p.m_269291_().m_269285_(p), (float) Mth.m_14139_(w.power, DAMAGE_MIN, DAMAGE_MAX));
            // Pushed straight outward from the wave's origin.
            Vec3 away = new Vec3(dx, 0, dz);
            away = away.m_82556_() < 1e-4 ? w.dir : away.m_82541_();
            // Push falls off with distance to half strength at full range. For example, power 0,
            // dist 5 and range 10 give 0.9*(1-0.25)=0.675.
            double push = Mth.m_14139_(w.power, PUSH_MIN, PUSH_MAX) * (1 - 0.5 * Math.min(1, dist / w.range));
            e.m_20334_(away.f_82479_ * push, LIFT, away.f_82481_ * push);
            e.f_19864_ = true;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, DAZE_TICKS, 0));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_TICKS, 1));
        }
        return true;
    }

    /**
     * Seeds particles along the wave's bowed leading edge, {@link #ROW_OFFSETS} rows tall.
     * Each particle moves outward at a speed that carries it towards its ray's limit.
     */
    private static void seedArc(ScreamState st, Wave w) {
        SimpleParticleType custom = screamParticle();
        if (custom == null) return;
        for (int k = 0; k <= COLUMNS; k++) {
            double t = (double) k / COLUMNS * 2 - 1;
            double r = w.radius * (1 - ARC_TRAIL * t * t);
            // Columns whose edge is already past the block cap, or still within 0.5 of the origin,
            // are skipped.
            if (r > w.rayMax[k] || r < 0.5) continue;
            Vec3 d = w.dir.m_82524_((float) (t * w.half));
            // Particle speed grows with the distance left to the ray's cap, clamped to 0.05–1.5.
            // With 13 blocks left it would be 2.0, so it is capped at 1.5.
            double speed = Math.min(1.5, Math.max(0.05, (w.rayMax[k] - r) / 6.5));
            // 3 stacked rows per column give the wave about 1.8 blocks of height.
            double x = w.origin.f_82479_ + d.f_82479_ * r, z = w.origin.f_82481_ + d.f_82481_ * r;
            for (double row : ROW_OFFSETS)
                st.level.m_8767_(custom, x, w.origin.f_82480_ + row, z, 0, d.f_82479_, 0, d.f_82481_, speed);
        }
    }

    /** Blue dust down the arc if the custom particle type isn't registered (keeps it visible). */
    private static void drawFallbackArc(ScreamState st, Wave w) {
        for (int k = 0; k <= COLUMNS; k++) {
            double t = (double) k / COLUMNS * 2 - 1;
            double r = w.radius * (1 - ARC_TRAIL * t * t);
            if (r > w.rayMax[k] || r < 0.5) continue;
            Vec3 d = w.dir.m_82524_((float) (t * w.half));
            for (double row : ROW_OFFSETS)
                st.level.m_8767_(BLUE_FALLBACK, w.origin.f_82479_ + d.f_82479_ * r,
                        w.origin.f_82480_ + row, w.origin.f_82481_ + d.f_82481_ * r, 1, 0.05, 0.1, 0.05, 0);
        }
    }

    // ================= SCREAM TIMING =================
    private static volatile int screamTicksCache = -1;

    /** The scream's length in ticks — the running time embedded in its OGG, or a fallback. */
    private static int screamTicks() {
        // The cache starts at -1. After the first call it holds a positive value, even the
        // fallback after a failed read, so the file is read at most once per process.
        int cached = screamTicksCache;
        if (cached > 0) return cached;
        int ticks = FALLBACK_SCREAM_TICKS;

        String path = resolveScreamFile();
        if (path == null) path = "/assets/" + SCREAM_SOUND.m_135827_() + "/sounds/"
                + SCREAM_SOUND.m_135815_() + ".ogg";
        try (InputStream in = TribridSpellSystem.class.getResourceAsStream(path)) {
            if (in != null) {
                double secs = oggSeconds(in.readAllBytes());
                // Only lengths of 0.3–30 s are accepted, that is 6–600 ticks. Anything else keeps
                // FALLBACK_SCREAM_TICKS.
                if (secs >= 0.3 && secs <= 30) {
                    ticks = (int) Math.round(secs * 20);
                    LOGGER.info("[Tribrid] Scream sound is {}s -> scream lasts {} ticks.", String.format("%.2f", secs), ticks);
                } else LOGGER.warn("[Tribrid] Couldn't read a sane length from {} — using {} ticks.", path, ticks);
            } else LOGGER.warn("[Tribrid] Sound file {} not found — using {} ticks. Check sounds.json.", path, ticks);
        } catch (Exception ex) {
            LOGGER.warn("[Tribrid] Failed to read scream sound length: {}", ex.toString());
        }
        screamTicksCache = ticks;
        return ticks;
    }

    /** Resolves the scream's OGG path from the first file of its sounds.json entry. */
    private static String resolveScreamFile() {
        try (InputStream in = TribridSpellSystem.class.getResourceAsStream(
                "/assets/" + SCREAM_SOUND.m_135827_() + "/sounds.json")) {
            if (in == null) return null;
            com.google.gson.JsonObject root = com.google.gson.JsonParser
                    .parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject();
            com.google.gson.JsonObject event = root.getAsJsonObject(SCREAM_SOUND.m_135815_());
            if (event == null) return null;
            com.google.gson.JsonArray arr = event.getAsJsonArray("sounds");
            if (arr == null || arr.size() == 0) return null;
            com.google.gson.JsonElement first = arr.get(0);
            // An entry may be a bare string or an object with "name". A name without a namespace
            // takes SCREAM_SOUND's namespace.
            String name = first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString() : first.getAsString();
            net.minecraft.resources.ResourceLocation rl = new net.minecraft.resources.ResourceLocation(
                    name.contains(":") ? name : SCREAM_SOUND.m_135827_() + ":" + name);
            return "/assets/" + rl.m_135827_() + "/sounds/" + rl.m_135815_() + ".ogg";
        } catch (Exception ex) {
            return null;
        }
    }

    /** Exact duration of an OGG in seconds from its format (sample rate) and final page granule. */
    private static double oggSeconds(byte[] d) {
        int idx = -1;
        byte[] id = {0x01, 'v', 'o', 'r', 'b', 'i', 's'};
        // Looks for the Vorbis identification header (packet type 1, then "vorbis"). The loop
        // bound keeps the four sample-rate bytes at idx+12..idx+15 inside the array; a file
        // without the header yields -1.
        for (int i = 0; i + id.length + 12 < d.length && idx < 0; i++) {
            boolean match = true;
            for (int j = 0; j < id.length; j++) if (d[i + j] != id[j]) {
                match = false;
                break;
            }
            if (match) idx = i;
        }
        if (idx < 0) return -1;
        // Sample rate, read as an unsigned 32-bit little-endian value after the 7-byte tag and the
        // 4-byte version plus 1-byte channel count.
        long rate = (d[idx + 12] & 0xFFL) | ((d[idx + 13] & 0xFFL) << 8)
                | ((d[idx + 14] & 0xFFL) << 16) | ((d[idx + 15] & 0xFFL) << 24);
        if (rate <= 0) return -1;
        // Scans backwards so the last "OggS" page is found first. Its granule position is the
        // total sample count. Starting at length-14 keeps the granule bytes at i+6..i+13 in
        // bounds.
        for (int i = d.length - 14; i >= 0; i--) {
            if (d[i] == 'O' && d[i + 1] == 'g' && d[i + 2] == 'g' && d[i + 3] == 'S') {
                long granule = 0;
                // The granule is little-endian, so bytes are folded in from the highest offset
                // down. For example, a granule of 88200 at a rate of 44100 gives 2.0 s, which is
                // 40 ticks.
                for (int b = 7; b >= 0; b--) granule = (granule << 8) | (d[i + 6 + b] & 0xFFL);
                if (granule <= 0) return -1;
                return (double) granule / rate;
            }
        }
        return -1;
    }

    /**
     * The wave's particle as a simple particle, or null if none is registered — in which
     * case the wave falls back to plain blue dust.
     */
    private static SimpleParticleType screamParticle() {
        for (ResourceLocation id : SCREAM_PARTICLE_IDS) {
            ParticleType<?> t = ForgeRegistries.PARTICLE_TYPES.getValue(id);
            if (t instanceof SimpleParticleType simple) return simple;
        }
        return null;
    }

    /**
     * Living things other than the caster, and never a tamed creature of theirs.
     * (Direction is enforced by the cone check in the tick, so this just filters out
     * dead entities, spectators, armor stands and the player's own pets.)
     */
    private static boolean validTarget(ServerPlayer p, LivingEntity e) {
        if (e == p || !e.m_6084_() || e.m_5833_()) return false;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return false; // decorative stands
        // The caster's own tamed animals are never targets.
        if (e instanceof net.minecraft.world.entity.TamableAnimal t && t.m_21830_(p)) return false;
        return true;
    }
}
