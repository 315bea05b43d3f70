/*
 * Defines the spell-wheel layout: a fixed set of categories with eight slots each, whose bindings
 * live in one semicolon-separated string of 136 fields ordered by category ordinal, then slot.
 * parseBinds and serializeBinds convert that string to and from an array, and getSlot and setSlot
 * read or rewrite one field through index. catalog supplies the keys a category may bind, from
 * built-in lists, the vampire and werewolf ability systems, or, for custom categories, the merged
 * pool from allKeys. glyph and color turn a bound key into the symbol and the opaque ARGB tint
 * used to draw its slice.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.List;

public class SpellWheelData {

    /**
     * Ordinals fix where each category's slots sit in the stored string, so reordering or
     * inserting constants moves existing bindings onto other categories. WEREWOLF_HYBRID is
     * declared last and occupies fields 128 to 135.
     */
    public enum Category {
        MISC("Misc"),
        BUFFS("Buffs"),
        TRADITIONAL("Traditional Magic"),
        DARK("Dark Magic"),
        ANCESTRAL("Ancestral Magic"),
        TRIBRID("Tribrid Magic"),
        TRAVELER("Traveler Magic"),
        VAMPIRE("Vampire Abilities"),
        WEREWOLF_HUMAN("Werewolf: Human Form"),
        WEREWOLF_WOLF("Werewolf: Wolf Form"),
        CUSTOM_1("Custom 1"),
        CUSTOM_2("Custom 2"),
        CUSTOM_3("Custom 3"),
        CUSTOM_4("Custom 4"),
        CUSTOM_5("Custom 5"),
        CUSTOM_6("Custom 6"),
        WEREWOLF_HYBRID("Werewolf: Hybrid");

        public final String label;
        Category(String label) {
            this.label = label;
        }
    }

    public static final int SLOTS_PER_CATEGORY = 8;
    /**
     * With 17 categories this is 136, the length of every array parseBinds returns and the number
     * of fields serializeBinds writes.
     */
    public static final int TOTAL_SLOTS = SLOTS_PER_CATEGORY * Category.values().length;

    public static boolean isCustom(Category c) {
        return c == Category.CUSTOM_1 || c == Category.CUSTOM_2 || c == Category.CUSTOM_3
                || c == Category.CUSTOM_4 || c == Category.CUSTOM_5 || c == Category.CUSTOM_6;
    }

    /**
     * Always returns an array of exactly TOTAL_SLOTS entries, none of them null; null or empty
     * input gives all empty strings.
     */
    public static String[] parseBinds(String raw) {
        String[] out = new String[TOTAL_SLOTS];
        java.util.Arrays.fill(out, "");
        if (raw == null || raw.isEmpty()) return out;
        // The -1 limit keeps trailing empty fields, so positions still line up with slots. For
        // example, "a;;b" fills slots 0 to 2 with "a", "" and "b" and leaves the rest empty, while
        // any fields past index 135 are dropped.
        String[] parts = raw.split(";", -1);
        for (int i = 0; i < TOTAL_SLOTS && i < parts.length; i++) {
            out[i] = parts[i] == null ? "" : parts[i];
        }
        return out;
    }

    /**
     * Expects an array of at least TOTAL_SLOTS entries, or indexing throws; nulls are written as
     * empty fields. A key containing ';' would split into extra fields when read back, shifting
     * every later slot.
     */
    public static String serializeBinds(String[] binds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            sb.append(binds[i] == null ? "" : binds[i]);
            // The separator goes only between fields, giving 135 semicolons for 136 fields, which
            // parseBinds splits back into the same positions.
            if (i < TOTAL_SLOTS - 1) sb.append(';');
        }
        return sb.toString();
    }

    /**
     * There is no range check: slot should be 0 to 7, and slot 8 lands on slot 0 of the next
     * category. For example, DARK (ordinal 3) slot 2 gives 3 * 8 + 2 = 26.
     */
    public static int index(Category cat, int slot) {
        return cat.ordinal() * SLOTS_PER_CATEGORY + slot;
    }

    /**
     * Parses the whole string on each call; an index outside 0 to 135 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getSlot(String rawBinds, Category cat, int slot) {
        return parseBinds(rawBinds)[index(cat, slot)];
    }

    /**
     * Returns a new full-length string rather than changing any state, so the caller must store
     * the result; a null key clears the slot to empty.
     */
    public static String setSlot(String rawBinds, Category cat, int slot, String spellKey) {
        String[] arr = parseBinds(rawBinds);
        arr[index(cat, slot)] = spellKey == null ? "" : spellKey;
        return serializeBinds(arr);
    }
    
    // Catalogs
    private static final List<String> TRADITIONAL_LIST = java.util.Arrays.asList(
        "cycle_traditional",
        "freeze", "pain", "ignite", "sleep", "silence", "push", "pull", "shockwave",
        "bind", "root", "corrupt", "drain", "blast", "blink", "weaken", "blind", "slow", "phasmatos_freeze", "phasmatos_pain",
        "phasmatos_ignite", "phasmatos_sleep", "phasmatos_silence", "phasmatos_push", "phasmatos_pull",
        "phasmatos_shockwave", "phasmatos_bind", "phasmatos_root", "phasmatos_corrupt", "phasmatos_drain",
        "phasmatos_blast", "phasmatos_blink", "phasmatos_weaken", "phasmatos_slow", "phasmatos_blind", "misc_lecutio", "siphon", "disperse"
    );

    private static final List<String> BUFFS_LIST = java.util.Arrays.asList(
        "heal", "shield", "repel", "focus", "phasmatos_heal", "phasmatos_shield", "misc_calor_vitae", "misc_purgatio", "misc_saturare", "misc_satietas"
        , "misc_sanguis_calor", "misc_phasmatos_vita", "misc_fulmen_saltus", "misc_tempus_lentum"
        , "misc_velum", "misc_oculus", "misc_signum", "misc_signum_remove"
    );

    private static final List<String> MISC_LIST = java.util.Arrays.asList(
        // block ops & light
        "misc_aperire", "misc_claudere", "misc_sera", "misc_sera_liberum",
        "misc_accendere", "misc_extinguere", "misc_lux", "misc_tenebrae", "misc_ignis_vivus", "misc_phasmatos_lux",
        // weather, nature & terrain
        "misc_pluvia", "misc_sol", "misc_folia", "misc_terra_mota",
        "misc_ventus", "misc_movere", "misc_frangere", "misc_frigus_terra",
        // creation / transmutation
        "misc_aqua_viva", "misc_crescere", "misc_putrescere",
        // divination / sense-spells
        "misc_revelatio", "misc_imago", "misc_obscura",
        // sound / telepathy
        "misc_fragor", "misc_silentium_loci", "misc_echo",
        // far-sight / locate / healing-aid
        "misc_sensum", "misc_locatio", "misc_vulnera",
        // casting circle
        "misc_circle", "misc_circle_remove",
        // sleep / suggestion family
        "misc_somnus", "misc_expergiscere", "misc_memoria",
        "misc_extrahere_sagitta",
        // nexus
        "misc_nexus", "misc_nexus_remove"
    );
    
    private static final List<String> DARK_LIST = java.util.Arrays.asList(
    	    "cycle_dark",
            "travus_cor", "obscura_anima", "nekos_daemons", "infernum",
            "tenebris_laqueus", "sanguis_consumo", "mors_lenta", "damnatio",
            "excaeco_omnes", "umbra_servus", "cor_tenebris", "absolvo"
        );

    private static final List<String> ANCESTRAL_LIST = java.util.Arrays.asList(
    	    "cycle_ancestral",
            "aperi_ostium", "kol_ma_nikon", "verto_spirit", "phasmatos_morsus",
            "intra", "motus_animae", "phasmatos_lethe",
            "sanguinem_emil", "omnio_vinculum", "phasmatos_ora", "reverto", "nox_aeterna"
        );

    private static final List<String> TRIBRID_LIST = java.util.Arrays.asList(
        "tribrid_scream", "tribrid_blood_sword");

    private static final List<String> TRAVELER_LIST = java.util.Arrays.asList(
        "corpus_alienum", "redire_ad_corpus");

    /**
     * The switch has no default, so adding a category without a case fails to compile. Built-in
     * categories return the shared fixed-size lists above directly, so add or remove on them
     * throws. Vampire and werewolf categories defer to VampireAbilitySystem and
     * WerewolfAbilitySystem, and each custom category gets a fresh list from allKeys.
     */
    public static List<String> catalog(Category cat) {
        return switch (cat) {
            case BUFFS -> BUFFS_LIST;
            case MISC -> MISC_LIST;
            case TRADITIONAL -> TRADITIONAL_LIST;
            case DARK -> DARK_LIST;
            case ANCESTRAL -> ANCESTRAL_LIST;
            case TRIBRID -> TRIBRID_LIST;
            case TRAVELER -> TRAVELER_LIST;
            case VAMPIRE -> VampireAbilitySystem.keys();
            case WEREWOLF_HUMAN -> WerewolfAbilitySystem.humanKeys();
            case WEREWOLF_WOLF -> WerewolfAbilitySystem.wolfKeys();
            case WEREWOLF_HYBRID -> WerewolfAbilitySystem.hybridKeys();
            // Custom categories offer every non-custom key
            case CUSTOM_1, CUSTOM_2, CUSTOM_3, CUSTOM_4, CUSTOM_5, CUSTOM_6 -> allKeys();
        };
    }

    /** All bindable spell keys, used as the assignment pool for custom categories. */
    public static List<String> allKeys() {
        // The LinkedHashSet drops keys found in more than one catalog while keeping first-seen
        // order, which follows enum order: MISC keys first, then BUFFS, TRADITIONAL and so on,
        // with WEREWOLF_HYBRID last.
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        for (Category c : Category.values()) {
            // Skipping custom categories also keeps this from recursing, since catalog routes
            // custom categories back here.
            if (!isCustom(c)) out.addAll(catalog(c));
        }
        return new ArrayList<>(out);
    }

    /** True for cycle keys (those starting with "cycle_"). */
    public static boolean isCycleKey(String spellKey) {
        return spellKey != null && spellKey.startsWith("cycle_");
    }

    /** Display name for a cycle key, or null if it isn't one. */
    public static String cycleDisplayName(String spellKey) {
        if (!isCycleKey(spellKey)) return null;
        return switch (spellKey) {
            case "cycle_traditional" -> "Cycle: Traditional Magic";
            case "cycle_dark" -> "Cycle: Dark Magic";
            case "cycle_ancestral" -> "Cycle: Ancestral Magic";
            // Any other cycle_ key, such as a hypothetical cycle_other, gets the generic "Cycle"
            // label rather than null.
            default -> "Cycle";
        };
    }

    // Icons for known spell keys. Any key not listed here falls back to a
    // deterministic letter glyph (see glyph()).
    private static final java.util.Map<String, String> ICONS = createIconMap();

    /**
     * Built once at class load into ICONS. Glyphs need not be unique: misc_oculus and
     * ww_wolf_senses share one, as do misc_phasmatos_lux and tribrid_scream.
     */
    private static java.util.Map<String, String> createIconMap() {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        m.put("freeze", "❄"); m.put("pain", "⚔"); m.put("ignite", "♨");
        m.put("sleep", "☾"); m.put("silence", "⊘"); m.put("push", "➤");
        m.put("pull", "⬅"); m.put("shockwave", "∿"); m.put("bind", "⛓");
        m.put("root", "⊥"); m.put("corrupt", "☣"); m.put("drain", "▽");
        m.put("blast", "✺"); m.put("blink", "⌁"); m.put("weaken", "⇓");
        m.put("blind", "⊗"); m.put("slow", "⌛");
        m.put("phasmatos_freeze", "❆"); m.put("phasmatos_pain", "☠"); m.put("phasmatos_ignite", "☄");
        m.put("phasmatos_sleep", "☽"); m.put("phasmatos_silence", "∅"); m.put("phasmatos_push", "➜");
        m.put("phasmatos_pull", "↞"); m.put("phasmatos_shockwave", "≈"); m.put("phasmatos_bind", "⚭");
        m.put("phasmatos_root", "⌇"); m.put("phasmatos_corrupt", "☢"); m.put("phasmatos_drain", "⤓");
        m.put("phasmatos_blast", "✹"); m.put("phasmatos_blink", "↯"); m.put("phasmatos_weaken", "↧");
        m.put("phasmatos_slow", "◷"); m.put("phasmatos_blind", "☒"); m.put("misc_lecutio", "✍");  m.put("siphon", "⚗"); m.put("disperse", "❈"); m.put("heal", "✚"); m.put("shield", "⛨");
        m.put("repel", "⟲"); m.put("focus", "◎");
        m.put("phasmatos_heal", "✛"); m.put("phasmatos_shield", "❉");
        m.put("misc_calor_vitae", "♥");
        m.put("misc_purgatio", "♻");
        m.put("misc_saturare", "☕");
        m.put("misc_satietas", "❦");
        m.put("misc_sanguis_calor", "❤");
        m.put("misc_phasmatos_vita", "✜");
        m.put("misc_fulmen_saltus", "⚡");
        m.put("misc_tempus_lentum", "⌚");
        m.put("misc_velum", "▤");
        m.put("misc_oculus", "◉");
        m.put("misc_signum", "⚿");
        m.put("misc_signum_remove", "⌫");
        m.put("misc_aperire", "⏏");
        m.put("misc_claudere", "⏹");
        m.put("misc_sera", "▣");
        m.put("misc_sera_liberum", "▢");
        // light / dark / life
        m.put("misc_accendere", "☀");
        m.put("misc_extinguere", "☂");
        m.put("misc_lux", "✰");
        m.put("misc_tenebrae", "●");
        m.put("misc_ignis_vivus", "▲");
        m.put("misc_phasmatos_lux", "✵");
        // weather / nature / terrain
        m.put("misc_pluvia", "☔");
        m.put("misc_sol", "☼");
        m.put("misc_folia", "❧");
        m.put("misc_terra_mota", "▓");
        m.put("misc_ventus", "↭");
        m.put("misc_movere", "⇄");
        m.put("misc_frangere", "◈");
        m.put("misc_frigus_terra", "❋");
        // creation / transmutation
        m.put("misc_aqua_viva", "≋");
        m.put("misc_crescere", "◔");
        m.put("misc_putrescere", "⚰");
        // divination / sense-spells
        m.put("misc_revelatio", "◑");
        m.put("misc_imago", "▥");
        m.put("misc_obscura", "◒");
        // sound / telepathy
        m.put("misc_fragor", "✴");
        m.put("misc_silentium_loci", "⊝");
        m.put("misc_echo", "⟳");
        // far-sight / locate / healing-aid
        m.put("misc_sensum", "◍");
        m.put("misc_locatio", "⌖");
        m.put("misc_vulnera", "▧");
        // casting circle
        m.put("misc_circle", "○");
        m.put("misc_circle_remove", "⊖");
        // sleep / suggestion family
        m.put("misc_somnus", "⏾");
        m.put("misc_expergiscere", "⏰");
        m.put("misc_memoria", "✏");
        m.put("misc_extrahere_sagitta", "➹");
        // nexus
        m.put("misc_nexus", "⚯");
        m.put("misc_nexus_remove", "⚮");
        m.put("travus_cor", "♠"); m.put("obscura_anima", "☻"); m.put("nekos_daemons", "▼");
        m.put("infernum", "✾"); m.put("tenebris_laqueus", "▩"); m.put("sanguis_consumo", "❥");
        m.put("mors_lenta", "✝"); m.put("damnatio", "☩"); m.put("excaeco_omnes", "❂");
        m.put("umbra_servus", "☍"); m.put("cor_tenebris", "✱"); m.put("absolvo", "✞");
        m.put("aperi_ostium", "⛩"); m.put("kol_ma_nikon", "✠"); m.put("verto_spirit", "☯");
        m.put("phasmatos_morsus", "❣"); m.put("intra", "⊚"); m.put("motus_animae", "⇈");
        m.put("phasmatos_lethe", "❁"); m.put("sanguinem_emil", "♡"); m.put("omnio_vinculum", "⌘");
        m.put("phasmatos_ora", "‼"); m.put("reverto", "↺"); m.put("nox_aeterna", "◙");
        m.put("tribrid_scream", "✵"); m.put("tribrid_blood_sword", "⚔");
        m.put("corpus_alienum", "⇆"); m.put("redire_ad_corpus", "↩");

        m.put("vamp_super_punch", "✊"); m.put("vamp_eye_gouge", "⊙");
        m.put("vamp_super_speed", "⇉"); m.put("vamp_leap", "↗");
        m.put("vamp_compulsion", "❖"); m.put("vamp_neck_snap", "☥"); m.put("vamp_throw", "⤴");
        m.put("vamp_senses", "☉"); m.put("vamp_track", "☸"); m.put("vamp_healing", "⚕");
        m.put("vamp_healing_blood", "❀"); m.put("vamp_bloodlust", "✢");
        m.put("vamp_humanity_off", "☹");

        m.put("ww_pounce", "⬈"); m.put("ww_uppercut", "⇪");
        m.put("ww_acrobatics", "⇅"); m.put("ww_rending_claws", "☰"); m.put("ww_wolf_senses", "◉");
        m.put("ww_scent_track", "⌖"); m.put("ww_primal_rage", "☢");
        m.put("ww_endure", "⛨"); m.put("ww_moonlight_howl", "☾");
        m.put("ww_savage_lunge", "➤"); m.put("ww_maul", "☠"); m.put("ww_hamstring", "✄");
        m.put("ww_pack_call", "★");
        m.put("ww_feral_frenzy", "❂"); m.put("ww_full_moon_fury", "☽");
        m.put("ww_wolf_sprint", "⇉"); m.put("ww_partial_shift", "✦");
        m.put("ww_shift_focus", "⦿");
        return m;
    }

    /** Glyph for a spell: an icon when we have one, otherwise a deterministic
     *  abbreviation of up to two letters so every bound spell/cycle draws something legible. */
    public static String glyph(String spellKey) {
        // Order matters here: an empty key gets no glyph, and cycle keys get the shared arrow
        // before the icon map is consulted, so a cycle key given an icon would still show the
        // arrow.
        if (spellKey == null || spellKey.isEmpty()) return "";
        if (isCycleKey(spellKey)) return "↻";
        String icon = ICONS.get(spellKey);
        if (icon != null) return icon;
        // fallback: one letter per word, strip the noisy category prefixes first
        String k = spellKey.replace("phasmatos_", "P").replace("misc_", "")
                .replace("vamp_", "").replace("ww_", "").replace("tribrid_", "");
        String[] parts = k.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            // Empty pieces from doubled or edge underscores are skipped, so they add no letter.
            if (p.isEmpty()) continue;
            sb.append(Character.toUpperCase(p.charAt(0)));
            // Stops after the second letter, so a three-word remainder such as a_b_c gives AB.
            if (sb.length() >= 2) break;
        }
        // Reached only when no piece had a first letter, for example a key of "misc_", which is
        // empty after stripping, so something is still drawn.
        if (sb.length() == 0) sb.append('?');
        return sb.toString();
    }

    /** Deterministic accent colour for a spell, used to tint its slice when active.
     *  Derived from the key string so it is stable across runs with no lookup table. */
    public static int color(String spellKey) {
        // Every result carries full alpha 0xFF in the top byte, including these two fixed greys.
        if (spellKey == null || spellKey.isEmpty()) return 0xFF3A3A3D; // empty slice – dark grey
        if (isCycleKey(spellKey)) return 0xFF4A4A55;                   // cycle key – slate grey
        // Masking with 0xFFFF below keeps the value between 0 and 65535, so every modulo is
        // non-negative even when hashCode is negative.
        int hash = spellKey.hashCode();
        // Per-category hue bands so an assigned spell reads as belonging to its source:
        // Vampire → red, Werewolf → orange, Tribrid → blue; everything else keeps the
        // full-wheel stable hash.
        if (spellKey.startsWith("vamp_")) {
            // red band: hue within ±20° of 0°
            float hue = (((hash & 0xFFFF) % 41) - 20) / 360f;
            // The band offset is 0..40 minus 20, i.e. -20 to +20 degrees, and negatives wrap to
            // the top of the wheel. For example, a masked hash of 5 gives 5 - 20 = -15, and
            // -15/360 ≈ -0.042 becomes about 0.958.
            if (hue < 0) hue += 1f;
            // The alpha byte from HSBtoRGB is masked off and replaced with 0xFF, so the result is
            // always opaque ARGB; each branch below ends the same way.
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.70f, 0.78f) & 0x00FFFFFF;
            return 0xFF000000 | rgb;
        }
        if (spellKey.startsWith("ww_")) {
            // orange band: hue 0.05 to 0.089
            float hue = 0.05f + (hash & 0xFFFF) % 40 / 1000.0f;
            // % and / bind before +, so the offset is (masked hash % 40) / 1000, from 0 to 0.039.
            // For example, a masked hash of 100 gives 100 % 40 = 20 and a hue of 0.07.
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.75f, 0.80f) & 0x00FFFFFF;
            return 0xFF000000 | rgb;
        }
        if (spellKey.startsWith("tribrid_")) {
            // blue band: hue 0.58 to 0.609
            float hue = 0.58f + (hash & 0xFFFF) % 30 / 1000.0f;
            // Same scheme with % 30: a masked hash of 100 gives 100 % 30 = 10 and a hue of 0.59,
            // at higher saturation and brightness than the other bands.
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.80f, 0.85f) & 0x00FFFFFF;
            return 0xFF000000 | rgb;
        }
        // Any other key, including misc_ and phasmatos_ spells, gets one of 360 whole-degree hues.
        // For example, a masked hash of 400 gives 400 % 360 = 40 and a hue of 40/360 ≈ 0.111.
        float hue = (hash & 0xFFFF) % 360 / 360.0f;        // vary hue around the wheel
        int rgb = java.awt.Color.HSBtoRGB(hue, 0.55f, 0.85f) & 0x00FFFFFF;
        return 0xFF000000 | rgb;
    }
}
