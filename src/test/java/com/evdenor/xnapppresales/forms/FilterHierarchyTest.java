package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;


import com.evdenor.xnapppresales.database.DbCategoryBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterHierarchyTest {

    static DbCategoryBase category(String number, String description) {
        DbCategoryBase category = new DbCategoryBase();
        category.setCategoryNumber(number);
        category.setCategoryDescription(description);
        return category;
    }

    static ArrayList<DbCategoryBase> list(DbCategoryBase... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    FilterHierarchy open(int mode, int position) {
        FilterHierarchy.categoryLists = new ArrayList<>();
        FilterHierarchy.categoryLists.add(list(category("ALL", "All brands"), category("01", "Soft drinks"), category("02", "Snacks")));
        FilterHierarchy.categoryLists.add(list(category("ALL", "All lines"), category("0101", "Cola"), category("0201", "Chips")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterHierarchy.class);
        intent.putExtra(FilterHierarchy.EXTRA_LIST_COUNT, 2);
        intent.putExtra(FilterHierarchy.EXTRA_FILTER_MODE, mode);
        intent.putStringArrayListExtra(FilterHierarchy.EXTRA_SELECTED_CODES, new ArrayList<>(Arrays.asList("ALL", "ALL")));
        intent.putExtra(FilterHierarchy.EXTRA_POSITION, position);
        return Robolectric.buildActivity(FilterHierarchy.class, intent).setup().get();
    }

    static void click(ListView listView, int position) {
        Shadows.shadowOf(listView).performItemClick(position);
    }

    @Test
    public void openedForOneLevel_pickReturnsCodesOfEveryLevel() {
        FilterHierarchy screen = open(0, 1);
        click(screen.listView, 2);

        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<FilterHierarchy.FilterResponse> responses =
                shadow.getResultIntent().getParcelableArrayListExtra(FilterHierarchy.EXTRA_RESPONSES);
        assertEquals(2, responses.size());
        assertEquals(0, responses.get(0).getLevel());
        assertEquals("02", responses.get(0).getCode());
        assertEquals("0", responses.get(1).getCode());
    }

    @Test
    public void hierarchyMode_levelOneListsOnlyChildrenOfLevelZeroPick() {
        FilterHierarchy screen = open(1, -1);
        click(screen.listView, 0);      // level 0
        click(screen.listView, 1);      // "01"
        click(screen.listView, 1);      // level 1
        assertEquals(2, screen.listView.getAdapter().getCount());
        click(screen.listView, 1);      // "0101"
        screen.returnResponses();

        ArrayList<FilterHierarchy.FilterResponse> responses =
                Shadows.shadowOf(screen).getResultIntent().getParcelableArrayListExtra(FilterHierarchy.EXTRA_FILTERS);
        assertEquals("01", responses.get(0).getValue());
        assertEquals("0101", responses.get(1).getValue());
    }
}
