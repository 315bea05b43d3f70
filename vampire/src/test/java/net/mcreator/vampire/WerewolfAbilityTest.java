/*
 * Exercises the /wability werewolf abilities, venom collection and the venom bottle on a running
 * host, checking command replies, the zombie's health, effects, attributes and client state. Each
 * test starts as a daytime lycanthrope facing a single zombie 2 blocks ahead. become revokes the
 * four lineage advancements before granting the listed ones, so become() with no arguments leaves
 * a plain human. Damage checks subtract armored(d) from the zombie's 20 health. Some tests tick
 * hundreds of times so cooldowns and buffs left by other tests run out, because every test shares
 * one host player and world. Partial Shift is also checked on the client, through the
 * ClientPartialShift bits and the vertex counts drawn() collects.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem;
import net.mcreator.vampire.procedures.WerewolfVenomSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The werewolf wheel abilities through /wability (human form, wolf form, the hybrid's
 * Partial Shift and double jump), venom collection and the venom bottle.
 */
class WerewolfAbilityTest extends HostTest {
	/**
	 * Because become revokes all four first, each call sets the lineage outright rather than
	 * adding to it.
	 */
	private static final String[] LINEAGE = { "lycanthropy", "vampire_base", "hybrid", "original_vampire" };

	static void become(String... advancements) {
		for (String a : LINEAGE)
			run("/advancement revoke @s only vampire:" + a);
		for (String a : advancements)
			run("/advancement grant @s only vampire:" + a);
	}

	/** Human form, by day, as a plain lycanthrope, with a fresh zombie 2 blocks ahead on the ground and in sight. */
	@BeforeEach
	void human() {
		host.minecraft().m_91152_(null);
		// Day is set so that no full moon forces the lycanthrope into wolf form, and the lines
		// after it put health, position, motion and effects back to known values for every test.
		become("lycanthropy");
		run("/time set 1000", "tick 90");
		ServerPlayer p = host.player();
		p.m_21153_(20f);
		p.m_6034_(0.5, 1, 0.5);
		p.m_20256_(Vec3.f_82478_);
		run("/effect clear @s");
		freshZombie();
	}

	/** A new zombie 2 blocks ahead, in sight; the killed ones are gone first (20 ticks). */
	static void freshZombie() {
		// Killing every zombie first keeps zombie() finding only the new one; the 2 ticks after
		// summoning let it exist before look turns the player toward it.
		run("/kill @e[type=minecraft:zombie]", "tick 21", "/summon minecraft:zombie ~ ~ ~2", "tick 2", "look minecraft:zombie");
	}

	static void clearInventory() {
		// Empties the 36 main slots one by one, so a given item lands in slot 0 and bare-hand
		// attacks have nothing held.
		for (int i = 0; i < 36; i++)
			host.player().m_150109_().m_6836_(i, ItemStack.f_41583_);
	}

	/** Damage after the zombie's 2 armour points. */
	static float armored(float d) {
		// The reduction is max(0.4, 2 - d/2) out of 25: for 5 damage, 2 - 2.5 = -0.5 is raised to
		// 0.4, so 5 × (1 - 0.016) = 4.92; for 1.5 damage the reduction is 1.25, so 1.5 × 0.95 =
		// 1.425. Any hit of 3.2 or more uses the 0.4 floor, the factor 0.984.
		return d * (1 - Math.max(0.4f, 2 - d / 2) / 25);
	}

