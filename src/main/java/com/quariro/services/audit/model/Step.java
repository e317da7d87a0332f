/*
 * Holds one traced step of a process on a lot for the audit log. It records when the step
 * happened, the target and node type, the lot and wafer involved, headers and properties as
 * strings, and the process id. It is Serializable, so it can travel as a message body on the audit
 * queue. Only the process id has a getter.
 */
package com.quariro.services.audit.model;

import com.google.common.base.MoreObjects;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * One traced step of a process on a lot, as sent to the audit log.
 */
public class Step implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DateTime dateTime;
    private final String to;
    private final String nodeType;
    private final LotVO lot;
    private final WaferVO wafer;
    private final Map<String, String> headers;
    private final Map<String, String> properties;
    private final String processId;

    public Step(DateTime dateTime, String to, String nodeType, LotVO lot, WaferVO wafer, Map<String, String> headers,
            Map<String, String> properties, String processId) {
        this.dateTime = dateTime;
        this.to = to;
        this.nodeType = nodeType;
        this.lot = lot;
        this.wafer = wafer;
        this.headers = headers;
        this.properties = properties;
        this.processId = processId;
    }

    public String getProcessId() {
        return processId;
    }

    @Override
    public String toString() {
        // toString includes the whole lot and wafer, with their wafermaps and config.
        return MoreObjects.toStringHelper(this).add("dateTime", dateTime).add("to", to).add("nodeType", nodeType)
                .add("lot", lot).add("wafer", wafer).add("headers", headers).add("properties", properties)
                .add("processId", processId).toString();
    }
}
