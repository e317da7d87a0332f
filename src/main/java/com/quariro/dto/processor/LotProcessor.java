package com.quariro.dto.processor;

import com.quariro.dto.LotVO;

/**
 * A step that turns a lot into a processed lot.
 */
public interface LotProcessor {

    LotVO process(LotVO lot) throws Exception;
}
