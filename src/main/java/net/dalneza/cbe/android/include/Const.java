package net.dalneza.cbe.android.include;

public class Const {

    public static String getUrlCbeServer(String address) {
        return "http://" + address + ":8104";
    }
}
