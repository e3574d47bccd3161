/*
 * Shows one product's external links and technical specifications as a sectioned list, and opens a
 * link when its row is tapped. The product comes from setSpecs or, after recreation, from the
 * "specs" parcelable that onSaveInstanceState writes and onCreate reads back. onCreateView builds
 * ProductDetailAdapter, which works out its section indexes once, in its constructor, from
 * whatever specs holds at that moment. Section indexes are handed out in order and only to
 * non-empty lists, so links come first when both exist. A tapped link opens through an ACTION_VIEW
 * intent, or through an error dialog when no activity can handle it.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welviro.oetouch.model.ProductSpecifications;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;
import app.adapter.SectionAdapter;
import toolbar.ToolbarConfig;
import app.ui.TwoLineHolder;
import app.util.DocumentViewer;

public class ProductDetailFragment extends ApplicationPage implements AdapterView.OnItemClickListener {

    @UIOutlet(R.id.list_view)
    private ListView listView;

    /**
     * Read by the adapter on every size and item lookup; when it is null every section size is 0
     * and updateSections marks both sections absent.
     */
    private ProductSpecifications specs;

    /**
     * Asks the package manager for activities that match the intent under MATCH_DEFAULT_ONLY,
     * which is the same filter startActivity applies to implicit intents; returns false when the
     * fragment is not attached to an activity.
     */
    private boolean canResolve(Intent intent) {
        Activity act = getActivity();
        if (act != null) {
            return act.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        }
        return false;
    }

    @Override
    protected void configureToolbar(ToolbarConfig toolbar) {
        toolbar.setTitle(R.string.title_product_detail);
    }

    /**
     * Only stores the reference and does not rebuild the adapter's sections, so it has to be
     * called before onCreateView for the data to show.
     */
    public void setSpecs(ProductSpecifications specs) {
        this.specs = specs;
    }

    //region Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote under the same "specs" key; on a first creation
        // specs keeps whatever setSpecs stored.
        if (savedInstanceState != null) {
            specs = savedInstanceState.getParcelable("specs");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.simple_list, container, false);
        // Must run before listView is touched, because listView is only assigned through its
        // outlet annotation.
        UIUtils.connectUIOutlets(result, this);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        ProductDetailAdapter adapter = new ProductDetailAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return result;
    }
    //endregion

    @Override
    @SuppressLint("DefaultLocale")
    public void onItemClick(AdapterView<?> adapterView, View control, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        // Only link rows react to a tap; spec rows and any other item are ignored.
        if (item instanceof ProductSpecifications.ExternalLink) {
            String link = ((ProductSpecifications.ExternalLink) item).getUrl();
            // Create an appropriate intent - PDF documents are opened through a viewer URI
            Uri target = DocumentViewer.isPdf(link) ? DocumentViewer.buildViewerUri(link) : Uri.parse(link);
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, target);
            // Checking first avoids the ActivityNotFoundException that startActivity throws when
            // nothing handles the URI, and shows the msg_cannot_disp_url error instead.
            if (canResolve(linkIntent)) {
                startActivity(linkIntent);
            } else {
                OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_cannot_disp_url);
            }
        }
    }

    //region Adapter implementation
    private class ProductDetailAdapter extends SectionAdapter {

        @SuppressLint("InflateParams")
        private View createLinkView(ItemPosition pos, View child, ViewGroup parent) {
            final TwoLineHolder holder;
            if (child == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                child = inflater.inflate(R.layout.simple_list_item, parent, false);
                holder = new TwoLineHolder(child);
                child.setTag(holder);
            } else {
                holder = (TwoLineHolder) child.getTag();
            }

            ProductSpecifications.ExternalLink link = (ProductSpecifications.ExternalLink) getChildItem(pos);

            // Extract the title and format
            SpannableString content = new SpannableString(link.getTitle());
            // The span runs from 0 to the title's length, so the whole title is underlined, and it
            // is drawn in the accent color so it looks like a link.
            content.setSpan(new UnderlineSpan(), 0, link.getTitle().length(), 0);
            holder.title.setTextSize(17);
            holder.title.setText(content);
            holder.title.setTextColor(accentColor);
            return child;
        }

        private View createSpecView(ItemPosition pos, View child, ViewGroup parent) {
            final TwoLineHolder holder;
            if (child == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                child = inflater.inflate(R.layout.list_item_tech_spec, parent, false);
                holder = new TwoLineHolder(child);
                child.setTag(holder);
            } else {
                holder = (TwoLineHolder) child.getTag();
            }

            ProductSpecifications.TechSpec spec = (ProductSpecifications.TechSpec) getChildItem(pos);
            holder.title.setText(spec.getTitle());
            holder.subtitle.setText(spec.getValue());
            return child;
        }

        private String linksTitle = "";
        private String specsTitle = "";

        /**
         * Color resolved once in the constructor and applied to every link title.
         */
        private int accentColor;

        /**
         * A value of -1 means the section is absent; otherwise it is the position updateSections
         * gave it, 0 or 1.
         */
        private int linksSection = -1;
        private int specsSection = -1;

        public ProductDetailAdapter() {
            if (getActivity() != null) {
                Resources res = getActivity().getResources();
                specsTitle = res.getString(R.string.section_tech_specs);
                linksTitle = res.getString(R.string.section_links);
            }
            accentColor = UIUtils.getColor(getActivity(), R.color.app_primary);
            updateSections();
        }

        /**
         * Counts the sections that are present: with both lists non-empty it returns 2, and with
         * only specs it returns 1.
         */
        @Override
        public int getSectionCount() {
            int result = 0;
            if (linksSection >= 0) {
                ++result;
            }
            if (specsSection >= 0) {
                ++result;
            }
            return result;
        }

        @Override
        public int getSectionSize(int section) {
            if (specs == null) {
                return 0;
            }

            // Sizes are matched against the stored indexes rather than fixed numbers, so section 0
            // can be either the links or the specs.
            if (section == linksSection) {
                return specs.getExternalLinks().size();
            } else if (section == specsSection) {
                return specs.getTechSpecs().size();
            }
            return 0;
        }

        @Override
        public Object getSectionHeader(int section) {
            String result = null;
            if (section == linksSection) {
                result = linksTitle;
            } else if (section == specsSection) {
                result = specsTitle;
            }
            // A section that matches neither index gets an empty header, and so does one whose
            // title was never loaded because the adapter was built while detached.
            return result == null ? "" : result;
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            String label = (String) getSectionHeader(section);
            TwoLineHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_section_header, parent, false);
                holder = new TwoLineHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TwoLineHolder) convertView.getTag();
            }
            holder.title.setText(label);
            return convertView;
        }

        /**
         * Called only for positions inside the sizes that getSectionSize reports, so a section
         * that matches is known to have a non-null specs and a valid childIndex.
         */
        @Override
        public Object getChildItem(ItemPosition pos) {
            Object result = null;
            if (pos.section == linksSection) {
                result = specs.getExternalLinks().get(pos.childIndex);
            } else if (pos.section == specsSection) {
                result = specs.getTechSpecs().get(pos.childIndex);
            }
            return result;
        }

        @Override
        public long getChildId(ItemPosition pos) {
            return pos.childIndex;
        }

        @Override
        public View getChildView(ItemPosition pos, View convertView, ViewGroup parent) {
            View result = null;
            if (pos.section == linksSection) {
                result = createLinkView(pos, convertView, parent);
            } else if (pos.section == specsSection) {
                result = createSpecView(pos, convertView, parent);
            }
            return result;
        }

        /**
         * Two row layouts are used: type 1 for link rows and type 0 for spec rows. This keeps the
         * recycled views, and the holder casts on them, separate.
         */
        @Override
        public int getChildViewTypeCount() {
            return 2;
        }

        @Override
        public int getChildViewType(ItemPosition pos) {
            return (pos.section == linksSection) ? 1 : 0;
        }

        /**
         * Assigns section indexes in order, skipping empty lists. Links 2 and specs 3 gives
         * linksSection 0 and specsSection 1; links empty and specs 3 gives linksSection -1 and
         * specsSection 0, so the specs then take section 0.
         */
        public void updateSections() {
            linksSection = -1;
            specsSection = -1;

            if (specs != null) {
                int sectionIndex = 0;
                if (CollectionUtils.hasItems(specs.getExternalLinks())) {
                    linksSection = sectionIndex++;
                }
                if (CollectionUtils.hasItems(specs.getTechSpecs())) {
                    specsSection = sectionIndex;
                }
            }
            // Tells the list to ask again for counts and views, since section indexes may have
            // moved.
            notifyDataSetChanged();
        }
    }
    //endregion

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parcelable is only written when specs is set, which matches the null check onCreate
        // makes when restoring it.
        super.onSaveInstanceState(outState);
        if (specs != null) {
            outState.putParcelable("specs", specs);
        }
    }
}
