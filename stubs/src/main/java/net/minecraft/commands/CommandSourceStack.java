// Stand-in for Minecraft's CommandSourceStack (the game can't be had here): who runs a command, where, with which permission level; keeps the replies and failures it is sent, kept plain.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    @Nullable
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final List<Component> replies = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(@Nullable Entity entity, Vec3 position, ServerLevel level, int permissionLevel,
                              MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) {
            return p;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * Only records the message, built at once, and ignores broadcastToAdmins; Minecraft sends it
     * to the source's output and, when asked, to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        replies.add(message.get());
    }

    /**
     * Only recorded here; Minecraft shows the failure to the source in red.
     */
    public void sendFailure(Component message) {
        failures.add(message);
    }

    // What the command answered, in order.
    public List<Component> getReplies() {
        return Collections.unmodifiableList(replies);
    }

    public List<Component> getFailures() {
        return Collections.unmodifiableList(failures);
    }
}
