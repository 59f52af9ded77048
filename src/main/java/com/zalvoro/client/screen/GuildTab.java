/*
 * Builds and draws the Guild tab of the character screen from the client-side guild snapshot in
 * ClientGuild, and turns clicks into guild action payloads sent to the server. init recreates the
 * widgets for the open sub-tab on each rebuild, render draws the text, tables and chunk map each
 * frame, and mouseClicked, mouseScrolled and tick change static UI state and then usually ask the
 * screen to rebuild. The open sub-tab, typed text, scroll offsets, map selection and armed
 * confirmation are static so they outlive the widgets that each rebuild throws away; instance
 * fields hold only the tab's origin and the current widgets. Destructive buttons go through
 * confirm, which arms on a first click and fires on a second click with the same key within 4000
 * ms.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientGuild;
import com.zalvoro.client.GuildEmblems;
import com.zalvoro.economy.Economy;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.network.payload.GuildActionPayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * La scheda Gilda del {@link CharacterScreen}: le sottoschede Membri / Tesoro / Terreno /
 * Squadra / NPC sono riempite con i dati di {@link ClientGuild}. Senza gilda mostra invece
 * come fondarne una o accettare un invito.
 *
 * <p>I clic mandano i comandi grezzi al server, che applica le regole. Le azioni
 * distruttive chiedono una conferma a due clic.
 */
public class GuildTab {

    /**
     * Sub-tab ids stored in sub; initGuild and render both switch on them with Members as the
     * default branch, so any other value shows the Members view.
     */
    private static final int SUB_MEMBERS = 0;
    private static final int SUB_TREASURY = 1;
    private static final int SUB_TERRITORY = 2;
    private static final int SUB_TEAM = 3;
    private static final int SUB_NPCS = 4;

    /** NPC mostrati per pagina nell'elenco. */
    private static final int NPC_ROWS = 7;
    /**
     * Rows are NPC_ROW_H pixels apart while their buttons are NPC_ROW_H - 2 tall, which leaves a
     * 2-pixel gap between stacked buttons.
     */
    private static final int NPC_ROW_H = 14;

    /** Righe del tabellone della squadra. */
    private static final int TEAM_ROWS = 6;
    /**
     * Same spacing rule as the NPC list: team row buttons are two pixels shorter than the row
     * pitch.
     */
    private static final int TEAM_ROW_H = 14;

    /** Righe visibili della tabella membri. */
    private static final int MEMBER_ROWS = 7;
    /**
     * Member rows use the same pitch; row buttons sit one pixel above the row and text one pixel
     * below it.
     */
    private static final int MEMBER_ROW_H = 14;
    /** Righe del registro del tesoro per pagina. */
    private static final int HISTORY_ROWS = 11;
    /**
     * History entries are 11 pixels apart, and this is also the height of each entry's tooltip
     * hover band in renderTreasury.
     */
    private static final int HISTORY_ROW_H = 11;

    /** Lato di un quadretto della mappa del terreno, in pixel. */
    private static final int CELL = 15;

    /**
     * The zone is required because the formatted values are Instants, which carry no date fields
     * on their own; formatting day and hour from an Instant without a zone throws. Used for NPC
     * fall times and treasury log entries.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM HH:mm")
            .withZone(ZoneId.systemDefault());

    // ----- Stato del client ----------------------------------------------------------------
    // Statico: sopravvive alla ricostruzione della scheda.
    /** Sottoscheda aperta (costanti sopra). */
    private static int sub = SUB_MEMBERS;
    /**
     * Typed text is kept here, not in the EditBoxes, because boxes are recreated on each rebuild;
     * editBox feeds these back in as the initial value and action buttons read these strings
     * directly.
     */
    private static String nameText = "";
    private static String inviteText = "";
    private static String amountText = "";
    /** Nome della squadra da fondare e giocatore da invitare nella squadra. */
    private static String teamNameText = "";
    /**
     * Team invite text, restored into the team invite box on each rebuild like the other field
     * texts.
     */
    private static String teamInviteText = "";
    /** Uno tra "name", "invite", "amount", "teamName", "teamInvite", preso dal tick (vedi {@link #tick()}). */
    private static String focused = "";
    /** Prima riga visibile della tabella membri e del registro (rotella). */
    private static int memberScroll = 0;
    /**
     * The wheel only lowers this to 0; renderTreasury clamps it each frame to history.size() -
     * HISTORY_ROWS, so an overshoot corrects itself on the next draw.
     */
    private static int historyScroll = 0;
    /** Prima riga visibile dell'elenco degli NPC. */
    private static int npcScroll = 0;

    /** Indice del membro a cui donare, scelto a rotazione. */
    private static int giveIndex = 0;

    /** Riquadro della mappa selezionato (coordinate chunk). */
    private static boolean hasSelection = false;
    /**
     * Absolute chunk coordinates of the selected map cell, valid only while hasSelection is true;
     * initTerritory moves them back to the map centre when they fall outside the current radius.
     */
    private static int selX;
    private static int selZ;

    /** Conferma a due clic: chiave del pulsante armato e sua scadenza. */
    private static String confirmKey = "";
    /**
     * Wall-clock deadline in milliseconds from System.currentTimeMillis; an empty confirmKey means
     * nothing is armed.
     */
    private static long confirmUntil = 0;

    /**
     * Owner of the widgets: every button and field is registered through addTabWidget, and state
     * changes call its rebuild to redraw the widgets.
     */
    private final CharacterScreen screen;
    private final Font font;
    /**
     * Tab origin set by init and used by every layout and hit test; ticks counts tick calls to
     * drive the periodic refresh.
     */
    private int left;
    private int top;
    private int ticks;

    /** Campi e pulsanti di creazione, ricreati a ogni rebuild. */
    private EditBox nameBox;
    /**
     * Each reference is null unless the current view built that field; tick null-checks them
     * before reading focus.
     */
    private EditBox inviteBox;
    private EditBox amountBox;
    private EditBox teamNameBox;
    private EditBox teamInviteBox;
    /**
     * Kept so the text responders can toggle the button's active state while typing without a full
     * rebuild.
     */
    private Button createButton;
    private Button teamCreateButton;

    /**
     * Stores the owner and font only; no widgets exist until init is called with the tab
     * rectangle.
     */
    public GuildTab(CharacterScreen screen, Font font) {
        this.screen = screen;
        this.font = font;
    }

