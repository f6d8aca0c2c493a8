/*
 * Turns protocol messages into frames with a JSON body, and frames back into messages. toPack
 * writes the message with Jackson and builds a header from the frame length, the message's seqId,
 * the serialization id and the command byte. toMessage picks the target class for the command from
 * a static table, reads the body into it and copies the header's seqId onto it. Both directions
 * first check the URL's serialization id, which must be absent or the JSON id, so any other format
 * is refused on either side.
 */
package com.tencent.cloud.task.sdk.serialize;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.cloud.task.sdk.common.NodeURL;
import com.tencent.cloud.task.sdk.common.consts.CmdType;
import com.tencent.cloud.task.sdk.common.exception.SerializeException;
import com.tencent.cloud.task.sdk.common.protocol.Pack;
import com.tencent.cloud.task.sdk.common.protocol.PackHeader;
import com.tencent.cloud.task.sdk.common.protocol.message.ActionCmdAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ActionCmdMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.HeartBeatAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.HeartBeatMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.Message;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.PushTaskMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryAckMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.RegistryMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.ReportMessage;
import com.tencent.cloud.task.sdk.common.protocol.message.RouteMessage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Converts messages to frames and back. The header's version byte is the serialization id of the
 * body; id 1 (the default) is JSON.
 */
public final class PackMessageConverter {

    /**
     * The only serialization id accepted; a URL without one is treated as using it.
     */
    private static final byte JSON = 1;

    /**
     * Unknown properties are ignored, so a body carrying fields the local message class lacks
     * still decodes.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Maps each command to its message class; toMessage refuses any command missing here, even one
     * that CmdType knows.
     */
    private static final Map<CmdType, Class<? extends Message>> MESSAGE_TYPES = new EnumMap<>(CmdType.class);

    static {
        MESSAGE_TYPES.put(CmdType.REGISTER, RegistryMessage.class);
        MESSAGE_TYPES.put(CmdType.REGISTER_ACK, RegistryAckMessage.class);
        MESSAGE_TYPES.put(CmdType.HEART_BEAT, HeartBeatMessage.class);
        MESSAGE_TYPES.put(CmdType.HEART_BEAT_ACK, HeartBeatAckMessage.class);
        MESSAGE_TYPES.put(CmdType.PSH_DATA, PushTaskMessage.class);
        MESSAGE_TYPES.put(CmdType.PSH_DATA_ACK, PushTaskAckMessage.class);
        MESSAGE_TYPES.put(CmdType.PSH_CMD, ActionCmdMessage.class);
        MESSAGE_TYPES.put(CmdType.PSH_CMD_ACK, ActionCmdAckMessage.class);
        MESSAGE_TYPES.put(CmdType.REPORT, ReportMessage.class);
        MESSAGE_TYPES.put(CmdType.ROUTE, RouteMessage.class);
    }

    private PackMessageConverter() {
    }

    /**
     * Serializes the message with the URL's serialization id; the header carries the message's
     * seqId and command.
     */
    public static Pack toPack(NodeURL url, Message message) {
        byte serializationId = serializationId(url);
        byte[] body;
        try {
            body = MAPPER.writeValueAsBytes(message);
        } catch (Exception e) {
            throw new SerializeException("serialize message failed: " + message, e);
        }
        Pack pack = new Pack();
        // The length counts header and body, so a 40-byte body gives HEADER_SIZE + 40; the command
        // code is narrowed to one byte.
        pack.setHeader(new PackHeader(Pack.MAGIC, PackHeader.HEADER_SIZE + body.length, message.getSeqId(),
                serializationId, (byte) message.getCmdType().getCmd()));
        pack.setBody(body);
        return pack;
    }

    /**
     * Reads the body as the message type of the command, with the URL's serialization id.
     */
    public static Message toMessage(NodeURL url, Pack pack, byte cmd) {
        // The result is dropped; the call is made only so that an unsupported serialization id
        // throws before any decoding.
        serializationId(url);
        CmdType cmdType = CmdType.getCmdType(cmd);
        // An unknown cmd byte gives a null CmdType and so a null class, which is reported by the
        // same exception as a known command with no table entry.
        Class<? extends Message> type = cmdType == null ? null : MESSAGE_TYPES.get(cmdType);
        if (type == null) {
            throw new SerializeException("unknown cmd: " + cmd, null);
        }
        try {
            Message message = MAPPER.readValue(pack.getBody(), type);
            // The header's seqId replaces any seqId the body carried.
            message.setSeqId(pack.getHeader().getSeqId());
            return message;
        } catch (Exception e) {
            throw new SerializeException("deserialize " + cmdType + " message failed", e);
        }
    }

    private static byte serializationId(NodeURL url) {
        Byte id = url.getSerializationId();
        // The null check comes first, so the Byte is unboxed for the comparison only when it is
        // present.
        if (id == null || id == JSON) {
            return JSON;
        }
        throw new SerializeException("unsupported serialization id: " + id, null);
    }
}
