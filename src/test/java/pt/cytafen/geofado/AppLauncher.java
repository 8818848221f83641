package pt.cytafen.geofado;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: the stand-in server, then StartActivity as the launcher starts it,
 * until the activity it opens shows; prints what the POI list shows.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppTestSupport.prepare();
        Intent next = AppTestSupport.runStart();
        System.out.println("StartActivity opened " + next.getComponent().getShortClassName());
        POIsActivity pois = Robolectric.buildActivity(POIsActivity.class, next).setup().get();
        ListView list = AppTestSupport.list(pois);
        AppTestSupport.waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView users = row.findViewById(R.id.tv_ucc);
            System.out.printf("%d. %s | %s | users' ratings: %s%n", i + 1,
                    ((TextView) row.findViewById(R.id.tv_poiname)).getText(),
                    ((TextView) row.findViewById(R.id.tv_poidescr)).getText(),
                    ((View) users.getParent()).getVisibility() == View.VISIBLE ? users.getText() : "none");
        }
    }
}