	/** Vertices the client hands to the buffers for the local player: third person, first-person right arm. */
	static int[] drawn() {
		Minecraft mc = host.minecraft();
		// Two separate buffer sources keep the body and first-person arm vertex counts apart.
		MultiBufferSource.BufferSource body = new MultiBufferSource.BufferSource(), arm = new MultiBufferSource.BufferSource();
		mc.m_91290_().m_114382_(mc.f_91074_).m_7392_(mc.f_91074_, 0f, 0f, new PoseStack(), body, 0xF000F0);
		// The first-person arm is drawn only by listeners of RenderArmEvent, so a count above 0
		// means a listener drew an arm; without a shift it is 0.
		MinecraftForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), arm, 0xF000F0, mc.f_91074_, HumanoidArm.RIGHT));
		return new int[] { body.vertexCount(), arm.vertexCount() };
	}

	static Zombie zombie() {
		ServerPlayer p = host.player();
		// Takes the first live zombie in a 100-wide box around the origin; tests call freshZombie
		// first so there is only one.
		return p.m_9236_().m_6443_(Zombie.class, new AABB(-50, -10, -50, 50, 50, 50), z -> z.m_6084_()).get(0);
	}

	@Test
	void refusedWithoutLycanthropyOrAsAVampireWithoutHybrid() {
		become();
		assertTrue(run("/wability uppercut").contains("Only werewolves can use these abilities."));
		become("lycanthropy", "vampire_base");
		assertTrue(run("/wability uppercut").contains("Only werewolves can use these abilities."));
		// The zombie's full 20 health shows no refused uppercut landed.
		assertEquals(20f, zombie().m_21223_());
		// The player still holds lycanthropy and vampire_base here, so an unknown name is rejected
		// before the lineage refusal is reached.
		assertTrue(run("/wability howl").contains("Unknown ability."));
	}

	@Test
	void uppercutHitsAndLaunchesThenRecharges() {
		String out = run("/wability uppercut");
		assertTrue(out.contains("UPPERCUT!"), out);
		Zombie z = zombie();
		// 5 damage, less the zombie's 2 armour points.
		assertEquals(20f - armored(5f), z.m_21223_(), 0.01f);
		// Vertical speed above 0.5 is the launch.
		assertTrue(z.m_20184_().f_82480_ > 0.5);
		assertTrue(run("/wability uppercut").contains("Uppercut recharging..."));
		// Form gate: a wolf-form ability in human form.
		assertTrue(run("/wability hamstring").contains("You must be in wolf form to use Hamstring."));
	}

	@Test
	void pounceLandsOnTheFirstTargetAndPlaysItsAnimation() {
		// Pounce replies with nothing at once; the hit and its message come on landing a few ticks
		// later, while the client gets the animation name straight away.
		assertEquals("", run("/wability pounce").replace("\n", ""));
		assertEquals("pounce.default_player.new", host.minecraft().f_91074_.getPersistentData().m_128461_("vampire:animation"));
		assertTrue(run("tick 5").contains("You pounce on"));
		Zombie z = zombie();
		assertEquals(20f - armored(6f), z.m_21223_(), 0.01f);
		assertTrue(z.m_21023_(MobEffects.f_19597_));
		// Then three bleed ticks of 1.5.
		run("tick 40");
		// 20 - 5.904 - 3 × 1.425 = 9.821 after 40 ticks of bleeding.
		assertEquals(20f - armored(6f) - 3 * armored(1.5f), z.m_21223_(), 0.01f);
	}

	@Test
	void rendingClawsSlashThreeTimesThenBleed() {
		run("/kill @e[type=minecraft:zombie]");
		// No target: refused and no cooldown charged.
		assertTrue(run("/wability rending_claws").contains("No one close enough to claw."));
		// The second identical refusal, not a recharge message, shows a failed cast charges no
		// cooldown.
		assertTrue(run("/wability rending_claws").contains("No one close enough to claw."));
		freshZombie();
		String out = run("/wability rending_claws", "tick 10");
		assertTrue(out.contains("You rake"), out);
		// Each slash of 2.5 loses 0.03 of itself to armour, so 20 - 3 × 2.425 = 12.725; three
		// bleed ticks of 1 at 0.94 each then leave 9.905.
		assertEquals(20f - 3 * armored(2.5f), zombie().m_21223_(), 0.01f);
		run("tick 80");
		assertEquals(20f - 3 * armored(2.5f) - 3 * armored(1f), zombie().m_21223_(), 0.01f);
	}

	@Test
	void sensesCountTheLivingAndScentFindsNoOneAlone() {
		run("/summon minecraft:wolf ~ ~ ~4", "/summon minecraft:wolf ~ ~ ~5");
		String out = run("/wability wolf_senses");
		// The undead zombie is not counted.
		assertTrue(out.contains("You smell §f2 §7living things nearby."), out);
		assertTrue(host.player().m_21023_(MobEffects.f_19611_));
		assertTrue(run("/wability scent_track").contains("You catch no scent on the wind."));
		// Removing the wolves keeps them out of later tests' counts and pack searches.
		run("/kill @e[type=minecraft:wolf]");
	}

	@Test
	void endureCleansesAndHealsAndRageBuffs() {
		ServerPlayer p = host.player();
		run("/effect give @s minecraft:poison 30 0", "/effect give @s minecraft:weakness 30 0");
		p.m_21153_(10f);
		// Health starts at 10 and this value at 4; endure heals 3 to reach 13 and adds 4 to make
		// 8.
		p.m_7911_(4f);
		assertTrue(run("/wability endure").contains("The pain is just pain."));
		assertFalse(p.m_21023_(MobEffects.f_19614_) || p.m_21023_(MobEffects.f_19613_));
		assertEquals(13f, p.m_21223_(), 0.01f);
		assertEquals(8f, p.m_6103_(), 0.01f);
		double attack = p.m_21051_(Attributes.f_22281_).getValue();
		assertTrue(run("/wability primal_rage").contains("PRIMAL RAGE"));
		assertTrue(p.m_21051_(Attributes.f_22281_).getValue() > attack);
		String status = run("/wability status");
		assertTrue(status.contains("endure") && status.contains("rage"), status);
		run("/kill @e[type=minecraft:zombie]", "tick 201");
		// When endure ends after 201 ticks only its 4 is removed, leaving the 4 set before the
		// cast rather than 0.
		assertEquals(4f, p.m_6103_(), 0.01f, "only the 4 the shield added is taken back");
	}

	@Test
	void wolfFormAbilitiesAndTheirMoonRules() {
		ServerPlayer p = host.player();
		// A hybrid shifts at will: on day 1's night there is no full moon.
		become("lycanthropy", "vampire_base", "hybrid");
		// At 38000, day 1's night, the hybrid presses the shift key and 70 ticks let the change
		// finish before wolf-form abilities are tried.
		run("/time set 38000", "key key.vampire.werewolf_shift", "tick 70");
		assertTrue(run("/wability pounce").contains("Pounce can't be used in wolf form."));
		assertTrue(run("/wability full_moon_fury").contains("Only the full moon can unleash this."));
		run("/time set 25000");
		// At 25000 it is day, so the howl fails on the moon check.
		assertTrue(run("/wability moonlight_howl").contains("The moon isn't up."));
		// Day 0's night is a full moon.
		run("/time set 14000");
		freshZombie();
		assertTrue(run("/wability hamstring").contains("You tear at"));
		assertTrue(zombie().m_21023_(MobEffects.f_19597_) && zombie().m_21023_(MobEffects.f_19613_));
		// Full-moon howl: 6 × 1.5.
		p.m_21153_(5f);
		assertTrue(run("/wability moonlight_howl").contains("The full moon answers your howl."));
		// Health 5 plus 6 × 1.5 = 14.
		assertEquals(14f, p.m_21223_(), 0.01f);
		assertTrue(run("/wability pack_call").contains("The pack answers your call."));
		List<Wolf> pack = p.m_9236_().m_6443_(Wolf.class, p.m_20191_().m_82400_(5), w -> w.m_21830_(p));
		// Pack Call brings two wolves owned by the player, each with 28 max health and the ww_pack
		// tag.
		assertEquals(2, pack.size());
		assertEquals(28f, pack.get(0).m_21233_());
		assertTrue(pack.get(0).m_19880_().contains("ww_pack"));
		assertTrue(run("/wability full_moon_fury").contains("FULL MOON FURY"));
		// The second shift press returns the player to human form for later tests.
		run("/kill @e[type=minecraft:wolf]", "key key.vampire.werewolf_shift");
	}

	@Test
	void wolfStrikesFeedAndHeal() {
		ServerPlayer p = host.player();
		// A lycanthrope taken by the full moon, then a fresh zombie ahead.
		run("/time set 14000", "tick 100");
		p.m_6034_(0.5, 1, 0.5);
		freshZombie();
		// Savage Lunge: 9 on the first thing touched.
		assertEquals("", run("/wability savage_lunge").replace("\n", ""));
		assertTrue(run("tick 5").contains("You bowl over"));
		// 9 at the 0.4 floor is 9 × 0.984 = 8.856, leaving 11.144.
		assertEquals(20f - armored(9f), zombie().m_21223_(), 0.01f);
		// Maul: a kill of living prey feeds 60% of its max health.
		p.m_6034_(0.5, 1, 0.5);
		p.m_20256_(Vec3.f_82478_);
		run("/kill @e[type=minecraft:zombie]", "/summon minecraft:villager ~ ~ ~2", "tick 2", "look minecraft:villager");
		LivingEntity prey = p.m_9236_().m_6443_(Villager.class, p.m_20191_().m_82400_(5), e -> e.m_6084_()).get(0);
		// Dropping the villager to 5 health lets one maul kill it.
		prey.m_21153_(5f);
		p.m_36324_().m_38705_(4);
		String maul = run("/wability maul", "tick 14");
		assertTrue(maul.contains("Your hunger fades."), maul);
		// A villager has 20 max health, so the kill feeds 60% of it, 12, taking the food level
		// from 4 to 16.
		assertEquals(16, p.m_36324_().m_38702_());
		// Feral Frenzy: own hits heal 30% of the damage.
		assertTrue(run("/wability feral_frenzy").contains("FERAL FRENZY"));
		p.m_6034_(0.5, 1, 0.5);
		freshZombie();
		run("/effect give @s minecraft:strength 60 1");
		p.m_21153_(10f);
		run("attack minecraft:zombie");
		// Starting from 10, a heal of 30% only passes 11 if the hit dealt more than about 3.3,
		// which the strength effect makes sure of.
		assertTrue(p.m_21223_() > 11f, "healed to " + p.m_21223_());
		// Wolf Sprint: a big speed boost and jump.
		double speed = p.m_21051_(Attributes.f_22279_).getValue();
		run("/wability wolf_sprint");
		// Speed must nearly double, more than 1.9 times the value read before the sprint.
		assertTrue(p.m_21051_(Attributes.f_22279_).getValue() > speed * 1.9);
		assertTrue(p.m_21023_(MobEffects.f_19603_));
		run("/kill @e[type=minecraft:villager]");
	}

	@Test
	void partialShiftIsForHybridsAndCyclesItsFocus() {
		assertTrue(run("/wability partial_shift").contains("Only hybrids can use Partial Shift."));
		assertTrue(run("/wability partial legs").contains("Only hybrids can use Partial Shift."));
		become("lycanthropy", "vampire_base", "hybrid");
		// Past any cooldown left by another test.
		run("/time set 38000", "tick 200");
		assertTrue(run("/wability partial nose").contains("Choose arms, legs or both."));
		run("/wability partial arms");
		ServerPlayer p = host.player();
		int id = host.minecraft().f_91074_.m_19879_();
		int[] before = drawn();
		assertTrue(run("/wability partial_shift").contains("PARTIAL SHIFT §7- Arms"));
		// The low two bits of the client-side value hold the focus, 1 for arms and 2 for legs; id
		// is the client player's entity id because the value lives on the client.
		assertEquals(1, WerewolfAbilitySystem.ClientPartialShift.get(id) & 3);
		// Fur arms over the model, and a fur arm in first person.
		int[] shifted = drawn();
		// Before the shift nothing draws a first-person arm; after it the body has more vertices
		// and an arm is drawn.
		assertTrue(shifted[0] > before[0] && before[1] == 0 && shifted[1] > 0, shifted[0] + "/" + shifted[1]);
		double speed = p.m_21051_(Attributes.f_22279_).getValue();
		// Focus → legs applies at once: legs speed and jump.
		assertTrue(run("/wability shift_focus").contains("Partial Shift focus: §fLegs §7(applied)"));
		assertEquals(2, WerewolfAbilitySystem.ClientPartialShift.get(id) & 3);
		assertTrue(p.m_21051_(Attributes.f_22279_).getValue() > speed);
		assertTrue(p.m_21023_(MobEffects.f_19603_));
		// Casting again reverts at once, though charging.
		assertTrue(run("/wability partial_shift").contains("settle back into human shape"));
		// Reverting clears the whole value to 0, not only the focus bits, and still starts the
		// cooldown, so the next cast is refused.
		assertEquals(0, WerewolfAbilitySystem.ClientPartialShift.get(id));
		assertTrue(run("/wability partial_shift").contains("Partial Shift recharging..."));
		// 200 ticks outlast the cooldown before both is chosen.
		run("tick 200", "/wability partial both");
		assertTrue(run("/wability partial_shift").contains("Arms & Legs"));
		// Wolf form ends the shift.
		run("key key.vampire.werewolf_shift", "tick 70");
		// Wolf form leaves the partial value at 0; the next press returns the player to human
		// form.
		assertEquals(0, WerewolfAbilitySystem.ClientPartialShift.get(id));
		run("key key.vampire.werewolf_shift");
	}

	@Test
	void clawsAddBareHandDamageAndLegsGiveADoubleJump() {
		become("lycanthropy", "vampire_base", "hybrid");
		// Bare hands; strength makes up for the bloodless hybrid's weakness; earlier tests' buffs run out first.
		clearInventory();
		// 420 ticks let earlier buffs run out, and strength level II for 60 s makes the bare-hand
		// hit measurable.
		run("/time set 38000", "tick 420", "/effect give @s minecraft:strength 60 1", "attack minecraft:zombie");
		float plain = 20f - zombie().m_21223_();
		freshZombie();
		run("/wability partial both", "/wability partial_shift", "attack minecraft:zombie");
		// Claws add 4.5, which at the 0.4 armour floor is 4.5 × 0.984 = 4.428 on top of the plain
		// hit.
		assertEquals(plain + 4.5f * 0.984f, 20f - zombie().m_21223_(), 0.01f);
		assertTrue(plain > 1f);
		// Double jump: a fresh Jump press after 3 airborne ticks.
		LocalPlayer twin = host.minecraft().f_91074_;
		// The first press leaves the ground; after 3 airborne ticks a fresh press must push the
		// client player upward faster than 0.4.
		run("key key.jump", "tick 3", "key key.jump down");
		assertTrue(twin.m_20184_().f_82480_ > 0.4, "double jump velocity");
		// Casting again ends the shift, and 30 ticks let the player land before the same presses
		// are tried without legs.
		run("key key.jump up", "/wability partial_shift", "tick 30");
		twin.m_20256_(Vec3.f_82478_);
		run("key key.jump", "tick 3", "key key.jump down", "key key.jump up");
		// Without the shift the airborne press adds no vertical speed to the zeroed motion.
		assertEquals(0.0, twin.m_20184_().f_82480_, 1e-9);
	}

	@Test
	void statusAndListReport() {
		String status = run("/wability status");
		assertTrue(status.contains("vampire:lycanthropy: §aYES") && status.contains("Can use werewolf abilities: §aYES"), status);
		assertTrue(status.contains("Wolf form: §ffalse"));
		String list = run("/wability");
		assertTrue(list.contains("Human form:") && list.contains("/wability §fmaul") && list.contains("/wability partial §farms|legs|both"), list);
	}

	@Test
	void collectVenomNeedsAWerewolfABottleAndRest() {
		become();
		assertTrue(run("/collectvenom").contains("Only werewolves can produce venom."));
		become("lycanthropy");
		clearInventory();
		assertTrue(run("/collectvenom").contains("You need an empty glass bottle."));
		run("/give @s minecraft:glass_bottle 1");
		assertTrue(run("/collectvenom").contains("You draw your own venom into a bottle."));
		var stack = host.player().m_150109_().m_8020_(0);
		assertEquals("werewolf_venom_bottle", ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_());
		// The filled bottle sits in slot 0 and stores the collecting player's name under
		// VenomOwnerName.
		assertEquals("Dev", stack.m_41783_().m_128461_("VenomOwnerName"));
		run("/give @s minecraft:glass_bottle 1");
		// A second collection straight after is refused with the 300 s wait.
		assertTrue(run("/collectvenom").contains("Your glands are still recovering. Try again in 300s."));
	}

	@Test
	void venomBottleIsLethalToVampiresAndSickensOthers() {
		ServerPlayer p = host.player();
		become();
		clearInventory();
		run("/give @s vampire:werewolf_venom_bottle 1");
		run("use");
		// For a human the venom only adds two effects, checked by presence.
		assertTrue(p.m_21023_(MobEffects.f_19604_) && p.m_21023_(MobEffects.f_19614_));
		run("/effect clear @s");
		clearInventory();
		// Another test's Full Moon Fury (resistance, regeneration) runs out first, with no zombie about.
		run("/kill @e[type=minecraft:zombie]", "tick 420");
		become("vampire_base");
		run("/time set 18000", "/give @s vampire:werewolf_venom_bottle 1");
		String out = run("use");
		assertTrue(out.contains("this was werewolf venom") && out.contains("Werewolf venom spreads through your veins."), out);
		// Drinking leaves an empty glass bottle in the main hand.
		assertEquals("glass_bottle", ForgeRegistries.ITEMS.getKey(p.m_21205_().m_41720_()).m_135815_());
		// The passive regeneration stops and the unclamped magic damage wears a regular vampire down.
		run("tick 40");
		float before = p.m_21223_();
		run("tick 100");
		// The first 40 ticks let the venom take hold; over the next 100 ticks health must fall by
		// more than 5 while the player stays alive.
		assertTrue(p.m_21223_() < before - 5f && p.m_6084_(), before + " -> " + p.m_21223_());
		// A siphoner's purge ends it.
		assertTrue(WerewolfVenomSystem.trySelfPurgeVenom(p));
		assertFalse(WerewolfVenomSystem.isVenomed(p));
		// Revokes every lineage advancement so the vampire state does not reach other tests.
		become();
	}
}
