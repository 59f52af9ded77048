package com.zalvoro.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Custom data of a mod item: its level and grade, stored in the item-info
 * data component ({@code ModDataComponents.ITEM_INFO}).
 *
 * @param level the item level
 * @param grade index into {@link ItemGrade}
 */
public record ItemInfo(int level, int grade) {

    /**
     * Level is required; grade defaults to 0, which is LOW, when absent from saved data.
     */
    public static final Codec<ItemInfo> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("level").forGetter(ItemInfo::level),
            Codec.INT.optionalFieldOf("grade", 0).forGetter(ItemInfo::grade)
    ).apply(i, ItemInfo::new));

    /**
     * Both fields travel as var-ints in this order; the reader must use the same order.
     */
    public static final StreamCodec<ByteBuf, ItemInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ItemInfo::level,
            ByteBufCodecs.VAR_INT, ItemInfo::grade,
            ItemInfo::new
    );

    public ItemGrade gradeEnum() {
        return ItemGrade.byIndex(grade);
    }
}
