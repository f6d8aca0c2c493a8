/*
 * Builds the fixed-size front of a frame and writes it out as bytes. Every field but packetSize is
 * fixed when the header is made. packetSize can be set later, once the body length is known.
 * toBytes writes the fields in declaration order, which is the order Pack.toSelf reads them back.
 */
package com.tencent.cloud.task.sdk.common.protocol;

import java.nio.ByteBuffer;

/**
 * Frame header, 16 bytes big-endian: short magic, int packetSize (header + body), long seqId,
 * byte version (serialization id), byte cmd.
 */
public class PackHeader {

    /**
     * 2 + 4 + 8 + 1 + 1 bytes for short, int, long, byte and byte; if a field's type changes, this
     * sum must change with it.
     */
    public static final int HEADER_SIZE = 16;

    private final short magic;
    private int packetSize;
    private final long seqId;
    private final byte version;
    private final byte cmd;

    public PackHeader(short magic, int packetSize, long seqId, byte version, byte cmd) {
        this.magic = magic;
        this.packetSize = packetSize;
        this.seqId = seqId;
        this.version = version;
        this.cmd = cmd;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public long getSeqId() {
        return seqId;
    }

    public byte getVersion() {
        return version;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(HEADER_SIZE)
                .putShort(magic)
                .putInt(packetSize)
                .putLong(seqId)
                .put(version)
                .put(cmd)
                .array();
    }
}
