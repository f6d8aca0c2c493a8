/*
 * Supplies a Netty encoder and decoder pair that turns Message objects into length-prefixed frames
 * and back. The encoder converts a Message to a Pack through PackMessageConverter, writes the
 * total frame length into the header, and emits the header followed by the body. The decoder waits
 * for a whole frame, checks the magic number and size, rebuilds the Pack and converts it back to a
 * Message for later handlers. Both sides fetch the connection's NettyChannel using the adapter's
 * url and dispatchHandler, so conversion uses that channel's URL. Netty's ByteToMessageDecoder
 * cannot be shared, so one adapter's handlers belong in a single pipeline.
 */
package com.tencent.cloud.task.sdk.core.codec;

import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.exception.ProtocolException;
import com.tencent.cloud.task.sdk.common.protocol.Pack;
import com.tencent.cloud.task.sdk.common.protocol.PackHeader;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.core.remoting.NettyChannel;
import com.tencent.cloud.task.sdk.core.remoting.handler.ChannelEventHandler;
import com.tencent.cloud.task.sdk.serialize.PackMessageConverter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Netty编解码适配器
 */
public final class NettyCodecAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Created once per adapter, so getEncoder and getDecoder return these same instances on every
     * call.
     */
    private final ChannelHandler encoder = new InternalEncoder();

    private final ChannelHandler decoder = new InternalDecoder();

    private final ChannelEventHandler dispatchHandler;
    private final NodeURL url;

    /**
     * Both arguments are required because every encode and decode passes them to
     * NettyChannel.getOrAddChannel.
     */
    public NettyCodecAdapter(NodeURL url, ChannelEventHandler dispatchHandler) {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        if (dispatchHandler == null) {
            throw new IllegalArgumentException("dispatchHandler == null");
        }
        this.url = url;
        this.dispatchHandler = dispatchHandler;
    }


    public ChannelHandler getEncoder() {
        return encoder;
    }

    public ChannelHandler getDecoder() {
        return decoder;
    }


    /**
     * Netty calls encode only for outbound objects that are Message instances; objects of other
     * types pass through untouched.
     */
    private class InternalEncoder extends MessageToByteEncoder<Message> {
        @Override
        protected void encode(ChannelHandlerContext ctx, Message message, ByteBuf byteBuf) {

            // 获取或创建当前连接对应的NettyChannel
            NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);

            Pack pack = PackMessageConverter.toPack(channel.getURL(), message);
            byte[] packetBody = pack.getBody();

            // Pack: PackHeader(s-magicNo, i-packetSize, long-seqId, b-version, b-cmd) + body
            PackHeader header = pack.getHeader();
            // The size counts header plus body, so a 100-byte body gives 16 + 100 = 116. It must
            // be set before toBytes so the written header carries it, because the decoder compares
            // this value against the readable bytes.
            header.setPacketSize(PackHeader.HEADER_SIZE + packetBody.length);
            byte[] packetHeader = header.toBytes();

            // 拼接包头与包体
            ByteBuffer byteBuffer = ByteBuffer.allocate(header.getPacketSize());
            byteBuffer.put(packetHeader);
            byteBuffer.put(packetBody);

            // The assembled array is copied into Netty's output buffer, which Netty then writes to
            // the channel.
            byteBuf.writeBytes(byteBuffer.array());
        }
    }


    private class InternalDecoder extends ByteToMessageDecoder {

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf buffer, List<Object> out) {
            int readable = buffer.readableBytes();

            // Wait for a complete 16-byte header
            if (readable < PackHeader.HEADER_SIZE) {
                return;
            }

            // Read header fields
            buffer.markReaderIndex();

            short magicNo = buffer.readShort();
            int size = buffer.readInt();

            // Magic and size are checked as soon as the header has arrived; a bad magic closes the
            // connection and throws instead of skipping bytes.
            if (magicNo != Pack.MAGIC) {
                LOG.error("Unknown magic code: " + magicNo);
                ctx.channel().close();
                throw new ProtocolException("Unknown magic code: " + magicNo);
            }

            if (size >= 4194304) {
                LOG.error("The  Buffer:" + buffer + " size:" + size + " is too big, max payload:" + 4194304);
                ctx.channel().close();
                throw new ProtocolException("The  Buffer:" + buffer + " size:" + size + " is too big, max payload:" + 4194304);
            }

            // readable was taken before any reads, so this compares the whole frame, header
            // included: a size of 116 needs 116 buffered bytes. Resetting the index makes the next
            // decode call reread magic and size once more data has arrived.
            if (readable < size) {
                buffer.resetReaderIndex();
                return;
            }

            long seqId = buffer.readLong();
            byte protocolVersion = buffer.readByte();
            byte cmd = buffer.readByte();

            // Read body
            int messageBodySize = size - PackHeader.HEADER_SIZE;
            // The body length is the frame size minus the header, so the read ends exactly at the
            // frame boundary and any following frame stays in the buffer for the next decode call.
            byte[] content = new byte[messageBodySize];
            buffer.readBytes(content);
            Pack pack = new Pack();
            PackHeader packHeader = new PackHeader(magicNo, size, seqId, protocolVersion, cmd);
            pack.setHeader(packHeader);
            pack.setBody(content);

            if (LOG.isDebugEnabled()) {
                LOG.debug("response seqId: " + packHeader.getSeqId() + ", cmd: " + packHeader.getCmd());
            }

            // 获取或创建当前连接对应的NettyChannel
            NettyChannel channel = NettyChannel.getOrAddChannel(ctx.channel(), url, dispatchHandler);

            Message message = PackMessageConverter.toMessage(channel.getURL(), pack, packHeader.getCmd());

            if (LOG.isDebugEnabled()) {
                LOG.debug("decode: cmdType: {}, version: {}, localAddress: {}, remoteAddress:{}, nodeUrl: {}, channel: {}",
                        pack.getHeader().getCmd(),
                        pack.getHeader().getVersion(),
                        channel.getLocalAddress(),
                        channel.getRemoteAddress(),
                        channel.getURL(),
                        System.identityHashCode(channel));
            }
            // The sequence id comes from the frame header, not the body; the ack handlers use it
            // as the Response id they pass to DefaultFuture.received.
            message.setSeqId(packHeader.getSeqId());
            out.add(message);
        }
    }
}
