package com.quariro.partner.route.common;

import org.apache.camel.LoggingLevel;
import org.apache.camel.builder.SimpleBuilder;
import org.apache.camel.component.properties.PropertiesComponent;
import org.apache.camel.processor.interceptor.Tracer;

/**
 * configure is final, so init always sets up tracing and error handling before a subclass's
 * routes().
 */
public abstract class RouteBuilder extends org.apache.camel.builder.RouteBuilder {

	@Override
	public final void configure() throws Exception {
		
		init();
		routes();
	}

	public void init() throws Exception {

		// Get access to the properties component
		PropertiesComponent pc = getContext().getComponent("properties", PropertiesComponent.class);
		// Placeholders are re-resolved on each lookup instead of being cached.
		pc.setCache(false);

		// Default trace handler used in the routes
		AuditTraceEventHandler auditTraceEventHandler = new AuditTraceEventHandler();
	    Tracer tracer = new Tracer();
	    getContext().addInterceptStrategy(tracer);
	    tracer.setTraceHandler(auditTraceEventHandler);
	    getContext().setDefaultTracer(tracer);
	    getContext().setTracing(true);
		
		// Faults are handled like exceptions. Below, each failure is retried twice (three tries in
		// total), then marked handled, and the report goes to exceptions.to.
		getContext().setHandleFault(true);
		
		// Global exception handler for all routes. Is overruled by local exception handlers
		onException(Exception.class)
				 .maximumRedeliveries(2)
				 .asyncDelayedRedelivery()
				 .redeliveryDelay(Integer.parseInt(pc.parseUri("redeliveryDelay"))) // It is necessary to convert from String to int explicitly when using onException(Exception.class)
				 .retriesExhaustedLogLevel(LoggingLevel.WARN)
				 .retryAttemptedLogLevel(LoggingLevel.WARN)
				 .logExhausted(true)
				 .logStackTrace(true)
				 .logRetryAttempted(true)
				 .logRetryStackTrace(true)
				 .handled(true)		
				 .logHandled(true)
				 .process(new ExceptionProcessor())
				 .to("properties:{{exceptions.to}}");
	}
	
	public abstract void routes() throws Exception;
	
	protected SimpleBuilder hasPartner(String subcontractor) {
		// For example, hasPartner("X1") gives ${body.subcontractor} contains 'X1', a substring
		// match.
		return SimpleBuilder.simple(String.format("${body.subcontractor} contains '%s'", subcontractor));
	}
}
