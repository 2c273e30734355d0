package jp.co.weltalin.android.mobileinsight.util;

/** An int flag: 1 for true and 0 for false, or any int given as it is. */
public class BooleanFlag {

    private final int value;

    public BooleanFlag(boolean value) {
        this(value ? 1 : 0);
    }

    public BooleanFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
