// Stand-in for the host platform: base of a connector's settings (shared option lists, account type).
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;

public abstract class BankPropertyConfig {

    protected static final List<MultiLangEnumBridge> mlTrueFalseCN = List.of(
            new MultiLangEnumBridge("是", "BankPropertyConfig_0", "ebg-aqap-common"),
            new MultiLangEnumBridge("否", "BankPropertyConfig_1", "ebg-aqap-common"));

    protected static final List<MultiLangEnumBridge> mlFalseTrueCN = List.of(
            new MultiLangEnumBridge("否", "BankPropertyConfig_1", "ebg-aqap-common"),
            new MultiLangEnumBridge("是", "BankPropertyConfig_0", "ebg-aqap-common"));

    protected static final List<MultiLangEnumBridge> mlOffOnCN = List.of(
            new MultiLangEnumBridge("关闭", "BankPropertyConfig_2", "ebg-aqap-common"),
            new MultiLangEnumBridge("开启", "BankPropertyConfig_3", "ebg-aqap-common"));

    protected static final MultiLangEnumBridge CLOUD_TYPE_KEY_S = new MultiLangEnumBridge("SaaS云直联", "BankPropertyConfig_5", "ebg-aqap-common");

    protected static final MultiLangEnumBridge CLOUD_TYPE_KEY_N = new MultiLangEnumBridge("标准云直联", "BankPropertyConfig_6", "ebg-aqap-common");

    protected static final MultiLangEnumBridge CLOUD_TYPE_KEY_Y = new MultiLangEnumBridge("前置机直联", "BankPropertyConfig_7", "ebg-aqap-common");

    protected static final List<String> trueFalseEN = List.of("true", "false");

    protected static final List<String> falseTrueEN = List.of("false", "true");

    protected static final List<String> offOnEN = List.of("off", "on");

    protected static final List<String> defaultTrue = List.of("true");

    protected static final List<String> defaultFalse = List.of("false");

    protected static final List<String> defaultOff = List.of("off");

    private static final String ACC_NO_TYPE = "accNoType";

    /**
     * Display name of the connector's settings.
     */
    public abstract String getConfigName();

    /**
     * The account's stored "accNoType" (normal | aggregators | fixed), "normal" when none is stored.
     */
    public static String getAccNoType(String accNo) {
        String accNoType = ObjectPropertyService.getAccountValue(accNo, ACC_NO_TYPE);
        return accNoType == null ? "normal" : accNoType;
    }

    /**
     * A new mutable list holding the common per-account item "accNoType"; the flags are not used here.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        List<PropertyConfigItem> list = new ArrayList<>();
        list.add(PropertyConfigItem.builder()
                .key(ACC_NO_TYPE)
                .mlName(new MultiLangEnumBridge("账户类别", "BankPropertyConfig_4", "ebg-aqap-common"))
                .sourceValues(List.of("normal"))
                .defaultValues(List.of("normal"))
                .isAccNo(true)
                .build());
        return list;
    }

    /**
     * Sets the choices of the "accNoType" item in list.
     */
    public void specialAccNoTypeMl(List<PropertyConfigItem> list, List<MultiLangEnumBridge> names, List<String> values) {
        PropertyConfigItem item = findAccNoTypeItem(list);
        item.setMlSourceNames(names);
        item.setSourceValues(values);
    }

    /**
     * Sets the help text of the "accNoType" item in list.
     */
    public void setAccTypeDesc(List<PropertyConfigItem> list, List<MultiLangEnumBridge> desc) {
        findAccNoTypeItem(list).setMlDesc(desc);
    }

    private PropertyConfigItem findAccNoTypeItem(List<PropertyConfigItem> list) {
        for (PropertyConfigItem item : list) {
            if (ACC_NO_TYPE.equals(item.getKey())) {
                return item;
            }
        }
        throw new IllegalStateException("no " + ACC_NO_TYPE + " item");
    }
}
