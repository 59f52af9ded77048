/*
 * Drives combat features through the calls the game makes, such as use, hurt, menu buttons and
 * network payloads, then checks health, mana, cooldowns, effects and inventory. Each test builds
 * its character with newPlayer and places creatures with spawn or spawnAhead; everything it
 * creates goes into the static made list. cleanUp, after each test, takes players off the player
 * list, discards every other entity and gives the client back the player saved in boot. steady
 * removes dodge, gear and effects from a target, so a hit in the test is a hit that lands.
 */
package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.data;
import static com.zalvoro.GameBoot.playAs;
import static com.zalvoro.GameBoot.tick;
import static com.zalvoro.GameBoot.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.BulletEntity;
import com.zalvoro.entity.SkyBoltEntity;
import com.zalvoro.item.GunMagazines;
import com.zalvoro.item.MachineGunItem;
import com.zalvoro.item.ShizuRifleItem;
import com.zalvoro.item.gear.HouyiBowItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.SkySplitterItem;
import com.zalvoro.network.payload.GunTriggerPayload;
import com.zalvoro.network.payload.ReloadGunPayload;
import com.zalvoro.tribe.SlingStoneEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;
import top.theillusivec4.curios.api.CuriosApi;
import com.zalvoro.combat.Afflictions;
import com.zalvoro.combat.ArcheryGear;
import com.zalvoro.combat.DivineJudgment;
import com.zalvoro.combat.SpellStiletto;
import com.zalvoro.combat.VoidAnnihilation;
import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.combat.Rune;
import com.zalvoro.combat.Runes;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.menu.DwarvenAnvilMenu;
import com.zalvoro.menu.RuneTableMenu;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import java.lang.reflect.Field;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Elements, runes, armour, weapon arts, guns, archery and the Dwarven Anvil, driven as in the game.
class CombatJobsTest {
    /**
     * Set once in boot and shared by every test; level is the overworld, where every player,
     * creature and block of these tests is placed.
     */
    private static MinecraftServer server;
    private static ServerLevel level;
    /**
     * The x of the last new player. newPlayer adds 100 before each teleport, so the first player
     * stands at x 1100 and the third at x 1300. It is never reset, so tests never reuse each
     * other's ground.
     */
    private static int nextX = 1000;
    /**
     * Everything a test creates that must not outlive it: players, mobs, the client-side copy and
     * collected projectiles. cleanUp removes players through the player list and discards
     * everything else.
     */
    private static final java.util.List<net.minecraft.world.entity.Entity> made = new java.util.ArrayList<>();
    /**
     * The client's player before any test runs. playAs changes Minecraft.getInstance().player, so
     * cleanUp puts this one back after each test.
     */
    private static LocalPlayer savedLocal;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
        level = server.overworld();
        savedLocal = Minecraft.getInstance().player;
    }

    // The world as it was: the test's players leave, its creatures go, the client is the shared player's again.
    @AfterEach
    void cleanUp() {
        // Restored first, so a later test that does not call playAs acts as the shared player
        // again.
        Minecraft.getInstance().player = savedLocal;
        for (net.minecraft.world.entity.Entity e : made) {
            // A ServerPlayer must leave through the player list instead of being discarded, so the
            // player list drops it as well.
            if (e instanceof ServerPlayer sp) server.getPlayerList().remove(sp);
            else e.discard();
        }
        // Emptied so the next test starts with nothing to remove and no entity is removed twice.
        made.clear();
    }

    private static ServerPlayer newPlayer(String name) {
        ServerPlayer p = GameBoot.join(name);
        made.add(p);
        // Steps x before teleporting, so each player gets its own spot 100 blocks from the last,
        // on the line z = -7000.
        nextX += 100;
        p.teleportTo(level, nextX, 64, -7000, 0, 0);
        // A character built (a raceless player is held in place and unhurtable until it chooses).
        data(p).setRace(Race.HUMAN);
        data(p).setRpgClass(RpgClass.WARRIOR);
        // One tick runs with race and class already set, before the caller takes over.
        tick(1);
        return p;
    }

    /**
     * Places the mob dx blocks along x from the player, at the same height and z and facing yaw 0.
     * It is recorded in made so cleanUp discards it.
     */
    private static <T extends Mob> T spawn(EntityType<T> type, ServerPlayer near, double dx) {
        T mob = type.create(level);
        mob.moveTo(near.getX() + dx, near.getY(), near.getZ(), 0, 0);
        level.addFreshEntity(mob);
        made.add(mob);
        return mob;
    }

    // A creature dz blocks in front of a player looking south (yaw 0).
    private static <T extends Mob> T spawnAhead(EntityType<T> type, ServerPlayer near, double dz) {
        // spawn adds the mob to the level and to made first, at dx 0; the moveTo then shifts it
        // only along z.
        T mob = spawn(type, near, 0);
        mob.moveTo(near.getX(), near.getY(), near.getZ() + dz, 0, 0);
        return mob;
    }

    // Places the block beside the player and right-clicks it, as the host does when the use packet arrives.
    private static void useBlock(ServerPlayer p, net.minecraft.world.level.block.Block block) {
        // Two blocks east keeps the block off the player's own block. Flag 3 updates neighbours
        // and sends the change to clients.
        BlockPos pos = p.blockPosition().east(2);
        level.setBlock(pos, block.defaultBlockState(), 3);
        // The use opens the block's menu as p.containerMenu, which the tests then check with
        // assertInstanceOf.
        level.getBlockState(pos).useWithoutItem(level, p, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void fireMeetsResistanceAndAfflictionTicksToTheClient() {
        ServerPlayer p = newPlayer("Firebrand");
        LivingEntity villager = spawn(EntityType.VILLAGER, p, 3);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, p, -3);
        LivingEntity warded = spawn(EntityType.VILLAGER, p, 5);
        warded.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));
        float villager0 = villager.getHealth(), zombie0 = zombie.getHealth();
        // deal returns true when the fire did damage: true for the villager and the zombie, false
        // for the villager under Fire Resistance.
        assertTrue(ElementalDamage.deal(p, villager, 4f, Element.FIRE));
        assertTrue(ElementalDamage.deal(p, zombie, 4f, Element.FIRE));
        assertFalse(ElementalDamage.deal(p, warded, 4f, Element.FIRE));
        assertEquals(4f, villager0 - villager.getHealth(), 0.01f);
        // The zombie takes twice the fire: 4 dealt becomes 8 lost.
        assertEquals(8f, zombie0 - zombie.getHealth(), 0.01f);
        assertEquals(warded.getMaxHealth(), warded.getHealth());

        // A frost affliction on a mob the client sees: damage every 20 ticks and flames on the client's copy.
        playAs(p);
        // The client copy takes the server villager's entity id, so client code that looks the mob
        // up by id finds it. It goes into made so cleanUp discards it.
        LivingEntity copy = EntityType.VILLAGER.create(Minecraft.getInstance().level);
        copy.setId(villager.getId());
        Minecraft.getInstance().level.addFreshEntity(copy);
        made.add(copy);
        float before = villager.getHealth();
        // Frost for 60 ticks. With damage every 20 ticks, the 41 ticks below cover two damage
        // ticks, and the assertion expects almost two points lost.
        assertTrue(Afflictions.apply(p, villager, Element.FROST, 60, 1f, 2f, false));
        assertTrue(flamesOn(villager.getId()));
        tick(41);
        assertTrue(villager.getHealth() <= before - 1.9f, "two frost ticks: " + (before - villager.getHealth()));

        // The mod's own Frost Aura enchantment afflicts the struck with frost, 80 ticks a level.
        ItemStack aura = new ItemStack(Items.IRON_SWORD);
        // The enchantment comes from the level's enchantment registry by its key and is applied at
        // level 1.
        aura.enchant(level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getHolderOrThrow(com.zalvoro.combat.ElementalEnchantments.FROST_AURA), 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, aura);
        LivingEntity struck = spawn(EntityType.VILLAGER, p, -5);
        struck.hurt(p.damageSources().playerAttack(p), 1f);
        // The frost from the enchantment shows as Slowness; at level 1 its duration equals
        // TICKS_PER_LEVEL, 80 ticks.
        assertEquals(com.zalvoro.combat.ElementalEnchantments.TICKS_PER_LEVEL,
                struck.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
    }

    /**
     * Reads the private static ACTIVE map of AfflictionFlames through reflection and tells whether
     * it holds the entity id. If the field is missing, the test fails with an AssertionError.
     */
    private static boolean flamesOn(int id) {
        try {
            Field f = com.zalvoro.client.AfflictionFlames.class.getDeclaredField("ACTIVE");
            f.setAccessible(true);
            return ((Map<?, ?>) f.get(null)).containsKey(id);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void runeTableInscribesForManaAndTheFusedRuneHitsHarder() {
        ServerPlayer p = newPlayer("Runesmith");
        // 500 mana covers Uruz's inscription; the next assertion checks that exactly manaCost was
        // taken.
        data(p).setMana(500f);
        useBlock(p, ModBlocks.RUNE_TABLE.get());
        RuneTableMenu table = assertInstanceOf(RuneTableMenu.class, p.containerMenu);
        // Two blank tablets: one gets inscribed, and the second is there to stay blank.
        table.getSlot(0).set(new ItemStack(ModItems.BLANK_TABLET.get(), 2));
        // The button id is the rune's ordinal, so the button for Uruz is Rune.URUZ.ordinal().
        assertTrue(table.clickMenuButton(p, Rune.URUZ.ordinal()));
        assertEquals(500f - Rune.URUZ.manaCost, data(p).getMana(), 0.01f);
        // One past the last ordinal names no rune, and clickMenuButton returns false.
        assertFalse(table.clickMenuButton(p, Rune.values().length), "no such rune");
        // findInInventory returns the stack that sits in the inventory, so the split below takes
        // the tablet out of the inventory itself.
        ItemStack tablet = findInInventory(p, ModItems.RUNE_TABLETS.get(Rune.URUZ).get());
        assertFalse(tablet.isEmpty());

        // Fused at the Dwarven Anvil into an iron sword, the rune raises the sword's hit by Uruz's share.
        useBlock(p, ModBlocks.DWARVEN_ANVIL.get());
        DwarvenAnvilMenu anvil = assertInstanceOf(DwarvenAnvilMenu.class, p.containerMenu);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        anvil.getSlot(DwarvenAnvilMenu.EQUIPMENT_SLOT).set(sword);
        anvil.getSlot(DwarvenAnvilMenu.TABLET_SLOT).set(tablet.split(1));
        // Button 2 fuses the tablet's rune into the equipment; buttons 0 and 1 buy levels, as the
        // anvil test shows.
        assertTrue(anvil.clickMenuButton(p, 2));
        assertEquals(java.util.List.of(Rune.URUZ), Runes.of(sword));
        assertTrue(anvil.getSlot(DwarvenAnvilMenu.TABLET_SLOT).getItem().isEmpty());

        LivingEntity plain = spawn(EntityType.VILLAGER, p, 2);
        LivingEntity runic = spawn(EntityType.VILLAGER, p, -2);
        // The plain hit comes first, with the main hand still empty. hurt gets a fixed 5 both
        // times, so the sword's own attack damage plays no part and only the rune on the held item
        // separates the two losses.
        plain.hurt(p.damageSources().playerAttack(p), 5f);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        runic.hurt(p.damageSources().playerAttack(p), 5f);
        float plainLoss = plain.getMaxHealth() - plain.getHealth();
        float runicLoss = runic.getMaxHealth() - runic.getHealth();
        // With a plain loss of 5, the runic loss must be 5 × (1 + URUZ_SHARE).
        assertEquals(plainLoss * (1f + Runes.URUZ_SHARE), runicLoss, 0.01f);

        // Ansuz alone on a blade strikes a share of the hit again as magic.
        ItemStack arcane = new ItemStack(Items.IRON_SWORD);
        // Runes.add puts the rune on the blade directly, without the table or the anvil.
        assertTrue(Runes.add(arcane, Rune.ANSUZ));
        p.setItemInHand(InteractionHand.MAIN_HAND, arcane);
        LivingEntity struck = spawn(EntityType.VILLAGER, p, 4);
        struck.hurt(p.damageSources().playerAttack(p), 5f);
        // Measured against plainLoss from the Uruz check: the extra magic strike adds ARCANE_SHARE
        // of the plain loss.
        assertEquals(plainLoss * (1f + Runes.ARCANE_SHARE), struck.getMaxHealth() - struck.getHealth(), 0.01f);
    }

    /**
     * Returns the first matching stack itself, not a copy, or ItemStack.EMPTY when the inventory
     * holds none, so a count check on EMPTY reads 0.
     */
    private static ItemStack findInInventory(ServerPlayer p, net.minecraft.world.item.Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) return p.getInventory().getItem(i);
        }
        return ItemStack.EMPTY;
    }

    @Test
    void anvilLevelsForCrystalsUpToTheCap() {
        ServerPlayer p = newPlayer("AnvilSmith");
        useBlock(p, ModBlocks.DWARVEN_ANVIL.get());
        DwarvenAnvilMenu anvil = assertInstanceOf(DwarvenAnvilMenu.class, p.containerMenu);
        ItemStack hammer = new ItemStack(ModItems.HELL_HAMMER.get());
        int start = ItemLevels.getLevel(hammer);
        anvil.getSlot(DwarvenAnvilMenu.EQUIPMENT_SLOT).set(hammer);
        // cost(level) is the crystal price of one level from that level; cost(level, n) is the
        // price of n levels. Here that is one level from start, then five more from start + 1.
        int price1 = DwarvenAnvilMenu.cost(start);
        int price5 = DwarvenAnvilMenu.cost(start + 1, 5);
        // Exactly both prices plus one, so after both purchases a single crystal is left.
        p.getInventory().add(new ItemStack(ModItems.EXPERIENCE_CRYSTAL.get(), price1 + price5 + 1));

        // Button 0 buys one level and button 1 buys five, as the level checks after each click
        // show.
        assertTrue(anvil.clickMenuButton(p, 0));
        assertEquals(start + 1, ItemLevels.getLevel(hammer));
        assertTrue(anvil.clickMenuButton(p, 1));
        assertEquals(start + 6, ItemLevels.getLevel(hammer));
        assertEquals(1, findInInventory(p, ModItems.EXPERIENCE_CRYSTAL.get()).getCount());

        // One crystal is short of the next level's price: refused, nothing taken.
        assertTrue(DwarvenAnvilMenu.cost(start + 6) > 1);
        assertFalse(anvil.clickMenuButton(p, 0));
        assertEquals(start + 6, ItemLevels.getLevel(hammer));
        assertEquals(1, findInInventory(p, ModItems.EXPERIENCE_CRYSTAL.get()).getCount());
        // At the cap no level is bought, whatever the purse.
        ItemLevels.withInfo(hammer, DwarvenAnvilMenu.MAX_LEVEL, ItemLevels.getGrade(hammer));
        p.getInventory().add(new ItemStack(ModItems.EXPERIENCE_CRYSTAL.get(), 64));
        assertFalse(anvil.clickMenuButton(p, 1));
        assertEquals(DwarvenAnvilMenu.MAX_LEVEL, ItemLevels.getLevel(hammer));
    }

    @Test
    void hellHammerSlamsNearbyFoesWithFire() {
        ServerPlayer p = newPlayer("Hammerer");
        ItemStack hammer = new ItemStack(ModItems.HELL_HAMMER.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, hammer);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, p, 2);
        // Under the hammer's level the art is refused.
        data(p).setLevel(1);
        p.gameMode.useItem(p, level, hammer, InteractionHand.MAIN_HAND);
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        data(p).setLevel(ItemLevels.getLevel(hammer));
        p.gameMode.useItem(p, level, hammer, InteractionHand.MAIN_HAND);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // The slam may kill the zombie outright, and a dead zombie need not still be burning.
        assertTrue(zombie.isOnFire() || !zombie.isAlive());
        // The cooldown sits on the item type, so any Hell Hammer stack would be cooling down.
        assertTrue(p.getCooldowns().isOnCooldown(hammer.getItem()));

        // Kilineiram's Dark Wave strikes down the look line with negative energy and weakens.
        ItemStack kilineiram = new ItemStack(ModItems.KILINEIRAM.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, kilineiram);
        data(p).setLevel(ItemLevels.getLevel(kilineiram));
        // Six blocks down the look line (positive z, since yaw is 0), where the wave travels.
        Ravager ravager = spawnAhead(EntityType.RAVAGER, p, 6);
        p.gameMode.useItem(p, level, kilineiram, InteractionHand.MAIN_HAND);
        assertTrue(ravager.getHealth() < ravager.getMaxHealth());
        assertTrue(ravager.hasEffect(MobEffects.WEAKNESS));

        // Two-handed: a shield in the off hand can't be raised; with a one-handed sword it can.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        // The off-hand shield must not start: isUsingItem stays false while the two-handed weapon
        // is in the main hand.
        p.startUsingItem(InteractionHand.OFF_HAND);
        assertFalse(p.isUsingItem());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        p.startUsingItem(InteractionHand.OFF_HAND);
        assertTrue(p.isUsingItem());
    }

    // Rolled dodge, gear and effects aside: these checks are about what a landed blow does.
    private static void steady(LivingEntity e) {
        // Only entities that have the mod's dodge attribute are touched; for them the base chance
        // becomes 0.
        var dodge = e.getAttribute(ModAttributes.DODGE_CHANCE);
        if (dodge != null) {
            // The modifiers are copied first, because removing them while iterating the live
            // collection would modify it during the loop.
            for (var m : java.util.List.copyOf(dodge.getModifiers())) dodge.removeModifier(m.id());
            dodge.setBaseValue(0);
        }
        // Clears armour and held items, such as gear a zombie may spawn with, so nothing softens
        // the blow.
        for (EquipmentSlot slot : EquipmentSlot.values()) e.setItemSlot(slot, ItemStack.EMPTY);
        e.removeAllEffects();
    }

    private static void use(ServerPlayer p) {
        // Uses whatever is in the main hand, the way the host does when a use packet arrives.
        p.gameMode.useItem(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    @Test
    void divineJudgmentStrikesTheLookPointForMana() {
        ServerPlayer p = newPlayer("TridentBearer");
        ItemStack trident = new ItemStack(ModItems.DOMINION_TRIDENT.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, trident);
        data(p).setLevel(ItemLevels.getLevel(trident));
        Ravager ravager = spawnAhead(EntityType.RAVAGER, p, 8);
        steady(ravager);
        // One mana short: refused, nothing spent, the trident stays ready.
        data(p).setMana(DivineJudgment.MANA - 1);
        use(p);
        assertEquals(ravager.getMaxHealth(), ravager.getHealth());
        assertEquals(DivineJudgment.MANA - 1, data(p).getMana(), 0.01f);
        assertFalse(p.getCooldowns().isOnCooldown(trident.getItem()));
        // told checks that the player was sent the no-mana message key.
        assertTrue(told(p, "message.zalvoro.no_mana"));
        data(p).setMana(100f);
        use(p);
        assertTrue(ravager.getHealth() < ravager.getMaxHealth());
        // A successful strike takes exactly MANA from the 100 and starts the trident's cooldown.
        assertEquals(100f - DivineJudgment.MANA, data(p).getMana(), 0.01f);
        assertTrue(p.getCooldowns().isOnCooldown(trident.getItem()));
    }

    @Test
    void ginnungagapSwitchesFormsAndItsBlastReachesItsRadius() {
        ServerPlayer p = newPlayer("Axeman");
        ItemStack axe = new ItemStack(ModItems.GINNUNGAGAP_AXE.get());
        data(p).setLevel(ItemLevels.getLevel(axe));
        p.setItemInHand(InteractionHand.MAIN_HAND, axe);
        // Sneak-use puts the axe to rest as the relic, and the relic's wakes the axe again.
        p.setShiftKeyDown(true);
        // A sneak-use with the axe turns it into the Ginnungagap relic in the main hand.
        use(p);
        assertTrue(p.getMainHandItem().is(ModItems.GINNUNGAGAP.get()));
        // Waits past the transform cooldown, so the next sneak-use is not refused for switching
        // too soon.
        tick(VoidAnnihilation.TRANSFORM_COOLDOWN + 1);
        use(p);
        assertTrue(p.getMainHandItem().is(ModItems.GINNUNGAGAP_AXE.get()));
        tick(VoidAnnihilation.TRANSFORM_COOLDOWN + 1);
        // Sneak released: the next use is the axe's blast, not another change of form.
        p.setShiftKeyDown(false);

        Ravager near = spawn(EntityType.RAVAGER, p, 6);
        // RADIUS + 3 blocks away, just outside the blast, while the ravager at 6 is inside it.
        Zombie far = spawn(EntityType.ZOMBIE, p, VoidAnnihilation.RADIUS + 3);
        steady(near);
        steady(far);
        use(p);
        assertTrue(near.getHealth() < near.getMaxHealth());
        assertTrue(near.hasEffect(MobEffects.WITHER));
        assertTrue(near.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertFalse(far.hasEffect(MobEffects.WITHER));
        // The cooldown sits on the axe item, the form that cast the blast.
        assertTrue(p.getCooldowns().isOnCooldown(ModItems.GINNUNGAGAP_AXE.get()));
    }

    @Test
    void spellStilettoCyclesAndCastsItsStoredSpell() {
        ServerPlayer p = newPlayer("Stabber");
        ItemStack stiletto = new ItemStack(ModItems.CLEMENTINE_STILETTO.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, stiletto);
        data(p).setLevel(ItemLevels.getLevel(stiletto));
        data(p).setMana(100f);
        p.setShiftKeyDown(true);
        // Each sneak-use moves the stored spell one step: first to Lightning, then to Charm.
        use(p);
        assertEquals(SpellStiletto.Stored.LIGHTNING, SpellStiletto.stored(stiletto));
        use(p);
        assertEquals(SpellStiletto.Stored.CHARM, SpellStiletto.stored(stiletto));
        // Charm with nobody in the look line: refused, the stiletto stays ready.
        p.setShiftKeyDown(false);
        // A plain use casts the stored Charm; with no creature ahead it is refused, with no
        // cooldown and the no-target message.
        use(p);
        assertFalse(p.getCooldowns().isOnCooldown(stiletto.getItem()));
        assertTrue(told(p, "message.zalvoro.stiletto.no_target"));

        p.setShiftKeyDown(true);
        // From Charm, two more sneak-uses bring Lightning back.
        use(p);
        use(p);
        assertEquals(SpellStiletto.Stored.LIGHTNING, SpellStiletto.stored(stiletto));
        p.setShiftKeyDown(false);
        Zombie zombie = spawnAhead(EntityType.ZOMBIE, p, 6);
        steady(zombie);
        use(p);
        // The zombie may die from the bolt, so a dead zombie also counts as a hit.
        assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());
        assertTrue(p.getCooldowns().isOnCooldown(stiletto.getItem()));
        // The stored spell is cast as from a scroll: the stiletto's cooldown is its price, not mana.
        assertEquals(100f, data(p).getMana(), 0.01f);
    }
    @Test
    void guardianSetBonusTraitAndOneSaveAndTheDoomSetRefusesTheLiving() {
        ServerPlayer p = newPlayer("Guardian");
        // The player's level is set to the set's level, so that level requirement does not block
        // the pieces.
        data(p).setLevel(ArmorSet.GUARDIAN.level);
        var kr = p.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Three pieces, no chest: short of the full set, so no set bonus yet.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            p.setItemSlot(slot, new ItemStack(ModItems.armor(ArmorSet.GUARDIAN, slot)));
        }
        // One tick lets the armour's effects apply before max health is measured.
        tick(1);
        float threePieces = p.getMaxHealth();
        assertFalse(kr.hasModifier(ZalvoRo.id("set.guardian.1")));
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.armor(ArmorSet.GUARDIAN, EquipmentSlot.CHEST)));
        tick(1);
        assertEquals(ArmorSet.GUARDIAN, RpgArmorItem.fullSet(p));
        assertTrue(kr.hasModifier(ZalvoRo.id("set.guardian.1")), "full-set bonus");
        // The cuirass adds 2 max health as a piece and 4 more through its trait, so a 20 before
        // gives 26 after.
        assertEquals(threePieces + 2f + 4f, p.getMaxHealth(), 0.01f, "the cuirass's piece stat and trait");

        // A lethal melee hit leaves one point; a second within the cooldown kills.
        Zombie zombie = spawn(EntityType.ZOMBIE, p, 1);
        p.setHealth(p.getMaxHealth());
        // 500 damage is lethal, yet hurt returns true and the player is left at 1 point.
        assertTrue(p.hurt(zombie.damageSources().mobAttack(zombie), 500f));
        assertEquals(1f, p.getHealth(), 0.01f);
        // Clears the invulnerability frames after the first hit, so the second hit is not absorbed
        // by them and only the save's cooldown decides.
        p.invulnerableTime = 0;
        p.hurt(zombie.damageSources().mobAttack(zombie), 500f);
        assertTrue(p.isDeadOrDying());

        // The Doom Lord set refuses a living human with its own message: the piece goes back to the inventory.
        ServerPlayer q = newPlayer("DoomWearer");
        data(q).setLevel(ArmorSet.DOOM_LORD.level);
        Item doom = ModItems.armor(ArmorSet.DOOM_LORD, EquipmentSlot.CHEST);
        q.setItemSlot(EquipmentSlot.CHEST, new ItemStack(doom));
        // Two ticks give the armour check time to take the piece off and put it back in the
        // inventory.
        tick(2);
        assertTrue(q.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        assertFalse(findInInventory(q, doom).isEmpty());
        // lastKey is the key of the last message the player was sent.
        assertEquals("message.zalvoro.doom_armor_rejects", GameBoot.lastKey(q));

        // Nor does the Observation shield stay in an undead hand: it goes back to the inventory with its own message.
        data(q).setRace(Race.UNDEAD);
        q.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.OBSERVATION_SHIELD.get()));
        tick(1);
        assertTrue(q.getOffhandItem().isEmpty());
        assertFalse(findInInventory(q, ModItems.OBSERVATION_SHIELD.get()).isEmpty());
        assertEquals("message.zalvoro.observation_shield_rejects", GameBoot.lastKey(q));
        // From the main hand too, when the selected slot is the first free one.
        q.getInventory().selected = q.getInventory().getFreeSlot();
        q.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OBSERVATION_SHIELD.get()));
        tick(1);
        assertTrue(q.getMainHandItem().isEmpty());

        // Raised by a living human, it takes a blow from the front whole and blinds the attacker.
        ServerPlayer r = newPlayer("ShieldBearer");
        r.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.OBSERVATION_SHIELD.get()));
        r.startUsingItem(InteractionHand.OFF_HAND);
        // Five ticks of use raise the shield, so the next hit meets it as a block.
        tick(5);
        Zombie striker = spawnAhead(EntityType.ZOMBIE, r, 2);
        // hurt returns false because the frontal blow is taken whole by the shield.
        assertFalse(r.hurt(striker.damageSources().mobAttack(striker), 5f));
        assertEquals(r.getMaxHealth(), r.getHealth());
        assertTrue(striker.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void gunFiresFromItsMagazineAndReloadsByKey() {
        ServerPlayer p = newPlayer("Gunner");
        // playAs makes p the client's player, so sendToServer below reaches the server as coming
        // from p.
        playAs(p);
        ItemStack gun = new ItemStack(ModItems.MACHINE_GUN.get());
        data(p).setLevel(MachineGunItem.REQUIRED_LEVEL);
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        // An empty gun with no magazine about: nothing fires.
        PacketDistributor.sendToServer(new GunTriggerPayload(true));
        PacketDistributor.sendToServer(new GunTriggerPayload(false));
        assertEquals(0, MachineGunItem.rounds(gun));
        assertTrue(bullets(p).isEmpty());

        p.getInventory().add(new ItemStack(ModItems.GUN_MAGAZINE.get()));
        // The reload key takes a gun magazine from the inventory and fills the gun to
        // MAGAZINE_ROUNDS.
        PacketDistributor.sendToServer(new ReloadGunPayload());
        assertEquals(MachineGunItem.MAGAZINE_ROUNDS, MachineGunItem.rounds(gun));
        assertTrue(findInInventory(p, ModItems.GUN_MAGAZINE.get()).isEmpty());
        // Waits out the reload, so the trigger below is not refused while reloading.
        tick(MachineGunItem.RELOAD_TICKS + 1);

        PacketDistributor.sendToServer(new GunTriggerPayload(true));
        // Held for one tick: exactly one round is spent and one bullet spawned.
        tick(1);
        PacketDistributor.sendToServer(new GunTriggerPayload(false));
        assertEquals(MachineGunItem.MAGAZINE_ROUNDS - 1, MachineGunItem.rounds(gun));
        assertEquals(1, bullets(p).size());
        // The bullets go into made so cleanUp discards them.
        made.addAll(bullets(p));

        // Shizu's rifle in hand takes the piercing magazine by the same key.
        ItemStack rifle = new ItemStack(ModItems.SHIZU_RIFLE.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, rifle);
        p.getInventory().add(new ItemStack(ModItems.PIERCING_MAGAZINE.get()));
        PacketDistributor.sendToServer(new ReloadGunPayload());
        assertEquals(ShizuRifleItem.MAGAZINE_ROUNDS, ShizuRifleItem.rounds(rifle));
        // piercing tells that the rifle now holds piercing rounds.
        assertTrue(GunMagazines.piercing(rifle));
    }

    private static java.util.List<BulletEntity> bullets(ServerPlayer p) {
        // Every bullet within 64 blocks of the player's box, in any direction.
        return level.getEntitiesOfClass(BulletEntity.class, p.getBoundingBox().inflate(64), b -> true);
    }

    private static int bolts(ServerPlayer p) {
        // Counts sky bolts within 200 blocks, so a bolt that has flown a long way is still found.
        return level.getEntitiesOfClass(SkyBoltEntity.class, p.getBoundingBox().inflate(200), e -> true).size();
    }

    @Test
    void bowsFireTheirShotsAndGauntletsSpeedTheDraw() {
        ServerPlayer p = newPlayer("Archer");
        data(p).setLevel(SkySplitterItem.REQUIRED_LEVEL);
        ItemStack splitter = new ItemStack(ModItems.SKY_SPLITTER.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, splitter);
        // Draws the bow; the 20 ticks below are a full draw before release.
        p.gameMode.useItem(p, level, splitter, InteractionHand.MAIN_HAND);
        tick(20);
        // Mana is set only after the draw: the cost is checked and taken on release.
        data(p).setMana(20f);
        p.releaseUsingItem();
        assertEquals(20f - SkySplitterItem.MANA_COST, data(p).getMana(), 0.01f);
        assertEquals(1, bolts(p));
        // Too little mana for a second bolt: refused, nothing spent.
        p.gameMode.useItem(p, level, splitter, InteractionHand.MAIN_HAND);
        tick(20);
        // One short of MANA_COST: the release spends nothing and fires no second bolt.
        data(p).setMana(SkySplitterItem.MANA_COST - 1);
        p.releaseUsingItem();
        assertEquals(SkySplitterItem.MANA_COST - 1, data(p).getMana(), 0.01f);
        assertEquals(1, bolts(p));

        ItemStack sling = new ItemStack(ModItems.SLINGSHOT.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, sling);
        p.getInventory().add(new ItemStack(ModItems.SLING_STONE.get(), 3));
        p.gameMode.useItem(p, level, sling, InteractionHand.MAIN_HAND);
        tick(20);
        p.releaseUsingItem();
        assertEquals(1, level.getEntitiesOfClass(SlingStoneEntity.class, p.getBoundingBox().inflate(80), e -> true).size());
        // Three stones went in and one shot used one, leaving 2.
        assertEquals(2, findInInventory(p, ModItems.SLING_STONE.get()).getCount());
        // The Sukyu sling lasts three times as long as the plain one.
        assertEquals(3 * sling.getMaxDamage(), new ItemStack(ModItems.SUKYU_SLING.get()).getMaxDamage());
        // Every projectile fired so far goes into made so cleanUp discards it.
        made.addAll(level.getEntitiesOfClass(Projectile.class, p.getBoundingBox().inflate(300), e -> true));

        // Houyi's bow: a drawn release sends a burning solar ray into the creature ahead.
        data(p).setLevel(HouyiBowItem.REQUIRED_LEVEL);
        // Six blocks down the look line, where the solar ray travels.
        Ravager ravager = spawnAhead(EntityType.RAVAGER, p, 6);
        ItemStack houyi = new ItemStack(ModItems.HOUYI_BOW.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, houyi);
        p.gameMode.useItem(p, level, houyi, InteractionHand.MAIN_HAND);
        tick(20);
        p.releaseUsingItem();
        assertTrue(ravager.getHealth() < ravager.getMaxHealth());
        assertTrue(ravager.isOnFire());
        assertTrue(p.getCooldowns().isOnCooldown(houyi.getItem()));

        // Archer gauntlets in the hands slot: the same ten ticks draw further.
        ItemStack bow = new ItemStack(ModItems.OLD_BOW.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, bow);
        p.getInventory().add(new ItemStack(Items.ARROW, 4));
        p.gameMode.useItem(p, level, bow, InteractionHand.MAIN_HAND);
        tick(10);
        // Use ticks after ten ticks of drawing without gauntlets.
        int plain = p.getTicksUsingItem();
        p.stopUsingItem();
        // The gauntlets go into the first slot of the Curios hands handler; orElseThrow fails the
        // test if that slot type is absent.
        CuriosApi.getCuriosInventory(p).flatMap(inv -> inv.getStacksHandler("hands")).orElseThrow()
                .getStacks().setStackInSlot(0, new ItemStack(ModItems.ARCHER_GAUNTLETS.get()));
        p.gameMode.useItem(p, level, bow, InteractionHand.MAIN_HAND);
        tick(10);
        assertTrue(p.getTicksUsingItem() > plain, plain + " vs " + p.getTicksUsingItem());
        // One source draws half again as fast: an extra tick every other tick.
        assertEquals(plain + plain / 2, p.getTicksUsingItem());
        p.stopUsingItem();

        // The mirror visor readies Snake Shot; a shot arms it, and taking the visor off and on again doesn't ready it early.
        var head = CuriosApi.getCuriosInventory(p).flatMap(inv -> inv.getStacksHandler("head")).orElseThrow().getStacks();
        head.setStackInSlot(0, new ItemStack(ModItems.MIRROR_VISOR.get()));
        tick(10);
        // While the visor is worn and no shot has been made, Snake Shot lasts without end.
        assertTrue(p.getEffect(ModEffects.SNAKE_SHOT).isInfiniteDuration());
        p.gameMode.useItem(p, level, bow, InteractionHand.MAIN_HAND);
        tick(20);
        p.releaseUsingItem();
        // After a shot its duration becomes ArcheryGear.WINDOW, allowing one tick either way for
        // when it is read.
        assertEquals(ArcheryGear.WINDOW, p.getEffect(ModEffects.SNAKE_SHOT).getDuration(), 1);
        head.setStackInSlot(0, ItemStack.EMPTY);
        tick(1);
        head.setStackInSlot(0, new ItemStack(ModItems.MIRROR_VISOR.get()));
        tick(20);
        // Off for a tick, then on again for 20: Snake Shot is still absent, so the swap did not
        // ready it early.
        assertFalse(p.hasEffect(ModEffects.SNAKE_SHOT));
        // Collects the arrows just fired so cleanUp discards them.
        made.addAll(level.getEntitiesOfClass(Projectile.class, p.getBoundingBox().inflate(300), e -> true));
    }
}
