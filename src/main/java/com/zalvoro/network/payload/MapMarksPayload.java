/*
 * Carries three lists of map pins at once: places by dimension and category, waypoints with owner,
 * a mine flag, name, position and colour, and objectives by kind. The codec writes each list as a
 * count followed by its entries' fields, in the fixed order places, waypoints, objectives. The
 * decoder must read exactly the same sequence, or every later field shifts.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Map pins: places, waypoints and objectives. */
public record MapMarksPayload(List<Place> places, List<Waypoint> waypoints, List<Objective> objectives) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<MapMarksPayload> TYPE = new CustomPacketPayload.Type<>(ZalvoRo.id("map_marks"));

	public record Place(String dim, String category, String id, int x, int z) {
	}

	public record Waypoint(int id, String owner, boolean mine, String name, String dim, int x, int y, int z, int color) {
	}

	public record Objective(String kind, String dim, int x, int y, int z) {
	}

	/**
	 * Each list starts with its own count, so an empty list is one zero varint; for instance two
	 * places and no waypoints or objectives writes 2, the two place records, then 0 and 0.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MapMarksPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
		buf.writeVarInt(p.places.size());
		for (Place s : p.places) {
			buf.writeUtf(s.dim);
			buf.writeUtf(s.category);
			buf.writeUtf(s.id);
			buf.writeVarInt(s.x);
			buf.writeVarInt(s.z);
		}
		buf.writeVarInt(p.waypoints.size());
		for (Waypoint w : p.waypoints) {
			buf.writeVarInt(w.id);
			buf.writeUtf(w.owner);
			buf.writeBoolean(w.mine);
			buf.writeUtf(w.name);
			buf.writeUtf(w.dim);
			buf.writeVarInt(w.x);
			buf.writeVarInt(w.y);
			buf.writeVarInt(w.z);
			// color travels as a varint like the coordinates, so a colour int with its high bit
			// set is negative and takes five bytes.
			buf.writeVarInt(w.color);
		}
		buf.writeVarInt(p.objectives.size());
		for (Objective o : p.objectives) {
			buf.writeUtf(o.kind);
			buf.writeUtf(o.dim);
			buf.writeVarInt(o.x);
			buf.writeVarInt(o.y);
			buf.writeVarInt(o.z);
		}
	}, buf -> {
		// n is reused for each list's count, and each ArrayList is sized straight from the count
		// just read.
		int n = buf.readVarInt();
		List<Place> places = new ArrayList<>(n);
		for (int i = 0; i < n; i++) places.add(new Place(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt()));
		n = buf.readVarInt();
		List<Waypoint> wps = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			wps.add(new Waypoint(buf.readVarInt(), buf.readUtf(), buf.readBoolean(),
					buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
		n = buf.readVarInt();
		List<Objective> objs = new ArrayList<>(n);
		for (int i = 0; i < n; i++) objs.add(new Objective(buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
		return new MapMarksPayload(places, wps, objs);
	});

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
