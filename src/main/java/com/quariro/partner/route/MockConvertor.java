/*
 * Converts a lot by handing its wafermaps to LotUtils.eachWafermap with a callback that stores
 * fixed bytes in the wafermap data store and adds a format entry. Success and failure are both
 * logged.
 */
package com.quariro.partner.route;

import com.quariro.datastore.wafermap.WafermapDataStore;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.dto.WafermapVO;
import com.quariro.dto.utils.LotUtils;

import org.apache.log4j.Logger;

public class MockConvertor {
	
	private final static Logger log = Logger.getLogger(MockConvertor.class);
	
	private final String format;
	private final WafermapDataStore wmds;
	
	public MockConvertor(String format, WafermapDataStore wmds) {
		this.format = format;
		this.wmds = wmds;
	}
	
	public LotVO convert(LotVO lot) throws Exception {
		log.info("Starting convert for format " + format);
		try {
			LotVO converted = LotUtils.eachWafermap(lot, new LotUtils.WafermapFunction() {
				
				@Override
				public WafermapVO apply(LotVO lot, WaferVO wafer, WafermapVO wafermap) throws Exception {
					// The value that put returns, not the bytes, is what addFormat records under
					// the configured format.
					return wafermap.addFormat(format, wmds.put("converted wafermap".getBytes()));
				}
			});
			log.info("Converted to lot " + converted);
			return converted;
		} catch (Exception e) {
			// The exception is rethrown unchanged, so callers still see the failure.
			log.warn("Got exception ", e);
			throw e;
		}
	}

}
