/*
 * Holds one artifact offer as an immutable record and turns it into bytes for network packets and
 * back, as three strings followed by the artifact type.
 */
package com.example.roguelite.artifact;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Un artefact proposé au choix.
 */
public record ArtifactData(String id, String name, String description, ArtifactType type) {

    /** Fields are written and read back in declaration order. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArtifactData> STREAM_CODEC = StreamCodec.of(
            (buf, a) -> {
                // The reader below calls readUtf three times and then readEnum, so a field added,
                // removed or moved on one side must be changed on the other too, or every later
                // field is misread.
                buf.writeUtf(a.id());
                buf.writeUtf(a.name());
                buf.writeUtf(a.description());
                buf.writeEnum(a.type());
            },
            buf -> new ArtifactData(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readEnum(ArtifactType.class)));
}
