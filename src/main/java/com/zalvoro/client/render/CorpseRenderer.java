package com.zalvoro.client.render;

import com.zalvoro.entity.CorpseEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a corpse as the dead entity's own model, rebuilt from the corpse's
 * saved data and laid down on the ground. A corpse whose body cannot be
 * rebuilt or drawn shows only its name.
 */
public class CorpseRenderer extends EntityRenderer<CorpseEntity> {

    /** Corpse -> rebuilt body (weak keys: a removed corpse frees its body). */
    private static final java.util.Map<CorpseEntity, net.minecraft.world.entity.LivingEntity> BODIES =
            new java.util.WeakHashMap<>();

    /** Corpses whose body could not be rebuilt or drawn; only their name is shown. */
    private static final java.util.Set<CorpseEntity> NO_BODY =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Armor slots in the order of the saved "ArmorItems" list. */
    private static final net.minecraft.world.entity.EquipmentSlot[] ARMOR = {
            net.minecraft.world.entity.EquipmentSlot.FEET, net.minecraft.world.entity.EquipmentSlot.LEGS,
            net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.entity.EquipmentSlot.HEAD};

    /** Kinds already logged as undrawable, so each is warned about once. */
    private static final java.util.Set<String> FAILED_KINDS = new java.util.HashSet<>();

