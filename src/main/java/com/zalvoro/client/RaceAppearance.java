package com.zalvoro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.client.render.AccessoryRenderer;
import com.zalvoro.client.render.LizardPlayerRenderer;
import com.zalvoro.client.render.MobArmorGlowLayer;
import com.zalvoro.client.render.PoseGuard;
import com.zalvoro.client.render.RacialFeaturesLayer;
import com.zalvoro.client.render.TribePlayerRenderer;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.network.payload.PlayerRacePayload;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RaceSkins;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.TalpianTraits;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * The client's record of how each player's race changes what they look
 * like: a {@link RacialFeaturesLayer} on each vanilla {@link PlayerRenderer},
 * replacement bodies for tribe and {@link LizardPlayerRenderer lizard}
 * players, mimicked entities, and a {@link Bat} for vampires in bat form.
 */
public final class RaceAppearance {

	/**
	 * What another player's race shows on this client, as last synced by a
	 * {@link PlayerRacePayload}.
	 */
	public record Look(@Nullable Race race, @Nullable SubRace subRace,
			RacialForm form, boolean wings, String mimic, int skin,
			List<ItemStack> mimicArmor, int fur) {
	}

	private RaceAppearance() {
	}

	private static final Map<UUID, Look> LOOKS = new HashMap<>();
	private static final Map<UUID, Bat> BATS = new HashMap<>();
	/** Cached mimic entity per player, rebuilt when the mimic id or level changes. */
	private static final Map<UUID, LivingEntity> MIMICS = new HashMap<>();
	private static final Map<UUID, String> MIMIC_IDS = new HashMap<>();
	/** Mimic ids whose entity could not be built or drawn; they are never tried again. */
	private static final Set<String> BROKEN_MIMICS = new HashSet<>();

	/** Vampire bats render at twice the normal size. */
	public static final float BAT_SCALE = 2F;

	/** The body drawn for lizard players. */
	@Nullable private static LizardPlayerRenderer lizardRenderer;
	/** The body drawn for players the tribe renderer claims. */
	@Nullable private static TribePlayerRenderer tribeRenderer;

	/**
	 * Replaces this player's whole look from one payload. An unknown race id drops the entry, so
	 * the player falls back to the vanilla body. The armour list is copied, so later changes to
	 * the payload's list don't reach the stored look.
	 */
	public static void onRacePayload(PlayerRacePayload payload) {
		Race race = Race.byId(payload.race());
		if (race == null) {
			LOOKS.remove(payload.player());
		} else {
			LOOKS.put(payload.player(), new Look(race, SubRace.byId(payload.subRace()),
					RacialForm.byId(payload.form()), payload.wings(),
					payload.mimic(), payload.skin(), List.copyOf(payload.mimicArmor()),
					payload.fur()));
		}
		// An empty mimic id drops the cached entity as well as its id, so a later mimic starts
		// from a fresh build.
		if (payload.mimic().isEmpty()) {
			MIMICS.remove(payload.player());
			MIMIC_IDS.remove(payload.player());
		}
		// Leaving bat form discards the cached bat. Returning to it builds a new one.
		if (RacialForm.byId(payload.form()) != RacialForm.BAT) {
			BATS.remove(payload.player());
		}
	}

	/**
	 * Forgets every synced look and cached entity. BROKEN_MIMICS is kept, so an id that failed
	 * once stays skipped.
	 */
	public static void clear() {
		LOOKS.clear();
		BATS.clear();
		MIMICS.clear();
		MIMIC_IDS.clear();
	}

	/**
	 * Compares by UUID, so the local player's own state is read from ClientData rather than from a
	 * synced Look.
	 */
	private static boolean isSelf(Player player) {
		Minecraft mc = Minecraft.getInstance();
		return mc.player != null && player.getUUID().equals(mc.player.getUUID());
	}

	/** A mimic ghost without a copied race shows as a plain Human. */
	private static boolean disguised(Player player) {
		return player instanceof MimicPlayer m && m.race() == null;
	}

