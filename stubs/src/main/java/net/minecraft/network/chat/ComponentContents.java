// Stand-in for Minecraft's ComponentContents (the game can't be had here): the own text of one component.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
