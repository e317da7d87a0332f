package com.quariro.dao;

import com.google.common.base.MoreObjects;
import com.quariro.dto.LotVO;

import java.io.Serializable;
import java.util.Date;

/**
 * A wafermap sent to a subcontractor: the lot with the sent wafer, when it was sent, when the subcontractor
 * confirmed it and the SHA-1 of the wafermap bytes.
 */
public class WafermapTransfer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final LotVO lot;
    private final Date shipmentDate;
    private Date confirmationDate;
    private final String sha;

    public WafermapTransfer(Long id, LotVO lot, Date shipmentDate, Date confirmationDate, String sha) {
        this.id = id;
        this.lot = lot;
        this.shipmentDate = shipmentDate;
        this.confirmationDate = confirmationDate;
        this.sha = sha;
    }

    public Long getId() {
        return id;
    }

    public LotVO getLot() {
        return lot;
    }

    public Date getShipmentDate() {
        return shipmentDate;
    }

    public Date getConfirmationDate() {
        return confirmationDate;
    }

    public void setConfirmationDate(Date confirmationDate) {
        this.confirmationDate = confirmationDate;
    }

    public String getSha() {
        return sha;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).add("lot", lot).add("shipmentDate", shipmentDate)
                .add("confirmationDate", confirmationDate).add("sha", sha).toString();
    }
}
