package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.data;
import static com.zalvoro.GameBoot.handle;
import static com.zalvoro.GameBoot.playAs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientData;
import com.zalvoro.client.RaceAppearance;
import com.zalvoro.network.payload.ChooseRaceClassPayload;
import com.zalvoro.network.payload.SetMimicFormPayload;
import com.zalvoro.network.payload.SetRaceSkinPayload;
import com.zalvoro.network.payload.ToggleWingsPayload;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.RaceSkins;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.ValkyrieTraits;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Creating a character, mimic forms and wings, driven by the payloads the mod's screens and keys send.
class CharacterJobsTest {
    /**
     * One server for the whole class; its world is shared by every test, so each test places its
     * players at its own x and z.
     */
    static final MinecraftServer server = GameBoot.server();
    static final List<ServerPlayer> joined = new ArrayList<>();
    /**
     * Everything added here is discarded after each test, so creatures from one test never meet
     * the next.
     */
    static final List<net.minecraft.world.entity.Entity> spawned = new ArrayList<>();
    static LocalPlayer savedLocal;

    @BeforeEach
    void saveClient() {
        // Tests switch the client's player with playAs; the one in place beforehand is kept so
        // leave() can put it back.
        savedLocal = Minecraft.getInstance().player;
    }

    // The shared client is the shared player's again (with its data), the test's players leave, its creatures go.
    @AfterEach
    void leave() {
        Minecraft.getInstance().player = savedLocal;
        // Goes by joined, so a player replaced on relog must be swapped in that list too, or the
        // live entity would stay on the server.
        for (ServerPlayer p : joined) server.getPlayerList().remove(p);
        joined.clear();
        for (net.minecraft.world.entity.Entity e : spawned) e.discard();
        spawned.clear();
        // Runs after the client's player is restored, so the sync is of the shared player and
        // ClientData no longer holds this test's character.
        RpgSync.sync(GameBoot.player());
    }

    // A fresh player on the server at (x, z).
    static ServerPlayer join(String name, double x, double z) {
        // A name-based UUID comes out the same on every join, so joining "Wanderer" twice is one
        // player coming back, not two.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("ja-" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        // Placed before joining, so the player starts at (x, 64, z); the hold checks rely on that
        // x being kept.
        p.moveTo(x, 64, z, 0f, 0f);
        server.getPlayerList().placeNewPlayer(p);
        joined.add(p);
        return p;
    }

    // The payload as that player's client sends it: the local one through the stand-in's network, another one
    // through the same codec to the registered server handler.
    static void send(ServerPlayer from, CustomPacketPayload payload) {
        LocalPlayer local = Minecraft.getInstance().player;
        // Only the player the client plays as goes over the network; with no local player every
        // payload goes straight to the server handler.
        if (local != null && local.getUUID().equals(from.getUUID())) {
            PacketDistributor.sendToServer(payload);
            return;
        }
        handle(from, payload);
    }

    @Test
    void createCharacter() {
        ServerPlayer dwarf = join("Dwarf", 3, 0);
        ServerPlayer lich = join("Lich", -3, 0);
        playAs(lich);
        double baseHealth = lich.getMaxHealth();

        // The empty last two fields leave the extra choices unset; the knight and valkyrie cases
        // below fill them.
        send(dwarf, new ChooseRaceClassPayload("dwarf", "mountain_dwarf", "warrior", "", ""));
        send(lich, new ChooseRaceClassPayload("undead", "greater_lich", "mage", "", ""));

        PlayerRpgData d = data(dwarf), l = data(lich);
        assertEquals(Race.DWARF, d.getRace());
        assertEquals(SubRace.MOUNTAIN_DWARF, d.getSubRace());
        assertEquals(RpgClass.WARRIOR, d.getRpgClass());
        assertEquals(Race.UNDEAD, l.getRace());
        assertEquals(SubRace.GREATER_LICH, l.getSubRace());
        assertEquals(RpgClass.MAGE, l.getRpgClass());
        // Level 1: a humanoid gets 1 point, an undead 3.
        assertEquals(1, d.getSkillPoints());
        assertEquals(3, l.getSkillPoints());
        assertFalse(l.getSelectedSpell().isEmpty());
        // Dwarf +4 and mountain dwarf +2 health; undead 0 and greater lich -2.
        assertTrue(dwarf.getMaxHealth() > baseHealth);
        assertTrue(lich.getMaxHealth() < baseHealth);
        // A lowered maximum leaves current health equal to it, not above it.
        assertEquals(lich.getMaxHealth(), lich.getHealth());
        assertEquals(0.85, dwarf.getAttributeValue(Attributes.SCALE), 1e-6);
        // The lich's client got its character.
        assertEquals(Race.UNDEAD, ClientData.PLAYER.getRace());
        assertEquals(3, ClientData.PLAYER.getSkillPoints());

        // The lich picks the last skin of its palette; the dwarf's client gets the lich's new look.
        playAs(dwarf);
        // The last index is one under the palette's length: a palette of 6 gives 5.
        int last = RaceSkins.coloris(Race.UNDEAD, SubRace.GREATER_LICH).length - 1;
        send(lich, new SetRaceSkinPayload(last));
        assertEquals(last, l.getSkinColor());
        assertEquals(last, RaceAppearance.skinOf(lich));
        assertEquals(SubRace.GREATER_LICH, RaceAppearance.subRaceOf(lich));

        // A greater revenant's Last Stand turns the dwarf's killing blow away: no purse dropped, no PvP XP.
        ServerPlayer revenant = join("Revenant", 0, -3);
        send(revenant, new ChooseRaceClassPayload("undead", "greater_revenant", "warrior", "", ""));
        data(revenant).setGold(1000);
        // Otherwise a rolled dodge could pass this check without Last Stand.
        GameBoot.noDodge(revenant);
        // 10000 is far past any health, so only Last Stand can keep the revenant alive.
        revenant.hurt(dwarf.damageSources().playerAttack(dwarf), 10000f);
        assertTrue(revenant.isAlive());
        assertEquals(1000, data(revenant).getGold());
        assertEquals(0, d.getXp());
    }