	/** A {@link MimicPlayer} ghost answers from the player it is copying. */
	@Nullable
	public static Race raceOf(Player player) {
		// This check must come before the MimicPlayer branch. Otherwise a ghost with no copied
		// race would return null instead of HUMAN.
		if (disguised(player)) {
			return Race.HUMAN;
		}
		if (player instanceof MimicPlayer m) {
			return m.race();
		}
		if (isSelf(player)) {
			return ClientData.PLAYER.getRace();
		}
		Look look = LOOKS.get(player.getUUID());
		return look == null ? null : look.race();
	}

	/** The player's sub-race, or {@code null} if none is known. */
	@Nullable
	public static SubRace subRaceOf(Player player) {
		if (disguised(player)) {
			return null;
		}
		if (player instanceof MimicPlayer m) {
			return m.subRace();
		}
		if (isSelf(player)) {
			return ClientData.PLAYER.getSubRace();
		}
		Look look = LOOKS.get(player.getUUID());
		// Ignore a synced sub-race that doesn't belong to the synced race.
		return look != null && look.subRace() != null && look.subRace().race == look.race()
				? look.subRace() : null;
	}

	public static RacialForm formOf(Player player) {
		// Ghosts never show forms, wings or mimics of their own. This stops a mimic of a mimic
		// from nesting.
		if (disguised(player) || player instanceof MimicPlayer) {
			return RacialForm.NONE;
		}
		Look look = LOOKS.get(player.getUUID());
		return look == null ? RacialForm.NONE : look.form();
	}

	public static boolean wingsOf(Player player) {
		if (disguised(player) || player instanceof MimicPlayer) {
			return false;
		}
		Look look = LOOKS.get(player.getUUID());
		return look != null && look.wings();
	}

	/** True for anyone whose body is the lizard-player model. */
	public static boolean looksLikeLizard(Player player) {
		return raceOf(player) == Race.LIZARDMAN;
	}

	/**
	 * The player's skin colour index: the mimic's own for a ghost, the
	 * previewed or stored one for the local player, the synced one otherwise,
	 * or -1 if unknown.
	 */
	public static int skinOf(Player player) {
		if (player instanceof MimicPlayer m) {
			return m.skinColor();
		}
		if (isSelf(player)) {
			// Any non-negative preview wins over the stored colour. previewSkin(-1) ends the
			// preview.
			return previewSkin >= 0 ? previewSkin : ClientData.PLAYER.getSkinColor();
		}
		Look look = LOOKS.get(player.getUUID());
		return look == null ? -1 : look.skin();
	}

	/** Skin index previewed for the local player; negative when not previewing. */
	private static int previewSkin = -1;
	public static void previewSkin(int index) {
		previewSkin = index;
	}

	/**
	 * The custom body this player wears, or {@code null} for the biped and
	 * lizard bodies.
	 */
	@Nullable
	public static String bodyOf(Player player) {
		String body = RaceSkins.body(raceOf(player), subRaceOf(player));
		// The lizard body has its own renderer, so it is not counted as a custom body here.
		return "lizardman".equals(body) ? null : body;
	}

	/** The player's colour variant for their body, or empty if the race has none. */
	public static String colorisOf(Player player) {
		String[] list = RaceSkins.coloris(raceOf(player), subRaceOf(player));
		if (list.length == 0) {
			return "";
		}
		// A Talpian's coat follows their fur rather than the chosen skin.
		if (raceOf(player) == Race.TALPIAN) {
			TalpianTraits.Fur fur = furOf(player);
			if (fur != TalpianTraits.Fur.COMMON) {
				return "quagoa_" + fur.id;
			}
		}
		// The index is picked by RaceSkins from the skin and UUID, so an unknown skin (-1) still
		// resolves through the UUID.
		return list[RaceSkins.index(list, skinOf(player), player.getUUID())];
	}

	/** The player's Talpian fur; the first kind when unknown or for a mimic ghost. */
	public static TalpianTraits.Fur furOf(Player player) {
		TalpianTraits.Fur[] all = TalpianTraits.Fur.values();
		if (player instanceof MimicPlayer) {
			return all[0];
		}
		if (isSelf(player)) {
			// The local fur follows the metal diet rather than a synced index.
			return TalpianTraits.Fur.of(ClientData.PLAYER.getMetalDiet());
		}
		Look look = LOOKS.get(player.getUUID());
		// floorMod keeps any synced value in range. For example, -1 with 4 kinds picks the last
		// kind.
		return look == null ? all[0] : all[Math.floorMod(look.fur(), all.length)];
	}

