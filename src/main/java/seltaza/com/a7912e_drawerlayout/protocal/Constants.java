/*
 * Two-letter ISO 639 language codes used as language keys.
 */
package seltaza.com.a7912e_drawerlayout.protocal;

public class Constants {
    public static final String SPANISH = "es";
    public static final String ENGLISH = "en";
    public static final String KOREAN = "ko";
    public static final String SIMPLIFIED_CHINESE= "zh";
}
