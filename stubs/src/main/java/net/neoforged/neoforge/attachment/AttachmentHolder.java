// Stand-in for NeoForge's AttachmentHolder (the host can't be had here): attachments kept per holder with their defaults.
// Entity and Level extend it, as in NeoForge.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(this);
            attachments.put(type, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new NullPointerException("attachment value");
        return (T) attachments.put(type, data);
    }

    // What the host calls when a player is recreated (respawn, dimension change): serializable attachments
    // are copied through their NBT; on death only those built with copyOnDeath.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void copyAttachmentsFrom(AttachmentHolder from, HolderLookup.Provider provider, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType<?> type = e.getKey();
            if (!type.serializable || (isDeath && !type.copyOnDeath)) continue;
            Tag tag = ((INBTSerializable) e.getValue()).serializeNBT(provider);
            Object fresh = type.defaultValueSupplier.apply(this);
            ((INBTSerializable) fresh).deserializeNBT(provider, tag);
            attachments.put(type, fresh);
        }
    }
}
