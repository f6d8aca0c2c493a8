package com.tencent.cloud.task.sdk.core.handler;

import com.tencent.cloud.task.sdk.common.protocol.message.Message;

/**
 * 抽象CmdHandler
 */
public abstract class AbstractCmdHandler<T extends Message> implements CmdHandler<T> {
}
