/*
 * Drives the address screens under Robolectric against the fake server. A signed-in user adds two
 * addresses through the dialog form, picking each area from GetAddressActivity. The user then
 * changes the default, edits one address and deletes one through each row's popup menu, and after
 * each step the test checks both the server's records and the list. The helpers fill, save, menu
 * and defaultShown all read the activity and list fields, so they work only after the first test
 * has assigned them. A second test checks that an area list refused for kitchen 99 ends in a
 * toast.
 */
package com.galrovel.emeiwei.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrovel.emeiwei.R;
import com.galrovel.emeiwei.TestSupport;
import com.galrovel.emeiwei.address.activity.AddressActivity;
import com.galrovel.emeiwei.address.activity.GetAddressActivity;
import com.galrovel.emeiwei.order.activity.CommitOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * One name serves both to sign in and to look up that member's addresses on the fake server.
     */
    private static final String NAME = "addr_user";
    private AddressActivity activity;
    private ListView list;

    @Test
    public void addTwoSetDefaultEditAndDelete() {
        TestSupport.login(NAME, "13800000610");
        TestSupport.chooseKitchen(1);
        activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.address_list);
        TestSupport.settle();
        activity.findViewById(R.id.add_address).performClick();
        // Area rows 1 and 2 are expected to come back as 太古里 and 盐市口 at server positions 0 and 1.
        // Each save waits for the running count, 1 then 2, so the second form opens only after the
        // first record is listed. The first address saved is asserted as default without any
        // explicit choice.
        save(fill("张三", "一号楼", 1), 1);
        activity.findViewById(R.id.add_address).performClick();
        save(fill("李四", "二号楼", 2), 2);
        List<JSONObject> server = TestSupport.SERVER.addresses(NAME);
        assertEquals("太古里", server.get(0).getString("addressFirst"));
        assertEquals("盐市口", server.get(1).getString("addressFirst"));
        assertTrue(server.get(0).getBooleanValue("defaultAddress"));

        // Setting row 1 as default must flip the server flag and move the marker in the list; the
        // wait needs row 1 marked and row 0 unmarked at the same time.
        menu(1, R.id.set_address);
        TestSupport.waitFor(() -> TestSupport.SERVER.addresses(NAME).get(1).getBooleanValue("defaultAddress")
                && defaultShown(1) && !defaultShown(0));
        // A freshly built order screen must show the new default's name and area.
        CommitOrderActivity cart = Robolectric.buildActivity(CommitOrderActivity.class).setup().get();
        assertEquals("李四", ((TextView) cart.findViewById(R.id.textView_userName)).getText().toString());
        assertEquals("盐市口", ((TextView) cart.findViewById(R.id.textView_address)).getText().toString());

        // The move_to_trash item opens the edit form for row 0, prefilled with its name; changing
        // the detail and confirming must update addressLast on the server.
        menu(0, R.id.move_to_trash);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("张三", ((TextView) form.findViewById(R.id.edit_name)).getText().toString());
        ((TextView) form.findViewById(R.id.edit_detail)).setText("三号楼");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "三号楼".equals(TestSupport.SERVER.addresses(NAME).get(0).getString("addressLast")));

        // delete_forever on row 0 removes 张三; the wait needs both the server and the adapter down
        // to one entry before the survivor is checked by name.
        menu(0, R.id.delete_forever);
        TestSupport.waitFor(() -> TestSupport.SERVER.addresses(NAME).size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("李四", TestSupport.SERVER.addresses(NAME).get(0).getString("name"));
    }

    @Test
    public void areaListRefusedByTheServerIsToasted() {
        // The test waits for any toast to appear, then compares its text with the refusal expected
        // for kitchen 99.
        TestSupport.chooseKitchen(99);
        Robolectric.buildActivity(GetAddressActivity.class).setup();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("厨房不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Inflates a fresh row for position through the adapter, so the check reads the adapter's
     * current data and needs no layout pass.
     */
    private boolean defaultShown(int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.ImageView_default).getVisibility() == View.VISIBLE;
    }

    /** Fills the open form, choosing the area at that row of GetAddressActivity. */
    private AlertDialog fill(String name, String detail, int area) {
        // Takes the most recent dialog, so it must be called right after the add button or edit
        // item has opened the form.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) form.findViewById(R.id.edit_name)).setText(name);
        ((TextView) form.findViewById(R.id.edit_phone)).setText("13900000001");
        ((TextView) form.findViewById(R.id.edit_detail)).setText(detail);
        // Clicking the area field starts GetAddressActivity for a result. The test builds that
        // activity from the captured intent itself and waits for its three areas. It then clicks
        // row area and hands the picker's result code and intent back to AddressActivity.
        form.findViewById(R.id.edit_area).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        GetAddressActivity areas = Robolectric.buildActivity(GetAddressActivity.class, intent).setup().get();
        ListView areaList = (ListView) areas.findViewById(R.id.area_listview);
        TestSupport.waitFor(() -> areaList.getAdapter().getCount() == 3);
        // The area index serves as both position and id of the clicked item.
        areaList.performItemClick(null, area, area);
        // Delivers the picker's result by hand, so the chosen area reaches the address activity
        // before the form is saved.
        shadowOf(activity).receiveResult(intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        return form;
    }

    private void save(AlertDialog form, int count) {
        // Confirms the form, then waits until the list shows exactly count rows.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
    }

    private void menu(int position, int item) {
        // Opens the popup from the menu button of a freshly inflated row. The popup's click
        // listener is then called directly with the item found by id, so the menu never has to be
        // shown or tapped.
        list.getAdapter().getView(position, null, list).findViewById(R.id.menu_addTo_order).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }
}
