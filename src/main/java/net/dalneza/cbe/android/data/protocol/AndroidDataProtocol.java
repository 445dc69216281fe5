package net.dalneza.cbe.android.data.protocol;

import com.google.gson.Gson;

/**
 * Every reply of the CBE Server. Status "1" is success, otherwise Data is the error text.
 * Checksum is the MD5 hex of Data.
 */
public class AndroidDataProtocol {

    public String Status;
    public String Data;
    public String Checksum;

    /**
     * Returns null when the text is no such JSON.
     */
    public static AndroidDataProtocol fromJson(String json) {
        try {
            AndroidDataProtocol dp = new Gson().fromJson(json, AndroidDataProtocol.class);
            return (dp == null || dp.Status == null) ? null : dp;
        } catch (Exception ex) {
            return null;
        }
    }
}
