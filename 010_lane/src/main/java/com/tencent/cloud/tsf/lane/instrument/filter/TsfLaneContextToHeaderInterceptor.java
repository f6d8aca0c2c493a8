/*
 * Runs before TSF context is written into outgoing headers. It decides the current request's lane
 * id through LaneService and stores it as a system tag. When the call crosses to another
 * namespace, nothing is recorded.
 */
package com.tencent.cloud.tsf.lane.instrument.filter;

import com.tencent.cloud.tsf.lane.service.LaneService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.tsf.core.filter.ContextToHeaderInterceptor;
import org.springframework.tsf.core.util.TsfUnitCoreUtil;

/**
 * mainly for lane record to tsf-context system tag
 */
public class TsfLaneContextToHeaderInterceptor implements ContextToHeaderInterceptor {
    private static final Logger LOG = LoggerFactory.getLogger(TsfLaneContextToHeaderInterceptor.class);

    @Override
    public void beforeContextToHeader() {
        if (TsfUnitCoreUtil.isTransToOtherNamespace()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Tsf Lane request isTransToOtherNamespace, no need to perform this interceptor");
            }
            return;
        }

        //check and record lane
        LaneService.getInstance().checkAndRecordLane();
    }

    /**
     * Nothing is needed once the headers have been written.
     */
    @Override
    public void afterContextToHeader() {

    }
}
