/*
 * Opens the test world once from the title screen, then waits in the after-entities render stage
 * until every labelled corpse has arrived or 30 seconds have passed. It then renders each corpse
 * directly, checks it against the renderer's caches, writes the report and sets a flag that the
 * next client tick turns into a game stop. The handlers share static flags, so each step runs at
 * most once per game session.
 */
package com.zalvoro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.render.CorpseRenderer;
import com.zalvoro.debug.CorpseSelfTest;
import com.zalvoro.entity.CorpseEntity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Client half of the corpse self-test: opens the test world, renders every
 *  labelled corpse once, writes the report to {@code corpse-selftest.txt} in
 *  the game directory and quits the game. */
public final class CorpseSelfTestClient {
    private CorpseSelfTestClient() {}

    private static boolean opened;
    private static boolean done;
    /**
     * Set by the render handler and cleared by the tick handler, so the stop call runs from a tick
     * rather than inside the render event.
     */
    private static boolean stop;
    /**
     * Clock time of the first pass after placement; zero means unset, and it starts the 30-second
     * wait.
     */
    private static long firstSeen;

    /** Opens the test world the first time the title screen appears. */
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (opened || !(event.getScreen() instanceof TitleScreen)) return;
        opened = true;
        Minecraft mc = Minecraft.getInstance();
        mc.createWorldOpenFlows().openWorld(CorpseSelfTest.WORLD, () -> mc.setScreen(new TitleScreen()));
    }

    /** Quits on the client tick after the report has been written. */
    public static void onClientTick(ClientTickEvent.Post event) {
        if (stop) {
            stop = false;
            Minecraft.getInstance().stop();
        }
    }

    /** Renders each test corpse once after the entities stage and records the outcome. */
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (done || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        // A negative placed count means the server has not finished placing corpses, so nothing is
        // collected yet.
        if (mc.level == null || CorpseSelfTest.placed < 0) return;

        List<CorpseEntity> received = new ArrayList<>();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof CorpseEntity c && CorpseSelfTest.LABELS.containsKey(c.getUUID())) {
                received.add(c);
            }
        }
        // Example: with placed 5 and 3 received, each frame returns until 30000 ms have passed
        // since firstSeen, and then the report lists received 3.
        if (firstSeen == 0) firstSeen = System.currentTimeMillis();
        // Give the remaining corpses up to 30 seconds to arrive before reporting.
        if (received.size() < CorpseSelfTest.placed
                && System.currentTimeMillis() - firstSeen < 30_000) return;
        // Set before rendering so the report is built only once, even if a later frame would see
        // more corpses.
        done = true;

        Vec3 cam = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        List<String> rows = new ArrayList<>();
        List<String> problems = new ArrayList<>();
        int drawn = 0;
        for (CorpseEntity c : received) {
            // Each corpse gets a fresh stack, and its bottom entry is kept so that pushes the
            // renderer never popped can be detected.
            PoseStack pose = new PoseStack();
            String verdict;
            PoseStack.Pose bottom = pose.last();
            try {
                mc.getEntityRenderDispatcher().render(c,
                        c.getX() - cam.x, c.getY() - cam.y, c.getZ() - cam.z,
                        c.getYRot(), partial, pose, buffers, 0xF000F0);
                // Balanced only if the top entry is still the bottom one and clear() agrees;
                // clear() is checked only when the first test passes.
                boolean balanced = pose.last() == bottom && pose.clear();
                verdict = balanced ? state(c) : "UNBALANCED POSE STACK";
            } catch (Throwable t) {
                verdict = "CRASH " + t;
            }
            // Flushes after every corpse, including one that threw, so its vertices are drawn
            // before the next corpse.
            buffers.endBatch();

            // Only the exact verdict "drawn" counts; every other verdict, including "state
            // unknown", goes to problems.
            if (verdict.equals("drawn")) drawn++;
            else problems.add(CorpseSelfTest.LABELS.get(c.getUUID()) + " : " + verdict);
            rows.add(CorpseSelfTest.LABELS.get(c.getUUID()) + " : " + verdict);
        }

        // The summary line comes first because the log line below prints report.get(0).
        List<String> report = new ArrayList<>();
        report.add("placed " + CorpseSelfTest.placed + ", received " + received.size()
                + ", drawn " + drawn + ", problems " + problems.size());
        report.add("== problems");
        report.addAll(problems);
        report.add("== server notes");
        report.addAll(CorpseSelfTest.NOTES);
        report.add("== all");
        // Rows are sorted by their label text, while problems keep the order in which the entities
        // were listed.
        List<String> sorted = new ArrayList<>(rows);
        sorted.sort(String::compareTo);
        report.addAll(sorted);
        try {
            Files.write(mc.gameDirectory.toPath().resolve("corpse-selftest.txt"), report, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ZalvoRo.LOGGER.error("corpse self-test report", ex);
        }
        ZalvoRo.LOGGER.info("[corpse self-test] {}", report.get(0));
        // Set even when the file write failed, so the game still quits.
        stop = true;
    }

    /** Whether this corpse was drawn, read from the renderer's own caches. */
    private static String state(CorpseEntity c) {
        // Only called after a balanced render: NO_BODY wins, and a corpse counts as drawn only if
        // it is a key in both BODIES and LIFT.
        try {
            Set<?> noBody = (Set<?>) field("NO_BODY");
            Map<?, ?> bodies = (Map<?, ?>) field("BODIES");
            Map<?, ?> lift = (Map<?, ?>) field("LIFT");
            if (noBody.contains(c)) return "NOT DRAWN (no body or render failed, see log)";
            if (!bodies.containsKey(c) || !lift.containsKey(c)) return "NOT DRAWN (never reached)";
            return "drawn";
        } catch (ReflectiveOperationException ex) {
            return "state unknown " + ex;
        }
    }

    private static Object field(String name) throws ReflectiveOperationException {
        // Reads a static field of the renderer by name; get(null) works because these fields are
        // static.
        Field f = CorpseRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
