/*
 * Lets witches and siphoners brew timed potions by typing fixed incantations in chat, with the
 * outcome decided by a percentage roll. The static initializer registers each recipe and maps its
 * phrases to the recipe key. onChat looks a phrase up and hands the recipe to startBrew, which
 * checks eligibility, reagents and a per-recipe cooldown, removes the reagents and records a
 * BrewState for the player. onPlayerTick then drives each recorded brew once per server tick: it
 * draws the ritual ring, interrupts the brew if the player leaves the circle, enters a totem or
 * loses lineage, and calls resolveBrew once the brew time has passed. The two per-player maps,
 * activeBrews and cooldowns, hold all state between these calls.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class AlchemySystem {

	/**
	 * Particle types shared by the ritual ring, the start and completion bursts and the interrupt
	 * effect; each recipe adds its own accent particle on top of these.
	 */
	private static final ParticleOptions RITUAL_RING_PARTICLE = ParticleTypes.f_123771_;
	private static final ParticleOptions RITUAL_CORE_PARTICLE = ParticleTypes.f_123745_;
	private static final ParticleOptions RITUAL_DUST_PARTICLE = ParticleTypes.f_123783_;
	private static final ParticleOptions SUCCESS_PARTICLE_A = ParticleTypes.f_123748_;
	private static final ParticleOptions SUCCESS_PARTICLE_B = ParticleTypes.f_123810_;
	private static final ParticleOptions FAILURE_PARTICLE_A = ParticleTypes.f_123762_;
	private static final ParticleOptions FAILURE_PARTICLE_B = ParticleTypes.f_123755_;
	private static final ParticleOptions INTERRUPT_PARTICLE = ParticleTypes.f_123759_;
	/**
	 * Serves twice: as the farthest a brewing player may stray from the brew's anchor, and, scaled
	 * by 0.85, as the radius of the drawn ring, so the ring sits just inside the limit.
	 */
	private static final double RITUAL_RADIUS = 2.5;
	private static final int RITUAL_RING_SEGMENTS = 16;
	/**
	 * The ring is redrawn only on game ticks divisible by this value, so once every four ticks
	 * rather than every tick.
	 */
	private static final int RITUAL_PARTICLE_TICKS = 4;

	/**
	 * One required reagent: an item and how many of it must be in the inventory; every registered
	 * recipe asks for one of each.
	 */
	private static class Ingredient {
		final Item item;
		final int count;

		Ingredient(Item item, int count) {
			this.item = item;
			this.count = count;
		}
	}

	/**
	 * Describes one brew; at resolution the success roll picks one of the two consumers, which
	 * then runs on the server player.
	 */
	private static class AlchemyRecipe {
		final String key;
		final String displayName;
		final List<String> incantations;
		/**
		 * Minimum value of SpellChatSystem.getWitchLevel; also the baseline from which each level
		 * above it adds 8 percent success.
		 */
		final int requiredWitchLevel;
		/**
		 * The level check is skipped only when this flag is set and the player is a siphoner at
		 * the moment the brew starts.
		 */
		final boolean siphonerBypassesLevel;
		final boolean siphonerSuccessBonus;
		final List<Ingredient> ingredients;
		/**
		 * Brew length in game ticks, compared against elapsed level time. The start message shows
		 * it divided by 20 as seconds, with integer division, so 150 would read as 7s.
		 */
		final int brewTicks;
		/**
		 * Starting point for computeSuccessChance before the level and siphoner bonuses; the final
		 * value is clamped to 5..97.
		 */
		final double baseSuccessPercent;
		/**
		 * Measured in wall-clock seconds from System.currentTimeMillis, not in game ticks, so it
		 * does not depend on the server's tick rate.
		 */
		final int cooldownSeconds;
		final ParticleOptions accentParticle;
		final Consumer<ServerPlayer> onSuccess;
		final Consumer<ServerPlayer> onFailure;

		AlchemyRecipe(String key, String displayName, List<String> incantations,
				int requiredWitchLevel, boolean siphonerBypassesLevel,
				boolean siphonerSuccessBonus, List<Ingredient> ingredients,
				int brewTicks, double baseSuccessPercent, int cooldownSeconds,
				ParticleOptions accentParticle, Consumer<ServerPlayer> onSuccess,
				Consumer<ServerPlayer> onFailure) {
			this.key = key;
			this.displayName = displayName;
			this.incantations = incantations;
			this.requiredWitchLevel = requiredWitchLevel;
			this.siphonerBypassesLevel = siphonerBypassesLevel;
			this.siphonerSuccessBonus = siphonerSuccessBonus;
			this.ingredients = ingredients;
			this.brewTicks = brewTicks;
			this.baseSuccessPercent = baseSuccessPercent;
			this.cooldownSeconds = cooldownSeconds;
			this.accentParticle = accentParticle;
			this.onSuccess = onSuccess;
			this.onFailure = onFailure;
		}
	}

	/**
	 * Keyed by recipe key and filled only by register. Both maps here are initialized in their
	 * declarations so they exist before the static block below calls register.
	 */
	private static final Map<String, AlchemyRecipe> ALCHEMY_RECIPES = new LinkedHashMap<>();
	/**
	 * Maps each incantation to its recipe key; a phrase registered twice would point at the later
	 * recipe, since put overwrites.
	 */
	private static final Map<String, String> PHRASE_TO_KEY = new HashMap<>();
	/**
	 * Holds at most one active brew per player UUID; an entry exists from the moment the reagents
	 * are consumed until the brew completes or is interrupted.
	 */
	private static final Map<UUID, BrewState> activeBrews;
	/**
	 * Per player UUID, the millisecond time each recipe was last started; only onCooldown reads
	 * and writes it.
	 */
	private static final Map<UUID, Map<String, Long>> cooldowns;

	static {
		// Recipe arguments in order: key, colored display name, chat phrases, required level, the
		// two siphoner flags, reagents, brew ticks, base success percent, cooldown seconds, accent
		// particle, then the success and failure actions. Effect durations are in ticks and
		// amplifiers are zero-based, so 200, 1 is ten seconds at level II.
		register(new AlchemyRecipe(
				"vitae",
				"\u00A7aElixir of Vitality",
				List.of("ad alchemium vitae", "brew elixir of vitality"),
				1, false, false,
				List.of(
						new Ingredient(Items.f_42677_, 1),
						new Ingredient(Items.f_42586_, 1),
						new Ingredient(Items.f_42588_, 1)
				),
				100,
				70.0, 60,
				ParticleTypes.f_123750_,
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 40, 0));
					player.m_213846_(Component.m_237113_("\u00A7a\u2727 The elixir settles warm in your chest \u2014 vitality restored. \u2727"));
				},
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 1));
					player.m_213846_(Component.m_237113_("\u00A74\u2727 The elixir curdles in your throat \u2014 something has gone very wrong. \u2727"));
				}
		));

		register(new AlchemyRecipe(
				"ignis",
				"\u00A7cVolatile Flame Draught",
				List.of("ad alchemium ignis", "brew volatile flame draught"),
				1, false, false,
				List.of(
						new Ingredient(Items.f_42593_, 1),
						new Ingredient(Items.f_42542_, 1),
						new Ingredient(Items.f_42403_, 1)
				),
				80,
				65.0, 45,
				ParticleTypes.f_123744_,
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0));
					player.m_213846_(Component.m_237113_("\u00A7c\u2727 Fire blooms in your veins without burning you. The draught took. \u2727"));
				},
				player -> {
					// This failure action needs the ServerLevel to set off an explosion half a
					// block above the player; ExplosionInteraction.NONE keeps the blast from
					// breaking blocks.
					ServerLevel level = (ServerLevel) player.m_284548_();
					Vec3 pos = player.m_20182_();
					level.m_255391_(player, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 1.2F, false, Level.ExplosionInteraction.NONE);
					player.m_20254_(4);
					player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));
					player.m_213846_(Component.m_237113_("\u00A74\u2727 The draught ignites in your hands \u2014 it was never meant to be rushed! \u2727"));
				}
		));

		register(new AlchemyRecipe(
				"umbra",
				"\u00A78Shadow Draught",
				List.of("ad alchemium umbra", "brew shadow draught"),
				2, false, false,
				List.of(
						new Ingredient(Items.f_42592_, 1),
						new Ingredient(Items.f_42714_, 1),
						new Ingredient(Items.f_42532_, 1)
				),
				120,
				60.0, 70,
				ParticleTypes.f_123765_,
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1));
					player.m_213846_(Component.m_237113_("\u00A78\u2727 Shadow folds around you like a cloak. You are unseen. \u2727"));
				},
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 160, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2));
					player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 160, 0));
					player.m_213846_(Component.m_237113_("\u00A78\u2727 The shadow does not obey \u2014 it swallows your sight instead. \u2727"));
				}
		));

		// The only recipe with both siphoner flags set: a siphoner may start it below level 2 and
		// also gains 15 percent success.
		register(new AlchemyRecipe(
				"sanguinis",
				"\u00A74Sanguine Elixir",
				List.of("ad alchemium sanguinis", "brew sanguine elixir"),
				2, true, true,
				List.of(
						new Ingredient(Items.f_42451_, 1),
						new Ingredient(Items.f_42648_, 1),
						new Ingredient(Items.f_42591_, 1)
				),
				140,
				55.0, 90,
				ParticleTypes.f_123784_,
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 600, 2));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 40, 0));
					player.m_5634_(6.0F);
					player.m_213846_(Component.m_237113_("\u00A74\u2727 Blood-warmth floods your body \u2014 the sanguine working holds. \u2727"));
				},
				player -> {
					player.m_6469_(player.m_269291_().m_269425_(), 4.0F);
					player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 300, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 1));
					player.m_213846_(Component.m_237113_("\u00A74\u2727 The elixir turns on you \u2014 it drinks instead of giving. \u2727"));
				}
		));

		register(new AlchemyRecipe(
				"tempestas",
				"\u00A7bStorm Tonic",
				List.of("ad alchemium tempestas", "brew storm tonic"),
				3, false, false,
				List.of(
						new Ingredient(Items.f_42593_, 1),
						new Ingredient(Items.f_42714_, 1),
						new Ingredient(Items.f_42402_, 1),
						new Ingredient(Items.f_42403_, 1)
				),
				160,
				50.0, 100,
				ParticleTypes.f_123796_,
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 400, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 2));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 400, 1));
					player.m_213846_(Component.m_237113_("\u00A7b\u2727 The storm answers you \u2014 the air itself carries your steps. \u2727"));
				},
				player -> {
					player.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));
					player.m_213846_(Component.m_237113_("\u00A7b\u2727 The storm does not answer \u2014 it seizes you instead! \u2727"));
				}
		));

		register(new AlchemyRecipe(
				"philosophorum",
				"\u00A76\u00A7lPhilosopher's Draught",
				List.of("ad alchemium philosophorum", "brew philosopher's draught"),
				4, false, false,
				List.of(
						new Ingredient(Items.f_42586_, 1),
						new Ingredient(Items.f_42436_, 1),
						new Ingredient(Items.f_42588_, 1),
						new Ingredient(Items.f_42451_, 1)
				),
				200,
				40.0, 180,
				ParticleTypes.f_123810_,
				player -> {
					player.m_21153_(player.m_21233_());
					player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 3));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2));
					player.m_21195_(MobEffects.f_19614_);
					player.m_21195_(MobEffects.f_19615_);
					player.m_21195_(MobEffects.f_19613_);
					player.m_213846_(Component.m_237113_("\u00A76\u00A7l\u2727 The Philosopher's Draught succeeds \u2014 you feel remade. \u2727"));
				},
				player -> {
					ServerLevel level = (ServerLevel) player.m_284548_();
					Vec3 pos = player.m_20182_();
					level.m_255391_(player, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 1.8F, false, Level.ExplosionInteraction.NONE);
					player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 160, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 160, 1));
					player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2));
					player.m_213846_(Component.m_237113_("\u00A74\u00A7l\u2727 The Great Work collapses \u2014 the backlash is severe. \u2727"));
				}
		));

		// Assigned last in the static block; the registration above never reads them.
		activeBrews = new HashMap<>();
		cooldowns = new HashMap<>();
	}

	/**
	 * Stores the recipe and each incantation exactly as written, so phrases must already be
	 * lowercase and trimmed to match what onChat looks up.
	 */
	private static void register(AlchemyRecipe recipe) {
		ALCHEMY_RECIPES.put(recipe.key, recipe);
		for (String phrase : recipe.incantations) {
			PHRASE_TO_KEY.put(phrase, recipe.key);
		}
	}

	/**
	 * Everything onPlayerTick needs to run a brew: which recipe, the game time it began and the
	 * fixed position the circle is measured from.
	 */
	private static class BrewState {
		final String recipeKey;
		final long startTick;
		final Vec3 anchor;

		BrewState(String recipeKey, long startTick, Vec3 anchor) {
			this.recipeKey = recipeKey;
			this.startTick = startTick;
			this.anchor = anchor;
		}
	}

	/**
	 * True while the player has an entry in activeBrews; startBrew uses it to refuse a second
	 * brew.
	 */
	public static boolean isBrewing(ServerPlayer player) {
		return activeBrews.containsKey(player.m_20148_());
	}

	/**
	 * Tests and starts a cooldown in one call. If the key was last started fewer than the given
	 * seconds ago, it returns true and leaves the stored time alone; otherwise it stores now and
	 * returns false. The division truncates, so with 60 seconds a gap of 59,999 ms gives 59 and is
	 * still on cooldown, while 60,000 ms gives 60 and is allowed.
	 */
	private static boolean onCooldown(ServerPlayer player, String key, int seconds) {
		cooldowns.putIfAbsent(player.m_20148_(), new HashMap<>());
		Map<String, Long> map = cooldowns.get(player.m_20148_());
		long now = System.currentTimeMillis();
		if (map.containsKey(key) && (now - map.get(key)) / 1000L < seconds) {
			return true;
		}
		map.put(key, now);
		return false;
	}

	/**
	 * Matches exact phrases only: the raw text is lowercased and trimmed, so "  Ad Alchemium
	 * Vitae" finds vitae. Any extra word makes the lookup miss, and the message goes through as
	 * normal chat.
	 */
	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		ServerPlayer player = event.getPlayer();
		String msg = event.getRawText().toLowerCase().trim();
		if (msg.isEmpty()) return;

		String key = PHRASE_TO_KEY.get(msg);
		if (key == null) return;

		// Cancelled before any checks run, so even a refused incantation is not broadcast as chat.
		event.setCanceled(true);
		AlchemyRecipe recipe = ALCHEMY_RECIPES.get(key);
		startBrew(player, recipe);
	}

	/**
	 * Runs the checks in order and stops at the first failure with a message: lineage, totem,
	 * existing brew, level, reagents, then cooldown. The cooldown test comes after the reagent
	 * test, so a player missing reagents does not start a cooldown. Once it passes, the reagents
	 * are removed and the brew is recorded, so a later interruption loses both the reagents and
	 * the cooldown time.
	 */
	private static void startBrew(ServerPlayer player, AlchemyRecipe recipe) {
		if (!isAlchemist(player)) {
			player.m_213846_(Component.m_237113_("\u00A74You have no witch lineage. Alchemy is beyond you. \u2727"));
			return;
		}
		if (SpellChatSystem.isInsideAnyTotem(player)) {
			player.m_213846_(Component.m_237113_("\u00A78\u2726 The Moroccan Totem smothers the working before it can begin. \u2727"));
			return;
		}
		if (isBrewing(player)) {
			player.m_213846_(Component.m_237113_("\u00A7cYou are already mid-working \u2014 finish or interrupt it first. \u2727"));
			return;
		}

		boolean siphoner = SiphonerSystem.isSiphoner(player);
		// The level check runs unless the recipe allows a siphoner bypass and this player is a
		// siphoner; for recipes with the flag off it always runs.
		if (!recipe.siphonerBypassesLevel || !siphoner) {
			int level = SpellChatSystem.getWitchLevel(player);
			if (level < recipe.requiredWitchLevel) {
				player.m_213846_(Component.m_237113_(
						"\u00A7cThis working requires witch level \u00A74" + recipe.requiredWitchLevel +
						"\u00A7c. \u00A78(You are level " + level + ") \u2727"));
				return;
			}
		}
		if (!hasIngredients(player, recipe.ingredients)) {
			player.m_213846_(Component.m_237113_(
					"\u00A7cYou lack the reagents for \u00A74" + recipe.displayName +
					"\u00A7c. \u00A78Requires: " + describeIngredients(recipe.ingredients) + " \u2727"));
			return;
		}
		// From here on, the cooldown has already started.
		if (onCooldown(player, recipe.key, recipe.cooldownSeconds)) {
			player.m_213846_(Component.m_237113_(
					"\u00A77The ingredients for \u00A7f" + recipe.displayName +
					" \u00A77have not settled yet. Wait a while. \u2727"));
			return;
		}

		// hasIngredients has just confirmed the counts, so each reagent's loop in
		// consumeIngredients can take its full amount.
		consumeIngredients(player, recipe.ingredients);

		// The start time uses level game time, the same clock onPlayerTick reads, so elapsed is
		// counted in ticks.
		long now = ((ServerLevel) player.m_284548_()).m_46467_();
		activeBrews.put(player.m_20148_(), new BrewState(recipe.key, now, player.m_20182_()));

		ServerLevel level = (ServerLevel) player.m_284548_();
		Vec3 pos = player.m_20182_();
		level.m_8767_(RITUAL_CORE_PARTICLE, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 20, 0.3, 0.2, 0.3, 0.02);
		level.m_8767_(recipe.accentParticle, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 15, 0.4, 0.5, 0.4, 0.02);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 0.9F, 0.7F);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11772_, SoundSource.PLAYERS, 1.0F, 0.6F);

		player.m_213846_(Component.m_237113_("\u00A75\u2727 You begin the working: \u00A7d" + recipe.displayName + "\u00A75. \u2727"));
		player.m_213846_(Component.m_237113_("\u00A78Stand within the circle and stay unbroken for \u00A77" + (recipe.brewTicks / 20) + "s\u00A78. \u2727"));
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only server players have brews, and only the END phase is handled, so each brew is
		// checked once per tick instead of twice.
		if (!(event.player instanceof ServerPlayer player)) return;
		if (event.phase != TickEvent.Phase.END) return;

		UUID id = player.m_20148_();
		BrewState brew = activeBrews.get(id);
		if (brew == null) return;

		AlchemyRecipe recipe = ALCHEMY_RECIPES.get(brew.recipeKey);
		if (recipe == null) {
			activeBrews.remove(id);
			return;
		}

		long now = ((ServerLevel) player.m_284548_()).m_46467_();
		long elapsed = now - brew.startTick;

		if (SpellChatSystem.isInsideAnyTotem(player)) {
			interruptBrew(player, recipe, "\u00A78The Moroccan Totem shatters your ritual circle! \u2727");
			return;
		}
		if (!isAlchemist(player)) {
			interruptBrew(player, recipe, "\u00A74Your lineage falters \u2014 the working collapses! \u2727");
			return;
		}
		// Distance is measured from the anchor recorded at start, not from the player's previous
		// position, so slow drifting still adds up to an interruption.
		if (player.m_20182_().m_82554_(brew.anchor) > RITUAL_RADIUS) {
			interruptBrew(player, recipe, "\u00A7cYou stepped outside the ritual circle \u2014 the working collapses! \u2727");
			return;
		}

		// Keyed on level time rather than elapsed time, so ring frames line up with the world
		// clock instead of the brew start.
		if (now % RITUAL_PARTICLE_TICKS == 0L) {
			spawnRitualRing(player, brew, recipe);
		}

		// Fires only on the tick where elapsed equals half exactly; 100 ticks gives tick 50 and 80
		// gives 40, while an odd length truncates, so 75 would give 37.
		long half = recipe.brewTicks / 2;
		if (elapsed == half && half > 0L) {
			player.m_213846_(Component.m_237113_("\u00A78The working steadies... halfway to completion. \u2727"));
		}

		// The brew is removed before resolving, so isBrewing is already false while the success or
		// failure action runs.
		if (elapsed >= recipe.brewTicks) {
			activeBrews.remove(id);
			resolveBrew(player, recipe);
		}
	}

	/**
	 * Clears the brew and plays the interrupt effect; the reagents are not returned and the
	 * cooldown set in startBrew stays.
	 */
	private static void interruptBrew(ServerPlayer player, AlchemyRecipe recipe, String message) {
		activeBrews.remove(player.m_20148_());
		ServerLevel level = (ServerLevel) player.m_284548_();
		Vec3 pos = player.m_20182_();
		level.m_8767_(INTERRUPT_PARTICLE, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.03);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8F, 1.1F);
		player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0));
		player.m_213846_(Component.m_237113_(message));
		player.m_213846_(Component.m_237113_("\u00A78The reagents for \u00A77" + recipe.displayName + " \u00A78are already spent and lost. \u2727"));
	}

	/**
	 * The roll is a random value scaled by 100, and the brew succeeds when the roll is at or below
	 * the chance. With chance 71 and roll 70.6 it succeeds and the player sees "71% chance —
	 * rolled 70%", since both numbers are truncated to int for display.
	 */
	private static void resolveBrew(ServerPlayer player, AlchemyRecipe recipe) {
		double chance = computeSuccessChance(player, recipe);
		double roll = player.m_217043_().m_188500_() * 100.0;
		boolean success = roll <= chance;

		if (success) {
			playSuccessBurst(player, recipe);
			recipe.onSuccess.accept(player);
		} else {
			playFailureBurst(player, recipe);
			recipe.onFailure.accept(player);
		}
		player.m_213846_(Component.m_237113_(
				"\u00A78(\u00A77" + (int) chance + "% chance \u00A78\u2014 rolled \u00A77" + (int) roll + "%\u00A78) \u2727"));
	}

	/**
	 * Example: Sanguine Elixir has base 55 and requires level 2, so at level 4 it gets 55 + 2 × 8
	 * = 71, and a siphoner adds 15 for 86. A player below the required level, possible only
	 * through the siphoner bypass, gets no penalty because only positive differences count.
	 */
	private static double computeSuccessChance(ServerPlayer player, AlchemyRecipe recipe) {
		double chance = recipe.baseSuccessPercent;
		int witchLevel = SpellChatSystem.getWitchLevel(player);
		int levelDelta = witchLevel - recipe.requiredWitchLevel;
		if (levelDelta > 0) {
			chance += levelDelta * 8.0;
		}
		if (recipe.siphonerSuccessBonus && SiphonerSystem.isSiphoner(player)) {
			chance += 15.0;
		}
		// Clamped so no brew is ever certain or impossible: 120 becomes 97 and 0 becomes 5.
		return Math.max(5.0, Math.min(97.0, chance));
	}

	/**
	 * Counts each item across the whole inventory; any reagent short of its count fails the whole
	 * check.
	 */
	private static boolean hasIngredients(ServerPlayer player, List<Ingredient> reqs) {
		Inventory inv = player.m_150109_();
		for (Ingredient req : reqs) {
			if (inv.m_18947_(req.item) < req.count) return false;
		}
		return true;
	}

	/**
	 * Walks the slots in index order, shrinking matching stacks until each reagent's count is met,
	 * so one reagent may be taken from several stacks.
	 */
	private static void consumeIngredients(ServerPlayer player, List<Ingredient> reqs) {
		Inventory inv = player.m_150109_();
		for (Ingredient req : reqs) {
			int remaining = req.count;
			for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
				ItemStack stack = inv.m_8020_(i);
				if (stack.m_41720_() == req.item) {
					int take = Math.min(remaining, stack.m_41613_());
					stack.m_41774_(take);
					remaining -= take;
				}
			}
		}
		inv.m_6596_();
	}

	/**
	 * Builds the list shown when reagents are missing, such as "1x A, 1x B", using each item's
	 * display name and leaving no trailing comma.
	 */
	private static String describeIngredients(List<Ingredient> reqs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < reqs.size(); i++) {
			Ingredient r = reqs.get(i);
			sb.append(r.count).append("x ").append(new ItemStack(r.item).m_41786_().getString());
			if (i < reqs.size() - 1) sb.append(", ");
		}
		return sb.toString();
	}

	/**
	 * A player qualifies as either a witch or a siphoner; this is checked both at start and on
	 * every brew tick.
	 */
	private static boolean isAlchemist(ServerPlayer player) {
		return SpellChatSystem.isWitch(player) || SiphonerSystem.isSiphoner(player);
	}

	/**
	 * Draws 16 particles evenly spaced around the anchor at radius 2.125 (2.5 × 0.85), each 22.5
	 * degrees apart. It adds dust on every fourth point and a small accent at the player.
	 */
	private static void spawnRitualRing(ServerPlayer player, BrewState brew, AlchemyRecipe recipe) {
		ServerLevel level = (ServerLevel) player.m_284548_();
		Vec3 center = brew.anchor;
		double radius = RITUAL_RADIUS * 0.85;
		double step = (2 * Math.PI) / RITUAL_RING_SEGMENTS;
		// Rotates the ring by 0.06 radians per tick of level time, wrapping every 100 ticks; at
		// time 250 the offset is 50 × 0.06 = 3.0 radians.
		double spin = (level.m_46467_() % 100) * 0.06;

		for (int i = 0; i < RITUAL_RING_SEGMENTS; i++) {
			double angle = i * step + spin;
			double x = center.f_82479_ + radius * Math.cos(angle);
			double z = center.f_82481_ + radius * Math.sin(angle);
			level.m_8767_(RITUAL_RING_PARTICLE, x, center.f_82480_ + 0.1, z, 1, 0.0, 0.0, 0.0, 0.0);
			// Points 0, 4, 8 and 12 get dust, giving four evenly spaced marks.
			if (i % 4 == 0) {
				level.m_8767_(RITUAL_DUST_PARTICLE, x, center.f_82480_ + 0.1, z, 1, 0.0, 0.02, 0.0, 0.0);
			}
		}

		// The accent follows the player's current position, while the core particle stays on the
		// anchor.
		level.m_8767_(recipe.accentParticle, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 2, 0.3, 0.4, 0.3, 0.01);
		level.m_8767_(RITUAL_CORE_PARTICLE, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 1, 0.1, 0.05, 0.1, 0.005);
	}

	/**
	 * Uses the two fixed success particles plus the recipe's accent, all centred about a block
	 * above the player.
	 */
	private static void playSuccessBurst(ServerPlayer player, AlchemyRecipe recipe) {
		ServerLevel level = (ServerLevel) player.m_284548_();
		Vec3 pos = player.m_20182_();
		level.m_8767_(SUCCESS_PARTICLE_A, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 30, 0.6, 0.6, 0.6, 0.03);
		level.m_8767_(SUCCESS_PARTICLE_B, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25, 0.5, 0.6, 0.5, 0.04);
		level.m_8767_(recipe.accentParticle, pos.f_82479_, pos.f_82480_ + 1.2, pos.f_82481_, 20, 0.4, 0.5, 0.4, 0.02);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.1F);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7F, 1.3F);
	}

	/**
	 * Unlike the success burst, this uses no accent particle, so every recipe fails with the same
	 * visual.
	 */
	private static void playFailureBurst(ServerPlayer player, AlchemyRecipe recipe) {
		ServerLevel level = (ServerLevel) player.m_284548_();
		Vec3 pos = player.m_20182_();
		level.m_8767_(FAILURE_PARTICLE_A, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 40, 0.6, 0.6, 0.6, 0.03);
		level.m_8767_(FAILURE_PARTICLE_B, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 25, 0.6, 0.6, 0.6, 0.03);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 0.7F);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 0.8F, 0.4F);
	}
}
