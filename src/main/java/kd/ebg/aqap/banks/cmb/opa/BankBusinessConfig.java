/*
 * Declares the settings one bank connector exposes, as static PropertyConfigItem builders, and
 * offers static getters that turn each item's current value into the string or boolean that
 * payment, payroll, balance, transaction-detail and bill code branch on. getAllPropertyConfigItems
 * gathers the items into one list on top of the superclass's extra items, then sets the
 * account-type choices and their help text. Settings flagged isAccNo are read per account by
 * passing an account number to getCurrentValueWithObjectID. The other settings are read with
 * getCurrentValue and have no account argument. Class initialisation must run the static block
 * that fills cloudType before the cloud_type item is built, because that item uses cloudType as
 * its default.
 */
package kd.ebg.aqap.banks.cmb.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Holds no instance state: every item is a static final field, so all instances and all callers
 * share the same item objects. The instance methods only report the identity, display name and
 * link-pay options of this setting set, and getAllPropertyConfigItems hands the items to the
 * superclass's machinery.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Key under which CMBOPA_NOTE_BANK_LOGING_ID is stored. It is kept as a constant so the key
     * string has one place to change; the item builder takes it as is.
     */
    private static final String NOTE_BANKS_LOGING_ID = "NOTE_BANKS_LOGIN_ID";

    /**
     * Package-private and not final, but it is written only by the static block below. Its value
     * becomes the default of the cloud_type item, so it must be set before that field initialiser
     * runs. Java runs static initialisers in source order, which is why the block sits above every
     * item.
     */
    static String cloudType;

    static {
        // Reads a JVM system property once, at class load. If the property is not set this is
        // null; a later change to the property has no effect on the default already computed.
        String server_type = System.getProperty("ebg.server.type");
        // The literal sits on the left so a null property value gives false instead of throwing.
        // The match is case-sensitive: "private" selects NORMAL, while "Private", "PRIVATE" or an
        // absent property all fall to the else branch.
        if ("private".equals(server_type)) {
            // NORMAL is the second entry in cloud_type's sourceValues, so a private server
            // defaults to the middle option in the selection list.
            cloudType = "NORMAL";
        } else {
            // Every other case, including an unset property, picks SAAS, which is the first entry
            // in cloud_type's sourceValues. Example: a JVM started with no ebg.server.type option
            // gets the default SAAS.
            cloudType = "SAAS";
        }
    }

    /**
     * Per-account yes/no switch, read by isQueryDepositBalance through the account number. The
     * names, values and default come from the inherited lists mlTrueFalseCN, trueFalseEN and
     * defaultFalse. Display names and stored values pair by list position, so the first label
     * stores the first value. mustInput(true) marks it as required, and the default is the false
     * option. Its help text names an extra NTQADINF call and the avlblv field, which the balance
     * query code must take care of itself.
     */
    public static final PropertyConfigItem CMB_OPA_IS_QUERY_DEPOSIT_BALANCE = PropertyConfigItem.builder()
            .key("CMB_OPA_IS_QUERY_DEPOSIT_BALANCE")
            .mlName(new MultiLangEnumBridge("是否需要查询上存余额", "BankBusinessConfig_302", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否需要查询上存余额", "BankBusinessConfig_302", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）是", "BankBusinessConfig_303", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）否，默认选项", "BankBusinessConfig_304", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("当开启查询上存余额，则该账户查询余额时，额外增加调用（NTQADINF）获取（avlblv）字段作为上存余额。", "BankBusinessConfig_305", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .mustInput(true).build();
    // 单笔支付
    private static final PropertyConfigItem cmb_cmp_N02030_busmod = PropertyConfigItem.builder()
            .key("cmb_cmp_N02030_busmod")
            .mlName(new MultiLangEnumBridge("单笔支付业务模式编号", "BankBusinessConfig_0", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("单笔支付业务模式编号，企业单笔支付时使用。", "BankBusinessConfig_1", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：BB1PAYOP单笔支付（busMod业务模式编号）。", "BankBusinessConfig_200", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();
    // 代发：NTAGCSAL
    private static final PropertyConfigItem cmb_cmp_NTAGCSAL_busmod = PropertyConfigItem.builder()
            .key("cmb_cmp_NTAGCSAL_busmod")
            .mlName(new MultiLangEnumBridge("代发工资业务模式编号", "BankBusinessConfig_2", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资业务模式编号，代发业务支付时使用。", "BankBusinessConfig_3", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTAGCSAL代发工资（busMod业务模式编号）。", "BankBusinessConfig_202", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();
    /**
     * Business-mode number for the BB6BTHHL payroll interface, stored per account and read by
     * getBB6BTHHLBusmod. Unlike the choice items it sets no source names, values or default, so
     * whatever text is entered for the account is what the getter returns.
     */
    private static final PropertyConfigItem cmb_cmp_BB6BTHHL_busmod = PropertyConfigItem.builder()
            .key("cmb_cmp_BB6BTHHL_busmod")
            .mlName(new MultiLangEnumBridge("代发经办业务模式编号", "BankBusinessConfig_132", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发经办业务模式编号，代发工资/报销/其他业务支付时使用。", "BankBusinessConfig_131", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：BB6BTHHL 代发经办（busMod）。", "BankBusinessConfig_203", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();
    // 代发其他：NTAGCAPY
    private static final PropertyConfigItem cmb_cmp_NTAGCAPY_busmod = PropertyConfigItem.builder()
            .key("cmb_cmp_NTAGCAPY_busmod")
            .mlName(new MultiLangEnumBridge("代发其他业务模式编号", "BankBusinessConfig_4", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发其他业务模式编号，代发报销/其他业务支付时使用。", "BankBusinessConfig_5", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTAGCAPY 代发其他（busMod业务模式编号）。", "BankBusinessConfig_204", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    // 联动支付：NTOPRLKP
    private static final PropertyConfigItem cmb_cmp_NTOPRLKP_busmod = PropertyConfigItem.builder()
            .key("cmb_cmp_NTOPRLKP_busmod")
            .mlName(new MultiLangEnumBridge("联动支付业务模式编号", "BankBusinessConfig_6", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("联动支付业务模式编号，联动支付业务支付时使用。", "BankBusinessConfig_205", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTOPRLKP联动支付（busMod业务模式编号）。", "BankBusinessConfig_206", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    // 购买理财：ntqdbopr
    private static final PropertyConfigItem ntqdbopr_busmod = PropertyConfigItem.builder()
            .key("ntqdbopr_busmod")
            .mlName(new MultiLangEnumBridge("购买理财业务模式编号", "BankBusinessConfig_7", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("购买理财业务模式编号，购买理财业务时使用。", "BankBusinessConfig_207", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTQDBOPR理财产品购买（busMod）。", "BankBusinessConfig_208", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    // 赎回理财：ntqdsopr
    private static final PropertyConfigItem ntqdsopr_busmod = PropertyConfigItem.builder()
            .key("ntqdsopr_busmod")
            .mlName(new MultiLangEnumBridge("赎回理财业务模式编号", "BankBusinessConfig_8", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("赎回理财业务模式编号，赎回理财业务时使用。", "BankBusinessConfig_209", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTQDSOPR理财产品赎回（busMod业务模式编号）。", "BankBusinessConfig_210", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    // 定活互转：sdkNtctfopr
    private static final PropertyConfigItem cmb_opa_CurAndFixed_busmod = PropertyConfigItem.builder()
            .key("cmb_opa_CurAndFixed_busmod")
            .mlName(new MultiLangEnumBridge("定活互转业务模式编号", "BankBusinessConfig_9", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("定活互转业务模式编号，定活互转业务时使用。", "BankBusinessConfig_211", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：SDKNTCTFOPR活期转定期（busMod业务模式编号）。", "BankBusinessConfig_212", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    // 通知存款：ntsmantf
    private static final PropertyConfigItem cmb_opa_CurAndNotii_busmod = PropertyConfigItem.builder()
            .key("cmb_opa_CurAndNotii_busmod")
            .mlName(new MultiLangEnumBridge("通知存款业务模式编号", "BankBusinessConfig_11", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("通知存款业务模式编号，通知存款业务时使用。", "BankBusinessConfig_213", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTSMANTF通知存款（busMod业务模式编号）。", "BankBusinessConfig_214", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    // 余额对账：ntnstopr
    private static final PropertyConfigItem balance_reconciliation_busmod = PropertyConfigItem.builder()
            .key("balance_reconciliation_busmod")
            .mlName(new MultiLangEnumBridge("余额对账业务模式编号", "BankBusinessConfig_225", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("余额对账业务模式编号，余额对账业务时使用。", "BankBusinessConfig_215", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTNSTOPR反馈余额对账（busMod业务模式编号）。", "BankBusinessConfig_216", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    // 代发其他交易代码编号
    public static final PropertyConfigItem CMB_CMP_PAY_USE = PropertyConfigItem.builder()
            .key("CMB_CMP_PAY_USE")
            .mlName(new MultiLangEnumBridge("代发其他交易代码编号", "BankBusinessConfig_13", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发其他交易代码编号代发报销/其他业务支付时使用。", "BankBusinessConfig_217", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTAGCAPY 代发其他（trstyp交易类型）。", "BankBusinessConfig_218", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：根据代发报销/其他时期望在网银展示的用途进行选择。", "BankBusinessConfig_219", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("BYSA代发工资", "BankBusinessConfig_15", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBK代发其他", "BankBusinessConfig_16", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYFN代发奖金", "BankBusinessConfig_17", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYTF代发报销款", "BankBusinessConfig_18", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYWF代发福利费", "BankBusinessConfig_19", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXF代发差旅费", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXI代发递延奖金", "SupplyPayUse_0", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXJ代发社保金", "SupplyPayUse_1", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXK代发委托支付", "SupplyPayUse_2", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXL代发保密费", "SupplyPayUse_3", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXM代发保健费", "SupplyPayUse_4", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXN综合代发款", "SupplyPayUse_5", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXO医保代发", "SupplyPayUse_6", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXP代发医疗费", "SupplyPayUse_7", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXQ额度预留代发", "SupplyPayUse_8", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXS中央预算单位公务卡报", "SupplyPayUse_9", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXT代发佣金", "SupplyPayUse_10", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBA厦门付款通", "SupplyPayUse_11", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYBK代扣其他", "SupplyPayUse_12", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYCF代扣贷款本金", "SupplyPayUse_13", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYCL代扣清洁费", "SupplyPayUse_14", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYCR代扣出租车规费", "SupplyPayUse_15", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYEL代扣电费", "SupplyPayUse_16", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYFS代扣财产保险费", "SupplyPayUse_17", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYGS代扣煤气费", "SupplyPayUse_18", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYIS代扣保险费", "SupplyPayUse_19", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYLN代扣委托贷款本息", "SupplyPayUse_20", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYMC代扣移动电话费", "SupplyPayUse_21", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYMT代扣按揭费", "SupplyPayUse_22", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYNT代扣上网费", "SupplyPayUse_23", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYPP代扣物业管理费", "SupplyPayUse_24", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYRB代扣垃圾费", "SupplyPayUse_25", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYSW代扣污水费", "SupplyPayUse_26", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYTL代扣电话费", "SupplyPayUse_27", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYTV代扣电视费", "SupplyPayUse_28", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYTX代扣税费", "SupplyPayUse_29", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYWT代扣水费", "SupplyPayUse_30", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYXA医保代扣", "SupplyPayUse_31", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYXB代扣融资款", "SupplyPayUse_32", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBC代发劳务费", "SupplyPayUse_33", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBD代发投资本益", "SupplyPayUse_34", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBE代发债产权转让", "SupplyPayUse_35", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBF代发个人贷款", "SupplyPayUse_36", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBG代发证券期货款", "SupplyPayUse_37", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBH代发继承赠与款", "SupplyPayUse_38", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBI代发纳税退还", "SupplyPayUse_39", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYFD代发信托返还资金", "SupplyPayUse_40", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYFS代发奖学金", "SupplyPayUse_41", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYJX干部绩效奖", "SupplyPayUse_42", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYNF代发网上交易费", "SupplyPayUse_43", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYPF代发养老金", "SupplyPayUse_44", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYSS离岸代发工资", "SupplyPayUse_45", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXA代发改制费", "SupplyPayUse_46", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXB代发住房公积金", "SupplyPayUse_47", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXD代发车贴", "SupplyPayUse_48", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXE代发分红款", "SupplyPayUse_49", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXH代发通讯费", "SupplyPayUse_50", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXR大成基金", "SupplyPayUse_51", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBP代发农民工工资", "SupplyPayUse_52", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYBT代扣批量扣费", "SupplyPayUse_53", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYCN代扣贷款利息", "SupplyPayUse_54", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYEW代扣水电费", "SupplyPayUse_55", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYHS代扣房租", "SupplyPayUse_56", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYLS代扣人寿保险费", "SupplyPayUse_57", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYOW代扣超计划用水费", "SupplyPayUse_58", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYSC代扣学费", "SupplyPayUse_59", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYBJ代发农副品销售", "SupplyPayUse_60", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYFF代发补贴费", "SupplyPayUse_61", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYHF代发救济金", "SupplyPayUse_62", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYPO代发 POS 清算款", "SupplyPayUse_63", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYSU代发保险费", "SupplyPayUse_64", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYWK代发加班费", "SupplyPayUse_65", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXC代发烤火费", "SupplyPayUse_66", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("BYXG代发交通费", "SupplyPayUse_67", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYXZ代扣股权认购款", "SupplyPayUse_68", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("AYZZ楚江代扣", "SupplyPayUse_69", "ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList(
                    "BYSA",
                    "BYBK",
                    "BYFN",
                    "BYTF",
                    "BYWF",
                    "BYXF",
                    "BYXI",
                    "BYXJ",
                    "BYXK",
                    "BYXL",
                    "BYXM",
                    "BYXN",
                    "BYXO",
                    "BYXP",
                    "BYXQ",
                    "BYXS",
                    "BYXT",
                    "BYBA",
                    "AYBK",
                    "AYCF",
                    "AYCL",
                    "AYCR",
                    "AYEL",
                    "AYFS",
                    "AYGS",
                    "AYIS",
                    "AYLN",
                    "AYMC",
                    "AYMT",
                    "AYNT",
                    "AYPP",
                    "AYRB",
                    "AYSW",
                    "AYTL",
                    "AYTV",
                    "AYTX",
                    "AYWT",
                    "AYXA",
                    "AYXB",
                    "BYBC",
                    "BYBD",
                    "BYBE",
                    "BYBF",
                    "BYBG",
                    "BYBH",
                    "BYBI",
                    "BYFD",
                    "BYFS",
                    "BYJX",
                    "BYNF",
                    "BYPF",
                    "BYSS",
                    "BYXA",
                    "BYXB",
                    "BYXD",
                    "BYXE",
                    "BYXH",
                    "BYXR",
                    "BYBP",
                    "AYBT",
                    "AYCN",
                    "AYEW",
                    "AYHS",
                    "AYLS",
                    "AYOW",
                    "AYSC",
                    "BYBJ",
                    "BYFF",
                    "BYHF",
                    "BYPO",
                    "BYSU",
                    "BYWK",
                    "BYXC",
                    "BYXG",
                    "AYXZ",
                    "AYZZ"
            ))
            .defaultValues(Lists.newArrayList("BYBK"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    // 跨境汇出汇款业务模式编号
    private static final PropertyConfigItem cmb_cmp_overseaPay_busmod = PropertyConfigItem.builder()
            .key("cmb_cmp_overseaPay_busmod")
            .mlName(new MultiLangEnumBridge("跨境汇出汇款业务模式编号", "BankBusinessConfig_108", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("跨境汇出汇款业务模式编号，用于境内外币/跨境人民币/跨境外币业务。", "BankBusinessConfig_220", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：ortOperation跨境汇出汇款（busMod业务模式编号）", "BankBusinessConfig_221", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：此信息会自动调用可经办业务模式查询(DCLISMOD)”接口进行查询获取，如果有签约多个业务模式，请手动配置此信息。", "BankBusinessConfig_201", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    /************************************/
    //支付配置信息
    /************************************/
    // 转账结算通道选择
    private static final PropertyConfigItem single_route_choose = PropertyConfigItem.builder()
            .key("single_route_choose")
            .mlName(new MultiLangEnumBridge("转账结算通道选择", "BankBusinessConfig_91", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("转账结算通道选择:", "BankBusinessConfig_92", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）普通/快速；默认选项", "BankBusinessConfig_93", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）实时-超网；", "BankBusinessConfig_94", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("3）智能路由；", "BankBusinessConfig_95", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("默认根据付款单的加急支付标识判断是普通还是快速（代发接口不区分普通/快速）；" +
                            "实时-超网/智能路由，根据参数选择进行判断，该参数适用业务接口为企银支付单笔经办（BB1PAYOP）、代发经办（BB6BTHHL）", "BankBusinessConfig_96", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("普通/快速", "BankBusinessConfig_97", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("实时-超网", "BankBusinessConfig_98", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("智能路由", "BankBusinessConfig_99", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("GQ", "R", "I"))
            .defaultValues(Lists.newArrayList("GQ"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    // 对私付款转对公
    private static final PropertyConfigItem individual_to_company = PropertyConfigItem.builder()
            .key("individual_to_company")
            .mlName(new MultiLangEnumBridge("对私付款转对公", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("对私付款转对公:", "BankBusinessConfig_56", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)开 ：对私付款，使用接口BB1PAYOP", "BankBusinessConfig_57", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)关 ：对私付款，使用代发其他接口NTAGCAPY，默认方式", "BankBusinessConfig_58", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(mlOffOnCN)
            .sourceValues(offOnEN)
            .defaultValues(defaultOff)
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    // 代发是否需要网银授权
    private static final PropertyConfigItem cmb_cmp_isChecked = PropertyConfigItem.builder()
            .key("cmb_cmp_isChecked")
            .mlName(new MultiLangEnumBridge("代发是否需要网银授权", "BankBusinessConfig_25", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发是否需要网银授权:", "BankBusinessConfig_59", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是 ：代发其他NTAGCAPY(对私付款)和代发工资(NTAGCSAL)需要在网银端进行授权支付", "BankBusinessConfig_60", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否 ：代发不需要网银授权，默认方式", "BankBusinessConfig_61", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_29", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("否", "BankBusinessConfig_30", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    // 代发整批失败是否获取失败信息
    private static final PropertyConfigItem salaryFailSearchMsg = PropertyConfigItem.builder()
            .key("salary_fail_search_msg")
            .mlName(new MultiLangEnumBridge("代发整批失败是否获取失败信息。", "BankBusinessConfig_31", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发整批失败是否获取失败信息:", "BankBusinessConfig_62", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是 ：代发整批失败，需要通过交易明细信息NTAGDINF查询失败信息", "BankBusinessConfig_63", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否 ：代发整批失败，不返回失败信息，默认方式", "BankBusinessConfig_64", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_29", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("否", "BankBusinessConfig_30", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();


    /**
     * The connection-mode setting. Its three display labels come from inherited constants, and
     * they pair by position with SAAS, NORMAL and PRE. Its default is the cloudType worked out in
     * the static block. It has no isAccNo flag, and getCloudType, isSaasCloud and isPreCloud read
     * it with getCurrentValue, without an account number.
     */
    private static final PropertyConfigItem cloud_type = PropertyConfigItem.builder()
            .key("CLOUD_TYPE")
            .mlName(new MultiLangEnumBridge("招商云直联模式", "BankBusinessConfig_35", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本。", "BankBusinessConfig_36", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(CLOUD_TYPE_KEY_S, CLOUD_TYPE_KEY_N, CLOUD_TYPE_KEY_Y))
            .sourceValues(Lists.newArrayList("SAAS", "NORMAL", "PRE"))
            .defaultValues(Lists.newArrayList(cloudType))
            .mustInput(true)
            .build();

    /**
     * Per-account flag for a cash-pool parent account. It uses the false-first lists mlFalseTrueCN
     * and falseTrueEN, so the order of options is the reverse of the true-first items, and the
     * default is still defaultFalse. isParent returns its raw string and does not turn it into a
     * boolean.
     */
    public static final PropertyConfigItem CMB_CMP_UP_ACCOUNT = PropertyConfigItem.builder()
            .key("CMB_CMP_UP_ACCOUNT")
            .mlName(new MultiLangEnumBridge("是否为现金池母账户", "BankBusinessConfig_39", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否为现金池母账户，用于交易明细查询时识别母账户交易明细的上划/下拨类型。", "BankBusinessConfig_222", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口：DCTRSINF明细查询。", "BankBusinessConfig_223", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .mustInput(true)
            .build();

    // 已对接的代发业务接口
    // 1)代发工资经办(NTAGCSAL);
    private static final PropertyConfigItem CMB_CMP_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_37", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_38", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)代发工资经办(NTAGCSAL);", "BankBusinessConfig_65", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("代发工资经办(NTAGCSAL)", "BankBusinessConfig_40", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("NTAGCSAL"))
            .defaultValues(Lists.newArrayList("NTAGCSAL"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    // 是否支持同行代发工资
    private static final PropertyConfigItem CMB_CMP_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_41", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_42", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_66", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_67", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    // 是否支持跨行代发工资
    private static final PropertyConfigItem CMB_CMP_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_45", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_46", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_66", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_67", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    // 每批支持的笔数
    private static final PropertyConfigItem CMB_CMP_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_47", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_48", "ebg-aqap-banks-cmb-opa")))
            .sourceNames(Lists.newArrayList("1000"))
            .sourceValues(Lists.newArrayList("1000"))
            .defaultValues(Lists.newArrayList("1000"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    // 银企交易明细是否汇总一条明细
    private static final PropertyConfigItem CMB_CMP_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_49", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_50", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_51", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    // 网银交易明细是否汇总一条明细
    private static final PropertyConfigItem CMB_CMP_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_52", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_53", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_51", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();


    // 交易明细摘要取值，隐藏项
    private static final PropertyConfigItem CMB_OPA_SUMMARY_FORMART = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-cmb-opa")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .isHide(true)
            .build();

    //电票业务模式
    private static final PropertyConfigItem cmb_opa_S4001_busmod = PropertyConfigItem.builder()
            .key("cmb_opa_S4001_busmod")
            .mlName(new MultiLangEnumBridge("电票业务模式编号", "BankBusinessConfig_75", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("电票业务模式编号，用于电票出票，贴现，背书，票面信息查询，提示付款业务。", "BankBusinessConfig_224", "ebg-aqap-banks-cmb-opa")))
            .isAccNo(true).build();

    //特殊属性,代码中使用
    //归集户余额取值字段选择
    public static final PropertyConfigItem cmb_opa_available_choose = PropertyConfigItem.builder()
            .key("cmb_opa_available_choose")
            .mlName(new MultiLangEnumBridge("归集户余额取值字段选择", "BankBusinessConfig_77", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("1)可用余额avlblv：当前余额字段使用avlblv（可用余额），默认方式", "BankBusinessConfig_78", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)头寸余额accblv：当前余额字段使用accblv（头寸额度，子公司的虚拟余额）", "BankBusinessConfig_79", "ebg-aqap-banks-cmb-opa")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("1)可用余额avlblv ", "BankBusinessConfig_80", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2)头寸余额accblv", "BankBusinessConfig_81", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("avlblv", "accblv"))
            .defaultValues(Lists.newArrayList("avlblv"))
            .mustInput(true)
            .build();

    //特殊属性,代码中使用
    //交易明细查询接口选择
    public static final PropertyConfigItem cmb_opa_detail_choose = PropertyConfigItem.builder()
            .key("cmb_opa_detail_choose")
            .mlName(new MultiLangEnumBridge("交易明细查询接口选择", "BankBusinessConfig_82", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(new MultiLangEnumBridge("交易明细查询接口选择：注意：切换交易明细接口后，明细主键更新，已经使用旧接口查询过的历史明细，不会再重复查询更新", "BankBusinessConfig_83", "ebg-aqap-banks-cmb-opa"))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("1）DCTRSINF，默认选项；", "BankBusinessConfig_84", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）trsQryByBreakPoint", "BankBusinessConfig_85", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("DCTRSINF", "trsQryByBreakPoint"))
            .defaultValues(Lists.newArrayList("DCTRSINF"))
            .mustInput(true)
            .build();

    //特殊属性,代码中使用
    //付款时摘要上送规则选择
    public static final PropertyConfigItem cmb_opa_abstract_rule = PropertyConfigItem.builder()
            .key("cmb_opa_abstract_rule")
            .mlName(new MultiLangEnumBridge("付款时摘要上送规则选择", "BankBusinessConfig_120", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款时摘要上送规则选择：", "BankBusinessConfig_121", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1.上送摘要，默认选项；", "BankBusinessConfig_122", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2.空值；", "BankBusinessConfig_123", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置影响付款接口及字段有：企银支付单笔经办 BB1PAYOP 内的业务摘要(busNar)。", "BankBusinessConfig_124", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("上送摘要", "BankBusinessConfig_125", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("空值", "BankBusinessConfig_126", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("abstract", "empty"))
            .defaultValues(Lists.newArrayList("abstract"))
            .mustInput(true)
            .build();

    //特殊属性,代码中使用
    //是否支持单笔记账
    public static final PropertyConfigItem cmb_opa_bb6bthhl_config = PropertyConfigItem.builder()
            .key("cmb_opa_bb6bthhl_config")
            .mlName(new MultiLangEnumBridge("代发经办接口是否支持单笔记账字段", "BankBusinessConfig_130", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发经办接口是否支持单笔记账：", "BankBusinessConfig_138", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）不支持；默认选项。", "BankBusinessConfig_139", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）支持；", "BankBusinessConfig_133", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("代发经办接口（BB6BTHHL）是否支持进行单笔记账，默认为不支持。如果选择为单笔记账，会在付款请求报文内传输记账方式（sigacc）字段为Y（单笔记账）。", "BankBusinessConfig_134", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("注意：因单笔记账非标准能力，如果需要请先和银行申请使用该接口的单笔记账功能再调整参数配置。调整为单笔记账后，代发明细生成多笔流水及回单，将展示具体收款人信息，请评估薪资保密需求。", "BankBusinessConfig_135", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("不支持", "BankBusinessConfig_136", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("支持", "BankBusinessConfig_137", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    //对公支付退票付款状态设置
    public static final PropertyConfigItem cmb_opa_refund_state = PropertyConfigItem.builder()
            .key("cmb_opa_refund_state")
            .mlName(new MultiLangEnumBridge("对公支付退票付款状态选择", "BankBusinessConfig_140", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("对公支付[BB1PAYOP]退票付款状态选择:当对公支付查询（BB1PAYQR）接口返回交易状态为退票（B 退票 银行支付被退票）时，交易状态的处理。按照参数选择进行处理。请谨慎修改参数。", "BankBusinessConfig_141", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）交易成功：银行返回退票信息后，将该笔付款状态设置为交易成功，默认方式。", "BankBusinessConfig_142", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）交易失败：银行返回退票信息后，将该笔付款状态设置为交易失败。", "BankBusinessConfig_143", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("交易成功", "BankBusinessConfig_144", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("交易失败", "BankBusinessConfig_145", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("success", "fail"))
            .defaultValues(Lists.newArrayList("success"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    //手工划拨经办业务模式编号
    private static final PropertyConfigItem cmb_cmp_NTOPRBHT_busmod = PropertyConfigItem.builder()
            .key("cmb_cmp_NTAGCWY_busmod")
            .mlName(new MultiLangEnumBridge("手工划拨经办业务模式编号", "BankBusinessConfig_165", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("手工划拨经办业务模式编号，划拨支付业务支付时使用。", "BankBusinessConfig_166", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("此配置使用接口及字段有：NTOPRBHT手工划拨经办（busMod业务模式编号）。", "BankBusinessConfig_167", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("备注：该信息需要手动配置。", "BankBusinessConfig_168", "ebg-aqap-banks-cmb-opa")
            ))
            .isAccNo(true).build();

    //划拨支付业务接口选择
    public static final PropertyConfigItem cmb_opa_allocation_choose = PropertyConfigItem.builder()
            .key("cmb_opa_allocation_choose")
            .mlName(new MultiLangEnumBridge("划拨支付接口选择", "BankBusinessConfig_169", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("划拨支付接口选择：", "BankBusinessConfig_170", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）银企单笔支付：BB1PAYOP，默认方式。", "BankBusinessConfig_171", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）手工划拨经办：NTOPRBHT。", "BankBusinessConfig_172", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("银企单笔支付", "BankBusinessConfig_173", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("手工划拨经办", "BankBusinessConfig_174", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("BB1PAYOP", "NTOPRBHT"))
            .defaultValues(Lists.newArrayList("BB1PAYOP"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    //代发短信
    public static final PropertyConfigItem cmb_opa_salary_short_message = PropertyConfigItem.builder()
            .key("cmb_opa_salary_short_message")
            .mlName(new MultiLangEnumBridge("代发工资短信传输内容", "BankBusinessConfig_176", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发工资短信传输内容。", "BankBusinessConfig_177", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("适用于代发工资通过银企直联提交，支持传输单据摘要信息在代发接口内，该内容会在收款人短信内展示。", "BankBusinessConfig_178", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数影响接口及字段：NTAGCSAL（ntfint）、BB6BTHHL（ntfint）。注意：该内容最长12个汉字，请注意输入内容长度。", "BankBusinessConfig_179", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("空值", "BankBusinessConfig_180", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("单据摘要", "BankBusinessConfig_181", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("empty", "abstract"))
            .defaultValues(Lists.newArrayList("empty"))
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Optional per-account setting (mustInput(false)) stored under NOTE_BANKS_LOGING_ID. No getter
     * in this class reads it, so it reaches other code only through the list returned by
     * getAllPropertyConfigItems.
     */
    private static final PropertyConfigItem CMBOPA_NOTE_BANK_LOGING_ID = PropertyConfigItem.builder()
            .key(NOTE_BANKS_LOGING_ID)
            .mlName(new MultiLangEnumBridge("电票关联的前置机编号", "BankBusinessConfig_110", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("配置后，该账户的电票业务都通过关联的前置机处理。", "BankBusinessConfig_111", "ebg-aqap-banks-cmb-opa")
            ))
            .mustInput(false).isAccNo(true).build();

    /**
     * Reports whether payroll text messages should carry the document's summary rather than
     * nothing.
     */
    public static boolean isUseSalaryShortMessage() {
        // Plain case-sensitive equals against "abstract", one of the item's two source values.
        // With the default "empty", or any other value, the result is false. Because the literal
        // is on the left, an unset value also gives false.
        return "abstract".equals(cmb_opa_salary_short_message.getCurrentValue());
    }

    /**
     * Tells the BB6BTHHL payroll path whether to use the single-entry accounting option that the
     * item's help text describes.
     */
    public static boolean needAccountWay() {
        // The item stores falseTrueEN values, and the superclass helper turns the current value
        // into a boolean. With the default defaultFalse this is false until someone picks the
        // second option.
        return cmb_opa_bb6bthhl_config.getCurrentValueAsBoolean();
    }

    /**
     * Returns the summary rule unchanged, so the caller compares it itself. The item only offers
     * "abstract" (send the summary, the default) and "empty".
     */
    public static String getAbstractRule() {
        // Not per account: the rule is read with getCurrentValue, so one setting applies to every
        // account's single payments.
        return cmb_opa_abstract_rule.getCurrentValue();
    }

    /**
     * Localised description of this setting set.
     */
    public String getConfigDesc() {
        // Looks up the text by resource key BankBusinessConfig_55 in the ebg-aqap-banks-cmb-opa
        // resources, with the Chinese literal as fallback. getConfigName uses the same key, so
        // description and name are always the same text.
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_55", "ebg-aqap-banks-cmb-opa");
    }

    /**
     * Fixed version identifier returned for this setting set.
     */
    public String getBankVersionID() {
        // A constant literal. Anything that looks settings up by this id only finds them while the
        // string stays unchanged.
        return "CMB_OPA";
    }

    /**
     * Lists the link-pay modes this connector supports.
     */
    public List<LinkPayConfig> getLinkPayConfigs() {
        // Builds a new mutable list on every call, holding only LinkPayConfig.NATIVE_LINK_PAY. A
        // caller that adds to or clears the result therefore does not change what the next caller
        // receives.
        return Lists.newArrayList(LinkPayConfig.NATIVE_LINK_PAY);
    }

    /**
     * Builds the complete list of settings shown for this connector. Several fields it adds are
     * declared further down the class; that is allowed because the method only runs after class
     * initialisation has built every static field.
     */
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the superclass's extra items; the five true arguments are passed to it
        // unchanged. The list it returns must be mutable, because the addAll below appends to it.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, true, true, true, true);
        // Appends this connector's own items in one batch, and their order here is their order in
        // the returned list. A new item field that is not added here is not returned by this
        // method, even though its static getter still works.
        list.addAll(Lists.newArrayList(
                cmb_cmp_N02030_busmod, cmb_cmp_NTAGCSAL_busmod, cmb_cmp_NTAGCAPY_busmod, cmb_cmp_NTOPRLKP_busmod,
                ntqdbopr_busmod, ntqdsopr_busmod, cmb_opa_refund_state, individual_to_company, cmb_cmp_isChecked,
                salaryFailSearchMsg, CMB_CMP_PAY_USE, cloud_type, CMB_CMP_SALARY_SELECT,
                cmb_opa_CurAndFixed_busmod, cmb_opa_CurAndNotii_busmod, balance_reconciliation_busmod, CMB_OPA_SUMMARY_FORMART,
                CMB_CMP_UP_ACCOUNT, single_route_choose, cmb_opa_S4001_busmod, cmb_cmp_overseaPay_busmod,
                cmb_opa_available_choose, cmb_opa_detail_choose, cmb_cmp_BB6BTHHL_busmod,
                cmb_opa_abstract_rule, cmb_opa_bb6bthhl_config,
                cmb_opa_lmtTyp, cmb_opa_lmtNbr, cmb_opa_cvmNbr, cmb_opa_lmtTxt, cmb_opa_lmtBbk, cmb_opa_lmtBnr,
                cmb_cmp_NTOPRBHT_busmod, cmb_opa_allocation_choose, cmb_opa_salary_short_message, cmb_opa_balance_choose,
                cmb_opa_detai_balance_choose, CMB_CMP_PRDNBR, CMB_CMP_RLTNBR, CMBOPA_NOTE_BANK_LOGING_ID,CMB_OPA_IS_QUERY_DEPOSIT_BALANCE));
        //账户类别
        specialAccNoTypeMl(list,
                Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_1080", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("归集户", "BankBusinessConfig_1090", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("定期户", "BankBusinessConfig_1091", "ebg-aqap-banks-cmb-opa")),
                Lists.newArrayList("normal", "aggregators", "fixed")
        );
        // Sets the help text for the account-type item. specialAccNoTypeMl above sets its three
        // choices, whose labels and values normal, aggregators and fixed pair by position. The
        // text explains how each type changes which interfaces are used.
        setAccTypeDesc(list, Lists.newArrayList(
                new MultiLangEnumBridge("账户类别：账户切换后对业务的处理差异如下", "AccountTypeTips_0", "ebg-aqap-banks-cmb-opa"),
                new MultiLangEnumBridge("1）普通类：普通账户类型，使用标准接口完成业务处理。", "AccountTypeTips_1", "ebg-aqap-banks-cmb-opa"),
                new MultiLangEnumBridge("2）归集户：资金归集户明细查询将切换NTMTLTRD、NTMTLTRS接口完成当日/历史明细查询。", "AccountTypeTips_2", "ebg-aqap-banks-cmb-opa"),
                new MultiLangEnumBridge("3）定期户：定期产品账户仅支持查询当日余额（非结算账户详细信息查询QryNonSettleAccounts)，无法查询历史余额。", "AccountTypeTips_5", "ebg-aqap-banks-cmb-opa"),
                new MultiLangEnumBridge("注：如需更改账户类型，账户类型同步需要从“账户管理”模块变更。", "AccountTypeTips_3", "ebg-aqap-banks-cmb-opa"),
                new MultiLangEnumBridge("业务接口可以查看银行接口支持列表。", "AccountTypeTips_4", "ebg-aqap-banks-cmb-opa")
        ));
        // Returns the same list object that the superclass call created, now holding the base
        // items, the items added here and the account-type setup.
        return list;
    }

    /**
     * Returns the business-mode number that manual allocation payments use for the given account.
     */
    public static String getNTOPRBHTBusmod(String accNo) {
        // Reads the cmb_cmp_NTOPRBHT_busmod item for this account. Its help text says it must be
        // set by hand. cmb_opa_allocation_choose decides whether this allocation path is used at
        // all.
        return cmb_cmp_NTOPRBHT_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Decides how a refunded corporate payment is recorded: true means the payment counts as
     * successful.
     */
    public static boolean isPaySuccessForRefund() {
        // Case-insensitive compare with "success", the item's default. "fail", or any other value,
        // gives false, so the payment is marked failed. Reversing the literal and the call would
        // make a null current value throw instead of giving false.
        return "success".equalsIgnoreCase(cmb_opa_refund_state.getCurrentValue());
    }

    /**
     * Display name of this setting set, the overridden superclass hook.
     */
    @Override
    public String getConfigName() {
        // Same resource key and fallback as getConfigDesc, so the name and the description cannot
        // differ.
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_55", "ebg-aqap-banks-cmb-opa");
    }

    /**
     * Returns the business-mode number that single payments use for the given account.
     */
    public static String getN02030Busmod(String accNo) {
        // Reads cmb_cmp_N02030_busmod by account number, so two accounts can use different modes.
        // The item has no default, so this returns whatever was entered, if anything, for that
        // account.
        return cmb_cmp_N02030_busmod.getCurrentValueWithObjectID(accNo);
    }


    /**
     * Returns the raw transfer-route code: GQ (the default), R or I.
     */
    public static String getSingleRouteChoose() {
        // One global setting read with getCurrentValue; the route choice is not per account.
        return single_route_choose.getCurrentValue();
    }

    /**
     * Converts the stored route choice into a one-letter code for the request. The choice itself
     * (GQ, R or I) stays the raw value returned by getSingleRouteChoose.
     */
    public static String getSingleRouteChooseMap() {
        // Read once into a local, so the switch compares against a single snapshot of the setting.
        String currentValue = single_route_choose.getCurrentValue();
        // A switch on a String compares values with equals, so the match is case-sensitive: "r"
        // would fall to default.
        switch (currentValue) {
            // The second source option stored in the item.
            case "R":
                // Example: a setting of "R" gives "Y".
                return "Y";
            // The third source option stored in the item.
            case "I":
                // Example: a setting of "I" gives "M".
                return "M";
            // Catches the default "GQ" and any value not listed above.
            default:
                // Example: with the default "GQ" the method returns "N".
                return "N";
        }
    }

    /**
     * Returns the stored connection mode: SAAS, NORMAL or PRE.
     */
    public static String getCloudType() {
        // If nobody has changed it, this is the default worked out at class load from the
        // ebg.server.type property.
        return cloud_type.getCurrentValue();
    }

    /**
     * True only for the SAAS mode.
     */
    public static boolean isSaasCloud() {
        // Case-insensitive, so "saas" also counts. The literal sits first so a null current value
        // gives false. On a JVM without ebg.server.type set to "private", the default makes this
        // true.
        return "SAAS".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    /**
     * True only for the PRE mode, the third cloud_type option.
     */
    public static boolean isPreCloud() {
        // Same case-insensitive, null-tolerant compare as isSaasCloud. The two checks can never
        // both be true, and both are false for NORMAL.
        return "PRE".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    /**
     * Returns the business-mode number that the NTAGCAPY payroll-other interface uses for the
     * given account.
     */
    public static String getNTAGCAPYBusmod(String accNo) {
        // Per-account read of cmb_cmp_NTAGCAPY_busmod. The item sets no default, so an account
        // with nothing entered gets whatever the superclass lookup returns for a missing value.
        return cmb_cmp_NTAGCAPY_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the business-mode number that the NTAGCSAL salary interface uses for the given
     * account.
     */
    public static String getNTAGCSALBusmod(String accNo) {
        // Per-account read of cmb_cmp_NTAGCSAL_busmod. The account number passed must match the
        // object id the value was saved under.
        return cmb_cmp_NTAGCSAL_busmod.getCurrentValueWithObjectID(accNo);
    }


    /**
     * Returns the business-mode number that linked payments through NTOPRLKP use for the given
     * account.
     */
    public static String getNTOPRLKPBusmod(String accNo) {
        // Reads cmb_cmp_NTOPRLKP_busmod for the account; there is no fallback to another item's
        // value.
        return cmb_cmp_NTOPRLKP_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the business-mode number for wealth-product purchases (NTQDBOPR) on the given
     * account.
     */
    public static String getNtqdboprBusmod(String accNo) {
        // Per-account read of ntqdbopr_busmod; it is separate from the redemption mode below, so
        // the two can differ.
        return ntqdbopr_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the business-mode number for wealth-product redemptions (NTQDSOPR) on the given
     * account.
     */
    public static String getNtqdsoprBusmod(String accNo) {
        // Per-account read of ntqdsopr_busmod.
        return ntqdsopr_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the business-mode number for current-to-fixed deposit transfers on the given
     * account.
     */
    public static String getCurAndFixedBusMod(String accNo) {
        // Reads cmb_opa_CurAndFixed_busmod, whose help text ties it to the SDKNTCTFOPR interface.
        return cmb_opa_CurAndFixed_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the business-mode number for notice deposits (NTSMANTF) on the given account.
     */
    public static String getCurAndNotiiBusMod(String accNo) {
        // Per-account read of cmb_opa_CurAndNotii_busmod.
        return cmb_opa_CurAndNotii_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the business-mode number for balance reconciliation (NTNSTOPR) on the given account.
     */
    public static String getBalanceReconciliationBusMod(String accNo) {
        // Per-account read of balance_reconciliation_busmod; it has no default value.
        return balance_reconciliation_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the transaction-type code that payroll-other payments send for the given account.
     */
    public static String getPayType(String accNo) {
        // Reads CMB_CMP_PAY_USE per account. The result is one of the four-letter codes in its
        // sourceValues, paired by position with the labels above them, and defaults to "BYBK".
        // Example: an account left at its default returns "BYBK", the second option.
        return CMB_CMP_PAY_USE.getCurrentValueWithObjectID(accNo);
    }

    /**
     * True when payments to individuals should go through the single-payment path instead of the
     * payroll-other path.
     */
    public static boolean isOpenIndividualToCompany() throws EBServiceException {
        // Case-insensitive compare with "on". The item takes its stored values from the inherited
        // offOnEN list and its default from defaultOff, so this is false until the switch is
        // turned on. The method declares EBServiceException, but the body shown cannot throw it.
        return "on".equalsIgnoreCase(individual_to_company.getCurrentValue());
    }

    /**
     * True when payroll batches need approval in online banking.
     */
    public static boolean isNeedChecked() throws EBServiceException {
        // The item stores the literal strings "true" and "false" with default "false". The
        // case-insensitive compare also accepts "TRUE", and any other value counts as false.
        return "true".equalsIgnoreCase(cmb_cmp_isChecked.getCurrentValue());
    }

    /**
     * True when a wholly failed payroll batch should fetch failure details.
     */
    public static boolean isSalaryFailSearchMsg() throws EBServiceException {
        // Same "true"/"false" scheme as isNeedChecked, with default "false". It reads the item
        // whose storage key is "salary_fail_search_msg", not the field name.
        return "true".equalsIgnoreCase(salaryFailSearchMsg.getCurrentValue());
    }

    /**
     * Returns the business-mode number for cross-border outward remittances on the given account.
     */
    public static String getOverseaPayBusmod(String accNo) {
        // Per-account read of cmb_cmp_overseaPay_busmod; the item's help text says it covers
        // domestic foreign-currency, cross-border RMB and cross-border foreign-currency payments.
        return cmb_cmp_overseaPay_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the cash-pool parent flag for the given account as a raw string, not a boolean.
     */
    public static String isParent(String accNo) {
        // The string comes from the falseTrueEN values, so callers must compare it themselves. The
        // name suggests a boolean, but this method does no conversion.
        return CMB_CMP_UP_ACCOUNT.getCurrentValueWithObjectID(accNo);
    }

    /**
     * True when collection accounts should take their balance from accblv instead of avlblv.
     */
    public static boolean isChooseAccblv() {
        // Unlike most checks here this uses case-sensitive equals, so only the exact stored value
        // "accblv" matches. The default "avlblv" gives false.
        return "accblv".equals(cmb_opa_available_choose.getCurrentValue());
    }

    /**
     * True when transaction details use the DCTRSINF interface, the default.
     */
    public static boolean isChooseDcTrsInf() {
        // Case-insensitive compare with "DCTRSINF". Because the item offers only two values, this
        // and isChooseTrsQryByBreakPoint are opposites whenever one of those values is stored.
        return "DCTRSINF".equalsIgnoreCase(cmb_opa_detail_choose.getCurrentValue());
    }

    /**
     * True when transaction details use the breakpoint query interface.
     */
    public static boolean isChooseTrsQryByBreakPoint() {
        // Case-insensitive compare with "trsQryByBreakPoint". The item's help text notes that
        // switching interfaces changes the detail keys, so details already fetched are not fetched
        // again.
        return "trsQryByBreakPoint".equalsIgnoreCase(cmb_opa_detail_choose.getCurrentValue());
    }

    /**
     * Returns the business-mode number for BB6BTHHL payroll payments on the given account.
     */
    public static String getBB6BTHHLBusmod(String accNo) {
        // Per-account read of cmb_cmp_BB6BTHHL_busmod. It is kept apart from the NTAGCSAL and
        // NTAGCAPY modes, so each payroll interface can use its own mode.
        return cmb_cmp_BB6BTHHL_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 归集户余额查询是否选择划拨关系明细查询
     */
    public static boolean isChooseBalance() {
        // Case-insensitive compare with "allocation", the second of the item's two values. The
        // default "normal" gives false, which keeps the settlement-account balance interfaces.
        return "allocation".equalsIgnoreCase(cmb_opa_balance_choose.getCurrentValue());
    }

    /**
     * 归集户交易明细余额是否取头寸余额+余额
     */
    public static boolean isChooseDetailBalance() {
        // Compares with "nmlbal", the value stored for the "position balance + balance" option.
        // The default "onlbal" gives false, meaning the plain balance is used.
        return "nmlbal".equalsIgnoreCase(cmb_opa_detai_balance_choose.getCurrentValue());
    }

    /**
     * Returns the multi-level cash-pool product number set for the given account.
     */
    public static String getPRDNBR(String accNo) {
        // Per-account read of CMB_CMP_PRDNBR, which has no default. The item's help text ties it
        // to the NTMTLQR3 current-day balance query.
        return CMB_CMP_PRDNBR.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the multi-level cash-pool allocation-relationship number set for the given account.
     */
    public static String getRLTNBR(String accNo) {
        // Per-account read of CMB_CMP_RLTNBR, which is used together with the product number above
        // for the same balance query.
        return CMB_CMP_RLTNBR.getCurrentValueWithObjectID(accNo);
    }

    /************************************/
    //票据配置信息
    /************************************/

    //票据信息
    public static final PropertyConfigItem cmb_opa_lmtTyp = PropertyConfigItem.builder()
            .key("cmb_opa_lmtTyp")
            .mlName(new MultiLangEnumBridge("银票额度类型", "BankBusinessConfig_150", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银票额度类型", "BankBusinessConfig_150", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，额度类型（lmtTyp）字段。", "BankBusinessConfig_152", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge(
                    "非授信提用", "BankBusinessConfig_154", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("授信提用", "BankBusinessConfig_153", "ebg-aqap-banks-cmb-opa")))
            .sourceValues(Lists.newArrayList("false", "true"))
            .defaultValues(Lists.newArrayList("false"))
            .isAccNo(true)
            .mustInput(true)
            .build();
    /**
     * Per-account credit-line number for bill issuance. It sets no mustInput, source values or
     * default. No getter in this class reads it; it is only added to the list in
     * getAllPropertyConfigItems.
     */
    private static final PropertyConfigItem cmb_opa_lmtNbr = PropertyConfigItem.builder()
            .key("cmb_opa_lmtNbr")
            .mlName(new MultiLangEnumBridge("信贷额度编号", "BankBusinessConfig_155", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("信贷额度编号", "BankBusinessConfig_155", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，信贷额度编号（lmtNbr）字段。当银票额度类型为授信提用时，字段必填。", "BankBusinessConfig_156", "ebg-aqap-banks-cmb-opa")
            ))
            .isAccNo(true)
            .build();
    /**
     * Per-account CVM line number for bill issuance. Like cmb_opa_lmtNbr, it is a free per-account
     * value without a default, and its help text links it to the credit-draw choice of
     * cmb_opa_lmtTyp.
     */
    private static final PropertyConfigItem cmb_opa_cvmNbr = PropertyConfigItem.builder()
            .key("cmb_opa_cvmNbr")
            .mlName(new MultiLangEnumBridge("CVM额度编号", "BankBusinessConfig_157", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("CVM额度编号", "BankBusinessConfig_157", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，CVM额度编号（cvmNbr）字段。当银票额度类型为授信提用时，字段必填。", "BankBusinessConfig_158", "ebg-aqap-banks-cmb-opa")
            ))
            .isAccNo(true)
            .build();
    /**
     * Per-account credit-agreement text number for bill issuance. It has no default and no getter
     * in this class.
     */
    private static final PropertyConfigItem cmb_opa_lmtTxt = PropertyConfigItem.builder()
            .key("cmb_opa_lmtTxt")
            .mlName(new MultiLangEnumBridge("授信协议文本编号", "BankBusinessConfig_159", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("授信协议文本编号", "BankBusinessConfig_159", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，授信协议文本编号（lmtTxt）字段。当银票额度类型为授信提用时，字段必填。", "BankBusinessConfig_160", "ebg-aqap-banks-cmb-opa")
            ))
            .isAccNo(true)
            .build();
    /**
     * Per-account branch of the acceptance cooperation agreement. Its help text says bill issuance
     * needs it, but the item sets no mustInput flag.
     */
    private static final PropertyConfigItem cmb_opa_lmtBbk = PropertyConfigItem.builder()
            .key("cmb_opa_lmtBbk")
            .mlName(new MultiLangEnumBridge("银承合作协议分行", "BankBusinessConfig_161", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银承合作协议分行", "BankBusinessConfig_161", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，银承合作协议分行（lmtBbk）字段。当银票出票时，字段必填。", "BankBusinessConfig_162", "ebg-aqap-banks-cmb-opa")
            ))
            .isAccNo(true)
            .build();
    /**
     * Per-account number of the acceptance cooperation agreement; it pairs with cmb_opa_lmtBbk
     * above and, like it, is reached only through the item list.
     */
    private static final PropertyConfigItem cmb_opa_lmtBnr = PropertyConfigItem.builder()
            .key("cmb_opa_lmtBnr")
            .mlName(new MultiLangEnumBridge("银承合作协议编号", "BankBusinessConfig_163", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银承合作协议编号", "BankBusinessConfig_163", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("该参数适用于出票申请，银承合作协议编号（lmtBnr）字段。当银票出票时，字段必填。", "BankBusinessConfig_164", "ebg-aqap-banks-cmb-opa")
            ))
            .isAccNo(true)
            .build();

    /************************************/
    //归集户配置信息
    /************************************/

    /**
     * 归集户余额查询接口选择
     */
    public static final PropertyConfigItem cmb_opa_balance_choose = PropertyConfigItem.builder()
            .key("cmb_opa_balance_choose")
            .mlName(new MultiLangEnumBridge("归集户余额查询接口选择", "BankBusinessConfig_250", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("归集户余额查询接口选择。适用于账户类型为归集户账户。", "BankBusinessConfig_251", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）结算账户详细信息查询；默认选项，接口为当日余额查询NTQACINF、历史余额查询NTQABINF。该参数余额取值，还涉及参数“归集户余额取值字段选择”配置。", "BankBusinessConfig_252", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）划拨关系明细查询；接口为：当日余额NTMTLQR3，历史余额NTMTLHBL。", "BankBusinessConfig_253", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("1）结算账户详细信息查询；", "BankBusinessConfig_254", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）划拨关系明细查询；", "BankBusinessConfig_255", "ebg-aqap-banks-cmb-opa")
            ))
            .sourceValues(Lists.newArrayList("normal", "allocation"))
            .defaultValues(Lists.newArrayList("normal"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .mustInput(true)
            .build();


    /**
     * 归集户交易明细余额取值
     */
    public static final PropertyConfigItem cmb_opa_detai_balance_choose = PropertyConfigItem.builder()
            .key("cmb_opa_detai_balance_choose")
            .mlName(new MultiLangEnumBridge("归集户交易明细余额取值", "BankBusinessConfig_256", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("归集户交易明细内余额取值。适用于账户类型为归集户账户。当交易明细查询时，交易明细内余额取值。", "BankBusinessConfig_257", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("1）余额（onlbal），默认选项。", "BankBusinessConfig_258", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）头寸余额+余额（onlbal+nmlbal）。", "BankBusinessConfig_259", "ebg-aqap-banks-cmb-opa")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("1）余额", "BankBusinessConfig_230", "ebg-aqap-banks-cmb-opa"),
                    new MultiLangEnumBridge("2）头寸余额+余额", "BankBusinessConfig_231", "ebg-aqap-banks-cmb-opa"))
            )
            .sourceValues(Lists.newArrayList("onlbal", "nmlbal"))
            .defaultValues(Lists.newArrayList("onlbal"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * 多级现金池产品编号
     */
    private static final PropertyConfigItem CMB_CMP_PRDNBR = PropertyConfigItem.builder()
            .key("CMB_CMP_PRDNBR")
            .mlName(new MultiLangEnumBridge("多级现金池产品编号", "BankBusinessConfig_232", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("多级现金池产品编号，适用于归集户余额查询接口（当日余额NTMTLQR3）。", "BankBusinessConfig_233", "ebg-aqap-banks-cmb-opa")
            )).isAccNo(true).build();
    /**
     * 多级现金池划拨关系编号
     */
    private static final PropertyConfigItem CMB_CMP_RLTNBR = PropertyConfigItem.builder()
            .key("CMB_CMP_RLTNBR")
            .mlName(new MultiLangEnumBridge("多级现金池划拨关系编号", "BankBusinessConfig_234", "ebg-aqap-banks-cmb-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("多级现金池划拨关系编号，适用于归集户余额查询接口（当日余额NTMTLQR3）。", "BankBusinessConfig_235", "ebg-aqap-banks-cmb-opa")
            )).isAccNo(true).build();

    /**
     * 是否查询上存余额
     */
    public static boolean isQueryDepositBalance(String accNo) {
        // Boolean.parseBoolean gives true only for "true", ignoring case, and false for null or
        // any other text. An account with no stored value therefore never triggers the extra
        // deposit-balance query, and neither does one left at the false default.
        return Boolean.parseBoolean(CMB_OPA_IS_QUERY_DEPOSIT_BALANCE.getCurrentValueWithObjectID(accNo));
    }
}
