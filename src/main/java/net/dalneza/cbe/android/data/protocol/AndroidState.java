package net.dalneza.cbe.android.data.protocol;

/**
 * The request kinds of the CBE Server protocol, sent by name.
 */
public enum AndroidState {
    Test,
    Login,
    RequestSoal,
    Reserved1,
    InitUjianOffline,
    CheckAllowUjianOffline
}
