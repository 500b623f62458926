/*
 * Holds a positional list of Members for index-based access, filled by setMemberOnly from
 * RecommendFriendManager.getMemberItems. Each fill replaces the whole list, and the reads return
 * null or zero while no list is set.
 */
package app.chatpost;

import app.postdata.Member;

import java.util.ArrayList;

public class PostMemberCache {

    private static PostMemberCache instance = null;
    private ArrayList items;
    private boolean memberOnly = false;

    PostMemberCache() {
    }

    public static PostMemberCache getInstance() {
        if (instance == null) {
            instance = new PostMemberCache();
        }
        return instance;
    }

    /**
     * getMemberItems builds a new list on each call, so clearing the old one leaves the
     * recommendation list untouched.
     */
    private void clearItems() {
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    /**
     * Returns null when pos is at or past the end, or when nothing is loaded.
     */
    public Member getItem(int pos) {
        if (items != null && items.size() > pos) {
            return (Member) items.get(pos);
        }
        return null;
    }

    public int size() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public boolean isEmpty() {
        if (items == null)
            return true;

        return (items.size() == 0);
    }

    public void removeItem(Member member) {
        if (items != null && items.contains(member)) {
            items.remove(member);
        }
    }

    /**
     * Reloads on every call, so a new recommendation list or chat list is read even when the mode
     * stays the same.
     */
    public void setMemberOnly(boolean isMember) {
        memberOnly = isMember;
        clearItems();
        items = RecommendFriendManager.getInstance().getMemberItems(isMember);
    }


}
