/*
 * Implements the partner interface with fixed behavior. Most calls only log and hand back their
 * input, lookups and lot creation return null, and the completeness check returns false.
 */
package com.quariro.partner.route;

import com.google.common.collect.ImmutableMap;
import com.quariro.dto.LotVO;
import com.quariro.partner.interfaces.PartnerInterface;

import java.io.IOException;
import java.io.InputStream;

import org.apache.camel.Header;
import org.apache.log4j.Logger;

public class MockPartner implements PartnerInterface {

	private final static Logger log = Logger.getLogger(MockPartner.class);

	/**
	 * When called as a Camel bean, lot comes from the exchange header named lot, and the returned
	 * bytes become the body again.
	 */
	@Override
	public byte[] markAsSent(@Header("lot") LotVO lot, byte[] wafermap) throws Exception {
		log.info("Marking lot as sent.");
		return wafermap;
	}

	@Override
	public LotVO markAsToBeProcessed(LotVO lot) throws Exception {
		log.info("Marking lot as processed.");
		return lot;
	}

	@Override
	public LotVO createLot(String lotname, String item, String partner, int wafernumber, int wafersInLot, byte[] wafermap) {
		log.info("Creating lot.");
		return null;
	}

	@Override
	public void confirm(InputStream contents) throws IOException {
		log.info("Confirming wafermap.");
	}

	@Override
	public LotVO attachRefdies(LotVO lot) {
		log.info("Attaching reference dies to lot.");
		// The lot's config is set to one reference die at x -23, y -12.
		return lot.setConfig(ImmutableMap.of(
				"refdie.1.x", "-23",
				"refdie.1.y", "-12"
		));
	}

	@Override
	public void confirmWafermapsWithName(String wafername) {
		log.info("Confirming wafermaps by name.");
	}

	@Override
	public boolean isCompleteLotConfirmed(String lotname) {
		// Always false, so no lot is ever reported as fully confirmed.
		return false;
	}

	@Override
	public LotVO findWaferinfoForPartnerFilename(String filename) {
		return null;
	}

}
