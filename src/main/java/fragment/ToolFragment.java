package fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A panel the editor shows in its tool frame; isCreated tells whether its view exists.
 */
public class ToolFragment extends Fragment {
    private boolean created;

    public boolean isCreated() {
        return created;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        created = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        created = false;
    }
}
