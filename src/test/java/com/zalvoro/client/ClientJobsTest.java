package com.zalvoro.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.client.screen.CharacterScreen;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// J55-J57: the client's parts are joined to the host through its registration events and run on the stand-in.
class ClientJobsTest {
    private static ModLoader loader;

    @BeforeAll
    static void boot() {
        loader = GameBoot.loader();
    }

    // J55: every GUI layer the mod registers draws from the player's synced data without error.
    @Test
    void hudLayersRender() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        int ours = 0;
        for (RegisterGuiLayersEvent.Entry entry : loader.getGuiLayers()) {
            entry.layer().render(graphics, DeltaTracker.ONE);
            if (entry.id().getNamespace().equals("zalvoro")) ours++;
        }
        assertTrue(ours > 0);
    }

    // J56: every entity type of the mod has its renderer, built from its layer definitions, and every particle type
    // its provider.
    @Test
    void everyEntityAndParticleHasItsRenderer() {
        var renderers = Minecraft.getInstance().getEntityRenderDispatcher().getRenderers();
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : ModEntities.ENTITIES.getEntries()) {
            assertTrue(renderers.containsKey(holder.get()), "no renderer for " + holder.getId());
        }
        for (DeferredHolder<ParticleType<?>, ? extends ParticleType<?>> holder : ModParticles.PARTICLES.getEntries()) {
            assertTrue(loader.getParticleProviders().containsKey(holder.get()), "no provider for " + holder.getId());
        }
        assertFalse(loader.getBlockEntityRenderers().isEmpty());
    }

    // J57: the mod's keys are registered, and a press of the map key opens the character screen on its map tab at
    // the next client tick.
    @Test
    void mapKeyOpensTheMap() {
        for (KeyMapping key : new KeyMapping[] {Keybinds.CHARACTER, Keybinds.CAST, Keybinds.MAP, Keybinds.WINGS}) {
            assertTrue(loader.getKeyMappings().contains(key));
        }
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        Keybinds.MAP.setDown(true);
        Keybinds.MAP.setDown(false);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertInstanceOf(CharacterScreen.class, mc.screen);
        mc.setScreen(null);
    }
}
