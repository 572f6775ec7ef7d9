/*
 * Checks the member menu store for two shops: loading a shop with no rows, saving a list,
 * replacing it, deleting one item by position, and deleting all of one shop's items while the
 * other shop keeps its own.
 */
package com.garronia.shopdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garronia.model.TabItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberMenuDaoTest {

    /**
     * The inactive icon is derived from the position, so position 1 gives icon1 and a loaded row
     * can be matched back to its input.
     */
    private static TabItem item(int position, String name, String layoutCode) {
        TabItem item = new TabItem();
        item.position = position;
        item.tabName = name;
        item.layoutCode = layoutCode;
        item.inactiveIcon = "icon" + position;
        return item;
    }

    @Test
    public void saveLoadDeleteAndDeleteAll() {
        Context context = RuntimeEnvironment.getApplication();
        // A shop with no stored menus loads as null, not as an empty list.
        assertNull(MemberMenuDao.loadMemberMenus(context, 1));

        // The null entry is skipped, and the rest load ordered by position, so Profile at position
        // 1 comes first although it is saved last; each loaded item's shop is set from the id
        // passed in.
        MemberMenuDao.saveMemberMenus(context, 1, Arrays.asList(item(2, "Points", "PointHistory"), null, item(1, "Profile", "Member01")));
        MemberMenuDao.saveMemberMenus(context, 2, Arrays.asList(item(1, "Other", "Other01")));
        List<TabItem> menus = MemberMenuDao.loadMemberMenus(context, 1);
        assertEquals(2, menus.size());
        assertEquals("Profile", menus.get(0).tabName);
        assertEquals("Member01", menus.get(0).layoutCode);
        assertEquals("icon1", menus.get(0).inactiveIcon);
        assertEquals(1, menus.get(0).shop);
        assertEquals(2, menus.get(1).position);

        // saving again replaces the set
        MemberMenuDao.saveMemberMenus(context, 1, Arrays.asList(item(1, "Profile", "Member01"), item(2, "Points", "PointHistory"), item(3, "Orders", "Order01")));
        assertEquals(3, MemberMenuDao.loadMemberMenus(context, 1).size());

        // The last argument is a position: removing 2 (Points) leaves Profile and Orders, with
        // Orders now second.
        MemberMenuDao.deleteMemberMenuItem(context, 1, 2);
        menus = MemberMenuDao.loadMemberMenus(context, 1);
        assertEquals(2, menus.size());
        assertEquals("Orders", menus.get(1).tabName);

        MemberMenuDao.deleteAllMemberMenus(context, 1);
        assertNull(MemberMenuDao.loadMemberMenus(context, 1));
        assertEquals(1, MemberMenuDao.loadMemberMenus(context, 2).size());
    }
}
