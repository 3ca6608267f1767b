/*
 * Lists the stored chat contacts and opens a chat with the one tapped. onCreateView loads all
 * contacts from ChatDatabaseAdapter and shows them. searchItems, which ChatTabList calls for the
 * second page, switches to a filtered list. The searchActive flag tells the click handler which
 * list the shown positions index, so allItems, filteredItems and the adapter must stay in step. A
 * click passes the choice to ChatActivity only through fields of the ChatManager singleton.
 */
package com.evdenor.xnapppresales.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.data.AppSettings;
import messaging.ChatDrawableFactory;
import messaging.ChatManager;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

public class SupervisorListFragment extends Fragment {
	/**
	 * Set by searchItems and never cleared in this class, so after the first search, clicks always
	 * read filteredItems.
	 */
	public boolean searchActive = false;
	public ArrayList<ChatUser.ChatUserItem> filteredItems;
	public ArrayList<ChatUser.ChatUserItem> allItems;
	public ListView listView;
	public Toolbar toolbar;

	/**
	 * Create a new instance of this fragment.
	 *
	 * @return New instance.
	 */
	public static SupervisorListFragment newInstance(String msg, int index) {
		SupervisorListFragment fragment = new SupervisorListFragment();
		Bundle args = new Bundle();
		// Only msg is stored in the arguments, under "msg".
		args.putString("msg", msg);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * A name matches when its upper-case form contains the upper-cased query, or its lower-case
	 * form contains the query as given, so "ANN", "ann" and "Ann" all match "Ann".
	 */
	public final void filterItems(String query) {
		// A new list is built on each call. Any exception, such as allItems still being null
		// before onCreateView, skips showItems and leaves the old adapter on screen.
		filteredItems = new ArrayList<>();
		try {
			for (int i = 0; i < allItems.size(); i++) {
				if (allItems.get(i).getUserName().toUpperCase().contains(query.toUpperCase())
						|| allItems.get(i).getUserName().toLowerCase().contains(query)) {
					filteredItems.add(allItems.get(i));
				}
			}

			showItems(filteredItems);
		} catch (Exception ignored) {
		}
	}

	public final void showItems(ArrayList<ChatUser.ChatUserItem> items) {
		// A fresh adapter per call rather than updating the old one.
		SupervisorAdapter adapter = new SupervisorAdapter(getActivity(), items);
		listView.setAdapter(adapter);
	}

	public void searchItems(String query) {
		// Set before filtering, so later clicks index the same list that is about to be shown.
		searchActive = true;
		filterItems(query);
	}

	/**
	 * Inflates the contact list and opens the chat of a tapped entry.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_supervisor, container, false);
		listView = (ListView) view.findViewById(R.id.lvSRoute);
		// The toolbar belongs to the host activity. It is used only to collapse an expanded action
		// view after a click.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_header);
		ChatDatabaseAdapter db = new ChatDatabaseAdapter(getActivity());
		allItems = db.getContacts(false);
		showItems(allItems);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The position indexes the list being shown, chosen by searchActive. A code of
				// "ALL", in any case, is swapped for the all-users code from AppSettings.
				String selectedUserCode = (searchActive ? filteredItems : allItems).get(position).getUserCode();
				ChatManager.getInstance().chatTitle = (searchActive ? filteredItems : allItems).get(position).getUserName();

				if (selectedUserCode.equalsIgnoreCase("ALL")) {
					ChatManager.getInstance().groupCode = AppSettings.getAllUserCode();
				} else {
					ChatManager.getInstance().groupCode = selectedUserCode;
				}

				// The intent carries no extras. The chat to open travels only through the
				// ChatManager fields set above.
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				startActivity(intent);

				if (toolbar.hasExpandedActionView()) {
					toolbar.collapseActionView();
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class SupervisorAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<ChatUser.ChatUserItem> items = new ArrayList<>();

		public SupervisorAdapter(Context context, ArrayList<ChatUser.ChatUserItem> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so rows must be read from the lists
			// directly, as the click handler does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so no row is recycled.
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = mInflater.inflate(R.layout.chat_lv_layout, null);

			if (row == null) {
				return row;
			}

			TextView txtMenu = (TextView) row.findViewById(R.id.tv_MenuText);
			ImageView imgIcon = (ImageView) row.findViewById(R.id.iv_menuIcon);
			ImageView imgIndicator = (ImageView) row.findViewById(R.id.iv_menuDot);
			row.findViewById(R.id.llTime).setVisibility(View.INVISIBLE);
			row.findViewById(R.id.tv_Menu_Msg).setVisibility(View.GONE);
			txtMenu.setText(items.get(position).getUserName());

			// Type 1 gets the plain avatar. Any other type gets the supervisor avatar, with the
			// dot indicator made visible.
			if (items.get(position).getUserType() == 1) {
				ChatDrawableFactory drawableFactory = new ChatDrawableFactory(getActivity());
				Bitmap icon = drawableFactory.loadBitmap(R.drawable.chat_avatar);
				imgIcon.setImageBitmap(icon);
			} else {
				imgIndicator.setVisibility(View.VISIBLE);
				ChatDrawableFactory drawableFactory = new ChatDrawableFactory(getActivity());
				Bitmap icon = drawableFactory.loadBitmap(R.drawable.chat_supervisor_avater);
				imgIcon.setImageBitmap(icon);

				drawableFactory = new ChatDrawableFactory(getActivity());
				icon = drawableFactory.loadBitmap(R.drawable.supervisor_dot);
				imgIndicator.setImageBitmap(icon);
			}

			return row;
		}
	}
}
