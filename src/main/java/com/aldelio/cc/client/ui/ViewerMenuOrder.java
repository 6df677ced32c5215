/*
 * Stores and restores the user's order of viewer menu entries as comma-separated ViewerMenuItem
 * ids under PreferenceKey.VIEWER_MENU_ORDER, and uses that order to arrange actions. filterActions
 * calls loadOrder each time, so it always follows the last saved order.
 */
package com.aldelio.cc.client.ui;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewerMenuOrder {

    public static void saveOrder(List<ViewerMenuItem> menuList) {
        List<Integer> indexList = new ArrayList<Integer>();
        for (ViewerMenuItem menuItem : menuList) {
            indexList.add(menuItem.getId());
        }
        // For example, [SET_TAG, PREFERENCES] gives the ids [3, 1], joined with the comma that
        // loadOrder splits on.
        String str = StringUtils.join(indexList, ",");
        AppSettings.getInstance().setString(PreferenceKey.VIEWER_MENU_ORDER, str);
    }

    public static List<ViewerMenuItem> loadOrder() {
        String orderString = AppSettings.getInstance().getString(PreferenceKey.VIEWER_MENU_ORDER);
        final String[] indexStringList = orderString.split(",");

        List<ViewerMenuItem> orderMenuItemList = new ArrayList<ViewerMenuItem>();

        for (String indexString : indexStringList) {
            // Each token has to be a decimal int; otherwise Integer.valueOf throws
            // NumberFormatException.
            int index = Integer.valueOf(indexString);
            ViewerMenuItem menuItem = ViewerMenuItem.fromId(index);
            // An unknown id (an item removed in an update) is skipped.
            if (menuItem != null) {
                orderMenuItemList.add(menuItem);
            }
        }

        // items missing from the saved order are appended at the end
        for (ViewerMenuItem menuItem : ViewerMenuItem.values()) {
            // For example, a saved "3,1" gives SET_TAG, PREFERENCES, and then ids 2, 4, 5 … 27 in
            // declaration order.
            if (!orderMenuItemList.contains(menuItem)) {
                orderMenuItemList.add(menuItem);
            }
        }

        return orderMenuItemList;
    }

    public static List<ViewerMenuAction> filterActions(List<ViewerMenuAction> actions) {
        List<ViewerMenuAction> filteredActions = new ArrayList<ViewerMenuAction>();
        List<ViewerMenuItem> orderMenuItemList = ViewerMenuOrder.loadOrder();

        // The output follows entry order with at most one action per entry; if the loaded order is
        // the declaration order, [PO_SPLIT_PAGE, PO_MERGE_PAGE, RELOAD] becomes [RELOAD,
        // PO_SPLIT_PAGE].
        for (ViewerMenuItem menuItem : orderMenuItemList) {
            for (ViewerMenuAction action : actions) {
                if (menuItem.containsAction(action)) {
                    filteredActions.add(action);
                    break;
                }
            }
        }
        return filteredActions;
    }
}
