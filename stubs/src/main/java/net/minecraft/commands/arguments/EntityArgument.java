// Stand-in for Minecraft's EntityArgument (the game can't be had here): a player argument given by name or by the selectors @s, @p and @a, resolved against the server's players when the command runs, kept plain.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        boolean selector = word.startsWith("@");
        if (selector && !word.equals("@s") && !word.equals("@p") && !word.equals("@a")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '" + word + "'");
        }
        if (!selector && (word.isEmpty() || word.length() > 16)) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid name or UUID");
        }
        if (single && word.equals("@a")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        }
        return new Selector(word);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }

    // What was typed, resolved when the command runs.
    public record Selector(String text) {
        /**
         * The source's permission level is never checked here, unlike Minecraft, which refuses
         * selectors to a source below level 2.
         */
        public List<ServerPlayer> find(CommandSourceStack source) {
            List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
            List<ServerPlayer> out = new ArrayList<>();
            switch (text) {
                case "@s" -> {
                    if (source.getPlayer() != null) {
                        out.add(source.getPlayer());
                    }
                }
                case "@a" -> out.addAll(all);
                case "@p" -> {
                    Vec3 at = source.getPosition();
                    ServerPlayer best = null;
                    double bestDist = Double.MAX_VALUE;
                    for (ServerPlayer p : all) {
                        double d = p.distanceToSqr(at);
                        if (d < bestDist) {
                            bestDist = d;
                            best = p;
                        }
                    }
                    if (best != null) {
                        out.add(best);
                    }
                }
                default -> {
                    for (ServerPlayer p : all) {
                        if (p.getGameProfile().getName().equalsIgnoreCase(text)) {
                            out.add(p);
                        }
                    }
                }
            }
            return out;
        }
    }
}
