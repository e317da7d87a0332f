package com.quariro.partner.route.common;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.partner.route.common.utils.TimeUUID;
import com.quariro.services.audit.model.Step;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.RouteNode;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.camel.processor.interceptor.TraceEventHandler;
import org.apache.camel.processor.interceptor.TraceInterceptor;
import org.apache.camel.spi.TracedRouteNodes;
import org.apache.camel.util.ServiceHelper;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Camel trace handler that sends one audit Step per traced node, but only for exchanges carrying a
 * lot in the body or the "lot" header; all other exchanges are ignored.
 */
public class AuditTraceEventHandler implements TraceEventHandler {

	public static final String PROCESSID = "PROCESSID";
	public static final String LOT = "lot";
	public static final String WAFER = "wafer";
	public static final String DESTINATION_URI = "activemq:audit.trace";
	private final static Logger log = Logger.getLogger(AuditTraceEventHandler.class);
	/**
	 * Static, so every handler instance shares one producer. Each RouteBuilder creates its own
	 * handler.
	 */
	private static Producer auditLogProducer;
	

	/**
	 * When we trace an exchange, then we log the information which we believe is
	 * important in order to detect the flow of traffic through the partner
	 * routes, with a minimum of sufficient meta data per step. We log
	 * information by sending it to the audit trace endpoint.
	 */
    @Override
    public void traceExchange(ProcessorDefinition node, Processor target, TraceInterceptor traceInterceptor, Exchange exchange) throws Exception {
		
		boolean emptyBody = exchange == null || exchange.getIn() == null || exchange.getIn().getBody() == null;
		Object body = emptyBody ? null : exchange.getIn().getBody();
		Map<String, Object> inHeaders = exchange.getIn().getHeaders();
        boolean lotInBody = body instanceof LotVO;
		boolean lotInHeader = inHeaders.containsKey(LOT);
		boolean waferInHeader = inHeaders.containsKey(WAFER);
				
		LotVO lot = null;
		WaferVO wafer = null;
		
		// Create a new audit log message
		if (!lotInBody && !lotInHeader) {
		    if(log.isDebugEnabled()) {
		    	log.debug("Do not add to audit log since no lot was found in body or header, and no process ID was found in the headers");
		    }
			return;
		} else {
			// A LotVO body wins over the "lot" header. Header values are cast directly, so a
			// non-LotVO "lot" or non-WaferVO "wafer" header throws ClassCastException.
			lot = lotInBody ? ((LotVO) body) : (LotVO) inHeaders.get(LOT);
			wafer =  waferInHeader ? ((WaferVO) inHeaders.get(WAFER)) : null;	
	    }
		
		// Stop recursion when the trace handler is used in the route that sends the audit log message
		boolean isTraceEvent =  exchange.getProperty(Exchange.TRACE_EVENT, Boolean.FALSE, Boolean.class);

		if(isTraceEvent) {
		    if(log.isDebugEnabled()) {
		    	log.debug("Skip audit log for exchanges having property TRACE_EVENT set to true");
		    }
			return;
		}
		
		// Add a process step ID if it is not already there
		if(exchange.getIn().getHeader(PROCESSID) == null) {
		    if(log.isDebugEnabled()) {
		    	log.debug("Attach a new process id to the exchange ");
		    }
			// The ID is written back to the exchange, so every later traced step of the same
			// exchange reuses it and the steps can be grouped.
			exchange.getIn().setHeader(PROCESSID, createUniqueProcessStepID().toString());
		}
		
		String processId = exchange.getIn().getHeader(PROCESSID, String.class);
		
		// Send the audit log message to the audit trace endpoint
		try {
			Producer auditlogProducer = getAuditLogProducer(exchange);
			
			// The node label indicates the node which inserted the tracer 
			String to = "";
			// Without a unit of work, or with no traced node yet, the step is sent with an empty
			// label.
			if(exchange.getUnitOfWork() != null) {
				TracedRouteNodes traced = exchange.getUnitOfWork().getTracedRouteNodes();
				RouteNode traceTo = traced.getLastNode();
				if (traceTo != null) {
					to = traceTo.getLabel(exchange);	
				}
			}
			
			// The node type of the traced step
			String nodeType = "Processor";

			DateTime dateTime = new DateTime();
			// transformValues gives a live view, so the values are copied into new maps holding
			// the strings as they are now. Null values stay null.
			Map<String, String> headers = new HashMap<String, String>(Maps.transformValues(exchange.getIn().getHeaders(), transformToString));
			Map<String, String> properties = new HashMap<String, String>(Maps.transformValues(exchange.getProperties(), transformToString));
			Step step = new Step(dateTime, to, nodeType, lot, wafer, headers, properties, processId);
			
			Exchange auditLogExchange = auditlogProducer.createExchange();
			auditLogExchange.getIn().setBody(step);
			// This flag makes the TRACE_EVENT check above skip the audit exchange itself when it
			// passes a traced route. Without it, each audit message would trigger another.
			auditLogExchange.setProperty(Exchange.TRACE_EVENT, Boolean.TRUE);

			if(log.isDebugEnabled()) {
				log.debug(String.format("Sending the current step %s to the auditlog", step));
			}

			auditlogProducer.process(auditLogExchange);
						
		} catch (Exception e) {
			log.error("Error processing trace event (original Exchange will continue): " + e.toString());
			throw e;
		}
	}

	/**
	 * No per-step state is kept. The null returned here is handed back to traceExchangeOut, which
	 * does nothing.
	 */
	@Override
	public Object traceExchangeIn(ProcessorDefinition node, Processor target, TraceInterceptor traceInterceptor,
			Exchange exchange) throws Exception {
		return null;	
	}

	@Override
	public void traceExchangeOut(ProcessorDefinition node, Processor target, TraceInterceptor traceInterceptor,
			Exchange exchange, Object traceState) throws Exception {
	}

	
	/**
	 * Lazy loading of the auditlog producer
	 */
	private static synchronized Producer getAuditLogProducer(Exchange exchange)
			throws Exception {
		// The first call creates and starts the producer from the first exchange's context. Later
		// calls return the same instance.
		if (auditLogProducer == null) {
			Endpoint endpoint = exchange.getContext().getEndpoint(DESTINATION_URI);
			auditLogProducer = endpoint.createProducer();			
			auditLogProducer.start(); // will continue to reuse while Camel is running
			ServiceHelper.startService(auditLogProducer);
		}
		return auditLogProducer;
	}

	public UUID createUniqueProcessStepID() {
		return TimeUUID.getTimeUUID();
	}
	
	/**
	 * Converts map values with toString and keeps nulls as null.
	 */
	private Function<Object, String> transformToString = new Function<Object, String>() {
		@Override
		public String apply(Object obj) {
			return obj != null ? obj.toString() : null;
		}
	};	
}
