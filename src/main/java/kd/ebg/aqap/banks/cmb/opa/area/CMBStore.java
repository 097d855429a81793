/*
 * Holds the branch table as one shared instance built when the class is first used, so the
 * resource is read at most once per class loader. Both lookups scan the rows in file order and
 * return the first row whose column is a prefix of the trimmed argument, or null when none is.
 */
package kd.ebg.aqap.banks.cmb.opa.area;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 招行分行号表，读取同目录资源 CMBArea.csv（省份,城市,分行号）。
 * 名称以表中的省份/城市名开头即匹配（如“北京市”匹配“北京”），按省份匹配时取该省的第一行。
 */
public class CMBStore {
    /**
     * Eager creation means a failure in the constructor surfaces as a class initialization error
     * on first use of CMBStore, not as an exception from getInstance.
     */
    private static final CMBStore instance = new CMBStore();

    private final List<CMBArea> areas = new ArrayList<CMBArea>();

    private CMBStore() {
        // A missing resource makes getResourceAsStream return null, the reader constructor then
        // throws, and the catch below wraps that into a service exception.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(CMBStore.class.getResourceAsStream("CMBArea.csv"), StandardCharsets.UTF_8))) {
            // Discards the first line as a header.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // Rows that do not split into exactly three columns are skipped silently, e.g. a
                // blank line or a name that itself contains a comma.
                String[] cols = line.trim().split(",");
                if (cols.length == 3) {
                    areas.add(new CMBArea(cols[0].trim(), cols[1].trim(), cols[2].trim()));
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取分行号表失败：%s", "CMBStore_0", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    public static CMBStore getInstance() {
        return instance;
    }

    /**
     * A null argument throws NullPointerException; example: "  深圳市南山区" is trimmed and matches a
     * row whose city is "深圳", and a row with an empty city column would match any input.
     */
    public CMBArea matchCity(String city) {
        for (CMBArea area : areas) {
            if (city.trim().startsWith(area.getCity())) {
                return area;
            }
        }
        return null;
    }

    /**
     * Same scan on the province column, so among rows sharing a province the one listed first in
     * the file is returned.
     */
    public CMBArea matchProvince(String province) {
        for (CMBArea area : areas) {
            if (province.trim().startsWith(area.getProvince())) {
                return area;
            }
        }
        return null;
    }
}
