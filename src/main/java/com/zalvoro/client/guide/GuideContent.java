package com.zalvoro.client.guide;

import com.zalvoro.ZalvoRo;
import com.zalvoro.client.screen.GuiDraw;
import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.combat.Rune;
import com.zalvoro.guild.quest.GuildQuestCatalog;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.ModBrewing;
import com.zalvoro.item.RuneTabletItem;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.item.TrophyItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.RacialAbilities;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.menu.DwarvenAnvilMenu;
import com.zalvoro.registry.ModCreativeTabs;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelBounds;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.Skill;
import com.zalvoro.rpg.SlimeForms;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.Talent;
import com.zalvoro.tomb.TombProgress;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jetbrains.annotations.Nullable;

/**
 * Contenu du livre-guide.
 *
 * <p>Les chapitres de <em>définitions</em> (races, classes, compétences, éléments, runes,
 * alchimie, lieux, bestiaire, objets, blocs) sont <b>générés depuis les registres</b> et
 * l'index de butins ; les chapitres <em>narratifs</em> sont rédigés dans les fichiers de
 * langue et lus par {@link #written(List, String)}.
 *
 * <p>Un {@link Block} peut porter une {@link Block#key() clé} d'ancre ({@code race:<race>},
 * {@code spell:<id>}, {@code beast:<id>}…) : c'est l'identité stable, indépendante de la
 * langue, vers laquelle un renvoi mène.
 */
public final class GuideContent {

    /** Marqueur de paragraphe au sein d'une valeur de langue. */
    private static final String PARAGRAPH = "\\s*¶\\s*|\n";

    private GuideContent() {}

    /** Nature d'un bloc — la page impose son propre gabarit graphique selon celle-ci. */
    public enum Kind {
        /** Séparateur de section ; ceux des chapitres rédigés portent une clé {@code sec:<chapitre>.<n>}. */
        HEADING,
        /** Titre de région <em>à l'intérieur</em> d'une section. */
        SUBHEADING,
        /** Texte courant. */
        PARAGRAPH,
        /** Fiche (étiquette + lignes, statistiques). */
        ENTRY,
        /**
         * Une illustration : portée dans {@link Block#extra} sous la
         * forme {@code <ressource>|<largeur>|<hauteur>}, dimensions d'origine.
         */
        IMAGE,
        /**
         * Une carte de structure : {@link Block#extra} porte l'identifiant de la structure.
         */
        MAP
    }

    /**
     * Un bloc de contenu.
     *
     * @param kind   nature
     * @param text   titre ou corps (déjà traduit)
     * @param icon   pour une {@link Kind#ENTRY} : l'objet montré (vide sinon)
     * @param lines  pour une {@link Kind#ENTRY} : ses lignes de statistiques
     * @param color  teinte du titre
     * @param search texte pré-normalisé (minuscules) servant à la recherche
     * @param key    identité stable ({@code race:<race>}, {@code beast:<id>}…) — ancre de
     *               navigation, vide si le bloc n'est pas une entrée référençable
     * @param extra  données propres à la nature du bloc (illustration, carte), vide sinon
     */
    public record Block(Kind kind, Component text, ItemStack icon, List<Component> lines,
                        int color, String search, String key, String extra) {
        /** Constructeur sans clé ni extra. */
        public Block(Kind kind, Component text, ItemStack icon, List<Component> lines,
                     int color, String search) {
            // An empty key means the block is not anchored and is never entered into targets.
            this(kind, text, icon, lines, color, search, "", "");
        }

        /** Même bloc avec une identité d'ancrage. */
        Block withKey(String k) {
            return new Block(kind, text, icon, lines, color, search, k, extra);
        }
    }

    /** Un onglet du sommaire. */
    public record Chapter(String id, Component title, ItemStack icon, List<Block> blocks) {}

    /**
     * Le livre entier, prêt à afficher : les onglets et les cibles de navigation des renvois.
     *
     * @param chapters les onglets, dans l'ordre du sommaire
     * @param targets  clé d'ancre → {@code {index d'onglet, index de bloc}}
     */
    public record Book(List<Chapter> chapters, Map<String, int[]> targets) {
        /** Le bloc à une clé d'ancre (race, classe, sort, rune…), ou {@code null} si le guide ne le traite pas. */
        @Nullable
        public Block block(String key) {
            // This is null when no block carries the key. Otherwise it is the first block, in book
            // order, that declared it.
            int[] t = targets.get(key);
            return t == null ? null : chapters.get(t[0]).blocks().get(t[1]);
        }
    }
    /** Une clé de langue du livre. */
    static MutableComponent t(String key, Object... args) {
        // Every guide key lives under the "guide.zalvoro." prefix. Callers pass only the
        // suffix.
        return Component.translatable("guide.zalvoro." + key, args);
    }

    /**
     * Texte <b>optionnel</b> : son absence est normale — jamais de clé brute à l'écran.
     */
    static boolean has(String key) {
        // This is checked before reading optional text, so a missing key is skipped rather than
        // shown as a raw key.
        return I18n.exists("guide.zalvoro." + key);
    }

    /**
     * Search text is lowercased with Locale.ROOT so that it does not depend on the player's
     * locale.
     */
    private static String low(Component c) {
        return c.getString().toLowerCase(Locale.ROOT);
    }

    /** Un titre de section. */
    private static Block heading(Component text) {
        return new Block(Kind.HEADING, text, ItemStack.EMPTY, List.of(), GuiDraw.GOLD, low(text));
    }

    /** Un paragraphe de texte courant. */
    private static Block para(Component text) {
        return new Block(Kind.PARAGRAPH, text, ItemStack.EMPTY, List.of(), GuiDraw.TEXT, low(text));
    }

    /** Une fiche à étiquette + lignes, teintée (couleur d'élément, de rune, de niveau…). */
    private static Block entry(ItemStack icon, Component title, int color, List<Component> lines) {
        // An entry's search text combines its title and all its lines, separated by spaces.
        StringBuilder sb = new StringBuilder(low(title));
        for (Component l : lines) {
            sb.append(' ').append(low(l));
        }
        return new Block(Kind.ENTRY, title, icon, lines, color, sb.toString());
    }

    /**
     * Une fiche ancrée : {@code key} est l'identité stable sous laquelle un lien la retrouve,
     * et son titre est déclaré au passage comme un <em>nom</em> (voir {@link #name}).
     *
     * @param exactCase vrai si le nom ne se lie que sous sa casse exacte (noms d'un seul mot)
     */
    private static Block entry(String key, boolean exactCase, ItemStack icon, Component title,
                               int color, List<Component> lines) {
        // The name is declared before the keyed block is returned, so the declaration order
        // follows the order in which blocks are created.
        name(key, title, exactCase);
        return entry(icon, title, color, lines).withKey(key);
    }

    /**
     * Ajoute les sections numérotées d'un chapitre rédigé : {@code <chapitre>.<n>.h} donne
     * un titre facultatif, {@code <chapitre>.<n>} des paragraphes séparés par « ¶ » ou un
     * saut de ligne.
     */
    private static void written(List<Block> out, String id) {
        // Numbered sections are read until the first gap, with a cap of 79. Section 1 may be
        // absent and the series then starts at 2, but any later gap ends it. With sections 1, 2
        // and 4, section 4 is never read.
        for (int n = 1; n < 80; n++) {
            boolean h = has(id + "." + n + ".h");
            boolean p = has(id + "." + n);
            if (!h && !p) {
                if (n > 1) {
                    break; // fin de la série
                }
                continue; // la série peut commencer à 2
            }
            if (h) {
                // Written section headings get the anchor "sec:<chapter>.<n>", which link uses as
                // the section identity.
                out.add(heading(t(id + "." + n + ".h")).withKey("sec:" + id + "." + n));
            }
            if (p) {
                // A value splits on a pilcrow with any whitespace around it, or on a newline.
                // Blank pieces are dropped, so a doubled separator adds no empty paragraph.
                for (String part : I18n.get("guide.zalvoro." + id + "." + n).split(PARAGRAPH)) {
                    if (!part.isBlank()) {
                        out.add(para(Component.literal(part)));
                    }
                }
            }
        }
    }

    private static Chapter chapter(String id, ItemStack icon, List<Block> blocks) {
        return new Chapter(id, t("ch." + id), icon, blocks);
    }

