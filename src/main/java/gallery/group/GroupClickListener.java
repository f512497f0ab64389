/*
 * Single-method callback that passes a GroupEntity to its implementer.
 */
package gallery.group;

import com.prisario.gallery.entity.GroupEntity;

public interface GroupClickListener {
    void onGroupClick(GroupEntity groupEntity);
}