    @Test
    void aLineageOfAnotherRaceOrNoneIsRefused() {
        ServerPlayer p = join("Refused", 0, 5);
        send(p, new ChooseRaceClassPayload("human", "dark_elf", "warrior", "", ""));
        send(p, new ChooseRaceClassPayload("human", "", "warrior", "", ""));
        assertNull(data(p).getRace());
        assertFalse(data(p).hasChosen());
    }

    // A creature of that type at the player, killed by the player (the host posts LivingDeathEvent); a hit may
    // be dodged.
    static <T extends net.minecraft.world.entity.Mob> T kill(ServerPlayer p, EntityType<T> type) {
        T mob = type.create(p.serverLevel());
        mob.moveTo(p.getX() + 1, p.getY(), p.getZ(), 0f, 0f);
        p.serverLevel().addFreshEntity(mob);
        spawned.add(mob);
        // Up to 50 blows, because any one may be dodged; the assert after it fails if all were.
        for (int i = 0; i < 50 && !mob.isDeadOrDying(); i++) mob.hurt(p.damageSources().playerAttack(p), 10000f);
        assertTrue(mob.isDeadOrDying());
        return mob;
    }

    @Test
    void slimeLearnsAndWearsMimicForms() {
        ServerPlayer slime = join("Slime", 0, 9);
        playAs(slime);
        send(slime, new ChooseRaceClassPayload("slime", "acid_slime", "warrior", "", ""));
        kill(slime, EntityType.ZOMBIE);
        kill(slime, EntityType.WOLF);
        PlayerRpgData d = data(slime);
        // The order follows the kills: zombie first, wolf second.
        assertEquals(List.of("minecraft:zombie", "minecraft:wolf"), d.getMimicForms());
        assertEquals(d.getMimicForms(), ClientData.PLAYER.getMimicForms());

        send(slime, new SetMimicFormPayload("minecraft:wolf"));
        assertEquals("minecraft:wolf", d.getMimicForm());
        assertEquals("minecraft:wolf", RaceAppearance.mimicOf(slime));
        // A form never learned changes nothing; the empty form is the natural one.
        send(slime, new SetMimicFormPayload("minecraft:creeper"));
        assertEquals("minecraft:wolf", d.getMimicForm());
        send(slime, new SetMimicFormPayload(""));
        assertEquals("", d.getMimicForm());

        // In the hydra's regenerating form, a burn late in a long session pauses healing only briefly: after a
        // logout and login (a new player entity with the saved data) the Slime heals again.
        d.learnMimicForm("zalvoro:hydra");
        send(slime, new SetMimicFormPayload("zalvoro:hydra"));
        assertTrue(healsAfterBurnAndRelog(slime));
        // Likewise a troll's own regeneration.
        ServerPlayer troll = join("Troll", 4, 9);
        send(troll, new ChooseRaceClassPayload("troll", "troll", "warrior", "", ""));
        assertTrue(healsAfterBurnAndRelog(troll));
    }

