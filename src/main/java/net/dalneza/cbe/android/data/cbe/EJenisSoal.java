package net.dalneza.cbe.android.data.cbe;

public enum EJenisSoal {
    PilihanGanda,
    Essay
}
