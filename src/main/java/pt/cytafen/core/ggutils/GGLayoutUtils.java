package pt.cytafen.core.ggutils;

import android.content.Context;

public class GGLayoutUtils {

    /**
     * Altura da barra de estado do sistema, em pixels; 0 quando o sistema não a define.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
