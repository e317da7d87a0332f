package com.quariro.partner.route;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.dto.WafermapVO;

import java.util.Collections;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.component.mock.MockEndpoint;

/**
 * Utility class for partner route tests.
 */
public abstract class PartnerTestSupport {
	
	/**
	 * Assumes the mockEndpoint receives at least one converted wafermap and asserts it.
	 */
	public static void sendAndVerify(final String subcontractor, MockEndpoint mockEndpoint, ProducerTemplate template) throws InterruptedException {
		
		// wafermaps
		mockEndpoint.allMessages().body(byte[].class).isEqualTo("converted wafermap".getBytes());
		
		// expect at least one message
		mockEndpoint.setMinimumExpectedMessageCount(1);
		
		// send the lot
		template.sendBody(createLot(subcontractor));
		// Fixed 500 ms pause before the endpoint's expectations are checked.
		Thread.sleep(500);
		mockEndpoint.assertIsSatisfied();

	}

	/**
	 * Makes the mockEndpoint fail on every exchange and expects at least three exceptions and a report.
	 */
	public static void sendAndFail(final String subcontractor, MockEndpoint mockEndpoint, ProducerTemplate template,
			MockEndpoint exceptions) throws Exception {
		
		// make the endpoint fail
		mockEndpoint.whenAnyExchangeReceived(new Processor() {		
			@Override
			public void process(Exchange exchange) throws Exception {
				// Every delivery to the endpoint fails. The route's error handling is expected to
				// try at least three times, then send a report to the exceptions endpoint.
				throw new Exception("Simulated exception");
			}
		});

		// expected errors
		mockEndpoint.expectedMinimumMessageCount(3);
		exceptions.expectedMinimumMessageCount(1);
				
		// send the lot
		template.sendBody(createLot(subcontractor));
		MockEndpoint.assertIsSatisfied(mockEndpoint, exceptions);

	}

	protected final static LotVO createLot(final String subcontractor) {
		// The lot holds exactly one wafer with one wafermap, and the wafer carries a "filename"
		// config entry.
		WafermapVO w1 = new WafermapVO(null, "wafer1", "wafermap1", Collections.<String, Integer>emptyMap());
		WaferVO wafer1 = new WaferVO(null, 1, null, Collections.emptySet(), ImmutableSet.of(w1),
				ImmutableMap.of("filename", "blub123"));
		// Only the subcontractor differs between calls. The lot name and all other fields are
		// fixed.
		return new LotVO(null, "A12345", "201210600", 1, null, null, subcontractor, ImmutableSet.of(wafer1), Collections.<String, String>emptyMap());
	}
	
}
