/*
 * Fills a list with the templates stored under "USER" and shows them as images in a two-column
 * grid. A placeholder view appears when that list is empty. The list field is shared with the
 * inner adapter, refilled in onResume, and needs the views from onCreateView in place first. A tap
 * casts the host to HomeActivity, switches it to template mode and hands over the row position,
 * the "USER" key and that template's ratio.
 */
package app.crop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvizo.banner.R;
import com.dalvizo.banner.activity.homeactivity.HomeActivity;

import database.SavedTemplate;
import database.TemplateDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * The "Edit Saved Templates" page: the user's saved templates, newest first, in a two-column
 * grid. A tap opens the editor on that template through HomeActivity.
 */
public final class ThirdTabFragment extends Fragment {
    public static final Companion companion = new Companion();
    /**
     * The adapter reads this same list; it is cleared and refilled in place, never replaced, so
     * the adapter never needs a new reference.
     */
    private final ArrayList<SavedTemplate> templates = new ArrayList<>();
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_tab_fragment, container, false);
        this.recyclerView = root.findViewById(R.id.user_templates);
        this.emptyView = root.findViewById(R.id.user_templates_empty);
        // The layout manager and adapter are set here once; onResume only changes the data and
        // notifies.
        this.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        this.recyclerView.setAdapter(new TemplateAdapter());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a template saved in the editor shows up here.
        this.templates.clear();
        this.templates.addAll(TemplateDatabase.getInstance(requireContext()).getTemplateListDes("USER"));
        this.recyclerView.getAdapter().notifyDataSetChanged();
        // The empty view and the grid are decided on each resume, after the reload above.
        this.emptyView.setVisibility(this.templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openTemplate(int position) {
        HomeActivity activity = (HomeActivity) getActivity();
        // What the two flags mean is up to HomeActivity; this call comes before setEditParams.
        activity.setTemplateMode(true, false);
        // The position indexes the same "USER" list the editor reads.
        activity.setEditParams(position, "USER", this.templates.get(position).getRatio());
    }

    private final class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain ImageViews built in code with no item layout; adjustViewBounds with
            // wrap-content height lets each row's height follow its image's proportions.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            // Padding values here are raw pixels, not dp.
            imageView.setPadding(8, 8, 8, 8);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Glide loads the saved preview straight from its file path and ties the request to
            // this item view.
            Glide.with(holder.itemView).load(new File(templates.get(position).getImagePath())).into((ImageView) holder.itemView);
            // The position is read at tap time, so it matches the current order of templates.
            holder.itemView.setOnClickListener(view -> openTemplate(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final ThirdTabFragment newInstance() {
            return new ThirdTabFragment();
        }
    }
}
