package pt.cytafen.core.ggutils;

import android.util.Log;

/**
 * Escreve no log do android, com uma tag por chamada.
 */
public class GGLogger {

    public static void log_d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log_i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log_w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void log_e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Escreve uma exceção no log, com o nome da classe onde foi apanhada como tag.
     */
    public static void log_exception(Class<?> cls, Exception e) {
        Log.e(cls.getSimpleName(), e.getClass().getName() + ": " + e.getMessage(), e);
    }
}
