/*
 * Keeps the layout of the spell wheel's category tabs: their order, which are hidden, which custom
 * slots are enabled and what the custom slots are called. All of it lives in static collections
 * shared by every method. Each public method first calls ensureLoaded, which on its first run
 * fills the order with the defaults, overlays the properties file in the config directory and then
 * runs normalise. Each method that changes the layout edits the collections and then calls save,
 * which rewrites the whole file. rep folds WEREWOLF_WOLF into WEREWOLF_HUMAN, so both name one
 * tab.
 */
package net.mcreator.vampire.eventhandlers;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

public final class SpellWheelLayout {
  private SpellWheelLayout() {}

  /**
   * Longest name cleanName keeps; longer names are cut, e.g. 'My Custom Category Name' (23
   * characters) becomes 'My Custom Catego'.
   */
  public static final int MAX_NAME_LEN = 16;
  private static final String FILE_NAME = "vampire_spell_wheel_layout.properties";

  /**
   * Built-in order used on first load, when the saved order is empty or unreadable, and by
   * resetOrder; categories not listed here are appended by normalise.
   */
  private static final List<SpellWheelData.Category> DEFAULT_ORDER = List.of(
      SpellWheelData.Category.TRADITIONAL,
      SpellWheelData.Category.DARK,
      SpellWheelData.Category.ANCESTRAL,
      SpellWheelData.Category.TRIBRID,
      SpellWheelData.Category.TRAVELER,
      SpellWheelData.Category.VAMPIRE,
      SpellWheelData.Category.WEREWOLF_HUMAN,
      SpellWheelData.Category.BUFFS,
      SpellWheelData.Category.MISC);

  /**
   * Live tab order; after normalise it holds each shown category once, with no WEREWOLF_WOLF entry
   * and no disabled custom slot.
   */
  private static final List<SpellWheelData.Category> order = new ArrayList<>();
  private static final Set<SpellWheelData.Category> hidden = EnumSet.noneOf(SpellWheelData.Category.class);
  private static final Set<SpellWheelData.Category> customEnabled = EnumSet.noneOf(SpellWheelData.Category.class);
  private static final Map<SpellWheelData.Category, String> names = new EnumMap<>(SpellWheelData.Category.class);
  /**
   * Set at the start of ensureLoaded, so the file is read at most once per run, even when reading
   * it fails.
   */
  private static boolean loaded = false;

  public static List<SpellWheelData.Category> order() {
    // Returns a read-only copy, so callers can only reorder through move.
    ensureLoaded(); return Collections.unmodifiableList(new ArrayList<>(order));
  }
  public static boolean isHidden(SpellWheelData.Category c) {
    ensureLoaded(); return hidden.contains(rep(c));
  }
  public static void toggleHidden(SpellWheelData.Category c) {
    // remove returns false when c was not hidden, so one call flips the state; rep runs first so
    // hiding either werewolf form hides the shared tab.
    ensureLoaded(); c = rep(c); if (!hidden.remove(c)) hidden.add(c); save();
  }
  public static void move(SpellWheelData.Category c, int dir) {
    // Swaps c with the entry dir steps away: with order [A, B, C], move(C, -1) gives i = 2, j = 1
    // and yields [A, C, B], while move(A, -1) gives j = -1 and does nothing.
    ensureLoaded(); int i = order.indexOf(rep(c)); int j = i + dir;
    // An unknown category (i = -1) or a step past either end leaves the order untouched and skips
    // the save.
    if (i < 0 || j < 0 || j >= order.size()) return;
    Collections.swap(order, i, j); save();
  }
  public static String displayName(SpellWheelData.Category c) {
    ensureLoaded();
    if (SpellWheelData.isCustom(c)) {
      // Only custom slots read the name map; a missing or empty entry falls back to the enum
      // label.
      String n = names.get(c); return (n == null || n.isEmpty()) ? c.label : n;
    }
    return c.label;
  }
  /** True if at least one custom slot is still free. */
  public static boolean canCreateCustom() {
    ensureLoaded();
    for (SpellWheelData.Category c : SpellWheelData.Category.values())
      if (SpellWheelData.isCustom(c) && !customEnabled.contains(c)) return true;
    return false;
  }
  /** Enables the next free custom slot and returns it, or null if all are in use. */
  public static SpellWheelData.Category createCustom() {
    ensureLoaded();
    // Slots are tried in enum declaration order, so the first free custom constant is the one
    // taken.
    for (SpellWheelData.Category c : SpellWheelData.Category.values()) {
      if (SpellWheelData.isCustom(c) && !customEnabled.contains(c)) {
        customEnabled.add(c);
        // Clears any name and hidden flag left from an earlier use of the slot, so it starts
        // visible and shows its enum label.
        names.remove(c);
        hidden.remove(c);
        // A new slot goes to the end of the tab order.
        if (!order.contains(c)) order.add(c);
        save();
        return c;
      }
    }
    return null;
  }
  /** Deletes a custom category (slot back to "free"). No-op for built-ins. */
  public static void deleteCustom(SpellWheelData.Category c) {
    ensureLoaded();
    if (!SpellWheelData.isCustom(c)) return;
    customEnabled.remove(c);
    order.remove(c);
    hidden.remove(c);
    names.remove(c);
    save();
  }
  public static void rename(SpellWheelData.Category c, String name) {
    ensureLoaded();
    if (!SpellWheelData.isCustom(c)) return;
    String clean = cleanName(name);
    // An empty name or one equal to the label drops the override, so displayName shows the label
    // and save writes no name entry for the slot.
    if (clean.isEmpty() || clean.equals(c.label)) names.remove(c);
    else names.put(c, clean);
    save();
  }
  public static void resetOrder() {
    // Enabled custom slots and their names survive: normalise appends them after the defaults, and
    // only hidden flags are cleared.
    ensureLoaded(); order.clear(); order.addAll(DEFAULT_ORDER); hidden.clear(); normalise(); save();
  }

