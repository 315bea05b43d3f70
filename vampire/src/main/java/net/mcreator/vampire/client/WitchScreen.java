/*
 * A client-side dialogue window for a witch, with Talk, Shop and Quests tabs. The server sends a
 * WitchState to receive, which either updates an open window for the same witch or opens a new
 * one. applyState then picks dialogue lines from the state's event string and rebuilds the
 * buttons. Shop and quest buttons send action strings such as "BUY:<index>" or "ACCEPT:<id>" to
 * the server over WitchInteractionSystem.CHANNEL, and closing sends "CLOSE". Talk options only
 * change the dialogue locally. Rendering draws the panels and speech boxes, then the widgets, then
 * the shop item icons on top of the shop buttons.
 */
package net.mcreator.vampire.client;

import java.util.List;
import java.util.Random;

import net.mcreator.vampire.eventhandlers.WitchInteractionSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only st comes from the server; the tab, the selected quest and both dialogue lines are local UI
 * state that survives later state updates for the same witch.
 */
@OnlyIn(Dist.CLIENT)
public class WitchScreen extends Screen {

    // ── State ────────────────────────────────────────────────────────
    private WitchInteractionSystem.WitchState st;
    /**
     * Tab ids double as the horizontal slot of each tab button and of its underline, so tab N sits
     * at x = gx + 10 + N * 83.
     */
    private static final int TAB_TALK = 0, TAB_SHOP = 1, TAB_QUESTS = 2;
    /**
     * The window opens on Shop, but the constructor's first witch line is still taken from the
     * greeting set used by Talk.
     */
    private int activeTab    = 1; // default to Shop
    /**
     * This is an index into st.quests(). applyState clamps it when the list shrinks, and every tab
     * switch resets it to 0.
     */
    private int selectedQuest = 0;

    /**
     * These are the texts of the two speech boxes. applyState, selectTab and doTalk overwrite
     * them, and they are redrawn on every frame.
     */
    private String playerLine = "";
    private String witchLine  = "";

    // ── Layout ───────────────────────────────────────────────────────
    private static final int W = 390, H = 250;
    /**
     * This is the top-left corner of the centred W by H window; every button and drawn rectangle
     * is offset from it. For example, a 500-wide screen gives gx = (500 - 390) / 2 = 55, and a
     * screen narrower than 390 gives a negative gx.
     */
    private int gx, gy;

    /**
     * A single generator is shared by all instances; pick is its only user.
     */
    private static final Random RNG = new Random();

    // ── Constructor ──────────────────────────────────────────────────
    private WitchScreen(WitchInteractionSystem.WitchState s) {
        super(Component.m_237113_("Witch"));
        this.st        = s;
        this.playerLine = "*You approach the witch.*";
        this.witchLine  = pick(greetLines());
    }

    public static void receive(WitchInteractionSystem.WitchState s) {
        Minecraft mc = Minecraft.m_91087_();
        // The window is reused only when the open screen is a WitchScreen for the same witch UUID,
        // which keeps its tab and quest selection. Any other case replaces the current screen with
        // a fresh one on the Shop tab.
        if (mc.f_91080_ instanceof WitchScreen ws && ws.st.witchUuid().equals(s.witchUuid()))
            ws.applyState(s);
        else
            mc.m_91152_(new WitchScreen(s));
    }