	/** True when the player wears a custom body instead of the biped. */
	public static boolean looksLikeFullBody(Player player) {
		return bodyOf(player) != null;
	}

	/** True for vampires in bat form. */
	public static boolean looksLikeBat(Player player) {
		return formOf(player) == RacialForm.BAT && raceOf(player) == Race.VAMPIRE;
	}

	/**
	 * Runs each time renderers are rebuilt, replacing both custom body renderers.
	 */
	public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
		lizardRenderer = new LizardPlayerRenderer(event.getContext());
		tribeRenderer = new TribePlayerRenderer(event.getContext());
		// Every player renderer gets the racial features and the armour glow.
		for (PlayerSkin.Model skin : event.getSkins()) {
			var r = event.getSkin(skin);
			if (r instanceof PlayerRenderer pr) {
				pr.addLayer(new RacialFeaturesLayer<>(pr, event.getEntityModels(),
						skin == PlayerSkin.Model.SLIM, RacialFeaturesLayer.PLAYERS));
				// The armour glow is built with the outer armour layer's baked model.
				pr.addLayer(new MobArmorGlowLayer<>(pr,
						new HumanoidArmorModel<>(event.getEntityModels()
								.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
			}
		}
	}

	// Leg visibility saved by hideLegsPre and restored by hideLegsPost:
	// right leg, left leg, right pants, left pants.
	private static final boolean[] LEGS_WERE = new boolean[4];

	/** The race this client draws {@code e} as. */
	@Nullable
	private static Race visibleRace(LivingEntity e) {
		if (e instanceof Player p) {
			return raceOf(p);
		}
		return e instanceof CustomNpcEntity npc ? npc.lineageRace() : null;
	}

	/** Hide a Vermian's legs (and pants layers) for this render. */
	public static void hideLegsPre(RenderLivingEvent.Pre<?, ?> event) {
		// The flag is reset on every Pre, so a Post never restores legs that an earlier render
		// saved.
		legsHidden = false;
		if (visibleRace(event.getEntity()) == Race.VERMIAN
				&& event.getRenderer().getModel() instanceof HumanoidModel<?> m) {
			// The saved values live in one shared array. This only works if each Pre is followed
			// by its own Post before the next Pre.
			LEGS_WERE[0] = m.rightLeg.visible;
			LEGS_WERE[1] = m.leftLeg.visible;
			m.rightLeg.visible = false;
			m.leftLeg.visible = false;
			if (m instanceof PlayerModel<?> pm) {
				LEGS_WERE[2] = pm.rightPants.visible;
				LEGS_WERE[3] = pm.leftPants.visible;
				pm.rightPants.visible = false;
				pm.leftPants.visible = false;
			}
			legsHidden = true;
		}
	}

	/** Restore the legs after the entity has been drawn — matched by the flag. */
	public static void hideLegsPost(RenderLivingEvent.Post<?, ?> event) {
		// Only restores when this client hid the legs. The pants slots are restored only if the
		// model is a PlayerModel, matching how they were saved.
		if (legsHidden && event.getRenderer().getModel() instanceof HumanoidModel<?> m) {
			legsHidden = false;
			m.rightLeg.visible = LEGS_WERE[0];
			m.leftLeg.visible = LEGS_WERE[1];
			if (m instanceof PlayerModel<?> pm) {
				pm.rightPants.visible = LEGS_WERE[2];
				pm.leftPants.visible = LEGS_WERE[3];
			}
		}
	}

	private static boolean legsHidden;

	/** What this player is mimicking: a {@code player|} id, an entity type id, or empty. */
	public static String mimicOf(Player player) {
		if (disguised(player) || player instanceof MimicPlayer) {
			return "";
		}
		Look look = LOOKS.get(player.getUUID());
		return look == null ? "" : look.mimic();
	}

	/**
	 * The entity to draw instead of the player — a ghost of another player,
	 * or a freshly built entity. Cached until the id or level changes; an id
	 * that will not build is remembered as {@link #BROKEN_MIMICS broken} and
	 * never constructed again.
	 */
	@Nullable
	private static LivingEntity mimic(AbstractClientPlayer player, String id) {
		if (id.isEmpty() || BROKEN_MIMICS.contains(id)) {
			return null;
		}
		// The cache is reused only if the level and the id both still match. A dimension change or
		// a new id forces a rebuild.
		LivingEntity e = MIMICS.get(player.getUUID());
		if (e != null && e.level() == player.level() && id.equals(MIMIC_IDS.get(player.getUUID()))) {
			return e;
		}
		Object built;
		if (id.startsWith("player|")) {
			// Player ghosts can only be built in a ClientLevel. On any other level the id falls
			// through to broken.
			built = player.level() instanceof ClientLevel level ? MimicPlayer.of(level, id) : null;
		} else {
			EntityType<?> type = EntityType.byString(id).orElse(null);
			built = type == null ? null : type.create(player.level());
		}
		if (built instanceof LivingEntity living) {
			// Hides the built entity's own name tag.
			living.setCustomName(null);
			living.setCustomNameVisible(false);
			MIMICS.put(player.getUUID(), living);
			MIMIC_IDS.put(player.getUUID(), id);
			return living;
		}
		// Any id that gives no LivingEntity, whether unknown or the wrong type, is never tried
		// again.
		BROKEN_MIMICS.add(id);
		return null;
	}

	/**
	 * Draw the mimic in the player's place. Returns false when the mimic
	 * cannot be built or its render fails (the id is then marked broken and
	 * the normal body draws); true when the mimic is drawn or the player is
	 * invisible.
	 */
	private static boolean renderMimic(AbstractClientPlayer player, String id,
			float partial, PoseStack pose, MultiBufferSource buffers, int light) {
		LivingEntity e = mimic(player, id);
		if (e == null) {
			return false;
		}
		// A built mimic of an invisible player still counts as drawn, so the normal body stays
		// hidden too.
		if (player.isInvisible()) {
			return true;
		}
		Look look = LOOKS.get(player.getUUID());
		// An empty synced armour list means "use the player's own equipment", not "wear nothing".
		List<ItemStack> armor = look != null && !look.mimicArmor().isEmpty()
				? look.mimicArmor() : null;
		if (renderAs(player, e, true, armor, partial, pose, buffers, light)) {
			return true;
		}
		// A failed render marks the id broken and drops the cache, so later frames draw the normal
		// body.
		BROKEN_MIMICS.add(id);
		MIMICS.remove(player.getUUID());
		MIMIC_IDS.remove(player.getUUID());
		return false;
	}

	/**
	 * Draw {@code e} in {@code player}'s place, copying position, rotation,
	 * swing and walk animation. With {@code equipment}, {@code e} also takes
	 * the player's held items and armour, or the given {@code armor} stacks
	 * (head, chest, legs, feet, then main hand and off hand) when supplied.
	 * A render that throws is unwound from the pose stack and reported as
	 * false.
	 */
	public static boolean renderAs(LivingEntity player, LivingEntity e,
			boolean equipment, @Nullable List<ItemStack> armor,
			float partial, PoseStack pose, MultiBufferSource buffers, int light) {
		e.tickCount = player.tickCount;
		e.setPos(player.getX(), player.getY(), player.getZ());
		e.xo = player.xo;
		e.yo = player.yo;
		e.zo = player.zo;
		e.setYRot(player.getYRot());
		e.yRotO = player.yRotO;
		e.yBodyRot = player.yBodyRot;
		e.yBodyRotO = player.yBodyRotO;
		e.yHeadRot = player.yHeadRot;
		e.yHeadRotO = player.yHeadRotO;
		e.setXRot(player.getXRot());
		e.xRotO = player.xRotO;
		e.setOnGround(player.onGround());
		e.setShiftKeyDown(player.isShiftKeyDown());
		e.setSprinting(player.isSprinting());
		e.hurtTime = player.hurtTime;
		e.deathTime = player.deathTime;
		e.swinging = player.swinging;
		e.swingTime = player.swingTime;
		e.attackAnim = player.attackAnim;
		e.oAttackAnim = player.oAttackAnim;
		// Move the copy's walk cycle up to the player's position.
		float drift = player.walkAnimation.position()
				- e.walkAnimation.position();
		e.walkAnimation.update(drift, 1.0F);
		e.walkAnimation.setSpeed(player.walkAnimation.speed());
		// Only write a slot when its stack actually changed.
		for (EquipmentSlot slot : equipment ? new EquipmentSlot[] {
				EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
				EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
		} : new EquipmentSlot[0]) {
			ItemStack worn = player.getItemBySlot(slot);
			// Hand stacks are overridden only when the list has at least six entries. Shorter
			// lists keep the player's held items.
			if (armor != null && armor.size() >= 6 && slot.getType() == EquipmentSlot.Type.HAND) {
				worn = armor.get(slot == EquipmentSlot.MAINHAND ? 4 : 5);
			}
			if (armor != null && slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
				int index = switch (slot) {
					case HEAD -> 0;
					case CHEST -> 1;
					case LEGS -> 2;
					default -> 3;
				};
				// Armour stacks missing from a short list are cleared, not taken from the player.
				worn = index < armor.size() ? armor.get(index) : ItemStack.EMPTY;
			}
			// Writes a copy, so later changes to the player's stack never alter what the mimic
			// wears.
			if (!ItemStack.matches(worn, e.getItemBySlot(slot))) {
				e.setItemSlot(slot, worn.copy());
			}
		}
		float yaw = Mth.lerp(partial, player.yRotO, player.getYRot());
		// Keeps the current top of the pose stack, so a render that throws partway can be unwound
		// to it.
		PoseStack.Pose mark = pose.last();
		try {
			@SuppressWarnings("unchecked")
			EntityRenderer<? super LivingEntity> r = (EntityRenderer<? super LivingEntity>) Minecraft.getInstance()
					.getEntityRenderDispatcher().getRenderer(e);
			r.render(e, yaw, partial, pose, buffers, light);
			return true;
		} catch (RuntimeException ex) {
			PoseGuard.unwind(pose, mark);
			return false;
		}
	}

	public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
		if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
			return;
		}
		// A mimic replaces the player's body entirely when it can be drawn.
		String mimic = mimicOf(player);
		// If the mimic can't be drawn, control falls through to the bat and custom-body checks.
		if (!mimic.isEmpty()
				&& renderMimic(player, mimic, event.getPartialTick(),
						event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight())) {
			event.setCanceled(true);
			return;
		}
		if (looksLikeBat(player)) {
			event.setCanceled(true);
			renderBat(player, event.getPartialTick(), event.getPoseStack(),
					event.getMultiBufferSource(), event.getPackedLight());
			return;
		}
		float partial = event.getPartialTick();
		float yaw = Mth.lerp(partial, player.yRotO, player.getYRot());
		// The tribe body takes precedence over the lizard body.
		if (tribeRenderer != null && tribeRenderer.draws(player)) {
			event.setCanceled(true);
			tribeRenderer.render(player, yaw, partial, event.getPoseStack(),
					event.getMultiBufferSource(), event.getPackedLight());
			return;
		}
		if (lizardRenderer != null && looksLikeLizard(player)) {
			event.setCanceled(true);
			lizardRenderer.render(player, yaw, partial, event.getPoseStack(),
					event.getMultiBufferSource(), event.getPackedLight());
		}
	}