  private static SpellWheelData.Category rep(SpellWheelData.Category c) {
    return c == SpellWheelData.Category.WEREWOLF_WOLF ? SpellWheelData.Category.WEREWOLF_HUMAN : c;
  }

  // ---- persistence ----
  private static Path path() { return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME); }

  private static void ensureLoaded() {
    if (loaded) return;
    loaded = true;
    // Defaults go in first, so a missing file or a blank order property still leaves a full order.
    order.addAll(DEFAULT_ORDER);
    Path p = path();
    if (Files.isRegularFile(p)) {
      Properties props = new Properties();
      try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
        props.load(r);
        List<SpellWheelData.Category> parsed = parseList(props.getProperty("order"));
        if (!parsed.isEmpty()) { order.clear(); order.addAll(parsed); }
        // Saved hidden entries pass through rep, so a stored WEREWOLF_WOLF marks the shared tab.
        for (SpellWheelData.Category c : parseList(props.getProperty("hidden"))) hidden.add(rep(c));
        customEnabled.addAll(parseList(props.getProperty("custom")));
        for (SpellWheelData.Category c : SpellWheelData.Category.values()) {
          if (!SpellWheelData.isCustom(c)) continue;
          String n = props.getProperty("name." + c.name());
          // Saved names get the same cleaning as rename, so a hand-edited file can't exceed
          // MAX_NAME_LEN or bring in control characters.
          if (n != null && !cleanName(n).isEmpty()) names.put(c, cleanName(n));
        }
      } catch (IOException | RuntimeException e) {
        // corrupt file: fall back to defaults rather than crash
        order.clear(); order.addAll(DEFAULT_ORDER); hidden.clear(); customEnabled.clear(); names.clear();
      }
    }
    // Runs whether or not a file was read, so a saved order that lacks categories or lists
    // disabled custom slots is repaired.
    normalise();
  }

  /** Keeps order valid: only enabled customs, no werewolf alias, no duplicates, and include anything new. */
  private static void normalise() {
    List<SpellWheelData.Category> clean = new ArrayList<>();
    for (SpellWheelData.Category c : order) {
      c = rep(c);
      if (SpellWheelData.isCustom(c) && !customEnabled.contains(c)) continue; // disabled custom slot
      if (!clean.contains(c)) clean.add(c);
    }
    // re-add any real category missing from the saved order
    for (SpellWheelData.Category c : SpellWheelData.Category.values()) {
      // The alias is never a tab of its own.
      if (c == SpellWheelData.Category.WEREWOLF_WOLF) continue;
      if (SpellWheelData.isCustom(c) && !customEnabled.contains(c)) continue;
      if (!clean.contains(c)) clean.add(c);
    }
    order.clear(); order.addAll(clean);
    // Hidden flags for categories no longer in the order are dropped, e.g. a disabled custom slot.
    hidden.removeIf(c -> !order.contains(c));
  }

  private static List<SpellWheelData.Category> parseList(String csv) {
    List<SpellWheelData.Category> out = new ArrayList<>();
    if (csv == null) return out;
    for (String s : csv.split(",")) {
      s = s.trim();
      if (s.isEmpty()) continue;
      // Names that match no enum constant are skipped, so unknown entries in an old file are
      // ignored instead of failing the load.
      try { out.add(SpellWheelData.Category.valueOf(s)); } catch (IllegalArgumentException ignored) { /* unknown category */ }
    }
    return out;
  }

  private static String csv(Collection<SpellWheelData.Category> cs) {
    StringBuilder sb = new StringBuilder();
    for (SpellWheelData.Category c : cs) { if (sb.length() > 0) sb.append(','); sb.append(c.name()); }
    return sb.toString();
  }

  private static String cleanName(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder();
    // Keeps only characters from space upward, dropping DEL and '§'; the trim after filtering
    // removes spaces that a dropped character left at an edge.
    for (char ch : s.trim().toCharArray()) if (ch >= 32 && ch != 127 && ch != '§') sb.append(ch);
    String out = sb.toString().trim();
    return out.length() > MAX_NAME_LEN ? out.substring(0, MAX_NAME_LEN) : out;
  }

  private static void save() {
    Properties p = new Properties();
    // EnumSet and EnumMap iterate in declaration order, so hidden, custom and name entries are
    // written in that order.
    p.setProperty("order", csv(order));
    p.setProperty("hidden", csv(hidden));
    p.setProperty("custom", csv(customEnabled));
    for (Map.Entry<SpellWheelData.Category, String> e : names.entrySet()) {
      p.setProperty("name." + e.getKey().name(), e.getValue());
    }
    try (Writer w = Files.newBufferedWriter(path(), StandardCharsets.UTF_8)) {
      p.store(w, "Vampire spell wheel layout");
    } catch (IOException e) {
      // a write failure just means no persistence.
    }
  }
}
