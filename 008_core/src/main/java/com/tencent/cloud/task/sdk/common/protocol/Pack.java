package com.tencent.cloud.task.sdk.common.protocol;

import java.nio.ByteBuffer;

/**
 * One frame: header plus serialized message body.
 */
public class Pack {

    /**
     * Magic number that starts every frame (0xADBC).
     */
    public static final short MAGIC = (short) 0xADBC;

    private PackHeader header;

    private byte[] body;

    public PackHeader getHeader() {
        return header;
    }

    public void setHeader(PackHeader header) {
        this.header = header;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Reads header and body from the bytes of a whole frame, as written by toBytes.
     */
    public void toSelf(byte[] frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        short magic = buffer.getShort();
        int size = buffer.getInt();
        long seqId = buffer.getLong();
        byte version = buffer.get();
        byte cmd = buffer.get();
        this.header = new PackHeader(magic, size, seqId, version, cmd);
        this.body = new byte[frame.length - PackHeader.HEADER_SIZE];
        buffer.get(this.body);
    }

    public byte[] toBytes() {
        header.setPacketSize(PackHeader.HEADER_SIZE + body.length);
        return ByteBuffer.allocate(header.getPacketSize()).put(header.toBytes()).put(body).array();
    }
}