	/**
	 * Draw a vampire's bat form: a flying {@link Bat} kept in the player's
	 * place and motion, scaled by {@link #BAT_SCALE}.
	 */
	private static void renderBat(AbstractClientPlayer player, float partial,
			PoseStack pose, MultiBufferSource buffers, int light) {
		if (player.isInvisible()) {
			return;
		}
		// A cached bat from another level is replaced, so the bat never renders in a stale world.
		Bat bat = BATS.computeIfAbsent(player.getUUID(), id -> new Bat(EntityType.BAT, player.level()));
		if (bat.level() != player.level()) {
			bat = new Bat(EntityType.BAT, player.level());
			BATS.put(player.getUUID(), bat);
		}
		bat.setResting(false);
		bat.tickCount = player.tickCount;
		// Forces the flying animation to run, since a resting bat would play its hanging pose.
		bat.flyAnimationState.startIfStopped(bat.tickCount);
		bat.setPos(player.getX(), player.getY(), player.getZ());
		bat.xo = player.xo; bat.yo = player.yo; bat.zo = player.zo;
		bat.setYRot(player.getYRot()); bat.yRotO = player.yRotO;
		bat.yBodyRot = player.yBodyRot; bat.yBodyRotO = player.yBodyRotO;
		bat.yHeadRot = player.yHeadRot; bat.yHeadRotO = player.yHeadRotO;
		bat.setXRot(player.getXRot()); bat.xRotO = player.xRotO;
		bat.hurtTime = player.hurtTime; bat.deathTime = player.deathTime;

		float yaw = Mth.lerp(partial, player.yRotO, player.getYRot());
		// The push and pop bracket the scale, so BAT_SCALE does not leak into later draws.
		pose.pushPose();
		pose.scale(BAT_SCALE, BAT_SCALE, BAT_SCALE);
		@SuppressWarnings("unchecked")
		EntityRenderer<? super Bat> r = (EntityRenderer<? super Bat>) Minecraft.getInstance()
				.getEntityRenderDispatcher().getRenderer(bat);
		r.render(bat, yaw, partial, pose, buffers, light);
		pose.popPose();
	}