    /** Chiede al server la situazione aggiornata della gilda. */
    public static void requestRefresh() {
        // Sent when switching sub-tab, from the refresh buttons, and every 40 ticks from tick on
        // the territory and team views.
        PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.REFRESH));
    }

    private static void send(GuildActionPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    /**
     * Prefixes a short key, so t("create", cost) resolves to "screen.zalvoro.guild.create" with
     * cost as its argument.
     */
    private static MutableComponent t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.guild." + key, args);
    }

    private static String gold(long amount) {
        return Economy.format(amount);
    }

    /**
     * Empty text gives 0 and any parse failure also gives 0; the amount filter allows only up to
     * 12 digits, so the value is never negative and fits in a long, and callers send nothing when
     * the result is 0.
     */
    private static long amount() {
        try {
            return amountText.isEmpty() ? 0 : Long.parseLong(amountText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Conferma a due clic: il primo arma e ridisegna il pulsante, il secondo — entro
     * quattro secondi e sulla stessa chiave — libera l'azione.
     */
    private boolean confirm(String key) {
        // Same key before the deadline: disarm and let the action run. Otherwise this key replaces
        // any armed one and gets a new deadline; e.g. a click at 1000 ms arms until 5000, a second
        // click at 3500 fires, one at 5200 only re-arms.
        long now = System.currentTimeMillis();
        if (key.equals(confirmKey) && now < confirmUntil) {
            confirmKey = "";
            return true;
        }
        confirmKey = key;
        confirmUntil = now + 4000;
        // The rebuild is what makes the button show the red confirm label, since labels are chosen
        // only when widgets are created.
        screen.rebuild();
        return false;
    }

    /**
     * Read by label during widget creation; it checks the deadline so an expired key renders as
     * not armed even before tick clears it.
     */
    private static boolean confirming(String key) {
        return key.equals(confirmKey) && System.currentTimeMillis() < confirmUntil;
    }

    /** Etichetta in rosso mentre il pulsante è armato. */
    private static Component label(String key, Component normal) {
        return confirming(key) ? t("confirm").withStyle(ChatFormatting.RED) : normal;
    }

    /**
     * Returns the registered button so callers can chain active state or a tooltip onto it.
     */
    private Button button(Component text, int x, int y, int w, int h, Button.OnPress press) {
        return screen.addTabWidget(OrnateButton.builder(text, press).bounds(x, y, w, h).build());
    }

    /** Campo con suggerimento grigio e mantenimento del focus tra un rebuild e l'altro. */
    private EditBox editBox(String id, int x, int y, int w, int maxLength, String value,
                            Component hint, Consumer<String> responder) {
        // Height is fixed at 16 pixels; the hint is drawn dark gray when the box is empty.
        EditBox box = new EditBox(font, x, y, w, 16, hint);
        box.setMaxLength(maxLength);
        box.setValue(value);
        box.setHint(hint.copy().withStyle(ChatFormatting.DARK_GRAY));
        // Each edit marks this box as focused, so a rebuild fired between two ticks still gives
        // focus back to the box being typed in.
        box.setResponder(s -> {
            responder.accept(s);
            focused = id;
        });
        screen.addTabWidget(box);
        // After a rebuild the recreated box with the remembered id takes focus, so typing
        // continues without clicking again.
        if (id.equals(focused)) {
            screen.setFocused(box);
        }
        return box;
    }

    // ----- Costruzione del tab ---------------------------------------------------------------

    /**
     * Riceve il rettangolo del tab e ricrea i widget della sottoscheda aperta; va
     * richiamato a ogni {@link CharacterScreen#rebuild()}. Finché i dati non sono
     * arrivati non crea nulla.
     */
    public void init(int left, int top) {
        // The rectangle is stored before the loaded check so render and the mouse handlers use the
        // current position even while data is loading.
        this.left = left;
        this.top = top;
        // All widget references are cleared first; only those built for the current view are
        // reassigned, so tick and the responders never touch widgets from an earlier build.
        teamInviteBox = null;
        teamNameBox = null;
        amountBox = null;
        inviteBox = null;
        nameBox = null;
        teamCreateButton = null;
        createButton = null;
        // No widgets until the snapshot arrives; render shows the loading text meanwhile.
        if (!ClientGuild.loaded()) {
            return;
        }
        if (!ClientGuild.inGuild()) {
            initNoGuild();
        } else {
            initGuild();
        }
    }

    /** Senza gilda: fondarne una (a pagamento) o rispondere a un invito. */
    private void initNoGuild() {
        // The 24-character limit matches the upper bound in canCreate, so the box cannot hold a
        // name the button would reject for length.
        nameBox = editBox("name", left, top + 64, 200, 24, nameText,
                t("name_hint"), s -> {
                    nameText = s;
                    if (createButton != null) {
                        createButton.active = canCreate();
                    }
                });
        // The click sends the trimmed name; the button label shows the creation cost from the
        // snapshot.
        createButton = button(t("create", gold(ClientGuild.creationCost())), left, top + 86, 200, 20,
                b -> send(GuildActionPayload.text(GuildActionPayload.CREATE, nameText.trim())));
        // Initial state only; later changes come from the name box responder.
        createButton.active = canCreate();
        // The shortfall tooltip appears only when the purse is below the cost; e.g. cost 500 and
        // purse 320 shows 180.
        if (ClientGuild.purse() < ClientGuild.creationCost()) {
            createButton.setTooltip(Tooltip.create(t("create_too_poor",
                    gold(ClientGuild.creationCost() - ClientGuild.purse()))));
        }

        // Accept and decline carry no data, so they act on whatever invite the server holds for
        // this player.
        if (ClientGuild.invite() != null) {
            button(t("accept"), left + 236, top + 64, 96, 20,
                    b -> send(GuildActionPayload.simple(GuildActionPayload.ACCEPT)));
            button(t("decline"), left + 338, top + 64, 96, 20,
                    b -> send(GuildActionPayload.simple(GuildActionPayload.DECLINE)));
        }
    }

    /**
     * Trimmed length must be 3 to 24 and the purse must cover the cost; e.g. "  Ab " trims to 2
     * characters and keeps the button off.
     */
    private boolean canCreate() {
        int len = nameText.trim().length();
        return len >= 3 && len <= 24
                && ClientGuild.purse() >= ClientGuild.creationCost();
    }

    /** Linguette delle sottoschede e, sotto, la sottoscheda aperta. */
    private void initGuild() {
        // Tab buttons are 52 pixels wide on a 54-pixel stride, so tab i starts at left + 54 * i.
        int y = top + 32;
        // The open tab's button is disabled, which marks it as selected and makes a click on it do
        // nothing.
        button(t("sub.members"), left, y, 52, 16, b -> switchSub(SUB_MEMBERS)).active = sub != SUB_MEMBERS;
        button(t("sub.treasury"), left + 54, y, 52, 16, b -> switchSub(SUB_TREASURY)).active = sub != SUB_TREASURY;
        button(t("sub.territory"), left + 108, y, 52, 16, b -> switchSub(SUB_TERRITORY)).active = sub != SUB_TERRITORY;
        // The team tab is kept in a variable so its label can be recoloured for a pending invite.
        Button team = button(t("sub.team"), left + 162, y, 52, 16, b -> switchSub(SUB_TEAM));
        team.active = sub != SUB_TEAM;
        // Un invito di squadra in arrivo colora di verde la linguetta.
        if (ClientGuild.teamInvite() != null && sub != SUB_TEAM) {
            team.setMessage(t("sub.team").withStyle(ChatFormatting.GREEN));
        }
        Button npcs = button(t("sub.npcs"), left + 216, y, 52, 16, b -> switchSub(SUB_NPCS));
        npcs.active = sub != SUB_NPCS;
        // NPC caduti da riportare in vita colorano di rosso la linguetta.
        if (!ClientGuild.fallen().isEmpty() && sub != SUB_NPCS) {
            npcs.setMessage(t("sub.npcs").withStyle(ChatFormatting.RED));
        }
        // Opens the guild shop with the current screen as parent and the manager flag from the
        // snapshot.
        button(t("sub.shop"), left + 270, y, 52, 16,
                b -> Minecraft.getInstance().setScreen(ShopScreen.guild(
                        Minecraft.getInstance().screen, ClientGuild.isManager())));
        // Il capo scioglie la gilda, gli altri la lasciano: entrambi con conferma.
        if (ClientGuild.isMaster()) {
            // Only picks the tooltip text; the disband action itself is the same with or without
            // other members.
            boolean alone = ClientGuild.members().size() <= 1;
            // Label swaps to the red confirm text while the "disband" key is armed; the payload
            // goes out only on the confirming click.
            Button disband = button(label("disband", t("disband")), left + 330, y, 110, 16, b -> {
                if (confirm("disband")) {
                    send(GuildActionPayload.simple(GuildActionPayload.DISBAND));
                }
            });
            disband.setTooltip(Tooltip.create(alone
                    ? t("disband_tip") : t("disband_tip_members")));
        } else {
            // Non-masters get leave in the same slot, guarded by its own "leave" confirmation key.
            button(label("leave", t("leave")), left + 330, y, 110, 16, b -> {
                if (confirm("leave")) {
                    send(GuildActionPayload.simple(GuildActionPayload.LEAVE));
                }
            });
        }

        // Builds the per-sub-tab widgets below the tab row; default covers SUB_MEMBERS and any
        // unknown value.
        switch (sub) {
            case SUB_TREASURY -> initTreasury();
            case SUB_TERRITORY -> initTerritory();
            case SUB_TEAM -> initTeam();
            case SUB_NPCS -> initNpcs();
            default -> initMembers();
        }
    }

    // ----- NPC ------------------------------------------------------------------------------

    /**
     * Una riga per ciascun NPC caduto, con il pulsante per riportarlo in vita. Se l'oro
     * manca il suggerimento dice quanto; in creativo il pulsante è sempre attivo.
     */
    private void initNpcs() {
        // Clamp keeps a full page when possible; e.g. 10 fallen and 7 rows cap npcScroll at 3, and
        // with 4 fallen the bound is -3 so it becomes 0.
        List<ClientGuild.Fallen> fallen = ClientGuild.fallen();
        npcScroll = Math.max(0, Math.min(npcScroll, fallen.size() - NPC_ROWS));
        // In creative mode (instabuild) revive buttons stay active whatever the purse holds.
        boolean free = Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.getAbilities().instabuild;

        int y0 = top + 64;
        for (int i = 0; i < NPC_ROWS && npcScroll + i < fallen.size(); i++) {
            ClientGuild.Fallen f = fallen.get(npcScroll + i);
            // Buttons sit one pixel above the row; renderNpcs draws text one pixel below, so each
            // button spans its text row.
            int y = y0 + i * NPC_ROW_H - 1;
            // The lambda captures this row's entry, so each button sends its own NPC id.
            Button revive = button(t("npc_revive", gold(f.cost())),
                    left + 290, y, 150, NPC_ROW_H - 2,
                    b -> send(GuildActionPayload.member(GuildActionPayload.NPC_REVIVE, f.id())));
            revive.active = free || ClientGuild.purse() >= f.cost();
            // Tooltip follows the active state, so in creative with too little gold the normal tip
            // is shown rather than the shortfall.
            revive.setTooltip(Tooltip.create(revive.active
                    ? t("npc_revive_tip")
                    : t("npc_revive_poor", gold(f.cost() - ClientGuild.purse()))));
        }

        // Paging appears only past one page and moves by whole pages; e.g. with 10 entries ▼ from
        // 0 goes to min(3, 7) = 3, and ▲ from 3 goes back to 0.
        if (fallen.size() > NPC_ROWS) {
            int py = top + 64 + NPC_ROWS * NPC_ROW_H + 2;
            button(Component.literal("▲"), left + 290, py, 20, NPC_ROW_H - 2, b -> {
                npcScroll = Math.max(0, npcScroll - NPC_ROWS);
                screen.rebuild();
            }).active = npcScroll > 0;
            button(Component.literal("▼"), left + 314, py, 20, NPC_ROW_H - 2, b -> {
                npcScroll = Math.min(fallen.size() - NPC_ROWS, npcScroll + NPC_ROWS);
                screen.rebuild();
            }).active = npcScroll + NPC_ROWS < fallen.size();
        }
    }

    // ----- Squadra --------------------------------------------------------------------------

    private boolean canCreateTeam() {
        // Trimmed team names must be 3 to 16 characters, the same range passed to the create
        // tooltip and the box's maximum length.
        int len = teamNameText.trim().length();
        return len >= 3 && len <= 16;
    }

    /**
     * Senza squadra: fondarne una o rispondere a un invito. Con la squadra, chi la
     * guida invita, caccia, passa il comando e la scioglie; gli altri possono lasciarla.
     */
    private void initTeam() {
        // A null team means the player is in no team, which shows the create and invite-response
        // controls.
        ClientGuild.Team team = ClientGuild.team();
        if (team == null) {
            teamNameBox = editBox("teamName", left, top + 92, 150, 16,
                    teamNameText, t("team_name_hint"), s -> {
                        teamNameText = s;
                        if (teamCreateButton != null) {
                            teamCreateButton.active = canCreateTeam();
                        }
                    });
            // Sends the trimmed team name; the responder above keeps the active state in step with
            // canCreateTeam.
            teamCreateButton = button(t("team_create"), left + 154, top + 92, 70, 16,
                    b -> send(GuildActionPayload.text(GuildActionPayload.TEAM_CREATE, teamNameText.trim())));
            teamCreateButton.active = canCreateTeam();
            teamCreateButton.setTooltip(Tooltip.create(t("team_create_tip", 3, 16)));
            // Invite answers carry no data, like the guild invite buttons.
            if (ClientGuild.teamInvite() != null) {
                button(t("accept"), left + 236, top + 90, 96, 20,
                        b -> send(GuildActionPayload.simple(GuildActionPayload.TEAM_ACCEPT)));
                button(t("decline"), left + 338, top + 90, 96, 20,
                        b -> send(GuildActionPayload.simple(GuildActionPayload.TEAM_DECLINE)));
            }
            // Returning here keeps the leader and member controls out of the no-team view.
            return;
        }
        // With no local player me stays null and no row is treated as the player's own.
        UUID me = Minecraft.getInstance().player == null
                ? null : Minecraft.getInstance().player.getUUID();
        int y0 = top + 66;
        if (team.leaderMe()) {
            // Passare il comando e cacciare, sulla riga di ogni compagno tranne sé stessi.
            for (int i = 0; i < TEAM_ROWS && i < team.members().size(); i++) {
                ClientGuild.TeamMember m = team.members().get(i);
                if (m.uuid().equals(me)) {
                    continue;
                }
                int y = y0 + i * TEAM_ROW_H - 1;
                // Keys carry the member's UUID so each row arms separately; arming one row's
                // button disarms any other, since only one key is held.
                String leadKey = "teamlead:" + m.uuid();
                Button lead = button(label(leadKey, t("lead")), left + 134, y, 43, TEAM_ROW_H - 2, b -> {
                    if (confirm(leadKey)) {
                        send(GuildActionPayload.member(GuildActionPayload.TEAM_LEAD, m.uuid()));
                    }
                });
                lead.setTooltip(Tooltip.create(t("team_lead_tip", m.name())));
                String kickKey = "teamkick:" + m.uuid();
                button(label(kickKey, t("kick")), left + 180, y, 52, TEAM_ROW_H - 2, b -> {
                    if (confirm(kickKey)) {
                        send(GuildActionPayload.member(GuildActionPayload.TEAM_KICK, m.uuid()));
                    }
                });
            }

            // The invite button is disabled once the team has teamMax members, and the tooltip
            // then states the cap.
            boolean room = team.members().size() < ClientGuild.teamMax();
            teamInviteBox = editBox("teamInvite", left, top + 160, 150, 16, teamInviteText,
                    t("team_invite_hint"), s -> teamInviteText = s);
            Button invite = button(t("invite"), left + 154, top + 160, 70, 16, b -> {
                // Blank text sends nothing; otherwise the trimmed name goes to the server.
                if (!teamInviteText.isBlank()) {
                    send(GuildActionPayload.text(GuildActionPayload.TEAM_INVITE, teamInviteText.trim()));
                }
            });
            invite.active = room;
            invite.setTooltip(Tooltip.create(room ? t("team_invite_tip")
                    : t("team_full", ClientGuild.teamMax())));
            Button disband = button(label("teamdisband", t("team_disband")), left + 236, top + 160, 100, 16, b -> {
                if (confirm("teamdisband")) {
                    send(GuildActionPayload.simple(GuildActionPayload.TEAM_DISBAND));
                }
            });
            disband.setTooltip(Tooltip.create(t("team_disband_tip")));
        } else {
            // Non-leaders only get leave, with its own confirmation key.
            button(label("teamleave", t("team_leave")), left, top + 160, 120, 16, b -> {
                if (confirm("teamleave")) {
                    send(GuildActionPayload.simple(GuildActionPayload.TEAM_LEAVE));
                }
            }).setTooltip(Tooltip.create(t("team_leave_tip")));
        }
        // The refresh button is shown to leaders and members alike.
        button(t("refresh"), left + 340, top + 160, 100, 16, b -> requestRefresh());
    }

    /**
     * Focus is cleared so a field from the old sub-tab is not refocused, fresh data is requested,
     * and the rebuild creates the new view's widgets.
     */
    private void switchSub(int s) {
        sub = s;
        focused = "";
        requestRefresh();
        screen.rebuild();
    }

    // ----- Membri ---------------------------------------------------------------------------

    /**
     * I controlli per riga della tabella dei membri, diversi per rango, e sotto
     * l'invito (manager) e l'editor dello stemma (capo).
     */
    private void initMembers() {
        // Same clamp as the NPC list; e.g. 12 members and 7 rows cap memberScroll at 5.
        List<ClientGuild.Member> members = ClientGuild.members();
        memberScroll = Math.max(0, Math.min(memberScroll, members.size() - MEMBER_ROWS));
        int y0 = top + 64;
        boolean master = ClientGuild.isMaster();
        boolean manager = ClientGuild.isManager();
        // Promuovere è possibile solo finché c'è posto tra gli intendenti.
        boolean intendantRoom = ClientGuild.countRank("intendant")
                < ClientGuild.maxIntendants();
        UUID me = Minecraft.getInstance().player == null
                ? null : Minecraft.getInstance().player.getUUID();

        // Controls are built only for the visible slice starting at memberScroll, matching the
        // rows renderMembers draws.
        for (int i = 0; i < MEMBER_ROWS && memberScroll + i < members.size(); i++) {
            ClientGuild.Member m = members.get(memberScroll + i);
            int y = y0 + i * MEMBER_ROW_H - 1;
            // The player's own row and the master's row get no controls at all.
            if (m.uuid().equals(me) || "master".equals(m.rank())) {
                continue;
            }
            // Plain members can be promoted and have their build flag toggled; other non-master
            // ranks only get demote.
            boolean isMember = "member".equals(m.rank());
            if (master) {
                if (isMember) {
                    Button up = button(t("promote"), left + 190, y, 70, MEMBER_ROW_H - 2,
                            b -> send(GuildActionPayload.member(GuildActionPayload.PROMOTE, m.uuid())));
                    // Promote stays visible but disabled when intendant slots are full, with a
                    // tooltip stating the cap.
                    up.active = intendantRoom;
                    up.setTooltip(Tooltip.create(intendantRoom ? t("promote_tip")
                            : t("promote_full", ClientGuild.maxIntendants())));
                    // Permesso di costruire del singolo membro, acceso o spento.
                    Button build = button(m.builder()
                                    ? t("build_on").withStyle(ChatFormatting.GREEN)
                                    : t("build_off").withStyle(ChatFormatting.GRAY),
                            left + 263, y, 76, MEMBER_ROW_H - 2,
                            b -> send(GuildActionPayload.member(GuildActionPayload.TOGGLE_BUILDER, m.uuid())));
                    // The button label shows the member's current build flag; a click asks the
                    // server to flip it.
                    build.setTooltip(Tooltip.create(t("build_tip")));
                } else {
                    button(t("demote"), left + 190, y, 70, MEMBER_ROW_H - 2,
                            b -> send(GuildActionPayload.member(GuildActionPayload.DEMOTE, m.uuid())));
                }
                // "kick:" and "lead:" prefixes keep the two buttons on one row from confirming
                // each other.
                String kickKey = "kick:" + m.uuid();
                button(label(kickKey, t("kick")), left + 342, y, 52, MEMBER_ROW_H - 2, b -> {
                    if (confirm(kickKey)) {
                        send(GuildActionPayload.member(GuildActionPayload.KICK, m.uuid()));
                    }
                });
                String leadKey = "lead:" + m.uuid();
                Button lead = button(label(leadKey, t("lead")), left + 397, y, 43, MEMBER_ROW_H - 2, b -> {
                    if (confirm(leadKey)) {
                        send(GuildActionPayload.member(GuildActionPayload.TRANSFER_LEAD, m.uuid()));
                    }
                });
                lead.setTooltip(Tooltip.create(t("lead_tip", m.name())));
            } else if (manager && isMember) {
                // L'intendente può solo cacciare i semplici membri.
                String kickKey = "kick:" + m.uuid();
                // Managers who are not master only get kick, and only on plain members' rows.
                button(label(kickKey, t("kick")), left + 342, y, 52, MEMBER_ROW_H - 2, b -> {
                    if (confirm(kickKey)) {
                        send(GuildActionPayload.member(GuildActionPayload.KICK, m.uuid()));
                    }
                });
            }
        }

        // The invite field and button are built for managers only; blank text sends nothing.
        if (manager) {
            inviteBox = editBox("invite", left, top + 172, 150, 16, inviteText,
                    t("invite_hint"), s -> inviteText = s);
            button(t("invite"), left + 154, top + 172, 70, 16, b -> {
                if (!inviteText.isBlank()) {
                    send(GuildActionPayload.text(GuildActionPayload.INVITE, inviteText.trim()));
                }
            });
        }

        // Lo stemma lo modifica solo il capo.
        if (master) {
            // Opens the emblem editor with the current screen as parent so it can return here.
            button(t("emblem"), left + 340, top + 172, 100, 16,
                    b -> Minecraft.getInstance().setScreen(
                            new EmblemEditorScreen(Minecraft.getInstance().screen)))
                    .setTooltip(Tooltip.create(t("emblem_tip")));
        }

    }

    // ----- Tesoro ---------------------------------------------------------------------------

    /**
     * L'importo condiviso da versare; prelievi e doni a un membro solo per i manager.
     */
    private void initTreasury() {
        int y0 = top + 54;
        // The argument 12 is the maximum length, not the height; boxes are always 16 pixels tall.
        amountBox = editBox("amount", left, y0 + 42, 120, 12, amountText,
                t("amount_hint"), s -> amountText = s);
        // The filter rejects any edit that would leave non-digits or more than 12 digits, which
        // keeps amount() within range.
        amountBox.setFilter(s -> s.matches("\\d{0,12}"));
        button(t("deposit"), left + 124, y0 + 42, 76, 16, b -> {
            // Zero or unparsable amounts send nothing; deposit is available to every member.
            if (amount() > 0) {
                send(GuildActionPayload.money(GuildActionPayload.DEPOSIT, GuildActionPayload.NONE, amount()));
            }
        }).setTooltip(Tooltip.create(t("deposit_tip")));

        // Withdraw and give are built only for managers.
        if (ClientGuild.isManager()) {
            button(t("withdraw"), left, y0 + 62, 200, 16, b -> {
                if (amount() > 0) {
                    send(GuildActionPayload.money(GuildActionPayload.WITHDRAW, GuildActionPayload.NONE, amount()));
                }
            });
            List<ClientGuild.Member> members = ClientGuild.members();
            if (!members.isEmpty()) {
                // floorMod wraps the index to the current list size; e.g. index 5 with 3 members
                // selects member 2.
                giveIndex = Math.floorMod(giveIndex, members.size());
                ClientGuild.Member target = members.get(giveIndex);
                // Non spedisce nulla: passa al membro successivo, l'oro si manda con il pulsante sotto.
                button(t("give_to", target.name()), left, y0 + 82, 200, 16, b -> {
                    // Only advances the index and rebuilds; the next rebuild wraps it and relabels
                    // the button with the new target.
                    giveIndex++;
                    screen.rebuild();
                }).setTooltip(Tooltip.create(t("give_to_tip")));
                button(t("give"), left, y0 + 100, 200, 16, b -> {
                    if (amount() > 0) {
                        // Sends to the target captured when this build ran, which matches the name
                        // shown on the button above.
                        send(GuildActionPayload.money(GuildActionPayload.GIVE, target.uuid(), amount()));
                    }
                }).setTooltip(Tooltip.create(t("give_tip")));
            }
        }

    }

    // ----- Terreno --------------------------------------------------------------------------

    /**
     * Pulsanti a destra della mappa per il chunk selezionato: reclamarlo dal tesoro o
     * dal proprio portafoglio, oppure rilasciarlo (manager).
     */
    private void initTerritory() {
        int r = ClientGuild.mapRadius();
        int cx = ClientGuild.mapCenterX();
        int cz = ClientGuild.mapCenterZ();
        // La selezione resta finché è dentro la mappa, altrimenti torna al centro.
        if (!hasSelection || Math.abs(selX - cx) > r || Math.abs(selZ - cz) > r) {
            // The map can move between refreshes; e.g. radius 2, centre 10 and selX 13 lies three
            // chunks out, so the selection returns to the centre.
            selX = cx;
            selZ = cz;
            hasSelection = true;
        }

        int x = left + 150;
        int y0 = top + 54;
        if (ClientGuild.isManager()) {
            // Map cells are read by offset from the centre; 0 means free and 1 means owned by this
            // guild, as in renderTerritory's colours.
            int cell = ClientGuild.cell(selX - cx, selZ - cz);
            String cost = gold(ClientGuild.claimCost());
            Button fromTreasury = button(t("claim_treasury", cost), x, y0 + 56, 200, 16,
                    b -> send(GuildActionPayload.chunk(GuildActionPayload.CLAIM_TREASURY, selX, selZ)));
            // Both claim buttons need a free chunk and enough gold in the matching source.
            fromTreasury.active = cell == 0 && ClientGuild.treasury() >= ClientGuild.claimCost();
            fromTreasury.setTooltip(Tooltip.create(t("territory_rules")));
            Button fromPurse = button(t("claim_purse", cost), x, y0 + 74, 200, 16,
                    b -> send(GuildActionPayload.chunk(GuildActionPayload.CLAIM_PURSE, selX, selZ)));
            fromPurse.active = cell == 0 && ClientGuild.purse() >= ClientGuild.claimCost();
            fromPurse.setTooltip(Tooltip.create(t("territory_rules")));
            // The key includes the chunk coordinates, so selecting another chunk needs a fresh
            // confirmation.
            String key = "unclaim:" + selX + ":" + selZ;
            Button unclaim = button(label(key, t("unclaim")), x, y0 + 92, 200, 16, b -> {
                if (confirm(key)) {
                    send(GuildActionPayload.chunk(GuildActionPayload.UNCLAIM, selX, selZ));
                }
            });
            // Unclaim is active only on chunks owned by this guild.
            unclaim.active = cell == 1;
            unclaim.setTooltip(Tooltip.create(t("unclaim_tip")));
        }
        button(t("refresh"), x, y0 + 112, 80, 16, b -> requestRefresh());
        // Solo informativo: mostra il numero di teletrasporti, il pulsante resta spento.
        Button tps = button(t("teleporters", ClientGuild.teleporters(), 20),
                x + 84, y0 + 112, 116, 16, b -> {});
        // Disabled so clicks do nothing; the tooltip still shows when hovered.
        tps.active = false;
        tps.setTooltip(Tooltip.create(ClientGuild.teleporters() == 0
                ? t("teleporter_tip_none") : t("teleporter_tip", ClientGuild.teleporters())));

    }

    // ----- Rendering e input ----------------------------------------------------------------

    /** Disegna la sottoscheda aperta: dati del server se ci sono, scritta di attesa se no. */
    public void render(GuiGraphics g, int mouseX, int mouseY) {
        // Loading text centred across the 440-pixel tab width until the snapshot arrives.
        if (!ClientGuild.loaded()) {
            GuiDraw.fitCentered(g, font, t("loading"), left + 220, top + 90, 440, 0xFFAAAAAA);
            return;
        }
        if (!ClientGuild.inGuild()) {
            renderNoGuild(g);
        } else {
            // Header joins name, translated rank, treasury and claim count, each with its own
            // colour.
            Component header = Component.literal(ClientGuild.name())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .append(Component.literal("  ").append(t("rank_value",
                            Component.translatable("guild_rank.zalvoro." + ClientGuild.rank())))
                            .withStyle(ChatFormatting.WHITE))
                    .append(Component.literal("  ").append(
                            t("treasury_short", gold(ClientGuild.treasury())))
                            .withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal("  ").append(
                            t("claims_short", ClientGuild.claims()))
                            .withStyle(ChatFormatting.GREEN));
            // Intestazione: nome, rango, tesoro e numero di chunk reclamati.
            GuiDraw.fit(g, font, header, left, top + 20, 418, 0xFFFFFFFF);
            // Stemma sul margine destro, con suggerimento al passaggio del mouse.
            UUID id = ClientGuild.id();
            // With no guild id the preview emblem id stands in, so the emblem is still drawn.
            GuiEmblem.draw(g, id == null ? GuildEmblems.PREVIEW : id, ClientGuild.emblem(),
                    ClientGuild.emblemBackground(), left + 424, top + 14, 16);
            // Hover box is 18 pixels square, one pixel wider on each side than the 16-pixel emblem
            // at left + 424, top + 14.
            if (mouseX >= left + 423 && mouseX < left + 441
                    && mouseY >= top + 13 && mouseY < top + 31) {
                g.renderTooltip(font, t(ClientGuild.isMaster() ? "emblem_tip" : "emblem_of",
                        ClientGuild.name()), mouseX, mouseY);
            }
            // Render switches on sub with the same mapping as initGuild, so drawn content matches
            // the built widgets.
            switch (sub) {
                case SUB_TREASURY -> renderTreasury(g, mouseX, mouseY);
                case SUB_TERRITORY -> renderTerritory(g, mouseX, mouseY);
                case SUB_TEAM -> renderTeam(g, mouseX, mouseY);
                case SUB_NPCS -> renderNpcs(g);
                default -> renderMembers(g);
            }
        }
        // L'esito dell'ultimo comando inviato dal server, sempre in fondo.
        Component msg = ClientGuild.message();
        // The last server message is drawn below either view and also when the player has no
        // guild.
        if (msg != null) {
            GuiDraw.fitCentered(g, font, msg, left + 220, top + 193, 440, 0xFFFFFFFF);
        }

    }

    /** Paragrafo a capo su più righe. */
    private void wrapped(GuiGraphics g, Component text, int x, int y, int width, int color) {
        // Each wrapped line advances 10 pixels; callers pick a y that leaves room for the expected
        // line count.
        for (FormattedCharSequence line : font.split(text, width)) {
            g.drawString(font, line, x, y, color);
            y += 10;
        }
    }

    /** Senza gilda: fondare a sinistra, l'invito a destra, il regolamento sotto. */
    private void renderNoGuild(GuiGraphics g) {
        GuiDraw.fit(g, font, t("found_title").withStyle(ChatFormatting.UNDERLINE),
                left, top + 22, 226, 0xFFFFD27F);
        // The creation cost line uses the same value that gates the create button.
        GuiDraw.fit(g, font, t("cost", gold(ClientGuild.creationCost())), left, top + 36, 226, 0xFFDDDDDD);
        // Purse is shown green when it covers the creation cost and red otherwise, the same check
        // canCreate uses.
        boolean rich = ClientGuild.purse() >= ClientGuild.creationCost();
        GuiDraw.fit(g, font, t("purse", gold(ClientGuild.purse())), left, top + 48, 226,
                rich ? 0xFF7CFC00 : 0xFFFF7070);

        GuiDraw.fit(g, font, t("invite_title").withStyle(ChatFormatting.UNDERLINE),
                left + 236, top + 22, 204, 0xFFFFD27F);
        ClientGuild.Invite invite = ClientGuild.invite();
        if (invite != null) {
            // With an invite, the inviter and guild name are shown; otherwise a gray notice.
            wrapped(g, t("invite_from", invite.inviter(), invite.guild()), left + 236, top + 36, 200, 0xFFFFFF);
        } else {
            wrapped(g, t("no_invite"), left + 236, top + 36, 200, 0xAAAAAA);
        }

        // Tax is rounded to a whole number for display; the rules also show claim cost and the
        // intendant cap.
        wrapped(g, t("rules", gold(ClientGuild.claimCost()), (int) Math.round(ClientGuild.tax()),
                ClientGuild.maxIntendants()), left, top + 116, 440, 0xBBBBBB);

    }

    // ----- Membri ---------------------------------------------------------------------------

    /** Tabella dei membri: stato online, nome, rango e permesso di costruire. */
    private void renderMembers(GuiGraphics g) {
        List<ClientGuild.Member> members = ClientGuild.members();
        int y0 = top + 64;
        // Column headers sit at top + 52, above the first row at y0.
        GuiDraw.fit(g, font, t("members_count", members.size()), left + 10, top + 52, 92, 0xFFFFD27F);
        GuiDraw.fit(g, font, t("col_rank"), left + 106, top + 52, 62, 0xFFFFD27F);
        g.drawString(font, "⚒", left + 172, top + 52, 0xFFD27F);
        for (int i = 0; i < MEMBER_ROWS && memberScroll + i < members.size(); i++) {
            ClientGuild.Member m = members.get(memberScroll + i);
            // Text is drawn one pixel below the row top; initMembers places buttons one pixel
            // above it.
            int y = y0 + i * MEMBER_ROW_H + 1;
            g.drawString(font, "●", left, y, m.online() ? 0x55FF55 : 0x666666);
            GuiDraw.fit(g, font, m.name(), left + 10, y, 92, 0xFFFFFFFF);
            // Master is orange, intendant cyan, any other rank gray; the opaque alpha bit is added
            // where the colour is used.
            int rankColor = switch (m.rank()) {
                case "master" -> 0xFFAA00;
                case "intendant" -> 0x55FFFF;
                default -> 0xCCCCCC;
            };
            GuiDraw.fit(g, font, Component.translatable("guild_rank.zalvoro." + m.rank()), left + 106, y, 62,
                    0xFF000000 | rankColor);
            if (m.builder()) {
                g.drawString(font, "⚒", left + 172, y, 0x7CFC00);
            }
        }
        // Range indicator only when paging is possible; e.g. memberScroll 3 with 12 members reads
        // "4-10/12".
        if (members.size() > MEMBER_ROWS) {
            g.drawString(font,
                    (memberScroll + 1) + "-" + Math.min(members.size(), memberScroll + MEMBER_ROWS) + "/" + members.size(),
                    left + 400, top + 52, 0x888888);
        }
        // Non-managers see their own build permission in the space where managers get the invite
        // field.
        if (!ClientGuild.isManager()) {
            wrapped(g, ClientGuild.canBuild() ? t("you_can_build") : t("you_cannot_build"), left, top + 172, 440,
                    0xAAAAAA);
        }
    }

    // ----- NPC ------------------------------------------------------------------------------

    /** Elenco degli NPC caduti: nome, livello e tipo, data della caduta. */
    private void renderNpcs(GuiGraphics g) {
        List<ClientGuild.Fallen> fallen = ClientGuild.fallen();
        // The title carries the fallen count and the purse is shown beside it, since revive costs
        // come from the purse.
        GuiDraw.fit(g, font, t("npcs_title", fallen.size()), left, top + 52, 280, 0xFFFFD27F);
        GuiDraw.fit(g, font, t("purse", gold(ClientGuild.purse())), left + 290, top + 52, 150, 0xFFFFD700);
        if (fallen.isEmpty()) {
            wrapped(g, t("npcs_none"), left, top + 70, 440, 0xAAAAAA);
        }
        int y0 = top + 64;
        for (int i = 0; i < NPC_ROWS && npcScroll + i < fallen.size(); i++) {
            ClientGuild.Fallen f = fallen.get(npcScroll + i);
            // Text offset of +1 matches the buttons placed at -1 in initNpcs.
            int y = y0 + i * NPC_ROW_H + 1;
            g.drawString(font, "✝", left, y, 0xAA5555);
            GuiDraw.fit(g, font, f.name(), left + 10, y, 96, 0xFFFFFFFF);
            // Combines the level label with the translated kind key, separated by a middle dot.
            Component kind = Component.translatable("hud.zalvoro.level_short", f.level())
                    .append(" · ")
                    .append(Component.translatable(f.kind()));
            GuiDraw.fit(g, font, kind, left + 110, y, 110, 0xFFCCCCCC);
            g.drawString(font, DATE.format(Instant.ofEpochMilli(f.time())), left + 224, y, 0x888888);
        }
        wrapped(g, t("npcs_rule"), left, top + 172, 440, 0xAAAAAA);
    }

    // ----- Tesoro ---------------------------------------------------------------------------

    /** Saldi a sinistra, registro dei movimenti a pagine a destra con dettagli al passaggio del mouse. */
    private void renderTreasury(GuiGraphics g, int mouseX, int mouseY) {
        int y0 = top + 54;
        GuiDraw.fit(g, font, t("treasury", gold(ClientGuild.treasury())), left, y0, 204, 0xFFFFD700);
        GuiDraw.fit(g, font, t("purse", gold(ClientGuild.purse())), left, y0 + 12, 204, 0xFFDDDDDD);
        GuiDraw.fit(g, font, t("tax_info", (int) Math.round(ClientGuild.tax())), left, y0 + 24, 204,
                0xFFAAAAAA);
        if (!ClientGuild.isManager()) {
            wrapped(g, t("treasury_managers_only"), left, y0 + 64, 200, 0xAAAAAA);
        }
        int x = left + 212;
        GuiDraw.fit(g, font, t("history").withStyle(ChatFormatting.UNDERLINE), x, y0, 160, 0xFFFFD27F);
        List<ClientGuild.History> history = ClientGuild.history();
        // e.g. 15 entries and 11 rows cap historyScroll at 4, which also corrects wheel overshoot
        // from mouseScrolled.
        historyScroll = Math.max(0, Math.min(historyScroll, history.size() - HISTORY_ROWS));
        if (history.isEmpty()) {
            GuiDraw.fit(g, font, t("history_empty"), x, y0 + 14, 228, 0xFF888888);
            return;
        }
        // The tooltip is built only for the hovered entry and drawn after the loop so it lies
        // above every row.
        List<Component> tooltip = null;
        for (int i = 0; i < HISTORY_ROWS && historyScroll + i < history.size(); i++) {
            ClientGuild.History h = history.get(historyScroll + i);
            int y = y0 + 12 + i * HISTORY_ROW_H;
            // These types count as income (plus sign, green); neutral types get no sign and gray;
            // anything else is shown as an outflow in red.
            boolean income = h.type().equals("quest_tax") || h.type().equals("deposit")
                    || h.type().equals("quest_refund") || h.type().equals("market_tax");
            // Movimenti che non toccano il saldo del tesoro: niente segno.
            boolean neutral = h.type().equals("claim_purse") || h.type().equals("quest_reward");
            g.drawString(font, DATE.format(Instant.ofEpochMilli(h.time())), x, y, 0x888888);
            String sign = neutral ? "" : income ? "+" : "-";
            String amt = sign + gold(h.amount());
            // The label width shrinks by the amount's width so the right-aligned amount at x + 228
            // never overlaps it.
            GuiDraw.fit(g, font, Component.translatable("guild.zalvoro.history." + h.type()), x + 64, y,
                    160 - font.width(amt), 0xFFDDDDDD);
            g.drawString(font, amt, x + 228 - font.width(amt), y, neutral ? 0xAAAAAA : income ? 0x7CFC00 : 0xFF7070);
            // Hover band runs from one pixel above the text to HISTORY_ROW_H - 1 below, so
            // adjacent bands do not overlap.
            if (mouseX >= x && mouseX < x + 228 && mouseY >= y - 1 && mouseY < y + HISTORY_ROW_H - 1) {
                tooltip = new ArrayList<>();
                tooltip.add(Component.translatable("guild.zalvoro.history." + h.type())
                        .withStyle(ChatFormatting.GOLD));
                tooltip.add(t("history_by", h.actor()));
                // A target line is added only when it exists and differs from the actor: claim
                // types show a chunk, quest types other than quest_tax show the translated quest,
                // and others show a recipient.
                if (!h.target().isEmpty() && !h.target().equals(h.actor())) {
                    if (h.type().startsWith("claim")) {
                        tooltip.add(t("history_chunk", h.target()));
                    } else if (h.type().startsWith("quest_") && !h.type().equals("quest_tax")) {
                        tooltip.add(t("history_quest", Component.translatable("guild_quest.zalvoro." + h.target())));
                    } else {
                        tooltip.add(t("history_to", h.target()));
                    }
                }
                tooltip.add(t("history_amount", gold(h.amount())));
                tooltip.add(t("history_balance", gold(h.balance())).withStyle(ChatFormatting.GRAY));
            }
        }
        // The page range is right-aligned on the heading row, as in the members table.
        if (history.size() > HISTORY_ROWS) {
            String page = (historyScroll + 1) + "-" + Math.min(history.size(), historyScroll + HISTORY_ROWS)
                    + "/" + history.size();
            g.drawString(font, page, x + 228 - font.width(page), y0, 0x888888);
        }
        if (tooltip != null) {
            g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    // ----- Squadra --------------------------------------------------------------------------

    /** Compagni online e vicini, contando sempre almeno sé stessi. */
    private static int present(ClientGuild.Team team) {
        // Counts members who are both online and near; the floor of 1 means e.g. everyone offline
        // still counts as 1 present.
        int n = 0;
        for (ClientGuild.TeamMember m : team.members()) {
            if (m.online() && m.near()) {
                n++;
            }
        }
        return Math.max(1, n);
    }

    /**
     * Con la squadra: i compagni e, a destra, l'effetto dei presenti sulla difficoltà.
     * Senza: regole, invito in arrivo ed elenco delle squadre esistenti.
     */
    private void renderTeam(GuiGraphics g, int mouseX, int mouseY) {
        ClientGuild.Team team = ClientGuild.team();
        int max = ClientGuild.teamMax();
        if (team == null) {
            GuiDraw.heading(g, font, t("team_title"), left, top + 52, 220);
            wrapped(g, t("team_none"), left, top + 66, 220, 0xDDDDDD);
            // Rules text is filled with the team cap and the monster factors for 2 and for a full
            // team.
            wrapped(g, t("team_rules", max, TeamManager.countFactor(2), TeamManager.countFactor(max),
                    2), left, top + 114, 220, 0xAAAAAA);
            GuiDraw.heading(g, font, t("team_invite_title"), left + 236, top + 52, 204);
            ClientGuild.TeamInvite inv = ClientGuild.teamInvite();
            if (inv != null) {
                wrapped(g, t("team_invite_from", inv.inviter(), inv.team(), inv.size(), max),
                        left + 236, top + 66, 204, 0xFFFFFF);
            } else {
                wrapped(g, t("team_no_invite"), left + 236, top + 66, 204, 0xAAAAAA);
            }

            // Le prime quattro squadre esistenti, con occupazione e capo.
            List<ClientGuild.TeamInfo> teams = ClientGuild.teams();
            GuiDraw.heading(g, font, t("team_list", teams.size()), left + 236, top + 118, 204);
            if (teams.isEmpty()) {
                GuiDraw.fit(g, font, t("team_list_empty"),
                        left + 236, top + 132, 204, 0xFF888888);
            }
            // At most four teams are listed; a team at or above the cap shows its size in red.
            for (int i = 0; i < Math.min(4, teams.size()); i++) {
                ClientGuild.TeamInfo info = teams.get(i);
                int y = top + 132 + i * 11;
                GuiDraw.fit(g, font, info.name(), left + 236, y, 100, 0xFFFFFFFF);
                g.drawString(font, info.size() + "/" + max, left + 340, y,
                        info.size() >= max ? 0xFF7070 : 0x7CFC00);
                GuiDraw.fit(g, font, info.leader(), left + 370, y, 70, 0xFFCCCCCC);
            }
            return;
        }

        Component header = Component.literal(team.name())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal("  ").append(t("team_size", team.members().size(), max))
                        .withStyle(ChatFormatting.WHITE));

        GuiDraw.fit(g, font, header, left, top + 52, 226, 0xFFFFFFFF);

        int y0 = top + 66;
        for (int i = 0; i < TEAM_ROWS && i < team.members().size(); i++) {
            ClientGuild.TeamMember m = team.members().get(i);
            int y = y0 + i * TEAM_ROW_H + 1;
            // Dot colour: gray offline, green online and near, gold online but far.
            int dot = !m.online() ? 0x666666 : m.near() ? 0x55FF55 : 0xFFD700;
            g.drawString(font, "●", left, y, dot);
            // The leader's row gets a star prefix and an orange name.
            boolean leader = m.uuid().equals(team.leader());
            GuiDraw.fit(g, font, (leader ? "★ " : "") + m.name(), left + 10, y, 80,
                    leader ? 0xFFFFAA00 : 0xFFFFFFFF);
            if (m.online()) {
                GuiDraw.fit(g, font, t("team_level", m.level()), left + 92, y, 134, 0xFFAAAAAA);
            }
            // Il suggerimento spiega il colore del punto: vicino, lontano o offline.
            if (mouseX >= left && mouseX < left + 120 && mouseY >= y - 2 && mouseY < y + TEAM_ROW_H - 2) {
                // Tooltip explains the dot; hover area covers the dot and name, 120 pixels wide.
                g.renderTooltip(font, m.online() ? (m.near() ? t("team_near") : t("team_far"))
                        : t("team_offline"), mouseX, mouseY);
            }
        }

        int x = left + 236;
        // Solo i compagni online e vicini contano per la difficoltà.
        int present = present(team);
        // The difficulty column uses present, not the full member count, for the factor and level
        // bonus.
        GuiDraw.heading(g, font, t("team_difficulty"), x, top + 52, 204);
        GuiDraw.fit(g, font, t("team_present", present, team.members().size()),
                x, top + 68, 204, 0xFFFFFFFF);
        // Values turn orange only with more than one present member, when the factor applies to a
        // group.
        GuiDraw.fit(g, font, t("team_monsters", TeamManager.countFactor(present)),
                x, top + 80, 204, present > 1 ? 0xFFFF9030 : 0xFFCCCCCC);
        GuiDraw.fit(g, font, t("team_levels", TeamManager.levelBonus(present)),
                x, top + 92, 204, present > 1 ? 0xFFFF9030 : 0xFFCCCCCC);
        wrapped(g, team.leaderMe() ? t("team_you_lead") : t("team_leader_accepts"),
                x, top + 106, 204, 0xAAAAAA);
        // Hunt count appears only when above zero.
        if (team.hunts() > 0) {
            GuiDraw.fit(g, font, t("team_hunts", team.hunts()), x, top + 140, 204, 0xFF7CFC00);
        }

        if (!team.leaderMe()) {
            wrapped(g, t("team_member_hint"), left, top + 180, 300, 0x888888);
        }
    }

    // ----- Terreno --------------------------------------------------------------------------

    /** Origine del riquadro della mappa, a sinistra di tutto il tab. */
    private int mapX() {
        // Shared by renderTerritory and mouseClicked so drawing and hit testing use the same
        // origin.
        return left;
    }

    private int mapY() {
        return top + 54;
    }

    /**
     * Mappa a colori dei chunk attorno al giocatore, CELL pixel a chunk: grigio libero,
     * verde della propria gilda, arancio di un'altra. A destra i dati del chunk selezionato
     * e la legenda.
     */
    private void renderTerritory(GuiGraphics g, int mouseX, int mouseY) {
        int r = ClientGuild.mapRadius();
        // The grid is 2r + 1 cells per side; e.g. r = 2 gives 5 cells, 75 pixels.
        int size = r * 2 + 1;
        int cx = ClientGuild.mapCenterX();
        int cz = ClientGuild.mapCenterZ();
        int x0 = mapX();
        int y0 = mapY();

        // Black backing one pixel larger than the grid, which shows as cell borders and an outer
        // frame.
        g.fill(x0 - 1, y0 - 1, x0 + size * CELL + 1, y0 + size * CELL + 1, 0xFF000000);
        Component hover = null;
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                int v = ClientGuild.cell(dx, dz);
                int color = v == 0 ? 0xFF3A3A3A : v == 1 ? 0xFF2E9E3E : 0xFFB04030;
                // Offsets from -r to r map to columns 0 to 2r.
                int px = x0 + (dx + r) * CELL;
                int py = y0 + (dz + r) * CELL;
                // Fill starts one pixel in from px, leaving the black backing visible as a 1-pixel
                // grid line.
                g.fill(px + 1, py + 1, px + CELL, py + CELL, color);
                // Bordo bianco sul chunk del giocatore, dorato su quello selezionato.
                if (dx == 0 && dz == 0) {
                    // Offset (0, 0) is the map centre, outlined white.
                    g.renderOutline(px, py, CELL + 1, CELL + 1, 0xFFFFFFFF);
                }
                // Selection is compared in absolute chunk coordinates, so it stays on the same
                // chunk if the centre moves while still in range.
                if (cx + dx == selX && cz + dz == selZ) {
                    g.renderOutline(px + 1, py + 1, CELL - 2, CELL - 2, 0xFFFFD700);
                }
                // Hover text carries absolute coordinates and the same status component used for
                // the selection line.
                if (mouseX >= px && mouseX < px + CELL && mouseY >= py && mouseY < py + CELL) {
                    hover = t("chunk_tip", (cx + dx) + ", " + (cz + dz), status(v));
                }
            }
        }

        int x = left + 150;
        GuiDraw.fit(g, font, t("claims_value", ClientGuild.claims()), x, y0, 290, 0xFFFFFFFF);
        GuiDraw.fit(g, font, t("claim_cost", gold(ClientGuild.claimCost())), x, y0 + 12, 290, 0xFFDDDDDD);
        GuiDraw.fit(g, font, t("money_line", gold(ClientGuild.treasury()), gold(ClientGuild.purse())),
                x, y0 + 24, 290, 0xFFFFD700);
        // The selected chunk's status is read by its offset from the centre, as in initTerritory.
        int v = ClientGuild.cell(selX - cx, selZ - cz);
        GuiDraw.fit(g, font, t("selected", selX + ", " + selZ, status(v)), x, y0 + 40, 290, 0xFFFFFFFF);
        if (!ClientGuild.isManager()) {
            wrapped(g, t("territory_managers_only"), x, y0 + 56, 280, 0xAAAAAA);
        }
        // Legend swatches use the same three colours as the map cells.
        int ly = y0 + 134;
        g.fill(x, ly, x + 7, ly + 7, 0xFF2E9E3E);
        GuiDraw.fit(g, font, t("legend_own"), x + 10, ly, 78, 0xFFCCCCCC);
        g.fill(x + 90, ly, x + 97, ly + 7, 0xFFB04030);
        GuiDraw.fit(g, font, t("legend_other"), x + 100, ly, 78, 0xFFCCCCCC);
        g.fill(x + 180, ly, x + 187, ly + 7, 0xFF3A3A3A);
        GuiDraw.fit(g, font, t("legend_free"), x + 190, ly, 100, 0xFFCCCCCC);
        if (hover != null) {
            g.renderTooltip(font, hover, mouseX, mouseY);
        }

    }

    /**
     * 0 is free, 1 is this guild's, and any other value is passed to ClientGuild.otherGuild to
     * name the owner.
     */
    private static Component status(int cellValue) {
        if (cellValue == 0) {
            return t("status_free").withStyle(ChatFormatting.GRAY);
        }
        if (cellValue == 1) {
            return t("status_own").withStyle(ChatFormatting.GREEN);
        }
        return t("status_other", ClientGuild.otherGuild(cellValue)).withStyle(ChatFormatting.RED);
    }

    /** Selezione di un chunk con un clic sinistro sulla mappa. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Map clicks count only on the territory sub-tab with guild data loaded and the left
        // button (0).
        if (!ClientGuild.loaded() || !ClientGuild.inGuild() || sub != SUB_TERRITORY || button != 0) {
            return false;
        }
        int r = ClientGuild.mapRadius();
        int size = r * 2 + 1;
        int x0 = mapX();
        int y0 = mapY();
        // Clicks outside the grid are not consumed, so the screen can pass them to other handlers.
        if (mouseX < x0 || mouseY < y0 || mouseX >= x0 + size * CELL || mouseY >= y0 + size * CELL) {
            return false;
        }
        // e.g. r = 2 and a click 37 pixels in: 37 / 15 gives column 2, minus r gives offset 0, the
        // centre chunk.
        int dx = (int) ((mouseX - x0) / CELL) - r;
        int dz = (int) ((mouseY - y0) / CELL) - r;
        selX = ClientGuild.mapCenterX() + dx;
        selZ = ClientGuild.mapCenterZ() + dz;
        hasSelection = true;
        // Rebuild so the claim buttons are recreated for the newly selected chunk.
        screen.rebuild();
        return true;
    }

    /**
     * La rotella scorre di una riga la tabella dei membri o, sul lato destro del
     * tesoro, il registro.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (!ClientGuild.loaded() || !ClientGuild.inGuild()) {
            return false;
        }
        // Wheel up (positive) moves toward the first row, wheel down toward the last, one row per
        // event.
        int step = scrollY > 0 ? -1 : 1;
        if (sub == SUB_MEMBERS && ClientGuild.members().size() > MEMBER_ROWS) {
            // Clamped to 0 and members.size() - MEMBER_ROWS, then rebuilt because the row buttons
            // follow memberScroll.
            memberScroll = Math.max(0, Math.min(ClientGuild.members().size() - MEMBER_ROWS, memberScroll + step));
            screen.rebuild();
            return true;
        }
        // History scrolls only over the right-hand log (x from left + 212); no rebuild is needed
        // because the log has no widgets and render clamps the value.
        if (sub == SUB_TREASURY && mouseX >= left + 212) {
            historyScroll = Math.max(0, historyScroll + step);
            return true;
        }
        return false;
    }

    /**
     * Ricorda quale campo ha il fuoco per i rebuild, ogni 40 tick aggiorna terreno e
     * squadra dal server e fa scadere la conferma a due clic.
     */
    public void tick() {
        // Counter for the 40-tick refresh; it is never reset.
        ticks++;
        // At most one field can be focused, so the first match records its id; with none, focused
        // is cleared and no field is restored after a rebuild.
        if (nameBox != null && nameBox.isFocused()) {
            focused = "name";
        } else if (inviteBox != null && inviteBox.isFocused()) {
            focused = "invite";
        } else if (amountBox != null && amountBox.isFocused()) {
            focused = "amount";
        } else if (teamNameBox != null && teamNameBox.isFocused()) {
            focused = "teamName";
        } else if (teamInviteBox != null && teamInviteBox.isFocused()) {
            focused = "teamInvite";
        } else {
            focused = "";
        }
        // Territory and team views poll the server every 40 ticks so map and presence data stay
        // current.
        if ((sub == SUB_TERRITORY || sub == SUB_TEAM) && ClientGuild.inGuild() && ticks % 40 == 0) {
            requestRefresh();
        }
        // La conferma scaduta si disarma e il pulsante torna all'etichetta normale.
        if (!confirmKey.isEmpty() && System.currentTimeMillis() > confirmUntil) {
            // Disarming here then rebuilding brings back the normal label without waiting for
            // another click.
            confirmKey = "";
            screen.rebuild();
        }
    }
}
