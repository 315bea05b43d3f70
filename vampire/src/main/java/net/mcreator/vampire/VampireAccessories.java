/*
 * Adds an eight-slot accessory inventory to every player through a Forge capability, saved to NBT
 * with the player and copied across clones. Server-side handlers drop the slots on death unless
 * keepInventory is on, keep the necklace max-health modifier in step each tick, and push the whole
 * slot set to the client on join, on respawn and after every slot click. The client draws a
 * toggleable panel beside the inventory screen and records the hovered slot while rendering. A
 * click sends only that slot index, and the server resolves take, place or swap against its own
 * cursor before replying with a sync. setup must have run before any packet can be sent, since
 * CHANNEL stays null until then.
 */
package net.mcreator.vampire;

import java.util.function.Supplier;

import net.mcreator.vampire.item.CharmOfBleedItem;
import net.mcreator.vampire.item.NecklaceOfVitalityItem;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE) public class VampireAccessories {
	/**
	 * Slot indices are also ItemStackHandler indices and positions in SLOT_LABELS, so they must
	 * stay contiguous from 0 to SLOT_COUNT - 1.
	 */
	public static final int SLOT_HAT = 0;
	public static final int SLOT_NECKLACE = 1;
	public static final int SLOT_RING_L = 2;
	public static final int SLOT_RING_R = 3;
	public static final int SLOT_BRACER_L = 4;
	public static final int SLOT_BRACER_R = 5;
	public static final int SLOT_BELT = 6;
	public static final int SLOT_CHARM = 7;
	/**
	 * SLOT_COUNT sizes the handler, bounds every slot loop and the server's range check on
	 * incoming indices; SLOT_LABELS must hold this many entries or rendering indexes past its end.
	 */
	public static final int SLOT_COUNT = 8;
	public static final String[] SLOT_LABELS = new String[]{"Hat", "Necklace", "Ring L", "Ring R", "Bracer L", "Bracer R", "Belt", "Charm"};

	/**
	 * Matched against a stack's registry key, so ring binding works without referring to the
	 * ring's item class.
	 */
	private static final ResourceLocation DAYLIGHT_RING_ID = new ResourceLocation("vampire", "daylight_ring");

	/** Returns true if the given stack is allowed in the given accessory slot.
	 *  Items that don't implement IAccessoryItem are allowed anywhere. */
	public static boolean isValidForSlot(ItemStack stack, int slot) {
		// Only an IAccessoryItem is restricted: one whose getAccessorySlot returns 1 passes for
		// slot 1 alone, while any other item passes for all eight slots.
		if (stack.m_41720_() instanceof IAccessoryItem acc) {
			return acc.getAccessorySlot() == slot;
		}
		return true;
	}

	/** Implemented by items that can only go in one accessory slot. */
	public interface IAccessoryItem {
		/**
		 * Compared with == against a slot index, so it should be one of the SLOT_ constants; any
		 * other number makes the item fit no slot.
		 */
		int getAccessorySlot();
	}

	// ─── Capability API ──────────────────────────────────────────────────────────

	public interface IAccessories {
		ItemStack getItem(int slot);
		void setItem(int slot, ItemStack stack);
		ItemStackHandler getHandler();
		CompoundTag serializeNBT();
		void deserializeNBT(CompoundTag nbt);
	}

	/**
	 * Filled in through the capability token once onRegisterCaps has registered the interface.
	 */
	public static final Capability<IAccessories> CAP =
			CapabilityManager.get(new CapabilityToken<>() {});

	/**
	 * Holds one player's accessory stacks; the provider below owns exactly one instance.
	 */
	private static class AccessoriesImpl implements IAccessories {
		private final ItemStackHandler handler = new ItemStackHandler(SLOT_COUNT) {
			// Caps each slot at one item; the slot-click handler also trims placed stacks to a
			// count of 1.
			@Override public int getSlotLimit(int slot) { return 1; }
		};

		@Override public ItemStack getItem(int slot) { return handler.getStackInSlot(slot); }
		@Override public void setItem(int slot, ItemStack stack) { handler.setStackInSlot(slot, stack); }
		@Override public ItemStackHandler getHandler() { return handler; }

		@Override public CompoundTag serializeNBT() {
			CompoundTag t = new CompoundTag();
			// Nests the handler's data under "Items" so deserializeNBT can test for the key first.
			t.m_128365_("Items", handler.serializeNBT());
			return t;
		}
		@Override public void deserializeNBT(CompoundTag nbt) {
			// A tag without "Items" leaves the current contents as they are instead of clearing
			// them, which also holds for client sync.
			if (nbt.m_128441_("Items")) handler.deserializeNBT(nbt.m_128469_("Items"));
		}
	}

	/**
	 * One provider per player entity; it hands out the same LazyOptional for every CAP request.
	 */
	private static class AccessoriesProvider implements ICapabilitySerializable<CompoundTag> {
		private final AccessoriesImpl impl = new AccessoriesImpl();
		private final LazyOptional<IAccessories> opt = LazyOptional.of(() -> impl);

		@NotNull @Override public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
			// orEmpty yields opt only when CAP is asked for; every other capability gets an empty
			// optional.
			return CAP.orEmpty(cap, opt);
		}
		@Override public CompoundTag serializeNBT() { return impl.serializeNBT(); }
		@Override public void deserializeNBT(CompoundTag nbt) { impl.deserializeNBT(nbt); }
	}

	// ─── Registration ────────────────────────────────────────────────────────────

	public static void setup() {
		// Both sides must report protocol "1", otherwise the channel is refused.
		CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "acc_sync"), () -> "1", given -> "1".equals(given), given -> "1".equals(given));
		// Ids 0 and 1 tie each packet class to its codec, and both sides must register them
		// identically.
		CHANNEL.registerMessage(0, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle);
		CHANNEL.registerMessage(1, SlotClickPacket.class, SlotClickPacket::encode, SlotClickPacket::decode, SlotClickPacket::handle);
	}

	/**
	 * Null until setup runs; syncToClient checks for this, while the client click path sends
	 * without checking.
	 */
	public static SimpleChannel CHANNEL;

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD) public static class ModBusEvents {
		@SubscribeEvent public static void onCommonSetup(final FMLCommonSetupEvent event) {
			// enqueueWork runs channel creation on the main thread after the parallel setup phase.
			event.enqueueWork(VampireAccessories::setup);
		}
	}

	// ─── Capability events ───────────────────────────────────────────────────────

	@SubscribeEvent public static void onRegisterCaps(RegisterCapabilitiesEvent event) {
		event.register(IAccessories.class);
	}

	@SubscribeEvent public static void onAttachCaps(AttachCapabilitiesEvent<Entity> event) {
		// Only players get the capability; for other entities CAP lookups are empty and getItem
		// falls back to its default.
		if (event.getObject() instanceof Player) {
			AccessoriesProvider p = new AccessoriesProvider();
			// No invalidation listener: reviveCaps does not revive a LazyOptional that a listener
			// invalidated, and onPlayerClone must read the removed original's slots.
			event.addCapability(new ResourceLocation("vampire", "accessories"), p);
		}
	}

	@SubscribeEvent public static void onPlayerClone(PlayerEvent.Clone event) {
		// The original entity has been removed, so its capabilities must be revived before they
		// can be read for the copy below.
		event.getOriginal().reviveCaps();
		event.getOriginal().getCapability(CAP).ifPresent(orig ->
			event.getEntity().getCapability(CAP).ifPresent(neo -> {
				// keepInv is true for any clone not caused by death, or when the keepInventory
				// rule is on; after a normal death the new player starts with no accessories,
				// since onDeath already dropped them.
				boolean keepInv = !event.isWasDeath() || event.getEntity().m_9236_().m_46469_().m_46207_(GameRules.f_46133_);
				// Copies each stack so the old and new entities never share an ItemStack instance.
				for (int i = 0; i < SLOT_COUNT; i++) if (keepInv) neo.setItem(i, orig.getItem(i).m_41777_());
			})
		);
		// Invalidates the original again once its slots have been copied.
		event.getOriginal().invalidateCaps();
	}

	@SubscribeEvent public static void onDeath(LivingDeathEvent event) {
		// Runs only on the server side, so client-side deaths are ignored.
		if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) return;
		// respect keepInventory
		if (player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) return;
		player.getCapability(CAP).ifPresent(acc -> {
			for (int i = 0; i < SLOT_COUNT; i++) {
				ItemStack s = acc.getItem(i);
				if (!s.m_41619_()) {
					// Clearing the slot right after dropping keeps the item from existing both in
					// the world and in the slot.
					player.m_36176_(s, true);
					acc.setItem(i, ItemStack.f_41583_);
				}
			}
		});
	}

	@SubscribeEvent public static void onJoinWorld(EntityJoinLevelEvent event) {
		// Join fires for every entity, so only server players are synced, giving the client panel
		// the saved contents.
		if (event.getEntity() instanceof ServerPlayer sp) syncToClient(sp);
	}

	@SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer sp) syncToClient(sp);
	}

	/** Manages necklace of vitality max-health bonus. */
	@SubscribeEvent public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Acts once per tick on the server, at the END phase.
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
		Player player = event.player;
		AttributeInstance maxHealth = player.m_21051_(Attributes.f_22276_);
		if (maxHealth == null) return;
		boolean wearing = getItem(player, SLOT_NECKLACE).m_41720_() instanceof NecklaceOfVitalityItem;
		// Presence of the modifier's UUID serves as the state, so the modifier is added only once
		// and removed only once.
		boolean hasMod = maxHealth.m_22111_(NecklaceOfVitalityItem.HEALTH_MODIFIER_UUID) != null;
		if (wearing && !hasMod) {
			// Flat addition of 20: a base maximum of 20 becomes 40 while the necklace is worn.
			maxHealth.m_22118_(new AttributeModifier(NecklaceOfVitalityItem.HEALTH_MODIFIER_UUID, "Necklace of Vitality", 20.0, AttributeModifier.Operation.ADDITION));
		} else if (!wearing && hasMod) {
			maxHealth.m_22120_(NecklaceOfVitalityItem.HEALTH_MODIFIER_UUID);
			// After removal, health above the new maximum is clamped down, e.g. 35 of 40 becomes
			// 20.
			if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
		}
	}

	// ─── Sync ────────────────────────────────────────────────────────────────────

	private static void syncToClient(ServerPlayer player) {
		// Before setup has run, sync is silently skipped.
		if (CHANNEL == null) return;
		// Sends the full serialized slot set each time, not just the changed slot.
		player.getCapability(CAP).ifPresent(acc ->
			CHANNEL.sendTo(new SyncPacket(acc.serializeNBT()),
				player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT));
	}

	/** Bind an unbound Daylight Ring to the given player when placed in a ring slot. */
	private static void tryBindDaylightRing(ItemStack stack, ServerPlayer player) {
		if (stack.m_41619_()) return;
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		if (!DAYLIGHT_RING_ID.equals(key)) return;
		CompoundTag tag = stack.m_41784_();
		// Binding happens once; a bound ring placed by another player keeps its first owner and
		// name.
		if (tag.m_128441_("OwnerUUID")) return; // already bound
		tag.m_128359_("OwnerUUID", player.m_20149_());
		tag.m_128359_("OwnerName", player.m_7755_().getString());
		String newName = player.m_7755_().getString() + "'s Daylight Ring";
		// Renames the stack to the owner's name plus "'s Daylight Ring" in gold, non-italic text.
		stack.m_41714_(Component.m_237113_(newName).m_6270_(Style.f_131099_.m_131140_(ChatFormatting.GOLD).m_131155_(false)));
		player.m_213846_(Component.m_237113_("The ring has bound itself to you.").m_130940_(ChatFormatting.DARK_PURPLE));
	}

	static class SyncPacket {
		final CompoundTag data;
		SyncPacket(CompoundTag d) { data = d; }
		static void encode(SyncPacket p, FriendlyByteBuf b) { b.m_130079_(p.data); }
		static SyncPacket decode(FriendlyByteBuf b) { return new SyncPacket(b.m_130260_()); }
		static void handle(SyncPacket p, Supplier<NetworkEvent.Context> ctx) {
			// Deserialization is deferred to the client main thread; the packet is marked handled
			// right away.
			ctx.get().enqueueWork(() -> ClientEvents.applySync(p.data));
			ctx.get().setPacketHandled(true);
		}
	}

	// ─── Helpers ─────────────────────────────────────────────────────────────────

	public static ItemStack getItem(Player player, int slot) {
		// Falls back to the empty stack when the player has no capability, so callers never need a
		// null check.
		return player.getCapability(CAP).map(acc -> acc.getItem(slot)).orElse(ItemStack.f_41583_);
	}

	public static boolean hasItem(Player player, int slot) {
		return !getItem(player, slot).m_41619_();
	}

	public static boolean hasBleedCharm(Player player) {
		return getItem(player, SLOT_CHARM).m_41720_() instanceof CharmOfBleedItem;
	}

	/**
	 * Both bonuses hinge on the charm slot alone: 500 extra max blood and 5 extra bite damage,
	 * otherwise zero.
	 */
	public static double getBonusMaxBlood(Player player) { return hasBleedCharm(player) ? 500.0 : 0.0; }
	public static float getBonusBiteDamage(Player player) { return hasBleedCharm(player) ? 5.0f : 0.0f; }

	// ─── Client → server: slot click ────────────────────────────────────────────
	//
	// Handles cursor-based slot interaction server-side so the item type can be
	// validated.

	static class SlotClickPacket {
		/**
		 * Only the slot index travels; the server reads the cursor from its own container, so the
		 * client cannot choose the item placed.
		 */
		final int slot;
		SlotClickPacket(int s) { slot = s; }
		static void encode(SlotClickPacket p, FriendlyByteBuf b) { b.writeInt(p.slot); }
		static SlotClickPacket decode(FriendlyByteBuf b) { return new SlotClickPacket(b.readInt()); }
		static void handle(SlotClickPacket p, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				// A missing sender or an index outside 0..SLOT_COUNT-1 is dropped without a sync.
				if (player == null || p.slot < 0 || p.slot >= SLOT_COUNT) return;
				player.getCapability(CAP).ifPresent(acc -> {
					// Both sides are copied so the branches below work on stacks independent of
					// the live slot and cursor.
					ItemStack current = acc.getItem(p.slot).m_41777_();
					ItemStack cursor  = player.f_36096_.m_142621_().m_41777_();
					// An item that fails isValidForSlot aborts before anything changes, and no
					// sync is sent in that case.
					if (!cursor.m_41619_() && !isValidForSlot(cursor, p.slot)) return; // type check
					// Branches: empty cursor over a filled slot takes the item; a filled cursor
					// over an empty slot places one; a single-item cursor over a filled slot
					// swaps; any other case, such as a cursor of 3 over a filled slot, changes
					// nothing but still syncs.
					if (cursor.m_41619_() && !current.m_41619_()) {
						// take slot item onto cursor
						player.f_36096_.m_142503_(current);
						acc.setItem(p.slot, ItemStack.f_41583_);
					} else if (!cursor.m_41619_() && current.m_41619_()) {
						// place cursor item into slot
						ItemStack place = cursor.m_41777_(); place.m_41764_(1);
						// Bind Daylight Ring to placing player
						if (p.slot == SLOT_RING_L || p.slot == SLOT_RING_R) tryBindDaylightRing(place, player);
						// Only one item moves: a cursor of 5 leaves 1 in the slot and 4 on the
						// cursor.
						acc.setItem(p.slot, place);
						// The shrunken copy is written back as the new cursor, since the live
						// cursor was never modified.
						cursor.m_41774_(1);
						player.f_36096_.m_142503_(cursor);
					} else if (!cursor.m_41619_() && cursor.m_41613_() == 1) {
						// swap (only a single item, so nothing on the cursor is lost)
						ItemStack place = cursor.m_41777_(); place.m_41764_(1);
						// Rings placed by swapping are bound too, so binding does not depend on
						// the slot being empty.
						if (p.slot == SLOT_RING_L || p.slot == SLOT_RING_R) tryBindDaylightRing(place, player);
						player.f_36096_.m_142503_(current);
						acc.setItem(p.slot, place);
					}
					// Syncs after every accepted click, including no-op ones, so the client view
					// is overwritten with the server's.
					syncToClient(player);
				});
			});
			ctx.get().setPacketHandled(true);
		}
	}

	// ─── Client rendering & interaction ─────────────────────────────────────────

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT) public static class ClientEvents {

		// UI state
		private static boolean panelOpen = false;
		/**
		 * Rewritten on every render frame; hoveredSlot is read by onScreenMouse, so a click
		 * targets the slot hovered in the last drawn frame.
		 */
		private static int panelX, panelY;
		private static int hoveredSlot = -1;

		// Layout constants
		private static final int PANEL_W  = 120;
		private static final int SLOT_SIZE = 18;
		private static final int PADDING   = 6;
		private static final int HEADER_H  = 14;
		private static final int BTN_W     = 12;
		private static final int BTN_H     = 32;

		// Colours (ARGB)
		private static final int COL_BG         = 0xE8100010;
		private static final int COL_BORDER     = 0xFF4A0020;
		private static final int COL_SLOT_EMPTY = 0xFF1A0008;
		private static final int COL_SLOT_FILLED= 0xFF3D0018;
		private static final int COL_SLOT_HOVER = 0xFF5A0028;
		private static final int COL_HEADER     = 0xCC200010;
		private static final int COL_BTN        = 0xEE300015;
		private static final int COL_BTN_HOVER  = 0xEE600030;
		private static final int COL_TEXT       = 0xFFFFDDEE;
		private static final int COL_TEXT_DIM   = 0xFF997788;

		private static void applySync(CompoundTag data) {
			Player pl = Minecraft.m_91087_().f_91074_;
			if (pl != null) pl.getCapability(CAP).ifPresent(acc -> acc.deserializeNBT(data));
		}

		@SubscribeEvent public static void onScreenRender(ScreenEvent.Render.Post event) {
			if (!(event.getScreen() instanceof InventoryScreen screen)) return;
			Minecraft mc = Minecraft.m_91087_();
			Player player = mc.f_91074_;
			if (player == null) return;

			GuiGraphics gfx = event.getGuiGraphics();

			// Player inventory position
			int sw = mc.m_91268_().m_85445_();
			int sh = mc.m_91268_().m_85446_();
			// Assumes the inventory GUI is 176 by 166 and centred on the scaled screen.
			int invLeft = (sw - 176) / 2;
			int invTop  = (sh - 166) / 2;

			// Toggle button sits just left of the inventory
			int btnX = invLeft - BTN_W - 2;
			// 166 / 2 - 32 / 2 = 67, so the button starts 67 below the inventory's top.
			int btnY = invTop + (166 / 2) - BTN_H / 2; // vertically centred

			// Panel sits to the left of the button
			int panH  = HEADER_H + PADDING * 2 + SLOT_COUNT * (SLOT_SIZE + 2);
			// panH = 14 + 12 + 8 * 20 = 186, taller than the 166 inventory, so panelY ends up 10
			// above invTop.
			panelX = btnX - PANEL_W - 2;
			panelY = invTop + (166 - panH) / 2;

			// Mouse position in GUI space
			int mx = (int) (mc.f_91067_.m_91589_() * (double) mc.m_91268_().m_85445_() / (double) mc.m_91268_().m_85443_());
			int my = (int) (mc.f_91067_.m_91594_() * (double) mc.m_91268_().m_85446_() / (double) mc.m_91268_().m_85444_());

			// ── Toggle button ──────────────────────────────────────────────────
			boolean btnHover = mx >= btnX && mx < btnX + BTN_W && my >= btnY && my < btnY + BTN_H;
			gfx.m_280509_(btnX, btnY, btnX + BTN_W, btnY + BTN_H,
					btnHover ? COL_BTN_HOVER : COL_BTN);
			gfx.m_280509_(btnX,            btnY,            btnX + BTN_W, btnY + 1,       COL_BORDER);
			gfx.m_280509_(btnX,            btnY + BTN_H-1, btnX + BTN_W, btnY + BTN_H,  COL_BORDER);
			gfx.m_280509_(btnX,            btnY,            btnX + 1,     btnY + BTN_H,   COL_BORDER);
			gfx.m_280509_(btnX + BTN_W-1, btnY,            btnX + BTN_W, btnY + BTN_H,   COL_BORDER);
			String arrow = panelOpen ? ">" : "<";
			gfx.m_280056_(mc.f_91062_, arrow, btnX + 2, btnY + BTN_H / 2 - 4, COL_TEXT, false);

			// When closed, only the button is drawn and hoveredSlot keeps its old value, which
			// onScreenMouse ignores while the panel is closed.
			if (!panelOpen) return;

			// ── Panel background ───────────────────────────────────────────────
			gfx.m_280509_(panelX, panelY, panelX + PANEL_W, panelY + panH, COL_BG);
			// Border
			gfx.m_280509_(panelX,              panelY,              panelX + PANEL_W,  panelY + 1,     COL_BORDER);
			gfx.m_280509_(panelX,              panelY + panH - 1,  panelX + PANEL_W,  panelY + panH, COL_BORDER);
			gfx.m_280509_(panelX,              panelY,              panelX + 1,         panelY + panH,  COL_BORDER);
			gfx.m_280509_(panelX + PANEL_W - 1, panelY,            panelX + PANEL_W,  panelY + panH,  COL_BORDER);

			// ── Header ────────────────────────────────────────────────────────
			gfx.m_280509_(panelX + 1, panelY + 1, panelX + PANEL_W - 1, panelY + HEADER_H, COL_HEADER);
			gfx.m_280056_(mc.f_91062_, "Accessories", panelX + PADDING, panelY + 3, COL_TEXT, false);

			// ── Slots ─────────────────────────────────────────────────────────
			hoveredSlot = -1;
			int slotX = panelX + PADDING;
			int slotY = panelY + HEADER_H + PADDING;

			player.getCapability(CAP).ifPresent(acc -> {
				for (int i = 0; i < SLOT_COUNT; i++) {
					int sx = slotX;
					// Rows are 20 apart (18 plus a 2 gap), so slot 3 sits at slotY + 60.
					int sy = slotY + i * (SLOT_SIZE + 2);

					boolean slotHover = mx >= sx && mx < sx + SLOT_SIZE && my >= sy && my < sy + SLOT_SIZE;
					if (slotHover) hoveredSlot = i;

					ItemStack stack = acc.getItem(i);

					// Slot background
					int slotBg = slotHover ? COL_SLOT_HOVER : (stack.m_41619_() ? COL_SLOT_EMPTY : COL_SLOT_FILLED);
					gfx.m_280509_(sx, sy, sx + SLOT_SIZE, sy + SLOT_SIZE, slotBg);
					gfx.m_280509_(sx,              sy,              sx + SLOT_SIZE,  sy + 1,           COL_BORDER);
					gfx.m_280509_(sx,              sy + SLOT_SIZE-1, sx + SLOT_SIZE, sy + SLOT_SIZE,   COL_BORDER);
					gfx.m_280509_(sx,              sy,              sx + 1,          sy + SLOT_SIZE,   COL_BORDER);
					gfx.m_280509_(sx + SLOT_SIZE-1, sy,            sx + SLOT_SIZE,  sy + SLOT_SIZE,   COL_BORDER);

					// Item icon
					if (!stack.m_41619_()) {
						gfx.m_280480_(stack, sx + 1, sy + 1);
						gfx.m_280370_(mc.f_91062_, stack, sx + 1, sy + 1);
					}

					// Slot label
					int labelX = sx + SLOT_SIZE + 4;
					int labelY = sy + (SLOT_SIZE / 2) - 4;
					gfx.m_280056_(mc.f_91062_, SLOT_LABELS[i], labelX, labelY,
							stack.m_41619_() ? COL_TEXT_DIM : COL_TEXT, false);
				}
			});

			// ── Tooltip for hovered item ───────────────────────────────────────
			if (hoveredSlot >= 0) {
				player.getCapability(CAP).ifPresent(acc -> {
					ItemStack s = acc.getItem(hoveredSlot);
					// Recomputes the hovered row's y with the same 20-pixel spacing used in the
					// slot loop.
					int sy = slotY + hoveredSlot * (SLOT_SIZE + 2);
					if (!s.m_41619_()) {
						gfx.m_280153_(mc.f_91062_, s, panelX + PANEL_W + 4, sy);
					} else {
						gfx.m_280056_(mc.f_91062_, "Empty: " + SLOT_LABELS[hoveredSlot],
								panelX + PANEL_W + 4, sy, COL_TEXT_DIM, false);
					}
				});
			}
		}

		@SubscribeEvent public static void onScreenMouse(ScreenEvent.MouseButtonPressed.Pre event) {
			if (!(event.getScreen() instanceof InventoryScreen)) return;
			Minecraft mc = Minecraft.m_91087_();
			int sw = mc.m_91268_().m_85445_();
			int sh = mc.m_91268_().m_85446_();
			// Layout must match onScreenRender exactly, or clicks land off the drawn button.
			int invLeft = (sw - 176) / 2;
			int invTop  = (sh - 166) / 2;
			int btnX = invLeft - BTN_W - 2;
			int btnY = invTop + (166 / 2) - BTN_H / 2;

			double mx = event.getMouseX();
			double my = event.getMouseY();

			// Toggle button
			if (mx >= btnX && mx < btnX + BTN_W && my >= btnY && my < btnY + BTN_H) {
				panelOpen = !panelOpen;
				// Cancelling stops the inventory screen from also acting on this click.
				event.setCanceled(true);
				return;
			}

			if (!panelOpen) return;

			// Slot click → send to server for validated swap
			if (hoveredSlot >= 0) {
				// Uses the slot hovered during the last render, not this event's coordinates, and
				// relies on CHANNEL having been created.
				CHANNEL.sendToServer(new SlotClickPacket(hoveredSlot));
				// Cancelled only when a slot was hit, so clicks elsewhere still reach the
				// inventory screen.
				event.setCanceled(true);
			}
		}
	}
}
