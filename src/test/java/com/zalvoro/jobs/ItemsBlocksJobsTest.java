/*
 * Exercises the mod's items, curios, furniture and functional blocks through the same server paths
 * a player's actions take (item use, use-on, packets, Curios slots, block breaking), then checks
 * the results in inventories, attributes, menus, block states and nearby entities. All tests share
 * one server and each joins its own player at a different x, so their blocks and mobs stay apart.
 * The static helpers set up each situation (wear, place, click, kill) or read it back (count,
 * adds). Steps that open a screen run under asClient and read Minecraft.getInstance().screen,
 * which the tests reset to null before and after. Within a test the order of steps matters, since
 * later checks depend on the state earlier ones leave behind.
 */
package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.asClient;
import static com.zalvoro.GameBoot.data;
import static com.zalvoro.GameBoot.key;
import static com.zalvoro.GameBoot.lastKey;
import static com.zalvoro.GameBoot.send;
import static com.zalvoro.GameBoot.tick;
import static com.zalvoro.GameBoot.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.client.guide.GuideScreen;
import com.zalvoro.Config;
import com.zalvoro.block.GoldCoinPileBlock;
import com.zalvoro.economy.CoinEntity;
import com.zalvoro.block.GuildTeleporterBlock;
import com.zalvoro.block.PortcullisBlock;
import com.zalvoro.client.screen.GuildBoardScreen;
import com.zalvoro.client.screen.MirrorTargetScreen;
import com.zalvoro.economy.Economy;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.menu.DwarvenAnvilMenu;
import com.zalvoro.menu.RuneTableMenu;
import com.zalvoro.menu.SpellTableMenu;
import com.zalvoro.network.payload.ChooseRaceClassPayload;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.tomb.GreatTombSealBlockEntity;
import com.zalvoro.tomb.TombGuardian;
import net.minecraft.world.phys.AABB;
import com.zalvoro.entity.SeatEntity;
import com.zalvoro.furniture.CabinetBlockEntity;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.furniture.HumanBedBlock;
import com.zalvoro.furniture.ItemHolderBlockEntity;
import com.zalvoro.furniture.ShelfBlockEntity;
import com.zalvoro.furniture.TableBlock;
import com.zalvoro.registry.ModFurniture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import com.zalvoro.arsenal.Arsenal;
import com.zalvoro.arsenal.ArsenalMenu;
import com.zalvoro.item.BackpackItem;
import com.zalvoro.item.PotionStacks;
import com.zalvoro.menu.BackpackMenu;
import com.zalvoro.network.payload.OpenArsenalPayload;
import com.zalvoro.network.payload.OpenBackpackPayload;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.ItemContainerContents;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.item.DeathOrbItem;
import com.zalvoro.item.FloatingSwordsItem;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.tomb.GreatTombSceptreEntity;
import com.zalvoro.tomb.GreatTombSceptreItem;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

// Relics, curios, storage and consumables, furniture and functional blocks, used as the player does.
class ItemsBlocksJobsTest {
    /**
     * Shared by every test; set once before any test runs and never replaced.
     */
    static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    /**
     * Players join at y 64, z 0; the tests pick x values 200 or more apart so their work areas do
     * not overlap.
     */
    static ServerPlayer join(String name, double x) {
        return GameBoot.join(name, x, 64, 0);
    }

