// Stand-in for the maker's SDK: mainland mobile number checks and masking.
package com.core.sdk.utils;

public class PhoneNumberUtil
{
    public enum Phone_Type
    {
        chinaMobile, chinaUnicom, chinaTelecom, unknow, invalid
    }

    private static final String[] MOBILE = {"134", "135", "136", "137", "138", "139", "147", "148", "150", "151", "152",
            "157", "158", "159", "165", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};
    private static final String[] UNICOM = {"130", "131", "132", "145", "146", "155", "156", "166", "167", "171", "175",
            "176", "185", "186", "196"};
    private static final String[] TELECOM = {"133", "149", "153", "162", "173", "174", "177", "180", "181", "189", "190",
            "191", "193", "199"};

    /** invalid unless 11 digits starting with 1; unknow when the prefix is no known carrier's. */
    public static Phone_Type isValidPhoneNumber(String number)
    {
        if (number == null)
            return Phone_Type.invalid;
        String n = number.trim();
        if (n.startsWith("+86"))
            n = n.substring(3);
        if (!n.matches("1\\d{10}"))
            return Phone_Type.invalid;
        String p = n.substring(0, 3);
        if (contains(MOBILE, p))
            return Phone_Type.chinaMobile;
        if (contains(UNICOM, p))
            return Phone_Type.chinaUnicom;
        if (contains(TELECOM, p))
            return Phone_Type.chinaTelecom;
        return Phone_Type.unknow;
    }

    private static boolean contains(String[] arr, String p)
    {
        for (String s : arr)
        {
            if (s.equals(p))
                return true;
        }
        return false;
    }

    /** Masks the middle digits: "13812345678" gives "138****5678"; short numbers are returned as given. */
    public static String getAnonymousPhoneNum(String number)
    {
        if (number == null || number.length() < 7)
            return number;
        int len = number.length();
        int keepHead = 3;
        int keepTail = 4;
        StringBuilder sb = new StringBuilder(number.substring(0, keepHead));
        for (int i = keepHead; i < len - keepTail; i++)
            sb.append('*');
        sb.append(number.substring(len - keepTail));
        return sb.toString();
    }
}
