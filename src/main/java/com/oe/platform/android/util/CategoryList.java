/*
 * Defines the eleven search filter options, with ids 0 to 10 and labels looked up from string
 * resources when the class is loaded. It also filters a target list by one of those ids, using
 * CategoryFilters.matcher to test each target.
 */
package com.oe.platform.android.util;

import com.iotpowers.winkee.R;
import com.oe.platform.android.entity.Target;
import com.oecore.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {
  public static final SearchView.Option<Integer> allCategories = new SearchView.Option<>(0, ToastUtil.getString(R.string.all_categories));
  public static final SearchView.Option<Integer> light = new SearchView.Option<>(1, ToastUtil.getString(R.string.light));
  public static final SearchView.Option<Integer> socket = new SearchView.Option<>(2, ToastUtil.getString(R.string.socket));
  public static final SearchView.Option<Integer> curtain = new SearchView.Option<>(3, ToastUtil.getString(R.string.curtain));
  public static final SearchView.Option<Integer> remote = new SearchView.Option<>(4, ToastUtil.getString(R.string.remote));
  public static final SearchView.Option<Integer> doorSensor = new SearchView.Option<>(5, ToastUtil.getString(R.string.door_sensor));
  public static final SearchView.Option<Integer> pir = new SearchView.Option<>(6, ToastUtil.getString(R.string.pir));
  public static final SearchView.Option<Integer> sensor = new SearchView.Option<>(7, ToastUtil.getString(R.string.sensor));
  public static final SearchView.Option<Integer> relay = new SearchView.Option<>(8, ToastUtil.getString(R.string.relay));
  public static final SearchView.Option<Integer> authPanel = new SearchView.Option<>(9, ToastUtil.getString(R.string.auth_panel));
  public static final SearchView.Option<Integer> other = new SearchView.Option<>(10, ToastUtil.getString(R.string.other));

  public static List<Target> filterByCategory(List<Target> list0, int catIndex) {
    List<Target> list = new ArrayList<>();
    // An index outside 0..10, such as -1 or 11, returns the caller's own list object rather than a
    // new list.
    if (catIndex < allCategories.value || catIndex > other.value)
      return list0;

    // Any in-range id other than 10 keeps the targets the matcher accepts; id 0 keeps every
    // target.
    if (catIndex != other.value) {
      for (Target t : list0) {
        if (CategoryFilters.matcher.matchesCategory(t, catIndex)) {
          list.add(t);
        }
      }

    } else {
      for (Target t : list0) {
        boolean otherCat = true;
        // Only ids 1 to 9 are tried. Id 0 is skipped because it matches everything, and id 10
        // because the matcher never accepts it. So a target lands in "other" only when none of the
        // nine specific categories claims it.
        for (int i = light.value; i < other.value; i++) {
          boolean isClassified = CategoryFilters.matcher.matchesCategory(t, i);
          if (isClassified) {
            otherCat = false;
          }
        }

        if (otherCat) {
          list.add(t);
        }
      }
    }

    return list;
  }
}