    /**
     * Sums counts over the main inventory list only, so armour, offhand and Curios slots are not
     * counted; two stacks of 3 and 2 give 5.
     */
    static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (ItemStack s : p.getInventory().items) if (s.is(item)) n += s.getCount();
        return n;
    }

    // Puts the stack in the wearer's Curios slot as the Curios slot does: only a stack valid for that slot and
    // whose item agrees (ICurioItem.canEquip).
    static boolean wear(ServerPlayer p, String slot, ItemStack stack) {
        // The context names slot index 0, the same index that is written below, so the checks and
        // the write refer to one slot.
        SlotContext ctx = new SlotContext(slot, p, 0, false, true);
        // Slot validity is checked first; the item's own canEquip is asked only when the item is
        // an ICurioItem, so a plain item needs only to be valid for the slot.
        if (!CuriosApi.isStackValid(ctx, stack)
                || (stack.getItem() instanceof ICurioItem curio && !curio.canEquip(ctx, stack))) {
            return false;
        }
        // orElseThrow fails the test if the player has no Curios inventory or the slot name is
        // unknown; whatever was in slot 0 is overwritten.
        CuriosApi.getCuriosInventory(p).orElseThrow().getStacksHandler(slot).orElseThrow()
                .getStacks().setStackInSlot(0, stack);
        return true;
    }

    // Places the block as its item does, clicked on the top of the block below pos.
    static BlockState place(ServerPlayer p, Block block, BlockPos pos) {
        // The stack is put in the main hand first so the item's useOn sees it held, as it would
        // during a real click.
        ItemStack stack = new ItemStack(block.asItem());
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos below = pos.below();
        // Clicking the UP face of the block below places at below.above(), which is pos; the
        // returned state is air when placement was refused, which the teleporter check relies on.
        stack.getItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false)));
        return p.level().getBlockState(pos);
    }

    // A right-click on the block at pos with what is in the main hand, as the host does on a use-on packet.
    static void click(ServerPlayer p, BlockPos pos, ItemStack held) {
        // The held stack is the very object passed in, so anything the block takes from the hand
        // shows in the caller's stack (the plate turns 4 bread into 3).
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Going through gameMode.useItemOn runs the block's use handling with the player's held
        // item, rather than calling the block directly.
        p.gameMode.useItemOn(p, p.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    // Whether a flat modifier of that amount is on the player's attribute.
    static boolean adds(ServerPlayer p, Holder<Attribute> attribute, double amount) {
        // Matches an exact double amount and only ADD_VALUE operations, so a percentage modifier
        // of the same amount does not count.
        return p.getAttribute(attribute).getModifiers().stream().anyMatch(m -> m.amount() == amount
                && m.operation() == AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Spawns the mob one block east of the player and hits it with a player attack, so the kill is
     * credited to that player.
     */
    static <T extends Mob> T kill(ServerPlayer p, EntityType<T> type) {
        T mob = type.create(p.serverLevel());
        mob.moveTo(p.getX() + 1, p.getY(), p.getZ(), 0f, 0f);
        p.serverLevel().addFreshEntity(mob);
        // 10000 damage is far above any mob's health; the assertion after it fails the test if the
        // blow is dodged or the mob survives.
        mob.hurt(p.damageSources().playerAttack(p), 10000f);
        assertTrue(mob.isDeadOrDying());
        return mob;
    }

    // The guide book is given once and opens the guide; the Death Orb charges from kills (never from the
    // undead) and fires its bolt in darkness mode; the Sceptre binds to its first user, cycles its gems and
    // gives another player none of its bonuses; the Mist Horn, sounded to the end, brings its troop.
    @Test
    void relicsAndMagicItems() {
        // Joining is expected to give exactly one guide book.
        ServerPlayer p = join("Relic50", 5000);
        assertEquals(1, count(p, ModItems.GUIDE_BOOK.get()));
        // A second login event must not add another book, so the count stays 1.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(1, count(p, ModItems.GUIDE_BOOK.get()));
        // The screen is cleared first so the assertion below can only pass if the book's use
        // opened the guide.
        Minecraft.getInstance().setScreen(null);
        asClient(p, () -> use(p, new ItemStack(ModItems.GUIDE_BOOK.get())));
        assertInstanceOf(GuideScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);

        ItemStack orb = new ItemStack(ModItems.DEATH_ORB.get());
        // Starting the orb at zero charge makes each kill's effect on the charge measurable.
        DeathOrbItem.setMana(orb, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, orb);
        // A zombie kill adds nothing, since the orb never charges from the undead.
        kill(p, EntityType.ZOMBIE);
        assertEquals(0, DeathOrbItem.mana(orb));
        // A villager kill gives at least 24, the amount the comment below treats as one low kill.
        kill(p, EntityType.VILLAGER);
        int charged = DeathOrbItem.mana(orb);
        assertTrue(charged >= 24, "charge " + charged);
        // A use while sneaking switches the orb's mode instead of firing; one switch is expected
        // to reach darkness mode.
        p.setShiftKeyDown(true);
        use(p, orb);
        p.setShiftKeyDown(false);
        assertEquals(DeathOrbItem.MODE_DARKNESS, DeathOrbItem.mode(orb));
        // One low kill (24) is short of a bolt (25): refused, nothing spent.
        use(p, orb);
        // lastKey reads the translation key of the last message sent to the player; the refusal
        // message shows the bolt was not cast.
        assertEquals("message.zalvoro.orb.no_mana", lastKey(p));
        assertEquals(charged, DeathOrbItem.mana(orb));
        // A second villager kill brings the charge past the bolt's cost, so the next use fires.
        kill(p, EntityType.VILLAGER);
        charged = DeathOrbItem.mana(orb);
        use(p, orb);
        // Exactly BOLT_COST is spent per bolt, and the projectile must be found within 8 blocks of
        // the player.
        assertEquals(charged - DeathOrbItem.BOLT_COST, DeathOrbItem.mana(orb));
        assertFalse(p.level().getEntitiesOfClass(SpellProjectile.class, p.getBoundingBox().inflate(8)).isEmpty());

        ServerPlayer other = join("Relic50b", 5010);
        // The owner is raised to the sceptre's required level so his uses are not turned down.
        data(p).setLevel(GreatTombSceptreItem.REQUIRED_LEVEL);
        ItemStack sceptre = new ItemStack(ModItems.GREAT_TOMB_SCEPTRE.get());
        // The gem is read before any use so the check below can count how far it advanced.
        var firstGem = GreatTombSceptreItem.gem(sceptre);
        // Two sneaking uses advance the gem twice, so the first use both binds the owner and
        // cycles the gem.
        p.setShiftKeyDown(true);
        use(p, sceptre);
        use(p, sceptre);
        p.setShiftKeyDown(false);
        assertEquals(p.getUUID(), GreatTombSceptreItem.owner(sceptre));
        assertEquals(firstGem.next().next(), GreatTombSceptreItem.gem(sceptre));
        // Another player's use is refused with the not-owner message and leaves the owner as it
        // was.
        use(other, sceptre);
        assertEquals("message.zalvoro.sceptre.not_owner", lastKey(other));
        assertEquals(p.getUUID(), GreatTombSceptreItem.owner(sceptre));
        // In another player's hand it gives none of its bonuses.
        double armor = other.getAttributeValue(Attributes.ARMOR);
        other.setItemInHand(InteractionHand.MAIN_HAND, sceptre);
        // One tick gives any per-tick bonus a chance to apply before armour is compared again.
        tick(1);
        assertEquals(armor, other.getAttributeValue(Attributes.ARMOR));
        other.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Launched, it boosts its owner beside it; the boost goes when he leaves for another level.
        var boost = com.zalvoro.ZalvoRo.id("great_tomb_sceptre_float");
        // A copy is launched so the test's own stack stays untouched; launch returns true when the
        // sceptre entity is placed.
        assertTrue(GreatTombSceptreEntity.launch(other, sceptre.copy()));
        tick(20);
        assertNotNull(other.getAttribute(Attributes.ARMOR).getModifier(boost));
        // Moving the player to the Nether at the same coordinates must drop the float boost on the
        // next tick.
        other.teleportTo(server.getLevel(net.minecraft.world.level.Level.NETHER), 5010, 64, 0, 0, 0);
        tick(1);
        assertNull(other.getAttribute(Attributes.ARMOR).getModifier(boost));
        // The launched sceptre stays in the overworld, so it is found in a box round the players'
        // area and discarded.
        server.overworld().getEntitiesOfClass(GreatTombSceptreEntity.class, new AABB(5000, 56, -10, 5020, 76, 10))
                .forEach(s -> s.discard());

        ItemStack horn = new ItemStack(ModItems.MIST_HORN.get());
        // One use followed by 45 ticks lets the horn sound to the end; then one goblin per TROOP
        // entry must stand within 10 blocks and the horn stack must be used up.
        use(p, horn);
        tick(45);
        List<TroopGoblinEntity> troop = p.level().getEntitiesOfClass(TroopGoblinEntity.class,
                p.getBoundingBox().inflate(10));
        assertEquals(TroopGoblinEntity.TROOP.length, troop.size());
        assertTrue(horn.isEmpty());

        // After a death and respawn the book is not given again at the next login.
        send(p, new ChooseRaceClassPayload("human", "commoner", "warrior", "", ""));
        tick(1);
        // Killing the player and sending the respawn command makes the player list create a new
        // ServerPlayer, hence the assertNotSame check.
        p.kill();
        assertTrue(p.isDeadOrDying());
        p.connection.handleClientCommand(
                new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
        ServerPlayer back = server.getPlayerList().getPlayer(p.getUUID());
        assertNotSame(p, back);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(back));
        // Zero books after respawn and a fresh login shows neither gave the book again.
        assertEquals(0, count(back, ModItems.GUIDE_BOOK.get()));
        server.getPlayerList().remove(back); // out of the way of the other tests at the spawn
    }

    // A ring and an amulet go into their Curios slots only for a wearer of their level, and then give their
    // attributes; the Floating Swords, worn, strike a hostile mob near the wearer.
    @Test
    void curiosGiveTheirAttributesAndTheSwordsStrike() {
        ServerPlayer p = join("Curio51", 5200);
        // At level 20 the ring fits its slot, but the amulet is refused, and the ring is refused
        // in the necklace slot because that slot is wrong for it.
        Leveling.setLevel(p, 20);
        double attack = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        assertTrue(wear(p, "ring", new ItemStack(ModItems.RING_OF_STRENGTH.get())));
        assertFalse(wear(p, "necklace", new ItemStack(ModItems.AMULET_OF_WARDING.get())));
        assertFalse(wear(p, "necklace", new ItemStack(ModItems.RING_OF_STRENGTH.get())));
        // The tick lets the worn ring's +3 attack damage modifier apply before it is checked.
        tick(1);
        assertTrue(adds(p, Attributes.ATTACK_DAMAGE, 3.0));
        assertTrue(p.getAttributeValue(Attributes.ATTACK_DAMAGE) > attack);
        // No +2 armour modifier yet, since the amulet was refused.
        assertFalse(adds(p, Attributes.ARMOR, 2.0));
        // Level 30 is enough for the amulet, which then adds its 2 armour.
        Leveling.setLevel(p, 30);
        assertTrue(wear(p, "necklace", new ItemStack(ModItems.AMULET_OF_WARDING.get())));
        tick(1);
        assertTrue(adds(p, Attributes.ARMOR, 2.0));

        // The swords check the player's data level, set here to their own requirement.
        data(p).setLevel(FloatingSwordsItem.REQUIRED_LEVEL);
        assertTrue(wear(p, "charm", new ItemStack(ModItems.FLOATING_SWORDS.get())));
        Zombie zombie = EntityType.ZOMBIE.create(p.serverLevel());
        zombie.moveTo(p.getX() + 3, p.getY(), p.getZ(), 0f, 0f);
        p.serverLevel().addFreshEntity(zombie);
        float before = zombie.getHealth();
        // Waiting INTERVAL plus STRIKE_DELAY plus one tick covers one full cycle, so at least one
        // strike must have landed.
        tick(FloatingSwordsItem.INTERVAL + FloatingSwordsItem.STRIKE_DELAY + 1);
        // At least the swords' strike (a mob's rolled talents may add to what it takes).
        assertTrue(zombie.getHealth() <= before - FloatingSwordsItem.DAMAGE + 0.01f);
        zombie.discard();
    }

    // The Arsenal key opens the paged Arsenal, whose pages keep what is put in them; the backpack key opens
    // the worn bag (and says so when none is worn); the mod's brewing recipes are registered; potions stack to 16.
    @Test
    void storageAndConsumables() {
        ServerPlayer p = join("Store52", 5400);
        // The packet opens the Arsenal on the server; the player's open menu must then be the
        // Arsenal, on page 0.
        send(p, OpenArsenalPayload.INSTANCE);
        ArsenalMenu arsenal = assertInstanceOf(ArsenalMenu.class, p.containerMenu);
        assertEquals(0, arsenal.getPage());
        arsenal.getSlot(0).set(new ItemStack(Items.IRON_SWORD));
        // NEXT returns true when the page turns; slot 0 on page 1 is empty, showing the slots
        // display each page's own contents.
        assertTrue(arsenal.clickMenuButton(p, ArsenalMenu.NEXT));
        assertEquals(1, arsenal.getPage());
        assertTrue(arsenal.getSlot(0).getItem().isEmpty());
        arsenal.getSlot(0).set(new ItemStack(Items.BOW));
        // Back past the first page stays on the first page.
        arsenal.clickMenuButton(p, ArsenalMenu.PREVIOUS);
        arsenal.clickMenuButton(p, ArsenalMenu.PREVIOUS);
        assertEquals(0, arsenal.getPage());
        assertTrue(arsenal.getSlot(0).getItem().is(Items.IRON_SWORD));
        // Two items stored across the two pages.
        assertEquals(2, arsenal.getUsed());
        // Page 1's first slot is stored at index PAGE_SIZE of the attachment, right after page 0's
        // slots.
        assertTrue(p.getData(ModAttachments.ARSENAL).get(Arsenal.PAGE_SIZE).is(Items.BOW));

        // With no bag worn the key answers with the no-backpack message and opens no menu.
        send(p, OpenBackpackPayload.INSTANCE);
        assertEquals("message.zalvoro.no_backpack", lastKey(p));
        assertFalse(p.containerMenu instanceof BackpackMenu);
        ItemStack bag = new ItemStack(ModItems.BACKPACK.get());
        assertTrue(wear(p, BackpackItem.SLOT, bag));
        send(p, OpenBackpackPayload.INSTANCE);
        BackpackMenu menu = assertInstanceOf(BackpackMenu.class, p.containerMenu);
        // Putting bread in the menu's slot updates the bag's container component at once, while
        // the menu is still open.
        menu.getSlot(0).set(new ItemStack(Items.BREAD, 5));
        assertEquals(5, bag.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemsCopy().iterator().next().getCount());

        PotionBrewing brewing = p.serverLevel().potionBrewing();
        ItemStack awkward = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
        // Lapis on an awkward potion makes a mana potion; amethyst upgrades it to greater mana.
        assertTrue(brewing.mix(new ItemStack(Items.LAPIS_LAZULI), awkward).is(ModItems.MANA_POTION.get()));
        assertTrue(brewing.mix(new ItemStack(Items.AMETHYST_SHARD), new ItemStack(ModItems.MANA_POTION.get()))
                .is(ModItems.GREATER_MANA_POTION.get()));
        // Lapis on a night vision potion has no recipe, so mix returns an empty stack.
        assertTrue(brewing.mix(new ItemStack(Items.LAPIS_LAZULI),
                PotionContents.createItemStack(Items.POTION, Potions.NIGHT_VISION)).isEmpty());
        // Splash potions stack up to PotionStacks.STACK.
        assertEquals(PotionStacks.STACK, new ItemStack(Items.SPLASH_POTION).getMaxStackSize());
    }

    // Tables join, a chair seats one player (a second is refused), a cupboard opens its chest menu and keeps
    // what is put in, a plate takes food only, a display stand and a shelf hold an item, and a bed lays its head.
    @Test
    void furniture() {
        ServerPlayer p = join("Furn53", 5600);
        ServerPlayer other = join("Furn53b", 5603);
        ServerLevel level = p.serverLevel();
        BlockPos base = new BlockPos(5600, 64, 10);
        // A stone floor under the work area gives every placed block support; flag 3 updates
        // neighbours and sends the change to clients.
        for (int x = -1; x <= 8; x++) for (int z = -1; z <= 3; z++) {
            level.setBlock(base.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        }
        // Any wood will do, so the first one is used.
        FurnitureWood wood = FurnitureWood.values()[0];

        place(p, ModFurniture.TABLES.get(wood).get(), base);
        // Placing a second table east of the first must set WEST on the new one and EAST on the
        // old one, so both sides join.
        BlockState joined = place(p, ModFurniture.TABLES.get(wood).get(), base.east());
        assertTrue(joined.getValue(TableBlock.WEST));
        assertTrue(level.getBlockState(base).getValue(TableBlock.EAST));

        BlockPos chair = base.offset(2, 0, 0);
        place(p, ModFurniture.CHAIRS.get(wood).get(), chair);
        // An empty-handed click seats the player on a SeatEntity; the second player's click on the
        // same chair leaves him standing.
        click(p, chair, ItemStack.EMPTY);
        assertInstanceOf(SeatEntity.class, p.getVehicle());
        click(other, chair, ItemStack.EMPTY);
        assertNull(other.getVehicle());
        p.stopRiding();

        BlockPos cupboard = base.offset(3, 0, 0);
        place(p, ModFurniture.CUPBOARDS.get(wood).get(), cupboard);
        // The cupboard opens a chest menu; diamonds put in show for the second player and in the
        // block entity, so both views share one store.
        click(p, cupboard, ItemStack.EMPTY);
        AbstractContainerMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu);
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND, 3));
        click(other, cupboard, ItemStack.EMPTY);
        assertEquals(3, other.containerMenu.getSlot(0).getItem().getCount());
        assertEquals(3, ((CabinetBlockEntity) level.getBlockEntity(cupboard)).getItem(0).getCount());

        BlockPos plate = base.offset(4, 0, 0);
        place(p, ModFurniture.PLATE.get(), plate);
        ItemHolderBlockEntity onPlate = (ItemHolderBlockEntity) level.getBlockEntity(plate);
        // Stone is not food, so the plate stays empty.
        click(p, plate, new ItemStack(Items.STONE));
        assertTrue(onPlate.isEmpty());
        ItemStack bread = new ItemStack(Items.BREAD, 4);
        // The plate takes one bread from the 4 held, leaving 3.
        click(p, plate, bread);
        assertTrue(onPlate.getItem().is(Items.BREAD));
        assertEquals(3, bread.getCount());
        // An empty-handed click takes the bread back into the inventory as a stack of 1.
        click(p, plate, ItemStack.EMPTY);
        assertTrue(onPlate.isEmpty());
        assertTrue(p.getInventory().items.stream().anyMatch(s -> s.is(Items.BREAD) && s.getCount() == 1));

        BlockPos stand = base.offset(5, 0, 0);
        place(p, ModFurniture.DISPLAY_STAND.get(), stand);
        click(p, stand, new ItemStack(Items.IRON_SWORD));
        assertTrue(((ItemHolderBlockEntity) level.getBlockEntity(stand)).getItem().is(Items.IRON_SWORD));

        BlockPos shelf = base.offset(6, 0, 0);
        place(p, ModFurniture.CUBBY_SHELVES.get(wood).get(), shelf);
        click(p, shelf, new ItemStack(Items.BOOK));
        assertTrue(((ShelfBlockEntity) level.getBlockEntity(shelf)).items().stream().anyMatch(s -> s.is(Items.BOOK)));

        BlockPos bed = base.offset(7, 0, 1);
        // The placed block is the foot; the head lies one block further in the bed's facing.
        BlockState foot = place(p, ModFurniture.BEDS.get(wood).get(), bed);
        assertEquals(BedPart.FOOT, foot.getValue(BedBlock.PART));
        BlockState head = level.getBlockState(bed.relative(foot.getValue(HumanBedBlock.FACING)));
        assertEquals(BedPart.HEAD, head.getValue(BedBlock.PART));
    }

    // The spell table, rune table and anvil open their menus; the quest board, teleporter and mirror answer a
    // player without a guild, then serve the guild's master; the portcullis rises under power; the Great Tomb seal
    // wakes its floor when a player comes near; coin heaps grow by handfuls; a budding crystal grows a bud.
    @Test
    void functionalBlocks() {
        ServerPlayer p = join("Block54", 5800);
        ServerLevel level = p.serverLevel();
        BlockPos base = new BlockPos(5800, 64, 20);
        // A 14 by 8 stone floor under all the blocks this test places.
        for (int x = -1; x <= 12; x++) for (int z = -1; z <= 6; z++) {
            level.setBlock(base.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        }
        // Each table and the anvil opens its own menu on an empty-handed click.
        place(p, ModBlocks.SPELL_TABLE.get(), base);
        click(p, base, ItemStack.EMPTY);
        assertInstanceOf(SpellTableMenu.class, p.containerMenu);
        place(p, ModBlocks.RUNE_TABLE.get(), base.east());
        click(p, base.east(), ItemStack.EMPTY);
        assertInstanceOf(RuneTableMenu.class, p.containerMenu);
        place(p, ModBlocks.DWARVEN_ANVIL.get(), base.east(2));
        click(p, base.east(2), ItemStack.EMPTY);
        assertInstanceOf(DwarvenAnvilMenu.class, p.containerMenu);

        BlockPos board = base.offset(1, 0, 4), pad = base.offset(5, 0, 4), mirror = base.offset(7, 0, 4);
        place(p, ModBlocks.GUILD_QUEST_BOARD.get(), board);
        place(p, ModFurniture.REMOTE_MIRROR.get(), mirror);
        // Without a guild the board and the mirror answer with messages and the teleporter is not
        // placed at all.
        click(p, board, ItemStack.EMPTY);
        assertEquals("guild.zalvoro.error.board_no_guild", lastKey(p));
        click(p, mirror, ItemStack.EMPTY);
        assertEquals("message.zalvoro.mirror_leader_only", lastKey(p));
        assertTrue(place(p, ModBlocks.GUILD_TELEPORTER.get(), pad).isAir());
        assertEquals("guild.zalvoro.error.not_in_guild", lastKey(p));
        // Gold for the creation cost is given first, so the create request can go through.
        Economy.addGold(p, Config.GUILD_CREATION_COST.get(), false);
        send(p, GuildActionPayload.text(GuildActionPayload.CREATE, "Blockwrights"));
        Guild guild = GuildSavedData.get(server).getGuildOf(p.getUUID());
        assertNotNull(guild);
        // Once the player leads a guild, the board and mirror open their screens on the client
        // side.
        asClient(p, () -> click(p, board, ItemStack.EMPTY));
        assertInstanceOf(GuildBoardScreen.class, Minecraft.getInstance().screen);
        asClient(p, () -> click(p, mirror, ItemStack.EMPTY));
        assertInstanceOf(MirrorTargetScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);
        // The teleporter now places as active and is recorded among the guild's teleporters.
        assertTrue(place(p, ModBlocks.GUILD_TELEPORTER.get(), pad).getValue(GuildTeleporterBlock.ACTIVE));
        assertEquals(1, guild.getTeleporters().size());
        Minecraft.getInstance().setScreen(null);

        BlockPos gate = base.offset(8, 0, 0);
        place(p, ModBlocks.PORTCULLIS.get(), gate);
        assertFalse(level.getBlockState(gate).getValue(PortcullisBlock.OPEN));
        // A powered lever set beside the portcullis; flag 3 updates its neighbours, and after 40
        // ticks the portcullis must be open.
        level.setBlock(gate.east(), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);
        tick(40);
        assertTrue(level.getBlockState(gate).getValue(PortcullisBlock.OPEN));

        BlockPos coins = base.offset(10, 0, 0);
        place(p, ModBlocks.GOLD_COIN_PILE.get(), coins);
        ItemStack handful = new ItemStack(ModBlocks.GOLD_COIN_PILE.get().asItem());
        p.setItemInHand(InteractionHand.MAIN_HAND, handful);
        // Using a handful on the heap itself adds a layer instead of placing a new block, taking
        // it from 1 to 2 layers.
        handful.getItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(coins), Direction.UP, coins, false)));
        assertEquals(2, level.getBlockState(coins).getValue(GoldCoinPileBlock.LAYERS));
        // Broken by the player, the heap scatters its gold as coins.
        assertTrue(p.gameMode.destroyBlock(coins));
        List<CoinEntity> scattered = level.getEntitiesOfClass(CoinEntity.class, new AABB(coins).inflate(2));
        assertEquals(2 * GoldCoinPileBlock.GOLD_PER_LAYER, scattered.stream().mapToLong(CoinEntity::getValue).sum());
        scattered.forEach(c -> c.discard());

        // The budding crystal sits 3 blocks above the floor, so all six neighbours start as air.
        BlockPos budding = base.offset(11, 3, 0);
        level.setBlock(budding, ModBlocks.BUDDING_EXPERIENCE_CRYSTAL.get().defaultBlockState(), 3);
        // Random ticks are applied by hand, up to 2000, stopping as soon as any neighbour is no
        // longer air.
        for (int i = 0; i < 2000 && Arrays.stream(Direction.values()).allMatch(d -> level.getBlockState(budding.relative(d)).isAir()); i++) {
            level.getBlockState(budding).randomTick(level, budding, level.random);
        }
        assertTrue(Arrays.stream(Direction.values()).anyMatch(d -> !level.getBlockState(budding.relative(d)).isAir()));

        BlockPos sealPos = base.offset(4, 0, 2);
        level.setBlock(sealPos, ModBlocks.GREAT_TOMB_SEAL.get().defaultBlockState(), 3);
        ((GreatTombSealBlockEntity) level.getBlockEntity(sealPos)).setup(5454L, 1);
        // After 41 ticks with the player near, the seal wakes its floor and sends the Pleiades
        // message.
        tick(41);
        // The box reaches 160 blocks up and down because the guardians land on ground far below
        // the seal.
        List<TombGuardian> woke = level.getEntitiesOfClass(TombGuardian.class, new AABB(sealPos).inflate(64, 160, 64));
        // The Pleiades stand in a ring round the seal (on the ground far below: there is none here).
        assertEquals(6, woke.size());
        assertEquals("message.zalvoro.pleiades_wake", lastKey(p));
        assertTrue(woke.stream().allMatch(g -> g.tomb() == 5454L && g.floor() == 0));
        woke.forEach(g -> g.discard());
    }
}
