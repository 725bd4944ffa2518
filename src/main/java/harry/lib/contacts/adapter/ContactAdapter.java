/*
 * Adapter over a contact list that keeps two references: allContacts stays the full list, and
 * contacts is what the rows show. The filter scans allContacts on the filter's worker thread, and
 * publishResults replaces contacts with the matches, so every search starts from the full list.
 * Tapping a row passes "name\nnumber" to the contact list screen's static instance.
 */
package harry.lib.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishContactListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per contact; the filter keeps names containing the search text. A tap shares the contact.
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
	Context context;
	/**
	 * Both start as the same list passed in. Filtering replaces only contacts, never allContacts.
	 */
	List<ContactInfo> allContacts, contacts;

	public ContactAdapter(Context context, List<ContactInfo> contacts) {
		this.context = context;
		this.allContacts = contacts;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.scontact_item, parent, false);
		final ContactInfo info = contacts.get(position);
		((TextView) view.findViewById(R.id.txtName)).setText(info.getName());
		((TextView) view.findViewById(R.id.txtNumber)).setText(info.getPhoneNumber());
		// The listener is set again on every bind, because a recycled row must share the contact
		// now at this position, not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StylishContactListActivity.instance.shareContact(info.getName() + "\n" + info.getPhoneNumber());
			}
		});
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence cs) {
				// Matching ignores case and keeps the original order. An empty search text is
				// contained in every name, so it brings back the full list.
				String text = cs.toString().toLowerCase();
				List<ContactInfo> found = new ArrayList<ContactInfo>();
				for (ContactInfo info : allContacts) {
					if (info.getName().toLowerCase().contains(text))
						found.add(info);
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence cs, FilterResults results) {
				contacts = (List<ContactInfo>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
