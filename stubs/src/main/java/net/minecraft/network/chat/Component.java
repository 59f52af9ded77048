// Stand-in for Minecraft's Component (the game can't be had here): chat text with its contents, style and siblings, kept plain.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    default MutableComponent copy() {
        MutableComponent c = new MutableComponent(getContents(), getStyle());
        for (Component s : getSiblings()) {
            c.append(s.copy());
        }
        return c;
    }

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(consumer, style);
        if (r.isPresent()) {
            return r;
        }
        for (Component s : getSiblings()) {
            r = s.visit(consumer, style);
            if (r.isPresent()) {
                return r;
            }
        }
        return Optional.empty();
    }

    /**
     * Pieces stay in their logical order in this stub; Minecraft passes the text through the
     * current language, which can reorder right-to-left text.
     */
    default FormattedCharSequence getVisualOrderText() {
        java.util.List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        visit((style, text) -> {
            parts.add(FormattedCharSequence.forward(text, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text), Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]), Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args), Style.EMPTY);
    }

    static MutableComponent keybind(String name) {
        return new MutableComponent(new KeybindContents(name), Style.EMPTY);
    }

    class Serializer {
        private Serializer() {
        }

        /**
         * The registries argument is ignored in this stub, while Minecraft encodes through them.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return ComponentSerialization.toJson(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return ComponentSerialization.fromJson(com.google.gson.JsonParser.parseString(json));
        }
    }
}
