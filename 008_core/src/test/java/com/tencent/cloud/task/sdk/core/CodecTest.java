/*
 * Checks the Netty codec from NettyCodecAdapter inside embedded channels. An encoded push message
 * must decode to the same fields even when its frame arrives in two pieces. A frame with a wrong
 * magic value, or one that announces an oversize length, must be refused with a ProtocolException
 * that also closes the channel.
 */
package com.tencent.cloud.task.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.exception.ProtocolException;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.TaskExecuteMeta;
import com.tencent.cloud.task.sdk.core.codec.NettyCodecAdapter;
import com.tencent.cloud.task.sdk.core.handler.ClientChannelHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;

public class CodecTest {

    private final NodeURL url = new NodeURL();

    /**
     * Builds a fresh decoder pipeline on each call, so a partial or refused frame left in one test
     * never reaches another.
     */
    private EmbeddedChannel decoderChannel() {
        return new EmbeddedChannel(new NettyCodecAdapter(url, new ClientChannelHandler(url)).getDecoder());
    }

    @Test
    public void encodedMessageIsDecodedEqualEvenWhenSplit() {
        TaskExecuteMeta meta = new TaskExecuteMeta();
        meta.setTaskId("t1");
        meta.setBatchId("b1");
        meta.setExecuteId("e1");
        meta.setExecuteLogId("l1");
        PushTaskMessage sent = new PushTaskMessage();
        sent.setId("push-1");
        sent.setTaskMeta(meta);
        sent.setTaskContent("com.example.Task");
        sent.setTaskType("java");
        sent.setTimeOut(1500L);
        sent.setRetryTime(1);
        sent.setMaxRetryTime(3);

        EmbeddedChannel encoder = new EmbeddedChannel(new NettyCodecAdapter(url, new ClientChannelHandler(url)).getEncoder());
        encoder.writeOutbound(sent);
        ByteBuf frame = encoder.readOutbound();
        // The frame starts with the two-byte magic value; the int at offset 2 is a length that
        // covers the whole frame, header included.
        assertEquals((short) 0xADBC, frame.getShort(0));
        assertEquals(frame.readableBytes(), frame.getInt(2));

        EmbeddedChannel decoder = decoderChannel();
        // The first 20 bytes arrive alone, so the decoder holds an incomplete frame and must emit
        // nothing. The retained slice keeps the shared buffer alive after the decoder releases the
        // slice, and reading it moves the index past those bytes, so the second write carries only
        // the rest.
        decoder.writeInbound(frame.readRetainedSlice(20));
        assertNull(decoder.readInbound());
        decoder.writeInbound(frame);
        PushTaskMessage got = decoder.readInbound();

        assertEquals(sent.getSeqId(), got.getSeqId());
        assertEquals("push-1", got.getId());
        assertEquals("com.example.Task", got.getTaskContent());
        assertEquals("java", got.getTaskType());
        assertEquals(1500L, got.getTimeOut());
        assertEquals(1, got.getRetryTime());
        assertEquals(3, got.getMaxRetryTime());
        // TaskExecuteMeta is compared through its toString rather than through equals.
        assertEquals(meta.toString(), got.getTaskMeta().toString());
    }

    @Test
    public void badMagicAndOversizeFramesAreRefusedAndCloseTheChannel() {
        // A 16-byte frame: a short magic, an int length of 16 that covers exactly these bytes, a
        // long, then two single bytes; only the magic is wrong.
        ByteBuf badMagic = Unpooled.buffer(16).writeShort(0x1234).writeInt(16).writeLong(1L).writeByte(1).writeByte(9);
        assertRefused(badMagic, "Unknown magic code");

        // refused from its header alone, before the body it announces has arrived
        ByteBuf oversize = Unpooled.buffer(16).writeShort(0xADBC).writeInt(4194304).writeLong(1L).writeByte(1).writeByte(9);
        assertRefused(oversize, "too big");
    }

    private void assertRefused(ByteBuf frame, String reason) {
        EmbeddedChannel decoder = decoderChannel();
        try {
            decoder.writeInbound(frame);
            fail("frame accepted");
        } catch (Exception e) {
            // The exception raised through writeInbound carries the decoder's ProtocolException as
            // its cause, and the cause's message names the reason.
            assertTrue(e.getCause() instanceof ProtocolException);
            assertTrue(e.getCause().getMessage().contains(reason));
        }
        // A refused frame yields no message and leaves the channel closed.
        assertNull(decoder.readInbound());
        assertFalse(decoder.isOpen());
    }
}
