/*
 * String keys for values stored and read through the app's preference utility.
 */
package com.dalnotra.DalnotraSmart.constants;

public class AppConstant {

    public static final String KEY_IS_FIRST = "key_is_first";
    public static final String KEY_LIST_DEVICE = "key_list_device";
}
