/*
 * Rewrites each server chat message so it starts with a coloured glyph for the sender's
 * supernatural type, then " : ", then the message text in the same colour. onServerChat asks
 * classify for a Result, which holds a glyph and an RGB colour, and builds the new line from it.
 * classify takes all its answers from HereticSystem checks and advancements. Players that classify
 * matches nothing for keep their message unchanged.
 */
package net.mcreator.vampire.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class ChatFormattingSystem {

    /**
     * Font used to draw the glyph; the separator and message text use DEFAULT_FONT, so only the
     * glyph switches font.
     */
    private static final ResourceLocation SYMBOL_FONT = new ResourceLocation("vampire", "symbols");
    private static final ResourceLocation DEFAULT_FONT = Style.f_131100_;

    /**
     * Glyph characters drawn through SYMBOL_FONT. Several types share one glyph and differ only by
     * colour; both heretic kinds, for example, use SYM_HERETIC.
     */
    private static final String SYM_VAMPIRE = "\uE100";
    private static final String SYM_WEREWOLF = "\uE101";
    private static final String SYM_WITCH = "\uE102";
    private static final String SYM_HYBRID = "\uE103";
    private static final String SYM_HERETIC = "\uE104";
    private static final String SYM_TRIBRID = "\uE105";

    private static final int COLOR_TRIBRID = 0xFF66FF;
    private static final int COLOR_ORIGINAL_HYBRID = 0xFFAA00;
    private static final int COLOR_ORIGINAL_VAMPIRE = 0xF5F5F5;
    private static final int COLOR_HYBRID = 0xFFFF55;
    private static final int COLOR_HERETIC = 0xAA0000;
	private static final int COLOR_UNUSUAL_HERETIC = 0xD580FF;

    private static final int COLOR_VAMPIRE_BLOODLINE_W = 0x808080;
    private static final int COLOR_PURE_VAMPIRE = 0xFF5555;

    private static final int COLOR_WEREWITCH = 0xB266FF;
    private static final int COLOR_WEREWOLF = 0x55AAFF;

    private static final int COLOR_WITCH = 0xAA00AA;
    private static final int COLOR_SIPHONER = 0x3399FF;

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null)
            return;

        // A null Result means no type applies, and returning here leaves the event's message as it
        // was.
        Result r = classify(player);
        if (r == null)
            return;

        // Symbol glyph uses the custom font; the rest of the line keeps the default font
        Style symbolStyle = Style.f_131099_.m_131150_(SYMBOL_FONT).m_131148_(TextColor.m_131266_(r.color));

        Style textStyle = Style.f_131099_.m_131150_(DEFAULT_FONT).m_131148_(TextColor.m_131266_(r.color));

        // The order of appends sets the layout: glyph, then " : ", then the original message given
        // textStyle, so the glyph, separator and message share one colour.
        MutableComponent out = Component.m_237113_(r.symbol).m_130948_(symbolStyle)
                .m_7220_(Component.m_237113_(" : ").m_130948_(textStyle))
                .m_7220_(event.getMessage().m_6881_().m_130948_(textStyle));

        event.setMessage(out);
    }

    /**
     * Checks run in priority order and the first match wins, so a player who passes several checks
     * gets the earliest one: a tribrid that is also a hybrid shows SYM_TRIBRID in COLOR_TRIBRID.
     */
    private static Result classify(ServerPlayer player) {
        if (HereticSystem.isTribrid(player))
            return new Result(SYM_TRIBRID, COLOR_TRIBRID);
        if (HereticSystem.isOriginalHybrid(player))
            return new Result(SYM_HYBRID, COLOR_ORIGINAL_HYBRID);
        // An original vampire who is also a hybrid skips this case and lands on the hybrid case
        // just below.
        if (HereticSystem.isOriginalVampire(player) && !HereticSystem.isHybrid(player))
            return new Result(SYM_VAMPIRE, COLOR_ORIGINAL_VAMPIRE);
        if (HereticSystem.isHybrid(player))
            return new Result(SYM_HYBRID, COLOR_HYBRID);
        if (HereticSystem.isHeretic(player))
            return new Result(SYM_HERETIC, COLOR_HERETIC);
		if (HereticSystem.isUnusualHeretic(player))
            return new Result(SYM_HERETIC, COLOR_UNUSUAL_HERETIC);
        if (HereticSystem.isVampireBloodlineWitch(player))
            return new Result(SYM_VAMPIRE, COLOR_VAMPIRE_BLOODLINE_W);
        if (HereticSystem.isPureVampire(player))
            return new Result(SYM_VAMPIRE, COLOR_PURE_VAMPIRE);
        if (HereticSystem.isWerewitch(player))
            return new Result(SYM_WEREWOLF, COLOR_WEREWITCH);

        // The advancement fallback runs only for players without vampire:vampire_base. Among them
        // lycanthropy beats siphoner and siphoner beats bloodline_knowledge, so a siphoner with
        // bloodline knowledge shows COLOR_SIPHONER.
        boolean vamp = HereticSystem.hasAdv(player, "vampire:vampire_base");
        if (!vamp) {
            boolean were = HereticSystem.hasAdv(player, "vampire:lycanthropy");
            boolean witch = HereticSystem.hasAdv(player, "vampire:bloodline_knowledge");
            boolean siph = HereticSystem.hasAdv(player, "vampire:siphoner");

            if (were) return new Result(SYM_WEREWOLF, COLOR_WEREWOLF);
            if (siph) return new Result(SYM_WITCH, COLOR_SIPHONER);
            if (witch) return new Result(SYM_WITCH, COLOR_WITCH);
        }

        return null;
    }

    /**
     * Immutable glyph and colour pair returned by classify.
     */
    private static final class Result {
        final String symbol;
        final int color;
        Result(String s, int c) { this.symbol = s; this.color = c; }
    }
}
