package bellanix.dailybible.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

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
		super(context.getApplicationContext(), 0, new ArrayList<SearchItem>());
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first call's application context is kept, so no screen is held; later callers get
	 * that same instance, and getView inflates rows through the list's own context.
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
             // The list's context is the screen that shows it now.
             convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search,null);
         }


         // Get the item for this position
         SearchItem item = getItem(position);


         // Lookup view for data population
         TextView titleView = convertView.findViewById(R.id.searchTitleTextView);
         TextView contentView = convertView.findViewById(R.id.searchContentTextView);


         // Populate the data into the template view using the data object
         titleView.setText(item.mChapter != null ? item.mChapter.title + ":" + item.mId : item.mTitle);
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
    	// Every case-insensitive occurrence is wrapped in its own casing; e.g. searching "lord" in
    	// "Lord of lords" gives "<b>Lord</b> of <b>lord</b>s".
    	if(mSearch != null && !mSearch.isEmpty() && StringUtils.containsIgnoreCase(text, mSearch)) {
    		text = Pattern.compile(Pattern.quote(mSearch), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).replaceAll("<b>$0</b>");
    	}

    	return text;
    }


}
