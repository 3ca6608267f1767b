package messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.chat.ChatActivity;
import com.evdenor.xnapppresales.chat.ChatDatabaseAdapter;
import com.evdenor.xnapppresales.chat.ChatUser;
import com.evdenor.xnappsales.ulth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The chats tab: the groups and the users with messages, newest first (ChatDatabaseAdapter
 * getChatList), each with its last message, time and unread count. Tapping an entry selects it in
 * ChatManager and opens ChatActivity; groups come with UserType 0.
 */
public class ChatListFragment extends Fragment {
	public boolean searchActive = false;
	public ArrayList<ChatUser> filteredItems;
	public ArrayList<ChatUser> allItems;
	public ListView listView;

	public static ChatListFragment newInstance(String msg, int index) {
		ChatListFragment f = new ChatListFragment();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_supervisor, container, false);
		listView = (ListView) view.findViewById(R.id.lvSRoute);
		refresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				ChatUser item = (searchActive ? filteredItems : allItems).get(position);
				ChatManager.getInstance().groupCode = item.getCode();
				ChatManager.getInstance().chatTitle = item.getName();
				ChatManager.getInstance().groupName = item.getKind() == 0 ? item.getName() : "";

				startActivity(new Intent(getActivity(), ChatActivity.class));
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Reloads the list from the chat database; a running search is cleared.
	 */
	public void refresh() {
		if (listView == null) {
			return;
		}
		searchActive = false;
		allItems = new ChatDatabaseAdapter(getActivity()).getChatList();
		listView.setAdapter(new ChatAdapter(getActivity(), allItems));
	}

	/**
	 * Shows the entries whose name contains the query in upper or lower case, as the contacts tab.
	 */
	public void search(String query) {
		searchActive = true;
		filteredItems = new ArrayList<>();
		for (int i = 0; i < allItems.size(); i++) {
			if (allItems.get(i).getName().toUpperCase().contains(query.toUpperCase())
					|| allItems.get(i).getName().toLowerCase().contains(query)) {
				filteredItems.add(allItems.get(i));
			}
		}
		listView.setAdapter(new ChatAdapter(getActivity(), filteredItems));
	}

	public class ChatAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<ChatUser> items;

		public ChatAdapter(Context context, ArrayList<ChatUser> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(context).inflate(R.layout.chat_lv_layout, null);
			ChatUser item = items.get(position);

			((TextView) row.findViewById(R.id.tv_MenuText)).setText(item.getName());
			((TextView) row.findViewById(R.id.tv_Menu_Msg)).setText(item.getExtra());
			TextView timeView = (TextView) row.findViewById(R.id.tv_Menu_Time);
			TextView unreadView = (TextView) row.findViewById(R.id.tv_Menu_Unread);
			// getChatList gives 0 when the chat has no message yet
			timeView.setText(item.getTimestamp() > 0 ? new SimpleDateFormat("dd/MM HH:mm").format(new Date(item.getTimestamp())) : "");
			if (item.getType() > 0) {
				unreadView.setVisibility(View.VISIBLE);
				unreadView.setText(String.valueOf(item.getType()));
			} else {
				unreadView.setVisibility(View.GONE);
			}

			// Groups (type 0) and salesmen (type 1) get the plain avatar, others the supervisor
			// avatar and dot, as in the contacts tab.
			ImageView imgIcon = (ImageView) row.findViewById(R.id.iv_menuIcon);
			ImageView imgIndicator = (ImageView) row.findViewById(R.id.iv_menuDot);
			ChatDrawableFactory drawableFactory = new ChatDrawableFactory(getActivity());
			if (item.getKind() == 0 || item.getKind() == 1) {
				imgIcon.setImageBitmap(drawableFactory.loadBitmap(R.drawable.chat_avatar));
			} else {
				imgIcon.setImageBitmap(drawableFactory.loadBitmap(R.drawable.chat_supervisor_avater));
				imgIndicator.setVisibility(View.VISIBLE);
				imgIndicator.setImageBitmap(drawableFactory.loadBitmap(R.drawable.supervisor_dot));
			}

			return row;
		}
	}
}
