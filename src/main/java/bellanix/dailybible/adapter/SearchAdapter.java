package bellanix.dailybible.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bellanix.dailybible.R;
import bellanix.dailybible.model.SearchItem;

import org.apache.commons.lang3.StringUtils;

/**
 * Process-wide search results list backed by an ArrayAdapter, with the search term bolded in each
 * shown result.
 */
public class SearchAdapter extends ArrayAdapter<SearchItem>{
	private static SearchAdapter sSearchAdapter = null;
	private Context mContext = null;
	private String mSearch = "";

	private SearchAdapter(Context context) {
		super(context, 0, new ArrayList<SearchItem>());
		mContext = context;
	}

	/**
	 * Only the first call's context is kept; later callers get that same instance, and getView
	 * casts that context to Activity.
	 */
	public static SearchAdapter get(Context context) {
		if (sSearchAdapter == null) {
			sSearchAdapter = new SearchAdapter(context);
		}
		return sSearchAdapter;
	}

	public void setSearchTerm(String search) {
		mSearch = search;
	}

	/**
	 * Each item is inserted at index 0, so the list shows the batch in reverse order, above
	 * earlier results.
	 */
	public void add(ArrayList<SearchItem> items) {
		for(SearchItem item: items) {
			this.insert(item, 0);
		}
	}

	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
		 // Check if an existing view is being reused, otherwise inflate the view
         if (convertView == null) {
             // Needs mContext to be an Activity, otherwise the cast throws.
             convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_item_search,null);
         }


         // Get the item for this position
         SearchItem item = getItem(position);


         // Lookup view for data population
         TextView titleView = convertView.findViewById(R.id.searchTitleTextView);
         TextView contentView = convertView.findViewById(R.id.searchContentTextView);


         // Populate the data into the template view using the data object
         titleView.setText(item.mChapter.title + ":" + item.mId);
         contentView.setText(Html.fromHtml(highlightSearch(item.mText)));


         // Return the completed view to render on screen
         return convertView;

     }

	public ArrayList<SearchItem> getData() {
		ArrayList<SearchItem> lst = new ArrayList<SearchItem>();
		for (int i=0; i < this.getCount(); i++){
			lst.add(this.getItem(i));
		}

		return lst;
	}

    private String highlightSearch(String text) {
    	// Only the first match's exact casing is taken, then every case-insensitive occurrence is
    	// wrapped with that casing; e.g. searching "lord" in "Lord of lords" gives "<b>Lord</b> of
    	// <b>Lord</b>s".
    	if(mSearch != null && !mSearch.isEmpty() && StringUtils.containsIgnoreCase(text, mSearch)) {
    		int startIndex = StringUtils.indexOfIgnoreCase(text, mSearch);
    		String match = StringUtils.substring(text, startIndex, startIndex + mSearch.length());
    		if(!match.isEmpty()) {
    			text = StringUtils.replaceIgnoreCase(text, match, "<b>" + match + "</b>");
    		}
    	}

    	return text;
    }


}
