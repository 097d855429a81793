// Stand-in for the host platform: one setting of a bank connector; its current value comes from the settings store.
package kd.ebg.aqap.common.framework.properties;

import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;

public class PropertyConfigItem {

    private String key;

    private MultiLangEnumBridge mlName;

    private List<MultiLangEnumBridge> mlDesc;

    private List<MultiLangEnumBridge> mlSourceNames;

    private List<String> sourceNames;

    private List<String> sourceValues;

    private List<String> defaultValues;

    private boolean accNo;

    private boolean mustInput;

    private boolean readonly;

    private boolean hide;

    private String type;

    private String inputType;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The stored global value, else the first default value (or null).
     */
    public String getCurrentValue() {
        return valueOrDefault(ObjectPropertyService.getGlobalValue(key));
    }

    /**
     * The value stored for the account, else the first default value (or null).
     */
    public String getCurrentValueWithObjectID(String accNo) {
        return valueOrDefault(ObjectPropertyService.getAccountValue(accNo, key));
    }

    public boolean getCurrentValueAsBoolean() {
        return Boolean.parseBoolean(getCurrentValue());
    }

    private String valueOrDefault(String value) {
        if (value != null) {
            return value;
        }
        return defaultValues == null || defaultValues.isEmpty() ? null : defaultValues.get(0);
    }

    public String getKey() {
        return key;
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public void setMlDesc(List<MultiLangEnumBridge> mlDesc) {
        this.mlDesc = mlDesc;
    }

    public void setMlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public boolean isAccNo() {
        return accNo;
    }

    public String getType() {
        return type;
    }

    public static class Builder {

        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc;
            return this;
        }

        public Builder mlDesc(MultiLangEnumBridge mlDesc) {
            item.mlDesc = List.of(mlDesc);
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder isAccNo(boolean accNo) {
            item.accNo = accNo;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder readonly(boolean readonly) {
            item.readonly = readonly;
            return this;
        }

        public Builder isHide(boolean hide) {
            item.hide = hide;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder inputType(String inputType) {
            item.inputType = inputType;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
