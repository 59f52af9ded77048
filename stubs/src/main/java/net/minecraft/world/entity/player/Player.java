// Stand-in for Minecraft's Player (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected FoodData foodData = new FoodData();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.setUUID(gameProfile.getId());
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_BREAK_SPEED)
                .add(Attributes.ENTITY_INTERACTION_RANGE)
                .add(Attributes.MINING_EFFICIENCY)
                .add(Attributes.SNEAKING_SPEED);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    // Sleeping needs night and a real bed, which the stand-in does not check: the player just lies down.
    public SleepResult startSleepInBed(BlockPos pos) {
        startSleeping(pos);
        return new SleepResult(null);
    }

    // The arrow a bow would shoot: one held in a hand, else the first in the inventory; creative players get one.
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem bow)) return ItemStack.EMPTY;
        Predicate<ItemStack> ammo = bow.getAllSupportedProjectiles();
        if (ammo.test(getOffhandItem())) return getOffhandItem();
        if (ammo.test(getMainHandItem())) return getMainHandItem();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ammo.test(stack)) return stack;
        }
        return abilities.instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    public void aiStep() {
        inventory.tick();
        super.aiStep();
    }
    public FoodData getFoodData() { return foodData; }

    /**
     * Always false in this stub, while in the game both follow the player's game mode, so
     * spectator and creative checks never pass here.
     */
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public void onUpdateAbilities() {}
    public void refreshDisplayName() {}
    public void stopFallFlying() {}
    /**
     * Does nothing here, while the game adds the amount to the food data's exhaustion unless the
     * player's abilities make it invulnerable.
     */
    public void causeFoodExhaustion(float exhaustion) {}
    public void awardStat(Stat<?> stat) {}
    /**
     * Fixed at 4.5, where the game reads the player's block interaction range attribute, which can
     * change.
     */
    public double blockInteractionRange() { return 4.5; }
    public void displayClientMessage(Component message, boolean overlay) {}
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // ---- equipment lives in the inventory

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            case BODY -> {
            }
        }
    }

    @Override
    public HumanoidArm getMainArm() {
        // Always the right arm here, where the game reads the main hand from the player's synced
        // settings.
        return HumanoidArm.RIGHT;
    }

    public enum BedSleepingProblem {
        /**
         * The only problem this stub knows, and it carries no message, while the game has several
         * problems, most with a message to show.
         */
        OTHER_PROBLEM(null);

        @Nullable
        private final Component message;

        BedSleepingProblem(@Nullable Component message) {
            this.message = message;
        }

        @Nullable
        public Component getMessage() {
            return message;
        }
    }

    // What startSleepInBed gives back (the game's Either of a problem or success): the problem, if any.
    public record SleepResult(@Nullable BedSleepingProblem problem) {
        public void ifLeft(Consumer<BedSleepingProblem> action) {
            if (problem != null) action.accept(problem);
        }
    }

    // On death the whole inventory drops (through LivingDropsEvent).
    @Override
    protected void dropEquipment() {
        // Drops everything even when the keepInventory game rule is on, and keeps vanishing-cursed
        // items, unlike the game, which checks both.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.removeItemNoUpdate(i);
            if (!stack.isEmpty()) spawnAtLocation(stack);
        }
    }

    // Throws the stack in front of the player; null for an empty stack.
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored here, and no pickup delay is set, so the item may be
        // picked up at once.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }
}
