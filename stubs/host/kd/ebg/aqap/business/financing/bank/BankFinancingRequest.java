// Stand-in for the host platform: a financing status request (the orders to look up).
package kd.ebg.aqap.business.financing.bank;

import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;

public class BankFinancingRequest {

    private List<FinancingInfo> infos;

    public List<FinancingInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<FinancingInfo> infos) {
        this.infos = infos;
    }
}
