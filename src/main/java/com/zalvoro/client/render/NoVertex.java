/*
 * A vertex sink in which each builder method returns the same instance and keeps nothing, so a
 * caller's chained vertex calls run through while no geometry is recorded.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** A vertex consumer that swallows everything drawn into it (the corpse's muted name-tag layers). */
public enum NoVertex implements VertexConsumer {
    /**
     * The enum's only constant; it holds no fields, so one instance serves every caller.
     */
    INSTANCE;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
