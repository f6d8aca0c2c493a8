package com.tencent.cloud.task.sdk.common.consts;

/**
 * Commands carried in the cmd byte of each frame header.
 */
public enum CmdType {
    /** worker -> server: register */
    REGISTER(1),
    /** server -> worker: register answer */
    REGISTER_ACK(2),
    /** worker -> server: keep alive */
    HEART_BEAT(3),
    /** server -> worker: keep alive answer */
    HEART_BEAT_ACK(4),
    /** server -> worker: push a task */
    PSH_DATA(5),
    /** worker -> server: task received */
    PSH_DATA_ACK(6),
    /** server -> worker: action on a task (0 = terminate) */
    PSH_CMD(7),
    /** worker -> server: action received */
    PSH_CMD_ACK(8),
    /** worker -> server: task state and log */
    REPORT(9),
    /** a message for other clients, carried as a nested frame */
    ROUTE(10);

    private final int cmd;

    CmdType(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * Returns null for an unknown code.
     */
    public static CmdType getCmdType(int cmd) {
        for (CmdType cmdType : values()) {
            if (cmdType.cmd == cmd) {
                return cmdType;
            }
        }
        return null;
    }
}
