/*
 * Static settings shared across the app: an ad switch, the photo album folder name, ad placement
 * ids, and share and privacy texts.
 */
package mineren.giftextmaker;

public class MineRen_Const {

    public static boolean isActive_adMob = true;

    public static final String PHOTO_ALBUM = "GIFTextMaker";

    public static String FB_INTRESTITIAL_AD_PUB_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String FB_NATIVE_AD_PUB_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String FB_BANNER_AD_PUB_ID = "YOUR_FB_BANNER_PLACEMENT_ID";

    public static String SHARE_APP = "https://play.google.com/store/apps/developer?id=Demo%20Studio&hl=en";
    /**
     * HTML anchor markup that the ad screens show as privacy link text through Html.fromHtml;
     * PRIVACY_POLICY2 holds the bare address.
     */
    public static String PRIVACY_POLICY = "<a href='http://privacy.example/2017/02/privacy-policy.html'>Ads by Demo Studio</a>";
    public static String PRIVACY_POLICY2 = "http://privacy.example/2017/02/privacy-policy.html";
}
