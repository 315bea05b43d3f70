/*
 * Runs the vampire abilities on the logical server. A cast comes from the client wheel packet or
 * the /vability command, passes the vampire and cooldown checks in cast, and is dispatched to one
 * power method. Powers that outlast the cast keep their timing in static maps keyed by entity UUID
 * and compared against the server tick counter, which the hurt, fall, attack, target-change, chat
 * and server-tick handlers read later. A compulsion lets the caster's next chat line be parsed
 * into orders that run at once or become timed orders, calm or sleep advanced each tick. A second
 * channel keeps each client's vampire and Original flags current for the wheel overlay.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mcreator.vampire.entity.VampireEntityEntity;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The vampire power wheel + chat orders.
 *
 * Every ability is a server-side effect, usable only by vampires. Originals
 * and tribrids get a stronger version and a shorter cooldown (see
 * VampirePassiveSystem.isOriginalOrTribrid).
 *
 * Compulsion opens a short window in which the caster can type orders in chat
 * to the compelled target.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireAbilitySystem {

    /**
     * Used only by the server tick loop, to report a scheduled task that threw, and by
     * playAnimation when the animation channel is still null.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    // -------------------------------------------------------------------------
    // The wheel
    // -------------------------------------------------------------------------

    public enum Ability {
        /**
         * Declaration order matters: the static block below copies it into KEYS, and the /vability
         * listing walks values() in the same order. The last argument is the normal-strength
         * cooldown in ticks, so 240 here is 12 seconds at 20 ticks a second.
         */
        SUPER_PUNCH("vamp_super_punch", "Super Punch",
                "Super strength: next punch sends them flying.", 240),
        EYE_GOUGE("vamp_eye_gouge", "Eye Gouge",
                "Dig your fingers into their eyes. Blinds them.", 200),
        SUPER_SPEED("vamp_super_speed", "Vampire Speed",
                "Move faster than the eye can follow.", 300),
        LEAP("vamp_leap", "Vampire Leap",
                "Inhuman agility: spring far through the air.", 100),
        COMPULSION("vamp_compulsion", "Compulsion",
                "Bend their will, then give orders in chat. Only Originals can compel vampires. Fails on vervain.", 300),
        NECK_SNAP("vamp_neck_snap", "Neck Snap",
                "Kills small prey. Knocks players out cold.", 200),
        THROW("vamp_throw", "Throw",
                "Seize something and hurl it away.", 200),
        SENSES("vamp_senses", "Heightened Senses",
                "Night vision and the heartbeats around you.", 300),
        TRACK("vamp_track", "Scent Track",
                "Follow the scent of the nearest player.", 200),
        HEALING("vamp_healing", "Vampire Healing",
                "Wounds knit shut and toxins burn out.", 400),
        HEALING_BLOOD("vamp_healing_blood", "Healing Blood",
                "Give your blood to heal someone. Costs you health.", 300),
        BLOODLUST("vamp_bloodlust", "Bloodlust",
                "Give in to the hunger. Power, then a crash.", 900),
        HUMANITY_OFF("vamp_humanity_off", "Switch Off Humanity",
                "Feel nothing — until it all comes back.", 1200);

        /**
         * Unique lookup key shared with the client wheel and the command; the command strips the
         * "vamp_" prefix for its short names, so every key here is written with that prefix.
         */
        public final String key;
        public final String displayName;
        public final String description;
        /**
         * cast() compares this raw value, not cooldownFor, when it decides whether a stored ready
         * tick is left over from an earlier run, so it also bounds how far ahead a valid cooldown
         * may sit.
         */
        public final int cooldown; // ticks, normal strength

        /**
         * Plain field assignment; the values are fixed per constant and read directly by the wheel
         * helpers, the command listing and cast.
         */
        Ability(String key, String displayName, String description, int cooldown) {
            this.key = key;
            this.displayName = displayName;
            this.description = description;
            this.cooldown = cooldown;
        }

        /**
         * Strong casters get 60% of the base cooldown, truncated, but never under 20 ticks.
         * Worked: SUPER_PUNCH 240 gives 144, LEAP 100 gives 60, HUMANITY_OFF 1200 gives 720. The
         * 20-tick floor only takes over for base cooldowns under 34 ticks, which none of the
         * current abilities have.
         */
        public int cooldownFor(boolean strong) {
            return strong ? Math.max(20, (int) (cooldown * 0.6)) : cooldown;
        }
    }

    /**
     * Key to ability lookup used by every public helper and by castFromWheel; a later constant
     * with the same key would replace the earlier one here but both would still appear in KEYS.
     */
    private static final Map<String, Ability> BY_KEY = new HashMap<>();
    private static final List<String> KEYS = new ArrayList<>();

    static {
        // Fills both collections once at class load, in enum order, before any event handler or
        // packet can query them.
        for (Ability a : Ability.values()) {
            BY_KEY.put(a.key, a);
            KEYS.add(a.key);
        }
    }

    // -------------------------------------------------------------------------
    // Tuning (ticks unless noted)
    // -------------------------------------------------------------------------

    private static final int SUPER_PUNCH_WINDOW = 200;
    /**
     * Animation id sent to clients through playAnimation when a super punch lands; it has to match
     * an animation the client side knows.
     */
    private static final String SUPER_PUNCH_ANIMATION = "animation.superpunch_player.new";
    private static final double LEAP_FORWARD_NORMAL = 1.7;
    private static final double LEAP_UP_NORMAL = 1.1;
    private static final double LEAP_FORWARD_ORIGINAL = 2.0;
    private static final double LEAP_UP_ORIGINAL = 1.3;
    private static final int LEAP_LANDING_GRACE = 120;
    /**
     * The compulsion window also sets how long the trance slowness and weakness last, since
     * compulsion() uses the same duration for both.
     */
    private static final int COMPULSION_WINDOW_NORMAL = 160; // ticks a compulsion stays open at normal power (8s)
    private static final int COMPULSION_WINDOW_STRONG = 300;
    private static final int RUN_TICKS_NORMAL = 120;
    private static final int RUN_TICKS_STRONG = 200;
    private static final int JUMP_TICKS_NORMAL = 100;
    private static final int JUMP_TICKS_STRONG = 160;
    private static final int STILL_TICKS_NORMAL = 200;
    private static final int STILL_TICKS_STRONG = 400;
    private static final int FOLLOW_TICKS_NORMAL = 160;
    private static final int FOLLOW_TICKS_STRONG = 300;
    private static final int SLEEP_TICKS_NORMAL = 300;
    private static final int SLEEP_TICKS_STRONG = 600;
    private static final int CALM_TICKS_NORMAL = 600;
    private static final int CALM_TICKS_STRONG = 1200;
    /** "forget": the calm that follows, for their last memories to stay gone. */
    private static final int FORGET_CALM_NORMAL = 200;
    private static final int FORGET_CALM_STRONG = 400;
    /** "drink from me": a slow bite-and-swallow, not a freeze. */
    private static final int FEED_BITES_NORMAL = 3;
    private static final int FEED_BITES_STRONG = 4;
    private static final int FEED_BITE_SPACING = 20;

    /** Items that make their carrier immune to compulsion. */
    private static final String[] VERVAIN_ITEMS = {
            "vampire:vervain"
    };

    /**
     * Null-safe membership test; both the cast packet handler and the command call it before
     * castFromWheel.
     */
    public static boolean isAbilityKey(String key) {
        return key != null && BY_KEY.containsKey(key);
    }

    /**
     * Returns the backing list itself, in wheel order, so callers must not modify it.
     */
    public static List<String> keys() {
        return KEYS;
    }

    /**
     * Falls back to the raw key for an unknown key, so a caller always gets something printable.
     */
    public static String displayName(String key) {
        Ability a = BY_KEY.get(key);
        return a == null ? key : a.displayName;
    }

    /**
     * Unknown keys give an empty description rather than null.
     */
    public static String description(String key) {
        Ability a = BY_KEY.get(key);
        return a == null ? "" : a.description;
    }

    /**
     * Unknown keys report 0, meaning no cooldown to display; the actual cooldown bookkeeping lives
     * in cast().
     */
    public static int cooldownTicks(String key, boolean strong) {
        Ability a = BY_KEY.get(key);
        return a == null ? 0 : a.cooldownFor(strong);
    }

    // -------------------------------------------------------------------------
    // Server state
    // -------------------------------------------------------------------------

    private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /** player uuid -> server tick when their super punch arms out */
    private static final Map<UUID, Long> superPunchExpiry = new HashMap<>();
    /** player uuid -> server tick when leap landing is cushioned */
    private static final Map<UUID, Long> leapGrace = new HashMap<>();
    /** mobs kept from picking targets while compelled or under orders -> expiry tick */
    private static final Map<UUID, Long> compelled = new HashMap<>();
    /** cache so ability flags aren't re-sent when nothing changed */
    private static final Map<UUID, Integer> lastFlags = new HashMap<>();
    /** Target uuid -> the compulsion currently open on them. */
    private static final Map<UUID, Compulsion> compulsions = new HashMap<>();
    private static final Map<UUID, ActiveOrder> activeOrders = new HashMap<>();
    private static final Map<UUID, Calm> calm = new HashMap<>();
    private static final Map<UUID, Sleep> sleeping = new HashMap<>();

    /**
     * Drops every piece of runtime ability state. This is SERVER state keyed by
     * entity/player UUID — it must never survive into another world/server
     * session, or dead entities linger in the maps. Wired to the server
     * starting/stopped events.
     */
    private static void clearServerState() {
        // Every runtime map plus the scheduler queue is emptied here, including pending crash and
        // feed tasks, so nothing queued in one session fires in the next.
        cooldowns.clear();
        superPunchExpiry.clear();
        leapGrace.clear();
        compelled.clear();
        lastFlags.clear();
        compulsions.clear();
        activeOrders.clear();
        calm.clear();
        sleeping.clear();
        scheduled.clear();
    }

    /**
     * Shared entry point for the cast packet and the /vability command; an unknown key fails
     * quietly with false and no message.
     */
    public static boolean castFromWheel(ServerPlayer p, String key) {
        Ability a = BY_KEY.get(key);
        if (a == null) return false;
        return cast(p, a);
    }

    /**
     * Check order: server present, caster is a vampire, cooldown ready, then the power itself. The
     * cooldown is only stored when the power reports success, so a miss such as "no target" costs
     * nothing.
     */
    private static boolean cast(ServerPlayer p, Ability a) {
        // A null server means the player is not attached to a running server, so nothing can be
        // timed against its tick counter.
        MinecraftServer server = p.m_20194_();
        if (server == null) return false;
        if (!VampirePassiveSystem.isVampire(p)) {
            fail(p, "Only vampires can use these abilities.");
            return false;
        }
        long now = server.m_129921_();
        // Per-player map of ability key to the server tick at which it becomes ready; created on
        // first cast and kept across logouts because onLogout does not touch it.
        Map<String, Long> cds = cooldowns.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
        long ready = cds.getOrDefault(a.key, 0L);
        // A cooldown parked far beyond the longest any ability can need is a
        // leftover from the server's previous run — it must never lock an
        // ability out.
        if (ready - now > a.cooldown + 40) {
            ready = 0L;
            cds.remove(a.key);
        }
        if (now < ready) {
            // Rounds the remaining ticks up to whole seconds: 21 ticks left gives (21+19)/20 = 2,
            // and exactly 20 left gives 1, so the display never shows 0 while still locked.
            long secs = (ready - now + 19) / 20;
            p.m_5661_(Component.m_237113_("§7" + a.displayName + " recharging... §f" + secs + "s"), true);
            return false;
        }
        // Strength is decided once here and passed to the power and to cooldownFor, so both always
        // agree for this cast.
        boolean strong = VampirePassiveSystem.isOriginalOrTribrid(p);
        if (execute(p, a, strong)) {
            cds.put(a.key, now + a.cooldownFor(strong));
            return true;
        }
        return false;
    }

    private static boolean execute(ServerPlayer p, Ability a, boolean strong) {
        // Exhaustive switch over Ability; adding a constant without a case here will not compile,
        // which keeps the wheel and the dispatcher in step.
        return switch (a) {
            case SUPER_PUNCH -> superPunch(p, strong);
            case EYE_GOUGE -> eyeGouge(p, strong);
            case SUPER_SPEED -> superSpeed(p, strong);
            case LEAP -> leap(p, strong);
            case COMPULSION -> compulsion(p, strong);
            case NECK_SNAP -> neckSnap(p, strong);
            case THROW -> throwTarget(p, strong);
            case SENSES -> senses(p, strong);
            case TRACK -> track(p, strong);
            case HEALING -> healing(p, strong);
            case HEALING_BLOOD -> healingBlood(p, strong);
            case BLOODLUST -> bloodlust(p, strong);
            case HUMANITY_OFF -> humanityOff(p, strong);
        };
    }

    // ===== CORE POWERS =======================================================

    /** Super Punch: your next hand-punch sends them flying and hits hard. */
    private static boolean superPunch(ServerPlayer p, boolean strong) {
        // Arms a 200-tick window; onHurt consumes it on the next qualifying punch and treats
        // anything more than 240 ticks ahead as stale. The punch itself costs nothing here, so
        // this always returns true and starts the cooldown.
        superPunchExpiry.put(p.m_20148_(), p.m_20194_().m_129921_() + 200L); // 10s window
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 18, 0.4, 0.4, 0.4, 0.15);
        sound(level, p, SoundEvents.f_12057_, 1.0F, 0.6F);
        p.m_5661_(Component.m_237113_("§4Super Punch ready §7— strike within 10 seconds!"), true);
        return true;
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // m_7639_ is the entity credited with the damage; only a server player there can spend a
        // super punch.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        // Only a DIRECT punch from the player themselves triggers it.
        if (event.getSource().m_7640_() != p) return;
        // The damage type id must be "player", and the direct entity check above must also match,
        // so projectiles, thrown items or other damage the player causes never trigger it.
        if (!"player".equals(event.getSource().m_19385_())) return;
        Long expiry = superPunchExpiry.get(p.m_20148_());
        if (expiry == null) return;
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        long now = server.m_129921_();
        // Expired, or stamped against an earlier server run's tick count.
        if (now > expiry || expiry - now > 240) {
            superPunchExpiry.remove(p.m_20148_());
            return;
        }
        LivingEntity target = event.getEntity();
        if (target == p) return;
        // Removed before applying the effect so one arming gives exactly one boosted punch, even
        // if the launch task later fails.
        superPunchExpiry.remove(p.m_20148_());

        boolean strong = VampirePassiveSystem.isOriginalOrTribrid(p);
        // Worked: a normal caster's 1-damage punch becomes 9, a strong caster's becomes 17; the
        // bonus is added to whatever amount earlier handlers set.
        event.setAmount(event.getAmount() + (strong ? 16.0F : 8.0F)); // extra damage

        // Launch direction: away from the caster, flat plus a little lift,
        // never a downward shove.
        Vec3 dir = new Vec3(target.m_20185_() - p.m_20185_(), 0.0, target.m_20189_() - p.m_20189_());
        // Attacker and target share x and z, so there is no horizontal offset; the caster's look
        // direction, flattened, is used instead.
        if (dir.m_82556_() < 0.0001) { // punching straight down / on top of them
            dir = new Vec3(p.m_20154_().f_82479_, 0.0, p.m_20154_().f_82481_);
        }
        // Looking straight up or down also flattens to zero, so a fixed +z direction is the last
        // resort and normalize never sees a zero vector.
        if (dir.m_82556_() < 0.0001) dir = new Vec3(0.0, 0.0, 1.0);
        Vec3 push = dir.m_82541_();

        // Horizontal speed multiplies the unit direction, so a strong punch sets about 4.2 blocks
        // per tick sideways and 0.75 up; normal is 1.7 and 0.45.
        double horizontal = strong ? 4.2 : 1.7;
        double vertical = strong ? 0.75 : 0.45;

        // Set the launch velocity on the next tick, after the damage event and
        // its own knockback have resolved, and mark it for a motion update.
        schedule(server, 1, () -> {
            if (!target.m_6084_()) return;
            target.m_20334_(push.f_82479_ * horizontal, vertical, push.f_82481_ * horizontal);
            target.f_19864_ = true;
        });

        if (target.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 25, 0.4, 0.4, 0.4, 0.3);
            sound(level, p, SoundEvents.f_11913_, 0.8F, 1.3F);
        }
        p.m_5661_(Component.m_237113_("§4§lSUPER PUNCH!"), true);
        // One-shot punch animation as the blow lands.
        playAnimation(p, SUPER_PUNCH_ANIMATION);
    }

    /** Eye Gouge: blind the nearest living thing in front of you. */
    private static boolean eyeGouge(ServerPlayer p, boolean strong) {
        // Reach is 3.5 blocks, 5 for a strong caster; targetInSight excludes the caster, dead
        // entities, armor stands and the caster's own tamed animals.
        LivingEntity t = targetInSight(p, strong ? 5.0 : 3.5);
        if (t == null) {
            fail(p, "No one close enough to gouge.");
            return false;
        }
        // Damage is credited to the caster through dmg(p), so the usual attacker reactions apply
        // to the victim.
        t.m_6469_(dmg(p), strong ? 4.0F : 2.0F);
        t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, strong ? 500 : 200, 0)); // blindness
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1)); // flinch
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 8, 0.2, 0.1, 0.2, 0.1);
        sound(level, p, SoundEvents.f_12313_, 1.0F, 0.7F);
        p.m_5661_(Component.m_237113_("§4You gouge " + t.m_5446_().getString() + "'s eyes!"), true);
        if (t instanceof ServerPlayer victim) {
            // Only player victims get a chat line; mobs are just blinded and slowed.
            victim.m_213846_(Component.m_237113_("§c" + p.m_5446_().getString() + " digs into your eyes — you can't see!"));
        }
        return true;
    }

    /** Vampire Speed: a blitz of movement speed. */
    private static boolean superSpeed(ServerPlayer p, boolean strong) {
        // Amplifier 3 normal, 5 strong, for 120 or 200 ticks; the trailing three flags are passed
        // straight through to MobEffectInstance.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, strong ? 200 : 120, strong ? 5 : 3, false, false, true));
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 15, 0.3, 0.1, 0.3, 0.05);
        sound(level, p, SoundEvents.f_11893_, 0.6F, 1.6F);
        return true;
    }

    /** Vampire Leap: a heavy directional launch forward. */
    private static boolean leap(ServerPlayer p, boolean strong) {
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A vertical look flattens to zero; in that case the horizontal part is zero and the leap
        // goes straight up.
        flat = flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
        double forward = strong ? 2.0 : 1.7;
        double up = strong ? 1.3 : 1.1;
        // Velocity is set, not added, so any current motion is replaced; forward 1.7 and up 1.1
        // normally, 2.0 and 1.3 for a strong caster.
        p.m_20334_(flat.f_82479_ * forward, up, flat.f_82481_ * forward);
        p.f_19864_ = true;
        p.f_19789_ = 0.0F;
        // Grace lasts 120 ticks; onFall cushions only the first fall inside it and then removes
        // the entry.
        leapGrace.put(p.m_20148_(), p.m_20194_().m_129921_() + 120L); // ~6s anti-fall window
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 12, 0.3, 0.05, 0.3, 0.05);
        sound(level, p, SoundEvents.f_12230_, 1.0F, 0.7F);
        return true;
    }

    /** Leap landing is cushioned so the lunge doesn't kill you. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Players only; the map is keyed by player UUID and filled only by leap().
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Long until = leapGrace.get(p.m_20148_());
        if (until == null) return;
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        long now = server.m_129921_();
        // 120-tick grace — an entry stamped against an earlier server run must
        // not cushion every fall for the whole session.
        if (now > until || until - now > 160) {
            leapGrace.remove(p.m_20148_());
            return;
        }
        // Both distance and multiplier are zeroed so the landing deals no fall damage; the grace
        // is spent even if the fall was short.
        event.setDistance(0.0F);
        event.setDamageMultiplier(0.0F);
        leapGrace.remove(p.m_20148_());
    }

    /**
     * Compulsion: implant a compulsion in the target that lets the caster give
     * them spoken commands for a while.
     */
    private static boolean compulsion(ServerPlayer p, boolean strong) {
        // Range is 12 blocks, 24 for a strong caster, along the look ray with line of sight.
        LivingEntity t = targetInSight(p, strong ? 24.0 : 12.0);
        if (t == null) {
            fail(p, "Look into someone's eyes to compel them.");
            return false;
        }
        // Normal vampires can't compel other vampires; Originals can.
        if (isVampireLike(t) && !strong) {
            fail(p, "Only an Original can compel another vampire.");
            return false;
        }
        // Vervain blocks it. Checked BEFORE arming anything so a blocked cast
        // isn't left half-live.
        if (hasVervain(t)) {
            fail(p, "Vervain! They resist your compulsion.");
            if (t instanceof ServerPlayer victim) {
                victim.m_213846_(Component.m_237113_("§aThe vervain burns — you shake off a vampire's compulsion."));
            }
            return true; // counts as a cast
        }
        long now = p.m_20194_().m_129921_();
        // One duration drives the trance effects, the mob's target lock and the chat window, so
        // all three end on the same tick.
        int dur = strong ? 300 : 160;
        // A short hypnotized freeze...
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 6, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 2, false, false)); // their will is going dark
        if (t instanceof Mob m) {
            // ...and mobs drop their target mid-trance.
            m.m_6710_(null);
            // Until this tick onChangeTarget cancels every new target the mob tries to pick.
            compelled.put(m.m_20148_(), now + dur);
        }
        // Opening a fresh compulsion replaces any standing order on them.
        activeOrders.remove(t.m_20148_());
        // Orders typed in chat by the caster now reach this target.
        compulsions.put(t.m_20148_(), new Compulsion(p.m_20148_(), now + dur));
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 30, 0.4, 0.5, 0.4, 0.5);
        sound(level, p, SoundEvents.f_11851_, 0.8F, 0.8F);
        p.m_5661_(Component.m_237113_("§5\"Look at me.\" §7" + t.m_5446_().getString()
                + " is compelled — §fgive an order in chat§7!"), true);
        // The examples listed here correspond to the phrases parseOrders recognizes; changing a
        // pattern should keep this hint in step.
        p.m_213846_(Component.m_237113_("§8Try: §7don't be scared§8, §7stay still§8, §7let me drink§8, §7forget this§8, §7tell me the truth§8, §7follow me§8, §7go to sleep§8, §7drop your weapon§8, §7give me your sword§8, §7run away§8, §7jump§8, §7stake yourself§8... §fYou can combine them in one sentence."));
        if (t instanceof ServerPlayer victim) {
            victim.m_213846_(Component.m_237113_("§5You meet a vampire's eyes... and your will slips away."));
        }
        return true;
    }

    /** Neck Snap: instantly break the necks of small prey. */
    private static boolean neckSnap(ServerPlayer p, boolean strong) {
        // Reach is 3 blocks, 4 for a strong caster.
        LivingEntity t = targetInSight(p, strong ? 4.0 : 3.0);
        if (t == null) {
            fail(p, "No one within reach to snap.");
            return false;
        }
        ServerLevel level = (ServerLevel) p.m_284548_();
        sound(level, p, SoundEvents.f_11708_, 1.5F, 0.6F);
        level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 12, 0.2, 0.2, 0.2, 0.2);
        if (t instanceof ServerPlayer victim) {
            int ticks;
            // Knockout length depends on the victim: 240 ticks for a human, 160 for a vampire, 80
            // for an Original or tribrid. All four effects share that length so they end together.
            if (VampirePassiveSystem.isVampire(victim)) {
                // Vampires recover from a snapped neck far faster than a human.
                ticks = VampirePassiveSystem.isOriginalOrTribrid(victim) ? 80 : 160;
            } else {
                ticks = 240;
            }
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));  // blind
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false)); // freeze
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, ticks, 4, false, false)); // mining fatigue
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 3, false, false)); // weakness
            victim.m_213846_(Component.m_237113_("§8" + p.m_5446_().getString() + " snaps your neck. Everything goes dark..."));
            p.m_5661_(Component.m_237113_("§4You snap " + victim.m_5446_().getString() + "'s neck."), true);
        } else if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || t.m_21233_() > (strong ? 120.0F : 40.0F)) {
            t.m_6469_(dmg(p), strong ? 12.0F : 6.0F); // too big / a boss: it just hurts a lot
            p.m_5661_(Component.m_237113_("§6It's too strong to snap — but you hurt it."), true);
        } else {
            // Damage is ten times max health plus 20, so a 20-health mob takes 220, far past any
            // armor or resistance it is likely to have.
            t.m_6469_(dmg(p), t.m_21233_() * 10.0F + 20.0F); // lethal
            p.m_5661_(Component.m_237113_("§4*snap*"), true);
        }
        return true;
    }

    // ===== FURTHER POWERS ====================================================

    /** Throw: hurl the nearest target away from you. */
    private static boolean throwTarget(ServerPlayer p, boolean strong) {
        // Reach 4 blocks, 6 for a strong caster; the throw follows the caster's full look vector,
        // not the direction to the target.
        LivingEntity t = targetInSight(p, strong ? 6.0 : 4.0);
        if (t == null) {
            fail(p, "Nothing within reach to throw.");
            return false;
        }
        t.m_6469_(dmg(p), 2.0F);
        Vec3 look = p.m_20154_();
        double speed = strong ? 3.0 : 1.8;
        // Vertical speed is never negative and gets 0.5 extra. Worked: looking level with a strong
        // caster gives 3.0 along the look and 0.5 up; looking down gives 0.5 up.
        t.m_20334_(look.f_82479_ * speed, Math.max(look.f_82480_ * speed, 0.0) + 0.5, look.f_82481_ * speed);
        t.f_19864_ = true;
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123759_, t.m_20185_(), t.m_20186_() + 0.5, t.m_20189_(), 10, 0.3, 0.3, 0.3, 0.05);
        sound(level, p, SoundEvents.f_12314_, 1.0F, 0.6F);
        return true;
    }

    /** Heightened Senses: give yourself night vision and read the heartbeats around you. */
    private static boolean senses(ServerPlayer p, boolean strong) {
        // The query box is inflated by r, then the predicate trims it to a sphere by comparing
        // squared distance with r*r, 1024 or 4096.
        double r = strong ? 64.0 : 32.0;
        ServerLevel level = (ServerLevel) p.m_284548_();
        int beats = 0;
        LivingEntity nearest = null;
        double nearestD = Double.MAX_VALUE;
        boolean silence = false;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(r), x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
            // Vampire-like entities are left out of the count and the nearest search; they only
            // set the silence flag for the closing line.
            if (isVampireLike(e)) {
                silence = true; // a vampire - and vampires make no sound
                continue;
            }
            // Undead are neither counted nor reported.
            if (e.m_6336_() == MobType.f_21641_) continue; // undead are quiet
            beats++;
            double d = e.m_20280_(p);
            if (d < nearestD) {
                nearestD = d;
                nearest = e;
            }
        }
        // Night vision is applied even when nothing is heard, so the cast always succeeds.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, strong ? 800 : 400, 0, false, false, true));
        sound(level, p, SoundEvents.f_12620_, 0.6F, 1.4F);
        if (beats > 0 && nearest != null) {
            p.m_213846_(Component.m_237113_("§5You hear §f" + beats + " §5heartbeat"
                    + (beats == 1 ? "" : "s") + " nearby. The closest is about §f"
                    + (int) Math.sqrt(nearestD) + " blocks §5to the §f"
                    + compass(nearest.m_20185_() - p.m_20185_(), nearest.m_20189_() - p.m_20189_()) + "§5."));
        } else {
            p.m_213846_(Component.m_237113_("§5You hear no heartbeats nearby."));
        }
        if (silence) {
            p.m_213846_(Component.m_237113_("§8...and somewhere close, a silence where a heartbeat should be."));
        }
        return true;
    }

    /** Scent Track: follow the nearest player, compass direction. */
    private static boolean track(ServerPlayer p, boolean strong) {
        // Maximum tracking distance in blocks: 250 normally, 600 for a strong caster.
        double max = strong ? 600.0 : 250.0;
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        // Only players in the caster's own level are considered; the caster and m_5833_ players
        // are skipped.
        for (ServerPlayer o : p.m_284548_().m_6907_()) {
            if (o == p || o.m_5833_()) continue;
            double d = o.m_20280_(p);
            if (d < bestD) {
                bestD = d;
                best = o;
            }
        }
        // The search keeps squared distances and takes the root once here; with no other eligible
        // player the cast fails and no cooldown is set.
        if (best == null || Math.sqrt(bestD) > max) {
            fail(p, "You catch no scent on the wind.");
            return false;
        }
        p.m_213846_(Component.m_237113_("§5You catch the scent of §f" + best.m_5446_().getString()
                + " §5— about §f" + (int) Math.sqrt(bestD) + " blocks §5to the §f"
                + compass(best.m_20185_() - p.m_20185_(), best.m_20189_() - p.m_20189_()) + "§5."));
        sound(p.m_284548_(), p, SoundEvents.f_11951_, 1.0F, 0.7F);
        return true;
    }

    /** Vampire Healing: knit wounds shut and shake off toxins. */
    private static boolean healing(ServerPlayer p, boolean strong) {
        // Instant heal of 4, or 10 for a strong caster, plus regeneration for 120 ticks at
        // amplifier 2 or 3.
        p.m_5634_(strong ? 10.0F : 4.0F);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, strong ? 3 : 2, false, false, true)); // regeneration
        p.m_21195_(MobEffects.f_19614_); // poison
        p.m_21195_(MobEffects.f_19615_); // wither
        p.m_21195_(MobEffects.f_19604_); // nausea
        p.m_21195_(MobEffects.f_19612_); // hunger
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + 1.6, p.m_20189_(), 5, 0.3, 0.2, 0.3, 0.0);
        sound(level, p, SoundEvents.f_12320_, 1.0F, 0.8F);
        p.m_5661_(Component.m_237113_("§cYour wounds knit shut."), true);
        return true;
    }

    /** Healing Blood: transfer your blood (health) to whoever you're looking at. */
    private static boolean healingBlood(ServerPlayer p, boolean strong) {
        // Unlike the shared filter, this one allows the caster's own tamed animals.
        LivingEntity t = targetInSight(p, strong ? 6.0 : 4.0,
                x -> x != p && x.m_6084_() && !x.m_5833_() && !(x instanceof ArmorStand));
        if (t == null) {
            fail(p, "No one close enough to give your blood to.");
            return false;
        }
        float cost = strong ? 1.0F : 3.0F;
        // The caster needs more than cost plus one health. Worked: normal cost 3 needs health
        // above 4 and leaves at least 1.01; strong cost 1 needs health above 2.
        if (p.m_21223_() <= cost + 1.0F) {
            fail(p, "You're too weak to give your blood.");
            return false;
        }
        // Health is lowered directly rather than through damage, so no damage event fires for the
        // caster.
        p.m_21153_(p.m_21223_() - cost);
        t.m_5634_(strong ? 14.0F : 8.0F);
        t.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false));
        t.m_21195_(MobEffects.f_19614_);
        t.m_21195_(MobEffects.f_19615_);
        t.m_21195_(MobEffects.f_19613_);
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123750_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.2, t.m_20189_(), 6, 0.3, 0.2, 0.3, 0.0);
        sound(level, p, SoundEvents.f_11911_, 1.0F, 1.2F);
        p.m_5661_(Component.m_237113_("§cYou give " + t.m_5446_().getString() + " your blood."), true);
        if (t instanceof ServerPlayer receiver) {
            receiver.m_213846_(Component.m_237113_("§cVampire blood floods your veins — your wounds close."));
        }
        return true;
    }

    /** Bloodlust: huge power spike now, brutal crash later (none with Original strength). */
    private static boolean bloodlust(ServerPlayer p, boolean strong) {
        // The buff lasts 200 ticks; the crash is scheduled for the same delay so it arrives as the
        // buff ends.
        int dur = 200;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, strong ? 2 : 1, false, false, true)); // strength
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, strong ? 1 : 0, false, false, true)); // speed
        if (strong) {
            // Originals get regeneration instead of the crash.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, dur, 1, false, false, true));
        } else {
            // The task captures the player object; if they are not alive when it runs, the crash
            // is skipped.
            schedule(p.m_20194_(), dur, () -> {
                if (!p.m_6084_()) return;
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, false, true)); // weakness
                p.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 2, false, false, true)); // starving
                p.m_5661_(Component.m_237113_("§8The bloodlust fades. The hunger gnaws at you."), true);
            });
        }
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123784_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 25, 0.5, 0.8, 0.5, 0.05);
        sound(level, p, SoundEvents.f_12363_, 0.8F, 0.8F);
        p.m_5661_(Component.m_237113_("§4§lBLOODLUST"), true);
        return true;
    }

    /** Switch Off Humanity: numb yourself for a while, then feel it all at once. */
    private static boolean humanityOff(ServerPlayer p, boolean strong) {
        // Buff length is 400 ticks, 800 for a strong caster, and the scheduled crash fires after
        // exactly that delay.
        int dur = strong ? 800 : 400;
        p.m_21195_(MobEffects.f_19610_);
        p.m_21195_(MobEffects.f_19604_);
        p.m_21195_(MobEffects.f_19597_);
        p.m_21195_(MobEffects.f_19613_);
        p.m_21195_(MobEffects.f_19612_);
        p.m_21195_(MobEffects.f_19614_);
        p.m_21195_(MobEffects.f_19615_);
        // These removals run before the buffs are applied, so only effects present at cast time
        // are cleared.
        p.m_21195_(MobEffects.f_19599_); // numbed to the world
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, strong ? 2 : 1, false, false, true)); // resistance
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, strong ? 1 : 0, false, false, true)); // strength
        p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, dur, strong ? 2 : 1, false, false, true)); // absorption
        schedule(p.m_20194_(), dur, () -> {
            if (!p.m_6084_()) return;
            // A strong caster's crash is shorter: 80 ticks of nausea and weakness instead of 160,
            // with slowness for half that.
            int crash = strong ? 80 : 160;
            p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, crash, 0, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, crash, 1, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, crash / 2, 0, false, false, true));
            p.m_5661_(Component.m_237113_("§8Your humanity returns — and you feel everything at once."), true);
        });
        ServerLevel level = (ServerLevel) p.m_284548_();
        level.m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 25, 0.4, 0.8, 0.4, 0.03);
        sound(level, p, SoundEvents.f_12554_, 0.6F, 0.5F);
        p.m_5661_(Component.m_237113_("§8You switch it off. Nothing hurts. Nothing matters."), true);
        return true;
    }

    // -------------------------------------------------------------------------
    // Compulsion orders typed in chat
    // -------------------------------------------------------------------------

    /** Everything a narrated order can ask for. Several can apply to one order. */
    private enum OrderType {
        /**
         * Movement types are RUN_AWAY, JUMP, STAND_STILL and FOLLOW (see isMovement); parseOrders
         * keeps at most one of them per line.
         */
        RUN_AWAY, JUMP, STAND_STILL, FOLLOW, CALM, FORGET, SLEEP, TRUTH, FEED,
        GIVE, DROP, KILL_SELF, STAKE_SELF
    }

    /** Which weapon a give-order is asking for. */
    private enum GiveKind {
        /**
         * Each kind pairs the word shown to the players with the stack test used by
         * takeFirstMatching.
         */
        SWORD("sword", s -> s.m_41720_() instanceof SwordItem),
        PICKAXE("pickaxe", s -> s.m_41720_() instanceof PickaxeItem),
        AXE("axe", s -> s.m_41720_() instanceof AxeItem),
        SHOVEL("shovel", s -> s.m_41720_() instanceof ShovelItem),
        HOE("hoe", s -> s.m_41720_() instanceof HoeItem),
        BOW("bow", s -> s.m_41720_() instanceof BowItem
                || s.m_41720_() instanceof CrossbowItem),
        /** A generic "your weapon": any of the fighting tools. */
        WEAPON("weapon", s -> s.m_41720_() instanceof SwordItem
                || s.m_41720_() instanceof AxeItem
                || s.m_41720_() instanceof BowItem
                || s.m_41720_() instanceof CrossbowItem
                || s.m_41720_() instanceof TridentItem);

        /**
         * Label used in the "has no ... to give" reply.
         */
        final String label;
        final Predicate<ItemStack> test;

        GiveKind(String label, Predicate<ItemStack> test) {
            this.label = label;
            this.test = test;
        }
    }

    /** One order parsed out of a chat line, tagged with where it was said. */
    private static final class ParsedOrder {
        final OrderType type;
        final GiveKind kind; // GIVE only
        /**
         * Start offset of the match in the lower-cased line, used only to sort orders into the
         * order they were said.
         */
        final int index;

        ParsedOrder(OrderType type, GiveKind kind, int index) {
            this.type = type;
            this.kind = kind;
            this.index = index;
        }
    }

    /** A temporary command channel opened by a successful compulsion. */
    private static final class Compulsion {
        /**
         * Only chat from this player can use the window.
         */
        final UUID compeller;
        final long expiry;

        Compulsion(UUID compeller, long expiry) {
            this.compeller = compeller;
            this.expiry = expiry;
        }
    }

    /** A timed movement order being carried out by a compelled target. */
    private static final class ActiveOrder {
        final OrderType type;
        final UUID compeller;
        final long endTick;
        /**
         * Earliest tick for the next pathing or jump step; starting at 0 lets the first tick act
         * at once.
         */
        long nextTick = 0;

        ActiveOrder(OrderType type, UUID compeller, long endTick) {
            this.type = type;
            this.compeller = compeller;
            this.endTick = endTick;
        }
    }

    /**
     * "don't be scared" / "calm down": no fear, no violence. Mobs stop
     * targeting the compeller, and their attacks on the compeller are cancelled.
     */
    private static final class Calm {
        /**
         * The one player this calm protects; a mob can be calm toward only one compeller at a time
         * because the map is keyed by the mob.
         */
        final UUID compeller;
        final long endTick;

        Calm(UUID compeller, long endTick) {
            this.compeller = compeller;
            this.endTick = endTick;
        }
    }

    /** "go to sleep": long, deep sleep - and the wake-up when hurt. */
    private static final class Sleep {
        /**
         * Damage credited to this player does not wake the sleeper.
         */
        final UUID compeller;
        final long endTick;

        Sleep(UUID compeller, long endTick) {
            this.compeller = compeller;
            this.endTick = endTick;
        }
    }

    private static final Pattern STAKE_PAT = Pattern.compile(
            "\\b(stake|impale)\\s+(yourself|urself)\\b");
    private static final Pattern KILL_PAT = Pattern.compile(
            "\\b(kill|end)\\s+(yourself|urself)\\b|\\bend\\s+your\\s+life\\b");
    /**
     * Group 1 captures the weapon word, including "pick" and "crossbow", and a trailing plural s
     * is allowed, so "give me your swords" still matches.
     */
    private static final Pattern GIVE_PAT = Pattern.compile(
            "\\b(?:give|hand|pass)\\s+(?:me|over)\\s+(?:your|ur|the)\\s+(sword|pickaxe|pick|axe|shovel|hoe|crossbow|bow|weapon)s?\\b");
    private static final Pattern DROP_PAT = Pattern.compile(
            "\\b(?:drop\\s+(?:your|the)\\s+(?:weapon|sword|axe|bow|crossbow|trident|pickaxe|tool|stake)s?|drop\\s+(?:it|that)|put\\s+(?:it|that|your\\s+weapon|the\\s+weapon)\\s+down|put\\s+down\\s+(?:your|the)\\s+(?:weapon|sword|axe|bow))\\b");
    private static final Pattern JUMP_PAT = Pattern.compile(
            "\\bjump\\b");
    private static final Pattern RUN_PAT = Pattern.compile(
            "\\b(run away|flee|go away)\\b");
    /**
     * "freeze" here means stand still, not sleep.
     */
    private static final Pattern STILL_PAT = Pattern.compile(
            "\\b(?:stand still|stay still|hold still|don['\u2019]?t move|do not move|freeze|stay (?:right )?there|stay here|stay put|stop moving)\\b");
    private static final Pattern FOLLOW_PAT = Pattern.compile(
            "\\b(?:follow me|come (?:here|with me|to me|closer)|walk to me)\\b");
    /**
     * Negated verbs cover fear, resisting and attacking, so "don't attack" and "don't fight back"
     * both become CALM.
     */
    private static final Pattern CALM_PAT = Pattern.compile(
            "\\b(?:(?:don['\u2019]?t|do not|never)\\s+(?:be\\s+)?(?:scared|afraid|frightened|fear|worry|scream|panic|struggle|resist|fight(?:\\s+back)?|attack|hurt)|calm down|stay calm|relax|you(?:['\u2019]re| are) not (?:scared|afraid)|trust me)\\b");
    private static final Pattern FORGET_PAT = Pattern.compile(
            "\\bforget\\b|\\b(?:don['\u2019]?t|do not|won['\u2019]?t|will not|never)\\s+remember\\b");
    private static final Pattern SLEEP_PAT = Pattern.compile(
            "\\b(?:sleep|fall asleep|close your eyes|pass out)\\b");
    private static final Pattern TRUTH_PAT = Pattern.compile(
            "\\b(?:tell me (?:the truth|everything|your secrets?|who you are|what you are)|speak the truth|be honest|answer (?:me )?(?:honestly|truthfully))\\b");
    private static final Pattern FEED_PAT = Pattern.compile(
            "\\b(?:let me (?:drink|feed|bite|taste)|(?:i(?:['\u2019]m| am) (?:going to|gonna)|i(?:['\u2019]ll| will)) (?:drink|feed|bite)|(?:drink|feed) (?:from|on) you|give me your (?:blood|neck|wrist|arm)|offer (?:me )?your (?:neck|blood|wrist|arm))\\b");

    /** Normalizes the weapon word of a give-order to a typed kind. */
    private static GiveKind giveKind(String itemOrGeneric) {
        // Only the words GIVE_PAT can capture reach this switch; "weapon" falls to the default
        // WEAPON kind.
        return switch (itemOrGeneric) {
            case "sword" -> GiveKind.SWORD;
            case "pickaxe", "pick" -> GiveKind.PICKAXE;
            case "axe" -> GiveKind.AXE;
            case "shovel" -> GiveKind.SHOVEL;
            case "hoe" -> GiveKind.HOE;
            case "bow", "crossbow" -> GiveKind.BOW;
            default -> GiveKind.WEAPON;
        };
    }

    /**
     * Only the first match of each pattern is recorded, so an order repeated in one line counts
     * once.
     */
    private static void addMatch(List<ParsedOrder> out, Pattern pat, String msg, OrderType type) {
        Matcher m = pat.matcher(msg);
        if (m.find()) out.add(new ParsedOrder(type, null, m.start()));
    }

    /**
     * STAND_STILL counts as movement here, so it competes with run, jump and follow for the single
     * movement slot.
     */
    private static boolean isMovement(OrderType t) {
        return t == OrderType.RUN_AWAY || t == OrderType.JUMP || t == OrderType.STAND_STILL || t == OrderType.FOLLOW;
    }

    private static boolean has(List<ParsedOrder> list, OrderType type) {
        for (ParsedOrder o : list) {
            if (o.type == type) return true;
        }
        return false;
    }

    private static ParsedOrder find(List<ParsedOrder> list, OrderType type) {
        for (ParsedOrder o : list) {
            if (o.type == type) return o;
        }
        return null;
    }

    /**
     * Collects every order in one chat line, in the order they were said.
     * A death order overrides everything else; only the first movement order
     * counts, and feeding or sleeping cancels movement.
     */
    private static List<ParsedOrder> parseOrders(String raw) {
        String msg = raw.toLowerCase(Locale.ROOT);
        List<ParsedOrder> found = new ArrayList<>();
        // Patterns run in a fixed order, but the sort below reorders the results by position in
        // the line.
        addMatch(found, STAKE_PAT, msg, OrderType.STAKE_SELF);
        addMatch(found, KILL_PAT, msg, OrderType.KILL_SELF);
        Matcher g = GIVE_PAT.matcher(msg);
        if (g.find()) {
            found.add(new ParsedOrder(OrderType.GIVE, giveKind(g.group(1)), g.start()));
        }
        addMatch(found, DROP_PAT, msg, OrderType.DROP);
        addMatch(found, JUMP_PAT, msg, OrderType.JUMP);
        addMatch(found, RUN_PAT, msg, OrderType.RUN_AWAY);
        addMatch(found, STILL_PAT, msg, OrderType.STAND_STILL);
        addMatch(found, FOLLOW_PAT, msg, OrderType.FOLLOW);
        addMatch(found, CALM_PAT, msg, OrderType.CALM);
        addMatch(found, FORGET_PAT, msg, OrderType.FORGET);
        addMatch(found, SLEEP_PAT, msg, OrderType.SLEEP);
        addMatch(found, TRUTH_PAT, msg, OrderType.TRUTH);
        addMatch(found, FEED_PAT, msg, OrderType.FEED);
        // An empty list tells onChat the line held no orders, leaving the compulsion open for a
        // later line.
        if (found.isEmpty()) return found;
        found.sort(Comparator.comparingInt(o -> o.index));
        for (ParsedOrder o : found) {
            // Any death order wins outright: the first one by position is returned alone and
            // everything else in the line is ignored.
            if (o.type == OrderType.KILL_SELF || o.type == OrderType.STAKE_SELF) {
                List<ParsedOrder> only = new ArrayList<>();
                only.add(o);
                return only;
            }
        }
        List<ParsedOrder> out = new ArrayList<>();
        boolean moved = false;
        for (ParsedOrder o : found) {
            if (isMovement(o.type)) {
                if (moved) continue;
                moved = true;
            }
            out.add(o);
        }
        // Feeding and sleeping supply their own immobilizing effects, so a movement order in the
        // same line is removed.
        if (has(out, OrderType.FEED) || has(out, OrderType.SLEEP)) {
            out.removeIf(o -> isMovement(o.type));
        }
        return out;
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Cheap exit for the common case where no compulsion is open anywhere.
        if (compulsions.isEmpty()) return;
        ServerPlayer speaker = event.getPlayer();
        if (speaker == null) return;
        MinecraftServer server = speaker.m_20194_();
        if (server == null) return;
        long now = server.m_129921_();
        List<UUID> targets = new ArrayList<>();
        // A speaker may hold windows on several targets at once; one line is sent to all of them.
        for (Map.Entry<UUID, Compulsion> e : compulsions.entrySet()) {
            Compulsion c = e.getValue();
            if (c.compeller.equals(speaker.m_20148_()) && c.expiry >= now) targets.add(e.getKey());
        }
        if (targets.isEmpty()) return;
        List<ParsedOrder> orders = parseOrders(event.getRawText());
        // Lines with no recognizable order leave the windows open and the message untouched; the
        // chat event is never cancelled, so the line is still shown.
        if (orders.isEmpty()) return;
        // The work is handed to the server as a task; giveOrder re-reads each compulsion because
        // it may have changed before the task runs.
        server.execute(() -> {
            for (UUID id : targets) giveOrder(server, speaker, id, orders);
        });
    }

    private static void giveOrder(MinecraftServer server, ServerPlayer speaker, UUID targetId, List<ParsedOrder> orders) {
        Compulsion c = compulsions.get(targetId);
        // The window may have been replaced by another caster since the chat line was read.
        if (c == null || !c.compeller.equals(speaker.m_20148_())) return;
        long now = server.m_129921_();
        // Losing vampirism also ends the window, so a cured caster can no longer give orders.
        if (c.expiry < now || !VampirePassiveSystem.isVampire(speaker)) {
            compulsions.remove(targetId);
            return;
        }
        LivingEntity t = findLiving(server, targetId);
        // One order line spends the compulsion.
        compulsions.remove(targetId);
        if (t == null || !t.m_6084_()) return;
        // The trance slowness and weakness from compulsion() are lifted so the ordered actions are
        // not hampered by them.
        t.m_21195_(MobEffects.f_19597_);
        t.m_21195_(MobEffects.f_19613_);
        boolean strong = VampirePassiveSystem.isOriginalOrTribrid(speaker);
        // parseOrders already returns a death order alone; KILL_SELF is checked first if both
        // appear.
        ParsedOrder death = find(orders, OrderType.KILL_SELF);
        if (death == null) death = find(orders, OrderType.STAKE_SELF);
        if (death != null) {
            obeyDeathOrder(server, speaker, t, death.type == OrderType.STAKE_SELF);
            return;
        }
        // The order of these calls is fixed regardless of how the line was phrased: items first,
        // then truth, calm, sleep, feeding, then the single movement order.
        ParsedOrder give = find(orders, OrderType.GIVE);
        if (give != null) doGive(speaker, t, give.kind);
        if (has(orders, OrderType.DROP)) doDrop(speaker, t);
        if (has(orders, OrderType.TRUTH)) doTruth(speaker, t);
        if (has(orders, OrderType.CALM)) doCalm(server, speaker, t, strong);
        if (has(orders, OrderType.SLEEP)) doSleep(server, speaker, t, strong);
        boolean feeding = has(orders, OrderType.FEED);
        boolean forget = has(orders, OrderType.FORGET);
        if (feeding) doFeed(server, speaker, t, strong, forget);
        if (has(orders, OrderType.STAND_STILL)) doStandStill(server, speaker, t, strong);
        if (has(orders, OrderType.FOLLOW)) doFollow(server, speaker, t, strong);
        if (has(orders, OrderType.RUN_AWAY)) doRun(server, speaker, t, strong);
        if (has(orders, OrderType.JUMP)) doJump(server, speaker, t, strong);
        // When feeding, forgetting happens after the last bite instead.
        if (forget && !feeding) doForget(server, speaker, t, strong);
    }

    private static void doRun(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
        long now = server.m_129921_();
        // Run lasts 120 ticks, 200 for a strong caster; the speed effect below gets the same
        // length.
        long end = now + (strong ? 200 : 120);
        // The per-tick steering happens in tickRun; this only records the order and the compeller
        // to flee from.
        activeOrders.put(t.m_20148_(), new ActiveOrder(OrderType.RUN_AWAY, speaker.m_20148_(), end));
        if (t instanceof Mob m) {
            m.m_6710_(null);
            compelled.put(m.m_20148_(), end);
        }
        t.m_7292_(new MobEffectInstance(MobEffects.f_19596_, (int) (end - now), 1, false, false, false));
        tell(t, "§5\"Run.\" §7Your legs move before you can think.");
        say(speaker, "§5" + nameOf(t) + " runs from you.");
    }

    private static void doJump(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
        // Jump lasts 100 ticks, 160 for a strong caster; tickJump supplies the actual hops.
        long end = server.m_129921_() + (strong ? 160 : 100);
        activeOrders.put(t.m_20148_(), new ActiveOrder(OrderType.JUMP, speaker.m_20148_(), end));
        if (t instanceof Mob m) {
            m.m_6710_(null);
            compelled.put(m.m_20148_(), end);
        }
        tell(t, "§5\"Jump.\" §7Your body obeys before your mind can object.");
        say(speaker, "§5" + nameOf(t) + " starts jumping.");
    }

    private static void doStandStill(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
        long now = server.m_129921_();
        // Standing still is implemented with effects alone; there is no ActiveOrder entry to tick.
        int dur = strong ? 400 : 200;
        rootInPlace(t, dur);
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_21573_().m_26573_();
            compelled.put(m.m_20148_(), now + dur);
        }
        tell(t, "§5\"Don't move.\" §7Your feet won't obey you.");
        say(speaker, "§5" + nameOf(t) + " stands perfectly still.");
    }

    private static void doFollow(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
        // Follow lasts 160 ticks, 300 for a strong caster; tickFollow steers toward the compeller
        // each tick.
        long end = server.m_129921_() + (strong ? 300 : 160);
        activeOrders.put(t.m_20148_(), new ActiveOrder(OrderType.FOLLOW, speaker.m_20148_(), end));
        if (t instanceof Mob m) {
            m.m_6710_(null);
            compelled.put(m.m_20148_(), end);
        }
        tell(t, "§5\"Come here.\" §7You walk to them without deciding to.");
        say(speaker, "§5" + nameOf(t) + " walks to you.");
    }

    /** Heavy slowness plus a jump effect so high that jumping is impossible. */
    private static void rootInPlace(LivingEntity t, int ticks) {
        // Slowness amplifier 6 and a jump effect at amplifier 128, which the doc comment above
        // describes as making jumping impossible.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 128, false, false));
    }

    private static void doCalm(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
        // Calm lasts 600 ticks, 1200 for a strong caster.
        applyCalm(server, speaker, t, strong ? 1200 : 600);
        tell(t, "§5\"Don't be afraid.\" §7A strange calm settles over you. You trust them completely.");
        say(speaker, "§5" + nameOf(t) + " is calm. They won't fear you, fight you, or run from you.");
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123748_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.2, t.m_20189_(), 8,
                    0.3, 0.2, 0.3, 0.0);
        }
    }

    private static void applyCalm(MinecraftServer server, ServerPlayer speaker, LivingEntity t, int ticks) {
        // The end tick is absolute, so the same duration given twice from one compeller extends
        // nothing unless it ends later.
        long end = server.m_129921_() + ticks;
        Calm existing = calm.get(t.m_20148_());
        // Never shorten a longer calm from the same compeller.
        if (existing != null && existing.compeller.equals(speaker.m_20148_()) && existing.endTick >= end) return;
        calm.put(t.m_20148_(), new Calm(speaker.m_20148_(), end));
        if (t instanceof Mob m) {
            LivingEntity tgt = m.m_5448_();
            // Only a target that is the speaker is cleared; a calmed mob may keep fighting anyone
            // else.
            if (tgt != null && tgt.m_20148_().equals(speaker.m_20148_())) m.m_6710_(null);
            m.m_6703_(null);
            m.m_21573_().m_26573_();
        }
    }

    private static void doForget(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
        // For mobs this clears the current target, resets m_6703_, stops m_21573_ and, for neutral
        // mobs, calls m_21662_.
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_6703_(null);
            m.m_21573_().m_26573_();
            if (m instanceof NeutralMob nm) nm.m_21662_();
        }
        // Forgetting also grants a short calm, 200 ticks or 400 for a strong caster, through
        // applyCalm, which never shortens a longer calm already in place.
        applyCalm(server, speaker, t, strong ? 400 : 200);
        if (t instanceof ServerPlayer tp) {
            // Players get 100 ticks of nausea and 30 of blindness as the in-game sign of losing
            // the moment.
            tp.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false));
            tp.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
            tp.m_213846_(Component.m_237113_("§5\"Forget.\" §7...What were you just doing? The last few moments are a blur."));
        }
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 20, 0.3, 0.4, 0.3, 0.4);
        }
        say(speaker, "§5" + nameOf(t) + " forgets.");
    }

    private static void doSleep(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
        long now = server.m_129921_();
        // Sleep is 300 ticks, 600 for a strong caster; the Sleep entry, the calm and the target
        // lock all use this length.
        int dur = strong ? 600 : 300;
        t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 0, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 6, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 128, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, 4, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 4, false, false));
        // onVictimHurt reads this entry to wake the sleeper early; otherwise it expires with the
        // effects.
        sleeping.put(t.m_20148_(), new Sleep(speaker.m_20148_(), now + dur));
        applyCalm(server, speaker, t, dur);
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_21573_().m_26573_();
            compelled.put(m.m_20148_(), now + dur);
        }
        tell(t, "§5\"Sleep.\" §7Your eyelids grow impossibly heavy... everything fades.");
        say(speaker, "§5" + nameOf(t) + " falls asleep.");
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123796_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.3, t.m_20189_(), 6,
                    0.2, 0.1, 0.2, 0.01);
        }
    }

    /**
     * Removes exactly the five effects doSleep applies, whichever source gave them, and the sleep
     * entry.
     */
    private static void wake(LivingEntity v) {
        sleeping.remove(v.m_20148_());
        v.m_21195_(MobEffects.f_19610_);
        v.m_21195_(MobEffects.f_19597_);
        v.m_21195_(MobEffects.f_19603_);
        v.m_21195_(MobEffects.f_19599_);
        v.m_21195_(MobEffects.f_19613_);
        tell(v, "§7You jolt awake.");
    }

    /** A sleeper wakes when anyone but their compeller hurts them. */
    @SubscribeEvent
    public static void onVictimHurt(LivingHurtEvent event) {
        if (sleeping.isEmpty()) return;
        LivingEntity v = event.getEntity();
        // Skips client-side levels; the sleeping map is server state.
        if (v.m_9236_().f_46443_) return;
        Sleep s = sleeping.get(v.m_20148_());
        if (s == null) return;
        // Damage with no credited entity also wakes the sleeper, since only the compeller is
        // exempt.
        Entity src = event.getSource().m_7639_();
        if (src != null && src.m_20148_().equals(s.compeller)) return;
        wake(v);
    }

    private static void doTruth(ServerPlayer speaker, LivingEntity t) {
        String name = nameOf(t);
        String what;
        // Players report human, vampire or Original; vampire mobs report vampire; anything else
        // reports its entity type name.
        if (t instanceof ServerPlayer tp) {
            what = VampirePassiveSystem.isVampire(tp)
                    ? VampirePassiveSystem.isOriginalOrTribrid(tp) ? "an Original vampire" : "a vampire" : "human";
        } else if (isVampireLike(t)) {
            what = "a vampire";
        } else {
            what = t.m_6095_().m_20676_().getString();
        }
        // Health and max health are printed without decimals, and hunger is added only for player
        // targets.
        String hp = String.format(Locale.ROOT, "%.0f", t.m_21223_()) + "/"
                + String.format(Locale.ROOT, "%.0f", t.m_21233_());
        // Coordinates are truncated to ints and followed by the level's resource location.
        String where = (int) t.m_20185_() + ", " + (int) t.m_20186_() + ", " + (int) t.m_20189_() + " ("
                + t.m_9236_().m_46472_().m_135782_() + ")";
        ItemStack held = t.m_21205_();
        String holding = held.m_41619_() ? "nothing" : held.m_41786_().getString();
        speaker.m_213846_(Component.m_237113_("§5§lThe truth, from " + name + "§5:"));
        speaker.m_213846_(Component.m_237113_("§7\"I am §f" + what + "§7.\""));
        speaker.m_213846_(Component.m_237113_("§7Health: §f" + hp + (t instanceof ServerPlayer tp2
                ? " §7· Hunger: §f" + tp2.m_36324_().m_38702_() + "/20" : "")));
        speaker.m_213846_(Component.m_237113_("§7\"I'm at §f" + where + "§7.\""));
        speaker.m_213846_(Component.m_237113_("§7Holding: §f" + holding));
        tell(t, "§5Your lips move on their own. You tell them everything.");
    }

    private static void doGive(ServerPlayer speaker, LivingEntity t, GiveKind kind) {
        String name = nameOf(t);
        // The matching stack is removed from the target before anything else, so it cannot be
        // duplicated if the transfer fails.
        ItemStack taken = takeFirstMatching(t, kind.test);
        if (taken.m_41619_()) {
            say(speaker, "§6" + name + " has no " + kind.label + " to give.");
            tell(t, "§5You feel the urge to hand something over — but you have nothing to give.");
            return;
        }
        String itemName = taken.m_41786_().getString();
        // If the speaker's inventory cannot take it, the stack is dropped by the speaker instead.
        if (!speaker.m_36356_(taken)) speaker.m_36176_(taken, false);
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 15, 0.3, 0.4, 0.3, 0.3);
            sound(level, speaker, SoundEvents.f_12019_, 0.8F, 0.8F);
        }
        tell(t, "§5Your hand moves on its own — you give up your §f" + itemName + "§5.");
        say(speaker, "§5" + name + " hands you their §f" + itemName + "§5.");
    }

    private static void doDrop(ServerPlayer speaker, LivingEntity t) {
        String name = nameOf(t);
        ItemStack dropped = ItemStack.f_41583_;
        if (t instanceof ServerPlayer tp) {
            // For players the selected hotbar slot is emptied and the copied stack is dropped by
            // the player; other entities lose their main-hand item, spawned at their position.
            Inventory inv = tp.m_150109_();
            ItemStack s = inv.m_8020_(inv.f_35977_);
            if (!s.m_41619_()) {
                dropped = s.m_41777_();
                inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
                tp.m_36176_(dropped, false);
            }
        } else {
            ItemStack s = t.m_6844_(EquipmentSlot.MAINHAND);
            if (!s.m_41619_()) {
                dropped = s.m_41777_();
                t.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                t.m_19983_(dropped);
            }
        }
        if (dropped.m_41619_()) {
            say(speaker, "§6" + name + " isn't holding anything.");
            return;
        }
        tell(t, "§5Your fingers open. §7What you were holding clatters to the ground.");
        say(speaker, "§5" + name + " drops their §f" + dropped.m_41786_().getString() + "§5.");
    }

    private static void doFeed(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong,
                               boolean forgetAfter) {
        String name = nameOf(t);
        // Vampires and undead have no blood here; the order still honors a following "forget".
        if (isVampireLike(t) || t.m_6336_() == MobType.f_21641_) {
            say(speaker, "§6There is no blood in " + name + " worth drinking.");
            if (forgetAfter) doForget(server, speaker, t, strong);
            return;
        }
        long now = server.m_129921_();
        // Worked: 3 bites (4 when strong) at ticks 10, 30 and 50 after the order; total is 10 +
        // 3*20 + 10 = 80 ticks, or 100 when strong.
        int bites = strong ? 4 : 3;
        int total = 10 + bites * 20 + 10;
        // The root lasts 40 ticks past the last bite window and the calm and target lock 100 past
        // it, so the target stays quiet while the feeding finishes.
        rootInPlace(t, total + 40);
        applyCalm(server, speaker, t, total + 100);
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_21573_().m_26573_();
            compelled.put(m.m_20148_(), now + total + 100L);
        }
        tell(t, "§5\"Hold still.\" §7You feel no fear — only a sharp, distant pressure at your neck.");
        say(speaker, "§4You sink your fangs into " + name + "...");
        // Shared between the bites: once one stops, the rest are skipped.
        boolean[] stopped = {false};
        for (int i = 0; i < bites; i++) {
            schedule(server, 10 + i * 20, () -> feedBite(speaker, t, strong, stopped));
        }
        if (forgetAfter) {
            // Forgetting is scheduled at total ticks, 20 after the last bite, and only if the
            // target is still alive.
            schedule(server, total, () -> {
                if (t.m_6084_()) doForget(server, speaker, t, strong);
            });
        }
    }

    private static void feedBite(ServerPlayer speaker, LivingEntity t, boolean strong, boolean[] stopped) {
        if (stopped[0]) return;
        // Feeding stops for good if either side has died, they are in different levels, or they
        // are more than 6 blocks apart (36 squared).
        if (!speaker.m_6084_() || !t.m_6084_() || speaker.m_9236_() != t.m_9236_() || speaker.m_20280_(t) > 36.0) {
            stopped[0] = true;
            return;
        }
        float bite = strong ? 1.5F : 2.0F;
        // Worked: a normal bite is 2.0, so a target at 3 health or less is spared and feeding
        // stops; strong bites are 1.5 and stop at 2.5.
        if (t.m_21223_() <= bite + 1.0F) {
            stopped[0] = true;
            say(speaker, "§6You pull away before it kills them.");
            return;
        }
        t.m_6469_(dmg(speaker), bite);
        // Each bite heals the speaker 2 (2.5 when strong) and feeds 2 with 0.4 through the food
        // data.
        speaker.m_5634_(strong ? 2.5F : 2.0F);
        speaker.m_36324_().m_38707_(2, 0.4F);
        if (speaker.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123784_, t.m_20185_(), t.m_20188_() - 0.2, t.m_20189_(), 8, 0.15, 0.1,
                    0.15, 0.02);
            level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20188_() - 0.2, t.m_20189_(), 2, 0.1, 0.05,
                    0.1, 0.0);
            sound(level, speaker, SoundEvents.f_11911_, 0.8F, 0.9F);
        }
    }

    /**
     * True only when the mob is under a calm owned by the entity it is about to target.
     */
    private static boolean calmedAgainst(LivingEntity mob, LivingEntity newTarget) {
        if (calm.isEmpty() || newTarget == null) return false;
        Calm c = calm.get(mob.m_20148_());
        return c != null && c.compeller.equals(newTarget.m_20148_());
    }

    /** A calmed attacker can't hurt their compeller. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Cheap exit while no calm is active.
        if (calm.isEmpty()) return;
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) return;
        // The attacker is looked up by UUID, so calmed players are blocked too, not only mobs.
        Calm c = calm.get(attacker.m_20148_());
        if (c != null && victim.m_20148_().equals(c.compeller)) {
            event.setCanceled(true);
            if (attacker instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237113_("§5You can't bring yourself to hurt them."), true);
            }
        }
    }

    private static void tickCalm(MinecraftServer server, long now) {
        // Iterates a copy because expired or missing entries are removed from the live map inside
        // the loop.
        for (Map.Entry<UUID, Calm> e : new ArrayList<>(calm.entrySet())) {
            UUID id = e.getKey();
            Calm c = e.getValue();
            LivingEntity t = findLiving(server, id);
            if (t == null || !t.m_6084_() || now >= c.endTick) {
                calm.remove(id);
                continue;
            }
            if (t instanceof Mob m) {
                // Each tick this undoes anger toward the compeller that mob logic may have set
                // again since the last tick: a hurt-by reference, the current target, and a
                // neutral mob's m_6120_ owner.
                LivingEntity hurtBy = m.m_21188_();
                if (hurtBy != null && c.compeller.equals(hurtBy.m_20148_())) {
                    m.m_6703_(null);
                    m.m_21573_().m_26573_();
                }
                LivingEntity tgt = m.m_5448_();
                if (tgt != null && tgt.m_20148_().equals(c.compeller)) m.m_6710_(null);
                if (m instanceof NeutralMob nm && c.compeller.equals(nm.m_6120_())) nm.m_21662_();
            }
        }
    }

    private static void obeyDeathOrder(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean staking) {
        String name = t.m_5446_().getString();
        // Vampire players can only die by stake through VampirePassiveSystem, so both KILL_SELF
        // and STAKE_SELF go to forceSelfStake and its result decides the message.
        if (t instanceof ServerPlayer tp && VampirePassiveSystem.isVampire(tp)) {
            VampirePassiveSystem.ForcedStakeResult result = VampirePassiveSystem.forceSelfStake(tp);
            switch (result) {
                case STAKED -> speaker.m_5661_(Component.m_237113_("§4" + name
                        + " drives a stake through their own heart."), true);
                case WRONG_STAKE -> speaker.m_5661_(Component.m_237113_("§6" + name
                        + " tries — but the wood they carry can't end them."), true);
                case NO_STAKE -> {
                    speaker.m_5661_(Component.m_237113_("§6" + name
                            + " has no stake to turn on themselves — your order fails."), true);
                    tp.m_213846_(Component.m_237113_("§5A vampire's voice tells you to end it — §7but you have nothing to end it with. The urge fades."));
                }
                default -> {
                }
            }
            return;
        }
        // Vampire mobs and tagged bosses refuse; the order is spent either way since giveOrder
        // already removed the compulsion.
        if (t instanceof VampireEntityEntity) {
            speaker.m_5661_(Component.m_237113_("§6A vampire won't end itself without a stake in hand."), true);
            return;
        }
        if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            speaker.m_5661_(Component.m_237113_("§6" + name + " is too powerful to be made to do that."), true);
            return;
        }
        tell(t, staking ? "§4Your hands find a stake. §8You cannot stop them."
                : "§4Something inside you simply... stops. §8You cannot stop it.");
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(), 15, 0.3, 0.5, 0.3,
                    0.03);
        }
        // Float.MAX_VALUE damage credited to the speaker; the result of the hurt call is not
        // checked.
        t.m_6469_(dmg(speaker), Float.MAX_VALUE);
        speaker.m_5661_(Component.m_237113_("§4" + name
                + (staking ? " stakes themselves." : " ends their own life.")), true);
    }

    /** Removes and returns the first matching stack: held item first, then inventory, then offhand. */
    private static ItemStack takeFirstMatching(LivingEntity t, Predicate<ItemStack> test) {
        // For players: selected hotbar slot first, then each main inventory slot in order, then
        // the offhand; armor is never searched.
        if (t instanceof ServerPlayer tp) {
            Inventory inv = tp.m_150109_();
            ItemStack held = inv.m_8020_(inv.f_35977_);
            if (!held.m_41619_() && test.test(held)) {
                ItemStack copy = held.m_41777_();
                inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
                return copy;
            }
            // The selected slot is part of this list but was already tested above, so a
            // non-matching held item is skipped here too.
            for (int i = 0; i < inv.f_35974_.size(); i++) {
                ItemStack s = inv.f_35974_.get(i);
                if (!s.m_41619_() && test.test(s)) {
                    ItemStack copy = s.m_41777_();
                    inv.f_35974_.set(i, ItemStack.f_41583_);
                    return copy;
                }
            }
            ItemStack off = inv.f_35976_.get(0);
            if (!off.m_41619_() && test.test(off)) {
                ItemStack copy = off.m_41777_();
                inv.f_35976_.set(0, ItemStack.f_41583_);
                return copy;
            }
            return ItemStack.f_41583_;
        }
        // Non-player entities only offer what they hold in their two hands.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack s = t.m_6844_(slot);
            if (!s.m_41619_() && test.test(s)) {
                ItemStack copy = s.m_41777_();
                t.m_8061_(slot, ItemStack.f_41583_);
                return copy;
            }
        }
        return ItemStack.f_41583_;
    }

    private static void tickActiveOrders(MinecraftServer server, long now) {
        // Iterates a copy because the tick methods and the expiry check remove entries from the
        // live map.
        for (Map.Entry<UUID, ActiveOrder> entry : new ArrayList<>(activeOrders.entrySet())) {
            UUID id = entry.getKey();
            ActiveOrder o = entry.getValue();
            LivingEntity t = findLiving(server, id);
            if (t == null || !t.m_6084_() || now >= o.endTick) {
                activeOrders.remove(id);
                // The target lock is released together with the order, so a mob can pick targets
                // again as soon as the order ends.
                compelled.remove(id);
                continue;
            }
            switch (o.type) {
                case RUN_AWAY -> tickRun(server, t, o, now);
                case JUMP -> tickJump(t, o, now);
                case FOLLOW -> tickFollow(server, t, o, now);
                // Only the three steered types tick; any other type found here is dropped.
                default -> activeOrders.remove(id);
            }
        }
    }

    private static void tickRun(MinecraftServer server, LivingEntity t, ActiveOrder o, long now) {
        ServerPlayer from = server.m_6846_().m_11259_(o.compeller);
        // The order ends early if the compeller is offline or in another level, since there is no
        // position to flee from.
        if (from == null || from.m_9236_() != t.m_9236_()) {
            activeOrders.remove(t.m_20148_());
            compelled.remove(t.m_20148_());
            return;
        }
        Vec3 away = new Vec3(t.m_20185_() - from.m_20185_(), 0.0, t.m_20189_() - from.m_20189_());
        if (away.m_82556_() < 0.0001) {
            // When both stand on the same spot, a random horizontal direction from the entity's
            // own random source is used, with +x as a fallback.
            away = new Vec3(t.m_217043_().m_188500_() - 0.5, 0.0, t.m_217043_().m_188500_() - 0.5);
            if (away.m_82556_() < 0.0001) away = new Vec3(1.0, 0.0, 0.0);
        }
        away = away.m_82541_();
        if (t instanceof ServerPlayer tp) {
            Vec3 dm = tp.m_20184_();
            // Players get their horizontal velocity replaced every tick at 0.32 away from the
            // compeller, keeping their vertical motion so gravity and jumps still work.
            tp.m_20334_(away.f_82479_ * 0.32, dm.f_82480_, away.f_82481_ * 0.32);
            tp.f_19864_ = true;
        } else if (t instanceof Mob m && now >= o.nextTick) {
            // Mobs get a destination 14 blocks further away at speed 1.5, re-issued every 10 ticks
            // rather than every tick.
            Vec3 dest = t.m_20182_().m_82549_(away.m_82490_(14.0));
            m.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.5);
            o.nextTick = now + 10L;
        }
    }

    private static void tickJump(LivingEntity t, ActiveOrder o, long now) {
        // A hop fires only when at least 12 ticks have passed and the m_20096_ check holds,
        // keeping horizontal motion and setting vertical speed to 0.5.
        if (now >= o.nextTick && t.m_20096_()) {
            Vec3 dm = t.m_20184_();
            t.m_20334_(dm.f_82479_, 0.5, dm.f_82481_);
            t.f_19864_ = true;
            o.nextTick = now + 12L;
        }
    }

    private static void tickFollow(MinecraftServer server, LivingEntity t, ActiveOrder o, long now) {
        ServerPlayer to = server.m_6846_().m_11259_(o.compeller);
        if (to == null || to.m_9236_() != t.m_9236_()) {
            activeOrders.remove(t.m_20148_());
            compelled.remove(t.m_20148_());
            return;
        }
        double dx = to.m_20185_() - t.m_20185_();
        double dz = to.m_20189_() - t.m_20189_();
        // Horizontal distance only, so a height difference alone never counts as being far away.
        double distSqr = dx * dx + dz * dz;
        // Close enough (2.5 blocks): stop and wait.
        if (distSqr < 6.25) {
            if (t instanceof Mob m) {
                m.m_21573_().m_26573_();
            } else {
                Vec3 dm = t.m_20184_();
                t.m_20334_(0.0, dm.f_82480_, 0.0);
                t.f_19864_ = true;
            }
            return;
        }
        if (t instanceof ServerPlayer tp) {
            Vec3 toward = new Vec3(dx, 0.0, dz).m_82541_();
            Vec3 dm = tp.m_20184_();
            // Players are pushed at 0.28 toward the compeller each tick; mobs are re-sent every 10
            // ticks at speed 1.2.
            tp.m_20334_(toward.f_82479_ * 0.28, dm.f_82480_, toward.f_82481_ * 0.28);
            tp.f_19864_ = true;
        } else if (t instanceof Mob m && now >= o.nextTick) {
            m.m_21573_().m_26519_(to.m_20185_(), to.m_20186_(), to.m_20189_(), 1.2);
            o.nextTick = now + 10L;
        }
    }

    // -------------------------------------------------------------------------
    // Scheduling
    // -------------------------------------------------------------------------

    private static final List<Scheduled> scheduled = new ArrayList<>();

    private static final class Scheduled {
        final long runAt;
        final Runnable task;

        Scheduled(long runAt, Runnable task) {
            this.runAt = runAt;
            this.task = task;
        }
    }

    private static void schedule(MinecraftServer server, int delayTicks, Runnable task) {
        // runAt is an absolute tick, so a delay of 0 runs on the next server tick end, not
        // immediately.
        scheduled.add(new Scheduled(server.m_129921_() + delayTicks, task));
    }

    /** Fresh session, fresh everything - see clearServerState(). */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Runs both when a server starts and after it stops, so an integrated server reopened in
        // the same game session starts clean.
        clearServerState();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clearServerState();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work happens once per tick, at the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        // The current server is fetched from the lifecycle hooks; null outside a running server.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        long now = server.m_129921_();
        // Expire stale timed windows (cheap, every 10 seconds)
        if (now % 200 == 0) {
            com.google.common.collect.Iterables.removeIf(compelled.values(), t -> t < now);
            com.google.common.collect.Iterables.removeIf(leapGrace.values(), t -> t < now);
            com.google.common.collect.Iterables.removeIf(compulsions.values(), c -> c.expiry < now);
            com.google.common.collect.Iterables.removeIf(calm.values(), c -> c.endTick < now);
            com.google.common.collect.Iterables.removeIf(sleeping.values(), s -> s.endTick < now);
        }
        // Orders and calm run every tick: mobs re-decide targets constantly.
        if (!activeOrders.isEmpty()) {
            tickActiveOrders(server, now);
        }
        if (!calm.isEmpty()) {
            tickCalm(server, now);
        }
        if (scheduled.isEmpty()) return;
        // Due tasks are copied out and removed before running, so a task that schedules another
        // only adds to the list and cannot disturb this loop.
        List<Scheduled> due = new ArrayList<>();
        for (Scheduled s : scheduled) {
            if (s.runAt <= now) due.add(s);
        }
        if (due.isEmpty()) return;
        scheduled.removeAll(due);
        for (Scheduled s : due) {
            // Each task is isolated: an exception is logged and the remaining due tasks still run.
            try {
                s.task.run();
            } catch (Exception e) {
                LOGGER.warn("[VampireAbility] scheduled task failed", e);
            }
        }
    }

    /** Calmed and compelled mobs can't pick new targets. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        // A calm only blocks targeting its own compeller; other targets go on to the compelled
        // check.
        if (calmedAgainst(mob, event.getNewTarget())) {
            event.setCanceled(true);
            return;
        }
        if (compelled.isEmpty()) return;
        Long until = compelled.get(mob.m_20148_());
        if (until == null) return;
        MinecraftServer server = mob.m_20194_();
        if (server == null) return;
        // A lock that has run out is removed here the first time the mob tries to retarget.
        if (server.m_129921_() > until) {
            compelled.remove(mob.m_20148_());
            return;
        }
        // Clearing a target (null) is still allowed so the mob can let go while compelled.
        if (event.getNewTarget() != null) event.setCanceled(true);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static void tell(LivingEntity t, String msg) {
        // Messages to a non-player target are silently dropped.
        if (t instanceof ServerPlayer sp) sp.m_213846_(Component.m_237113_(msg));
    }

    private static void say(ServerPlayer speaker, String msg) {
        speaker.m_213846_(Component.m_237113_(msg));
    }

    private static String nameOf(LivingEntity t) {
        return t.m_5446_().getString();
    }

    /** Finds a living entity by uuid: online players first, then every level. */
    private static LivingEntity findLiving(MinecraftServer server, UUID id) {
        // Online players are checked first; then each level in the server's order is searched by
        // UUID, and the first living match wins.
        ServerPlayer sp = server.m_6846_().m_11259_(id);
        if (sp != null) return sp;
        for (ServerLevel lvl : server.m_129785_()) {
            Entity e = lvl.m_8791_(id);
            if (e instanceof LivingEntity le) return le;
        }
        return null;
    }

    private static DamageSource dmg(ServerPlayer p) {
        // A damage source naming the player as both cause and direct entity, so hurt handlers
        // credit the caster.
        return p.m_269291_().m_269104_(p, p);
    }

    private static boolean valid(ServerPlayer p, LivingEntity e) {
        // Shared target filter: excludes the caster, dead entities, m_5833_ entities, armor stands
        // and the caster's own tamed animals.
        if (e == p || !e.m_6084_() || e.m_5833_()) return false;
        if (e instanceof ArmorStand) return false;
        if (e instanceof TamableAnimal t && t.m_21830_(p)) return false;
        return true;
    }

    /** True for vampire mobs and vampire players. */
    private static boolean isVampireLike(LivingEntity e) {
        // Vampire mobs by class, vampire players through VampirePassiveSystem; any other entity is
        // not vampire-like.
        if (e instanceof VampireEntityEntity) return true;
        return e instanceof ServerPlayer sp && VampirePassiveSystem.isVampire(sp);
    }

    /**
     * Does this player carry vervain anywhere in their inventory, armor or
     * offhand? Checked by item, see VERVAIN_ITEMS. Only players are checked.
     */
    private static boolean hasVervain(LivingEntity e) {
        // Non-players are never protected, whatever they carry.
        if (e instanceof Player player) {
            for (String id : VERVAIN_ITEMS) {
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
                if (item == null || item == Items.f_41852_) continue;

                // Main inventory, armor and offhand lists are each scanned; the first match of any
                // listed item returns true.
                for (ItemStack s : player.m_150109_().f_35974_) if (s.m_150930_(item)) return true;
                for (ItemStack s : player.m_150109_().f_35975_) if (s.m_150930_(item)) return true;
                for (ItemStack s : player.m_150109_().f_35976_) if (s.m_150930_(item)) return true;
            }
            return false;
        }
        return false;
    }

    /** The compass point from a delta vector ("north-east" style). */
    private static String compass(double dx, double dz) {
        String[] names = {"east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east"};
        // atan2(dz, dx) in degrees is rounded to the nearest 45 and wrapped into 0..7. Worked:
        // dx=0, dz=-10 gives -90, index -2, wrapped to 6, "north"; dx=5, dz=5 gives 45, index 1,
        // "south-east".
        int idx = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0), 8);
        return names[idx];
    }

    /** The nearest living thing roughly in the caster's line of sight. */
    private static LivingEntity targetInSight(ServerPlayer p, double range) {
        // Uses the shared valid filter; healingBlood passes its own filter instead.
        return targetInSight(p, range, x -> valid(p, x));
    }

    /**
     * Ray-accurate line-of-sight pick: casts the look ray and returns the
     * closest visible entity whose hitbox the ray actually crosses, within range.
     */
    private static LivingEntity targetInSight(ServerPlayer p, double range,
                                              Predicate<LivingEntity> filter) {
        Vec3 start = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        // Broad search box: the caster's box stretched along the look vector and grown by one
        // block, narrowed below by the ray test.
        AABB search = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : p.m_9236_().m_6249_(p, search,
                x -> x instanceof LivingEntity le && filter.test(le))) {
            // Each candidate's box is grown by its m_6143_ value plus 0.2, so slightly off-center
            // aim still hits.
            AABB box = e.m_20191_().m_82400_(e.m_6143_() + 0.2);
            Optional<Vec3> hit = box.m_82371_(start, end);
            // Squared distance to where the ray enters the box; a ray starting inside the box
            // counts as distance 0, and a miss is marked -1.
            double d = hit.isPresent() ? start.m_82557_(hit.get()) : (box.m_82390_(start) ? 0.0 : -1.0);
            if (d < 0) continue; // the ray doesn't touch this one
            // Of all boxes the ray crosses, the nearest one that also passes the caster's
            // m_142582_ check is kept.
            if (d < bestD && p.m_142582_(e)) {
                bestD = d;
                best = (LivingEntity) e;
            }
        }
        return best;
    }

    /** Plays a one-shot animation on the player for themselves and everyone tracking them. */
    private static void playAnimation(ServerPlayer p, String animationKey) {
        if (p == null || animationKey == null) {
            return;
        }
        // The channel belongs to SpellWheelNetwork; until it exists the animation is skipped with
        // a warning.
        if (SpellWheelNetwork.CHANNEL == null) {
            LOGGER.warn("[VampireAbility] SpellWheelNetwork channel not registered yet - no animation sent");
            return;
        }
        // Sent to the player and everyone tracking them, identified by entity id.
        SpellWheelNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new SpellWheelNetwork.PlayAnimationPacket(p.m_19879_(), animationKey));
    }

    private static void sound(ServerLevel level, ServerPlayer p, SoundEvent ev, float vol, float pitch) {
        // Played at the player's block position with no excluded player, so the caster hears it
        // too.
        level.m_5594_(null, p.m_20183_(), ev, SoundSource.PLAYERS, vol, pitch);
    }

    private static void fail(ServerPlayer p, String why) {
        // Failure text in red; callers then return false so no cooldown is spent.
        p.m_5661_(Component.m_237113_("§c" + why), true);
    }

    // -------------------------------------------------------------------------
    // Presence sync (drives the wheel's visibility client-side)
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // Uses the player's own tick count, so each player syncs on their own schedule once a
        // second.
        if (sp.f_19797_ % 20 != 0) return; // once a second
        // Every fifth check, when the tick count is a multiple of 100, the flags are sent even if
        // unchanged, covering a lost or early packet.
        syncFlags(sp, sp.f_19797_ % 100 == 0); // forced resend every 5s
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login, respawn and dimension change force a send so the client overlay is right at once.
        if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
    }

    /** Drops the leaving player's cached flags and any windows keyed to them. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Only entries keyed by this player are removed: windows on them as a target, their own
        // cached flags, punch and leap. Cooldowns stay, and windows they hold over others expire
        // on their own.
        lastFlags.remove(id);
        superPunchExpiry.remove(id);
        leapGrace.remove(id);
        compulsions.remove(id);
        activeOrders.remove(id);
        calm.remove(id);
        sleeping.remove(id);
    }

    /** Sends the small server-side bit of state the custom power-wheel overlay reads. */
    private static void syncFlags(ServerPlayer p, boolean force) {
        // Before the channel is registered nothing is sent and lastFlags is not updated, so the
        // next check tries again.
        if (FLAGS == null) return;
        boolean vampire = VampirePassiveSystem.isVampire(p);
        boolean original = vampire && VampirePassiveSystem.isOriginalOrTribrid(p);

        // Packs the two flags into bits 1 and 2 only to compare with the last value sent; the
        // packet carries them as booleans.
        int bits = (vampire ? 1 : 0) | (original ? 2 : 0);
        Integer last = lastFlags.get(p.m_20148_());
        if (!force && last != null && last == bits) return; // no change
        FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new FlagPacket(vampire, original));
        lastFlags.put(p.m_20148_(), bits);
    }

    // -------------------------------------------------------------------------
    // Client-side visibility flags
    // -------------------------------------------------------------------------

    public static class ClientVampireFlag {
        /**
         * Volatile so values set by the enqueued packet task are seen by whichever thread later
         * reads them.
         */
        public static volatile boolean isVampire = false;
        public static volatile boolean isOriginal = false;
    }

    // -------------------------------------------------------------------------
    // /vability command
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        List<String> shortNames = new ArrayList<>();
        // Short names drop the fixed "vamp_" prefix and feed only the argument suggestions.
        for (String k : KEYS) shortNames.add(k.substring("vamp_".length()));

        event.getDispatcher().register(Commands.m_82127_("vability")
                .executes(ctx -> {
                    // m_81375_ is used for the sender player in both branches.
                    ServerPlayer p = ctx.getSource().m_81375_();
                    p.m_213846_(Component.m_237113_("§5§l✦ Vampire Abilities ✦"));
                    for (Ability a : Ability.values()) {
                        p.m_213846_(Component.m_237113_(
                                "§7/vability §f" + a.key.substring("vamp_".length())
                                        + " §8— §7" + a.description));
                    }
                    return 1;
                })
                .then(Commands.m_82129_("ability", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(shortNames, b))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String name = StringArgumentType.getString(ctx, "ability");
                            // Both "leap" and "vamp_leap" are accepted; unknown names report an
                            // error and return 0.
                            String key = name.startsWith("vamp_") ? name : "vamp_" + name;
                            if (!isAbilityKey(key)) {
                                p.m_213846_(Component.m_237113_("§cUnknown ability. Use §f/vability §cto list them."));
                                return 0;
                            }
                            // The command result is 1 only when the cast actually went through.
                            return castFromWheel(p, key) ? 1 : 0;
                        })));
    }

    // -------------------------------------------------------------------------
    // Network
    // -------------------------------------------------------------------------

    public static SimpleChannel FLAGS;
    /**
     * Both sides must report this exact version string or the channel refuses the connection.
     */
    private static final String NET_VERSION = "1";

    /** Creates the ability channel once and registers its packets. */
    static void registerNetwork() {
        // Safe to call more than once; a second call keeps the existing channel.
        if (FLAGS != null) return; // idempotent
        FLAGS = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vampire", "vampire_abilities"),
                () -> NET_VERSION,
                v -> NET_VERSION.equals(v),
                v -> NET_VERSION.equals(v));
        // Message ids 0 to 2 identify the packets on the wire, so both sides must register them
        // with the same ids and classes.
        FLAGS.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
        FLAGS.registerMessage(1, AbilityCastPacket.class, AbilityCastPacket::encode, AbilityCastPacket::decode, AbilityCastPacket::handle);
        FLAGS.registerMessage(2, RequestFlagsPacket.class, RequestFlagsPacket::encode, RequestFlagsPacket::decode, RequestFlagsPacket::handle);
    }

    /** Client -> server: cast an ability by its key. */
    public static class AbilityCastPacket {
        final String key;

        public AbilityCastPacket(String key) {
            this.key = key;
        }

        static void encode(AbilityCastPacket p, FriendlyByteBuf b) {
            // The key is written with a 64-character limit, and decode reads with the same limit.
            b.m_130072_(p.key, 64);
        }

        static AbilityCastPacket decode(FriendlyByteBuf b) {
            return new AbilityCastPacket(b.m_130136_(64));
        }

        static void handle(AbilityCastPacket p, Supplier<NetworkEvent.Context> ctx) {
            var c = ctx.get();
            ServerPlayer sender = c.getSender();
            // The cast runs on the server thread through enqueueWork; a null sender or unknown key
            // is ignored.
            c.enqueueWork(() -> {
                if (sender != null && isAbilityKey(p.key)) castFromWheel(sender, p.key);
            });
            c.setPacketHandled(true);
        }
    }

    /** Client -> server: re-send my flags now. */
    public static class RequestFlagsPacket {
        /**
         * Carries no data; its arrival alone is the request.
         */
        static void encode(RequestFlagsPacket p, FriendlyByteBuf b) {
        }

        static RequestFlagsPacket decode(FriendlyByteBuf b) {
            return new RequestFlagsPacket();
        }

        static void handle(RequestFlagsPacket p, Supplier<NetworkEvent.Context> ctx) {
            var c = ctx.get();
            ServerPlayer sender = c.getSender();
            c.enqueueWork(() -> {
                // Forces a send even if the flags are unchanged.
                if (sender != null) syncFlags(sender, true);
            });
            c.setPacketHandled(true);
        }
    }

    /** Server -> client: presence flags for the wheel overlay. */
    public static class FlagPacket {
        final boolean vampire;
        final boolean original;

        public FlagPacket(boolean vampire, boolean original) {
            this.vampire = vampire;
            this.original = original;
        }

        static void encode(FlagPacket p, FriendlyByteBuf b) {
            // Field order must match decode, which reads the two booleans in the same order.
            b.writeBoolean(p.vampire);
            b.writeBoolean(p.original);
        }

        static FlagPacket decode(FriendlyByteBuf b) {
            return new FlagPacket(b.readBoolean(), b.readBoolean());
        }

        static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
            // Runs as enqueued work and only writes the two client flags the overlay reads.
            ctx.get().enqueueWork(() -> {
                ClientVampireFlag.isVampire = p.vampire;
                ClientVampireFlag.isOriginal = p.original;
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Registered on the MOD event bus, unlike the outer class, because common setup is a mod
     * lifecycle event.
     */
    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class NetSetup {
        @SubscribeEvent
        public static void onCommonSetup(FMLCommonSetupEvent event) {
            // Channel creation is deferred through enqueueWork.
            event.enqueueWork(VampireAbilitySystem::registerNetwork);
        }
    }
}
