/*
 * Shows a category's name and description in a dialog with no title, using a close button to
 * dismiss it.
 */
package pt.cytafen.geofado.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import pt.cytafen.geofado.R;

public class CategoryInfoDialogFrag extends AppCompatDialogFragment {
    private String _name;
    private String _desc;

    /**
     * The name and description travel in the arguments Bundle, so they are still there when the
     * system recreates the fragment.
     */
    public static CategoryInfoDialogFrag newInstance(String name, String desc){
        CategoryInfoDialogFrag myDialogFrag = new CategoryInfoDialogFrag();

        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("desc", desc);
        myDialogFrag.setArguments(args);

        return myDialogFrag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style is set before super.onCreate, so it is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.GGDialogThemeDark);

        super.onCreate(savedInstanceState);

        // read the arguments
        if(getArguments() != null) {
            _name = getArguments().getString("name");
            _desc = getArguments().getString("desc");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfrag_category_info, container, false);

        view.findViewById(R.id.bt_close).setOnClickListener(v -> {
            dismiss();
        });

        ((TextView)view.findViewById(R.id.tv_title)).setText(_name);
        ((TextView)view.findViewById(R.id.tv_desc)).setText(_desc);

        return view;
    }
}
