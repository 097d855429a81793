// Stand-in for the host platform: input kinds of a setting.
package kd.ebg.egf.common.constant;

public enum ConfigInputType {

    CLICK_TEXT("clickText");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
