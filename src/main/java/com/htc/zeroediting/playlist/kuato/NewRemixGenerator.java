/*
 * Narrows the generator's item list to the items whose link matches a media path shared by any
 * collaborator of the current collaborate event, then lets the parent's pickItems choose from that
 * narrowed list. Items are indexed by link, collaborators and their share lists are walked in
 * order, and collection stops at four matches. setItemList replaces the inherited list before each
 * super call, so the parent works only on the matches. If the event, its collaborators or the item
 * list is null, an empty list is returned without calling the parent.
 */
package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;
import com.htc.videohighlights.fragment.FragmentInput;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRemixGenerator extends SelectFrontGenerator {

    private static final String TAG = NewRemixGenerator.class.getSimpleName();

    @Override
    protected List<Item> pickItems() {

        // Keep only the items shared by the event's collaborators, at most 4
        List<Item> pickList = new ArrayList<Item>(4);
        CollaborateEvent event = FragmentInput.getCurrent().getCollaborateEvent();
        if (event == null) {
            return pickList;
        }

        List<Collaborator> collaboratorList = event.getCollaborators();
        if (collaboratorList == null) {
            return pickList;
        }
        List<Item> itemList = this.getItemList();
        if (itemList == null) {
            return pickList;
        }
        // Keyed by link so each shared path is found with one map lookup; when two items share a
        // link, the later one wins.
        Map<String,Item> linkMap = new HashMap<String,Item>();
        for (Item item : itemList) {

            linkMap.put(item.getLink(), item);
        }
        for (Collaborator collaborator : collaboratorList) {
            List<MediaItem> shareList = collaborator.getShareList();
            if (shareList != null) {
                for (MediaItem media : shareList) {
                    // Paths shared by several collaborators are not deduplicated, so the same item
                    // can be added more than once.
                    if (linkMap.containsKey(media.getPath())) {
                        Item item = linkMap.get(media.getPath());
                        pickList.add(item);
                        // On the fourth match the walk ends early and the parent picks from
                        // exactly these four items.
                        if (pickList.size() >= 4) {
                            this.setItemList(pickList);
                            return super.pickItems();
                        }
                    }
                }
            }
        }
        // With fewer than four matches, including none, the parent still runs on whatever was
        // found.
        this.setItemList(pickList);
        return super.pickItems();

    }

}
