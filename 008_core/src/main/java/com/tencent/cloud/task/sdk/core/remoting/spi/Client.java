/*
 * Declares how a client re-establishes its connection; failures surface as RemotingException.
 */
package com.tencent.cloud.task.sdk.core.remoting.spi;

import com.tencent.cloud.task.sdk.core.exception.RemotingException;

public interface Client {
    /**
     * 重连
     */
    void reconnect() throws RemotingException;
}
