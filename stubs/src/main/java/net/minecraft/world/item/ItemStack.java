// Stand-in for Minecraft 1.20.1's ItemStack: only the members this mod calls, plain behaviour (item, count, tag, damage, hover name).
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
	public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

	private final Item item;
	private int count;
	private CompoundTag tag;

	public ItemStack(ItemLike item) { this(item, 1); }

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.m_5456_();
		this.count = count;
	}

	/**
	 * The capability tag is ignored here, whereas Forge's constructor uses it to restore the
	 * stack's capabilities.
	 */
	public ItemStack(ItemLike item, int count, CompoundTag capNbt) { this(item, count); }

	// ---- item and count ----
	public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
	public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
	public boolean m_150930_(Item other) { return m_41720_() == other; }
	public boolean m_204117_(TagKey<Item> tag) { return m_41720_().m_204114_().m_203656_(tag); }
	public int m_41613_() { return m_41619_() ? 0 : count; }
	public void m_41764_(int count) { this.count = count; }
	public void m_41769_(int n) { m_41764_(count + n); }
	public void m_41774_(int n) { m_41769_(-n); }
	public int m_41741_() { return m_41720_().getMaxStackSize(this); }
	public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }

	public ItemStack m_41777_() {
		if (m_41619_()) return f_41583_;
		ItemStack s = new ItemStack(item, count);
		if (tag != null) s.tag = tag.m_6426_();
		return s;
	}

	public ItemStack m_255036_(int count) {
		ItemStack s = m_41777_();
		if (!s.m_41619_()) s.m_41764_(count);
		return s;
	}

	public ItemStack m_41620_(int n) {
		int k = Math.min(n, count);
		ItemStack s = m_255036_(k);
		m_41774_(k);
		return s;
	}

	public static boolean m_150942_(ItemStack a, ItemStack b) {
		return a.m_41720_() == b.m_41720_() && (a.tag == null ? b.tag == null : a.tag.equals(b.tag));
	}

	public static boolean m_41728_(ItemStack a, ItemStack b) {
		if (a.m_41619_() && b.m_41619_()) return true;
		return !a.m_41619_() && !b.m_41619_() && a.count == b.count && m_150942_(a, b);
	}

	// ---- tag ----
	public boolean m_41782_() { return !m_41619_() && tag != null && !tag.getAllKeys().isEmpty(); }
	public CompoundTag m_41783_() { return tag; }
	public void m_41751_(CompoundTag tag) { this.tag = tag; }

	public CompoundTag m_41784_() {
		if (tag == null) tag = new CompoundTag();
		return tag;
	}

	public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }

	public CompoundTag m_41698_(String key) {
		if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
		CompoundTag c = new CompoundTag();
		m_41784_().m_128365_(key, c);
		return c;
	}

	public void m_41749_(String key) {
		if (tag != null) tag.m_128473_(key);
	}

	public boolean m_41793_() { return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty(); }

	// ---- damage ----
	public boolean m_41763_() { return !m_41619_() && m_41720_().m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
	public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
	public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
	public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
	public int m_41776_() { return m_41720_().m_41462_(); }

	public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
		// Unlike vanilla, this stub damages the stack on either side and for creative players too,
		// and it makes no Unbreaking roll.
		if (!m_41763_()) return;
		int d = m_41773_() + amount;
		m_41721_(d);
		if (d >= m_41776_()) {
			onBroken.accept(entity);
			m_41774_(1);
			m_41721_(0);
		}
	}

	// ---- names ----
	public Component m_41786_() {
		CompoundTag display = m_41737_("display");
		if (display != null && display.m_128425_("Name", 8)) {
			try {
				// Only the text field of the stored JSON is read here, whereas vanilla reads the
				// whole chat component. Vanilla also removes a Name tag that fails to parse, which
				// this stub leaves in place.
				JsonObject o = JsonParser.parseString(display.m_128461_("Name")).getAsJsonObject();
				if (o.has("text")) return Component.m_237113_(o.get("text").getAsString());
			} catch (RuntimeException e) {
				// an unreadable name falls back to the item's own
			}
		}
		return m_41720_().m_7626_(this);
	}

	public ItemStack m_41714_(Component name) {
		if (name == null) {
			CompoundTag display = m_41737_("display");
			if (display != null) display.m_128473_("Name");
		} else {
			JsonObject o = new JsonObject();
			// The name is flattened to plain text, losing its style, whereas vanilla stores the
			// full serialized component.
			o.addProperty("text", name.getString());
			m_41698_("display").m_128359_("Name", o.toString());
		}
		return this;
	}

	public boolean m_41788_() {
		CompoundTag display = m_41737_("display");
		return display != null && display.m_128425_("Name", 8);
	}

	public String m_41778_() { return m_41720_().m_5671_(this); }
	public Rarity m_41791_() { return m_41720_().m_41460_(this); }
	public boolean m_41790_() { return m_41720_().m_5812_(this); }

	// ---- use ----
	public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
	public InteractionResult m_41661_(UseOnContext context) { return m_41720_().m_6225_(context); }
	public ItemStack m_41671_(Level level, LivingEntity entity) { return m_41720_().m_5922_(this, level, entity); }
	public int m_41779_() { return m_41720_().m_8105_(this); }
	public UseAnim m_41780_() { return m_41720_().m_6164_(this); }
	public void m_41674_(Level level, LivingEntity entity, int timeLeft) { m_41720_().m_5551_(this, level, entity, timeLeft); }
	public void m_41666_(Level level, Entity entity, int slot, boolean selected) { m_41720_().m_6883_(this, level, entity, slot, selected); }
	public void m_41640_(LivingEntity target, Player attacker) { m_41720_().m_7579_(this, target, attacker); }

	// ---- NBT ----
	public CompoundTag m_41739_(CompoundTag out) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
		if (id == null) id = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(m_41720_());
		out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
		out.m_128344_("Count", (byte) count);
		if (tag != null) out.m_128365_("tag", tag.m_6426_());
		return out;
	}

	public static ItemStack m_41712_(CompoundTag in) {
		// A runtime error while reading the tag propagates from here, whereas vanilla catches it
		// and returns the empty stack.
		ResourceLocation id = new ResourceLocation(in.m_128461_("id"));
		Item item = ForgeRegistries.ITEMS.getValue(id);
		if (item == null) item = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(id);
		if (item == null) return f_41583_;
		ItemStack s = new ItemStack(item, in.m_128445_("Count"));
		if (in.m_128425_("tag", 10)) s.tag = in.m_128469_("tag").m_6426_();
		return s;
	}

	@Override
	public String toString() { return m_41613_() + " " + m_41720_(); }
}