    public CorpseRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is drawn, since the body lies flat on the floor.
        this.shadowRadius = 0f;
    }

    @Override
    public void render(CorpseEntity entity, float entityYaw, float partialTicks,
            com.mojang.blaze3d.vertex.PoseStack pose,
            net.minecraft.client.renderer.MultiBufferSource buffer, int light) {
        net.minecraft.world.entity.LivingEntity body = body(entity);
        if (body != null) {
            // Face the body along the corpse's yaw, level, without hurt or death animation.
            float yaw = entity.getYRot();
            // Both current and previous values are set so interpolation with partialTicks does not
            // turn the body.
            body.yBodyRotO = body.yBodyRot = yaw;
            body.yHeadRotO = body.yHeadRot = yaw;
            body.setYRot(yaw);
            body.yRotO = yaw;
            body.setXRot(0f);
            body.xRotO = 0f;
            body.tickCount = entity.tickCount;
            // Zeroing these keeps the rebuilt body from showing the red hurt tint or the death
            // tilt.
            body.hurtTime = 0;
            body.deathTime = 0;
            // The pose stack is recorded before drawing so a failure partway through can be
            // unwound to this level.
            com.mojang.blaze3d.vertex.PoseStack.Pose resume = pose.last();
            try {
            net.minecraft.client.renderer.entity.EntityRenderer<? super net.minecraft.world.entity.LivingEntity> dispatched =
                    net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(body);
            Lay lay = lay(entity, body);
            // The lift that puts the lowest drawn point on the floor is measured once per corpse.
            Float lift = LIFT.get(entity);
            if (lift == null) {
                // The measurement uses the current pose and yaw; later frames reuse the value even
                // if these change.
                lift = measureLift(entity, body, dispatched, lay, yaw, partialTicks, pose, light);
                LIFT.put(entity, lift);
            }
            pose.pushPose();
            lay(pose, lay, yaw, entity.bodyHeight(), lift);
            // Text layers (the body's name tag) are swallowed; the corpse draws its own name.
            net.minecraft.client.renderer.MultiBufferSource quiet = type ->
                    text(type) ? NoVertex.INSTANCE : buffer.getBuffer(type);
            dispatched.render(body, yaw, partialTicks, pose, quiet, light);
            pose.popPose();
            } catch (RuntimeException gone) {
                // Restore the pose stack and fall back to showing only the name.
                com.zalvoro.client.render.PoseGuard.unwind(pose, resume);
                NO_BODY.add(entity);
                BODIES.remove(entity);
                // Set.add returns false for a kind already logged, so each kind is warned about
                // only once.
                if (FAILED_KINDS.add(entity.kind())) {
                    com.zalvoro.ZalvoRo.LOGGER.warn(
                            "Corpse of {} cannot be drawn, only its name is shown", entity.kind(), gone);
                }
            }
        }
        // Always reached, so the corpse's own name shows with or without a body.
        super.render(entity, entityYaw, partialTicks, pose, buffer, light);
    }

    /** How a body is laid down: on its back, on its side, or upside down. */
    private enum Lay { BACK, SIDE, FLIP }

    /** Players lie on their back; spiders and spider-like beasts upside down;
        animals and beasts on their side; other bodies on their back if clearly
        taller than wide, otherwise on their side. */
    private static Lay lay(CorpseEntity entity, net.minecraft.world.entity.LivingEntity body) {
        if (body instanceof net.minecraft.world.entity.player.Player) return Lay.BACK;
        if (body instanceof net.minecraft.world.entity.monster.Spider
                || body instanceof com.zalvoro.entity.BroodSpiderEntity
                || (body instanceof com.zalvoro.entity.BeastEntity beast
                    && (beast.kind() == com.zalvoro.entity.BeastEntity.Kind.VENERABLE
                            || beast.kind() == com.zalvoro.entity.BeastEntity.Kind.NAGA)))
            return Lay.FLIP;
        if (body instanceof net.minecraft.world.entity.animal.Animal
                || body instanceof net.minecraft.world.entity.animal.WaterAnimal
                || body instanceof net.minecraft.world.entity.ambient.AmbientCreature
                || body instanceof com.zalvoro.entity.BeastEntity)
            return Lay.SIDE;
        // With the factor 1.2, a body 1.8 tall and 0.6 wide lies on its back; one 1.0 tall and 1.0
        // wide lies on its side.
        return entity.bodyHeight() >= entity.bodyWidth() * 1.2f ? Lay.BACK : Lay.SIDE;
    }

    /** Rotates the pose so the body lies as given, raised by the lift, then
        turns it back to the facing the body renderer applies itself. */
    private static void lay(com.mojang.blaze3d.vertex.PoseStack pose, Lay lay, float yaw,
            float height, float lift) {
        // Turns into the body's local frame so the lay rotation is about its own axes; the last
        // line undoes this because the body renderer applies the yaw itself.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180f - yaw));
        switch (lay) {
            case BACK -> {
                // On its back the body is also moved back by half its height, so after the
                // 90-degree tilt it lies centred on the corpse.
                pose.translate(0f, lift, -height / 2);
                pose.mulPose(com.mojang.math.Axis.XP.rotationDegrees(90f));
            }
            case SIDE -> {
                pose.translate(0f, lift, 0f);
                pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(90f));
            }
            case FLIP -> {
                pose.translate(0f, lift, 0f);
                pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(180f));
            }
        }
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(yaw - 180f));
    }

    /** Lift per corpse, measured once. */
    private static final java.util.Map<CorpseEntity, Float> LIFT = new java.util.WeakHashMap<>();

    /** Renders the laid body once into a buffer that only records the lowest
        vertex, and returns how far the body must be raised so that vertex sits
        on the floor; half the body width if nothing was drawn. */
    private static float measureLift(CorpseEntity entity, net.minecraft.world.entity.LivingEntity body,
            net.minecraft.client.renderer.entity.EntityRenderer<? super net.minecraft.world.entity.LivingEntity> dispatched,
            Lay lay, float yaw, float partialTicks,
            com.mojang.blaze3d.vertex.PoseStack pose, int light) {
        Lowest lowest = new Lowest();
        pose.pushPose();
        // The pose origin's y before laying marks the floor height in the same space as the
        // recorded vertices.
        float floor = pose.last().pose().transformPosition(new org.joml.Vector3f()).y;
        lay(pose, lay, yaw, entity.bodyHeight(), 0f);
        dispatched.render(body, yaw, partialTicks, pose,
                type -> text(type) ? NoVertex.INSTANCE : lowest.buffer(), light);
        pose.popPose();
        // floor minus minY raises the lowest vertex up to the floor. If no vertex was drawn, half
        // the body width is used instead.
        return lowest.found ? floor - lowest.minY : entity.bodyWidth() / 2;
    }

    /** Whether the render type is one of the text types, by its name. */
    private static boolean text(net.minecraft.client.renderer.RenderType type) {
        // This matches on the render type's string form, so it depends on how the library names
        // its text types.
        return type.toString().startsWith("RenderType[text");
    }

    /** Records the lowest y of all vertices it receives. */
    private static final class Lowest {
        float minY = Float.MAX_VALUE;
        boolean found;

        com.mojang.blaze3d.vertex.VertexConsumer buffer() {
            return new Buffer();
        }

        private final class Buffer implements com.mojang.blaze3d.vertex.VertexConsumer {
            private void seen(float y) {
                // The y here is the value as given to the consumer, already transformed by the
                // pose.
                minY = Math.min(minY, y);
                found = true;
            }

            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer addVertex(float x, float y, float z) {
                seen(y);
                return this;
            }

            @Override
            public void addVertex(float x, float y, float z, int color, float u, float v,
                    int overlay, int light, float nx, float ny, float nz) {
                seen(y);
            }

            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer setColor(int r, int g, int b, int a) {
                return this;
            }

            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer setUv1(int u, int v) {
                return this;
            }

            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer setUv2(int u, int v) {
                return this;
            }

            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer setNormal(float x, float y, float z) {
                return this;
            }
        }
    }

    /** Rebuilds the dead entity from the corpse's saved data: a player with
        their profile and saved equipment, any other kind from its entity type.
        Null if it cannot be rebuilt. */
    @Nullable
    private static net.minecraft.world.entity.LivingEntity body(CorpseEntity corpse) {
        if (NO_BODY.contains(corpse)) return null;
        if (!(corpse.level() instanceof net.minecraft.client.multiplayer.ClientLevel level)) return null;
        net.minecraft.world.entity.LivingEntity cached = BODIES.get(corpse);
        if (cached != null) return cached;
        net.minecraft.nbt.CompoundTag look = corpse.look();
        net.minecraft.world.entity.LivingEntity built;
        try {
            if (corpse.isPlayerCorpse()) {
                // A player corpse without a soul id cannot get a profile, so it is marked as
                // having no body.
                if (corpse.soul() == null) return none(corpse);
                net.minecraft.client.multiplayer.ClientPacketListener connection =
                        net.minecraft.client.Minecraft.getInstance().getConnection();
                net.minecraft.client.multiplayer.PlayerInfo info = connection == null ? null
                        : connection.getPlayerInfo(corpse.soul());
                com.zalvoro.client.EinherjarPlayer player = new com.zalvoro.client.EinherjarPlayer(level,
                        info != null ? info.getProfile()
                                : new com.mojang.authlib.GameProfile(corpse.soul(), ""));
                net.minecraft.nbt.ListTag armor = look.getList("ArmorItems", 10);
                net.minecraft.nbt.ListTag hands = look.getList("HandItems", 10);
                // Only as many slots as both the saved list and the four armor slots allow are
                // filled, so a short or empty list is fine.
                for (int i = 0; i < ARMOR.length && i < armor.size(); i++)
                    player.setItemSlot(ARMOR[i], net.minecraft.world.item.ItemStack.parseOptional(
                            level.registryAccess(), armor.getCompound(i)));
                // Hands are set only when both entries are present, the main hand first and the
                // off hand second.
                if (hands.size() >= 2) {
                    player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                            net.minecraft.world.item.ItemStack.parseOptional(level.registryAccess(), hands.getCompound(0)));
                    player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND,
                            net.minecraft.world.item.ItemStack.parseOptional(level.registryAccess(), hands.getCompound(1)));
                }
                built = player;
            } else {
                net.minecraft.world.entity.Entity entity = net.minecraft.world.entity.EntityType
                        .byString(corpse.kind()).map(type -> type.create(level)).orElse(null);
                if (!(entity instanceof net.minecraft.world.entity.LivingEntity living))
                    return none(corpse);
                try {
                    // A failed load is ignored, so a body built from the type is still shown.
                    living.load(look);
                } catch (RuntimeException ignored) {
                    // data that cannot be loaded leaves the entity with its defaults
                }
                // At least 1 health, so the rebuilt body is not treated as dead.
                living.setHealth(Math.max(1f, living.getMaxHealth()));
                built = living;
            }
        } catch (RuntimeException gone) {
            // Any failure while building marks the corpse, so it is not retried every frame.
            return none(corpse);
        }
        BODIES.put(corpse, built);
        return built;
    }

    @Nullable
    private static net.minecraft.world.entity.LivingEntity none(CorpseEntity corpse) {
        NO_BODY.add(corpse);
        return null;
    }

    @Override
    public ResourceLocation getTextureLocation(CorpseEntity entity) {
        // The texture from here is not used for the body, which is drawn by its own renderer.
        return net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS;
    }
}
