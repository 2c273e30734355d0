package jp.co.weltalin.android.mobileinsight.util;

public class Constants {

    /** Marks a missing string; EventDataValidator compares with it by reference. */
    public static final String NULL_STRING = null;

}
