/*
 * Carries a request id, which DefaultFuture uses as its map key to match responses, and a mutable
 * payload object.
 */
package com.tencent.cloud.task.sdk.core.remoting.exchange;

/**
 * request
 */
public class Request {
    private final Long id;
    private Object data;

    public Request(Long id) {
        this.id = id;
    }

    public Long getId(){
        return id;
    }
    public Object getData(){
        return data;
    }
    public void setData(Object data){
        this.data = data;
    }
}