    private void applyState(WitchInteractionSystem.WitchState s) {
        this.st = s;
        // Clamp example: with quest 2 selected and a new list of 2 quests, the selection becomes
        // 1. An empty list gives 0, which the quest drawing code guards with isEmpty checks.
        if (selectedQuest >= s.quests().size())
            selectedQuest = Math.max(0, s.quests().size() - 1);
        // An event string not listed here leaves both lines unchanged, and "REJECT" only changes
        // the witch's line. In every case rebuild still runs, so the shop and quest buttons show
        // the new rows.
        switch (s.event()) {
            case "BOUGHT"      -> { playerLine = "I'll take it.";
                witchLine = pick(new String[]{
                    "A fine choice. Mind how you use it.",
                    "Pleasure doing business, dear.",
                    "Hm. Good taste. Rare, in your kind.",
                    "Wrap it well. Some things bite."}); }
            case "POOR"        -> { playerLine = "I'll take it.";
                witchLine = pick(new String[]{
                    "Not enough emeralds, dear. Come back with a fuller purse.",
                    "My cauldron doesn't run on promises.",
                    "Emeralds. Actual ones. Try again."}); }
            case "LOCKED"      -> { playerLine = "How much for that?";
                witchLine = pick(new String[]{
                    "That isn't for sale. Not to you. Not yet. Prove yourself — take a quest.",
                    "Emeralds alone won't buy that. Earn it.",
                    "Some things must be earned in blood, not coin."}); }
            case "SOLD"        -> { playerLine = "Is it still available?";
                witchLine = pick(new String[]{
                    "Gone. Come back when the stock turns over.",
                    "Already sold. My shelves refill in a few hours."}); }
            case "ACCEPTED"    -> { playerLine = "I'll do it.";
                witchLine = pick(new String[]{
                    "Good. Don't die out there. It's terribly inconvenient.",
                    "Come back when it's done. I'll be here.",
                    "Hm. Better you than me."}); }
            case "TURNED"      -> { playerLine = "It's done.";
                witchLine = pick(new String[]{
                    "Well done. Truly. I had my doubts.",
                    "The night is quieter. Good work.",
                    "Here. You've earned it."}); }
            case "ABANDONED"   -> { playerLine = "Forget it. I'm done.";
                witchLine = "Cowardice is a fine survival strategy. Ask me again later."; }
            case "FULL"        -> { playerLine = "I'd like another quest.";
                witchLine = "You're already carrying 3. Finish something first."; }
            case "ALREADY"     -> { playerLine = "I'd like that quest.";
                witchLine = "You've already earned it. Go and BUY the thing."; }
            case "REJECT"      -> witchLine = "Hm? Not now.";
        }
        rebuild();
    }

    // ── Init ─────────────────────────────────────────────────────────
    @Override
    protected void m_7856_() {
        // This runs before the first rebuild and again whenever m_7856_ is called, so the buttons
        // follow the recomputed origin.
        gx = (this.f_96543_ - W) / 2;
        gy = (this.f_96544_ - H) / 2;
        rebuild();
    }

    // ── Tab switch ───────────────────────────────────────────────────
    private void selectTab(int tab) {
        activeTab     = tab;
        // Resetting here means every tab switch starts the Quests list at its first entry.
        selectedQuest = 0;
        switch (tab) {
            case TAB_TALK -> {
                playerLine = "*You sit down across from the witch.*";
                witchLine  = pick(greetLines());
            }
            case TAB_SHOP -> {
                playerLine = "What have you got for sale?";
                witchLine  = "Stock turns over every few hours. "
                           + "Rarer things need proof of worth, not just emeralds.";
            }
            case TAB_QUESTS -> {
                playerLine = "Is there any work for me?";
                // The empty check uses the quest list as it stands at the moment of the switch; a
                // later update does not change this line.
                witchLine  = st.quests().isEmpty()
                    ? "Nothing today. Check back later."
                    : "Take your pick. Accepted work follows you to any witch.";
            }
        }
        rebuild();
    }

    /**
     * This returns the witch name up to its first space, so "Ivy Thorn" gives "Ivy". A name with
     * no space, or with a space only at index 0, is returned whole.
     */
    private String fn() {
        String full = st.witchName();
        int sp = full.indexOf(' ');
        return sp > 0 ? full.substring(0, sp) : full;
    }

