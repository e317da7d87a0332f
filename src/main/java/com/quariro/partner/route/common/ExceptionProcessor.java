/*
 * Turns the exception caught on a Camel exchange into a readable report. It copies the exception's
 * type, origin endpoint and root-cause summary into three headers, then replaces the body with
 * text holding the summary, date, exchange ID, the prior body where its type allows, and the full
 * stack trace.
 */
package com.quariro.partner.route.common;

import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.dto.WafermapVO;
import com.quariro.th01.ThWafermap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ExceptionProcessor implements Processor {
	
	private final static Logger log = Logger.getLogger(ExceptionProcessor.class);	


	@Override
	public void process(Exchange exchange) throws Exception {
		log.info("Gather information about the exception");
		
		Message in = exchange.getIn();
		Object body = in.getBody();
		
		Throwable exception = exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Throwable.class);
		// Fails with an IllegalArgumentException when the exchange carries no caught exception.
		Assert.notNull(exception,"No information about the exception could be found in the exchange");	
		// Can be null when no endpoint was recorded, and then "null" appears in the report.
		String exceptionOrigin = exchange.getProperty(Exchange.TO_ENDPOINT, String.class);
		String exceptionType = exception.getClass().toString();
		String exceptionSummary = ExceptionUtils.getRootCauseMessage(exception);
		
		// Store exception type, origin and summary in the headers
		Map<String, Object> headers = exchange.getIn().getHeaders();
		headers.put("ExceptionType", exceptionType);
		headers.put("ExceptionOrigin",exceptionOrigin);
		headers.put("ExceptionSummary",exceptionSummary);
	
		// Add information to the body
		StringBuilder bodyMessage = new StringBuilder();
		bodyMessage.append(String.format("Summary: \n%s\n\n",exceptionSummary));
		
		Date today = new Date();
		// The pattern holds no zone, so the default time zone's ID is appended separately.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String date = String.format("%s %s", dateFormat.format(today), dateFormat.getTimeZone().getID());
		bodyMessage.append(String.format("Date: \n%s\n\n",date));
		
		bodyMessage.append(String.format("Exchange ID: \n%s", exchange.getExchangeId()));
		
		// Only these body types are printed as text; any other body is left out of the report.
		if(body instanceof LotVO || body instanceof WaferVO  || body instanceof WafermapVO || body instanceof String) {
			bodyMessage.append("\n\nBody: \n" + body.toString());	
		} else if(body instanceof ThWafermap ) {
			ThWafermap th = (ThWafermap)body;
			// Map content is reduced to the SHA-1 hex of its bytes.
			bodyMessage.append("\n\nBody: \nTHWaferMap with sha " + DigestUtils.shaHex(th.toBytes()));	
		}

		// Add context information about the exception. Information appended later contains more information about the root cause. 
		String stacktrace = ExceptionUtils.getStackTrace(exception);
		bodyMessage.append("\n\nEndpoint: \n" + exceptionOrigin + "\n\nException Type: \n" + exceptionType + "\n\nStacktrace: \n" + stacktrace);
		
		exchange.getIn().setBody(bodyMessage.toString());	
	}
}
