/*
 * Asks the user for a one-to-five star rating of one POI and sends it to the server. When the
 * server reports success, it calls the completion listener and closes itself.
 */
package pt.cytafen.geofado.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult;
import pt.cytafen.geofado.R;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

public class POIClassificatinDialogFrag extends AppCompatDialogFragment {
    /**
     * The POI id being rated, read from the arguments in onCreate.
     */
    private long pID;
    OnCompleteListener onCompleteList;

    public interface OnCompleteListener {
        void onComplete();
    }

    public static POIClassificatinDialogFrag newInstance(long pID, OnCompleteListener onCompleteList){
        POIClassificatinDialogFrag fragment = new POIClassificatinDialogFrag();

        Bundle args = new Bundle();
        args.putLong("poiid", pID);
        // The listener is kept on the instance; only the POI id goes into the arguments Bundle, so
        // a recreated dialog falls back to its host activity (see onCreate).
        fragment.onCompleteList = onCompleteList;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.GGDialogThemeDark);

        super.onCreate(savedInstanceState);

        // read the arguments
        if(getArguments() != null) {
            pID = getArguments().getLong("poiid");
        }
        // A dialog that the system recreated has lost its listener; the host activity takes over.
        if (onCompleteList == null && getActivity() instanceof OnCompleteListener)
            onCompleteList = (OnCompleteListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfrag_poi_classification, container, false);

        RadioGroupPlus rgp = view.findViewById(R.id.rgp_starts);

        view.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            this.dismiss();
        });

        // Maps the checked radio button to a star count; if no button matches, vl stays at -1.
        view.findViewById(R.id.bt_ok).setOnClickListener(v -> {
            int vl = -1;
            switch (rgp.getCheckedRadioButtonId()){
                case R.id.rb_one_star:
                    vl = 1;
                    break;
                case R.id.rb_two_star:
                    vl = 2;
                    break;
                case R.id.rb_three_star:
                    vl = 3;
                    break;
                case R.id.rb_four_star:
                    vl = 4;
                    break;
                case R.id.rb_five_star:
                    vl = 5;
                    break;
            }

            // With no selection, the dialog stays open and nothing is sent.
            if(vl <= 0) return;

            GeoFadoAsyncTask gfServer = new GeoFadoAsyncTask(new GGAsyncTaskListener_v2() {
                @Override
                public void updateMessage(String status) {

                }

                @Override
                public void onFinishedTask(GGAsyncTaskResult result) {
                    // On any status other than SUCCESS, the dialog stays open and the listener is
                    // not called, so the user can try again.
                    if(result.getStatus().equals(GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS)){
                        // The listener must be non-null here, whether it came from newInstance or
                        // from the host activity.
                        onCompleteList.onComplete();
                        POIClassificatinDialogFrag.this.dismiss();
                    }
                }
            }, getActivity());

            // All parameters are strings: the action first, then the POI id and the star count.
            gfServer.execute(GeoFadoAsyncTask.ACTION_CLASS_POI, String.valueOf(pID), String.valueOf(vl));
        });

        return view;
    }
}
