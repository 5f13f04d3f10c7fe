package com.syvitia.paysdk.core.model;

import java.util.List;

/**
 * The purchases found unfinished at start and reported again.
 */
public class RepairData {
    private List<RepairDataItem> repairDataItems;

    public List<RepairDataItem> getRepairDataItems() {
        return repairDataItems;
    }

    public void setRepairDataItems(List<RepairDataItem> repairDataItems) {
        this.repairDataItems = repairDataItems;
    }
}