    /** Assemble des composants avec le même séparateur (puces, énumérations). */
    private static Component join(List<Component> parts, String sep) {
        // An empty list gives an empty component. The separator is placed only between parts.
        MutableComponent c = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                c.append(sep);
            }
            c.append(parts.get(i));
        }
        return c;
    }

    /** Mise en forme de secours d'un identifiant ({@code great_tomb} → {@code Great tomb}). */
    private static String humanize(String path) {
        // Underscores and slashes become spaces and only the first character is capitalised. For
        // example, "chests/great_tomb" becomes "Chests great tomb". An empty path stays empty.
        String s = path.replace('_', ' ').replace('/', ' ');
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // =========================================================================
    //  Index des rencontres & butins
    // =========================================================================

    /**
     * L'index des butins et apparitions : identifiant → liste de codes <em>bruts</em>,
     * résolus ici dans la langue du joueur.
     *
     * <h3>Encodage des butins</h3> Chaque code commence par une lettre :
     * <ul>
     *   <li>{@code L|<créature>|<pour-cent>} — tombé d'une créature</li>
     *   <li>{@code C|<table-de-coffre>|<pour-cent>} — trouvé dans un coffre</li>
     *   <li>{@code X|<pour-cent>} — la même chance dans <em>tous</em> les coffres</li>
     *   <li>{@code R|<table-de-craft>} — table d'artisanat (nom résolu par la clé {@code
     *       src.recipe.<table>})</li>
     *   <li>{@code B} — brassé à l'alambic</li>
     *   <li>{@code S|<profession>} — table de marchand</li>
     *   <li>{@code G} — récompense de quête de guilde</li>
     *   <li>{@code W} — arme ou armure portée par un monstre</li>
     * </ul>
     */
    private record Index(Map<String, List<String>> items, Map<String, List<String>> spawns) {
        /**
         * Missing "items" or "spawns" compounds read as empty, so the matching maps are empty,
         * never null. Only string entries of each list are kept.
         */
        static Index of(CompoundTag tag) {
            Map<String, List<String>> items = new HashMap<>();
            Map<String, List<String>> spawns = new HashMap<>();
            CompoundTag it = tag.getCompound("items");
            for (String k : it.getAllKeys()) {
                ListTag l = it.getList(k, Tag.TAG_STRING);
                List<String> v = new ArrayList<>();
                for (int i = 0; i < l.size(); i++) {
                    v.add(l.getString(i));
                }
                items.put(k, v);
            }
            CompoundTag sp = tag.getCompound("spawns");
            for (String k : sp.getAllKeys()) {
                ListTag l = sp.getList(k, Tag.TAG_STRING);
                List<String> v = new ArrayList<>();
                for (int i = 0; i < l.size(); i++) {
                    v.add(l.getString(i));
                }
                spawns.put(k, v);
            }
            return new Index(items, spawns);
        }
    }

    /** Construit le livre complet, dans l'ordre du sommaire. */
    public static Book build(CompoundTag indexTag) {
        Index index = Index.of(indexTag);
        // NAMES and EXACT are static and filled as a side effect of building the chapters, so they
        // are cleared before every build. Two builds running at the same time would mix their
        // names.
        NAMES.clear();
        EXACT.clear();
        List<Chapter> out = new ArrayList<>();
        // Chaque chapitre s'isole : une exception dégrade UN chapitre — pas tout le livre.
        safe(out, "welcome", () -> writtenChapter("welcome", new ItemStack(ModItems.GUIDE_BOOK.get())));
        safe(out, "progression", () -> writtenChapter("progression", new ItemStack(Items.EXPERIENCE_BOTTLE)));
        safe(out, "character", GuideContent::character);
        safe(out, "races", GuideContent::races);
        safe(out, "classes", GuideContent::classes);
        safe(out, "skills", GuideContent::skills);
        safe(out, "elements", GuideContent::elements);
        safe(out, "equipment", () -> writtenChapter("equipment", new ItemStack(ModItems.DWARVEN_ANVIL.get())));
        safe(out, "runes", GuideContent::runes);
        safe(out, "alchemy", GuideContent::alchemy);
        safe(out, "world", () -> writtenChapter("world", new ItemStack(Items.FILLED_MAP)));
        safe(out, "places", () -> places(index));
        safe(out, "factions", () -> writtenChapter("factions", new ItemStack(Items.WHITE_BANNER)));
        safe(out, "guild", () -> writtenChapter("guild", new ItemStack(ModItems.GUILD_QUEST_BOARD.get())));
        safe(out, "bestiary", () -> bestiary(index));
        safe(out, "items", () -> items(index));
        safe(out, "blocks", () -> blocks(index));
        safe(out, "controls", () -> writtenChapter("controls", new ItemStack(Items.COMPASS)));
        // Linking runs last, because a paragraph can mention a name that is defined in a later
        // chapter.
        return link(out);
    }

    /**
     * Les <b>noms</b> que le livre connaît : nom affiché (minuscules, sans espaces de bord) →
     * la clé d'ancre de l'entrée qui le définit, dans l'ordre de leur <em>première définition</em>.
     */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    /** Noms qui ne se lient que sous leur casse exacte : minuscules → forme exacte. */
    private static final Map<String, String> EXACT = new HashMap<>();

    /** Longueur minimale d'un nom pour qu'il soit lié. */
    private static final int MIN_NAME = 4;

    /** Couleur d'encre d'un renvoi. */
    public static final TextColor LINK_COLOR = TextColor.fromRgb(0x8FC7FF);

    /** Déclare un nom d'entrée : {@code key} est l'ancre d'arrivée (cf. {@link Block#key()}). */
    private static void name(String key, Component name, boolean exactCase) {
        String s = name.getString().strip();
        // Names shorter than MIN_NAME, and entries without a key, are never linkable. This also
        // guarantees the three-character bucket prefix.
        if (s.length() < MIN_NAME || key.isEmpty()) {
            return;
        }
        String lowName = s.toLowerCase(Locale.ROOT);
        // The first definition of a name keeps it. Later entries with the same displayed name,
        // compared case-insensitively, never become link targets.
        if (NAMES.containsKey(lowName)) {
            return;
        }
        NAMES.put(lowName, key);
        // Exact case is kept only for single-word names. Multi-word names always match regardless
        // of case.
        if (exactCase && s.indexOf(' ') < 0) {
            EXACT.put(lowName, s);
        }
    }

    /**
     * L'ancre cliquée d'un composant, s'il s'agit d'un renvoi du livre ({@code null} sinon).
     */
    @Nullable
    public static String linkOf(Style style) {
        ClickEvent click = style.getClickEvent();
        // Only CHANGE_PAGE clicks count as guide links. Their value is the anchor key, not a page
        // number.
        return click != null && click.getAction() == ClickEvent.Action.CHANGE_PAGE
                ? click.getValue() : null;
    }

    /**
     * Tisse les renvois : chaque nom défini dans le livre se souligne et devient cliquable
     * dans les paragraphes et les lignes des fiches — une seule fois par paragraphe ou par fiche.
     *
     * <ul>
     *   <li>on ne lie que des <b>mots</b> entiers, pluriels en « s » / « x » compris ;</li>
     *   <li>un nom déclaré en casse exacte ne se lie que sous cette casse ;</li>
     *   <li>une entrée ne se lie pas vers elle-même, ni une section vers son propre titre.</li>
     * </ul>
     */
    private static Book link(List<Chapter> chapters) {
        Map<String, int[]> targets = new HashMap<>();
        for (int c = 0; c < chapters.size(); c++) {
            List<Block> blocks = chapters.get(c).blocks();
            for (int b = 0; b < blocks.size(); b++) {
                // Each anchor maps to a {chapter index, block index} pair. Book.block and the
                // CHANGE_PAGE click value both use this pair.
                if (!blocks.get(b).key().isEmpty()) { // la première occurrence d'une clé l'emporte
                    targets.putIfAbsent(blocks.get(b).key(), new int[]{c, b});
                }
            }
        }
        // Un nom sans cible mènerait nulle part : pas de lien.
        NAMES.values().removeIf(k -> !targets.containsKey(k));

        Map<String, List<String>> buckets = new HashMap<>();
        for (String n : NAMES.keySet()) {
            // Every name in NAMES is at least MIN_NAME (4) characters long, so taking the first
            // three characters never fails. The names are already lowercase, so the bucket key
            // matches the lowercased three-character probe that linkify builds.
            buckets.computeIfAbsent(n.substring(0, 3), k -> new ArrayList<>()).add(n);
        }
        for (List<String> l : buckets.values()) {
            // Candidates are tried longest first, so a longer name wins over a shorter one that
            // starts the same way. For example, "dark elf" is matched before "dark".
            l.sort(Comparator.comparingInt(String::length).reversed()); // le nom le plus long d'abord
        }

        List<Chapter> out = new ArrayList<>();
        for (Chapter ch : chapters) {
            List<Block> blocks = new ArrayList<>(ch.blocks().size());
            String section = "";
            for (Block b : ch.blocks()) {
                switch (b.kind()) {
                    case HEADING, SUBHEADING -> {
                        // A HEADING always resets the current section, to "" when it has no key. A
                        // SUBHEADING changes the section only when it has a key, so an unkeyed
                        // subheading keeps its enclosing section.
                        if (!b.key().isEmpty() || b.kind() == Kind.HEADING) {
                            section = b.key(); // ancre de la section en cours
                        }
                        blocks.add(b);
                    }
                    // Each paragraph gets its own fresh set, so a name may be linked again in the
                    // next paragraph. Inside the current section it is never linked to its own
                    // heading.
                    case PARAGRAPH -> blocks.add(new Block(b.kind(),
                            linkify(b.text(), section, new HashSet<>(), buckets),
                            b.icon(), b.lines(), b.color(), b.search(), b.key(), b.extra()));
                    case ENTRY -> {
                        // Le quota de renvois est partagé par toutes les lignes d'une fiche.
                        Set<String> used = new HashSet<>();
                        List<Component> lines = new ArrayList<>();
                        for (Component l : b.lines()) {
                            lines.add(linkify(l, b.key(), used, buckets));
                        }
                        blocks.add(new Block(b.kind(), b.text(), b.icon(), lines,
                                b.color(), b.search(), b.key(), b.extra()));
                    }
                    default -> blocks.add(b);
                }
            }
            out.add(new Chapter(ch.id(), ch.title(), ch.icon(), blocks));
        }
        return new Book(out, targets);
    }

    /** Souligne et rend cliquables les noms de l'index dans {@code text}, chacun une seule fois par {@code used}. */
    private static Component linkify(Component text, String self, Set<String> used,
                                     Map<String, List<String>> buckets) {
        MutableComponent out = Component.empty();
        boolean[] any = {false};
        // The text is visited with Style.EMPTY as the base. Each fragment arrives with its fully
        // resolved style, which is reapplied to the pieces cut from it.
        text.visit((style, s) -> {
            int start = 0;
            int i = 0;
            final int n = s.length();
            while (i < n) {
                String key = null;
                int end = -1;
                // A match may start only at the beginning of a word and only where at least three
                // characters remain, because the bucket lookup needs three characters.
                if (Character.isLetterOrDigit(s.charAt(i))
                        && (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)))
                        && i + 3 <= n) {
                    List<String> candidates = buckets.get(s.substring(i, i + 3).toLowerCase(Locale.ROOT));
                    if (candidates != null) {
                        for (String c : candidates) {
                            // The first pass is case-insensitive. Names declared with exact case
                            // are checked again just below.
                            if (!s.regionMatches(true, i, c, 0, c.length())) {
                                continue;
                            }
                            String exact = EXACT.get(c);
                            // An exact-case name matches only when the text has the same
                            // capitalisation. For example, a single-word name "Drow" does not link
                            // "drow".
                            if (exact != null && !s.startsWith(exact, i)) {
                                continue;
                            }
                            // One trailing "s" or "x" is absorbed into the link only when a word
                            // boundary or the end of the text follows it. "Drows" links whole;
                            // with "Drowsy" the next check rejects the match.
                            int e = i + c.length(); // pluriel en « s » ou « x » compris dans le lien
                            if (e < n && (s.charAt(e) == 's' || s.charAt(e) == 'x')
                                    && (e + 1 == n || !Character.isLetterOrDigit(s.charAt(e + 1)))) {
                                e++;
                            }
                            // The match must end on a word boundary, otherwise the next candidate
                            // is tried.
                            if (e < n && Character.isLetterOrDigit(s.charAt(e))) {
                                continue; // « Drowism » n'est pas « Drow »
                            }
                            String k = NAMES.get(c);
                            // A key that is already in `used` (shared by all lines of one card) or
                            // equal to `self` is skipped. A shorter candidate may still match at
                            // the same position.
                            if (!k.equals(self) && !used.contains(k)) {
                                key = k;
                                end = e;
                                break;
                            }
                        }
                    }
                }
                if (key == null) {
                    i++;
                    continue;
                }
                // Unlinked text between matches is flushed in its original style before the linked
                // piece is added.
                if (i > start) { // le texte qui précède, dans son style d'origine
                    out.append(Component.literal(s.substring(start, i)).withStyle(style));
                }
                // The link keeps the fragment's style and adds the link colour, underline and a
                // CHANGE_PAGE click that carries the anchor key. linkOf relies on that action and
                // value.
                out.append(Component.literal(s.substring(i, end)).withStyle(style
                        .withColor(LINK_COLOR)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, key))));
                used.add(key);
                any[0] = true;
                // Scanning resumes right after the link, so links never overlap.
                start = end;
                i = end;
            }
            if (start < n) {
                out.append(Component.literal(s.substring(start)).withStyle(style));
            }
            // Returning an empty Optional keeps the visitor going through every fragment.
            return Optional.empty(); // visiter tous les morceaux
        }, Style.EMPTY);
        // When nothing was linked, the original component is returned unchanged, so its structure
        // is preserved rather than flattened into literals.
        return any[0] ? out : text;
    }

    /** Exécute un constructeur de chapitre ; une exception remplace le chapitre par l'erreur. */
    private static void safe(List<Chapter> out, String id, java.util.function.Supplier<Chapter> make) {
        // Only Exception is caught. An Error still aborts the whole build.
        try {
            out.add(make.get());
        } catch (Exception e) {
            ZalvoRo.LOGGER.warn("Livre-guide : chapitre « {} » illisible", id, e);
            // The failed chapter keeps its id and is still listed, with a barrier icon and the
            // exception text as its only paragraph, so the tab order does not shift.
            out.add(chapter(id, new ItemStack(Items.BARRIER),
                    List.of(para(Component.literal(e.toString())))));
        }
    }

    /** Chapitre entièrement rédigé. */
    private static Chapter writtenChapter(String id, ItemStack icon) {
        List<Block> b = new ArrayList<>();
        written(b, id);
        return chapter(id, icon, b);
    }

    private static Chapter character() {
        List<Block> b = new ArrayList<>();
        written(b, "character");
        b.add(heading(t("stats.h")));
        for (Skill s : Skill.values()) {
            // Stats and talents use exact-case names, so a common word in lowercase prose is not
            // turned into a link.
            b.add(entry("stat:" + s.name().toLowerCase(Locale.ROOT), true,
                    ItemStack.EMPTY, s.displayName(), GuiDraw.GOLD_PALE, List.of(s.description())));
        }
        b.add(heading(t("talents.h")));
        b.add(para(t("talents.intro")));
        for (Talent tal : Talent.values()) {
            b.add(entry("talent:" + tal.name().toLowerCase(Locale.ROOT), true,
                    ItemStack.EMPTY, tal.displayName(), GuiDraw.GOLD_PALE, List.of(tal.description())));
        }
        return chapter("character", new ItemStack(Items.PLAYER_HEAD), b);
    }

    // ---------------------------------------------------------------------
    //  Races, classes, compétences
    // ---------------------------------------------------------------------

    /** Le mot d'une affinité, teinté. */
    private static Component affinity(ElementalDamage.Affinity a) {
        return switch (a) {
            case IMMUNE -> t("aff.immune").withStyle(ChatFormatting.AQUA);
            case WEAK -> t("aff.weak").withStyle(ChatFormatting.RED);
            default -> t("aff.normal").withStyle(ChatFormatting.GRAY);
        };
    }

    /** Nom affiché d'un élément. */
    private static Component elementName(Element e) {
        return t("element." + e.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Toutes les affinités d'une race sur une ligne. {@code null} = créatures sans race.
     */
    private static Component elementLine(@Nullable Race race) {
        List<Component> parts = new ArrayList<>();
        for (Element e : Element.values()) {
            // Each affinity is queried with all three extra flags false. The table shows the
            // race's base affinity only.
            parts.add(elementName(e).copy().append(" : ")
                    .append(affinity(ElementalDamage.affinity(race, e, false, false, false))));
        }
        return join(parts, " · ");
    }

    /** Noms + niveaux requis d'une liste de capacités. */
    private static Component spellList(List<String> ids) {
        List<Component> parts = new ArrayList<>();
        for (String id : ids) {
            Spell s = Spells.get(id);
            if (s != null) {
                // Unknown ids are skipped silently. An empty result shows the "none" text instead
                // of an empty line.
                parts.add(s.displayName().copy().append(" (" + s.requiredLevel() + ")"));
            }
        }
        return parts.isEmpty() ? t("none") : join(parts, ", ");
    }

    private static Chapter races() {
        List<Block> b = new ArrayList<>();
        written(b, "races");
        for (Race r : Race.values()) {
            List<Component> lines = new ArrayList<>();
            lines.add(r.description());
            lines.add(t("race.points", r.statPointsPerLevel()));
            lines.add(r.canUseMagic() ? t("race.magic_yes") : t("race.magic_no"));
            lines.add(t("race.elements", elementLine(r)));
            List<Component> forbidden = new ArrayList<>();
            for (RpgClass c : RpgClass.values()) {
                // Race-locked classes are left out of the forbidden list, which covers only
                // classes that are restricted by race.
                if (!c.raceLocked() && !c.allowedFor(r, null)) {
                    forbidden.add(c.displayName());
                }
            }
            if (!forbidden.isEmpty()) {
                lines.add(t("race.forbidden", join(forbidden, ", ")));
            }
            // Une race = un titre de section, suivi de sa fiche et de ses ascendances.
            b.add(heading(r.displayName()));
            // Race names link regardless of case. The colour is forced opaque by OR-ing in the
            // 0xFF alpha.
            b.add(entry("race:" + r.name().toLowerCase(Locale.ROOT), false,
                    ItemStack.EMPTY, r.displayName(), 0xFF000000 | r.color, lines));
            // Seules les sous-races jouables sont décrites.
            for (SubRace s : SubRace.of(r)) {
                if (!s.playable()) {
                    continue;
                }
                List<Component> sl = new ArrayList<>();
                sl.add(s.description());
                // The passive line appears only when the sub-race defines a passive translation.
                if (I18n.exists("subrace.zalvoro." + s.id + ".passive")) {
                    sl.add(t("race.passive", s.passives()));
                }
                sl.add(t("race.abilities", spellList(RacialAbilities.of(s))));
                List<Component> subForbidden = new ArrayList<>();
                for (RpgClass c : RpgClass.values()) {
                    // A class counts as forbidden for a lineage only if the race itself allows it.
                    // Classes that are forbidden for the whole race are already listed on the race
                    // card.
                    if (c.allowedFor(r, null) && !c.allowedFor(r, s)) {
                        subForbidden.add(c.displayName());
                    }
                }
                if (!subForbidden.isEmpty()) {
                    sl.add(t("race.forbidden", join(subForbidden, ", ")));
                }
                // L'ascendance est déclarée sous son propre nom, avec l'ancre « lineage:<id> ».
                name("lineage:" + s.id, s.displayName(), false);
                // withKey is applied by hand because the title differs from the name that was
                // declared.
                b.add(entry(ItemStack.EMPTY, t("race.lineage", s.displayName()),
                        0xFF000000 | s.color, sl).withKey("lineage:" + s.id));
            }

            // Les formes du slime suivent sa race.
            if (r == Race.SLIME) {
                slimeForms(b);
            }
        }
        return chapter("races", new ItemStack(Items.ARMOR_STAND), b);
    }

    /** Titre léger sous une section. */
    private static Block subheading(Component text) {
        return new Block(Kind.SUBHEADING, text, ItemStack.EMPTY, List.of(), 0xFFD8B860, low(text));
    }

    /** Les paragraphes d'une clé de langue facultative. */
    private static void paras(List<Block> b, String key) {
        if (!has(key)) {
            return;
        }
        for (String part : I18n.get("guide.zalvoro." + key).split(PARAGRAPH)) {
            if (!part.isBlank()) {
                b.add(para(Component.literal(part)));
            }
        }
    }

    /**
     * Les formes du slime : dons raciaux, corps, signatures des créatures et instincts, lus
     * dans les tables de {@link SlimeForms}.
     */
    private static void slimeForms(List<Block> b) {
        b.add(heading(t("slime_forms.h")));
        paras(b, "slime_forms.intro");

        // — Dons raciaux ;
        b.add(subheading(t("slime_forms.race.h")));
        for (Race race : Race.values()) {
            SlimeForms.Gift g = SlimeForms.raceGift(race);
            if (g != null) {
                b.add(entry(ItemStack.EMPTY, race.displayName(), 0xFF000000 | race.color,
                        List.of(Component.translatable(g.key()))));
            }
        }
        paras(b, "slime_forms.race.note");

        // — Corps ;
        b.add(subheading(t("slime_forms.body.h")));
        paras(b, "slime_forms.body");

        // — Créatures : les signatures, triées par nom.
        b.add(subheading(t("slime_forms.creatures.h")));
        paras(b, "slime_forms.creatures");
        record Sig(EntityType<?> type, Set<SlimeForms.Gift> gifts) {}
        List<Sig> sigs = new ArrayList<>();
        // Signature ids that do not resolve to an entity type are dropped without notice.
        SlimeForms.signatures().forEach((id, gifts) -> EntityType.byString(id).ifPresent(type ->
                sigs.add(new Sig(type, gifts))));
        // Creatures are sorted by their localised name, so the order follows the player's
        // language.
        sigs.sort(Comparator.comparing(sig -> sig.type().getDescription().getString()));
        for (Sig s : sigs) {
            List<Component> lines = new ArrayList<>();
            // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet. The result
            // lists gifts in enum declaration order.
            for (SlimeForms.Gift g : EnumSet.copyOf(s.gifts())) { // ordre de l'enum
                lines.add(Component.translatable(g.key()));
            }
            SpawnEggItem egg = SpawnEggItem.byId(s.type());
            // A creature without a spawn egg gets an empty icon.
            b.add(entry(egg == null ? ItemStack.EMPTY : new ItemStack(egg),
                    s.type().getDescription(), GuiDraw.GOLD_PALE, lines));
        }

        // — Instincts ;
        b.add(subheading(t("slime_forms.instinct.h")));
        paras(b, "slime_forms.instinct");
        for (SlimeForms.Gift g : SlimeForms.INSTINCTS) {
            b.add(para(Component.translatable(g.key())));
        }
    }

    private static Chapter classes() {
        List<Block> b = new ArrayList<>();
        written(b, "classes");
        for (RpgClass c : RpgClass.values()) {
            List<Component> lines = new ArrayList<>();
            lines.add(c.description());
            lines.add(t("class.passives", c.passives()));
            lines.add(t("class.flaws", c.flaws()));
            List<Component> techniques = new ArrayList<>();
            for (Spell s : Spells.forClass(c)) {
                // Racial abilities that a class can also use are left out of its techniques line.
                if (Spells.isRacial(s)) {
                    continue; // capacités raciales : listées avec les races
                }
                techniques.add(s.displayName().copy().append(" (" + s.tier() + ")"));
            }
            if (!techniques.isEmpty()) {
                lines.add(t("class.techniques", join(techniques, ", ")));
            }
            List<Component> forbidden = new ArrayList<>();
            for (Race r : Race.values()) {
                // Classes that are locked to races are not listed as forbidden.
                if (!c.raceLocked() && !c.allowedFor(r, null)) {
                    forbidden.add(r.displayName());
                }
            }
            // Interdite seulement pour une partie des ascendances d'une race : celles-ci sont nommées.
            for (Race r : Race.values()) {
                for (SubRace s : SubRace.of(r)) {
                    // Only playable sub-races are named, and only where the race as a whole allows
                    // the class.
                    if (s.playable() && c.allowedFor(r, null) && !c.allowedFor(r, s)) {
                        forbidden.add(s.displayName());
                    }
                }
            }
            if (!forbidden.isEmpty()) {
                lines.add(t("class.forbidden", join(forbidden, ", ")));
            }
            // L'ancre suit le nom de l'enum, indépendant de la langue.
            b.add(entry("class:" + c.name().toLowerCase(Locale.ROOT), false,
                    ItemStack.EMPTY, c.displayName(), 0xFF000000 | c.color, lines));
        }
        return chapter("classes", new ItemStack(Items.IRON_SWORD), b);
    }

    // ---------------------------------------------------------------------
    //  Capacités
    // ---------------------------------------------------------------------

    private static Block spellEntry(Spell s, Set<Spell> scrolls) {
        List<Component> lines = new ArrayList<>();
        int mana = Spells.manaCost(s);
        // A zero or negative mana cost selects the free variant of the meta line.
        lines.add(t(mana > 0 ? "skill.meta" : "skill.meta_free", s.tierName(), s.requiredLevel(),
                mana, Math.round(s.cooldownTicks() / 2.0) / 10.0)); // recharge en secondes

        lines.add(s.description());

        List<Component> owners = new ArrayList<>();
        for (RpgClass c : RpgClass.values()) {
            if (s.classes().contains(c)) {
                owners.add(c.displayName());
            }
        }
        // Common spells do not list their owner classes.
        if (!owners.isEmpty() && !Spells.isCommon(s)) {
            lines.add(t("skill.classes", join(owners, ", ")));
        }
        if (Spells.isRacial(s)) {
            List<Component> lineages = new ArrayList<>();
            for (SubRace sub : SubRace.values()) {
                if (sub.playable() && RacialAbilities.has(sub, s.id())) {
                    lineages.add(sub.displayName());
                }
            }
            if (!lineages.isEmpty()) {
                lines.add(t("skill.lineages", join(lineages, ", ")));
            }
        }

        List<Component> how = new ArrayList<>();
        // Racial abilities and spells flagged noBook never show the book source.
        if (!Spells.noBook(s) && !Spells.isRacial(s)) {
            how.add(t("skill.book"));
        }
        if (scrolls.contains(s)) {
            how.add(t("skill.scroll"));
        }
        if (Spells.classOnly(s)) {
            how.add(t("skill.class_only"));
        }
        if (!how.isEmpty()) {
            lines.add(join(how, " · "));
        }

        return entry("spell:" + s.id(), false,
                ItemStack.EMPTY, s.displayName(), 0xFF000000 | s.school().color, lines);
    }

    private static Chapter skills() {
        List<Block> b = new ArrayList<>();
        written(b, "skills");
        Set<Spell> scrolls = new HashSet<>(Spells.scrolls());
        // Chaque capacité appartenant à plusieurs classes n'est écrite qu'une fois ;
        Set<Spell> done = new HashSet<>();
        // Spells sort by tier, then by localised name.
        Comparator<Spell> order = Comparator.comparingInt(Spell::tier)
                .thenComparing(s -> s.displayName().getString());
        // — les sorts de classe, classe après classe ;
        for (RpgClass c : RpgClass.values()) {
            List<Spell> list = new ArrayList<>();
            for (Spell s : Spells.forClass(c)) {
                // Racial and common spells never appear under a class heading. A spell shared by
                // several classes appears only under the first of those classes in enum order.
                if (!Spells.isRacial(s) && !Spells.isCommon(s) && !done.contains(s)) {
                    list.add(s);
                }
            }
            if (list.isEmpty()) {
                continue;
            }
            list.sort(order);
            b.add(heading(t("skill.group.class", c.displayName())));
            for (Spell s : list) {
                b.add(spellEntry(s, scrolls));
                done.add(s);
            }
        }
        // — puis les compétences communes, les capacités raciales, et tout ce qui n'a
        //   pas encore été écrit ;
        List<Spell> racial = Spells.racial();
        List<Spell> common = Spells.common();
        List<Spell> other = new ArrayList<>();
        for (Spell s : Spells.all()) {
            if (!done.contains(s)) {
                other.add(s);
            }
        }
        racial.sort(order);
        common.sort(order);
        other.sort(order);
        if (!common.isEmpty()) {
            b.add(heading(t("skill.group.common")));
            for (Spell s : common) {
                b.add(spellEntry(s, scrolls));
            }
        }
        if (!racial.isEmpty()) {
            b.add(heading(t("skill.group.racial")));
            for (Spell s : racial) {
                b.add(spellEntry(s, scrolls));
            }
        }
        if (!other.isEmpty()) {
            b.add(heading(t("skill.group.other")));
            for (Spell s : other) {
                b.add(spellEntry(s, scrolls));
            }
        }
        return chapter("skills", new ItemStack(ModItems.BLANK_SCROLL.get()), b);
    }

    // ---------------------------------------------------------------------
    //  Éléments
    // ---------------------------------------------------------------------

    private static Chapter elements() {
        List<Block> b = new ArrayList<>();
        written(b, "elements");
        b.add(heading(t("elements.table")));
        for (Race r : Race.values()) {
            b.add(entry(ItemStack.EMPTY, r.displayName(), 0xFF000000 | r.color,
                    List.of(elementLine(r))));
        }
        b.add(entry(ItemStack.EMPTY, t("elements.others"), GuiDraw.GOLD_PALE,
                List.of(elementLine(null))));
        // — Affinités particulières ;
        if (has("elements.special")) {
            b.add(heading(t("elements.special.h")));
            for (String part : I18n.get("guide.zalvoro.elements.special").split(PARAGRAPH)) {
                if (!part.isBlank()) {
                    b.add(para(Component.literal(part)));
                }
            }
        }
        return chapter("elements", new ItemStack(Items.BLAZE_POWDER), b);
    }

    // ---------------------------------------------------------------------
    //  Runes
    // ---------------------------------------------------------------------

    private static Chapter runes() {
        List<Block> b = new ArrayList<>();
        written(b, "runes");
        // A LinkedHashMap keeps the rune kinds in the order of their first rune in enum order, and
        // each heading follows that order.
        Map<Rune.Kind, List<Rune>> byKind = new LinkedHashMap<>();
        for (Rune r : Rune.values()) {
            byKind.computeIfAbsent(r.kind, k -> new ArrayList<>()).add(r);
        }
        byKind.forEach((kind, list) -> {
            b.add(heading(Component.translatable(
                    "rune_kind.zalvoro." + kind.name().toLowerCase(Locale.ROOT))));
            for (Rune rune : list) {
                List<Component> lines = new ArrayList<>();
                lines.add(t("rune.meta", rune.authentic ? t("rune.authentic") : t("rune.improvised"),
                        rune.manaCost));
                // Description facultative ;
                if (I18n.exists("rune.zalvoro." + rune.id + ".desc")) {
                    lines.add(Component.translatable("rune.zalvoro." + rune.id + ".desc"));
                }
                // Icône : la tablette de la rune, ou la tablette vierge à défaut.
                Item tablet = ModItems.RUNE_TABLETS.get(rune) != null
                        ? ModItems.RUNE_TABLETS.get(rune).get()
                        : ModItems.BLANK_TABLET.get();
                // The anchor is declared from the plain rune name, without the glyph that the
                // title adds.
                name("rune:" + rune.id, Component.translatable(rune.nameKey()), false);
                b.add(entry(new ItemStack(tablet), Component.translatable(rune.nameKey())
                                .append(" " + rune.glyph), 0xFF000000 | rune.color, lines)
                        .withKey("rune:" + rune.id));
            }
        });
        return chapter("runes", new ItemStack(ModItems.BLANK_TABLET.get()), b);
    }

    // ---------------------------------------------------------------------
    //  Alchimie
    // ---------------------------------------------------------------------

    private static Chapter alchemy() {
        List<Block> b = new ArrayList<>();
        written(b, "alchemy");
        b.add(heading(t("alchemy.mod")));
        Map<Item, List<Component>> byOutput = new LinkedHashMap<>();
        for (ModBrewing.Shown r : ModBrewing.recipes()) {
            // Recipes are grouped under their output item, in the order ModBrewing lists them.
            byOutput.computeIfAbsent(r.output().getItem(), k -> new ArrayList<>())
                    .add(t("alchemy.recipe", r.input().getHoverName(), r.ingredient().getHoverName()));
        }
        byOutput.forEach((item, recipes) -> b.add(entry(new ItemStack(item),
                new ItemStack(item).getHoverName(), GuiDraw.GOLD_PALE, recipes)));

        // Les recettes vanilla, lues sur le monde chargé (vide sans monde).
        List<Block> vanilla = vanillaPotions();
        if (!vanilla.isEmpty()) {
            b.add(heading(t("alchemy.vanilla")));
            b.addAll(vanilla);
        }
        return chapter("alchemy", new ItemStack(Items.BREWING_STAND), b);
    }

    /** Les recettes de l'alambic <em>vanilla</em>, lues par réflexion sur le brassage du monde chargé. */
    private static List<Block> vanillaPotions() {
        List<Block> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level the list is empty, and the caller then omits the vanilla heading.
        if (mc.level == null) {
            return out;
        }
        try {
            Object brewing = mc.level.potionBrewing();
            // The mix list is read by reflection, by field name, and each mix's parts by record
            // component name. If the shape differs, the exception is logged at debug level and
            // nothing is added.
            java.lang.reflect.Field f = brewing.getClass().getDeclaredField("potionMixes");
            f.setAccessible(true);
            // Regroupées par potion produite, sous une seule icône.
            Map<String, List<Component>> byOutput = new LinkedHashMap<>();
            Map<String, ItemStack> icons = new HashMap<>();
            for (Object mix : (List<?>) f.get(brewing)) {
                // Les composants du mélange sont lus par réflexion, par nom ;
                Object from = null;
                Object ing = null;
                Object to = null;
                for (java.lang.reflect.RecordComponent rc : mix.getClass().getRecordComponents()) {
                    java.lang.reflect.Method acc = rc.getAccessor();
                    acc.setAccessible(true);
                    Object v = acc.invoke(mix);
                    switch (rc.getName()) {
                        case "from" -> from = v;
                        case "ingredient" -> ing = v;
                        case "to" -> to = v;
                        default -> {
                        }
                    }
                }
                // Mixes whose parts are not two holders and an ingredient are skipped.
                if (from instanceof Holder<?> fh
                        && to instanceof Holder<?> th
                        && ing instanceof Ingredient in) {
                    ItemStack fromStack = PotionContents.createItemStack(Items.POTION, fh);
                    ItemStack toStack = PotionContents.createItemStack(Items.POTION, th);
                    ItemStack[] ings = in.getItems();
                    // An ingredient with no matching items is shown as "?".
                    Component ingName = ings.length > 0 ? ings[0].getHoverName() : Component.literal("?");
                    // Potions are grouped by displayed name. The first potion stack seen under
                    // that name supplies the icon.
                    String key = toStack.getHoverName().getString();
                    byOutput.computeIfAbsent(key, k -> new ArrayList<>()).add(t(
                            "alchemy.recipe", fromStack.getHoverName(), ingName));
                    icons.putIfAbsent(key, toStack);
                }
            }
            byOutput.forEach((name, recipes) -> out.add(entry(icons.get(name),
                    icons.get(name).getHoverName(), GuiDraw.MANA_TEXT, recipes)));
            // This closing note is added only when the reflection succeeds.
            out.add(para(t("alchemy.containers")));
        } catch (Exception e) {
            ZalvoRo.LOGGER.debug("Livre-guide : recettes vanilla de l'alambic illisibles", e);
        }
        return out;
    }

    // ---------------------------------------------------------------------
    //  Sources & butins
    // ---------------------------------------------------------------------

    /** Une ligne de source, résolue dans la langue du joueur. */
    private static Component source(String code) {
        // The code splits on "|". L, C, R and S codes must have a second field, otherwise an index
        // exception aborts the chapter and safe replaces it.
        String[] p = code.split("\\|");
        return switch (p[0]) {
            // A missing percentage is shown as "?".
            case "L" -> t("src.loot", entityName(p[1]), p.length > 2 ? p[2] : "?");
            case "C" -> t("src.chest", chestName(p[1]), p.length > 2 ? p[2] : "?");
            case "X" -> t("src.all_chests", p.length > 1 ? p[1] : "?");
            // A craft table with its own translation uses it. Otherwise the generic text shows the
            // humanised table id.
            case "R" -> has("src.recipe." + p[1])
                    ? t("src.recipe." + p[1])
                    : t("src.recipe", humanize(p[1]));
            case "B" -> t("src.brewing");
            case "S" -> t("src.merchant", Component.translatable("merchant.zalvoro." + p[1]));
            case "G" -> t("src.guild");
            case "W" -> t("src.mob_gear"); // arme ou armure qu'un monstre arbore
            // Unknown codes are shown raw.
            default -> Component.literal(code);
        };
    }

    /** Nom localisé d'un type d'entité, avec repli humanisé. */
    private static Component entityName(String id) {
        ResourceLocation loc = ResourceLocation.tryParse(id);
        // An unparsable id, or one not in the registry, falls back to the humanised path, or to
        // the raw id when parsing fails.
        EntityType<?> type = loc == null ? null
                : BuiltInRegistries.ENTITY_TYPE.getOptional(loc).orElse(null);
        return type != null ? type.getDescription()
                : Component.literal(humanize(loc == null ? id : loc.getPath()));
    }

    /**
     * Nom d'un coffre depuis sa table de butin, par la clé {@code chest.<espace>.<chemin>}.
     * Une table absente de la langue replie sur son identifiant humanisé.
     */
    private static Component chestName(String table) {
        ResourceLocation loc = ResourceLocation.tryParse(table);
        String path = loc == null ? table : loc.getPath();
        String name = path.startsWith("chests/") ? path.substring("chests/".length()) : path;
        // Example: "minecraft:chests/village/weaponsmith" becomes the key
        // "chest.minecraft.village.weaponsmith", with its fallback text "Village weaponsmith".
        String key = "chest." + (loc == null ? "" : loc.getNamespace() + ".") + name.replace('/', '.');
        return has(key) ? t(key) : Component.literal(humanize(name));
    }

    /** Toutes les sources d'un item, par type de source puis chance décroissante, prose spécifique à la fin. */
    private static List<Component> sources(Index index, Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        List<Component> out = new ArrayList<>();
        // Ordre des types : L, X, C, W, B, R, G, S ; puis chance décroissante.
        List<String> codes = new ArrayList<>(index.items().getOrDefault(id.toString(), List.of()));
        // The position in "SGRBWCXL" is reversed, so L comes first and S last. A letter not in the
        // string gets -1 and sorts after S.
        codes.sort(Comparator.comparingInt((String c) -> "SGRBWCXL".indexOf(c.charAt(0))).reversed()
                .thenComparing(c -> -chance(c)));
        for (String c : codes) {
            out.add(source(c));
        }
        // Prose facultative propre à l'item ;
        String extra = "source." + id.getPath();
        if (has(extra)) {
            for (String part : I18n.get("guide.zalvoro." + extra).split(PARAGRAPH)) {
                if (!part.isBlank()) {
                    out.add(Component.literal(part));
                }
            }
        }
        return out;
    }

    /** Pourcentage en dernier champ d'un code (0 s'il n'est pas numérique). */
    private static double chance(String code) {
        String[] p = code.split("\\|");
        try {
            // Only the last field is read. For "L|zombie|12.5" this gives 12.5, and for "B" or
            // "R|anvil" it gives 0.
            return Double.parseDouble(p[p.length - 1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // =========================================================================
    //  Lieux
    // =========================================================================

    /** Un lieu du guide : icône et structures. */
    private record Place(String id, Item icon, List<Site> sites) {}

    /** Une structure du lieu : ses habitants et ses tables de coffre. */
    private record Site(String structure, List<String> people, List<String> chests) {}

    private static Site site(String structure, String people, String chests) {
        return new Site(structure,
                people.isEmpty() ? List.of() : List.of(people.split(" ")),
                chests.isEmpty() ? List.of() : List.of(chests.split(" ")));
    }

    private static final List<Place> PLACES = List.of(
            new Place("great_tomb", Items.WITHER_SKELETON_SKULL,
                    List.of(site("great_tomb", "",
                            "great_tomb_treasure great_tomb_mausoleum"))),
            new Place("human_village", Items.BELL,
                    List.of(site("human_village",
                            "human_lord human_guard human_commoner doppelganger fluder",
                            "human_lord human_manor human_barracks human_house "
                                    + "human_hovel archmage_tower"))),
            new Place("colosseum", Items.GOLDEN_SWORD,
                    List.of(site("colosseum", "gorvak",
                            "colosseum_champion colosseum_armory colosseum_tribute"))),
            new Place("elf_city", Items.CHERRY_SAPLING,
                    List.of(site("elf_city", "elf_chief elf elf_merchant",
                            "elf_treasury elf_armory elf_library elf_alchemy "
                                    + "elf_house"))),
            new Place("dwarf_hold", Items.IRON_PICKAXE,
                    List.of(site("dwarf_hold", "dwarf_chief dwarf dwarf_merchant",
                            "dwarf_treasury dwarf_forge dwarf_house ore_cart"))),
            new Place("ruined_dwarf_city", Items.CRACKED_STONE_BRICKS,
                    List.of(site("ruined_dwarf_city", "pe_riyuro talpian",
                            "pe_riyuro_hoard ruined_dwarf_house"))),
            new Place("quagoa_village", Items.RAW_IRON,
                    List.of(site("quagoa_village", "talpian", "quagoa_hoard quagoa_den"))),
            new Place("ferrat_city", Items.CHISELED_STONE_BRICKS,
                    List.of(site("ferrat_city", "ferrat_tribesman tribe_trader",
                            "tribe_ferrat tribe_tent"))),
            new Place("lizard_village", Items.LILY_PAD,
                    List.of(site("lizard_village", "lizardman_chieftain lizardman lizard_trader",
                            "lizard_chief lizard_hut"))),
            new Place("lycan_village", Items.BONE,
                    List.of(site("lycan_village", "lycan_chief lycanthrope lycan_merchant",
                            "lycan_hall lycan_hunter lycan_furrier lycan_shrine lycan_house"))),
            new Place("tribe_camps", Items.CAMPFIRE,
                    List.of(site("orc_camp", "orc_tribesman tribe_trader", "tribe_orc tribe_tent"),
                            site("vermian_camp", "vermian_tribesman tribe_trader", "tribe_vermian tribe_tent"),
                            site("simian_camp", "simian_tribesman tribe_trader", "tribe_simian tribe_tent"),
                            site("ferrat_camp", "ferrat_tribesman tribe_trader", "tribe_ferrat tribe_tent"),
                            site("pterian_camp", "pterian_tribesman tribe_trader", "tribe_pterian tribe_tent"),
                            site("elytrian_camp", "elytrian_tribesman tribe_trader", "tribe_elytrian tribe_tent"),
                            site("ophidian_camp", "ophidian_tribesman tribe_trader", "tribe_ophidian tribe_tent"),
                            site("bafolk_camp", "bafolk_tribesman tribe_trader", "tribe_bafolk tribe_tent"),
                            site("dragonoid_camp", "dragonoid_tribesman tribe_trader",
                                    "tribe_dragonoid tribe_tent"),
                            site("arachnoid_camp", "arachnoid_tribesman tribe_trader",
                                    "tribe_arachnoid tribe_tent"))),
            new Place("insectoid_camp", Items.BLUE_ICE,
                    List.of(site("insectoid_camp", "insectoid_tribesman tribe_trader",
                            "tribe_insectoid"))),
            new Place("brute_camps", Items.COOKED_BEEF,
                    List.of(site("goblin_encampment", "goblin goblin_merchant", "goblin_camp"),
                            site("ogre_encampment", "ogre ogre_merchant", "ogre_camp"),
                            site("troll_encampment", "war_troll troll troll_merchant",
                                    "troll_camp"))),
            new Place("brood_nest", Items.COBWEB,
                    List.of(site("brood_nest", "brood_spider", "brood_nest brood_cocoon"))),
            new Place("cemetery", Items.SKELETON_SKULL,
                    List.of(site("cemetery", "khajiit clementine skeleton_warrior revenant",
                            "cemetery_grave cemetery_coffin crypt_coffin"))),
            new Place("ruined_hamlet", Items.SUNFLOWER,
                    List.of(site("ruined_hamlet", "nigun sunlight_scripture", ""))),
            new Place("guu_lair", Items.MOSSY_COBBLESTONE,
                    List.of(site("guu_lair", "guu troll ogre", "guu_lair"))),
            new Place("ice_dragon_lair", Items.PACKED_ICE,
                    List.of(site("ice_dragon_lair", "ice_dragon", "ice_dragon_lair"))),
            new Place("white_dragon_lair", Items.GOLD_BLOCK,
                    List.of(site("white_dragon_lair", "white_dragon_king", "white_dragon_hoard"))));

    /** Nombre maximal de trésors listés par structure. */
    private static final int TREASURES = 10;

    private static Chapter places(Index index) {
        List<Block> b = new ArrayList<>();
        written(b, "places");
        // Table de coffre → [itemId, pour-cent] ;
        Map<String, List<String[]>> byTable = new HashMap<>();
        index.items().forEach((itemId, codes) -> {
            for (String c : codes) {
                String[] p = c.split("\\|");
                if (p.length > 2 && p[0].equals("C")) {
                    byTable.computeIfAbsent(p[1], k -> new ArrayList<>())
                            .add(new String[]{itemId, p[2]});
                }
            }
        });
        for (Place pl : PLACES) {
            String key = "place:" + pl.id();
            Component title = t("place." + pl.id() + ".h");
            b.add(new Block(Kind.HEADING, title, new ItemStack(pl.icon()),
                    List.of(), GuiDraw.GOLD, low(title), key, ""));
            // A place is reachable both by its heading title and by the names of its structures.
            // All of these point to the same "place:" anchor.
            name(key, title, false);
            for (Site s : pl.sites()) {
                if (has("structure." + s.structure())) {
                    name(key, t("structure." + s.structure()), false);
                }
            }

            // Illustration facultative ; ses dimensions viennent de l'en-tête du fichier.
            ResourceLocation img = ZalvoRo.id("textures/gui/guide/places/" + pl.id() + ".png");
            // The image is optional. A missing or unreadable file adds no block.
            int[] size = imageSize(img);
            if (size != null) {
                b.add(new Block(Kind.IMAGE, Component.empty(), ItemStack.EMPTY, List.of(),
                        0, "", "", img + "|" + size[0] + "|" + size[1]));
            }
            // Description du lieu, avant ses structures.
            paras(b, "place." + pl.id());

            // Les étages de la tombe.
            if (pl.id().equals("great_tomb")) {
                tombFloors(b);
            }

            for (Site s : pl.sites()) {
                // Sous-titre seulement si le lieu compte plusieurs structures.
                if (pl.sites().size() > 1) {
                    b.add(subheading(capital(t("structure." + s.structure()))));
                    paras(b, "place." + pl.id() + "." + s.structure());
                }
                List<Component> people = new ArrayList<>();
                for (String id : s.people()) {
                    // Inhabitants are always looked up in the mod namespace. Ids that do not
                    // resolve are dropped.
                    String full = "zalvoro:" + id;
                    EntityType.byString(full).ifPresent(type ->
                            people.add(type.getDescription().copy()
                                    .append(" (").append(t("place.level", levelText(full))).append(")")));
                }
                if (!people.isEmpty()) {
                    b.add(para(t("place.people", join(people, ", "))));
                }
                List<Component> loot = treasures(s, byTable);
                if (!loot.isEmpty()) {
                    b.add(para(t("place.treasures", join(loot, ", "))));
                }
                // Carte de la structure.
                b.add(new Block(Kind.MAP, Component.empty(), ItemStack.EMPTY, List.of(),
                        0, "", "", "zalvoro:" + s.structure()));
            }
        }
        return chapter("places", new ItemStack(Items.MAP), b);
    }

    /** Étages 0 à 9 de la tombe : gardiens et description. */
    private static void tombFloors(List<Block> b) {
        b.add(subheading(t("place.great_tomb.floors.h")));
        // The tomb has floors 0 to 9. Floor 0 lists its guardians with the Pleiades text.
        for (int f = 0; f <= 9; f++) {
            List<Component> lines = new ArrayList<>();
            List<Component> who = new ArrayList<>();
            for (EntityType<?> type : TombProgress.guardiansOf(f)) {
                String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
                who.add(type.getDescription().copy()
                        .append(" (").append(t("place.level", levelText(id))).append(")"));
            }
            if (!who.isEmpty()) {
                lines.add(t(f == 0 ? "place.great_tomb.pleiades"
                        : "place.great_tomb.guardians", join(who, ", ")));
            }
            if (has("place.great_tomb.floor." + f)) {
                lines.add(t("place.great_tomb.floor." + f));
            }
            // A floor card is added only when its title key exists, even if guardians or a
            // description were found.
            if (has("place.great_tomb.floor." + f + ".h")) {
                b.add(entry(ItemStack.EMPTY,
                        t("place.great_tomb.floor." + f + ".h"), GuiDraw.GOLD_PALE, lines));
            }
        }
    }

    /** Les {@value #TREASURES} trésors d'une structure : niveau décroissant, puis chance croissante. */
    private static List<Component> treasures(Site s, Map<String, List<String[]>> byTable) {
        Map<String, String> chance = new LinkedHashMap<>();
        for (String table : s.chests()) {
            // Chest tables are looked up as "zalvoro:chests/<table>", and only the mod's own
            // items are kept.
            for (String[] e : byTable.getOrDefault("zalvoro:chests/" + table, List.of())) {
                if (e[0].startsWith("zalvoro:")) {
                    // An item that appears in several of the structure's tables keeps the chance
                    // from the first table listed.
                    chance.putIfAbsent(e[0], e[1]);
                }
            }
        }
        record Loot(Item item, String pct, int level) {}
        List<Loot> all = new ArrayList<>();
        // Ids missing from the item registry are skipped.
        chance.forEach((id, pct) -> BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id))
                .ifPresent(item -> all.add(new Loot(item, pct, ItemLevels.baseLevel(item)))));
        all.sort(Comparator.comparingInt(Loot::level).reversed()
                .thenComparingDouble(l -> chance("C|x|" + l.pct())));
        List<Component> out = new ArrayList<>();
        // At most TREASURES (10) items are listed.
        for (Loot l : all.subList(0, Math.min(TREASURES, all.size()))) {
            out.add(new ItemStack(l.item()).getHoverName().copy()
                    .append(" (" + l.pct() + " %)"));
        }
        return out;
    }

    /** Le texte d'un composant, avec une majuscule initiale. */
    private static Component capital(Component c) {
        String s = c.getString();
        return Component.literal(s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1));
    }

    /**
     * Largeur et hauteur d'une image, lues dans l'en-tête PNG. {@code null} si l'image manque
     * ou n'a pas pu être lue.
     */
    @Nullable
    private static int[] imageSize(ResourceLocation rl) {
        java.util.Optional<net.minecraft.server.packs.resources.Resource> res =
                Minecraft.getInstance().getResourceManager().getResource(rl);
        if (res.isEmpty()) {
            return null;
        }
        try (java.io.InputStream in = res.get().open()) {
            // The first 24 bytes cover the 8-byte PNG signature and the start of the IHDR chunk. A
            // shorter file is rejected.
            byte[] h = in.readNBytes(24);
            if (h.length < 24) {
                return null;
            }
            // Octets 16-23 : la largeur et la hauteur, entiers 32 bits grand-boutistes.
            int width = ((h[16] & 255) << 24) | ((h[17] & 255) << 16)
                    | ((h[18] & 255) << 8) | (h[19] & 255);
            int height = ((h[20] & 255) << 24) | ((h[21] & 255) << 16)
                    | ((h[22] & 255) << 8) | (h[23] & 255);
            // A zero or negative dimension counts as unreadable.
            return width > 0 && height > 0 ? new int[]{width, height} : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Lieu d'apparition mis en mots : structure ({@code @}), tag de biomes ({@code #}) ou liste de biomes. */
    private static Component where(String code) {
        // Example: "@zalvoro:cemetery" uses the key "structure.cemetery" when it exists.
        if (code.startsWith("@")) {
            ResourceLocation loc = ResourceLocation.tryParse(code.substring(1));
            String path = loc == null ? code.substring(1) : loc.getPath();
            return has("structure." + path) ? t("structure." + path) : Component.literal(humanize(path));
        }
        if (code.startsWith("#")) {
            ResourceLocation loc = ResourceLocation.tryParse(code.substring(1));
            // Example: "#minecraft:is_forest/dense" gives the key "tag.minecraft.is_forest.dense".
            String key = "tag." + (loc == null ? code.substring(1)
                    : loc.getNamespace() + "." + loc.getPath().replace('/', '.'));
            return has(key) ? t(key) : Component.literal(humanize(loc == null ? code : loc.getPath()));
        }
        List<Component> biomes = new ArrayList<>(); // code = biomes joints par « , »
        // Unparsable biome ids are dropped. If all of them fail, the result is an empty component.
        for (String b : code.split(",")) {
            ResourceLocation loc = ResourceLocation.tryParse(b);
            if (loc != null) {
                biomes.add(Component.translatable("biome." + loc.getNamespace() + "." + loc.getPath()));
            }
        }
        return join(biomes, ", ");
    }

    /**
     * Niveau d'une créature, en plage ({@link MobLevelBounds}) ; sans plafond, le niveau
     * est annoncé comme variable.
     */
    private static Component levelText(String id) {
        int[] r = MobLevelBounds.of(id);
        // An upper bound of Integer.MAX_VALUE marks a level that scales, so no range is printed.
        if (r[1] == Integer.MAX_VALUE) {
            return t("beast.level_scaled");
        }
        return r[0] == r[1]
                ? Component.literal(String.valueOf(r[0]))
                : t("beast.level_range", r[0], r[1]);
    }

    /**
     * Le bestiaire des créatures du mod qui ont un œuf d'apparition.
     */
    private static Chapter bestiary(Index index) {
        List<Block> b = new ArrayList<>();
        written(b, "bestiary");

        // Créature → ses butins ;
        Map<String, List<Component>> drops = new HashMap<>();
        index.items().forEach((itemId, codes) -> {
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(itemId)).orElse(null);
            if (item == null) {
                return;
            }
            for (String c : codes) {
                if (!c.startsWith("L|")) {
                    continue;
                }
                String[] p = c.split("\\|");
                // An L code without a percentage field throws here and fails the bestiary chapter.
                drops.computeIfAbsent(p[1], k -> new ArrayList<>())
                        .add(new ItemStack(item).getHoverName().copy().append(" (" + p[2] + " %)"));
            }
        });

        // Créature → titres des quêtes de guilde qui la visent ou la retiennent captive.
        Map<String, List<Component>> quests = new HashMap<>();
        for (GuildQuestCatalog.Kind kind : GuildQuestCatalog.Kind.values()) {
            for (GuildQuestCatalog.Template tp : GuildQuestCatalog.of(kind)) {
                for (GuildQuestCatalog.Target target : tp.targets()) {
                    for (String id : target.accepted()) {
                        // A creature accepted by several targets of the same template gets that
                        // title once per target. Duplicates are removed when the line is written.
                        quests.computeIfAbsent(id, k -> new ArrayList<>()).add(tp.title());
                    }
                }
                String captive = GuildQuestCatalog.captive(tp);
                if (captive != null) {
                    quests.computeIfAbsent(captive, k -> new ArrayList<>()).add(tp.title());
                }
            }
        }

        record Beast(EntityType<?> type, String id, int level) {}
        List<Beast> beasts = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation loc = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // Seules les créatures du mod dotées d'un œuf d'apparition.
            if ("zalvoro".equals(loc.getNamespace()) && SpawnEggItem.byId(type) != null) {
                int[] r = MobLevelBounds.of(loc.toString());
                // Scaling creatures are given level 999 so they sort after fixed-level ones.
                beasts.add(new Beast(type, loc.toString(), r[1] == Integer.MAX_VALUE ? 999 : r[0]));
            }
        }
        beasts.sort(Comparator.comparingInt(Beast::level)
                .thenComparing(x -> x.type().getDescription().getString()));

        for (Beast s : beasts) {
            // This is the path after the namespace colon, used for the optional "where." prose.
            String path = s.id().substring(s.id().indexOf(':') + 1);
            List<Component> lines = new ArrayList<>();
            lines.add(t("beast.level", levelText(s.id())));
            List<Component> places = new ArrayList<>();
            for (String w : index.spawns().getOrDefault(s.id(), List.of())) {
                places.add(where(w));
            }
            if (!places.isEmpty()) {
                lines.add(t("beast.where", join(places, " ; ")));
            }
            // Précisions rédigées sur le lieu de rencontre ;
            if (has("where." + path)) {
                for (String part : I18n.get("guide.zalvoro.where." + path).split(PARAGRAPH)) {
                    if (!part.isBlank()) {
                        lines.add(Component.literal(part));
                    }
                }
            }
            List<Component> q = quests.get(s.id());
            if (q != null) {
                // Duplicate titles are removed, keeping the order in which they first appeared.
                lines.add(t("beast.quest", join(new ArrayList<>(new LinkedHashSet<>(q)), ", ")));
            }
            List<Component> d = drops.get(s.id());
            lines.add(d == null || d.isEmpty() ? t("beast.no_drops") : t("beast.drops", join(d, ", ")));
            // Beast names link only under their exact case.
            b.add(entry("beast:" + s.id(), true,
                    new ItemStack(SpawnEggItem.byId(s.type())), s.type().getDescription(),
                    GuiDraw.GOLD_PALE, lines));
        }
        return chapter("bestiary", new ItemStack(Items.ZOMBIE_HEAD), b);
    }

    // =========================================================================
    //  Objets & blocs du mod
    // =========================================================================

    /**
     * Tous les objets du mod, <b>dans l'ordre des onglets créatifs</b>, puis ceux du registre
     * qui n'y figurent pas.
     */
    private static List<Item> creativeOrder() {
        LinkedHashSet<Item> order = new LinkedHashSet<>();
        Minecraft mc = Minecraft.getInstance();
        try {
            if (mc.player != null && mc.level != null) {
                // The tab contents are rebuilt so that getDisplayItems is filled. This needs a
                // player and a level. Without them, or on failure, only the registry order below
                // is used.
                CreativeModeTabs.tryRebuildTabContents(mc.player.connection.enabledFeatures(),
                        false, mc.level.registryAccess());
                for (ItemStack s : ModCreativeTabs.MAIN.get().getDisplayItems()) {
                    order.add(s.getItem());
                }
                for (ItemStack s : ModCreativeTabs.FURNITURE.get().getDisplayItems()) {
                    order.add(s.getItem());
                }
            }
        } catch (Exception e) {
            ZalvoRo.LOGGER.debug("Livre-guide : onglet créatif illisible", e);
        }
        // Filet de sécurité : ce qui existe mais n'a pas trouvé sa place dans les onglets.
        for (Item item : BuiltInRegistries.ITEM) {
            if ("zalvoro".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())) {
                order.add(item);
            }
        }
        return new ArrayList<>(order);
    }

    /** Objets rangés d'office parmi les armes. */
    private static final Set<String> WEAPON_EXTRAS = Set.of(
            "fireball_wand", "amplification_orb", "death_orb", "great_tomb_sceptre",
            "machine_gun", "shizu_rifle", "gun_magazine", "piercing_magazine",
            "bullet", "sling_stone",
            "entoma_talisman_lightning", "entoma_talisman_slash");
    /** Objets rangés d'office parmi les artefacts, même posables. */
    private static final Set<String> ARTIFACT_EXTRAS = Set.of(
            "ginnungagap", "armageddon_evil", "mist_horn", "goblin_war_horn",
            "sealing_crystal", "remote_mirror", "resurrection_wand", "true_resurrection_wand");
    /** Objets rangés avec la guilde. */
    private static final Set<String> GUILD_ITEMS = Set.of(
            "guide_book", "gold_coin", "guild_staff", "npc_creation_tome",
            "sensory_link_scroll");

    /**
     * Classement d'un objet du mod dans une rubrique du livre, par son type d'abord, puis
     * par les listes ci-dessus et {@link DwarvenAnvilMenu#artifact}.
     */
    private static String group(Item item) {
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        ItemStack stack = new ItemStack(item);
        // The type checks run in order, and the first match decides the group. A weapon that is
        // also an artifact is filed as a weapon.
        if (item instanceof RpgWeaponItem || item instanceof ProjectileWeaponItem
                || item instanceof ShieldItem || WEAPON_EXTRAS.contains(path)
                || ItemLevels.isWeapon(stack)) {
            return "weapons";
        }
        if (item instanceof ArmorItem) {
            return "armor";
        }
        if (DwarvenAnvilMenu.artifact(stack) || ARTIFACT_EXTRAS.contains(path)) {
            return "artifacts";
        }
        if (ModBrewing.brewed(item) || path.contains("potion") || path.startsWith("elixir")) {
            return "potions";
        }
        if (item instanceof SpellScrollItem || item instanceof SkillBookItem
                || item instanceof RuneTabletItem || path.equals("blank_scroll")
                || path.equals("blank_tablet")) {
            return "magic";
        }
        if (GUILD_ITEMS.contains(path)) {
            return "guild";
        }
        if (item instanceof TrophyItem) {
            return "remains";
        }
        return "materials";
    }

    private static Chapter items(Index index) {
        List<Block> b = new ArrayList<>();
        written(b, "items");
        Map<String, List<Block>> groups = new LinkedHashMap<>();
        // This order fixes the order of the group headings. group() only ever returns one of these
        // keys.
        for (String g : List.of("weapons", "armor", "artifacts", "potions", "magic",
                "guild", "remains", "materials")) {
            groups.put(g, new ArrayList<>());
        }
        for (Item item : creativeOrder()) {
            // Les blocs vont au chapitre « Blocs », sauf les artefacts posables.
            if (item instanceof SpawnEggItem
                    || (item instanceof BlockItem
                    && !ARTIFACT_EXTRAS.contains(BuiltInRegistries.ITEM.getKey(item).getPath()))) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            List<Component> lines = new ArrayList<>();
            int lvl = ItemLevels.baseLevel(item);
            // A level of 1 or below is not shown.
            if (lvl > 1) {
                lines.add(t("item.level", lvl));
            }
            List<Component> src = sources(index, item);
            // An item with no known source shows the "none" line.
            lines.addAll(src.isEmpty() ? List.of(t("src.none")) : src);
            groups.get(group(item)).add(entry("item:" + BuiltInRegistries.ITEM.getKey(item), true,
                    stack, stack.getHoverName(), GuiDraw.GOLD_PALE, lines));
        }
        groups.forEach((g, list) -> {
            if (list.isEmpty()) {
                return;
            }
            b.add(heading(t("items.group." + g)));
            b.addAll(list);
        });
        return chapter("items", new ItemStack(Items.CHEST), b);
    }

    private static Chapter blocks(Index index) {
        List<Block> b = new ArrayList<>();
        written(b, "blocks");
        Set<Item> furniture = new HashSet<>();
        for (DeferredItem<? extends Item> holder : ModFurniture.ITEMS) {
            furniture.add(holder.get());
        }
        List<Block> furnitureBlocks = new ArrayList<>();
        List<Block> other = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        // Without a level, tooltips are built with the empty context.
        Item.TooltipContext ctx = mc.level != null ? Item.TooltipContext.of(mc.level) : Item.TooltipContext.EMPTY;
        for (Item item : creativeOrder()) {
            // This is the complement of the filter in items: block items that are not listed
            // artifacts.
            if (!(item instanceof BlockItem) || ARTIFACT_EXTRAS.contains(
                    BuiltInRegistries.ITEM.getKey(item).getPath())) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            List<Component> lines = new ArrayList<>();
            // L'infobulle, sans sa première ligne (le nom) ;
            List<Component> tip = stack.getTooltipLines(ctx, mc.player, TooltipFlag.NORMAL);
            // Line 0 of the tooltip is the item name, which is already the card title. Blank lines
            // are dropped.
            for (int i = 1; i < tip.size(); i++) {
                if (!tip.get(i).getString().isBlank()) {
                    lines.add(tip.get(i));
                }
            }
            // Sous l'infobulle : prose facultative, puis les sources.
            String path = BuiltInRegistries.ITEM.getKey(item).getPath();
            if (has("block." + path)) {
                lines.add(t("block." + path));
            }
            List<Component> src = sources(index, item);
            lines.addAll(src.isEmpty() ? List.of(t("src.none_block")) : src);
            (furniture.contains(item) ? furnitureBlocks : other)
                    .add(entry("item:" + BuiltInRegistries.ITEM.getKey(item), true, stack,
                            stack.getHoverName(), GuiDraw.GOLD_PALE, lines));
        }
        if (!furnitureBlocks.isEmpty()) {
            b.add(heading(t("blocks.furniture")));
            b.addAll(furnitureBlocks);
        }
        if (!other.isEmpty()) {
            b.add(heading(t("blocks.other")));
            b.addAll(other);
        }
        // The icon is the first furniture item, so ModFurniture.ITEMS must not be empty or the
        // chapter fails.
        return chapter("blocks", new ItemStack(ModFurniture.ITEMS.get(0).get()), b);
    }
}
