/*
 * Runs a shop and quest board that witches offer to players who hold either of two vampire
 * advancements, and keeps those witches from targeting such players. A sneaking right-click opens
 * the menu and holds the witch in place. The server then builds a WitchState snapshot from
 * per-witch stock and per-player quest NBT and sends it to the client. Client clicks come back as
 * "CMD:arg" action strings that are checked again on the server, applied to NBT and inventory, and
 * answered with a fresh snapshot. Kill events advance active quest objectives, and a server tick
 * loop keeps each open witch still and facing her player.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.client.WitchScreen;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber
public class WitchInteractionSystem {

	private static final String CHANNEL_ID = "vampire:witch_iv1";
	private static final String PROTOCOL = "1";
	/**
	 * Both acceptance predicates require the peer to report exactly PROTOCOL, so a client and
	 * server with different values refuse the channel.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(CHANNEL_ID), () -> PROTOCOL, v -> PROTOCOL.equals(v), v -> PROTOCOL.equals(v));

	static {
		// Discriminators 0 and 1 identify each message type on the wire, so both sides must
		// register the same classes under the same numbers.
		CHANNEL.registerMessage(0, WitchStatePacket.class, WitchStatePacket::encode, WitchStatePacket::decode, WitchStatePacket::handle);
		CHANNEL.registerMessage(1, WitchActionPacket.class, WitchActionPacket::encode, WitchActionPacket::decode, WitchActionPacket::handle);
	}

	/**
	 * 24000 ticks is one game day, so stock and the rotating quests change every nine days, which
	 * is 216000 ticks or 10800 real seconds at 20 ticks per second.
	 */
	private static final long SHOP_REFRESH_TICKS = 24000L * 9L;
	/**
	 * Out of 100: buildStock lists the dagger when rng.nextInt(100) returns 0 to 14, which is 15
	 * of the 100 values.
	 */
	private static final int DAGGER_CHANCE = 15;
	public static final int MAX_ACTIVE_QUESTS = 3;
	private static final int ROTATING_ON_BOARD = 3;

	/**
	 * Keys on the witch entity's persistent data. Their names differ from the player keys, which
	 * live under PLAYER_DATA_TAG.
	 */
	private static final String NBT_WITCH_NAME = "vamps2tvd_witch_name";
	private static final String NBT_SHOP_EPOCH = "vamps2tvd_shop_epoch";
	private static final String NBT_SHOP_SOLD = "vamps2tvd_shop_sold";

	private static final String PERSISTED_TAG = "PlayerPersisted";
	private static final String PLAYER_DATA_TAG = "vamps2tvd_witch";

	private static final String ID_WAND = "vampire:wand";
	private static final String ID_GRIMOIRE = "vampire:anscestral_grimoire";
	private static final String ID_TWIN_BLOOD = "vampire:twin_blood_bottle";
	private static final String ID_MOON_STONE = "vampire:moon_stone";
	private static final String ID_DAYLIGHT = "vampire:daylight_ring";
	private static final String ID_MOONLIGHT = "vampire:moonlight_ring";
	private static final String ID_DAGGER = "vampire:traveler_dagger";

	/**
	 * Quest states are stored as "st_<id>" in the player's quest data. A quest that has never been
	 * touched reads as 0, which is AVAILABLE.
	 */
	public static final int ST_AVAILABLE = 0;
	public static final int ST_ACTIVE = 1;

	/**
	 * Stored only for one-time quests after turn-in. sendState also reports it for an active quest
	 * whose objectives are all met.
	 */
	public static final int ST_READY = 2;

	/**
	 * Each entry is key, item id, stack size, emerald price and unlock key. A non-null unlock
	 * names the "un_<key>" counter that a quest turn-in must raise before the item can be bought.
	 */
	private static final List<ShopEntry> VAMP_POOL = List.of(new ShopEntry("wand", ID_WAND, 1, 14, null),

			new ShopEntry("twin_blood", ID_TWIN_BLOOD, 1, 10, null), new ShopEntry("moon_stone", ID_MOON_STONE, 1, 18, null),

			new ShopEntry("daylight", ID_DAYLIGHT, 1, 28, null), new ShopEntry("moonlight", ID_MOONLIGHT, 1, 28, null));

	private static final List<ShopEntry> WITCHY_POOL = List.of(new ShopEntry("spider_eye", "minecraft:spider_eye", 4, 2, null), new ShopEntry("ferm_eye", "minecraft:fermented_spider_eye", 2, 4, null), new ShopEntry("glowstone", "minecraft:glowstone_dust", 8, 6, null), new ShopEntry("redstone", "minecraft:redstone", 16, 5, null), new ShopEntry("nether_wart", "minecraft:nether_wart", 6, 5, null), new ShopEntry("blaze_powder", "minecraft:blaze_powder", 3, 8, null), new ShopEntry("glass_bottle", "minecraft:glass_bottle", 6, 3, null), new ShopEntry("ender_pearl", "minecraft:ender_pearl", 1, 9, null), new ShopEntry("xp_bottle", "minecraft:experience_bottle", 4, 8, null), new ShopEntry("ghast_tear", "minecraft:ghast_tear", 1, 12, null), new ShopEntry("phantom", "minecraft:phantom_membrane", 2, 7, null), new ShopEntry("rabbit_foot", "minecraft:rabbit_foot", 1, 6, null));

	/**
	 * Gated by the same key that grimoire_trial grants. Unlike other stock, its sold-out state is
	 * tracked per player, not per witch.
	 */
	private static final ShopEntry GRIMOIRE = new ShopEntry("ancestral_grimoire", ID_GRIMOIRE, 1, 32, "ancestral_grimoire");
	private static final ShopEntry DAGGER = new ShopEntry("traveler_dagger", ID_DAGGER, 1, 48, "traveler_dagger");

	private static final String[] ZOMBIES = {"minecraft:zombie", "minecraft:husk", "minecraft:zombie_villager", "minecraft:drowned"};
	private static final String[] SKELETONS = {"minecraft:skeleton", "minecraft:stray"};
	private static final String[] SPIDERS = {"minecraft:spider", "minecraft:cave_spider"};

	/**
	 * Eight quests have no unlockKey and rotate on the board, and two are trials tied to shop
	 * items. An objective's types list every entity id that counts, so one kill can advance
	 * several quests. For example, a drowned counts for night_watch and drowned_duty at once.
	 */
	public static final Quest[] QUESTS = {

			new Quest("grimoire_trial", "The Grimoire Trial", "Witches guard the ancestral grimoire jealously. Cull the night's creatures and the right to buy it is yours. This trial can only be completed ONCE.", new Objective[] {obj("Zombies", 20, ZOMBIES), obj("Creepers", 2, "minecraft:creeper"), obj("Spider", 1, SPIDERS)}, 0, "ancestral_grimoire", true),

			new Quest("traveler_trial", "The Traveler's Trial", "A rare blade for a rare road. Prove you can hunt what walks between worlds, then buy the dagger while it is in stock.", new Objective[] {obj("Endermen", 6, "minecraft:enderman"), obj("Skeletons", 15, SKELETONS)}, 0, "traveler_dagger", false),

			new Quest("pest_control", "Pest Control", "Spiders keep getting into the herb beds. Thin them out.", new Objective[] {obj("Spiders", 15, SPIDERS)}, 6, null, false), new Quest("bone_collector", "Bone Collector", "A witch always needs bones. Bring the skeletons to ruin.", new Objective[] {obj("Skeletons", 20, SKELETONS)}, 5, null, false), new Quest("night_watch", "Night Watch", "The dead are restless around the village. Put them down.", new Objective[] {obj("Zombies", 25, ZOMBIES)}, 6, null, false), new Quest("boom_sweep", "Boom Sweeper", "Something keeps blowing holes in the garden.", new Objective[] {obj("Creepers", 6, "minecraft:creeper")}, 5, null, false), new Quest("slime_season", "Slime Season", "Slime for the cauldron. Fresh, if you please.", new Objective[] {obj("Slimes", 8, "minecraft:slime")}, 6, null, false), new Quest("drowned_duty", "Drowned Duty", "The river runs thick with the drowned. Clear them out.", new Objective[] {obj("Drowned", 10, "minecraft:drowned")}, 6, null, false), new Quest("pillager_purge", "Pillager Purge", "Raiders have been eyeing the village. Discourage them.", new Objective[] {obj("Pillagers", 8, "minecraft:pillager")}, 8, null, false), new Quest("void_gazers", "Void Gazers", "Their eyes see things. Their pearls are worth more than their company.", new Objective[] {obj("Endermen", 5, "minecraft:enderman")}, 7, null, false)};

	private static final String[] W_FIRST = {"Morwenna", "Hazel", "Baba", "Agatha", "Ysolde", "Griselda", "Mabyn", "Hesper", "Nettle", "Ondine", "Sabra", "Thistle", "Elspeth", "Wilhelmina", "Circe", "Marrow", "Isolt", "Bryony", "Ravenna", "Tamsin", "Zerelda", "Odalys", "Maeve", "Belladonna"};
	private static final String[] W_EPITHET = {"the Hedge-Witch", "of the Bog", "the Cauldron-Keeper", "of the Hollow", "the Ashen", "Nightshade", "the Moss-Mother", "of the Crooked Tree", "the Herbwife", "Ravenmoor", "of the Old Well", "Blackthorn", "the Bottle-Seller", "of the Grey Mist"};

	// witch UUID -> UUID of the player whose screen holds her in place
	private static final Map<UUID, UUID> frozenWitches = new HashMap<>();

	/**
	 * A shop listing. Position in the built stock list is the slot index that the sold mask and
	 * BUY argument refer to.
	 */
	public record ShopEntry(String key, String itemId, int count, int price, String unlock) {
	}

	public record Objective(String label, int count, String[] types) {
	}

	public record Quest(String id, String title, String desc, Objective[] objectives, int rewardEmeralds, String unlockKey, boolean oneTime) {
	}

	public record ShopRow(String key, String itemId, int count, int price, boolean gated, boolean unlocked, boolean soldOut) {
	}

	public record ObjRow(String label, int progress, int count) {
	}

	public record QuestRow(String id, String title, String desc, int status, int reward, List<ObjRow> objs) {
	}

	/**
	 * Snapshot sent to the client. event carries the outcome tag of the last action, such as
	 * "OPEN", "POOR" or "BOUGHT".
	 */
	public record WitchState(String witchUuid, String witchName, int kin, int refreshSecs, String event, List<ShopRow> shop, List<QuestRow> quests) {
	}

	private static Objective obj(String label, int count, String... types) {
		return new Objective(label, count, types);
	}

	/**
	 * Linear search over QUESTS. Returns null for an unknown id, and every caller that takes a
	 * client-supplied id checks for that.
	 */
	private static Quest questById(String id) {
		for (Quest q : QUESTS)
			if (q.id().equals(id))
				return q;
		return null;
	}

	/**
	 * False when the advancement id is not registered, as well as when the player has not
	 * completed it.
	 */
	private static boolean hasAdv(ServerPlayer player, String id) {
		ServerAdvancementManager advManager = player.f_8924_.m_129889_();
		PlayerAdvancements playerAdv = player.m_8960_();
		Advancement adv = advManager.m_136041_(new ResourceLocation(id));
		return adv != null && playerAdv.m_135996_(adv).m_8193_();
	}

	public static boolean isWitchFriendly(ServerPlayer player) {
		return hasAdv(player, "vampire:siphoner") || hasAdv(player, "vampire:bloodline_knowledge");
	}

	/**
	 * Both advancements give 2, bloodline_knowledge alone gives 1, and siphoner alone or neither
	 * gives 0.
	 */
	private static int kinOf(ServerPlayer player) {
		boolean s = hasAdv(player, "vampire:siphoner");
		boolean k = hasAdv(player, "vampire:bloodline_knowledge");
		return (s && k) ? 2 : k ? 1 : 0;
	}

	/**
	 * Cancels a witch's choice of a friendly player as target. Players without either advancement
	 * are left to normal behaviour.
	 */
	@SubscribeEvent
	public static void onWitchTarget(LivingChangeTargetEvent event) {
		if (!(event.getEntity() instanceof Witch witch))
			return;
		if (!(event.getNewTarget() instanceof ServerPlayer player))
			return;
		if (!isWitchFriendly(player))
			return;

		// a witch still retaliates against a friendly player who hit her within the last 600 ticks
		if (witch.m_21188_() == player && (witch.f_19797_ - witch.m_21213_()) < 600)
			return;
		// Cancelling the event keeps the witch's previous target instead of switching to the
		// player.
		event.setCanceled(true);
	}

	/**
	 * The first call derives a name from the witch's UUID and caches it in her NBT, so every later
	 * call returns that stored string.
	 */
	public static String getWitchName(Witch witch) {
		CompoundTag data = witch.getPersistentData();
		if (data.m_128441_(NBT_WITCH_NAME))
			return data.m_128461_(NBT_WITCH_NAME);
		// Seeding from the XOR of the two UUID halves makes the name reproducible for the same
		// witch even before it is cached.
		long seed = witch.m_20148_().getLeastSignificantBits() ^ witch.m_20148_().getMostSignificantBits();
		Random r = new Random(seed);
		String name = W_FIRST[r.nextInt(W_FIRST.length)] + " " + W_EPITHET[r.nextInt(W_EPITHET.length)];
		data.m_128359_(NBT_WITCH_NAME, name);
		return name;
	}

	/**
	 * Creates the two nested compounds on first use, so every caller gets the player's stored tag
	 * and its writes persist without further puts.
	 */
	private static CompoundTag questData(ServerPlayer player) {
		CompoundTag root = player.getPersistentData();
		if (!root.m_128441_(PERSISTED_TAG))
			root.m_128365_(PERSISTED_TAG, new CompoundTag());
		CompoundTag pd = root.m_128469_(PERSISTED_TAG);
		if (!pd.m_128441_(PLAYER_DATA_TAG))
			pd.m_128365_(PLAYER_DATA_TAG, new CompoundTag());
		return pd.m_128469_(PLAYER_DATA_TAG);
	}

	private static int statusOf(CompoundTag data, Quest q) {
		return data.m_128451_("st_" + q.id());
	}

	private static int progressOf(CompoundTag data, Quest q, int i) {
		return data.m_128451_("pr_" + q.id() + "_" + i);
	}

	/**
	 * True only when every objective's progress is at or above its count.
	 */
	private static boolean complete(CompoundTag data, Quest q) {
		for (int i = 0; i < q.objectives().length; i++)
			if (progressOf(data, q, i) < q.objectives()[i].count())
				return false;
		return true;
	}

	/**
	 * Removes the progress keys rather than zeroing them. Later reads then see 0.
	 */
	private static void clearProgress(CompoundTag data, Quest q) {
		for (int i = 0; i < q.objectives().length; i++)
			data.m_128473_("pr_" + q.id() + "_" + i);
	}

	private static int activeCount(CompoundTag data) {
		int n = 0;
		for (Quest q : QUESTS)
			if (statusOf(data, q) == ST_ACTIVE)
				n++;
		return n;
	}

	/**
	 * Credits kills only when the damage source's entity is a server player. Only ACTIVE quests
	 * are touched.
	 */
	@SubscribeEvent
	public static void onKill(LivingDeathEvent event) {
		if (!(event.getSource().m_7639_() instanceof ServerPlayer player))
			return;
		ResourceLocation mobId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
		if (mobId == null)
			return;
		String occurred = mobId.toString();

		CompoundTag data = questData(player);
		for (Quest q : QUESTS) {
			if (statusOf(data, q) != ST_ACTIVE)
				continue;
			// Captured before incrementing, so the completion message and sound fire only on the
			// kill that finishes the last objective.
			boolean wasDone = complete(data, q);
			for (int i = 0; i < q.objectives().length; i++) {
				Objective o = q.objectives()[i];
				if (Arrays.asList(o.types()).contains(occurred)) {
					int cur = progressOf(data, q, i);
					// Progress is capped at the objective's count, so extra kills neither raise it
					// nor repeat the action-bar message.
					if (cur < o.count()) {
						int prog = cur + 1;
						data.m_128405_("pr_" + q.id() + "_" + i, prog);
						player.m_5661_(Component.m_237113_("§5" + q.title() + " §8— §f" + o.label() + " §e" + prog + "/" + o.count()), true);
					}
				}
			}
			if (!wasDone && complete(data, q)) {
				player.m_5661_(Component.m_237113_("§d✦ Quest complete: §f" + q.title() + " §d— return to a witch to turn it in."), false);
				player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 0.7F);
			}
		}
	}

	/**
	 * Lets a pool entry for an unregistered item drop out of the stock instead of breaking it. The
	 * registry's fallback item counts as absent too.
	 */
	private static boolean itemExists(String id) {
		Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
		return item != null && item != Items.f_41852_;
	}

	private static List<ShopEntry> existing(List<ShopEntry> pool) {
		List<ShopEntry> out = new ArrayList<>();
		for (ShopEntry e : pool)
			if (itemExists(e.itemId()))
				out.add(e);
		return out;
	}

	/**
	 * Shuffles a copy so the static pool is untouched. An n larger than the pool returns every
	 * entry.
	 */
	private static List<ShopEntry> pickN(List<ShopEntry> pool, int n, Random rng) {
		List<ShopEntry> copy = new ArrayList<>(pool);
		Collections.shuffle(copy, rng);
		return copy.subList(0, Math.min(n, copy.size()));
	}

	// deterministic per witch and refresh period, so stock stays stable until the next refresh
	private static long epochSeed(Witch witch, long epoch) {
		// The epoch term changes the seed each refresh period while the UUID terms keep witches
		// apart. The same witch and epoch always give the same shuffles.
		return (witch.m_20148_().getMostSignificantBits() ^ (witch.m_20148_().getLeastSignificantBits() * 31L) ^ (epoch * 0x9E3779B97F4A7C15L));
	}

	/**
	 * Slot order is fixed: grimoire first, then up to three vampire items, up to three witchy
	 * items, and the dagger last. When every item exists and the dagger rolls in, the slots are 0
	 * for the grimoire, 1–3, 4–6 and 7 for the dagger. The rng calls run in a fixed order so
	 * rebuilding within an epoch reproduces the same indexes.
	 */
	private static List<ShopEntry> buildStock(Witch witch, long gameTime) {
		long epoch = gameTime / SHOP_REFRESH_TICKS;
		Random rng = new Random(epochSeed(witch, epoch));
		List<ShopEntry> out = new ArrayList<>();
		if (itemExists(GRIMOIRE.itemId()))
			out.add(GRIMOIRE);
		out.addAll(pickN(existing(VAMP_POOL), 3, rng));
		out.addAll(pickN(existing(WITCHY_POOL), 3, rng));
		if (rng.nextInt(100) < DAGGER_CHANCE && itemExists(DAGGER.itemId()))
			out.add(DAGGER);
		return out;
	}

	// one bit per stock slot; reset whenever the refresh period changes
	private static int getSoldMask(Witch witch, long epoch) {
		CompoundTag data = witch.getPersistentData();
		if (!data.m_128441_(NBT_SHOP_EPOCH) || data.m_128454_(NBT_SHOP_EPOCH) != epoch) {
			data.m_128356_(NBT_SHOP_EPOCH, epoch);
			data.m_128405_(NBT_SHOP_SOLD, 0);
		}
		return data.m_128451_(NBT_SHOP_SOLD);
	}

	/**
	 * Board order is trial quests first, then three rotating quests, then any quest the player has
	 * active. The LinkedHashSet drops duplicates while keeping that order, and it keeps quests
	 * that were accepted from another witch visible.
	 */
	private static List<Quest> buildBoard(Witch witch, ServerPlayer player, List<ShopEntry> stock, long now) {
		CompoundTag data = questData(player);
		long epoch = now / SHOP_REFRESH_TICKS;
		LinkedHashSet<String> ids = new LinkedHashSet<>();

		boolean grimoireListed = stock.stream().anyMatch(e -> e.key().equals("ancestral_grimoire"));
		// Hidden once the one-time trial has been turned in and stored as READY.
		if (grimoireListed && statusOf(data, questById("grimoire_trial")) != ST_READY)
			ids.add("grimoire_trial");
		if (stock.stream().anyMatch(e -> e.key().equals("traveler_dagger")))
			ids.add("traveler_trial");

		List<Quest> rotating = new ArrayList<>();
		for (Quest q : QUESTS)
			if (q.unlockKey() == null)
				rotating.add(q);
		// XORing in a constant gives the quest shuffle a different sequence from the one
		// buildStock draws with the same epoch seed.
		Collections.shuffle(rotating, new Random(epochSeed(witch, epoch) ^ 0xC0FFEEL));
		for (int i = 0; i < Math.min(ROTATING_ON_BOARD, rotating.size()); i++)
			ids.add(rotating.get(i).id());

		for (Quest q : QUESTS)
			if (statusOf(data, q) == ST_ACTIVE)
				ids.add(q.id());
		List<Quest> out = new ArrayList<>();
		for (String id : ids) {
			Quest q = questById(id);
			if (q != null)
				out.add(q);
		}
		return out;
	}

	/**
	 * Rebuilds stock, sold flags and board from the current game time on every call, so the client
	 * always shows server truth for this moment.
	 */
	private static void sendState(ServerPlayer player, Witch witch, String event) {
		long now = player.m_284548_().m_46467_();
		long epoch = now / SHOP_REFRESH_TICKS;
		List<ShopEntry> stock = buildStock(witch, now);
		int sold = getSoldMask(witch, epoch);
		CompoundTag data = questData(player);

		List<ShopRow> shop = new ArrayList<>();
		for (int i = 0; i < stock.size(); i++) {
			ShopEntry e = stock.get(i);
			boolean gated = e.unlock() != null;
			boolean unlocked = !gated || data.m_128451_("un_" + e.unlock()) > 0;
			// For the grimoire, sold out means this player has bought it. For every other slot it
			// means bit i of the witch's mask is set.
			boolean soldOut = e.key().equals("ancestral_grimoire") ? data.m_128471_("bought_ancestral_grimoire") : (sold & (1 << i)) != 0;
			shop.add(new ShopRow(e.key(), e.itemId(), e.count(), e.price(), gated, unlocked, soldOut));
		}

		List<QuestRow> quests = new ArrayList<>();
		for (Quest q : buildBoard(witch, player, stock, now)) {
			int st;
			if (statusOf(data, q) == ST_ACTIVE)
				st = complete(data, q) ? ST_READY : ST_ACTIVE;
			else
				st = ST_AVAILABLE;
			List<ObjRow> objs = new ArrayList<>();
			for (int i = 0; i < q.objectives().length; i++) {
				Objective o = q.objectives()[i];
				// Clamped for display in case stored progress exceeds the count.
				objs.add(new ObjRow(o.label(), Math.min(progressOf(data, q, i), o.count()), o.count()));
			}
			quests.add(new QuestRow(q.id(), q.title(), q.desc(), st, q.rewardEmeralds(), objs));
		}

		// Ticks until the next epoch boundary, divided by 20. At now = 433000, epoch is 2 and the
		// boundary is 648000, so 215000 ticks gives 10750 seconds.
		int secs = (int) (((epoch + 1) * SHOP_REFRESH_TICKS - now) / 20L);
		WitchState state = new WitchState(witch.m_20148_().toString(), getWitchName(witch), kinOf(player), secs, event, shop, quests);
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WitchStatePacket(state));
	}

	/**
	 * The event fires once per hand, so filtering to the main hand opens the menu once. The menu
	 * opens only while the player is sneaking.
	 */
	@SubscribeEvent
	public static void onInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getHand() != InteractionHand.MAIN_HAND)
			return;
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		if (!(event.getTarget() instanceof Witch witch))
			return;
		if (!player.m_6144_())
			return;
		if (!isWitchFriendly(player)) {
			player.m_5661_(Component.m_237113_("§8The witch eyes you coldly and says nothing."), true);
			return;
		}

		// Cancelling stops the normal entity interaction. The witch's target is cleared before she
		// is frozen.
		event.setCanceled(true);
		witch.m_6710_(null);
		freeze(witch, player);
		player.m_9236_().m_5594_(null, witch.m_20183_(), SoundEvents.f_12548_, SoundSource.NEUTRAL, 0.8F, 1.0F);
		sendState(player, witch, "OPEN");
	}

	/**
	 * Only one player can hold a witch. A second player opening her menu replaces the first in the
	 * map.
	 */
	private static void freeze(Witch witch, ServerPlayer player) {
		frozenWitches.put(witch.m_20148_(), player.m_20148_());
		witch.m_21573_().m_26573_();
		face(witch, player);
	}

	/**
	 * Turns the witch toward the player on the horizontal plane. With the player at dx=0, dz=1 the
	 * yaw is 0, and at dx=1, dz=0 it is -90.
	 */
	private static void face(Witch witch, ServerPlayer player) {
		double dx = player.m_20185_() - witch.m_20185_();
		double dz = player.m_20189_() - witch.m_20189_();
		float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		witch.m_146922_(yaw);
		witch.m_5616_(yaw);
		witch.f_19859_ = yaw;
	}

	/**
	 * The tick event fires in two phases, so acting only at START runs the loop once per tick.
	 * Navigation and target are reset every tick because the witch's own AI would otherwise move
	 * her.
	 */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.START || frozenWitches.isEmpty())
			return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			return;
		// Iterates a copy so entries can be removed from the map inside the loop.
		for (Map.Entry<UUID, UUID> e : new HashMap<>(frozenWitches).entrySet()) {
			ServerPlayer player = server.m_6846_().m_11259_(e.getValue());
			Witch witch = null;
			// Searches every loaded level because the map stores only UUIDs.
			for (ServerLevel lvl : server.m_129785_()) {
				Entity en = lvl.m_8791_(e.getKey());
				if (en instanceof Witch w) {
					witch = w;
					break;
				}
			}
			// release the witch once the player is gone or more than 20 blocks away
			if (player == null || witch == null || player.m_20280_(witch) > 400.0) {
				frozenWitches.remove(e.getKey());
				continue;
			}
			witch.m_21573_().m_26573_();
			witch.m_6710_(null);
			face(witch, player);
		}
	}

	/**
	 * Only witches within 16 blocks of the player are found, so actions sent from farther away do
	 * nothing.
	 */
	private static Optional<Witch> findWitch(ServerPlayer player, String uuidStr) {
		return player.m_284548_().m_142425_(EntityType.f_20495_, player.m_20191_().m_82400_(16.0), w -> w.m_20148_().toString().equals(uuidStr)).stream().findFirst();
	}

	/**
	 * Entry point for every client action. Friendliness is checked again here because the packet
	 * comes from the client.
	 */
	public static void handleAction(ServerPlayer player, String action, String witchUuid) {
		if (!isWitchFriendly(player))
			return;
		if (action.equals("CLOSE")) {
			try {
				// A malformed UUID is ignored, and CLOSE never needs the witch to be nearby.
				frozenWitches.remove(UUID.fromString(witchUuid));
			} catch (IllegalArgumentException ignored) {
			}
			return;
		}
		Optional<Witch> opt = findWitch(player, witchUuid);
		if (opt.isEmpty())
			return;
		Witch witch = opt.get();
		witch.m_6710_(null);
		int colon = action.indexOf(':');
		// "BUY:3" splits into cmd "BUY" and arg "3". With no colon, or with one at position 0, the
		// whole string is the command and arg is empty.
		String cmd = colon > 0 ? action.substring(0, colon) : action;
		String arg = colon > 0 ? action.substring(colon + 1) : "";

		// An unknown command falls through with no effect beyond the target reset above.
		switch (cmd) {
			case "BUY" -> doBuy(player, witch, arg);
			case "ACCEPT" -> doAccept(player, witch, arg);
			case "TURNIN" -> doTurnIn(player, witch, arg);
			case "ABANDON" -> doAbandon(player, witch, arg);
		}
	}

	/**
	 * arg is a slot index into buildStock for the current time. Checks run in a fixed order:
	 * range, sold out, locked, funds, then the registry. Each failure resends state with its own
	 * event tag and changes nothing.
	 */
	private static void doBuy(ServerPlayer player, Witch witch, String arg) {
		int idx;
		try {
			idx = Integer.parseInt(arg);
		} catch (NumberFormatException e) {
			return;
		}
		long now = player.m_284548_().m_46467_();
		long epoch = now / SHOP_REFRESH_TICKS;
		List<ShopEntry> stock = buildStock(witch, now);
		if (idx < 0 || idx >= stock.size()) {
			sendState(player, witch, "REJECT");
			return;
		}
		ShopEntry e = stock.get(idx);
		CompoundTag data = questData(player);
		boolean isGrimoire = e.key().equals("ancestral_grimoire");
		int soldMask = getSoldMask(witch, epoch);
		boolean soldOut = isGrimoire ? data.m_128471_("bought_ancestral_grimoire") : (soldMask & (1 << idx)) != 0;
		if (soldOut) {
			sendState(player, witch, "SOLD");
			return;
		}
		if (e.unlock() != null && data.m_128451_("un_" + e.unlock()) <= 0) {
			sendState(player, witch, "LOCKED");
			return;
		}
		// countEmeralds must pass first because removeEmeralds does not check that it found
		// enough.
		if (countEmeralds(player) < e.price()) {
			sendState(player, witch, "POOR");
			return;
		}
		Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(e.itemId()));
		if (item == null || item == Items.f_41852_) {
			sendState(player, witch, "REJECT");
			return;
		}
		removeEmeralds(player, e.price());
		giveOrDrop(player, new ItemStack(item, e.count()));
		if (e.unlock() != null)
			data.m_128405_("un_" + e.unlock(), data.m_128451_("un_" + e.unlock()) - 1);
		if (isGrimoire)
			data.m_128379_("bought_ancestral_grimoire", true);
		else
			witch.getPersistentData().m_128405_(NBT_SHOP_SOLD, soldMask | (1 << idx));
		player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12549_, SoundSource.NEUTRAL, 0.8F, 1.0F);
		player.m_5661_(Component.m_237113_("§dYou bought §f" + new ItemStack(item, e.count()).m_41786_().getString() + " §dfor §a" + e.price() + " emeralds§d."), false);
		sendState(player, witch, "BOUGHT");
	}

	/**
	 * A quest can be accepted only if it is on this witch's current board, is AVAILABLE, fits
	 * under the active cap and, for a trial, has no unspent unlock.
	 */
	private static void doAccept(ServerPlayer player, Witch witch, String id) {
		Quest q = questById(id);
		if (q == null)
			return;
		long now = player.m_284548_().m_46467_();
		List<Quest> board = buildBoard(witch, player, buildStock(witch, now), now);
		if (board.stream().noneMatch(b -> b.id().equals(id))) {
			sendState(player, witch, "REJECT");
			return;
		}
		CompoundTag data = questData(player);
		// Any status other than AVAILABLE is rejected, including a one-time quest stored as READY
		// after turn-in.
		if (statusOf(data, q) != ST_AVAILABLE) {
			sendState(player, witch, "REJECT");
			return;
		}
		if (activeCount(data) >= MAX_ACTIVE_QUESTS) {
			player.m_5661_(Component.m_237113_("§cYou already carry 3 quests."), true);
			sendState(player, witch, "FULL");
			return;
		}

		if (q.unlockKey() != null && data.m_128451_("un_" + q.unlockKey()) > 0) {
			player.m_5661_(Component.m_237113_("§eYou've already earned this — go and buy it."), true);
			sendState(player, witch, "ALREADY");
			return;
		}
		// Clears leftover progress so an earlier run of the quest cannot count toward this one.
		clearProgress(data, q);
		data.m_128405_("st_" + q.id(), ST_ACTIVE);
		player.m_5661_(Component.m_237113_("§5Quest accepted: §f" + q.title()), false);
		sendState(player, witch, "ACCEPTED");
	}

	/**
	 * Can be done at any witch, not just the one that offered the quest, as long as it is active
	 * and every objective is met.
	 */
	private static void doTurnIn(ServerPlayer player, Witch witch, String id) {
		Quest q = questById(id);
		if (q == null)
			return;
		CompoundTag data = questData(player);
		if (statusOf(data, q) != ST_ACTIVE || !complete(data, q)) {
			sendState(player, witch, "REJECT");
			return;
		}
		if (q.rewardEmeralds() > 0)
			giveOrDrop(player, new ItemStack(Items.f_42616_, q.rewardEmeralds()));
		if (q.unlockKey() != null)
			data.m_128405_("un_" + q.unlockKey(), data.m_128451_("un_" + q.unlockKey()) + 1);
		clearProgress(data, q);
		// one-time quests stay at status 2 so they never return to the board
		data.m_128405_("st_" + q.id(), q.oneTime() ? ST_READY : ST_AVAILABLE);
		player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7F, 1.2F);
		StringBuilder msg = new StringBuilder("§d✦ Quest turned in: §f" + q.title());
		if (q.rewardEmeralds() > 0)
			msg.append(" §a+").append(q.rewardEmeralds()).append(" emeralds");
		if (q.unlockKey() != null)
			msg.append(" §6— purchase unlocked!");
		player.m_5661_(Component.m_237113_(msg.toString()), false);
		sendState(player, witch, "TURNED");
	}

	/**
	 * Abandoning an inactive quest returns silently without resending state.
	 */
	private static void doAbandon(ServerPlayer player, Witch witch, String id) {
		Quest q = questById(id);
		if (q == null)
			return;
		CompoundTag data = questData(player);
		if (statusOf(data, q) != ST_ACTIVE)
			return;
		clearProgress(data, q);
		data.m_128405_("st_" + q.id(), ST_AVAILABLE);
		player.m_5661_(Component.m_237113_("§8You abandoned: " + q.title()), true);
		sendState(player, witch, "ABANDONED");
	}

	/**
	 * Counts emeralds across the inventory's main item list only.
	 */
	private static int countEmeralds(ServerPlayer player) {
		int n = 0;
		for (ItemStack s : player.m_150109_().f_35974_)
			if (s.m_150930_(Items.f_42616_))
				n += s.m_41613_();
		return n;
	}

	/**
	 * Takes from stacks in slot order. With stacks of 5 and 64 and a price of 14, it takes 5 and
	 * then 9.
	 */
	private static void removeEmeralds(ServerPlayer player, int amount) {
		int remaining = amount;
		var inv = player.m_150109_().f_35974_;
		for (int i = 0; i < inv.size() && remaining > 0; i++) {
			ItemStack s = inv.get(i);
			if (!s.m_150930_(Items.f_42616_))
				continue;
			int take = Math.min(remaining, s.m_41613_());
			s.m_41774_(take);
			remaining -= take;
		}
	}

	/**
	 * Drops whatever the inventory could not take, so quest rewards and purchases are not lost
	 * when the inventory is full.
	 */
	private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
		if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_())
			player.m_36176_(stack, false);
	}

	public static class WitchStatePacket {
		public final WitchState s;

		public WitchStatePacket(WitchState state) {
			this.s = state;
		}

		/**
		 * Field order here defines the wire format. decode must read the same fields in the same
		 * order, with each list size written before its rows.
		 */
		public static void encode(WitchStatePacket m, FriendlyByteBuf buf) {
			WitchState s = m.s;
			buf.m_130070_(s.witchUuid());
			buf.m_130070_(s.witchName());
			buf.writeInt(s.kin());
			buf.writeInt(s.refreshSecs());
			buf.m_130070_(s.event());
			buf.writeInt(s.shop().size());
			for (ShopRow r : s.shop()) {
				buf.m_130070_(r.key());
				buf.m_130070_(r.itemId());
				buf.writeInt(r.count());
				buf.writeInt(r.price());
				buf.writeBoolean(r.gated());
				buf.writeBoolean(r.unlocked());
				buf.writeBoolean(r.soldOut());
			}
			buf.writeInt(s.quests().size());
			for (QuestRow q : s.quests()) {
				buf.m_130070_(q.id());
				buf.m_130070_(q.title());
				buf.m_130070_(q.desc());
				buf.writeInt(q.status());
				buf.writeInt(q.reward());
				buf.writeInt(q.objs().size());
				for (ObjRow o : q.objs()) {
					buf.m_130070_(o.label());
					buf.writeInt(o.progress());
					buf.writeInt(o.count());
				}
			}
		}

		public static WitchStatePacket decode(FriendlyByteBuf buf) {
			String uuid = buf.m_130277_();
			String name = buf.m_130277_();
			int kin = buf.readInt();
			int secs = buf.readInt();
			String event = buf.m_130277_();
			int n = buf.readInt();
			List<ShopRow> shop = new ArrayList<>();
			for (int i = 0; i < n; i++)
				shop.add(new ShopRow(buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));
			int q = buf.readInt();
			List<QuestRow> quests = new ArrayList<>();
			for (int i = 0; i < q; i++) {
				String qid = buf.m_130277_();
				String qt = buf.m_130277_();
				String qd = buf.m_130277_();
				int st = buf.readInt();
				int rew = buf.readInt();
				int oc = buf.readInt();
				List<ObjRow> objs = new ArrayList<>();
				for (int j = 0; j < oc; j++)
					objs.add(new ObjRow(buf.m_130277_(), buf.readInt(), buf.readInt()));
				quests.add(new QuestRow(qid, qt, qd, st, rew, objs));
			}
			return new WitchStatePacket(new WitchState(uuid, name, kin, secs, event, shop, quests));
		}

		public static void handle(WitchStatePacket m, Supplier<NetworkEvent.Context> ctx) {
			// The work is queued onto the main thread. DistExecutor runs the screen update only on
			// the client, so the server never calls WitchScreen.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WitchScreen.receive(m.s)));
			ctx.get().setPacketHandled(true);
		}
	}

	public static class WitchActionPacket {
		public final String action;
		public final String witchUuid;

		public WitchActionPacket(String action, String witchUuid) {
			this.action = action;
			this.witchUuid = witchUuid;
		}

		public static void encode(WitchActionPacket m, FriendlyByteBuf buf) {
			buf.m_130070_(m.action);
			buf.m_130070_(m.witchUuid);
		}

		public static WitchActionPacket decode(FriendlyByteBuf buf) {
			return new WitchActionPacket(buf.m_130277_(), buf.m_130277_());
		}

		/**
		 * A null sender means the packet did not come from a server-side player connection, so the
		 * action is dropped.
		 */
		public static void handle(WitchActionPacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player != null)
					handleAction(player, m.action, m.witchUuid);
			});
			ctx.get().setPacketHandled(true);
		}
	}

}
