package com.quariro.partner.unixtodos.impl;

import com.google.common.collect.ImmutableMap;
import com.quariro.datastore.wafermap.WafermapDataStore;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.dto.WafermapVO;
import com.quariro.dto.processor.LotProcessor;
import com.quariro.dto.utils.LotUtils;

import java.util.Map;

import org.apache.log4j.Logger;
import org.perf4j.aop.Profiled;

/**
 * Rewrites each wafermap's external formats with Unix line endings turned into DOS ones.
 */
public class UnixToDos implements LotProcessor {
   private static final Logger log = Logger.getLogger(UnixToDos.class);

   private final WafermapDataStore wmds;

   public UnixToDos(WafermapDataStore wmds) {
      this.wmds = wmds;
   }

   @Profiled
   public LotVO process(final LotVO lot) throws Exception {
      log.info("Processing lot from unix to dos.");
      return LotUtils.eachWafermap(lot, new LotUtils.WafermapFunction(){
         // Keys come from an existing map and are unique, so build() cannot fail on duplicates;
         // each format then points at a newly stored copy.
         public WafermapVO apply(LotVO lot, WaferVO wafer, WafermapVO wafermap) throws Exception {
            if (log.isDebugEnabled()) {
               log.debug(String.format("Processing wafermap %s for lot %s and wafer %s", wafermap.getName(), lot.getName(), wafer.getWafernumber()));
            }
            // Create a builder for the to be built hashmap.
            ImmutableMap.Builder<String, String> processed = new ImmutableMap.Builder<String, String>();
            // Loop along all external formats to process.
            for(Map.Entry<String, String> e : wafermap.getExternalFormats().entrySet()) {
               // Bytes are decoded and re-encoded with the platform default charset; ImmutableMap
               // rejects nulls, so a null key from the store throws NullPointerException.
               if (log.isDebugEnabled()) {
                  log.debug("Processing wafermap for " + e.getKey());
               }
               // Get the wafermap out of the key.
               byte[] wm = wmds.get(e.getValue());
               // Convert the bytes to a string, process it and get the resulted bytes.
               String dos = unixToDos(new String(wm));
               // Store it in the datastore, which returns the new key.
               String key = wmds.put(dos.getBytes());
               // Set the key under the external format name.
               processed.put(e.getKey(), key);
            }
            // Set the new hashmap as the external formats and return the wafermap.
            return wafermap.setExternalFormats(processed.build());
         }

      });
   }

   public static final String unixToDos(final String text) {
      if (log.isDebugEnabled()) {
         log.debug("Swapping newlines with newlines and carrage returns.");
      }
      // Every "\n" gains a "\r" even when one already precedes it, so "a\r\nb" becomes "a\r\r\nb"
      // and running this twice adds another "\r".
      return text.replace("\n", "\r\n");
   }
}
