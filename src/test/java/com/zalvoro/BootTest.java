/*
 * Boots the shared test server, then checks the mod's registrations against live game state. The
 * assertRegistered helper looks up each deferred holder's id in the game registry and demands the
 * very same object back. The entity test creates every type in the overworld to reach its
 * attributes, and the menu test asks the loader for screen bindings. The payload test lists the
 * compiled classes of the payload package and reads each one's static TYPE by reflection, so new
 * payloads are covered without editing the test.
 */
package com.zalvoro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModMenus;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The mod loads in the host with every registry filled: what each deferred register holds is in the game's registry
// under its id, living entities have their attributes, each menu has its screen, each payload its handler.
class BootTest {
    @BeforeAll
    static void boot() {
        // GameBoot.server() is synchronized and caches its server, so every test class in the run
        // shares one boot; calling it here fills the registries before any test reads them.
        GameBoot.server();
    }

    private static <T> void assertRegistered(DeferredRegister<T> register, Registry<? super T> registry) {
        // An empty register would let the loop below pass with nothing checked.
        assertFalse(register.getEntries().isEmpty());
        for (DeferredHolder<T, ? extends T> holder : register.getEntries()) {
            T value = holder.get();
            // assertSame checks identity, so a different instance registered under the same id
            // still fails, and the id becomes the failure message.
            assertSame(value, registry.get(holder.getId()), holder.getId().toString());
        }
    }

    @Test
    void itemsAndBlocksAreRegistered() {
        assertRegistered(ModItems.ITEMS, BuiltInRegistries.ITEM);
        assertRegistered(ModBlocks.BLOCKS, BuiltInRegistries.BLOCK);
    }

    @Test
    void livingEntitiesHaveTheirAttributes() {
        assertRegistered(ModEntities.ENTITIES, BuiltInRegistries.ENTITY_TYPE);
        int living = 0;
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : ModEntities.ENTITIES.getEntries()) {
            EntityType<?> type = holder.get();
            // A null from create means the type cannot be built in a level, which fails before the
            // attribute checks.
            Entity entity = type.create(GameBoot.server().overworld());
            assertNotNull(entity, holder.getId().toString());
            if (entity instanceof LivingEntity mob) {
                living++;
                AttributeSupplier attributes = DefaultAttributes.getSupplier(type);
                assertNotNull(attributes, "no attributes for " + holder.getId());
                assertTrue(attributes.hasAttribute(Attributes.MAX_HEALTH), holder.getId().toString());
                assertTrue(mob.getMaxHealth() > 0, holder.getId().toString());
            }
        }
        // The counter proves at least one living entity went through the attribute checks, not
        // only non-living types.
        assertTrue(living > 0);
    }

    @Test
    void menusAreRegisteredWithTheirScreens() {
        assertRegistered(ModMenus.MENUS, BuiltInRegistries.MENU);
        for (DeferredHolder<MenuType<?>, ? extends MenuType<?>> holder : ModMenus.MENUS.getEntries()) {
            assertTrue(GameBoot.loader().getMenuScreens().containsKey(holder.get()), "no screen for " + holder.getId());
        }
    }

    @Test
    void everyPayloadHasItsHandler() throws IOException, URISyntaxException, ReflectiveOperationException {
        URL dir = BootTest.class.getClassLoader().getResource("com/zalvoro/network/payload");
        List<Path> files;
        // Path.of on the resource URI needs the package to be a directory on disk, as it is for
        // compiled test classpaths, not inside a jar.
        try (Stream<Path> s = Files.list(Path.of(dir.toURI()))) {
            // Names containing "$" are nested or anonymous classes, for example a codec lambda
            // holder, so only top-level payload classes are loaded.
            files = s.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("$")).toList();
        }
        int payloads = 0;
        for (Path file : files) {
            String name = file.getFileName().toString().replace(".class", "");
            Class<?> c = Class.forName("com.zalvoro.network.payload." + name);
            if (!CustomPacketPayload.class.isAssignableFrom(c)) continue;
            Field type = c.getField("TYPE");
            // TYPE is static, hence get(null); the registrar lookup returns null for a payload
            // never registered.
            PayloadRegistrar.Registration<?> reg = PayloadRegistrar.get((CustomPacketPayload.Type<?>) type.get(null));
            assertNotNull(reg, "no handler for " + name);
            // A payload needs a handler on at least one side, since it may travel only to the
            // client or only to the server.
            assertTrue(reg.clientHandler() != null || reg.serverHandler() != null, name);
            payloads++;
        }
        assertTrue(payloads > 0);
    }
}
