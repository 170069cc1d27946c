/*
 * Returns a constant platform target name, always "fabric", whenever getCurrentTarget is called.
 */
package architectury_inject_beginnersdelight_common262_ec9be3f3cd444439a4591c672ffbf7d1_abb1de9edf30d19f8afaf2118334e902456ede6d63e20db9159c32212fb25423common262060devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
