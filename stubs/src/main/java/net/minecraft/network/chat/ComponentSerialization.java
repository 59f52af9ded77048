// Stand-in for Minecraft's ComponentSerialization (the game can't be had here): a component as JSON, and the codecs that carry it that way, kept plain.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * In this stub the codec always goes through JSON and ignores registries, and a malformed tree
     * throws instead of giving an error DataResult as Minecraft's codec does.
     */
    public static final Codec<Component> CODEC = Codec.of(c -> JsonOps.INSTANCE.toTree(toJson(c)),
            tree -> DataResult.success(fromJson(JsonOps.INSTANCE.fromTree(tree))));
    /**
     * This stub sends the component as a JSON string of at most 262144 characters, while
     * Minecraft's stream codec sends it as NBT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> FriendlyByteBuf.writeUtf(buf, toJson(c).toString(), 262144),
            buf -> fromJson(JsonParser.parseString(FriendlyByteBuf.readUtf(buf, 262144))));
    /**
     * In this stub this is the same codec with the same limit, while Minecraft's trusted variant
     * drops the size accounting.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC =
            ByteBufCodecs.optional(STREAM_CODEC);

    private ComponentSerialization() {
    }

    /**
     * Only plain, translatable and keybind contents and the show_text hover event are written in
     * this stub; any other contents give an object with only style and extra keys.
     */
    static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        ComponentContents contents = c.getContents();
        if (contents instanceof PlainTextContents p) {
            o.addProperty("text", p.text());
        } else if (contents instanceof TranslatableContents t) {
            o.addProperty("translate", t.getKey());
            if (t.getArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object a : t.getArgs()) {
                    if (a instanceof Component ac) {
                        with.add(toJson(ac));
                    } else if (a instanceof Number n) {
                        with.add(new JsonPrimitive(n));
                    } else if (a instanceof Boolean b) {
                        with.add(new JsonPrimitive(b));
                    } else {
                        with.add(new JsonPrimitive(String.valueOf(a)));
                    }
                }
                o.add("with", with);
            }
        } else if (contents instanceof KeybindContents k) {
            o.addProperty("keybind", k.name());
        }
        Style s = c.getStyle();
        if (s.color != null) {
            o.addProperty("color", s.color.serialize());
        }
        if (s.bold != null) {
            o.addProperty("bold", s.bold);
        }
        if (s.italic != null) {
            o.addProperty("italic", s.italic);
        }
        if (s.underlined != null) {
            o.addProperty("underlined", s.underlined);
        }
        if (s.strikethrough != null) {
            o.addProperty("strikethrough", s.strikethrough);
        }
        if (s.obfuscated != null) {
            o.addProperty("obfuscated", s.obfuscated);
        }
        if (s.insertion != null) {
            o.addProperty("insertion", s.insertion);
        }
        if (s.clickEvent != null) {
            JsonObject e = new JsonObject();
            e.addProperty("action", s.clickEvent.getAction().name().toLowerCase(java.util.Locale.ROOT));
            e.addProperty("value", s.clickEvent.getValue());
            o.add("clickEvent", e);
        }
        if (s.hoverEvent != null && s.hoverEvent.getValue(HoverEvent.Action.SHOW_TEXT) != null) {
            JsonObject e = new JsonObject();
            e.addProperty("action", HoverEvent.Action.SHOW_TEXT.getName());
            e.add("contents", toJson(s.hoverEvent.getValue(HoverEvent.Action.SHOW_TEXT)));
            o.add("hoverEvent", e);
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sib : c.getSiblings()) {
                extra.add(toJson(sib));
            }
            o.add("extra", extra);
        }
        return o;
    }

    static MutableComponent fromJson(JsonElement json) {
        // A JSON array is not handled in this stub and makes getAsJsonObject throw, while
        // Minecraft reads a list as its first element with the rest appended.
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            Object[] args = new Object[0];
            if (o.has("with")) {
                JsonArray with = o.getAsJsonArray("with");
                args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber()) {
                        Number n = a.getAsNumber();
                        double d = n.doubleValue();
                        args[i] = d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d
                                : d == Math.rint(d) ? (Object) (long) d : (Object) d;
                    } else if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isBoolean()) {
                        args[i] = a.getAsBoolean();
                    } else if (a.isJsonPrimitive()) {
                        args[i] = a.getAsString();
                    } else {
                        args[i] = fromJson(a);
                    }
                }
            }
            c = Component.translatable(o.get("translate").getAsString(), args);
        } else if (o.has("keybind")) {
            c = Component.keybind(o.get("keybind").getAsString());
        } else {
            c = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        }
        Style s = Style.EMPTY;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            switch (e.getKey()) {
                case "color" -> s = s.withColor(TextColor.parse(v.getAsString()));
                case "bold" -> s = s.withBold(v.getAsBoolean());
                case "italic" -> s = s.withItalic(v.getAsBoolean());
                case "underlined" -> s = s.withUnderlined(v.getAsBoolean());
                case "strikethrough" -> s = s.withStrikethrough(v.getAsBoolean());
                case "obfuscated" -> s = s.withObfuscated(v.getAsBoolean());
                case "insertion" -> s = s.withInsertion(v.getAsString());
                case "clickEvent" -> {
                    JsonObject ce = v.getAsJsonObject();
                    s = s.withClickEvent(new ClickEvent(
                            ClickEvent.Action.valueOf(ce.get("action").getAsString().toUpperCase(java.util.Locale.ROOT)),
                            ce.get("value").getAsString()));
                }
                case "hoverEvent" -> {
                    JsonObject he = v.getAsJsonObject();
                    s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, fromJson(he.get("contents"))));
                }
                default -> {
                }
            }
        }
        c.setStyle(s);
        if (o.has("extra")) {
            for (JsonElement e : o.getAsJsonArray("extra")) {
                c.append(fromJson(e));
            }
        }
        return c;
    }
}
