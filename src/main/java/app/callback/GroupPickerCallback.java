package app.callback;

import com.prisario.gallery.entity.GroupEntity;

/** Answer of the group/album picker: a chosen entry (null for none) or a request for a new one. */
public interface GroupPickerCallback {
    void onGroupSelected(GroupEntity group);

    void onNewGroup();
}
