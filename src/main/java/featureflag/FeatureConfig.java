/*
 * Holds the feature set for one build variant, chosen by a version code. setVersion normalizes the
 * code to one of four known values and refills a shared list of Feature values; isEnabled reads
 * that list and isLegacyVersion reads the code. Until setVersion runs, the list is empty and every
 * feature is off, so it must be called before feature checks matter.
 */
package featureflag;

import java.util.ArrayList;

public abstract class FeatureConfig {

    private static volatile ArrayList enabledFeatures = new ArrayList();
    private static volatile String version = "";

    public static boolean isEnabled(Feature feature) {
        return enabledFeatures.contains(feature);
    }

    /**
     * Only "173" and "123" count as legacy.
     */
    public static boolean isLegacyVersion() {
        return version.equals("123") || version.equals("173");
    }

    public static void setVersion(String versionToSet) {
        // Clearing first means switching variants drops the previous variant's features. The clear
        // happens before the argument is checked, so a null argument leaves the list empty when it
        // throws.
        enabledFeatures.clear();

        // Anything other than "178", "168" or "173", including unknown values, ends up as
        // "123". A null argument throws NullPointerException.
        if (versionToSet.equals("178")) {
            version = "178";
        } else if (versionToSet.equals("123")) {
            version = "123";
        } else if (versionToSet.equals("168")) {
            version = "168";
        } else if (versionToSet.equals("173")) {
            version = "173";
        } else {
            version = "123";
        }


        // Exactly one branch runs, because version is already one of the four codes. Every variant
        // enables SHOW_DPH_BOTTOM_LAYOUT, SHOW_SETTING_POWER_SWITCH and SHOW_DPH_WORK_SWITCH.
        // "178" gets 21 features, a superset of the 10 for "168".
        if (version.equals("178")) {
            enabledFeatures.add(Feature.ENABLE_BLE_METER);
            enabledFeatures.add(Feature.MASK_BID_ADDRESS);
            enabledFeatures.add(Feature.SHOW_DPH_TOP_BID_STATE);
            enabledFeatures.add(Feature.SHOW_DPH_BOTTOM_LAYOUT);
            enabledFeatures.add(Feature.SHOW_DPH_HOME_RECOMMEND);

            enabledFeatures.add(Feature.SHOW_DPH_HOME_QR_CODE);
            enabledFeatures.add(Feature.ENABLE_CHANGE_OFF_CAR_ADDRESS);
            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_NO_METER_GUIDE);
            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_QUERY_HSR);

            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_SWITCH_AUTO_BID);
            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_WALLET);

            enabledFeatures.add(Feature.SHOW_MESSAGE_FUNCTION);
            enabledFeatures.add(Feature.SHOW_SETTING_POWER_SWITCH);
            enabledFeatures.add(Feature.SHOW_SETTING_SECOND_PHONE);


            enabledFeatures.add(Feature.SHOW_DPH_REVENUE_QUERY_FARE);

            enabledFeatures.add(Feature.SHOW_DPH_WORK_SWITCH);

            enabledFeatures.add(Feature.SHOW_DPH_RECOMMEND);

            enabledFeatures.add(Feature.SHOW_DPH_PAY_RECEIPT);

            enabledFeatures.add(Feature.SHOW_DPH_PAY_QR_LIST);

            enabledFeatures.add(Feature.SHOW_SETTING_CALL_CAR_TEST);

            enabledFeatures.add(Feature.SHOW_SETTING_LICENSE_PLATE_WARNING);

        } else if (version.equals("168")) {
            enabledFeatures.add(Feature.SHOW_DPH_BOTTOM_LAYOUT);
            enabledFeatures.add(Feature.SHOW_DPH_HOME_QR_CODE);
            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_QUERY_HSR);

            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_SWITCH_AUTO_BID);

            enabledFeatures.add(Feature.SHOW_MESSAGE_FUNCTION);
            enabledFeatures.add(Feature.SHOW_SETTING_POWER_SWITCH);
            enabledFeatures.add(Feature.SHOW_SETTING_SECOND_PHONE);


            enabledFeatures.add(Feature.SHOW_DPH_REVENUE_QUERY_FARE);

            enabledFeatures.add(Feature.SHOW_DPH_WORK_SWITCH);

            enabledFeatures.add(Feature.SHOW_DPH_PAY_QR_LIST);

        } else if (version.equals("123")) {
            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_NO_METER_GUIDE);
            enabledFeatures.add(Feature.USE_123_ONE_BUTTON_POPUP);
            enabledFeatures.add(Feature.SHOW_DPH_BOTTOM_LAYOUT);

            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_WALLET);
            enabledFeatures.add(Feature.USE_DPH_FUNCTION_123_SKILL);
            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_BANK_ACCOUNT);

            enabledFeatures.add(Feature.SHOW_SETTING_POWER_SWITCH);

            enabledFeatures.add(Feature.SHOW_DPH_WORK_SWITCH);
        } else if (version.equals("173")) {
            enabledFeatures.add(Feature.USE_123_ONE_BUTTON_POPUP);
            enabledFeatures.add(Feature.SHOW_DPH_BOTTOM_LAYOUT);
            enabledFeatures.add(Feature.USE_DPH_FUNCTION_123_SKILL);
            enabledFeatures.add(Feature.SHOW_DPH_FUNCTION_BANK_ACCOUNT);

            enabledFeatures.add(Feature.SHOW_SETTING_POWER_SWITCH);

            enabledFeatures.add(Feature.SHOW_DPH_WORK_SWITCH);
        }
    }

}