	/**
	 * First-person arm, mirroring {@link #onRenderPlayer}: bats draw no arm,
	 * tribe and lizard bodies draw their own, and everyone else keeps the
	 * vanilla arm with accessories added.
	 */
	public static void onRenderArm(RenderArmEvent event) {
		// Same precedence as onRenderPlayer: bat, then tribe, then lizard, then vanilla.
		if (looksLikeBat(event.getPlayer())) {
			event.setCanceled(true);
			return;
		}
		if (tribeRenderer != null && tribeRenderer.draws(event.getPlayer())) {
			event.setCanceled(true);
			tribeRenderer.renderArm(event.getPoseStack(), event.getMultiBufferSource(),
					event.getPackedLight(), event.getPlayer(), event.getArm());
			return;
		}
		if (lizardRenderer != null && looksLikeLizard(event.getPlayer())) {
			event.setCanceled(true);
			lizardRenderer.renderArm(event.getPoseStack(), event.getMultiBufferSource(),
					event.getPackedLight(), event.getPlayer(), event.getArm());
			return;
		}
		vanillaArmAccessories(event);
	}

	/**
	 * Draw accessories on the vanilla first-person arm: pose the player model
	 * at rest and render the accessories attached to the shown arm.
	 */
	private static void vanillaArmAccessories(RenderArmEvent event) {
		AbstractClientPlayer player = event.getPlayer();
		if (Minecraft.getInstance().getEntityRenderDispatcher()
				.getRenderer(player) instanceof PlayerRenderer renderer) {
			PlayerModel<AbstractClientPlayer> model = renderer.getModel();
			// Clears attack, crouch and swim first so setupAnim poses the model at rest. This runs
			// on the shared renderer model.
			model.attackTime = 0.0f;
			model.crouching = false;
			model.swimAmount = 0.0f;
			model.setupAnim(player, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
			ModelPart arm = event.getArm() == HumanoidArm.RIGHT ? model.rightArm
					: model.leftArm;
			// Hold the arm straight for the first-person view.
			arm.xRot = 0.0f;
			AccessoryRenderer.renderFirstPerson(player, event.getArm(), arm,
					event.getPoseStack(), event.getMultiBufferSource(),
					event.getPackedLight());
		}
	}

	/** First-person hands vanish entirely in bat form. */
	public static void onRenderHand(RenderHandEvent event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null && looksLikeBat(mc.player)) {
			event.setCanceled(true);
		}
	}
}