    // Burned late in a long session, the player logs out and in (a new entity with the saved data), is hurt and
    // waits two seconds: whether he healed.
    static boolean healsAfterBurnAndRelog(ServerPlayer p) {
        // Two hundred ticks first, so the burn falls late in the session rather than at its start.
        GameBoot.tick(200);
        // Twenty ticks of fire, put out after ten, then 120 ticks pass before the relog.
        p.setRemainingFireTicks(20);
        GameBoot.tick(10);
        p.clearFire();
        GameBoot.tick(120);
        // The new entity gets both the saved NBT and the attachments, so the RPG data carries over
        // as on a login.
        ServerPlayer back = new ServerPlayer(server, server.overworld(), p.getGameProfile(), ClientInformation.createDefault());
        back.load(p.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        back.copyAttachmentsFrom(p, server.registryAccess(), false);
        // The old entity leaves before the new one is placed, so the two are never on the server
        // with one UUID.
        server.getPlayerList().remove(p);
        joined.remove(p);
        server.getPlayerList().placeNewPlayer(back);
        joined.add(back);
        // Five below maximum leaves room to heal; 40 ticks are two seconds at 20 per second.
        back.setHealth(back.getMaxHealth() - 5);
        float hurt = back.getHealth();
        GameBoot.tick(40);
        return back.getHealth() > hurt;
    }

    @Test
    void wingsSpreadAndFoldOnlyForWingedRaces() {
        ServerPlayer demon = join("Archdemon", 0, -9);
        ServerPlayer human = join("Human", 2, -9);
        playAs(demon);
        send(demon, new ChooseRaceClassPayload("demon", "archdemon", "warrior", "", ""));
        send(human, new ChooseRaceClassPayload("human", "commoner", "knight", "field", ""));

        send(demon, new ToggleWingsPayload());
        assertTrue(RacialEvents.wingsOut(demon));
        // The client sees the wings as well, because the demon is the played player.
        assertTrue(RaceAppearance.wingsOf(demon));
        send(demon, new ToggleWingsPayload());
        assertFalse(RacialEvents.wingsOut(demon));
        assertFalse(RaceAppearance.wingsOf(demon));

        send(human, new ToggleWingsPayload());
        assertFalse(RacialEvents.wingsOut(human));
    }

    @Test
    void anUnchosenPlayerIsHeldInvulnerableUntilTheChoice() {
        ServerPlayer p = join("Newcomer", 0, 20);
        // One tick lets the server start holding the newcomer before the teleport tries to move
        // it.
        server.tickServer(() -> true);
        p.teleportTo(5, 64, 25);
        server.tickServer(() -> true);
        // Pulled back to x 0, where it joined.
        assertEquals(0, p.getX(), 1e-6);
        assertFalse(p.hurt(p.damageSources().generic(), 5f));

        send(p, new ChooseRaceClassPayload("orc", "tusked_orc", "warrior", "", ""));
        // A tick after the choice, so the hold is released before damage is tried.
        server.tickServer(() -> true);
        assertTrue(p.hurt(p.damageSources().generic(), 5f));

        // A raceless player who leaves and starts again elsewhere (another world) is held where he now is.
        ServerPlayer q = join("Wanderer", 0, 22);
        server.tickServer(() -> true);
        server.getPlayerList().remove(q);
        joined.remove(q);
        // Same name, so same UUID; the hold now starts from x 40, not the old 0.
        ServerPlayer again = join("Wanderer", 40, 22);
        server.tickServer(() -> true);
        assertEquals(40, again.getX(), 1e-6);
    }

    @Test
    void aMissingClassOrLineageIsFilledInLater() {
        // A doppelganger counts as chosen without a class of its own and is asked for one; an older character
        // has a race and class but no lineage.
        ServerPlayer classless = join("Classless", 0, 30);
        // Race set directly with no class.
        data(classless).setRace(Race.DOPPELGANGER);
        ServerPlayer lineageless = join("Lineageless", 2, 30);
        data(lineageless).setRace(Race.DEMON);
        data(lineageless).setRpgClass(RpgClass.WARRIOR);

        // Meanwhile it may pick a spell it has learned, as its spell list offers it.
        data(classless).learn("light_heal");
        send(classless, new com.zalvoro.network.payload.SelectSpellPayload("light_heal"));
        assertEquals("light_heal", data(classless).getSelectedSpell());

        // The lesser Valkyrie is for humanoids and demi-humans; the greater one keeps its weapon branch.
        send(classless, new ChooseRaceClassPayload("", "", "lesser_valkyrie", "", ""));
        // Refused for a doppelganger, so the class stays unset.
        assertNull(data(classless).getRpgClass());
        send(classless, new ChooseRaceClassPayload("", "", "valkyrie", "", "sword"));
        assertEquals(RpgClass.VALKYRIE, data(classless).getRpgClass());
        assertEquals(ValkyrieTraits.Branch.SWORD, data(classless).getValkyrieBranch());

        send(lineageless, new ChooseRaceClassPayload("", "wood_elf", "", "", ""));
        // A wood elf lineage doesn't belong to a demon, so it is refused.
        assertNull(data(lineageless).getSubRace());
        send(lineageless, new ChooseRaceClassPayload("", "succubus", "", "", ""));
        assertEquals(SubRace.SUCCUBUS, data(lineageless).getSubRace());
        // Sending only a lineage leaves the class as it was.
        assertEquals(RpgClass.WARRIOR, data(lineageless).getRpgClass());
    }
}
