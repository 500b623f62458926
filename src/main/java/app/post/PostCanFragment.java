/*
 * A fragment that shows a post's canned messages in a three-column grid under four tabs, each tab
 * paired with an underline view. onCreateView reads the post id from the arguments and calls
 * PostCanItemManager with it. It then collects the tab buttons and underlines and fills the grid
 * with the canMsgLists entry for the selected tab. FPCTabOnClick switches tabs by recolouring the
 * tabs and underlines and refreshing the grid. The grid and adapter are created lazily, because
 * setupGridView skips creating them while the current tab has no items.
 */
package app.post;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.energyworldlimited.onetaxi.R;

import app.chatpost.PostCanItemManager;
import app.postdata.CanMessage;

import java.util.ArrayList;

public class PostCanFragment extends Fragment {

    private Context context;
    private String postUid;
    private GridView gridView;
    private ArrayList items;
    private PostCanAdapter adapter;
    private ArrayList tabs = null;
    private ArrayList lines = null;
    private ArrayList canMsgLists = null;
    /**
     * Index shared by tabs, lines and canMsgLists, where 0 to 3 are the four tabs.
     */
    private int selectedTab = 0;

    /**
     * Called from onCreateView before the view is attached, so every step works on the inflated
     * view passed in rather than on getView().
     */
    private void initView(View view){

        Log.d("[FPC]", "initView");

        loadCanMsgs();
        initTabs(view);
        initLines(view);
        setupGridView(view);
    }

    private void initTabs(View view){

        Button tab1 = (Button) view.findViewById(R.id.id_postcan_tab1);
        Button tab2 = (Button) view.findViewById(R.id.id_postcan_tab2);
        Button tab3 = (Button) view.findViewById(R.id.id_postcan_tab3);
        Button tab4 = (Button) view.findViewById(R.id.id_postcan_tab4);

        tabs = new ArrayList();
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);
        tabs.add(tab4);
    }

    private void initLines(View view){

        LinearLayout line1 = (LinearLayout) view.findViewById(R.id.id_postcan_line1);
        LinearLayout line2 = (LinearLayout) view.findViewById(R.id.id_postcan_line2);
        LinearLayout line3 = (LinearLayout) view.findViewById(R.id.id_postcan_line3);
        LinearLayout line4 = (LinearLayout) view.findViewById(R.id.id_postcan_line4);

        lines = new ArrayList();
        lines.add(line1);
        lines.add(line2);
        lines.add(line3);
        lines.add(line4);
    }

    private void loadCanMsgs (){

        Log.d("[FPC]", "setupCanMsgList");

        PostCanItemManager canItemManager = PostCanItemManager.getInstance();
        canItemManager.getPostCanItem(postUid);
    }

    /**
     * Returns the inner list for selectedTab by reference, so the adapter shares it. Returns null
     * when canMsgLists is null or the index is outside 0 to 3.
     */
    private ArrayList currentItems(){

        Log.d("[FPC]", "getCanMsg1DList");

        if (canMsgLists != null) {
            Log.d("[FPC]", "getCanMsg1DList, mCanMsg2DList=" + canMsgLists);
            if (selectedTab >= 0 && selectedTab < 4) {

                return (ArrayList) canMsgLists.get(selectedTab);
            }
        }

        return null;
    }

    private void setupGridView(View view) {

        Log.d("[FPC]", "setupGridView");

        items = currentItems();

        // On a null or empty list, adapter and gridView stay null; refreshGrid checks adapter and
        // comes back here on the next tab switch.
        if (items == null || items.size() <= 0) {
            return;
        }

        adapter = new PostCanAdapter(context, items);
        gridView = (GridView) view.findViewById(R.id.id_frag_post_can_gridview);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.bringToFront();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                Log.d("[FPC]", "onItemClick, pos=" + pos);

                if (items != null && pos >= 0 && items.size() > pos) {

                    CanMessage canMsg = (CanMessage) items.get(pos);
                }
            }
        });
    }

    private void refreshGrid(){

        // If setupGridView returned early, the adapter and grid are created here for the new tab.
        if (adapter == null) {
            setupGridView(getView());
            return;
        }
        // Reassigned so the click listener checks the new tab's list. If currentItems returns
        // null, adapter.setItems ignores it and the grid keeps showing the previous tab's list.
        items = currentItems();

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }

    /**
     * The tab at pos gets the highlight colour on its text and underline. All other tabs get the
     * muted text colour and a fully transparent underline, so a pos outside 0 to 3 clears every
     * highlight.
     */
    private void highlightTab(int pos){

        if (tabs != null) {
            for (int i=0; i<tabs.size(); i++) {
                Button tab = (Button) tabs.get(i);
                if (i == pos) {
                    tab.setTextColor(Color.parseColor("#0076FF"));
                }
                else {
                    tab.setTextColor(Color.parseColor("#8C000000"));
                }
            }
        }

        if (lines != null) {

            for (int i=0; i<lines.size(); i++) {
                LinearLayout line = (LinearLayout) lines.get(i);
                if (i == pos) {
                    line.setBackgroundColor(Color.parseColor("#0076FF"));
                }
                else {
                    line.setBackgroundColor(0);
                }
            }
        }
    }

    /**
     * Expects the clicked view's tag to be the tab index as a string; for example, tag "2" selects
     * the third tab. A missing or non-numeric tag makes parseInt throw NumberFormatException.
     */
    public void FPCTabOnClick(View view){

        String tag = (String) view.getTag();
        int pos = Integer.parseInt(tag);
        // Clicking the already selected tab does nothing.
        if (pos != selectedTab) {
            selectedTab = pos;
            highlightTab(selectedTab);
            refreshGrid();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("[FPC]", "onCreateView");

        View v = inflater.inflate(R.layout.frag_post_can_msg, container, false);
        // Arguments must be set before the view is created. getString returns null when the key is
        // absent, and that null is passed on to PostCanItemManager.
        this.postUid = getArguments().getString("mPostUid");
        initView(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment drops the context once detached; the adapter still holds its own
        // reference.
        context = null;
    }
}
