package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of every message on the wire. The seqId travels in the frame header; a new message gets
 * the next one of this process, so a reply can be matched to it before it is sent.
 */
public abstract class Message {

    private static final AtomicLong SEQ = new AtomicLong(0);

    private long seqId = SEQ.incrementAndGet();

    private String id;

    /**
     * The command this message is sent as.
     */
    public abstract CmdType getCmdType();

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(seqId=" + seqId + ", id=" + id + ")";
    }
}
