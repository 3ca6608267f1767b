package app.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evdenor.xnappsales.ulth.R;

import app.util.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RouteNotebookFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RouteNotebookFragment extends Fragment {

    public EditText messageEdit;
    public String prefKey;
    public Integer noteId;

    public RouteNotebookFragment() {
        // Required empty public constructor
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RouteNotebookFragment.
     */
    public static RouteNotebookFragment newInstance(Integer param1, String param2) {
        // param1 is the note id used in the preference key. It is unboxed by putInt, so passing
        // null throws NullPointerException.
        RouteNotebookFragment fragment = new RouteNotebookFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            noteId = getArguments().getInt("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_route_notebook_layout, container, false);
        messageEdit = (EditText) rootView.findViewById(R.id.etMessage);
        // Each note id gets its own stored text. Example: note 3 reads and writes
        // "Pref_Note_Book3".
        prefKey = "Pref_Note_Book" + noteId;
        String message = AppUtils.getPreference(prefKey, getActivity());
        messageEdit.setText(message);
        return rootView;
    }

    @Override
    public void onPause() {
        // Saving on every pause keeps the text when the user leaves the tab or the app. It relies
        // on prefKey and messageEdit set in onCreateView.
        AppUtils.setPreference(prefKey, messageEdit.getText().toString(), getActivity());
        super.onPause();

    }
}
