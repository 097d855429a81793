// Stand-in for the host platform: settlement banks looked up by a key word of the bank name.
package kd.ebg.aqap.common.model.repository;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.aqap.common.model.entity.settleBankAccNo.SettleBankAccNoEntity;

public class SettBankKeyWordsRepository {

    private final Map<String, SettleBankAccNoEntity> entries = new LinkedHashMap<>();

    public void register(String keyWord, SettleBankAccNoEntity entity) {
        entries.put(keyWord, entity);
    }

    /**
     * The first registered entry whose key word the bank name contains; null when none.
     */
    public SettleBankAccNoEntity matchByKey(String bankName) {
        for (Map.Entry<String, SettleBankAccNoEntity> entry : entries.entrySet()) {
            if (bankName.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
