/*
 * Wraps a RouteData, which holds the target client ids and the frame bytes to pass on, as the
 * route type.
 */
package com.tencent.cloud.task.sdk.common.protocol.message;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

/**
 * A message passed on to other clients.
 */
public class RouteMessage extends Message {

    private RouteData routeData;

    @Override
    public CmdType getCmdType() {
        return CmdType.ROUTE;
    }

    public RouteData getRouteData() {
        return routeData;
    }

    public void setRouteData(RouteData routeData) {
        this.routeData = routeData;
    }
}
