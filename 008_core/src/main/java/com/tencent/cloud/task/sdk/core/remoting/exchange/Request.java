package com.tencent.cloud.task.sdk.core.remoting.exchange;

/**
 * request
 */
public class Request {
    /**
     * The id keys this request's pending future in DefaultFuture and cannot change after
     * construction.
     */
    private final Long myId;
    private Object data;

    public Request(Long myId) {
        this.myId = myId;
    }

    public Long getId(){
        return myId;
    }
    public Object getData(){
        return data;
    }
    public void setData(Object data){
        this.data = data;
    }
}
