// Stand-in for Minecraft's EntityType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    // Every type built, by its id: the look-ups byString and getKey read it.
    private static final Map<String, EntityType<?>> BY_ID = new ConcurrentHashMap<>();

    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F, 1.62F, false);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, 0.2125F, false);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F, 0.425F, false);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F, 0.0F, false);
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F, 0.13F, false);
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F, 1.7775F, false);
    public static final EntityType<Wolf> WOLF = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F, 0.68F, false);
    /**
     * Bats are filed under MISC here, while the game puts them in the AMBIENT category.
     */
    public static final EntityType<Bat> BAT = vanilla("bat", Bat::new, MobCategory.MISC, 0.5F, 0.9F, 0.45F, false);
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, 1.62F, false);
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.74F, false);
    /**
     * No factory is given, so create and spawn return null for skeletons here, unlike the game,
     * which builds them; the elder guardian below is the same.
     */
    public static final EntityType<AbstractSkeleton> SKELETON = vanilla("skeleton", null, MobCategory.MONSTER, 0.6F, 1.99F, 1.74F, false);
    public static final EntityType<Ravager> RAVAGER = vanilla("ravager", Ravager::new, MobCategory.MONSTER, 1.95F, 2.2F, 1.87F, false);
    public static final EntityType<Warden> WARDEN = vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F, 2.46F, true);
    public static final EntityType<Monster> ELDER_GUARDIAN = vanilla("elder_guardian", null, MobCategory.MONSTER, 1.9975F, 1.9975F, 0.99875F, false);
    public static final EntityType<WitherBoss> WITHER = vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F, 2.975F, true);
    public static final EntityType<EnderDragon> ENDER_DRAGON = vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F, 6.8F, true);

    private final String id;
    @Nullable
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSummon;

    private EntityType(String id, @Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
                       boolean fireImmune, boolean canSummon) {
        this.id = id;
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.canSummon = canSummon;
        BY_ID.put(id, this);
    }

    private static <T extends Entity> EntityType<T> vanilla(String path, @Nullable EntityFactory<T> factory, MobCategory category,
                                                           float width, float height, float eyeHeight, boolean fireImmune) {
        EntityType<T> type = new EntityType<>("minecraft:" + path, factory, category,
                new EntityDimensions(width, height, eyeHeight, false), fireImmune, true);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(path), type);
        return type;
    }

    private static String normalize(String id) {
        return id.indexOf(':') < 0 ? "minecraft:" + id : id;
    }

    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(BY_ID.get(normalize(id)));
    }

    /**
     * The key is parsed from the type's own id, so a type never put in the registry still gets its
     * own key; the game asks the registry, which falls back to its default entry for such a type.
     */
    public static ResourceLocation getKey(EntityType<?> type) {
        return ResourceLocation.parse(type.id);
    }

    // Recreates an entity (and its passengers) from what Entity.save wrote; null for an unknown id.
    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, java.util.function.Function<Entity, Entity> onLoaded) {
        // Only the top entity is rebuilt here: the game also loads the riders listed under the
        // tag's Passengers and seats them on it.
        EntityType<?> type = BY_ID.get(normalize(tag.getString("id")));
        if (type == null) return null;
        Entity entity = type.create(level);
        if (entity == null) return null;
        entity.load(tag);
        return onLoaded.apply(entity);
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        if (entity == null) return null;
        // The facing is always zero here; the game gives a spawned entity a random yaw.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), spawnType, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    // Tags as loaded into the entity type registry (none before the server loads them).
    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.getResourceKey(this)
                .flatMap(BuiltInRegistries.ENTITY_TYPE::getHolder)
                .map(holder -> holder.is(tag))
                .orElse(false);
    }

    public AABB getSpawnAABB(double x, double y, double z) {
        return dimensions.makeBoundingBox(x, y, z);
    }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public boolean fireImmune() { return fireImmune; }

    public String getDescriptionId() {
        ResourceLocation key = getKey(this);
        return "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public ResourceKey<LootTable> getDefaultLootTable() {
        ResourceLocation key = getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "entities/" + key.getPath()));
    }

    @Override
    public String toString() {
        return id;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private Float eyeHeight;
        private boolean fireImmune;
        private boolean canSummon = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Here the eye height holds whichever order it is called in; in the game a later sized
         * call resets it to 0.85 of the new height.
         */
        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        // Where riders sit: only the client and the mounting code care, so it is kept as nothing.
        public Builder<T> passengerAttachments(float... heights) {
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> noSummon() {
            this.canSummon = false;
            return this;
        }

        /**
         * This changes nothing here; in the game it keeps the type's entities from being saved
         * with the world.
         */
        public Builder<T> noSave() {
            return this;
        }

        public EntityType<T> build(String id) {
            float eye = eyeHeight != null ? eyeHeight : height * 0.85F;
            return new EntityType<>(normalize(id), factory, category, new EntityDimensions(width, height, eye, false), fireImmune, canSummon);
        }
    }
}
