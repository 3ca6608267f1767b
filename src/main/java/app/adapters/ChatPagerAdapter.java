/*
 * Feeds a ViewPager with chat pages, choosing the fragment and title by comparing the position
 * with ChatTabList's tab fields. The page count comes from the caller, not from those fields.
 */
package app.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import messaging.ChatListFragment;
import com.evdenor.xnapppresales.chat.ChatTabList;
import com.evdenor.xnapppresales.chat.SupervisorListFragment;
import com.evdenor.xnappsales.ulth.R;

/**
 * Both pages receive instanceId. The chats tab is built through ChatListFragment and the contacts
 * tab through SupervisorListFragment.
 */
public class ChatPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;

    /**
     * getCount returns this as is, so it decides how many positions are requested, even beyond the
     * two known tabs.
     */
    public int pageCount = 0;
    public int instanceId = 0;

    public ChatPagerAdapter(FragmentManager fm, Context mContext, int pageCount, int instanceId) {
        super(fm);
        context = mContext;
        this.pageCount = pageCount;
        this.instanceId = instanceId;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // The first match wins, so if both tab fields held the same value, only the chat list page
        // would ever be built.
        if (position == ChatTabList.firstTab) {
            return ChatListFragment.newInstance("ChatFrag, Instance 1", instanceId);
        } else if (position == ChatTabList.secondTab){
            return SupervisorListFragment.newInstance("ContactFrag", instanceId);
        }

        // Any other position gets another chat list fragment, while getPageTitle gives it an empty
        // title.
        return ChatListFragment.newInstance("ChatFrag, Instance 1", instanceId);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (position == ChatTabList.firstTab){
            return context.getResources().getString(R.string.Chat_TitleChats);
        } else if (position == ChatTabList.secondTab){
            return context.getResources().getString(R.string.Chat_TitleContacts);
        }
        return "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