    // ── Rebuild widgets ──────────────────────────────────────────────
    private void rebuild() {
        // rebuild is called from m_7856_, applyState, selectTab and the quest row buttons, and it
        // adds a complete button set for the active tab each time.
        this.m_169413_();

        // Tab buttons are 80 px wide with 3 px gaps, so their x offsets are 10, 93 and 176 from
        // gx.
        int tw = 80, ty = gy + 14;
        String[] tabs = {"Talk", "Shop", "Quests"};
        for (int i = 0; i < 3; i++) {
            // The loop index is copied into an effectively final local so the lambda can capture
            // it. idx, qi, act and fact below do the same.
            int ti = i;
            this.m_142416_(Button.m_253074_(Component.m_237113_(tabs[i]), b -> selectTab(ti))
                .m_252987_(gx + 10 + i * (tw + 3), ty, tw, 18).m_253136_());
        }

        // The left button column spans gx+10 to gx+220, which leaves a gap before the right panel
        // at gx+228.
        int bx = gx + 10, by = gy + 40, bw = 210;

        if (activeTab == TAB_TALK) {
            String[][] opts = {
                {"Greet her",               "T_GREET"},
                {"Ask about her shop",      "T_SHOP"},
                {"Ask about her craft",     "T_CRAFT"},
                {"Ask what she makes of you","T_OPINION"},
            };
            for (int i = 0; i < opts.length; i++) {
                String act = opts[i][1];
                this.m_142416_(Button.m_253074_(Component.m_237113_(opts[i][0]), b -> doTalk(act))
                    .m_252987_(bx, by + i * 22, bw, 18).m_253136_());
            }

        } else if (activeTab == TAB_SHOP) {
            // At most 8 rows are shown, 20 px apart, so the last row ends at gy+198. The BUY
            // payload is the row's position in st.shop(), so it only matches the right item if the
            // server reads the index against the same list order.
            for (int i = 0; i < st.shop().size() && i < 8; i++) {
                int idx = i;
                WitchInteractionSystem.ShopRow r = st.shop().get(i);
                String name = displayName(r);
                // Sold out takes priority over everything else. A gated row shows Ready if
                // unlocked and Quest if not, and an ungated row shows no tag.
                String tag  = r.soldOut() ? " §8[Sold]"
                            : r.gated()   ? (r.unlocked() ? " §a[Ready]" : " §6[Quest]") : "";
                // Leading spaces leave room for the item icon drawn over the button
                String label = "     " + (r.soldOut() ? "§8" : "§f")
                    + (r.count() > 1 ? r.count() + "x " : "") + name
                    + " §e" + r.price() + "E" + tag;
                Button btn = Button.m_253074_(Component.m_237113_(label),
                        b -> WitchInteractionSystem.CHANNEL.sendToServer(
                            new WitchInteractionSystem.WitchActionPacket("BUY:" + idx, st.witchUuid())))
                    .m_252987_(bx, by + i * 20, bw, 18).m_253136_();
                // f_93623_ is false exactly for sold-out rows; those labels are also greyed with
                // §8.
                btn.f_93623_ = !r.soldOut();
                this.m_142416_(btn);
            }

        } else {
            // Quests tab — selectable list + Accept/Turn In/Abandon for selected quest
            for (int i = 0; i < st.quests().size() && i < 7; i++) {
                int qi = i;
                WitchInteractionSystem.QuestRow q = st.quests().get(i);
                // Status 1 and 2 get their own tags, and any other value, including unexpected
                // ones, is shown as New.
                String tag = switch (q.status()) {
                    case 1  -> " §e[Active]";
                    case 2  -> " §a[Turn in!]";
                    default -> " §7[New]";
                };
                // Clicking a quest row only moves the local selection and rebuilds; it sends
                // nothing to the server.
                Button btn = Button.m_253074_(
                    Component.m_237113_((qi == selectedQuest ? "§b> §f" : "§f") + q.title() + tag),
                    b -> { selectedQuest = qi; rebuild(); })
                    .m_252987_(bx, by + i * 20, bw, 18).m_253136_();
                this.m_142416_(btn);
            }
            // Action button for selected quest
            if (!st.quests().isEmpty() && selectedQuest < st.quests().size()) {
                WitchInteractionSystem.QuestRow q = st.quests().get(selectedQuest);
                String lbl, act;
                // The action follows the same status mapping as the tags: 1 gives Abandon, 2 gives
                // Turn in and anything else gives Accept. The packet carries the quest id, not its
                // list index.
                switch (q.status()) {
                    case 1  -> { lbl = "Abandon quest"; act = "ABANDON:" + q.id(); }
                    case 2  -> { lbl = "§aTurn in quest"; act = "TURNIN:" + q.id(); }
                    default -> { lbl = "Accept quest"; act = "ACCEPT:" + q.id(); }
                }
                // act is assigned in switch branches, so it is not effectively final; this copy
                // lets the lambda capture it.
                String fact = act;
                this.m_142416_(Button.m_253074_(Component.m_237113_(lbl),
                        b -> WitchInteractionSystem.CHANNEL.sendToServer(
                            new WitchInteractionSystem.WitchActionPacket(fact, st.witchUuid())))
                    .m_252987_(gx + 10, gy + H - 22, 120, 16).m_253136_());
            }
        }

        // The Leave button is added on every tab. It calls m_7379_, which sends CLOSE before the
        // screen closes.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Leave"), b -> this.m_7379_())
            .m_252987_(gx + W - 76, gy + H - 22, 66, 16).m_253136_());
    }

    // Returns the item's actual display name from the registry.
    // Falls back to the raw key string if the item is not registered.
    private String displayName(WitchInteractionSystem.ShopRow r) {
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(r.itemId()));
        // A lookup result equal to Items.f_41852_ is treated the same as null.
        if (it == null || it == Items.f_41852_)
            return r.key(); // graceful fallback
        return new ItemStack(it).m_41786_().getString();
    }

    /**
     * This uses the same lookup and fallback rule as displayName but returns ItemStack.f_41583_
     * instead. The render code skips that stack through its m_41619_ check, and the stack size is
     * at least 1 even when count is 0 or negative.
     */
    private ItemStack iconFor(WitchInteractionSystem.ShopRow r) {
        Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(r.itemId()));
        return it == null || it == Items.f_41852_ ? ItemStack.f_41583_
            : new ItemStack(it, Math.max(1, r.count()));
    }

    // ── Emerald count ────────────────────────────────────────────────
    private static int emeralds() {
        // This sums the sizes of all stacks matching Items.f_42616_ in the local player's f_35974_
        // list. It returns 0 when there is no player, and it is recomputed every frame while the
        // Shop tab is shown.
        LocalPlayer pl = Minecraft.m_91087_().f_91074_;
        if (pl == null) return 0;
        int c = 0;
        for (ItemStack s : pl.m_150109_().f_35974_)
            if (s.m_150930_(Items.f_42616_)) c += s.m_41613_();
        return c;
    }

    /**
     * Talk actions never contact the server and do not rebuild, because the buttons stay the same;
     * the new lines show up on the next frame.
     */
    private void doTalk(String act) {
        String n = fn();
        switch (act) {
            case "T_GREET" -> {
                playerLine = pick(new String[]{
                    "Good evening. I hope I'm not intruding.",
                    "Hello there. May I sit a moment?",
                    "Greetings. I heard you were the one to see."});
                witchLine = pick(greetLines());
            }
            case "T_SHOP" -> {
                playerLine = "How does your stock work?";
                witchLine  = pick(new String[]{
                    "My shelves turn over every few hours. What I have today, "
                    + "I may not have tomorrow.",
                    "Common things, emeralds will buy. The rare ones "
                    + "I hand only to those who've proved themselves.",
                    "The grimoire is always on my shelf. Whether it's yours "
                    + "to hold is another question.",
                    "Once in a long while I come across a Traveler's blade. "
                    + "Don't get your hopes up."});
            }
            case "T_CRAFT" -> {
                playerLine = "How do you make your potions?";
                witchLine  = pick(new String[]{
                    "Patience, mostly. And a great many spider eyes.",
                    "Nether wart for the base. The rest is instinct and a steady hand.",
                    "Never brew angry. The cauldron can tell.",
                    n + " never reveals her recipes. But I'll say this: moonlight helps."});
            }
            case "T_OPINION" -> {
                playerLine = "What do you make of me?";
                witchLine  = pick(opinionLines());
            }
        }
    }

    /**
     * The line set is chosen by st.kin(): 0 and 1 have their own sets, and any other value falls
     * to the default set. The name is embedded at call time.
     */
    private String[] greetLines() {
        String name = fn();
        return switch (st.kin()) {
            case 0 -> new String[]{  // Siphoner
                "A siphoner. Most covens would chase you out. I've never cared for most covens.",
                "You feed on magic. I'll allow it — as long as it isn't mine.",
                "I know what you are. Sit. I'm " + name + ".",
                "Siphoner. Hm. You carry yourself well. I'm " + name + " — what do you need?" };
            case 1 -> new String[]{  // Bloodline Witch
                "Witch blood, even quiet, still sings. Welcome. I'm " + name + ".",
                "Ah. One of ours. Even suppressed, I can feel it. I'm " + name + ".",
                "The bloodline knows its own. Sit, sit. I'm " + name + ".",
                "You carry the old blood. The spirits haven't forgotten you." };
            default -> new String[]{ // Both
                "Bloodline AND siphon? What a peculiar creature. I'm " + name + ".",
                "You are two things at once. That takes a kind of courage. Welcome.",
                "I don't know whether to bless you or be wary. Both, I suppose. I'm "
                    + name + "." };
        };
    }

    /**
     * This uses the same kin mapping as greetLines: 0, 1, then every other value.
     */
    private String[] opinionLines() {
        String name = fn();
        return switch (st.kin()) {
            case 0 -> new String[]{
                "You take what isn't yours. Usually I'd hex you. Today, I'll sell you a ring.",
                "A siphoner is a thief with good manners. You'll do.",
                "Whatever the coven says — you're a survivor. I respect that." };
            case 1 -> new String[]{
                "You gave up magic for something colder. I won't pretend to understand. "
                    + "I won't judge, either.",
                "Your blood remembers even if you don't. That counts for something with me.",
                "The ancestors are silent for you now. I'm still listening, "
                    + "if you ever want to hear them." };
            default -> new String[]{
                "Half of you remembers. Half of you takes. It's a fascinating mess.",
                "I've met three of your kind in my whole life. All of them are dead. "
                    + "Try not to join them.",
                name + " has an opinion on everything. On you? Curiosity, mostly." };
        };
    }

    // ── Render ───────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Drawing order matters here. The panels and text go first, super.m_88315_ draws the
        // buttons over them, and the shop icons come last so they sit in the blank space at the
        // start of each shop label.
        this.m_280273_(g);
        // The kin colour is used twice, for the outer frame and for the info panel frame.
        int border = st.kin() == 0 ? 0xFF880033
                   : st.kin() == 1 ? 0xFF442288 : 0xFF884488;

        // Background
        g.m_280509_(gx, gy, gx + W, gy + H, 0xEE0A0810);
        border(g, gx, gy, W, H, border);

        // Header
        g.m_280509_(gx, gy, gx + W, gy + 12, 0xBB000000);
        g.m_280137_(this.f_96547_, "§d" + st.witchName(), gx + W / 2, gy + 2, 0xFFDDFF);

        // Active tab indicator
        int tw = 80;
        // The underline is 1 px tall at gy+32, under the active tab, and uses the same x formula
        // as the tab buttons in rebuild.
        g.m_280509_(gx + 10 + activeTab * (tw + 3), gy + 32,
                    gx + 10 + activeTab * (tw + 3) + tw, gy + 33, 0xFFAA44CC);

        // ── Right panel ──────────────────────────────────────────
        int rx = gx + 228, rw = 152;

        // Player speech
        g.m_280509_(rx,  gy + 38,  rx + rw, gy + 86,  0xBB0E1022);
        border(g, rx, gy + 38, rw, 48, 0xFF334466);
        g.m_280488_(this.f_96547_, "§bYou:", rx + 4, gy + 42, 0x99BBFF);
        // Text past the line limit (3 lines here, 4 for the witch) is silently dropped, not
        // scrolled.
        drawWrapped(g, "§f" + playerLine, rx + 4, gy + 53, rw - 8, 3);

        // Witch speech
        g.m_280509_(rx, gy + 90,  rx + rw, gy + 148, 0xBB120A1A);
        border(g, rx, gy + 90, rw, 58, 0xFF663388);
        g.m_280488_(this.f_96547_, "§d" + fn() + ":", rx + 4, gy + 94, 0xDD99FF);
        drawWrapped(g, "§7" + witchLine, rx + 4, gy + 105, rw - 8, 4);

        // -- Info panel -- shows relevant context per tab ------
        // Tab 0 Talk:   player kin
        // Tab 1 Shop:   player emerald count and stock refresh time
        // Tab 2 Quests: selected quest details
        int iy = gy + 152, ih = 74;
        g.m_280509_(rx, iy, rx + rw, iy + ih, 0xAA0A0018);
        border(g, rx, iy, rw, ih, border);

        if (activeTab == TAB_TALK) {
            // Show player's known kin
            String kinLabel = switch (st.kin()) {
                case 0 -> "Siphoner";
                case 1 -> "Bloodline Witch";
                default -> "Siphoner · Bloodline";
            };
            g.m_280137_(this.f_96547_, "§dKnown to witches as", rx + rw / 2, iy + 8, 0xFFEEFF);
            g.m_280137_(this.f_96547_, "§f" + kinLabel, rx + rw / 2, iy + 22, 0xFFFFFF);
            g.m_280137_(this.f_96547_, "§8Witches will not attack you.", rx + rw / 2, iy + 42, 0x887799);

        } else if (activeTab == TAB_SHOP) {
            // Show emerald count and shop refresh info
            g.m_280488_(this.f_96547_, "§aYour emeralds: §f" + emeralds(), rx + 6, iy + 8, 0xFFFFFF);
            int secs = st.refreshSecs();
            g.m_280488_(this.f_96547_, "§7Stock changes in:", rx + 6, iy + 24, 0xAAAAAA);
            // Example: 5430 seconds gives 5430 / 3600 = 1 hour, and 5430 % 3600 = 1830, / 60 = 30
            // minutes, so "1h 30m". Leftover seconds are discarded.
            g.m_280488_(this.f_96547_, "§f" + secs / 3600 + "h " + secs % 3600 / 60 + "m",
                rx + 6, iy + 36, 0xFFFFFF);
            g.m_280488_(this.f_96547_, "§6[Quest]§7 = needs a quest first", rx + 6, iy + 54, 0xAAAAAA);

        } else {
            // Quests tab — show full description of selected quest
            if (!st.quests().isEmpty() && selectedQuest < st.quests().size()) {
                WitchInteractionSystem.QuestRow q = st.quests().get(selectedQuest);
                drawWrapped(g, "§7" + q.desc(), rx + 4, iy + 4, rw - 8, 3);
                int oy = iy + 36;
                for (WitchInteractionSystem.ObjRow o : q.objs()) {
                    // An objective counts as done once progress reaches or exceeds its count, so
                    // overshooting still shows it in the done colour.
                    boolean done = o.progress() >= o.count();
                    g.m_280488_(this.f_96547_,
                        (done ? "§a" : "§f") + o.label() + " §e" + o.progress() + "/" + o.count(),
                        rx + 6, oy, 0xFFFFFF);
                    oy += 10;
                }
                // A reward of zero or less is shown as unlocking a shop purchase, not as an
                // emerald amount.
                if (q.reward() > 0)
                    g.m_280488_(this.f_96547_, "§aReward: " + q.reward() + " emeralds",
                        rx + 6, iy + ih - 12, 0xFFFFFF);
                else
                    g.m_280488_(this.f_96547_, "§6Unlocks a shop purchase",
                        rx + 6, iy + ih - 12, 0xFFFFFF);
            } else {
                g.m_280137_(this.f_96547_, "§8No quests available.", rx + rw / 2, iy + 30, 0x777777);
            }
        }

        super.m_88315_(g, mx, my, pt);

        if (activeTab == TAB_SHOP) {
            int bx = gx + 10, by = gy + 40;
            // The row limit and the 20 px spacing match rebuild, so each icon lands at bx+2, one
            // pixel below the top of its button.
            for (int row = 0; row < st.shop().size() && row < 8; row++) {
                WitchInteractionSystem.ShopRow r = st.shop().get(row);
                ItemStack icon = iconFor(r);
                if (icon.m_41619_()) continue;
                g.m_280480_(icon, bx + 2, by + row * 20 + 1);
                // The hover test uses the full 210 x 18 button area, inclusive on all edges, and
                // draws the item tooltip at the mouse position.
                if (mx >= bx && mx <= bx + 210 && my >= by + row * 20
                    && my <= by + row * 20 + 18)
                    g.m_280153_(this.f_96547_, icon, mx, my);
            }
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────
    private void border(GuiGraphics g, int x, int y, int w, int h, int c) {
        // The border is four 1 px strips drawn inside the given rectangle, so it never extends
        // past x+w or y+h.
        g.m_280509_(x, y, x + w, y + 1, c);
        g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c);
        g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }

    private void drawWrapped(GuiGraphics g, String text, int x, int y, int maxW, int maxLines) {
        // The font splits the text at maxW pixels, and each line is then drawn 10 px below the
        // previous one.
        List<FormattedCharSequence> lines = this.f_96547_
            .m_92923_(Component.m_237113_(text), maxW);
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++)
            g.m_280648_(this.f_96547_, lines.get(i), x, y + i * 10, 0xDDDDDD);
    }

    /**
     * The array must not be empty, because Random.nextInt throws IllegalArgumentException for a
     * bound of 0.
     */
    private static String pick(String[] arr) { return arr[RNG.nextInt(arr.length)]; }

    @Override public boolean m_7043_() { return false; }
    @Override public void m_7379_() {
        // The server is told which witch is being left before the screen closes; st still holds
        // that witch's UUID at this point.
        WitchInteractionSystem.CHANNEL.sendToServer(
            new WitchInteractionSystem.WitchActionPacket("CLOSE", st.witchUuid()));
        super.m_7379_();
    }
}
