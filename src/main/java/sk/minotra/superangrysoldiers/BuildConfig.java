package sk.minotra.superangrysoldiers;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
